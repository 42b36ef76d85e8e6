package com.velnelor.snpanalyzer2free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

import com.velnelor.snpanalyzer2free.drawld.DrawableLDWidthDistanceAndLabel;
import com.velnelor.snpanalyzer2free.drawrblk.BlockRelationView;
import com.velnelor.snpanalyzer2free.drawrblk.tame.MultiSpanCellTable;

/** Jobs 7, 8 and 15: pairwise LD with tag SNPs, Gabriel blocks, the block relation viewer. */
public class LinkageTest {

	/** The .pwld line of a marker pair of section M, split at its tabs. */
	private static String[] pair(String genoPath, int m1, int m2) throws Exception {
		List<String> lines = Files.readAllLines(new File(genoPath + ".pwld").toPath());
		for (String line : lines.subList(lines.indexOf("!Sample_Type:M"), lines.size())) {
			String[] tok = line.split("\t");
			if (tok.length > 2 && tok[1].equals(String.valueOf(m1)) && tok[2].equals(String.valueOf(m2))) return tok;
		}
		return null;
	}

	@Test
	public void pairwiseLdDrawsTheMapWithOneTagSnpAGroup() throws Exception {
		Snpanalyzer2 applet = Program.open(Program.linkage("ld.geno").getCanonicalPath());
		applet.run_external(Snpanalyzer2.CMD_LD, new String[] {});
		applet.run_external(Snpanalyzer2.CMD_LD_TAGGER, new String[] {});
		Container view = Program.show("open_ld");
		assertEquals(1, Program.find(view, DrawableLDWidthDistanceAndLabel.class).size());

		String[] inGroup = pair(applet.PathGeno, 0, 3), across = pair(applet.PathGeno, 0, 4);
		assertEquals(1.0, Double.parseDouble(inGroup[4]), 1e-6);
		assertEquals(1.0, Double.parseDouble(inGroup[5]), 1e-6);
		assertTrue(Double.parseDouble(across[5]) < 0.1);
		// the first SNP of each group tags its group
		assertArrayEquals(new int[] { 1, 5 }, SNPContentsParser.ReadFileLDTagAndReturnIndex(applet.PathGeno + ".pwld.tag", "M"));
	}

	@Test
	public void gabrielFindsTheTwoGroupsAsBlocksAndRelatesThem() throws Exception {
		Snpanalyzer2 applet = Program.open(Program.linkage("gabriel.geno").getCanonicalPath());
		applet.run_external(Snpanalyzer2.CMD_LDBLOCK_GABRIEL, new String[] {});
		applet.run_external(Snpanalyzer2.CMD_LD_TAGGER, new String[] {});
		int[][] blocks = (int[][]) SNPContentsParser.ReadFileLDBlockTableModel(applet.PathGeno + ".ld.hblk", "M")[0];
		assertArrayEquals(new int[] { 1, 4 }, blocks[0]);
		assertArrayEquals(new int[] { 5, 8 }, blocks[1]);
		Container view = Program.show("open_gabriel");
		assertEquals(1, Program.find(view, BlockRelationView.class).size());

		// the viewer of its own: one relation table for each sample type
		BlockRelationView relations = new BlockRelationView(applet.PathGeno);
		assertEquals(3, Program.find(relations, MultiSpanCellTable.class).size());
	}
}
