/*
 * Embeds a web page for CAD models in the tool as a plugin view and links it to the open project.
 * getUI returns a placeholder panel that activatePlugin fills with the result of getBrowserView: a
 * browser container when an MCU is set and the connection check returns 1, otherwise a message
 * panel. Two objects placed in the page's window as "java" and "ioc" let the script read the
 * mapped pins as JSON array text and read or write the CAD settings held in three static string
 * fields. saveConfig and loadConfig copy those fields to and from project properties.
 * propertyChange clears them when a project starts or loads, and rebuilds the view after
 * connection events.
 */
package com.st.microxplorer.plugins.cadmodel;

import com.st.microxplorer.maingui.MainPanel;
import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Pin;
import com.st.microxplorer.mcufinder.db.McuFinderGlobals;
import com.st.microxplorer.mcufinder.gui.WebAppUiContainer;
import com.st.microxplorer.mcufinder.gui.WebUtils;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugin.IPluginMenuBar;
import com.st.microxplorer.plugin.IPluginRibbonBar;
import com.st.microxplorer.plugin.IPluginToolBar;
import com.st.microxplorer.plugin.PluginManage;
import com.st.microxplorer.plugin.PluginView;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.callback.input.PressKeyCallback;
import com.teamdev.jxbrowser.js.JsAccessible;
import com.teamdev.jxbrowser.js.JsObject;
import com.teamdev.jxbrowser.ui.KeyCode;
import com.teamdev.jxbrowser.ui.event.KeyPressed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

public class CADModel extends PluginView implements PropertyChangeListener{
	final static Logger log = LogManager.getLogger(CADModel.class);
	/**
	 * Non-null only between activatePlugin and deactivatePlugin; outputTabVisible holds the output
	 * tab state saved at activation so deactivation can put it back.
	 */
	private MainPanel mainCubeMxPanel; 
	private boolean outputTabVisible;
	// Handle to main panel
	private JPanel mainPanel;
	// Handle to embedded chromium pages
	private JPanel webAppContainer;
	// CAD Configuration keys
	private final String CAD_FORMATS = "CAD.formats";
	/**
	 * saveConfig writes the static values below under these keys, and loadConfig reads them back
	 * from the same keys.
	 */
	private final String CAD_PROVIDER = "CAD.provider";
	private final String CAD_PIN_CONFIG = "CAD.pinconfig";
	// Information variables
	public static String CAD_FORMATS_JAVA;
	/**
	 * Static, so the values are shared by every instance and by the page through SaveConfig; null
	 * means no value, and saveConfig stores it as an empty string.
	 */
	public static String CAD_PROVIDER_JAVA;
	public static String CAD_PIN_CONFIG_JAVA;
	
	private static JsObject jsObject;
	private WebAppUiContainer webContainer;
	/**
	 * Set when a project starts or loads and cleared by the page through SaveConfig.setBoolean, so
	 * the page can find out that the project changed since it last looked.
	 */
	private boolean changeProject;
	/**
	 * Set on each deactivation and cleared by the page through setPinoutBoolean, so the page can
	 * tell that the user may have edited the pinout while away.
	 */
	private boolean changePinout;
	/**
	 * Last result of the connection check in getBrowserView; propertyChange reads it to decide
	 * whether to rebuild the view.
	 */
	private int proxyStatus;
	/**
	 * Taken from the look-and-feel label font when the instance is built; used for the large
	 * connection message.
	 */
	private final String defaultFontName = UIManager.getFont("Label.font").getFontName();
	

	// Constructor
	public CADModel(){
		log.info("Init CAD model plugin");
		isTool = true;
		getCurrentMCU();
	}
	
