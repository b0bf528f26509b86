// Stands in for the host program's plugin MenuBar hook.
package com.st.microxplorer.plugin;

public interface IPluginMenuBar {
}
