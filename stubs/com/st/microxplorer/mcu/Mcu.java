// Stands in for the host program's MCU.
package com.st.microxplorer.mcu;

import java.util.List;

public class Mcu {
	private final String name;
	private final String cpn;
	private final String subFamily;
	private final List<Pin> mappedPins;

	public Mcu(String name, String cpn, String subFamily, List<Pin> mappedPins) {
		this.name = name;
		this.cpn = cpn;
		this.subFamily = subFamily;
		this.mappedPins = mappedPins;
	}

	public String getName() {
		return name;
	}

	public String getCPN() {
		return cpn;
	}

	public String getMcuSubFamily() {
		return subFamily;
	}

	public List<Pin> getMappedPins() {
		return mappedPins;
	}
}
