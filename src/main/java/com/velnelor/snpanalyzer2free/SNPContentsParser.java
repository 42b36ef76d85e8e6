package com.velnelor.snpanalyzer2free;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * Reads the files the analysis engines write into what the views show. A file that does not exist
 * gives an empty result.
 */
public class SNPContentsParser {
	private SNPContentsParser() {
	}

	private static final String SECTION = "!Sample_Type:";
	/** Opens the sample section of a .flag file, which SampleFlagger wrote. */
	private static final String SampleFlaggerLimitHeader = "!sample_missing_limit:";

	/**
	 * The tab-separated data lines of the section of sampleType, or of the whole file when
	 * sampleType is null; header lines ("!") are left out and their "!Key:value" pairs go into
	 * headers when it is given. A section ends at the next section or at the sample section of a
	 * .flag file.
	 */
	private static List<String[]> ReadRows(String fpath, String sampleType, Hashtable headers) {
		List<String[]> rows = new ArrayList<String[]>();
		if (fpath == null || !new File(fpath).exists()) return rows;
		try {
			BufferedReader r = new BufferedReader(new FileReader(fpath));
			boolean inSection = sampleType == null;
			String line;
			while ((line = r.readLine()) != null) {
				if (line.length() == 0) continue;
				if (line.charAt(0) == '!') {
					if (line.startsWith(SECTION) || line.startsWith(SampleFlaggerLimitHeader)) {
						if (sampleType != null) inSection = line.trim().equals(SECTION + sampleType);
					} else if (inSection && headers != null && line.indexOf(':') > 0) {
						headers.put(line.substring(1, line.indexOf(':')), line.substring(line.indexOf(':') + 1).trim());
					}
					continue;
				}
				if (inSection) rows.add(line.split("\t"));
			}
			r.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rows;
	}

	/**
	 * Element 0: the numbers (1-based, ascending) of the SNPs flagged in the section of
	 * sampleType; element 1: the indexes (0-based, ascending) of the flagged samples.
	 */
	public static int[][] ReadFileAndReturnInValidSNPIndex(String flagPath, String sampleType) {
		if (flagPath == null || !new File(flagPath).exists()) return new int[0][];
		List<String[]> snps = ReadRows(flagPath, sampleType, null);
		Vector<Integer> flagged = new Vector<Integer>();
		for (int i = 1; i < snps.size(); i++) {
			String[] tok = snps.get(i);
			if ("Y".equalsIgnoreCase(tok[tok.length - 1])) flagged.add(i);
		}
		Vector<Integer> samples = new Vector<Integer>();
		try {
			BufferedReader r = new BufferedReader(new FileReader(flagPath));
			String line;
			boolean inSamples = false;
			int index = 0;
			while ((line = r.readLine()) != null) {
				if (line.startsWith(SampleFlaggerLimitHeader)) inSamples = true;
				if (!inSamples || line.length() == 0 || line.charAt(0) == '!') continue;
				String[] tok = line.split("\t");
				if (tok.length > 3 && "1".equals(tok[3].trim())) samples.add(index);
				index++;
			}
			r.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new int[][] { toArray(flagged), toArray(samples) };
	}

	private static int[] toArray(List<Integer> list) {
		int[] res = new int[list.size()];
		for (int i = 0; i < res.length; i++) res[i] = list.get(i).intValue();
		return res;
	}

	/**
	 * One column a SNP that was not flagged out, after a column of row names: SNP, Allele and
	 * Frequency.
	 */
	public static TableModel ReadFileAndReturnAlleleFrequencyTableModel(String flagPath, String sampleType) {
		List<String[]> snps = ReadRows(flagPath, sampleType, null);
		Vector<Vector<Object>> data = new Vector<Vector<Object>>();
		String[] names = { "SNP", "Allele", "Frequency" };
		int[] columns = { 0, 1, 6 };
		for (int k = 0; k < names.length; k++) {
			Vector<Object> row = new Vector<Object>();
			row.add(names[k]);
			for (int i = 1; i < snps.size(); i++) {
				String[] tok = snps.get(i);
				if (!"Y".equalsIgnoreCase(tok[tok.length - 1])) row.add(tok[columns[k]]);
			}
			data.add(row);
		}
		Vector<Object> header = new Vector<Object>(data.get(0));
		return new DefaultTableModel(data, header);
	}

	/**
	 * Columns No, Frequency and Haplotype of the haplotypes whose frequency is at least minFreq.
	 */
	public static DefaultTableModel ReadFileAndReturnHaplotypeFrequencyTableModel(String phapPath, String sampleType, double minFreq) {
		DefaultTableModel model = new DefaultTableModel(new Object[] { "No", "Frequency", "Haplotype" }, 0);
		List<String[]> rows = ReadRows(phapPath, sampleType, null);
		for (int i = 1; i < rows.size(); i++) {
			String[] tok = rows.get(i);
			if (Double.parseDouble(tok[1]) >= minFreq) model.addRow(new Object[] { tok[0], tok[1], tok[2] });
		}
		return model;
	}

	/**
	 * Columns Sample_ID, Haplotype1, Haplotype2 and Probability of the .ihap file.
	 */
	public static DefaultTableModel ReadFileAndIndividualReturnHaplotypeTableModel(String ihapPath) {
		DefaultTableModel model = new DefaultTableModel(new Object[] { "Sample_ID", "Haplotype1", "Haplotype2", "Probability" }, 0);
		List<String[]> rows = ReadRows(ihapPath, "M", null);
		for (int i = 1; i < rows.size(); i++) {
			model.addRow(rows.get(i));
		}
		return model;
	}

	/**
	 * Element 0: {first, last} SNP number of each block of the section of sampleType.
	 */
	public static Object[] ReadFileLDBlockTableModel(String hblkPath, String sampleType) {
		Vector<int[]> blocks = new Vector<int[]>();
		for (String[] tok : ReadRows(hblkPath, sampleType, null)) {
			if ("SNP_List".equalsIgnoreCase(tok[0])) {
				int n = 1;
				while (n < tok.length && tok[n].matches("\\d+")) n++;
				blocks.add(new int[] { Integer.parseInt(tok[1]), Integer.parseInt(tok[n - 1]) });
			}
		}
		return new Object[] { blocks.toArray(new int[blocks.size()][]) };
	}

	/**
	 * The numbers of the tag SNPs of the section of sampleType, ascending.
	 */
	public static int[] ReadFileLDTagAndReturnIndex(String tagPath, String sampleType) {
		List<String[]> rows = ReadRows(tagPath, sampleType, null);
		int[] res = new int[Math.max(rows.size() - 1, 0)];
		for (int i = 1; i < rows.size(); i++) {
			res[i - 1] = Integer.parseInt(rows.get(i)[0]);
		}
		Arrays.sort(res);
		return res;
	}

	private static Double number(String s) {
		return Double.valueOf(s);
	}

	/**
	 * Columns ID, chi-square, p-value (GFT, or LRT when pvalueKind is 1), OR and its interval; the
	 * file's "!Key:value" headers go into runtimeOption.
	 */
	public static DefaultTableModel ReadFileSNPCaseControlTableModel(String crssPath, Hashtable runtimeOption, Object filter, Object filterValue, int pvalueKind, Vector ids, Vector columns) {
		DefaultTableModel model = new DefaultTableModel(new Object[] { "ID", "ChiSquare", "Pvalue", "OR", "Lower_CI", "Upper_CI" }, 0);
		List<String[]> rows = ReadRows(crssPath, null, runtimeOption);
		for (int i = 1; i < rows.size(); i++) {
			String[] tok = rows.get(i);
			model.addRow(new Object[] { tok[0], number(tok[1]), number(tok[2 + pvalueKind]), number(tok[4]), number(tok[5]), number(tok[6]) });
		}
		return model;
	}

	/**
	 * The haplotypes of one block, in the columns of ReadFileSNPCaseControlTableModel; every block
	 * number of the file goes into blockList.
	 */
	public static DefaultTableModel ReadFileHaplotypeCaseControlTableModel(String crssPath, String block, int pvalueKind, Set blockList, Hashtable runtimeOption, Object filter, Vector ids) {
		DefaultTableModel model = new DefaultTableModel(new Object[] { "ID", "ChiSquare", "Pvalue", "OR", "Lower_CI", "Upper_CI" }, 0);
		List<String[]> rows = ReadRows(crssPath, null, runtimeOption);
		for (int i = 1; i < rows.size(); i++) {
			String[] tok = rows.get(i);
			blockList.add(tok[1]);
			if (tok[1].equals(block)) {
				model.addRow(new Object[] { tok[0], number(tok[3]), number(tok[4 + pvalueKind]), number(tok[6]), number(tok[7]), number(tok[8]) });
			}
		}
		return model;
	}

	/**
	 * Sorts the rows on one column, ascending or descending; a NaN number goes last when
	 * ascending.
	 */
	public static void SortAllRowsBy(DefaultTableModel model, final int colIndex, boolean ascending) {
		Vector data = model.getDataVector();
		Collections.sort(data, new Comparator() {
			public int compare(Object a, Object b) {
				Comparable x = (Comparable) ((Vector) a).get(colIndex);
				return x.compareTo(((Vector) b).get(colIndex));
			}
		});
		if (!ascending) Collections.reverse(data);
		model.fireTableDataChanged();
	}
}
