// Stands in for the browser library's key press event.
package com.teamdev.jxbrowser.ui.event;

import com.teamdev.jxbrowser.ui.KeyCode;

public record KeyPressed(KeyCode keyCode, Modifiers keyModifiers) {
	public record Modifiers(boolean isControlDown) {
	}
}
