/*
 * Runs the haplotype jobs of the applet end to end on prepared genotype files, then checks the
 * result files through SNPContentsParser and the views that open on them. Each test opens a file,
 * runs a command with run_external, and reads back files named after PathGeno plus a suffix. The
 * case-control job and view need hblkPathForCaseControl set first. Chart bars are clicked only
 * after polling shows they are drawn.
 */
package com.velnelor.snpanalyzer2free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.io.File;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

import com.velnelor.widget.chart.Chart;
import com.velnelor.widget.chart.ChartWithScrollBar;

/** Jobs 5, 6 and 10: haplotype estimation by EM and PL-EM, case-control haplotype analysis. */
public class HaplotypeTest {

	/**
	 * Shared outcome of EM and PL-EM: section M of the .phap file, filtered at frequency 0.01,
	 * holds three haplotypes, the .ihap file holds 40 rows, and the named view shows one chart.
	 */
	private static void assertEstimated(Snpanalyzer2 applet, String prefix, String view) throws Exception {
		DefaultTableModel phap = SNPContentsParser.ReadFileAndReturnHaplotypeFrequencyTableModel(prefix + ".phap", "M", 0.01);
		assertEquals(3, phap.getRowCount());
		assertEquals("ACGTACGTACGT", phap.getValueAt(0, 2));
		// Frequency cells keep the file's strings, so they are parsed before comparing.
		assertEquals(0.5, Double.parseDouble((String) phap.getValueAt(0, 1)), 0.01);
		assertEquals(0.125, Double.parseDouble((String) phap.getValueAt(2, 1)), 0.01);
		DefaultTableModel ihap = SNPContentsParser.ReadFileAndIndividualReturnHaplotypeTableModel(prefix + ".ihap");
		assertEquals(40, ihap.getRowCount());
		assertEquals("S0", ihap.getValueAt(0, 0));
		assertEquals("2", ihap.getValueAt(0, 1)); // H2/H2
		Container shown = Program.show(view);
		assertEquals(1, Program.find(shown, ChartWithScrollBar.class).size());
	}

	@Test
	public void emEstimatesTheHaplotypesAndShowsThem() throws Exception {
		Snpanalyzer2 applet = Program.open(Program.haplotypes("em.geno").getCanonicalPath());
		applet.run_external(Snpanalyzer2.CMD_HAPLOTYPE_EM, new String[] {});
		assertEstimated(applet, applet.PathGeno + ".em", "open_em");
	}

	/** Partitions of 5 SNPs: two ligation steps join 5 + 5 + 2. */
	@Test
	public void plemLigatesItsPartitionsToTheSameHaplotypes() throws Exception {
		Snpanalyzer2 applet = Program.open(Program.haplotypes("plem.geno").getCanonicalPath());
		applet.run_external(Snpanalyzer2.CMD_HAPLOTYPE_PLEM, new String[] {});
		assertEstimated(applet, applet.PathGeno + ".plem", "open_plem");
	}

	@Test
	public void caseControlHaplotypeFindsTheHaplotypeCasesCarry() throws Exception {
		Snpanalyzer2 applet = Program.open(Program.haplotypes("cchap.geno").getCanonicalPath());
		applet.run_external(Snpanalyzer2.CMD_HAPLOTYPE_EM, new String[] {});
		// Points the case-control job at the .em.hblk path beside the EM results.
		applet.hblkPathForCaseControl = applet.PathGeno + ".em.hblk";
		applet.run_external(Snpanalyzer2.CMD_CASECONTROL_HAPLOTYPE, new String[] {});
		Container view = Program.show("open_cchap");
		assertEquals(1, Program.find(view, ChartWithScrollBar.class).size());

		HashSet blocks = new HashSet();
		// pvalueKind 0 picks the GFT p-value column; blocks collects every block number in the
		// file, while only rows of block 1 enter the model.
		DefaultTableModel m = SNPContentsParser.ReadFileHaplotypeCaseControlTableModel(applet.PathGeno + ".em.hap.crss", "1", 0, blocks, new Hashtable(), null, new Vector());
		assertEquals(3, m.getRowCount());
		assertEquals("1_M_1_1", m.getValueAt(0, 0));
		// copies of H1: cases 30 of 40, controls 10 of 40
		assertEquals(30.0 * 30 / (10 * 10), (Double) m.getValueAt(0, 3), 0.01);
		assertTrue((Double) m.getValueAt(0, 2) < 0.001);

		applet.menuListener.action_fdr_hap(1);
		assertTrue(new File(applet.PathGeno + ".em.hap.crss.fdr").exists());
	}

