// Stands in for the host program's web page container: a label names the page, and keys
// pressed in it go to its browser.
package com.st.microxplorer.mcufinder.gui;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.js.JsObject;
import com.teamdev.jxbrowser.ui.KeyCode;
import com.teamdev.jxbrowser.ui.event.KeyPressed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class WebAppUiContainer extends JPanel {
	public final Browser browser = new Browser();
	private final JsObject window = new JsObject();

	public WebAppUiContainer(boolean project, int mode, String rpn, String mcu, String cpn) {
		add(new JLabel("CAD page for rpn " + rpn + ", mcu " + mcu + ", cpn " + cpn));
		setFocusable(true);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				requestFocusInWindow();
			}
		});
		addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Only S and Control survive here; the browser library also has codes for other
				// keys and Shift, Alt and Meta modifiers.
				KeyCode code = e.getKeyCode() == KeyEvent.VK_S ? KeyCode.KEY_CODE_S : KeyCode.KEY_CODE_UNKNOWN;
				browser.press(new KeyPressed(code, new KeyPressed.Modifiers(e.isControlDown())));
			}
		});
	}

	public WebAppUiContainer getWebAppUi() {
		return this;
	}

	public JsObject getJsObject() {
		return window;
	}
}