	/**
	 * Sends task 51 with the list [true, this] to the Updater plugin, which lets connection events
	 * reach propertyChange. It only logs the returned status, so a failed registration is not
	 * retried here. Nothing happens if no Updater plugin is loaded.
	 */
	private void registerForCheckConnectionEvents() {
		List<Object> parameterList = new ArrayList<>();
	    parameterList.add(true);
	    parameterList.add(this);

		log.info("Register for checkConnection events");
		// Register status change
		PluginView updaterPlugin = PluginManage.getPlugin("Updater");

		if (updaterPlugin != null) {
			Object obj = updaterPlugin.getSpecificTask(51, parameterList);
	    
			if (obj instanceof Integer) {
				int regStatus = ((Integer) obj).intValue();
				switch (regStatus) {
				case 10:
					log.debug("Successfully registered for notification");
					break;
				case 21:
					log.error("Updater not yet initialized, retry later ");
					break;
				default:
					log.error("Unexpected checkConnection registration status " + regStatus);
					break;
				}
			} else {
				log.error("Invalid checkConnection registration");
			}
		}
	}
	
	@Override
	public void addToToolBar(IPluginToolBar toolbar) {
	}

	@Override
	public void addToRibbonBar(IPluginRibbonBar ribbon){
	}

	@Override
	public void UpdateRibbonBar(String newCurrentRibbonLocation, String newMcuButtonLbl, String newProjectButtonLbl,
			String newConfigurationButtonLbl){
	}
	
	@Override
	public void addToMenuBar(IPluginMenuBar menu) {
	}
	@Override
	public void addToOutputTab(JTabbedPane outputTab) {
	}
	
	@Override
	public  String getName(){
		return "CAD";
	}

	@Override
	public Component getUI(){
		
		// Listens for project and connection events, which propertyChange handles.
		MxSystem.getMxSystem().addPropertyChangeListener(this);


		
	    String mcu = MxSystem.getMxMcu().getName();

		String cpn = MxSystem.getMxMcu().getCPN();
		log.info("CPN selected for project level" + cpn);
        registerForCheckConnectionEvents();


		// Only this branch sets mainPanel, so with no MCU later activations have no panel to fill.
		if(!mcu.isEmpty()){
			mainPanel = new JPanel(new BorderLayout());
			// Placeholder until the plugin is activated
			mainPanel.add(new JLabel(" "), BorderLayout.CENTER);	
			return mainPanel;
		}
		else{
			JPanel panel =  new JPanel();
			panel.add(new JLabel("No MCU defined!"));
			return panel;
		}	
	}
	
	/**
	 * Builds the web view for the current MCU, or an information panel when
	 * no internet connection or no product is available.
	 * @return browser set up by JXbrowser, or an information panel
	 */
	public JPanel getBrowserView(){
		String mcu = MxSystem.getMxMcu().getName();
		String cpn = MxSystem.getMxMcu().getCPN();
		log.info("CPN selected (Project mode): " + cpn);

		// The status is kept in a field so that propertyChange can compare it with 2 after a
		// connection event.
		proxyStatus = WebUtils.checkProxyStatus(mainPanel, true);
		log.info("Internet connection configuration mode: " + proxyStatus);
		if(!mcu.isEmpty() && proxyStatus == 1)
		{
			// Drops the last two characters of the MCU name, for example "ABCD12" gives "ABCD",
			// and passes this shortened name to the web container with the full name and CPN.
			String rpn = mcu.substring(0, mcu.length() - 2);
			log.info("rpn retrieved" + rpn);
			webContainer =  new WebAppUiContainer(true, 2, rpn, mcu, cpn);
			redirectSavePressKeyEvent (webContainer.getWebAppUi().browser);
			
			// If injection fails, the page still shows but has no "java" or "ioc" bridge objects;
			// the failure is only logged.
			try{
				webContainer.getJsObject().putProperty("java", new CustomPinMapping());
				webContainer.getJsObject().putProperty("ioc", new SaveConfig());
			}catch(Exception e){
				log.warn("No chromium set, cannot inject java data in window object ");
				log.trace(" error catched: "+e);
			}
	
			return webContainer;
		}else if(!mcu.isEmpty() && proxyStatus != 1) {
			JLabel l1 = new JLabel("This feature requires internet connection... ");
			l1.setFont(new Font(defaultFontName, Font.BOLD, 20));
			JLabel l2;
			// The second line of instructions depends on the mode that McuFinderGlobals reports;
			// any mode other than 1 or 2 gets the generic text.
			switch(McuFinderGlobals.getMode()) {
				case 1:
					l2 = new JLabel("Please go to \"Help\" -> \"Connection & Updates\" -> \"Connections Parameters\" and Configure your connection settings");
					break;
				case 2:
					l2 = new JLabel("Please go to \"Window\" -> \"Preferences\" -> \"NetWork connections\" and Configure your connection settings, then \"Preferences\" -> \"STM32Cube\" -> \"Firmware Updater\" and click on \"Check connection\"");
					break;
				default:
					l2 = new JLabel("Configure your connection settings");
					break;
			}
			JPanel panel =  new JPanel();
			panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
			l1.setAlignmentX(Component.CENTER_ALIGNMENT);
			l2.setAlignmentX(Component.CENTER_ALIGNMENT);
			panel.add(l1);
			panel.add(Box.createRigidArea(new Dimension(0, 10))); 
			panel.add(l2);
			return panel;
			
		}
		else{
			JPanel panel =  new JPanel();
			panel.add(new JLabel("No current product selected!"));

			return panel;
		}
	}

