package com.velnelor.snpanalyzer2free;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * The program as a user starts it (WebstartMain.main, once a test run), and the helpers the job
 * tests share.
 */
class Program {
	private static Snpanalyzer2 applet;

	static synchronized Snpanalyzer2 start() {
		if (applet == null) {
			WebstartMain.main(new String[0]);
			for (Frame f : Frame.getFrames()) {
				if (f instanceof JFrame && ((JFrame) f).getContentPane().getComponentCount() > 0
						&& ((JFrame) f).getContentPane().getComponent(0) instanceof Snpanalyzer2) {
					applet = (Snpanalyzer2) ((JFrame) f).getContentPane().getComponent(0);
				}
			}
		}
		return applet;
	}

	/** Imports a genotype file the way "Open Genotype" does, with its initial flagging. */
	static Snpanalyzer2 open(String genoPath) {
		Snpanalyzer2 a = start();
		int[] size = a.getSNPSampleSize(genoPath);
		a.snpCount = size[0];
		a.sampleCount = size[1];
		a.ImportGenotype(genoPath);
		a.run_external(Snpanalyzer2.CMD_FLAGGING_AND_IMPUTATION, new String[] { "init" });
		return a;
	}

	/** Runs a menu command on the event thread and returns the document view it shows. */
	static Container show(final String command) throws Exception {
		final Snpanalyzer2 a = start();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				a.menuListener.actionPerformed(new java.awt.event.ActionEvent(a, 0, command));
			}
		});
		return a.panelDocumentView;
	}

	static <T extends Component> List<T> find(Container c, Class<T> type) {
		List<T> res = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) res.add(type.cast(child));
			if (child instanceof Container) res.addAll(find((Container) child, type));
		}
		return res;
	}

	/**
	 * A genotype file of 20 controls and 20 cases: rsMiss misses 5 genotypes (over the 0.1 SNP
	 * missing rate), rsMono is monomorphic, rsAssoc is A/A in the controls and carries G in every
	 * case (A/G in the first ten, G/G in the rest), rsRare has one A/G; sample S39 misses most of
	 * its genotypes. The other SNPs follow two haplotype groups.
	 */
	static File genotypes(String name) throws IOException {
		StringBuilder sb = header();
		String[] ids = { "rs1", "rs2", "rsMiss", "rsMono", "rsAssoc", "rsRare", "rs7", "rs8" };
		for (int s = 0; s < ids.length; s++) {
			sb.append(ids[s]).append("\t1\t").append(1000 * (s + 1)).append("\t").append(ids[s]);
			for (int k = 0; k < 40; k++) {
				String g;
				if (k == 39 && s > 1) g = "N/N";
				else if (ids[s].equals("rsMiss")) g = k % 8 == 0 ? "N/N" : "C/T";
				else if (ids[s].equals("rsMono")) g = "T/T";
				else if (ids[s].equals("rsAssoc")) g = k < 20 ? "A/A" : k < 30 ? "A/G" : "G/G";
				else if (ids[s].equals("rsRare")) g = k == 3 ? "A/G" : "A/A";
				else g = k % 3 == 0 ? "C/C" : k % 3 == 1 ? "C/G" : "G/G";
				sb.append('\t').append(g);
			}
			sb.append('\n');
		}
		return write(name, sb.toString());
	}

	/**
	 * 20 controls and 20 cases over 12 SNPs (three repeats of four) built from the haplotypes H1
	 * ACGT.., H2 GTCA.. and H3 ATCT..: controls H2/H2 and H1/H2 in turn, cases H1/H1 and H1/H3, so
	 * H1 has frequency 0.5, H2 0.375, H3 0.125, and cases carry H1 more often.
	 */
	static File haplotypes(String name) throws IOException {
		String[] h = { "ACGTACGTACGT", "GTCAGTCAGTCA", "ATCTATCTATCT" };
		int[][] pairs = { { 1, 1 }, { 0, 1 }, { 0, 0 }, { 0, 2 } };
		StringBuilder sb = header();
		for (int s = 0; s < 12; s++) {
			sb.append("snp").append(s + 1).append("\t1\t").append(1000 * (s + 1)).append("\trs").append(s + 1);
			for (int k = 0; k < 40; k++) {
				int[] p = pairs[(k < 20 ? 0 : 2) + k % 2];
				sb.append('\t').append(h[p[0]].charAt(s)).append('/').append(h[p[1]].charAt(s));
			}
			sb.append('\n');
		}
		return write(name, sb.toString());
	}

	/**
	 * 20 controls and 20 cases over two groups of four SNPs, 1 kb apart: each chromosome carries
	 * ACGT or GTCA on SNPs 1-4 and, independently, CAGT or TGAC on SNPs 5-8, so SNPs are in full LD
	 * inside a group and in none across.
	 */
	static File linkage(String name) throws IOException {
		String[] a = { "ACGT", "GTCA" }, b = { "CAGT", "TGAC" };
		int[][] pick = new int[80][2];
		java.util.Random random = new java.util.Random(7);
		for (int c = 0; c < 80; c++) {
			pick[c][0] = random.nextInt(2);
			pick[c][1] = random.nextInt(2);
		}
		StringBuilder sb = header();
		for (int s = 0; s < 8; s++) {
			sb.append("snp").append(s + 1).append("\t1\t").append(1000 * (s + 1)).append("\trs").append(s + 1);
			for (int k = 0; k < 40; k++) {
				sb.append('\t');
				for (int c = 2 * k; c < 2 * k + 2; c++) {
					String h = s < 4 ? a[pick[c][0]] : b[pick[c][1]];
					sb.append(h.charAt(s % 4)).append(c == 2 * k ? "/" : "");
				}
			}
			sb.append('\n');
		}
		return write(name, sb.toString());
	}

	/** The two header lines of a genotype file of 20 controls S0-S19 and 20 cases S20-S39. */
	private static StringBuilder header() {
		StringBuilder sb = new StringBuilder("No\tChr_No\tChr_Pos\tdbSNP_rs");
		StringBuilder types = new StringBuilder("Sample_Type\t#\t#\t#");
		for (int k = 0; k < 40; k++) {
			sb.append("\tS").append(k);
			types.append('\t').append(k < 20 ? 0 : 1);
		}
		return sb.append('\n').append(types).append('\n');
	}

	static File write(String name, String text) throws IOException {
		File dir = new File("target/work");
		dir.mkdirs();
		File f = new File(dir, name);
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return f;
	}
}
