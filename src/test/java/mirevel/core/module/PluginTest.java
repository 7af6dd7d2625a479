/*
 * Checks plugin loading: descriptors found on the class path, the extension points they fill,
 * nature-specific sections, and config errors for duplicate, malformed or broken descriptors and
 * for duplicate map keys. The helpers fetch the probe service and reduce its routes to plain path
 * lists for comparison.
 */
package mirevel.core.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.io.Files;

import java.io.File;
import java.net.URL;
import java.util.List;

import org.junit.Test;

import mirevel.TestModule;
import mirevel.core.IServiceContainer;
import mirevel.core.impl.ServerImpl;
import mirevel.exception.ErrorsException;
import mirevel.log.TdLogger;
import mirevel.log.TdLoggerLevel;
import mirevel.log.TdMemHandler;

public class PluginTest {
	private static TestModule.Probe probe(ServerImpl server) {
		return (TestModule.Probe) server.getInstance(IServiceContainer.class).getService("probe");
	}

	private static List<String> paths(TestModule.Probe probe) {
		List<String> paths = Lists.newArrayList();
		for (TestModule.Route route : probe.routes) {
			paths.add(route.path);
		}
		return paths;
	}

	@Test
	public void descriptorsOnTheClassPathFillTheExtentionPoints() throws Exception {
		File home = TestModule.home("natures=\"base\"", "");
		// The server-env.xml in the home puts version 3.0, and the test expects the test plugin to
		// report that rather than the 2.0 in server.xml.
		Files.write("<Configure><Put name=\"version\">3.0</Put></Configure>", new File(home, "server-env.xml"),
				Charsets.UTF_8);
		ServerImpl server = new ServerImpl(home.getPath());
		server.config();
		List<Plugin> plugins = server.getInstance(Plugins.class).getPlugins();
		assertEquals(2, plugins.size());
		// Plugin order is not assumed; whichever of the two is named test gets picked.
		Plugin test = plugins.get(0).getName().equals("test") ? plugins.get(0) : plugins.get(1);
		assertEquals("3.0", test.getVersion());
		TestModule.Probe probe = probe(server);
		assertEquals(Lists.newArrayList("/a"), paths(probe));
		assertEquals(Lists.newArrayList("hello"), probe.texts);
		assertEquals(ImmutableMap.of("k1", "v1"), probe.settings);
	}

	@Test
	public void natureSectionsCountOnlyForTheServersNatures() throws Exception {
		// With natures base and batch, the routes must be /a and then /web.
		assertEquals(Lists.newArrayList("/a", "/web"), paths(probe(TestModule.configured("natures=\"base,batch\"", ""))));
	}

	@Test
	public void duplicateAndMalformedDescriptorsAreReportedTogether() throws Exception {
		URL descriptor = getClass().getResource("/tdplugin.xml");
		try {
			// The same descriptor appears twice with a malformed one between them, so a single
			// call must report both the load failure and the name clash in one exception; the
			// memory handler keeps the logger's output off the console.
			Plugins.loadPlugins(ImmutableMap.of(), new TdLogger("t", TdLoggerLevel.ERROR, new TdMemHandler()),
					Lists.newArrayList(descriptor, getClass().getResource("/bad.xml"), descriptor));
			fail();
		} catch (ErrorsException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("装载插件失败"));
			assertTrue(e.getMessage(), e.getMessage().contains("装载插件配置描述符失败!"));
			assertTrue(e.getMessage(), e.getMessage().contains("插件命名冲突test"));
		}
	}

	@Test
	public void aMissingModuleClassAbortsTheConfig() throws Exception {
		String message = TestModule.configFails("broken", ErrorsException.class);
		assertTrue(message, message.startsWith("装载模块类失败!") && message.contains("mirevel.NoSuchModule"));
	}

	@Test
	public void aDuplicateMapKeyFailsTheConfig() throws Exception {
		// assertEquals rather than contains, so the whole message must match.
		assertEquals("Map扩展有重复键值k1", TestModule.configFails("dupkey", IllegalStateException.class));
	}
}
