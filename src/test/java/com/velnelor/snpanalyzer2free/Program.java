package com.velnelor.snpanalyzer2free;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * The program as a user starts it (WebstartMain.main, once a test run), and the helpers the job
 * tests share.
 */
class Program {
	private static Snpanalyzer2 applet;

	static synchronized Snpanalyzer2 start() {
		if (applet == null) {
			WebstartMain.main(new String[0]);
			for (Frame f : Frame.getFrames()) {
				if (f instanceof JFrame && ((JFrame) f).getContentPane().getComponentCount() > 0
						&& ((JFrame) f).getContentPane().getComponent(0) instanceof Snpanalyzer2) {
					applet = (Snpanalyzer2) ((JFrame) f).getContentPane().getComponent(0);
				}
			}
		}
		return applet;
	}

	/** Imports a genotype file the way "Open Genotype" does, with its initial flagging. */
	static Snpanalyzer2 open(String genoPath) {
		Snpanalyzer2 a = start();
		int[] size = a.getSNPSampleSize(genoPath);
		a.snpCount = size[0];
		a.sampleCount = size[1];
		a.ImportGenotype(genoPath);
		a.run_external(Snpanalyzer2.CMD_FLAGGING_AND_IMPUTATION, new String[] { "init" });
		return a;
	}

	/** Runs a menu command on the event thread and returns the document view it shows. */
	static Container show(final String command) throws Exception {
		final Snpanalyzer2 a = start();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				a.menuListener.actionPerformed(new java.awt.event.ActionEvent(a, 0, command));
			}
		});
		return a.panelDocumentView;
	}

	static <T extends Component> List<T> find(Container c, Class<T> type) {
		List<T> res = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) res.add(type.cast(child));
			if (child instanceof Container) res.addAll(find((Container) child, type));
		}
		return res;
	}

	static File write(String name, String text) throws IOException {
		File dir = new File("target/work");
		dir.mkdirs();
		File f = new File(dir, name);
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return f;
	}
}
