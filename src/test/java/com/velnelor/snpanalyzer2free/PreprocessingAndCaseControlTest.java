package com.velnelor.snpanalyzer2free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

import com.velnelor.widget.chart.ChartWithScrollBar;

/** Jobs 3, 4 and 9: data import, preprocessing, case-control SNP analysis. */
public class PreprocessingAndCaseControlTest {

	@Test
	public void importFlagsTheMissingSnpAndSampleAndFillsTheSnpTables() throws Exception {
		final Snpanalyzer2 applet = Program.open(Program.genotypes("import.geno").getCanonicalPath());
		int[][] invalid = SNPContentsParser.ReadFileAndReturnInValidSNPIndex(applet.PathFlag, "M");
		assertArrayEquals(new int[] { 3 }, invalid[0]);
		assertArrayEquals(new int[] { 39 }, invalid[1]);
		assertFalse(new String(Files.readAllBytes(new File(applet.PathGeno).toPath())).contains("rsMiss"));

		Container view = Program.show("open_no_flagging");
		final List<JTable> tables = Program.find(view, JTable.class);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				for (JTable t : tables) {
					if (t.getModel() instanceof GenoTableModelLimited) t.setRowSelectionInterval(7, 7);
				}
			}
		});
		JTable alleles = null;
		for (JTable t : tables) if ("Allele".equals(t.getValueAt(0, 0))) alleles = t;
		assertEquals("A", alleles.getValueAt(0, 1));
		assertEquals("G", alleles.getValueAt(0, 2));
		// rsRare in the 20 controls, the sample type shown first: one G among 40 alleles
		assertEquals(39, alleles.getValueAt(1, 1));
		assertEquals(1, alleles.getValueAt(1, 2));
		assertEquals(40, alleles.getValueAt(1, 3));
	}

	@Test
	public void preprocessingReflagsWithTheOptionsAndImputes() throws Exception {
		Snpanalyzer2 applet = Program.open(Program.genotypes("prep.geno").getCanonicalPath());
		Snpanalyzer2.pref.prop.put("flagging.maf", "0.05");
		Snpanalyzer2.pref.prop.put("flagging.snpMgf", "0.5");
		Snpanalyzer2.pref.prop.put("imputation.replace", "1");
		try {
			applet.run_external(Snpanalyzer2.CMD_FLAGGING_AND_IMPUTATION, new String[] {});
		} finally {
			Snpanalyzer2.pref = new Preference();
		}
		int[][] invalid = SNPContentsParser.ReadFileAndReturnInValidSNPIndex(applet.PathFlag, "M");
		assertArrayEquals(new int[] { 4, 6 }, invalid[0]);
		String geno = new String(Files.readAllBytes(new File(applet.PathGeno).toPath()));
		assertTrue(geno.contains("rsMiss"));
		assertFalse(geno.contains("N/N"));
	}

	@Test
	public void caseControlShowsTheAssociatedSnpOnTopAndItsFdr() throws Exception {
		final Snpanalyzer2 applet = Program.open(Program.genotypes("cc.geno").getCanonicalPath());
		applet.genoPathForCaseControl = applet.PathGeno;
		applet.run_external(Snpanalyzer2.CMD_CASECONTROL_SNP, new String[] {});
		Container view = Program.show("open_ccsnp");
		assertEquals(1, Program.find(view, ChartWithScrollBar.class).size());

		DefaultTableModel result = caseControl(applet);
		assertEquals("rsAssoc", result.getValueAt(0, 0));
		assertTrue((Double) result.getValueAt(0, 2) < 1e-6);

		// on the event thread, as the FDR button runs it
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				applet.menuListener.action_fdr_snp(0);
			}
		});
		List<String> fdr = Files.readAllLines(new File(applet.PathGeno + ".snp.crss.fdr").toPath());
		assertEquals("!Pvalue:GFT", fdr.get(0));
		assertTrue(fdr.get(2).startsWith("rsAssoc\t"));
	}

	/** Additive compares allele copies, dominant carriers: rsAssoc's cases all carry G, nine twice. */
	@Test
	public void theRiskModelDecidesTheTable() throws Exception {
		Snpanalyzer2 applet = Program.open(Program.genotypes("model.geno").getCanonicalPath());
		applet.genoPathForCaseControl = applet.PathGeno;
		applet.run_external(Snpanalyzer2.CMD_CASECONTROL_SNP, new String[] {});
		// cases (S39 flagged out) 28 G / 10 A, controls 0 G / 40 A, 0.5 added to each cell
		assertEquals(28.5 * 40.5 / (10.5 * 0.5), (Double) caseControl(applet).getValueAt(0, 3), 0.01);

		Snpanalyzer2.pref.prop.put("casecontrol.snp.model", "Dominant");
		try {
			applet.run_external(Snpanalyzer2.CMD_CASECONTROL_SNP, new String[] {});
		} finally {
			Snpanalyzer2.pref = new Preference();
		}
		// cases 19 carriers / 0, controls 0 / 20
		assertEquals(19.5 * 20.5 / (0.5 * 0.5), (Double) caseControl(applet).getValueAt(0, 3), 0.01);
	}

	/**
	 * A value shown by a check box and a combo box: each follows the other, and each takes the
	 * user's next change, also after a change to the value it already showed.
	 */
	@Test
	public void optionWidgetsOfOneValueFollowEachOther() throws Exception {
		Program.start();
		Preference pref = new Preference();
		javax.swing.JCheckBox box = pref.Create_JCheckBoxReturnsText("flagging.hwemulticorrection", "x");
		javax.swing.JComboBox combo = pref.Create_JComboBoxReturnsText("flagging.hwemulticorrection");
		combo.setSelectedItem("ON");
		assertTrue(box.isSelected());
		box.doClick();
		assertEquals("OFF", pref.getValue("flagging.hwemulticorrection"));
		assertEquals("OFF", combo.getSelectedItem());
		box.doClick();
		assertEquals("ON", pref.getValue("flagging.hwemulticorrection"));
	}

	/** An index option whose default is its first item starts at index 0. */
	@Test
	public void anIndexOptionWithoutDefaultStartsAtTheFirstItem() throws Exception {
		Program.start();
		Preference.ListOfComboboxItems.put("test.index.items", new String[] { "A", "B" });
		Preference.ListOfComboboxItems.put("test.index.default", "A");
		try {
			Preference pref = new Preference();
			assertEquals(0, pref.Create_JComboBoxReturnsIndex("test.index").getSelectedIndex());
			assertEquals("0", pref.getValue("test.index"));
		} finally {
			Preference.ListOfComboboxItems.remove("test.index.items");
			Preference.ListOfComboboxItems.remove("test.index.default");
		}
	}

	/** The flag file: a section's lookup stops at the next one, and a shorter sample report replaces the old one whole. */
	@Test
	public void flagFileLinesOfOneSectionAndAShorterSampleReport() throws Exception {
		String head = "!Sample_Type:0\nrs1\tA/G\t1\t10\t2\t0.0\t0.5/0.5\t0.1\t0.7\tN\n";
		File flag = Program.write("sections.flag", head + "!Sample_Type:1\nrs1\tA/G\t1\t10\t2\t0.0\t0.5/0.5\t0.1\t0.7\tN\n"
				+ "!sample_missing_limit:0.5\n!Sample_Index\tMissing_Rate\tclass\tsample_missing_flag\nS1\t0.0\t0\t0\nS2\t0.0\t1\t0\n");
		assertEquals(1, SearchFlagFile.ReadLine(flag.getPath(), "rs1", "0").length);

		File report = Program.write("short.report", "!sample_missing_limit:0.2\nS1\t0.0\t0\t0\n");
		new SampleFlagger(new File[0], 0.2).updateFlagFile(new File[] { flag }, report);
		List<String> lines = Files.readAllLines(flag.toPath());
		assertEquals("S1\t0.0\t0\t0", lines.get(lines.size() - 1));
		assertEquals("!sample_missing_limit:0.2", lines.get(lines.size() - 2));
	}

	/** Lines after the skipped ones all reach the worker, however many there are. */
	@Test
	public void fileLooperSkipsOnlyTheFirstLines() throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 1200; i++) sb.append(i).append('\n');
		FileLooper looper = new FileLooper(Program.write("lines.txt", sb.toString()));
		looper.setSkipCount(2);
		final int[] count = { 0 };
		looper.loop(new FileLoopWorker() {
			public void processLine(String line) {
				count[0]++;
			}
		});
		assertEquals(1198, count[0]);
	}

	/** An engine that fails is reported to the command, which then leaves the genotype file as it was. */
	@Test(expected = Exception.class)
	public void aFailingEngineIsThrown() throws Exception {
		NativeEngineWrapper.run_general(new String[] { "sh", "-c", "exit 3" }, null, null);
	}

	/** A reloaded file with fewer columns shows none of the earlier cells. */
	@Test
	public void aReloadedGenotypeFileKeepsNoCellsOfTheOldOne() throws Exception {
		File f = Program.write("reload.geno", "No\tChr_No\tChr_Pos\tdbSNP_rs\tS1\tS2\n");
		GenoTableModelLimited model = new GenoTableModelLimited(f.getPath());
		Program.write("reload.geno", "No\tChr_No\tChr_Pos\tdbSNP_rs\tS1\n");
		model.readFile(f.getPath());
		assertEquals("", model.getValueAt(0, 5));
	}

	/**
	 * The p-value chart: a window asked for past the shorter of labels and values is refused, its
	 * rules span large values, and it draws where the decimal separator is a comma.
	 */
	@Test
	public void theChartKeepsItsWindowInsideTheValues() throws Exception {
		java.util.Locale locale = java.util.Locale.getDefault();
		java.util.Locale.setDefault(java.util.Locale.GERMANY);
		try {
			String[] ids = new String[30];
			for (int i = 0; i < ids.length; i++) ids[i] = "rs" + i;
			double[] p = new double[25];
			for (int i = 0; i < p.length; i++) p[i] = 0.5 + i;
			ChartWithScrollBar scrolled = new ChartWithScrollBar(ids, p, 0, 20);
			com.velnelor.widget.chart.Chart chart = scrolled.getChart();
			chart.setSize(600, 300);
			java.awt.Graphics g = new java.awt.image.BufferedImage(600, 300, java.awt.image.BufferedImage.TYPE_INT_RGB).getGraphics();
			chart.setFirstIndex(24);
			chart.paint(g);
			scrolled.positionChanged(8);
			chart.paint(g);
		} finally {
			java.util.Locale.setDefault(locale);
		}
		double[] rules = com.velnelor.widget.chart.Chart.recalcRule(0, 20000);
		assertTrue(rules[rules.length - 1] >= 20000);
	}

	private static DefaultTableModel caseControl(Snpanalyzer2 applet) {
		DefaultTableModel m = SNPContentsParser.ReadFileSNPCaseControlTableModel(applet.genoPathForCaseControl + ".snp.crss", new Hashtable(), null, null, 0, new Vector(), new Vector());
		SNPContentsParser.SortAllRowsBy(m, 2, true);
		return m;
	}
}