	/**
	 * Both plugins are looked up once, when the callback is installed, and the callback keeps
	 * using those references for every key press.
	 */
	public void redirectSavePressKeyEvent(Browser browser)
	   {  
		   PluginView clProjectManager = PluginManage.getPlugin("Project Manager");
		   PluginView clFileManager = PluginManage.getPlugin("File Manager");		
		   // Ctrl+S inside the browser saves the project instead of reaching the web page
		   browser.set(PressKeyCallback.class, (params) -> {
		        KeyPressed event = params.event();
		        
		        boolean keyCodeS = (event.keyCode() == KeyCode.KEY_CODE_S);
		        boolean controlDown = event.keyModifiers().isControlDown();

		        if (controlDown && keyCodeS) {
		        	// If the Project Manager's task 17 returns ".ioc", its tab is selected instead
		        	// (the index is shifted down by one); otherwise the File Manager's task 4 is
		        	// run.
		        	if (((String) clProjectManager.getSpecificTask(17, null)).equals(".ioc")) {
						MicroXplorer.getIMainFrame().getMainPanel().getViewTabbedPane().setSelectedIndex(clProjectManager.getTabIndex()-1);
					}
					else{
						clFileManager.getSpecificTask(4, null);
					}
		            // Suppressing the event keeps Ctrl+S from reaching the web page; every other
		            // key goes through unchanged.
		            return PressKeyCallback.Response.suppress();
		        }
		        	        

		        return PressKeyCallback.Response.proceed();
		    });
	   }
	
	@Override
	public boolean isVisible(){
		return true;
	}
	
	/**
	 * Null and empty values are both written as an empty string, so the property always exists
	 * after a save.
	 */
	public void addPropToIoc(String prop, String IOCProp) {
		if(prop != null && !prop.equals("")) {
			MxSystem.getMxSystem().setProperty(IOCProp, prop);
		} else {
			MxSystem.getMxSystem().setProperty(IOCProp, "");
		}
	}
	
	/**
	 * The current static values, possibly set by the page, are written to the project properties
	 * after the base class save.
	 */
	@Override
	public void saveConfig(String path) {
		super.saveConfig(path);
		addPropToIoc(CAD_FORMATS_JAVA, CAD_FORMATS);
		addPropToIoc(CAD_PROVIDER_JAVA, CAD_PROVIDER);
		addPropToIoc(CAD_PIN_CONFIG_JAVA, CAD_PIN_CONFIG);
	}
	
