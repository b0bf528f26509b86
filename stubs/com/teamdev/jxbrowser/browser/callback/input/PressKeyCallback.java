// Stands in for the browser library's callback on a key press.
package com.teamdev.jxbrowser.browser.callback.input;

import com.teamdev.jxbrowser.ui.event.KeyPressed;

public interface PressKeyCallback {
	Response on(Params params);

	record Params(KeyPressed event) {
	}

	enum Response {
		PROCEED, SUPPRESS;

		public static Response proceed() {
			return PROCEED;
		}

		public static Response suppress() {
			return SUPPRESS;
		}
	}
}
