// Stands in for the host program's MCU pin.
package com.st.microxplorer.mcu;

import java.util.List;

public class Pin {
	private final String name;
	private final int position;
	private final String label;
	private final List<String> signals;

	// label "" when the pin has none; the first signal is the mapped one
	public Pin(String name, int position, String label, String... signals) {
		this.name = name;
		this.position = position;
		this.label = label;
		this.signals = List.of(signals);
	}

	public String getName() {
		return name;
	}

	public int getPosition() {
		return position;
	}

	public String getMappedSignal() {
		return signals.isEmpty() ? null : signals.get(0);
	}

	public List<String> getMappedSignals(String pinName) {
		return pinName.equals(name) ? signals : List.of();
	}

	public String getPinLabel() {
		return label;
	}
}
