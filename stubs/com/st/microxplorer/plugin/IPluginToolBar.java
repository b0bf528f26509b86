// Stands in for the host program's plugin ToolBar hook.
package com.st.microxplorer.plugin;

public interface IPluginToolBar {
}
