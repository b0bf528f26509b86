/*
 * Exercises the CAD plugin against the stubbed host. setUp registers Updater, Project Manager and
 * File Manager plugins whose lambdas record calls into this instance's fields, then builds a fresh
 * plugin and its UI. The helpers read label texts, the current page view and the page's script
 * properties, and the script properties exist only after activatePlugin. The host singletons and
 * CADModel's static settings live for the whole run, so each test relies on setUp resetting what
 * it checks.
 */
package com.st.microxplorer.plugins.cadmodel;

import static org.junit.jupiter.api.Assertions.*;

import com.st.microxplorer.maingui.MainPanel;
import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcufinder.db.McuFinderGlobals;
import com.st.microxplorer.mcufinder.gui.WebAppUiContainer;
import com.st.microxplorer.mcufinder.gui.WebUtils;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugin.PluginManage;
import com.teamdev.jxbrowser.browser.callback.input.PressKeyCallback.Response;
import com.teamdev.jxbrowser.ui.KeyCode;
import com.teamdev.jxbrowser.ui.event.KeyPressed;

import java.awt.Component;
import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Plays the host as the example does, with an Updater plugin besides. */
class CADModelTest {
	/**
	 * The main panel is a singleton shared by every test instance, so its tabs and output tab
	 * visibility carry over between tests.
	 */
	final MainPanel mainPanel = MicroXplorer.getIMainFrame().getMainPanel();
	final JTabbedPane tabs = mainPanel.getViewTabbedPane();
	/**
	 * Holds the last parameter list the Updater received. getUI is expected to send [true,
	 * plugin], and the connection test reuses element 1 as the event listener.
	 */
	List<Object> updaterParameters;
	/**
	 * This is what Project Manager task 17 answers; the Ctrl+S test switches it to ".xml" to reach
	 * the save path.
	 */
	String fileType = ".ioc";
	int fileSaves;
	int dirtyEvents;
	CADModel plugin;
	Component ui;

	@BeforeEach
	void setUp() {
		// These statics are reset on every run because some tests replace the MCU with an empty
		// one or change the proxy status and mode.
		MxSystem.setMxMcu(new Mcu("DEMO407VGTx", "DEMO407VGT6", "DEMO4", CADModelExample.PINS));
		WebUtils.setProxyStatus(1);
		McuFinderGlobals.setMode(1);
		mainPanel.setOutputTabVisible(true);
		// PluginManage keys plugins by name, so each run replaces the previous test's hosts.
		// Without that, the lambdas would keep writing into an old test instance.
		PluginManage.addPlugin(new CADModelExample.HostPlugin("Updater", (task, parameters) -> {
			updaterParameters = parameters;
			return task == 51 ? 10 : null;
		}));
		PluginManage.addPlugin(new CADModelExample.HostPlugin("Project Manager", (task, parameters) -> task == 17 ? fileType : null));
		// The post-increment counts one save per task 4 call; the old count it returns is unused.
		PluginManage.addPlugin(new CADModelExample.HostPlugin("File Manager", (task, parameters) -> task == 4 ? fileSaves++ : null));
		if (tabs.getTabCount() == 0) {
			tabs.addTab("Pinout & Configuration", new JLabel());
			tabs.addTab("Project Manager", new JLabel());
		}
		// The listener is added to the MxSystem singleton each run and never removed. Each copy
		// counts into its own instance, so this test's count starts at 0.
		MxSystem.getMxSystem().addPropertyChangeListener(e -> dirtyEvents += e.getPropertyName().equals("EventMcuSetIPParameter") ? 1 : 0);
		// An empty stored pin config loads as null, as the settings test shows, so values saved by
		// earlier tests cannot leak in.
		MxSystem.getMxSystem().setProperty("CAD.pinconfig", "");
		plugin = new CADModel();
		plugin.loadConfig("test.ioc");
		ui = plugin.getUI();
	}

