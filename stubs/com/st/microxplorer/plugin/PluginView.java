// Stands in for the host program's base of its plugins.
package com.st.microxplorer.plugin;

import com.st.microxplorer.maingui.MicroXplorer;

import java.awt.Component;
import java.io.PrintWriter;
import java.util.List;

import javax.swing.JTabbedPane;

public abstract class PluginView {
	protected boolean isTool;

	public abstract String getName();

	public void addToToolBar(IPluginToolBar toolbar) {
	}

	public void addToRibbonBar(IPluginRibbonBar ribbon) {
	}

	public void UpdateRibbonBar(String location, String mcuLabel, String projectLabel, String configurationLabel) {
	}

	public void addToMenuBar(IPluginMenuBar menu) {
	}

	public void addToOutputTab(JTabbedPane outputTab) {
	}

	public Component getUI() {
		return null;
	}

	public boolean isVisible() {
		return false;
	}

	public void saveConfig(String path) {
	}

	public void loadConfig(String path) {
	}

	public void activatePlugin() {
	}

	public void deactivatePlugin() {
	}

	public boolean generateTextReport(PrintWriter out) {
		return false;
	}

	public void skipToError(String error) {
	}

	public void resize() {
	}

	// A numbered task of the plugin; a plugin without tasks answers null
	public Object getSpecificTask(int task, List<Object> parameters) {
		return null;
	}

	// The index of the plugin's tab among the main panel's view tabs, -1 when it has none
	public int getTabIndex() {
		return MicroXplorer.getIMainFrame().getMainPanel().getViewTabbedPane().indexOfTab(getName());
	}
}
