package com.velnelor.snpanalyzer2free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.junit.Test;

import com.velnelor.snpanalyzer2free.tdf.ViewTDF;
import com.velnelor.widget.indexer.Indexer;
import com.velnelor.widget.indexer.ValueReader;
import com.velnelor.widget.indexer.ValueReaderLRULineCacheImpl;
import com.velnelor.widget.indexer.ValueReaderLineCacheImpl;
import com.velnelor.widget.indexer.ValueReaderOnlineImpl;
import com.velnelor.widget.indexer.ValueReaderPeriodicOnlineImpl;

/** Job 13: the result file window finds a text, then its next place, and saves a copy. */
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

	private static JButton button(ViewTDF view, String text) {
		for (JButton b : Program.find(view.getCtrlPanel(), JButton.class)) if (text.equals(b.getText())) return b;
		return null;
	}

	private static ViewTDF open(String name, String text) throws Exception {
		ViewTDF view = new ViewTDF(Program.write(name, text).getPath());
		for (int i = 0; i < 100 && !view.getModel().isComplete(); i++) Thread.sleep(50);
		return view;
	}

	/** The last line alone has a third column, which the window still shows. */
	@Test
	public void searchAndNextSelectTheMatchingCells() throws Exception {
		ViewTDF view = open("search.snp.crss", "SNP_ID\tChiSquare\nrs1\t0.5\nrs2\t3.0\nrs3\t0.1\nrs22\t1.0\tY\n");
		assertEquals(1 + 3, view.getModel().getColumnCount()); // the row number, then the file's columns
		Program.find(view.getCtrlPanel(), javax.swing.JTextField.class).get(0).setText("rs2");
		click(button(view, "Search"));
		assertEquals(2, view.getTable().getSelectedRow());
		click(button(view, "Next"));
		assertEquals(4, view.getTable().getSelectedRow());
	}

	/** A row asked for before the index reaches it shows its own cells once it is indexed. */
	@Test
	public void aRowReadBeforeItIsIndexedShowsItsOwnCellsAfterwards() throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 400; i++) sb.append("row").append(i).append("\tx\n");
		Indexer idx = new Indexer(Program.write("late.txt", sb.toString()).getPath());
		idx.makePartialIndex();
		ValueReader[] readers = { new ValueReaderLRULineCacheImpl(idx), new ValueReaderLineCacheImpl(idx) };
		for (ValueReader r : readers) {
			r.getValueAt(299, 0);
			assertEquals("?", r.getValueAt(350, 0));
		}
		idx.makeIndex();
		for (ValueReader r : readers) assertEquals("row350", r.getValueAt(350, 0));
	}

	/** A line longer than the read window gives the error marker, and the next line still reads. */
	@Test
	public void aLineLongerThanTheReadWindowIsAnError() throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 60000; i++) sb.append("a\t");
		Indexer idx = new Indexer(Program.write("long.txt", sb.append("a\nnext\n").toString()).getPath());
		idx.makePartialIndex();
		ValueReader[] readers = { new ValueReaderOnlineImpl(idx), new ValueReaderPeriodicOnlineImpl(idx) };
		for (ValueReader r : readers) {
			r.getValueAt(0, 0); // the reader's error marker, not a stack overflow
			assertEquals("next", r.getValueAt(1, 0));
		}
	}

	/** The extension added is that of the filter chosen, whichever filter the chooser asked last. */
	@Test
	public void saveAppendsTheExtensionOfTheChosenFilter() throws Exception {
		File dir = new File("target/work/saved");
		dir.mkdirs();
		new File(dir, "copy.txt").delete();
		new File(dir, "copy.crss").delete();
		ViewTDF view = open("save.crss", "SNP_ID\tChiSquare\nrs1\t0.5\n");
		saveAs(view, dir, "*.txt");
		assertTrue(new File(dir, "copy.txt").exists());
		saveAs(view, dir, "*.txt", null); // then All Files: the file's own extension
		assertTrue(new File(dir, "copy.crss").exists());
	}

	/**
	 * Saves as dir/copy the way a user does who clicks copy.txt, picks the filters in turn (null
	 * for All Files), then types copy.
	 */
	private static void saveAs(ViewTDF view, final File dir, final String... filters) throws Exception {
		final JButton save = button(view, "Save");
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				save.doClick();
			}
		});
		final JFileChooser chooser = showing(JFileChooser.class);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				chooser.setCurrentDirectory(dir);
				chooser.setSelectedFile(new File(dir, "copy.txt"));
				for (String d : filters) {
					if (d == null) chooser.setFileFilter(chooser.getAcceptAllFileFilter());
					for (FileFilter f : chooser.getChoosableFileFilters()) if (f.getDescription().equals(d)) chooser.setFileFilter(f);
				}
				chooser.setSelectedFile(new File(dir, "copy"));
				chooser.approveSelection();
			}
		});
		final JOptionPane message = showing(JOptionPane.class);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				SwingUtilities.getWindowAncestor(message).dispose();
			}
		});
	}

	private static <T extends Component> T showing(Class<T> type) throws Exception {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				List<T> found = w.isShowing() ? Program.find(w, type) : null;
				if (found != null && !found.isEmpty()) return found.get(0);
			}
			Thread.sleep(50);
		}
		throw new AssertionError(type.getSimpleName() + " not shown");
	}
}
