// Stands in for the browser library's browser: it keeps its callbacks and hands them key presses.
package com.teamdev.jxbrowser.browser;

import com.teamdev.jxbrowser.browser.callback.input.PressKeyCallback;
import com.teamdev.jxbrowser.ui.event.KeyPressed;

import java.util.HashMap;
import java.util.Map;

/**
 * This stub is a class built with new, unlike JxBrowser, where Browser is an interface and a
 * browser is obtained from an engine.
 */
public class Browser {
	private final Map<Class<?>, Object> callbacks = new HashMap<>();

	public <T> void set(Class<T> type, T callback) {
		callbacks.put(type, callback);
	}

	// The key goes to the page unless the press key callback suppresses it
	public PressKeyCallback.Response press(KeyPressed event) {
		PressKeyCallback callback = (PressKeyCallback) callbacks.get(PressKeyCallback.class);
		return callback == null ? PressKeyCallback.Response.proceed() : callback.on(new PressKeyCallback.Params(event));
	}
}
