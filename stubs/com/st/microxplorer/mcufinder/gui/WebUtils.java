// Stands in for the host program's internet connection check: 1 connected.
package com.st.microxplorer.mcufinder.gui;

import java.awt.Component;

public class WebUtils {
	private static int proxyStatus = 1;

	public static int checkProxyStatus(Component parent, boolean silent) {
		return proxyStatus;
	}

	public static void setProxyStatus(int status) {
		proxyStatus = status;
	}
}
