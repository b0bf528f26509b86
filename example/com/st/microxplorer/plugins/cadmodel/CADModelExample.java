package com.st.microxplorer.plugins.cadmodel;

import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Pin;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugin.PluginManage;
import com.st.microxplorer.plugin.PluginView;

import java.awt.Component;
import java.util.List;
import java.util.function.BiFunction;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Plays the host: sets a current MCU with mapped pins, loads the Project Manager and File
 * Manager plugins that Ctrl+S asks for, and shows the CAD tab in a window.
 */
public class CADModelExample {
	// One pin with a label, one without, one whose name holds " [", one whose name holds " ("
	static final List<Pin> PINS = List.of(
			new Pin("PA5", 30, "LED", "GPIO_Output"),
			new Pin("PA9", 68, "", "USART1_TX"),
			new Pin("PH0 [OSC_IN]", 12, "", "RCC_OSC_IN"),
			new Pin("PC14 (OSC32_IN)", 8, "", "RCC_OSC32_IN"));

	public static void main(String[] args) {
		// This must come before getUI: the test shows that a plugin built while the MCU has empty
		// names gives "No MCU defined!" instead of its placeholder.
		MxSystem.setMxMcu(new Mcu("DEMO407VGTx", "DEMO407VGT6", "DEMO4", PINS));
		// Task 17 reports the current file type. The test shows that with ".ioc", Ctrl+S in the
		// CAD page selects the first tab, and with another type it calls File Manager task 4.
		PluginManage.addPlugin(new HostPlugin("Project Manager", (task, parameters) -> task == 17 ? ".ioc" : null));
		// Every task other than 4 answers null, the same answer a plugin without tasks gives.
		PluginManage.addPlugin(new HostPlugin("File Manager", (task, parameters) -> {
			if (task == 4) {
				System.out.println("File Manager: current file saved");
			}
			return null;
		}));

		CADModel cad = new CADModel();
		cad.loadConfig("example.ioc");
		// This is the tab pane of the main panel singleton, so the frame added below shows exactly
		// these tabs.
		JTabbedPane tabs = MicroXplorer.getIMainFrame().getMainPanel().getViewTabbedPane();
		// The two placeholders take indexes 0 and 1; Ctrl+S with ".ioc" is expected to select
		// index 0, so the pinout tab must come first.
		tabs.addTab("Pinout & Configuration", new JLabel("Pinout view"));
		tabs.addTab("Project Manager", new JLabel("Project Manager view"));
		Component ui = cad.getUI();
		tabs.addTab(cad.getName(), ui);
		tabs.addChangeListener(new ChangeListener() {
			// Remembers whether the CAD tab was selected at the last change, so activate and
			// deactivate alternate. For example, moving from tab 0 to tab 1 calls neither.
			private boolean active;

			@Override
			public void stateChanged(ChangeEvent e) {
				boolean selected = tabs.getSelectedComponent() == ui;
				if (selected && !active) {
					cad.activatePlugin();
				} else if (!selected && active) {
					cad.deactivatePlugin();
				}
				active = selected;
			}
		});
		// The three tabs were added before the listener, so no event fired for them. This
		// selection fires stateChanged once and activates the plugin.
		tabs.setSelectedComponent(ui);

		JFrame frame = new JFrame("CAD model example");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.add(MicroXplorer.getIMainFrame().getMainPanel());
		frame.setSize(900, 500);
		frame.setVisible(true);
	}

	/** A plain host plugin: its name and its numbered tasks. */
	static class HostPlugin extends PluginView {
		private final String name;
		private final BiFunction<Integer, List<Object>, Object> tasks;

		HostPlugin(String name, BiFunction<Integer, List<Object>, Object> tasks) {
			this.name = name;
			this.tasks = tasks;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public Object getSpecificTask(int task, List<Object> parameters) {
			// Whatever the function returns is passed on, so a task answering null cannot be told
			// apart from a task that does not exist.
			return tasks.apply(task, parameters);
		}
	}
}
