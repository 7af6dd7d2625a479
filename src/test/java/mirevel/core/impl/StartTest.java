/*
 * Runs ServerImpl's main entry in a separate JVM with the same class path, then judges how far
 * start got from the files the run leaves in a fresh home.
 */
package mirevel.core.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import mirevel.TestModule;

public class StartTest {
	/**
	 * The real start, in a child JVM: it configures everything, then the licence check ends it at
	 * init.
	 */
	@Test
	public void startConfiguresThenEndsAtTheLicenceCheck() throws Exception {
		File home = TestModule.home("name=\"tds\" stage=\"PRODUCTION\" log_level=\"INFO\" natures=\"web\"", "");
		// The home path is the only argument to main; stderr is merged into stdout, and both go to
		// out.txt in the home.
		Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), ServerImpl.class.getName(), home.getPath())
				.redirectErrorStream(true).redirectOutput(new File(home, "out.txt")).start();
		// waitFor returns false if the process is still running after 60 seconds, so the test
		// fails instead of hanging.
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, process.exitValue());

		// The trace holds the run's detailed log, and each check confirms that one config step
		// took place.
		String trace = TestModule.read(new File(home, "trc/sys/sys.trc"));
		assertTrue(trace, trace.contains("natures : [web]"));
		assertTrue(trace, trace.contains("name=core, version=1.0"));
		assertTrue(trace, trace.contains("create module : class mirevel.core.module.ServiceContainerSupportModule"));
		assertTrue(trace, trace.contains("config module :mirevel.core.module.Crche"));
		assertTrue(trace, trace.contains("firing init event..."));
		// The init event fires but never reports success.
		assertFalse(trace, trace.contains("init ok"));
		assertTrue(new File(home, "log/sys/sys.log").exists());
	}
}