	/**
	 * A result run with Bonferroni correction and the codominant model, while the preferences say
	 * neither: block 2 (two haplotypes) shows p doubled and capped at 1, and no odds ratio.
	 */
	@Test
	public void theBlockChoiceShowsTheCorrectionAndModelOfTheResult() throws Exception {
		Snpanalyzer2 applet = Program.start();
		// Block 2 holds GFT p-values 0.03 and 0.6; doubling gives 0.06 and 1.2, and 1.2 is capped
		// to 1.
		Program.write("switch.hap.crss", "!Model:Codominant\n!Multi_Correction:Y\n!Significance_Level:0.1\n"
				+ "Haplotype_ID\tBlock_No\tHaplotype\tChiSquare\tGFT_Pvalue\tLRT_Pvalue\tOR\tLower_CI\tUpper_CI\n"
				+ "1_M_1_1\t1\tAC\t6.6\t0.01\t0.01\t2.0\t1.2\t3.3\n1_M_2_1\t2\tCA\t4.7\t0.03\t0.03\t1.8\t1.1\t2.9\n"
				+ "1_M_2_2\t2\tTG\t0.3\t0.6\t0.6\t0.9\t0.5\t1.6\n");
		applet.hblkPathForCaseControl = new File("target/work/switch.hblk").getCanonicalPath();
		Container view = Program.show("open_cchap");
		JComboBox block = null;
		// The block chooser is the combo box whose items are Integer; the last match wins.
		for (JComboBox c : Program.find(view, JComboBox.class)) if (c.getItemAt(0) instanceof Integer) block = c;
		final JComboBox blocks = block;
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Selection runs on the event thread, and the test waits for it before reading the
				// chart.
				blocks.setSelectedItem(2);
			}
		});
		Chart chart = Program.find(view, ChartWithScrollBar.class).get(0).getChart();
		JTable table = null;
		// The detail table is picked as the one whose top-left cell reads ID.
		for (JTable t : Program.find(view, JTable.class)) if ("ID".equals(t.getValueAt(0, 0))) table = t;
		clickBar(chart, 1);
		// Bar 1 is expected to be TG, shown capped at 1.0.
		assertEquals(1.0, (Double) table.getValueAt(1, 2), 1e-9);
		clickBar(chart, 0);
		assertEquals("1_M_2_1", table.getValueAt(1, 0));
		assertEquals(0.06, (Double) table.getValueAt(1, 2), 1e-9);
		// Under the codominant model the OR cell shows a dash although the file holds 1.8.
		assertEquals("-", table.getValueAt(1, 3));
	}

	/** A frequency label scaled from a percentage draws its bar over that share of its width. */
	@Test
	public void aPercentageLabelDrawsItsShare() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Built on the event thread; the string 25 read as a percentage gives rate 0.25.
				assertEquals(0.25, NumericColoredJLabel.getInstance("25", false, true).rate, 1e-9);
			}
		});
	}

	/** Clicks the bar of the given index once the chart has drawn it. */
	private static void clickBar(final Chart chart, final int bar) throws Exception {
		// One-element array so the Runnable can store the found x; -1 means not found yet.
		final int[] x = { -1 };
		// Polls up to 100 times, 50 ms apart, about 5 seconds, since the chart may not have drawn
		// its bars yet.
		for (int i = 0; i < 100 && x[0] < 0; i++) {
			Thread.sleep(50);
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					// Scans the top pixel row for the first x whose clickable index is the bar,
					// then sends a click there at y 10.
					for (int p = 0; p < chart.getWidth() && x[0] < 0; p++) if (chart.getClickableAt(p, 0) == bar) x[0] = p;
					if (x[0] >= 0) chart.dispatchEvent(new java.awt.event.MouseEvent(chart, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, x[0], 10, 1, false));
				}
			});
		}
		assertTrue("bar " + bar + " drawn", x[0] >= 0);
	}
}
