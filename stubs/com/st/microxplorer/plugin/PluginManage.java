// Stands in for the host program's register of loaded plugins.
package com.st.microxplorer.plugin;

import java.util.HashMap;
import java.util.Map;

public class PluginManage {
	private static final Map<String, PluginView> plugins = new HashMap<>();

	public static void addPlugin(PluginView plugin) {
		plugins.put(plugin.getName(), plugin);
	}

	public static PluginView getPlugin(String name) {
		return plugins.get(name);
	}
}
