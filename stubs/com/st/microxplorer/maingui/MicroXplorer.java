// Stands in for the host program's main frame.
package com.st.microxplorer.maingui;

public class MicroXplorer {
	private static final MicroXplorer mainFrame = new MicroXplorer();
	private final MainPanel mainPanel = new MainPanel();

	public static MicroXplorer getIMainFrame() {
		return mainFrame;
	}

	public MainPanel getMainPanel() {
		return mainPanel;
	}
}
