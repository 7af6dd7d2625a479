/*
 * Checks the server's JMX view on the platform MBean server: the server's own attributes,
 * registering and unregistering a bean through IMBeanContainer, and refusal of a class with no
 * MBean binding. One server is created and configured in @BeforeClass, never started, and every
 * test shares it.
 */
package mirevel.core.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.BeforeClass;
import org.junit.Test;

import mirevel.TestModule;
import mirevel.core.IMBeanContainer;
import mirevel.core.impl.ServerFactory;
import mirevel.core.impl.ServerImpl;

public class JmxTest {
	/**
	 * The tests read what the server registered from this JVM-wide MBean server.
	 */
	private static final MBeanServer MBS = ManagementFactory.getPlatformMBeanServer();

	/**
	 * ServerFactory makes one server a JVM, so this class is the one that uses it.
	 */
	private static ServerImpl server;

	@BeforeClass
	public static void createServer() throws Exception {
		server = ServerFactory.createServer(TestModule.home("desc=\"jmx\"", "").getPath());
		server.config();
	}

	@Test
	public void theServerIsReadableThroughJmx() throws Exception {
		ObjectName name = new ObjectName("tds:type=Server");
		assertEquals("tds", MBS.getAttribute(name, "Name"));
		assertEquals("jmx", MBS.getAttribute(name, "Desc"));
		assertEquals(server.getHome(), MBS.getAttribute(name, "Home"));
		assertEquals("PRODUCTION", MBS.getAttribute(name, "Stage"));
		// False because the server has only been configured, not started.
		assertEquals(false, MBS.getAttribute(name, "Running"));
	}

	@Test
	public void boundBeansAreRegisteredWithTheirInterface() throws Exception {
		IMBeanContainer container = server.getInstance(IMBeanContainer.class);
		ObjectName name = new ObjectName("test:type=Bean");
		container.registerMBean(TestModule.Bean.class, new TestModule.Bean(), name);
		// The signature names the primitive int so JMX finds add(int); the boxed 3 is unboxed for
		// the call.
		MBS.invoke(name, "add", new Object[] { 3 }, new String[] { "int" });
		assertEquals(3, MBS.getAttribute(name, "Count"));
		// Unregistering keeps the shared MBean server free of this test's bean.
		container.unregisterMBean(name);
		assertFalse(MBS.isRegistered(name));
	}

	@Test
	public void aClassWithoutBindingIsRefused() throws Exception {
		try {
			server.getInstance(IMBeanContainer.class).registerMBean(String.class, "x", new ObjectName("test:type=String"));
			fail();
		} catch (NullPointerException e) {
			assertEquals("类class java.lang.String没有配置MBean信息", e.getMessage());
		}
	}
}