	@Override
	public void loadConfig(String path) {
		super.loadConfig(path);
		CAD_FORMATS_JAVA = MxSystem.getMxSystem().getProperty(CAD_FORMATS, "");
		CAD_PROVIDER_JAVA = MxSystem.getMxSystem().getProperty(CAD_PROVIDER, "");
		// A missing or blank pin configuration becomes null rather than whitespace, for example "
		// " gives null. setPinConfig then sees no previous value and fires no change event.
		if(!MxSystem.getMxSystem().getProperty(CAD_PIN_CONFIG, "").isBlank() && !MxSystem.getMxSystem().getProperty(CAD_PIN_CONFIG, "").isEmpty() 
				&& MxSystem.getMxSystem().getProperty(CAD_PIN_CONFIG, "") != null) {
			CAD_PIN_CONFIG_JAVA = MxSystem.getMxSystem().getProperty(CAD_PIN_CONFIG, "");
		}else {
			CAD_PIN_CONFIG_JAVA = null;
		}
	}
	
	@Override
	public void activatePlugin() {
		// Dropped so that getBrowserView builds a new container; reactivating always reloads the
		// page.
		webContainer = null; 
		// Saves the output tab state before hiding it, so that deactivatePlugin can restore it.
		// An activation while already active keeps the state saved by the first one.
		if (mainCubeMxPanel == null) {
			mainCubeMxPanel = MicroXplorer.getIMainFrame().getMainPanel();
			outputTabVisible = mainCubeMxPanel.isOutputTabVisible();
		}
		mainCubeMxPanel.setOutputTabVisible(false);
		// mainPanel is null if getUI has not run or found no MCU; in that case activation only
		// hides the output tab.
		if (mainPanel != null) {
			mainPanel.removeAll();
			webAppContainer = getBrowserView();
			webAppContainer.setVisible(true);
			mainPanel.add(webAppContainer,BorderLayout.CENTER);
			mainPanel.revalidate();
			mainPanel.repaint();
		}	
	}
	
	private void updateMenuAndToolBar(boolean isVisible) {
	}

	@Override
	public void deactivatePlugin(){
		// Puts back the output tab state saved at activation. Clearing the field makes the next
		// activation save a fresh state.
		if(mainCubeMxPanel != null)
			mainCubeMxPanel.showOutputTab(outputTabVisible);
		mainCubeMxPanel = null;
		updateMenuAndToolBar(false);
		changePinout = true;
		if (webAppContainer != null)
			webAppContainer.setVisible(false);
	}

	@Override
	public boolean generateTextReport(PrintWriter out){
		return false;
	}

	@Override
	public void skipToError(String error){

	}
	
	public static void getCurrentMCU(){
		MxSystem.getMxMcu().getName();
		MxSystem.getMxMcu().getMcuSubFamily();
		MxSystem.getMxMcu().getMappedPins();
	}


	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// A new or loaded project drops the CAD settings held in memory and sets the flag that the
		// page reads through getBoolean.
		if ((evt.getSource() instanceof Mcu || evt.getSource() instanceof MxSystem) && (evt.getPropertyName().equals("EventMxSystemStartNewProject") || evt.getPropertyName().equals("EventMxSystemStartLoadProject"))) {
			CAD_FORMATS_JAVA = null;
			CAD_PROVIDER_JAVA = null;
			CAD_PIN_CONFIG_JAVA = null;
			changeProject = true;
		}
		
