// Stands in for the host program's plugin RibbonBar hook.
package com.st.microxplorer.plugin;

public interface IPluginRibbonBar {
}
