// Stands in for the browser library's key codes: S, and every other key as unknown.
package com.teamdev.jxbrowser.ui;

public enum KeyCode {
	KEY_CODE_S, KEY_CODE_UNKNOWN
}
