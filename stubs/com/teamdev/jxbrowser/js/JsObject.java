// Stands in for the browser library's script object: it keeps its properties by name.
package com.teamdev.jxbrowser.js;

import java.util.HashMap;
import java.util.Map;

public class JsObject {
	private final Map<String, Object> properties = new HashMap<>();

	public void putProperty(String name, Object value) {
		properties.put(name, value);
	}

	public Object property(String name) {
		return properties.get(name);
	}
}
