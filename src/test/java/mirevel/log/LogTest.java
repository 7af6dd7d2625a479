/*
 * Checks where and when a configured server's logging writes: the system trace and log files at
 * the server's level, standard output in the TOOL stage, daily logs under a dated directory,
 * message loggers that hold records in memory outside DEVELOPMENT, and uncaught exceptions in the
 * server's threads.
 */
package mirevel.log;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Date;

import org.junit.Test;

import mirevel.TestModule;
import mirevel.core.impl.ServerImpl;
import mirevel.log.impl.LogFactoryImpl;

public class LogTest {
	private static String day() {
		// Uses the factory's own day formatter, so expected paths match the directory it creates
		// today.
		return LogFactoryImpl.dirFmt.format(new Date().toInstant());
	}

	private static String read(ServerImpl server, String path) throws Exception {
		return TestModule.read(new File(server.getHome(), path));
	}

	/**
	 * Runs the action with standard output captured, and gives what it printed.
	 */
	private static String printed(Callable action) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			action.call();
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	private interface Callable {
		void call() throws Exception;
	}

	@Test
	public void theServerLogGoesToFilesAtItsLevel() throws Exception {
		ServerImpl server = TestModule.configured("log_level=\"INFO\"", "");
		assertTrue(read(server, "trc/sys/sys.trc").contains("INFO  tds - loading plugins..."));
		assertTrue(read(server, "log/sys/sys.log").contains("INFO  tds - loading plugins..."));
		server.getLogger().debug("below the level");
		assertFalse(read(server, "trc/sys/sys.trc").contains("below the level"));
	}

	@Test
	public void stageToolLogsToStandardOutput() throws Exception {
		// A one-element array lets the anonymous Callable hand the server back, because captured
		// locals must be effectively final.
		final ServerImpl[] server = new ServerImpl[1];
		String text = printed(new Callable() {
			public void call() throws Exception {
				server[0] = TestModule.configured("stage=\"TOOL\"", "");
				server[0].getInstance(LogFactory.class).createDailyLog("app", "INFO").info("daily %d", 1);
			}
		});
		assertTrue(text, text.contains("INFO  tds - loading plugins..."));
		assertTrue(text, text.contains("[app] ") && text.contains("INFO  app - daily 1"));
		// In the TOOL stage, no trc/sys directory is created under the home.
		assertFalse(new File(server[0].getHome(), "trc/sys").exists());
	}

	@Test
	public void dailyLogsGoUnderTheDayOfTheirRoot() throws Exception {
		ServerImpl server = TestModule.configured("", "");
		IDailyLog log = server.getInstance(LogFactory.class).createDailyLog("app", "INFO");
		// With no args, TdLogger writes this text as it is; passed through String.format, the lone
		// % would fail.
		log.info("100%");
		log.debug("hidden");
		assertTrue(read(server, "trc/sys/" + day() + "/app.trc").contains("INFO  app - 100%"));
		assertFalse(read(server, "log/sys/" + day() + "/app.log").contains("hidden"));

		// With appName set, the daily files move from trc/sys/<day> to trc/<day>.
		server = TestModule.configured("", "<Put name=\"appName\">shop</Put>");
		server.getInstance(LogFactory.class).createDailyLog("app", "INFO").error("failed");
		assertTrue(read(server, "trc/" + day() + "/app.trc").contains("ERROR app - failed"));
	}

	@Test
	public void messageLogsWaitInMemoryForTheirLevelOutsideDevelopment() throws Exception {
		ServerImpl server = TestModule.configured("", "");
		TdLogger msg = (TdLogger) server.getInstance(LogFactory.class).createDailyLog("app", "INFO")
				.createMsgLogger("msg", "DEBUG");
		File trc = new File(server.getHome(), "trc/sys/" + day() + "/msg.trc");
		msg.debug("first");
		msg.info("second");
		// Records are held in memory while the level stays at DEBUG, so no file exists yet.
		assertFalse(trc.exists());
		// After the level rises to INFO, the held DEBUG record stays out, and the held INFO record
		// is written before third.
		msg.setLogLevel("INFO");
		msg.info("third");
		String text = TestModule.read(trc);
		assertFalse(text, text.contains("first"));
		assertTrue(text, text.contains("second") && text.indexOf("second") < text.indexOf("third"));
		assertTrue(read(server, "log/sys/" + day() + "/app.log").contains("third"));

		// In DEVELOPMENT, the message logger writes at once, even at DEBUG.
		server = TestModule.configured("stage=\"DEVELOPMENT\"", "");
		server.getInstance(LogFactory.class).createDailyLog("app", "INFO").createMsgLogger("msg", "DEBUG")
				.debug("at once");
		assertTrue(read(server, "trc/sys/" + day() + "/msg.trc").contains("DEBUG msg - at once"));
	}

	@Test
	public void anUncaughtExceptionInTheServersThreadsIsLogged() throws Exception {
		ServerImpl server = TestModule.configured("", "");
		// Created in the server's ThreadGroup, whose uncaught exceptions must reach the system
		// trace with the stack trace on the next line.
		Thread thread = new Thread(server.getInstance(ThreadGroup.class), "worker") {
			@Override
			public void run() {
				throw new IllegalStateException("lost");
			}
		};
		thread.start();
		thread.join();
		String text = read(server, "trc/sys/sys.trc");
		assertTrue(text, text.contains("ERROR tds - 线程worker未捕获异常!必须自己捕获!\njava.lang.IllegalStateException: lost"));
	}
}
