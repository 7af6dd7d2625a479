package mirevel.engine;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import mirevel.core.impl.ServiceContainer;

/**
 * Holds the apps by name.
 */
public class AppEngine {
	private final Map<String, ServiceContainer> apps = Maps.newLinkedHashMap();

	/**
	 * Three entries an app: name, description, and "running" or "stopped".
	 */
	public List<String> getAppList() {
		List<String> list = Lists.newArrayList();
		for (Map.Entry<String, ServiceContainer> app : apps.entrySet()) {
			list.add(app.getKey());
			list.add(app.getValue().getDesc());
			list.add(app.getValue().isRunning() ? "running" : "stopped");
		}
		return list;
	}

	public ServiceContainer getApp(String name) {
		return apps.get(name);
	}
}
