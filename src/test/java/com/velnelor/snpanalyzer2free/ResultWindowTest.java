package com.velnelor.snpanalyzer2free;

import static org.junit.Assert.assertEquals;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.velnelor.snpanalyzer2free.tdf.ViewTDF;

/** Job 13: the result file window finds a text, then its next place. */
public class ResultWindowTest {

	private static void click(final JButton b) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				b.doClick();
			}
		});
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	@Test
	public void searchAndNextSelectTheMatchingCells() throws Exception {
		String path = Program.write("search.snp.crss", "SNP_ID\tChiSquare\nrs1\t0.5\nrs2\t3.0\nrs3\t0.1\nrs22\t1.0\n").getPath();
		ViewTDF view = new ViewTDF(path);
		for (int i = 0; i < 100 && !view.getModel().isComplete(); i++) Thread.sleep(50);
		JButton search = null, next = null;
		for (JButton b : Program.find(view.getCtrlPanel(), JButton.class)) {
			if ("Search".equals(b.getText())) search = b;
			if ("Next".equals(b.getText())) next = b;
		}
		Program.find(view.getCtrlPanel(), javax.swing.JTextField.class).get(0).setText("rs2");
		click(search);
		assertEquals(2, view.getTable().getSelectedRow());
		click(next);
		assertEquals(4, view.getTable().getSelectedRow());
	}
}