	/**
	 * Concatenates label texts depth-first; for example, a label "a" followed by a panel holding
	 * label "b" gives "ab". Non-label leaves add "".
	 */
	static String texts(Component component) {
		String texts = component instanceof JLabel ? ((JLabel) component).getText() : "";
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				texts += texts(child);
			}
		}
		return texts;
	}

	/**
	 * This is the first child of the plugin's UI: the placeholder before activation, the page
	 * container after it. Rebuilds replace it, which the tests detect by identity.
	 */
	Component view() {
		return ((Container) ui).getComponent(0);
	}

	/**
	 * Activates first so the page and its bridge objects exist, then reads a named property from
	 * the page's script object.
	 */
	Object window(String name) {
		plugin.activatePlugin();
		return ((WebAppUiContainer) view()).getJsObject().property(name);
	}

	@Test
	void getUIGivesPlaceholderAndRegistersWithUpdater() {
		assertEquals("CAD", plugin.getName());
		// Before activation the UI holds only a label with a single space.
		assertEquals(" ", texts(ui));
		assertEquals(List.of(true, plugin), updaterParameters);

		// A fresh plugin built while the MCU has empty names gets a different label instead of the
		// placeholder.
		MxSystem.setMxMcu(new Mcu("", "", "", List.of()));
		assertEquals("No MCU defined!", texts(new CADModel().getUI()));
	}

	@Test
	void activatePluginShowsPageWithBridgeObjects() {
		assertTrue(window("java") instanceof CADModel.CustomPinMapping);
		assertTrue(window("ioc") instanceof CADModel.SaveConfig);
		// The label shows the identifiers the plugin handed to WebAppUiContainer.
		assertEquals("CAD page for rpn DEMO407VG, mcu DEMO407VGTx, cpn DEMO407VGT6", texts(ui));
		assertFalse(mainPanel.isOutputTabVisible());
	}

	@Test
	void activatePluginWithoutConnectionOrProduct() {
		// Status 0 means not connected. Each mode from 0 to 2 then expects its own help sentence
		// after the common prefix.
		WebUtils.setProxyStatus(0);
		String[] help = { "Configure your connection settings", "Please go to \"Help\"", "Please go to \"Window\"" };
		for (int mode = 0; mode < 3; mode++) {
			McuFinderGlobals.setMode(mode);
			plugin.activatePlugin();
			// The second argument prints the actual texts when the prefix check fails.
			assertTrue(texts(ui).startsWith("This feature requires internet connection... " + help[mode]), texts(ui));
		}
		WebUtils.setProxyStatus(1);
		// When connected with an empty MCU, activation gives "No current product selected!", which
		// differs from getUI's message.
		MxSystem.setMxMcu(new Mcu("", "", "", List.of()));
		plugin.activatePlugin();
		assertEquals("No current product selected!", texts(ui));
	}

	@Test
	void deactivatePluginRestoresOutputTabAndRaisesPinoutFlag() {
		CADModel.SaveConfig ioc = (CADModel.SaveConfig) window("ioc");
		plugin.deactivatePlugin();
		assertTrue(mainPanel.isOutputTabVisible());
		assertFalse(view().isVisible());
		assertTrue(ioc.getPinoutBoolean());
		ioc.setPinoutBoolean();
		assertFalse(ioc.getPinoutBoolean());

		// Deactivating a plugin that never built a UI or activated is expected not to throw.
		assertDoesNotThrow(new CADModel()::deactivatePlugin);
	}

	@Test
	void ctrlSSavesInsteadOfReachingPage() {
		plugin.activatePlugin();
		WebAppUiContainer page = (WebAppUiContainer) view();
		tabs.setSelectedIndex(1);
		assertEquals(Response.SUPPRESS, page.browser.press(new KeyPressed(KeyCode.KEY_CODE_S, new KeyPressed.Modifiers(true))));
		assertEquals(0, tabs.getSelectedIndex());
		assertEquals(0, fileSaves);

		fileType = ".xml";
		assertEquals(Response.SUPPRESS, page.browser.press(new KeyPressed(KeyCode.KEY_CODE_S, new KeyPressed.Modifiers(true))));
		assertEquals(1, fileSaves);

		assertEquals(Response.PROCEED, page.browser.press(new KeyPressed(KeyCode.KEY_CODE_S, new KeyPressed.Modifiers(false))));
		assertEquals(Response.PROCEED, page.browser.press(new KeyPressed(KeyCode.KEY_CODE_UNKNOWN, new KeyPressed.Modifiers(true))));
		assertEquals(1, fileSaves);
	}

	@Test
	void settingsAreKeptInTheProject() {
		// These settings are static, so they outlive this plugin instance until the next
		// loadConfig overwrites them.
		CADModel.CAD_FORMATS_JAVA = "STEP";
		CADModel.CAD_PROVIDER_JAVA = "3D";
		// A null pin config is saved as "" and comes back as null.
		CADModel.CAD_PIN_CONFIG_JAVA = null;
		plugin.saveConfig("test.ioc");
		assertEquals("", MxSystem.getMxSystem().getProperty("CAD.pinconfig", null));
		CADModel.CAD_FORMATS_JAVA = CADModel.CAD_PROVIDER_JAVA = CADModel.CAD_PIN_CONFIG_JAVA = "";
		plugin.loadConfig("test.ioc");
		assertEquals("STEP", CADModel.CAD_FORMATS_JAVA);
		assertEquals("3D", CADModel.CAD_PROVIDER_JAVA);
		assertNull(CADModel.CAD_PIN_CONFIG_JAVA);

		// A non-empty value travels through the project properties unchanged.
		CADModel.CAD_PIN_CONFIG_JAVA = "{\"PA5\":1}";
		plugin.saveConfig("test.ioc");
		CADModel.CAD_PIN_CONFIG_JAVA = null;
		plugin.loadConfig("test.ioc");
		assertEquals("{\"PA5\":1}", CADModel.CAD_PIN_CONFIG_JAVA);
	}

	@Test
	void newOrLoadedProjectClearsValues() {
		CADModel.SaveConfig ioc = (CADModel.SaveConfig) window("ioc");
		// Each pass first stores values, so each event has something to clear.
		for (String event : new String[] { "EventMxSystemStartNewProject", "EventMxSystemStartLoadProject" }) {
			ioc.save("STEP", "config");
			ioc.setBoolean();
			// The old value is null, so PropertyChangeSupport delivers the event to the listeners
			// registered on the singleton.
			MxSystem.getMxSystem().firePropertyChange(event, null, "test.ioc");
			assertNull(ioc.loadCadFormats());
			assertNull(ioc.loadPinConfig());
			assertTrue(ioc.getBoolean());
		}
	}

	@Test
	void connectionCheckRebuildsView() {
		// Element 1 is the plugin itself, which receives connection check results.
		PropertyChangeListener listener = (PropertyChangeListener) updaterParameters.get(1);
		plugin.activatePlugin();
		Component view = view();
		// While status is 1, a true result keeps the same view and a false one rebuilds it; with
		// status 2, even true rebuilds.
		listener.propertyChange(new PropertyChangeEvent(this, "EventUpdaterCheckConnection", null, true));
		assertSame(view, view());
		listener.propertyChange(new PropertyChangeEvent(this, "EventUpdaterCheckConnection", null, false));
		assertNotSame(view, view());

		WebUtils.setProxyStatus(2);
		plugin.activatePlugin();
		view = view();
		listener.propertyChange(new PropertyChangeEvent(this, "EventUpdaterCheckConnection", null, true));
		assertNotSame(view, view());
	}

	@Test
	void saveConfigMarksProjectDirtyOnlyOnChange() {
		CADModel.SaveConfig ioc = (CADModel.SaveConfig) window("ioc");
		// Neither "a" counts; only the change from "a" to "b" raises an event.
		ioc.setPinConfig("a");
		ioc.setPinConfig("a");
		assertEquals(0, dirtyEvents);
		ioc.setPinConfig("b");
		assertEquals(1, dirtyEvents);
		// save stores the pin config without raising an event, while setDirty always raises one.
		ioc.save("STEP", "c");
		assertEquals("c", ioc.loadPinConfig());
		assertEquals(1, dirtyEvents);
		ioc.setDirty();
		assertEquals(2, dirtyEvents);

		Component view = view();
		ioc.reload();
		assertNotSame(view, view());
	}

	/**
	 * Flattens the JSON array into "position name text" strings; for example,
	 * {"pin_position":30,"pin_name":"PA5","pin_text":"PA5-LED"} gives "30 PA5 PA5-LED". A missing
	 * key makes JSONObject.get throw.
	 */
	static List<String> pins(String json) {
		List<String> pins = new ArrayList<>();
		for (Object pin : new JSONArray(json)) {
			JSONObject object = (JSONObject) pin;
			pins.add(object.get("pin_position") + " " + object.get("pin_name") + " " + object.get("pin_text"));
		}
		return pins;
	}

	@Test
	void customPinMappingGivesMappedPins() {
		CADModel.CustomPinMapping java = (CADModel.CustomPinMapping) window("java");
		// Texts are the name, "-", then the label if set or else the mapped signal. "PH0 [OSC_IN]"
		// loses its space everywhere, while "PC14 (OSC32_IN)" keeps its name but uses only "PC14"
		// in its text.
		assertEquals(List.of("30 PA5 PA5-LED", "68 PA9 PA9-USART1_TX", "12 PH0[OSC_IN] PH0[OSC_IN]-RCC_OSC_IN",
				"8 PC14 (OSC32_IN) PC14-RCC_OSC32_IN"), pins(java.getCustomPinsAsString()));
		assertEquals(List.of("30 PA5 LED", "68 PA9 USART1_TX", "12 PH0 [OSC_IN] RCC_OSC_IN", "8 PC14 (OSC32_IN) RCC_OSC32_IN"),
				pins(java.getOnlyCustomPinsAsString()));
		assertEquals(List.of("30 PA5 GPIO_Output", "68 PA9 USART1_TX", "12 PH0 [OSC_IN] RCC_OSC_IN",
				"8 PC14 (OSC32_IN) RCC_OSC32_IN"), pins(java.getCustomPinsSignals()));
		assertEquals(List.of("30 PA5 PA5", "68 PA9 PA9", "12 PH0 [OSC_IN] PH0[OSC_IN]", "8 PC14 (OSC32_IN) PC14"),
				pins(java.getStandardPinsAsString()));

		// With no mapped pins, each getter gives "[]".
		MxSystem.setMxMcu(new Mcu("DEMO407VGTx", "DEMO407VGT6", "DEMO4", List.of()));
		assertEquals("[][][][]", java.getCustomPinsAsString() + java.getOnlyCustomPinsAsString()
				+ java.getCustomPinsSignals() + java.getStandardPinsAsString());
	}
}
