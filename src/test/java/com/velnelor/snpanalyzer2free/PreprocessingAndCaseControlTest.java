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
		Snpanalyzer2 applet = Program.open(Program.genotypes("cc.geno").getCanonicalPath());
		applet.genoPathForCaseControl = applet.PathGeno;
		applet.run_external(Snpanalyzer2.CMD_CASECONTROL_SNP, new String[] {});
		Container view = Program.show("open_ccsnp");
		assertEquals(1, Program.find(view, ChartWithScrollBar.class).size());

		DefaultTableModel result = caseControl(applet);
		assertEquals("rsAssoc", result.getValueAt(0, 0));
		assertTrue((Double) result.getValueAt(0, 2) < 1e-6);

		applet.menuListener.action_fdr_snp(0);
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

	private static DefaultTableModel caseControl(Snpanalyzer2 applet) {
		DefaultTableModel m = SNPContentsParser.ReadFileSNPCaseControlTableModel(applet.genoPathForCaseControl + ".snp.crss", new Hashtable(), null, null, 0, new Vector(), new Vector());
		SNPContentsParser.SortAllRowsBy(m, 2, true);
		return m;
	}
}
