/*
 * Checks the program right after Program.start, which runs the launcher once per test run and
 * keeps the applet it finds. The tests cover the extracted engine files, the default preferences,
 * the menu links, log capture of System.out, log panes handing the output streams back, and every
 * result view opening before any analysis ran. All tests share that single applet and the static
 * Snpanalyzer2.pref.
 */
package com.velnelor.snpanalyzer2free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.l2fprod.common.swing.JLinkButton;

public class StartTest {

	@Test
	public void startExtractsEnginesLoadsPreferencesAndBuildsTheMenu() {
		Snpanalyzer2 applet = Program.start();
		// Start must have placed the engine's config file and an executable engine in this
		// directory.
		File engines = new File(ProgramFilesInstaller.GetProgramFilesPath());
		assertTrue(new File(engines, "snpanalyzer.conf").exists());
		assertTrue(new File(engines, "snpanalyzer.exe").canExecute());
		// These are the defaults; the preprocessing test puts other values and then replaces pref
		// with a new Preference to restore them.
		assertEquals("0.1", Snpanalyzer2.pref.getValue("flagging.snpMgf"));
		assertEquals("0", Snpanalyzer2.pref.getValue("imputation.replace"));

		List<String> items = new ArrayList<String>();
		for (JLinkButton b : Program.find(applet.panelMenu, JLinkButton.class)) {
			items.add(b.getText());
			// The item text is the assertion message, so a link without an icon is named in the
			// failure.
			assertNotNull(b.getText(), b.getIcon());
		}
		for (String item : new String[] { "Genotype Data", "Preprocessing", "EM Algorithm", "PL-EM Algorithm",
				"Pairwise LD Calculation", "SNP Analysis", "Haplotype Analysis", "Log File", "Working Directory", "About" }) {
			assertTrue(item, items.contains(item));
		}
	}

	/** Hashtable.put rejects null, so a key without a value would abort its whole command. */
	@Test
	public void everyParameterTheCommandsReadHasAValue() {
		Program.start();
		String[] keys = { "flagging.sampleMgf", "flagging.snpMgf", "flagging.maf", "flagging.hwe", "flagging.hwemulticorrection",
				"imputation.replace", "haplotype.estimation.minfreq", "haplotype.em.convergence", "haplotype.em.initmethod",
				"haplotype.plem.partitionno", "haplotype.plem.freqlimit", "ld.segmentlimit", "ld.4gamete.mhf", "ld.ldtag.maf",
				"ld.ldtag.r2", "ld.gabriel.lth", "ld.gabriel.uth", "ld.gabriel.maf", "ld.gabriel.strongld",
				"ld.gabriel.strongrecombrate", "casecontrol.snp.liskallele", "casecontrol.snp.model", "casecontrol.snp.pvalue",
				"casecontrol.snp.bonfcorrection", "casecontrol.haplotype.model", "casecontrol.haplotype.pvalue",
				"casecontrol.haplotype.bonfcorrection" };
		for (String key : keys) {
			// The key is the message, so a failure names the parameter without a value.
			assertNotNull(key, Snpanalyzer2.pref.getValue(key));
		}
	}

	@Test
	public void theLogShowsWhatTheProgramPrintsAndXClearsIt() throws Exception {
		Program.start();
		// Printed before the log view opens, so the view must hold output captured since start,
		// not only later output.
		System.out.println("log line for the test");
		final JTextArea log = Program.find(Program.show("open_log"), JTextArea.class).get(0);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				assertTrue(log.getText().contains("log line for the test"));
				// Each key listener gets the typed 'x' directly, on the event thread because the
				// text area is a Swing component.
				for (KeyListener l : log.getKeyListeners()) l.keyTyped(new KeyEvent(log, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'x'));
				assertEquals("", log.getText());
			}
		});
	}

	/** A log pane takes the program's output when it is built, and gives it back when switched off. */
	@Test
	public void aLogPaneGivesTheOutputBackWhenSwitchedOff() {
		Program.start();
		java.io.PrintStream out = System.out, err = System.err;
		// Building these widgets replaces System.out; switching them off in reverse order of
		// creation must restore both original streams.
		com.velnelor.widget.logtextarea.LogTextArea area = new com.velnelor.widget.logtextarea.LogTextArea();
		com.velnelor.widget.logtextarea.LogTextPane pane = new com.velnelor.widget.logtextarea.LogTextPane(null);
		com.velnelor.widget.logtextarea.LogEditorPane editor = new com.velnelor.widget.logtextarea.LogEditorPane(null);
		assertTrue(System.out != out);
		editor.off();
		pane.off();
		area.off();
		assertTrue(System.out == out && System.err == err);
	}

	@Test
	public void everyScreenOpensBeforeAnyAnalysisRan() throws Exception {
		Program.start();
		for (String command : new String[] { "open_em", "open_plem", "open_ld", "open_gabriel", "open_ccsnp", "open_cchap" }) {
			Container view = Program.show(command);
			boolean noResult = false;
			// The label text marks a view with no result; |= keeps the flag once any label in the
			// view carries it.
			for (JLabel l : Program.find(view, JLabel.class)) noResult |= "Cannot find Analysis result".equals(l.getText());
			assertTrue(command, noResult);
		}
		// The log and preprocessing views each hold a single top-level component instead.
		assertEquals(1, Program.show("open_log").getComponentCount());
		assertEquals(1, Program.show("open_prep").getComponentCount());
	}
}
