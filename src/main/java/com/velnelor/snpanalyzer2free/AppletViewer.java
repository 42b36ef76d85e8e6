package com.velnelor.snpanalyzer2free;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;

import javax.swing.JFrame;

/**
 * Runs the Snpanalyzer2 applet in a window of its own, with its pages taken from the "webstart"
 * folder packed in the jar.
 */
public class AppletViewer {
	private AppletViewer() {
	}

	public static void main(String[] args) {
		final Snpanalyzer2 applet = new Snpanalyzer2();
		applet.setStub(new AppletStub() {
			public boolean isActive() {
				return true;
			}

			public URL getDocumentBase() {
				return getCodeBase();
			}

			/**
			 * The folder that holds intro.html, without a trailing slash.
			 */
			public URL getCodeBase() {
				try {
					String intro = AppletViewer.class.getResource("/webstart/intro.html").toString();
					return new URL(intro.substring(0, intro.lastIndexOf("/intro.html")));
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			public String getParameter(String name) {
				return null;
			}

			public AppletContext getAppletContext() {
				return null;
			}

			public void appletResize(int width, int height) {
			}
		});

		// The engine folder must hold snpanalyzer.conf before init reads the preferences.
		WebstartMain.DownloadEnginesIfNeed(applet.monitor);
		applet.init();

		JFrame frame = new JFrame("Snpanalyzer2");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().add(applet);
		frame.setSize(Snpanalyzer2.DefaultAppletWidth, Snpanalyzer2.DefaultAppletHeight);
		frame.setVisible(true);
		applet.start();
	}
}
