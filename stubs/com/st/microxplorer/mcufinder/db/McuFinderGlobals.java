// Stands in for the host program's globals: 1 the standalone application, 2 inside the IDE.
package com.st.microxplorer.mcufinder.db;

public class McuFinderGlobals {
	private static int mode = 1;

	public static int getMode() {
		return mode;
	}

	public static void setMode(int newMode) {
		mode = newMode;
	}
}
