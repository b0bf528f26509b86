// Stands in for the host program's project: current MCU, properties and events.
package com.st.microxplorer.mxsystem;

import com.st.microxplorer.mcu.Mcu;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;
import java.util.Properties;

public class MxSystem {
	private static final MxSystem mxSystem = new MxSystem();
	private static Mcu mcu = new Mcu("", "", "", List.of());
	private final PropertyChangeSupport support = new PropertyChangeSupport(this);
	private final Properties properties = new Properties();

	public static MxSystem getMxSystem() {
		return mxSystem;
	}

	public static Mcu getMxMcu() {
		return mcu;
	}

	public static void setMxMcu(Mcu current) {
		mcu = current;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		support.addPropertyChangeListener(listener);
	}

	public void firePropertyChange(String name, Object oldValue, Object newValue) {
		support.firePropertyChange(name, oldValue, newValue);
	}

	public void setProperty(String key, String value) {
		properties.setProperty(key, value);
	}

	public String getProperty(String key, String defaultValue) {
		return properties.getProperty(key, defaultValue);
	}
}
