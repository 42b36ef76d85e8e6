/*
 * Checks how SNPContentsParser reads analysis output files into index arrays and table models:
 * flag files, haplotype frequency and individual haplotype files, LD blocks and tags, and SNP and
 * haplotype case-control results. Each test writes a small file through Program.write, calls a
 * parser method and asserts on the rows, columns or indices it returns. Most files are split into
 * sections by "!Sample_Type:" lines, and the tests check that only the section asked for is read.
 * The last test passes paths of files that do not exist and expects empty results.
 */
package com.velnelor.snpanalyzer2free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.junit.Test;

public class SNPContentsParserTest {
	/**
	 * The column header line of a flag file section; the flag file below uses it in both of its
	 * sections.
	 */
	static final String HEAD = "SNP_ID\tAllele\tChr\tPosition\tValid_Count\tMissing_Rate\tFrequency\tHWE_ChiSquare\tHWE_Pvalue\tFlag\n";

	@Test
	public void flagFileGivesTheFlaggedSnpsOfTheSectionAndTheFlaggedSamples() throws Exception {
		// Section 0 flags rs1, section M flags only rs3, the third SNP, and the sample report
		// flags S2, the second sample, through its sample_missing_flag of 1.
		String flag = Program.write("p.flag", "!Sample_Type:0\n" + HEAD
				+ "rs1\tA/G\t1\t10\t2\t0.0\t0.5/0.5\t0.1\t0.7\tY\n" + "rs2\tC/T\t1\t20\t2\t0.0\t0.5/0.5\t0.1\t0.7\tN\n"
				+ "!Sample_Type:M\n" + HEAD
				+ "rs1\tA/G\t1\t10\t4\t0.0\t0.5/0.5\t0.1\t0.7\tN\n" + "rs2\tC/T\t1\t20\t4\t0.0\t0.5/0.5\t0.1\t0.7\tN\n"
				+ "rs3\tG\t1\t30\t4\t0.0\t1.0\t0.0\t1.0\tY\n"
				+ "!sample_missing_limit:0.5\n!Sample_Index\tMissing_Rate\tclass\tsample_missing_flag\n"
				+ "S1\t0.0\t0\t0\nS2\t0.7\t1\t1\nS3\t0.0\t1\t0\n").getPath();
		// invalid[0] holds flagged SNPs and invalid[1] flagged samples; rs3 gives 3 and S2 gives
		// 1, so SNPs are numbered from 1 and samples from 0.
		int[][] invalid = SNPContentsParser.ReadFileAndReturnInValidSNPIndex(flag, "M");
		assertArrayEquals(new int[] { 3 }, invalid[0]);
		assertArrayEquals(new int[] { 1 }, invalid[1]);
		// With section "0" rs1 is reported instead, so flags in other sections do not leak into
		// the answer.
		assertArrayEquals(new int[] { 1 }, SNPContentsParser.ReadFileAndReturnInValidSNPIndex(flag, "0")[0]);

		TableModel alleles = SNPContentsParser.ReadFileAndReturnAlleleFrequencyTableModel(flag, "M");
		// SNPs run across the columns: column 2 holds rs2's id in row 0 and its alleles C/T in row
		// 1.
		assertEquals(3, alleles.getColumnCount());
		assertEquals("rs2", alleles.getValueAt(0, 2));
		assertEquals("C/T", alleles.getValueAt(1, 2));
	}

	@Test
	public void haplotypeTablesKeepTheSectionAndTheMinimumFrequency() throws Exception {
		String phap = Program.write("p.em.phap", "!Sample_Type:0\nNo\tFrequency\tHaplotype\n1\t0.9\tAA\n"
				+ "!Sample_Type:M\nNo\tFrequency\tHaplotype\n1\t0.6\tAG\n2\t0.3\tGA\n3\t0.005\tGG\n").getPath();
		// The 0.01 minimum drops GG at 0.005, leaving two of section M's three haplotypes; the No
		// column keeps the file's number as the string "2".
		DefaultTableModel m = SNPContentsParser.ReadFileAndReturnHaplotypeFrequencyTableModel(phap, "M", 0.01);
		assertEquals(2, m.getRowCount());
		assertEquals("2", m.getValueAt(1, 0));
		assertEquals("GA", m.getValueAt(1, 2));
		// Section "1" does not occur in the file, so no rows come back.
		assertEquals(0, SNPContentsParser.ReadFileAndReturnHaplotypeFrequencyTableModel(phap, "1", 0.01).getRowCount());

		String ihap = Program.write("p.em.ihap", "!Sample_Type:M\nSample_ID\tHaplotype1\tHaplotype2\tProbability\nS1\t1\t2\t0.98\n").getPath();
		// This reader takes no section argument, and Probability stays as the text "0.98".
		DefaultTableModel ind = SNPContentsParser.ReadFileAndIndividualReturnHaplotypeTableModel(ihap);
		assertEquals(1, ind.getRowCount());
		assertEquals("0.98", ind.getValueAt(0, 3));
	}