        // isVisible always returns true, so a Boolean connection event rebuilds the view when the
        // check failed, or when it passed and the last status was 2; other events are ignored.
        if (evt.getPropertyName().equals("EventUpdaterCheckConnection")) {
			if ( evt.getNewValue() instanceof Boolean) {
				boolean checkConnectionStatus = (boolean) evt.getNewValue();
				if (this.isVisible()) {
					if (!checkConnectionStatus) {
						this.activatePlugin();
					} else if (proxyStatus == 2){
						this.activatePlugin();
					}
				}
			}
        }
	}


	@Override
	public void resize() {
		// Any call to resize throws, so callers must not resize this view.
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Placed in the page as window.ioc; its methods read and write the outer class's static CAD
	 * settings and flags.
	 */
	@JsAccessible
	public class SaveConfig {
		public SaveConfig() {
			
		}
		
		@JsAccessible
		public String save(String cadFormats, String cadConfig) {
			CAD_FORMATS_JAVA = cadFormats;
			CAD_PIN_CONFIG_JAVA = cadConfig;
	    	return "";
		}
		
		@JsAccessible
		public String loadCadFormats() {
			return CAD_FORMATS_JAVA;
		}
		
		@JsAccessible
		public String loadPinConfig() {
			return CAD_PIN_CONFIG_JAVA;
		}
		
		@JsAccessible
		public String setPinConfig(String cadConfig) {
			if(CAD_PIN_CONFIG_JAVA != null && !CAD_PIN_CONFIG_JAVA.equals(cadConfig)) {
				MxSystem.getMxSystem().firePropertyChange("EventMcuSetIPParameter", "mode", "name");
			}
			CAD_PIN_CONFIG_JAVA = cadConfig;
	    	return "";
		}
		
		@JsAccessible
		public String loadProvider() {
			return CAD_PROVIDER_JAVA;
		}
		
		@JsAccessible
		public String setBoolean() {
			changeProject = false;
	    	return "";
		}
		
		@JsAccessible
		public Boolean getBoolean() {
			return changeProject;
		}
		
		@JsAccessible
		public String setPinoutBoolean() {
			changePinout = false;
	    	return "";
		}
		
		@JsAccessible
		public Boolean getPinoutBoolean() {
			return changePinout;
		}
		@JsAccessible
		public String setDirty() {
			MxSystem.getMxSystem().firePropertyChange("EventMcuSetIPParameter", "mode", "name");
	    	return null;
		}
		
		@JsAccessible
		public String reload() {
			activatePlugin();
	    	return null;
		}
	}
	

	@JsAccessible
	public class CustomPinMapping {
		@JsAccessible
		public JSONObject jsonObject = new JSONObject();

	    public CustomPinMapping() {
        }
	    
	    

	    @JsAccessible
	    public String getCustomPinsAsString(){
	    	List<Pin> pinout = MxSystem.getMxMcu().getMappedPins();

	        List<String> customPinMapping = new ArrayList<String>(pinout.size());
	        String apiPinText;

			//Iteration through all pin mapping
	        for (Pin pin : pinout){

				// Removes the space before a bracket, for example "PA0 [Y]" becomes "PA0[Y]", so
				// that the first space found below can only come before a parenthesis.
				String modifiedPinName = pin.getName().contains(" [") ? pin.getName().replace(" [", "[") : pin.getName();
    			log.debug("Pin mapped #" + pin.getPosition() + ", pin name: " + modifiedPinName + ", signal: " + pin.getMappedSignal() + ", label: " + pin.getPinLabel());             
				jsonObject.put("pin_position", pin.getPosition());
				jsonObject.put("pin_name", modifiedPinName);
				
				log.debug(pin.getMappedSignals(pin.getName()));
	            // Keeps the text before the first space: "PB3 (X)" gives "PB3".
	            if(modifiedPinName.contains(" (")) {
					int start  = modifiedPinName.indexOf(" ");
					apiPinText = modifiedPinName.substring(0, start);

					if(pin.getPinLabel().isEmpty()) {
						jsonObject.put("pin_text", apiPinText + "-" + pin.getMappedSignals(pin.getName()).get(0));
					}else {
						jsonObject.put("pin_text", apiPinText + "-" + pin.getPinLabel());
					}
	            }
	            else {
					if(pin.getPinLabel().isEmpty()) {
						jsonObject.put("pin_text", modifiedPinName + "-" + pin.getMappedSignals(pin.getName()).get(0));
					}else {
						jsonObject.put("pin_text", modifiedPinName + "-" + pin.getPinLabel());
					}
	            }	
				
				customPinMapping.add(jsonObject.toString());
	        }
	        
	        log.debug("Number of mapped pins: "+customPinMapping.size());
	        
	        // ArrayList.toString joins the JSON object strings as "[{...}, {...}]", which the page
	        // can parse as a JSON array; with no mapped pins it returns "[]".
	        return customPinMapping.toString();
	    }       
	    
	    
	    @JsAccessible
	    public String getOnlyCustomPinsAsString(){
	    	List<Pin> pinout = MxSystem.getMxMcu().getMappedPins();

	        List<String> customPinMapping = new ArrayList<String>(pinout.size());

			//Iteration through all pin mapping
	        for (Pin pin : pinout){
	            log.debug("Pin mapped #" + pin.getPosition() + ", pin name: " + pin.getName() + ", signal: " + pin.getMappedSignal() + ", label: " + pin.getPinLabel());             
				jsonObject.put("pin_position", pin.getPosition());
				jsonObject.put("pin_name", pin.getName());
				
				log.debug(pin.getMappedSignals(pin.getName()));
				if(pin.getPinLabel().isEmpty()) {
					jsonObject.put("pin_text", pin.getMappedSignals(pin.getName()).get(0));
				}else {
					jsonObject.put("pin_text", pin.getPinLabel());
				}
				customPinMapping.add(jsonObject.toString());
	        }
	        
	        log.debug("Number of mapped pins: "+customPinMapping.size());
	        
	        return customPinMapping.toString();
	    }    

	    @JsAccessible
	    public String getCustomPinsSignals(){
	    	List<Pin> pinout = MxSystem.getMxMcu().getMappedPins();

	        List<String> customPinMapping = new ArrayList<String>(pinout.size());

			//Iteration through all pin mapping
	        for (Pin pin : pinout){
	            log.debug("Pin mapped #" + pin.getPosition() + ", pin name: " + pin.getName() + ", signal: " + pin.getMappedSignal());             
				jsonObject.put("pin_position", pin.getPosition());
				jsonObject.put("pin_name", pin.getName());
				jsonObject.put("pin_text", pin.getMappedSignal());
				customPinMapping.add(jsonObject.toString());
	        }
	        
	        log.debug("Number of mapped pins: "+customPinMapping.size());
	        
	        return customPinMapping.toString();
	    }   
	    
	    @JsAccessible
	    public String getStandardPinsAsString(){
	    	List<Pin> pinout = MxSystem.getMxMcu().getMappedPins();

	        List<String> customPinMapping = new ArrayList<String>(pinout.size());
	        String apiPinText;
	      
			//Iteration through all pin mapping
	        for (Pin pin : pinout){

				String modifiedPinName = pin.getName().contains(" [") ? pin.getName().replace(" [", "[") : pin.getName();
				log.debug("Pin mapped #" + pin.getPosition() + ", pin name: " + modifiedPinName + ", signal: " + pin.getMappedSignal());             
				jsonObject.put("pin_position", pin.getPosition());
				// Unlike pin_text, pin_name keeps the unmodified name, including any " [" form.
				jsonObject.put("pin_name", pin.getName());

	            if(modifiedPinName.contains(" (")) {
					int start  = modifiedPinName.indexOf(" ");
					apiPinText = modifiedPinName.substring(0, start);
					jsonObject.put("pin_text", apiPinText);
	            }
	            else {
					jsonObject.put("pin_text", modifiedPinName);
				}	
				customPinMapping.add(jsonObject.toString());
	        }
	        
	        log.debug("Number of mapped pins: "+customPinMapping.size());
	        
	        return customPinMapping.toString();
	    }       	    
	}
	

}
