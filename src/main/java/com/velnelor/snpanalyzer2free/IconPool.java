package com.velnelor.snpanalyzer2free;

import java.awt.Component;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Loads the menu and button images packed in the jar under "icons/".
 */
public class IconPool {
	private IconPool() {
	}

	/**
	 * Returns null when the image is not in the jar, so the button shows its text alone.
	 */
	public static ImageIcon getImageIcon(String name, Component c) {
		URL url = IconPool.class.getResource("icons/" + name);
		if (url == null) {
			System.err.println("IconPool: no image " + name);
			return null;
		}
		return new ImageIcon(url);
	}
}