	@Test
	public void blocksAndTagsOfTheChosenSampleType() throws Exception {
		String hblk = Program.write("p.ld.hblk", "!Sample_Type:0\n!Block_No:1\nSNP_List\t1\t2\t-\t-\n"
				+ "!Sample_Type:M\n!Chr:1\n!Block_No:1\n!Total_SNP_Count:3\n!Sample_Count:1\nSNP_List\t2\t3\t4\t-\t-\n"
				+ "!Block_No:2\n!Total_SNP_Count:2\n!Sample_Count:1\nSNP_List\t6\t7\t-\t-\n").getPath();
		// Element 0 is an int[][] of blocks, each given by its first and last SNP number: SNP_List
		// 2 3 4 becomes {2, 4}, and section 0's block is not read.
		int[][] blocks = (int[][]) SNPContentsParser.ReadFileLDBlockTableModel(hblk, "M")[0];
		assertArrayEquals(new int[] { 2, 4 }, blocks[0]);
		assertArrayEquals(new int[] { 6, 7 }, blocks[1]);

		String tag = Program.write("p.pwld.tag", "!Sample_Type:M\nNo\tSNP_ID\tTagged_SNPs\n7\trs7\t6,7\n2\trs2\t1,2,3\n").getPath();
		// Indices come from the No column in ascending order, 2 before 7, although the file lists
		// 7 first.
		assertArrayEquals(new int[] { 2, 7 }, SNPContentsParser.ReadFileLDTagAndReturnIndex(tag, "M"));
	}

	@Test
	public void caseControlResultsWithTheirHeadersSortedByPValue() throws Exception {
		// Each leading "!" line is a key:value option that the reader stores in the Hashtable
		// passed in.
		String crss = Program.write("p.snp.crss", "!Risk_Factor:Minor\n!Model:Codominant\n!Multi_Correction:N\n!Significance_Level:0.001\n"
				+ "SNP_ID\tChiSquare\tGFT_Pvalue\tLRT_Pvalue\tOR\tLower_CI\tUpper_CI\n"
				+ "rs1\t1.0\t0.3\t0.31\tNaN\tNaN\tNaN\n" + "rs2\t9.0\t0.002\t0.0021\tNaN\tNaN\tNaN\n" + "rs3\t0.0\tNaN\tNaN\tNaN\tNaN\tNaN\n").getPath();
		Hashtable options = new Hashtable();
		DefaultTableModel m = SNPContentsParser.ReadFileSNPCaseControlTableModel(crss, options, null, null, 0, new Vector(), new Vector());
		assertEquals("Minor", options.get("Risk_Factor"));
		assertEquals("Codominant", options.get("Model"));
		assertEquals("N", options.get("Multi_Correction"));
		// Sorting column 2, GFT_Pvalue, ascending puts rs2 at 0.002 first and rs3, whose p-value
		// is NaN, last; the cell holds a Double, not text.
		SNPContentsParser.SortAllRowsBy(m, 2, true);
		assertEquals("rs2", m.getValueAt(0, 0));
		assertEquals(Double.valueOf(0.002), m.getValueAt(0, 2));
		assertEquals("rs3", m.getValueAt(2, 0));

		String hap = Program.write("p.hap.crss", "!Model:Additive\n!Multi_Correction:Y\n"
				+ "Haplotype_ID\tBlock_No\tHaplotype\tChiSquare\tGFT_Pvalue\tLRT_Pvalue\tOR\tLower_CI\tUpper_CI\n"
				+ "1_M_1_1\t1\tAG\t4.0\t0.04\t0.05\t2.0\t1.1\t3.6\n" + "1_M_2_1\t2\tCT\t0.5\t0.5\t0.5\t1.1\t0.6\t2.0\n").getPath();
		HashSet blocks = new HashSet();
		// Block "2" keeps only 1_M_2_1, while the blocks set still collects both block numbers;
		// the options table is reused, so Multi_Correction changes from N to Y.
		DefaultTableModel h = SNPContentsParser.ReadFileHaplotypeCaseControlTableModel(hap, "2", 0, blocks, options, null, new Vector());
		assertEquals(1, h.getRowCount());
		assertEquals("1_M_2_1", h.getValueAt(0, 0));
		assertTrue(blocks.contains("1") && blocks.contains("2"));
		assertEquals("Y", options.get("Multi_Correction"));
	}

	/** The views pass paths such as "null.snp.crss" before anything ran. */
	@Test
	public void aMissingFileGivesAnEmptyResult() {
		assertEquals(0, SNPContentsParser.ReadFileAndReturnInValidSNPIndex("null.flag", "M").length);
		assertTrue(SNPContentsParser.ReadFileAndReturnAlleleFrequencyTableModel("null.flag", "M").getColumnCount() <= 1);
		assertEquals(0, SNPContentsParser.ReadFileAndReturnHaplotypeFrequencyTableModel("null.em.phap", "M", 0).getRowCount());
		// Even without a file the individual table keeps its four columns.
		assertEquals(4, SNPContentsParser.ReadFileAndIndividualReturnHaplotypeTableModel("null.em.ihap").getColumnCount());
		assertEquals(0, ((int[][]) SNPContentsParser.ReadFileLDBlockTableModel("null.ld.hblk", "M")[0]).length);
		assertEquals(0, SNPContentsParser.ReadFileLDTagAndReturnIndex("null.pwld.tag", "M").length);
		assertEquals(0, SNPContentsParser.ReadFileSNPCaseControlTableModel("null.snp.crss", new Hashtable(), null, null, 0, new Vector(), new Vector()).getRowCount());
		// A null path also gives an empty table.
		assertEquals(0, SNPContentsParser.ReadFileHaplotypeCaseControlTableModel(null, "1", 0, new HashSet(), new Hashtable(), null, new Vector()).getRowCount());
	}
}
