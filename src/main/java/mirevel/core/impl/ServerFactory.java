/*
 * Creates the one server instance, registers it with a JMX MBean server and runs its config, init
 * and start phases in that order. A static field holds the instance, and a second create call
 * throws rather than replacing it.
 */
package mirevel.core.impl;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;

import org.eclipse.xtext.xbase.lib.Exceptions;
import org.eclipse.xtext.xbase.lib.InputOutput;

@SuppressWarnings("all")
public class ServerFactory {
	private static ServerImpl current;

	public static ServerImpl createServer(String workDir, MBeanServer bean) {
		try {
			if (ServerFactory.current != null) {
				throw new RuntimeException("重复创建TDS Server对象！");
			}
			ServerFactory.current = new ServerImpl(workDir);

			// The null name makes ServerImpl.preRegister supply its default object name.
			bean.registerMBean(ServerFactory.current, null);

			return ServerFactory.current;
		} catch (Exception e) {
			// sneakyThrow rethrows checked exceptions unchanged without declaring them.
			throw Exceptions.sneakyThrow(e);
		}
	}

	public static ServerImpl createServer(String workDir) {
		return createServer(workDir, ManagementFactory
				.getPlatformMBeanServer());
	}

	public static ServerImpl getServer() {
		return ServerFactory.current;
	}

	public static void main(String[] args) {
		String user_dir = System.getProperty("user_dir");
		InputOutput.println("tds.home = " + user_dir);
		createAndStartTDS(user_dir, args);
		InputOutput.println("TDS平台启动成功!");
	}

	public static ServerImpl createAndStartTDS(String user_dir,
			String[] args) {
		try {
			ServerImpl server = createServer(user_dir);

			// Order matters here: config reads server.xml and loads plugins and modules, and init
			// and start then fire lifecycle events to those modules.
			server.config();
			server.init();
			server.start();
			return server;
		} catch (Exception e) {
			throw Exceptions.sneakyThrow(e);
		}
	}
}
