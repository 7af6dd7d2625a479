/*
 * Fixture for server tests. It declares the classes that the test plugin descriptor refers to and
 * builds throwaway server homes: home writes a server.xml, configured turns such a home into a
 * ServerImpl that has already run config, and configFails expects config to throw. Probe keeps the
 * values injected into it, and its events list records the order in which its lifecycle callbacks
 * ran, which the tests compare against.
 */
package mirevel;

import com.google.common.base.Charsets;
import com.google.common.collect.Lists;
import com.google.common.io.Files;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.xtext.xbase.lib.Functions;

import mirevel.annotations.AfterStart;
import mirevel.annotations.AfterStop;
import mirevel.annotations.Attr;
import mirevel.annotations.BeforeStart;
import mirevel.annotations.BeforeStop;
import mirevel.annotations.Config;
import mirevel.annotations.Destroy;
import mirevel.annotations.Start;
import mirevel.annotations.Stop;
import mirevel.core.Stage;
import mirevel.core.impl.ServerImpl;
import mirevel.core.module.PluginLoader;
import mirevel.dsl.parser.ParseContext;
import mirevel.extention.ExtentionPoints;
import mirevel.log.ILog;
import mirevel.log.LogFactory;
import mirevel.service.SqnService;

/**
 * The module of the test descriptor, its entry and service classes, and the homes tests start
 * from.
 */
public class TestModule {
	public interface Api {
	}

	/**
	 * Follows the standard MBean naming, where the interface is the class name plus MBean, so JMX
	 * exposes Count as an attribute and add as an operation.
	 */
	public interface BeanMBean {
		int getCount();

		void add(int n);
	}

	public static class Bean implements BeanMBean {
		int count;

		public int getCount() {
			return count;
		}

		public void add(int n) {
			count += n;
		}
	}

	public static class Route {
		@Attr
		public String path;
	}

	/**
	 * Turns a parsed element into its trimmed text. It serves both as the class of the text list
	 * extension and as the value maker of the setting map extension.
	 */
	public static class Text implements Functions.Function1<ParseContext, Object> {
		public Object apply(ParseContext context) {
			return context.getElement().getTextTrim();
		}
	}

	public static class Typed implements Api {
	}

	/**
	 * Nothing binds Runnable, so configuring the unbound nature fails on this field; ServiceTest
	 * looks for the field's name in the error message.
	 */
	public static class Unbound {
		@Inject
		Runnable missing;
	}

	/**
	 * The named service "probe": what it got injected, and the events it saw.
	 */
	public static class Probe {
		@Inject @Named("route") public List<Route> routes;
		@Inject @Named("text") public List<String> texts;
		@Inject @Named("setting") public Map<String, String> settings;
		@Inject @Named("trc") public File trc;
		@Inject @Named("version") public String version;
		@Inject public SqnService sqn;
		@Inject public Api api;
		@Inject public Stage stage;
		@Inject public ILog log;
		@Inject public LogFactory logFactory;

		/**
		 * Filled in call order, so comparing it with a list checks both which callbacks ran and in
		 * what sequence.
		 */
		public final List<String> events = Lists.newArrayList();

		@Config public void config() { events.add("Config"); }
		@BeforeStart public void beforeStart() { events.add("BeforeStart"); }
		@Start public void start() { events.add("Start"); }
		@AfterStart public void afterStart() { events.add("AfterStart"); }
		@BeforeStop public void beforeStop() { events.add("BeforeStop"); }
		@Stop public void stop() { events.add("Stop"); }
		@AfterStop public void afterStop() { events.add("AfterStop"); }
		@Destroy public void destroy() { events.add("Destroy"); }
	}

	/**
	 * Defines the route, text and setting extension points that fill Probe's named fields; setting
	 * is a map extension keyed by "key".
	 */
	@ExtentionPoints.DefineExtentionPoint
	public void define(PluginLoader loader) {
		loader.defineListExtention("route", Route.class);
		loader.defineListExtention("text", Text.class);
		loader.defineMapExtention("setting", "key", new Text());
	}

	/**
	 * A new home whose server.xml has these root attributes and, after the version the test
	 * descriptor asks for, these children.
	 */
	public static File home(String attributes, String children) throws Exception {
		// A random directory under target keeps each test's files apart, for example
		// target/homes/<uuid>/server.xml.
		File home = new File("target/homes/" + UUID.randomUUID());
		home.mkdirs();
		// The version Put always comes first. With both arguments empty, the file is <Server ><Put
		// name="version">2.0</Put></Server>.
		Files.write("<Server " + attributes + "><Put name=\"version\">2.0</Put>" + children + "</Server>",
				new File(home, "server.xml"), Charsets.UTF_8);
		return home;
	}

	/**
	 * Runs config before returning, so callers can look up instances at once.
	 */
	public static ServerImpl configured(String attributes, String children) throws Exception {
		ServerImpl server = new ServerImpl(home(attributes, children).getPath());
		server.config();
		return server;
	}

	/**
	 * Configures a server of these natures, which must fail with that kind of exception; gives
	 * its message.
	 */
	public static String configFails(String natures, Class<? extends Throwable> type) {
		try {
			configured("natures=\"" + natures + "\"", "");
		} catch (Throwable e) {
			// Only the expected exception kind yields a message. Any other exception is wrapped in
			// an AssertionError, and a config that does not throw at all also fails.
			if (type.isInstance(e)) {
				return e.getMessage();
			}
			throw new AssertionError(e);
		}
		throw new AssertionError("no failure");
	}

	public static String read(File file) throws Exception {
		return Files.toString(file, Charsets.UTF_8);
	}
}
