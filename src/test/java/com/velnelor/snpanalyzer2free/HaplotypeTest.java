package com.velnelor.snpanalyzer2free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.io.File;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

import org.junit.Test;

import com.velnelor.widget.chart.ChartWithScrollBar;

/** Jobs 5, 6 and 10: haplotype estimation by EM and PL-EM, case-control haplotype analysis. */
public class HaplotypeTest {

	private static void assertEstimated(Snpanalyzer2 applet, String prefix, String view) throws Exception {
		DefaultTableModel phap = SNPContentsParser.ReadFileAndReturnHaplotypeFrequencyTableModel(prefix + ".phap", "M", 0.01);
		assertEquals(3, phap.getRowCount());
		assertEquals("ACGTACGTACGT", phap.getValueAt(0, 2));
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
		applet.hblkPathForCaseControl = applet.PathGeno + ".em.hblk";
		applet.run_external(Snpanalyzer2.CMD_CASECONTROL_HAPLOTYPE, new String[] {});
		Container view = Program.show("open_cchap");
		assertEquals(1, Program.find(view, ChartWithScrollBar.class).size());

		HashSet blocks = new HashSet();
		DefaultTableModel m = SNPContentsParser.ReadFileHaplotypeCaseControlTableModel(applet.PathGeno + ".em.hap.crss", "1", 0, blocks, new Hashtable(), null, new Vector());
		assertEquals(3, m.getRowCount());
		assertEquals("1_M_1_1", m.getValueAt(0, 0));
		// copies of H1: cases 30 of 40, controls 10 of 40
		assertEquals(30.0 * 30 / (10 * 10), (Double) m.getValueAt(0, 3), 0.01);
		assertTrue((Double) m.getValueAt(0, 2) < 0.001);

		applet.menuListener.action_fdr_hap(1);
		assertTrue(new File(applet.PathGeno + ".em.hap.crss.fdr").exists());
	}
}
