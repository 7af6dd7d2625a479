/*
 * Tests the service container through configured servers: lookup by type and by name, field
 * injection, lifecycle event order, the console, sequence numbers, and the failures that config
 * and the lifecycle phases must report. Each test builds its own home. Before each test, standard
 * input is replaced, so the console only reads commands a test supplies.
 */
package mirevel.core.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.collect.Lists;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.Test;

import mirevel.TestModule;
import mirevel.annotations.Init;
import mirevel.annotations.Start;
import mirevel.core.IServiceContainer;
import mirevel.core.Stage;
import mirevel.engine.context.Err;
import mirevel.event.TdEventCenter;
import mirevel.exception.ErrorsException;
import mirevel.log.Loggers;
import mirevel.service.SqnService;

public class ServiceTest {
	@Before
	public void noConsoleInput() {
		// An empty stream reaches end of input at once.
		System.setIn(new ByteArrayInputStream(new byte[0]));
	}

	@Test
	public void servicesAreKeptByTypeOrNameAndInjected() throws Exception {
		ServerImpl server = TestModule.configured("", "");
		IServiceContainer container = server.getInstance(IServiceContainer.class);
		TestModule.Probe probe = (TestModule.Probe) container.getService("probe");
		// assertSame checks identity: the injected field must be the very object the container
		// hands out, not a second instance.
		assertSame(container.getService(SqnService.class), probe.sqn);
		assertSame(container.getService(TestModule.Api.class), probe.api);
		assertSame(server.getLogger(), probe.log);
		assertEquals(Stage.PRODUCTION, probe.stage);
		assertEquals(new File(server.getHome(), "trc"), probe.trc);
		assertEquals("2.0", probe.version);
		assertTrue(probe.logFactory != null);
		// After config alone, only the @Config callback has run.
		assertEquals(Lists.newArrayList("Config"), probe.events);
	}

	@Test
	public void lifecycleEventsReachTheServicesInOrder() throws Exception {
		ServerImpl server = TestModule.configured("", "");
		TestModule.Probe probe = (TestModule.Probe) server.getInstance(IServiceContainer.class).getService("probe");
		server.start();
		// A second start must not fire the start events again; the expected list below holds each
		// event once.
		server.start();
		assertTrue(server.isRunning());
		server.stop();
		assertFalse(server.isRunning());
		server.destroy();
		assertEquals(Lists.newArrayList("Config", "BeforeStart", "Start", "AfterStart", "BeforeStop", "Stop",
				"AfterStop", "Destroy"), probe.events);
	}

	@Test
	public void theConsoleRunsTypedCommands() throws Exception {
		ServerImpl server = TestModule.configured("", "");
		// Set before start, so the console reads these four lines; the last is a deliberate
		// unknown command whose reply marks the end of the output.
		System.setIn(new ByteArrayInputStream("ListPlugin\nListService\nhelp ListPlugin\nnope\n".getBytes()));
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			server.start();
			// Polls up to 100 times at 50 ms, about five seconds, because the output may arrive
			// after start returns; the loop stops as soon as the reply to nope appears.
			for (int i = 0; i < 100 && !printed.toString().contains("unknown command: nope"); i++) {
				Thread.sleep(50);
			}
		} finally {
			// Restored in finally, so a failed assertion cannot leave System.out captured for
			// later tests.
			System.setOut(out);
		}
		String text = printed.toString();
		// (?s) lets . match newlines, so one pattern spans the whole output, and the order of the
		// sections is part of the check.
		assertTrue(text, text.matches("(?s)installed plugins:.*core.*unnamed services:.*mirevel.service.SqnService.*"
				+ "named services.*probe.*list all installed plugins\\s+unknown command: nope\\s+"));
	}

	@Test
	public void sequenceNumbersCountPerKeyUntilReset() throws Exception {
		SqnService sqn = TestModule.configured("", "").getInstance(SqnService.class);
		assertEquals(1, sqn.getSqn("a"));
		assertEquals(2, sqn.getSqn("a"));
		assertEquals(1, sqn.getSqn("b"));
		// After two calls for a, reset gives 3, and counting for a starts again at 1.
		assertEquals(3, sqn.reset("a"));
		assertEquals(1, sqn.getSqn("a"));
	}

	@Test
	public void duplicateServicesFailTheConfig() throws Exception {
		// Both natures must fail config with an ErrorsException carrying the same message text.
		for (String natures : new String[] { "dup", "dupname" }) {
			String message = TestModule.configFails(natures, ErrorsException.class);
			assertTrue(message, message.contains("重复Service类定义!"));
		}
	}

	@Test
	public void aFieldWithoutBindingFailsTheConfig() throws Exception {
		String message = TestModule.configFails("unbound", IllegalStateException.class);
		assertTrue(message, message.contains("TestModule$Unbound.missing"));
	}

	public static class Failing {
		@Init public void init() { Err.addError("init %s", "broken"); }
		@Start public void start() { Err.addError("start %s", "broken"); }
	}

	@Test
	public void errorsRecordedByHandlersFailTheirPhase() throws Exception {
		// Built directly rather than through a server, so Failing is the only class whose handlers
		// are registered on its event center.
		ServiceContainer container = new ServiceContainer("failing");
		container.setLogger(Loggers.consoleLogger("failing", "ERROR"));
		container.getInstance(TdEventCenter.class).configEvent(new Failing());
		try {
			container.init();
			fail();
		} catch (ErrorsException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("init broken"));
		}
		try {
			container.start();
			fail();
		} catch (RuntimeException e) {
			// start reports the error as the cause of a RuntimeException, unlike init, which
			// throws the ErrorsException itself.
			assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("start broken"));
		}
		// A failed start must leave the container stopped.
		assertFalse(container.isRunning());
	}
}
