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

	/** The LD map as the view builds it, and whether its drawing has ended or is asked for again. */
	static class Map extends DrawableLDWidthDistanceAndLabel {
		Map(String geno, String metric) throws Exception {
			super(geno, "D'", metric, new int[0][], new int[0]);
			setSize(400, 300);
			for (int i = 0; i < 100 && screen_x == null; i++) Thread.sleep(20);
		}

		boolean drawn() {
			return DrawingState == DRAWING_COMPLETED && drawingPool.isEmpty();
		}

		boolean redrawAsked() {
			setColorCalculator(colorCalculatorBlue);
			return DrawingState == DRAWING_REQUESTED;
		}
	}

	/** A .pwlds map exports from its own columns and redraws in a new colour scale; a line that does not parse ends the drawing. */
	@Test
	public void theLdMapExportsRedrawsAndEndsOnABadLine() throws Exception {
		String geno = Program.linkage("map.geno").getCanonicalPath();
		Program.write("map.geno.pwlds", "!Sample_Type:0\n0\t1\tM\t0.9\t0.4\n");
		Map pwlds = new Map(geno, geno + ".pwlds");
		File png = new File("target/work/map.png");
		png.delete();
		pwlds.exportPNG(png.getPath());
		assertTrue(png.exists());
		assertTrue(pwlds.redrawAsked());

		Program.write("map.geno.pwld", "!Sample_Type:0\n1\t0\t1\t1000\tx\t0.4\t5.0\t0.5\t0.5\t0.01\tN\n");
		Map pwld = new Map(geno, geno + ".pwld");
		pwld.exportPNG(new File("target/work/map2.png").getPath());
		assertTrue(pwld.drawn());
	}

	/** A relation file without its block file shows the viewer's empty message. */
	@Test
	public void relationsWithoutTheirBlocksShowNoRelation() throws Exception {
		String geno = Program.write("noblocks.geno", "").getCanonicalPath();
		Program.write("noblocks.geno.ld.rblk", "!Sample_Type:M\n!Block_No:1,2\n!Multi_Dprime:0.8\n!Haplotype_Count:1,1\nNo\tHaplotype_A\tHaplotype_B\tCR\n1\t1\t1\t1.0\n");
		BlockRelationView view = new BlockRelationView(geno);
		assertEquals("No Block-Relationship found.", Program.find(view, javax.swing.JButton.class).get(0).getText());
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
