// Stands in for the host program's main panel: view tabs above the output tab.
package com.st.microxplorer.maingui;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class MainPanel extends JPanel {
	private final JTabbedPane viewTabbedPane = new JTabbedPane();
	private final JTabbedPane outputTab = new JTabbedPane();

	public MainPanel() {
		super(new BorderLayout());
		add(viewTabbedPane, BorderLayout.CENTER);
		add(outputTab, BorderLayout.SOUTH);
	}

	public JTabbedPane getViewTabbedPane() {
		return viewTabbedPane;
	}

	public boolean isOutputTabVisible() {
		return outputTab.isVisible();
	}

	public void setOutputTabVisible(boolean visible) {
		outputTab.setVisible(visible);
	}

	public void showOutputTab(boolean visible) {
		setOutputTabVisible(visible);
	}
}
