/*
 * Computes each sample's missing-genotype rate over tab-separated genotype files and writes a flag
 * report next to every input file. calculateFreq streams each file through FileLooper. Header
 * lines supply sample names and affection classes; data lines count "N/N" tokens per sample from
 * column 4 onward and increment snpCount. Counters and names are shared across all files, so the
 * single report, built in a temp file by makeReport, covers every file together. That report is
 * then copied to each input path plus ".sampleFlagInfo". updateFlagFile separately rewrites
 * existing flag files from their limit header onward.
 */
package com.velnelor.snpanalyzer2free;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

import javax.swing.JOptionPane;

public class SampleFlagger {

	public SampleFlagger(File[] files, double limit) {
		this.files = files;
		this.limit = limit;
		try {
			// The temp file is created here, so every calculateFreq call on this instance writes
			// to the same report path.
			reportFile = File.createTempFile(this.getClass().getName(), this.getClass().getName());
		} catch (IOException e) {
			reportFile = null;
			e.printStackTrace();
		}
	}

	/**
	 * Also used by getFlagRandomAccessFile to find where the report section of an existing flag
	 * file begins.
	 */
	public String LIMIT_HEADER = "!sample_missing_limit:";
	public String COLUMN_NAME_HEADER = "!Sample_Index	Missing_Rate	class	sample_missing_flag";

	public static final String SAMPLE_FLAG_INFO = ".sampleFlagInfo";

	/**
	 * Columns 0 to 3 are not genotypes; sample i is at column i + 4.
	 */
	public static final int GENOTYPE_COLUMN = 4;

	private File[] files = new File[0];
	private double limit;
	/**
	 * Counts data lines across all input files.
	 */
	private int snpCount = 0;
	private int[] missingCounter;
	private String[] sampleNames;
	private String[] affections;
	private File reportFile;

	public boolean calculateFreq() {
		for (int i = 0; i < files.length; i++) {
			FileLooper looper = new FileLooper(files[i]);
			try {
				looper.loop(new FileLoopWorker() {
					// A fresh LineCounter is created for each file, and it decides which lines are
					// headers.
					LineCounter lineCounter = new LineCounter();

					@Override
					public void processLine(String line) throws Exception {
						String[] toks = line.split("	");
						if (lineCounter.isNotHeader()) {
							calculate(toks);
						} else {
							// first header line holds sample names, the next one affections
							if (sampleNames == null) {
								setSampleNames(line);
							} else {
								setAffections(line);
							}
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		makeReport();

		for (int i = 0; i < files.length; i++) {
			try {
				// The same report overwrites any existing flag info file of each input.
				copy(reportFile.getAbsolutePath(), files[i].getAbsolutePath() + SAMPLE_FLAG_INFO);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		boolean successDelete = reportFile.delete();
		if (!successDelete) {
			JOptionPane.showMessageDialog(null, "Cannot delete temp file :" + reportFile.getName());
		}
		// Returns true whatever happened above, since all errors are only logged.
		return true;
	}

	protected void setAffections(String line) {
		String[] toks = line.split("	");
		// The line must have at least four tab-separated columns, or the array size is negative.
		affections = new String[toks.length - GENOTYPE_COLUMN];

		for (int i = GENOTYPE_COLUMN; i < toks.length; i++) {
			affections[i - GENOTYPE_COLUMN] = toks[i];
		}
	}

	protected void setSampleNames(String line) {
		String[] toks = line.split("	");
		sampleNames = new String[toks.length - GENOTYPE_COLUMN];

		for (int i = GENOTYPE_COLUMN; i < toks.length; i++) {
			sampleNames[i - GENOTYPE_COLUMN] = toks[i];
		}
	}

	public int[] getCounter() {
		return missingCounter;
	}

	/**
	 * Requires at least one data line to have been read, because missingCounter is created lazily
	 * by calculate.
	 */
	public double[] getFrequency() {
		double[] freq = new double[missingCounter.length];

		for (int i = 0; i < missingCounter.length; i++) {
			freq[i] = (double) missingCounter[i] / (double) snpCount;
		}
		return freq;
	}

	public boolean[] getFlaggedList() {
		boolean[] list = new boolean[missingCounter.length];

		for (int i = 0; i < missingCounter.length; i++) {
			// Uses a strict comparison: with limit 0.1, 1 missing out of 10 gives 0.1 and is not
			// flagged here.
			if (((double) missingCounter[i] / (double) snpCount) > limit) {
				list[i] = true;
			}
		}

		return list;
	}

	/**
	 * For each flag file, the whole report is written starting at the file's limit-header line. If
	 * that header is absent the position is end of file, so the report is appended. A missing
	 * report returns immediately, and a failed seek stops the loop.
	 */
	public void updateFlagFile(File[] flagFiles, File reportFile) {
		if(reportFile == null){
			return;
		}
		RandomAccessFile raf = null;
		RandomAccessFile bos = null;
		try {
			raf = new RandomAccessFile(reportFile.getAbsoluteFile(), "r");
		} catch (FileNotFoundException e1) {
			return;
		}
		byte[] buf = new byte[4098];
		for (int i = 0; i < flagFiles.length; i++) {
			try {
				raf.seek(0);
			} catch (Exception e1) {
				e1.printStackTrace();
				break;
			}
			try {
				// replace the flag file from its limit header onwards
				bos = getFlagRandomAccessFile(flagFiles[i]);
				int bytesRead = 0;
				while ((bytesRead = raf.read(buf)) > 0) {
					bos.write(buf, 0, bytesRead);
				}
				// Truncating at the write position drops leftover bytes when the new report is
				// shorter than the old section.
				bos.setLength(bos.getFilePointer());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (bos != null) {
					try {
						bos.close();
					} catch (Exception e) {
					}
				}
			}
		}
		try {
			if (raf != null) {
				raf.close();
			}
		} catch (Exception ex) {
		}
	}

	private RandomAccessFile getFlagRandomAccessFile(File file) throws IOException {
		// The offset adds each line's character count plus the delimiter length measured from the
		// first line ending. It equals the byte offset only when every character is one byte and
		// all lines end the same way; for example, "ab\r\n" before the header gives 4.
		int lineDelimiterLen = getLineDelimiterLen(file);
		BufferedReader br = new BufferedReader(new FileReader(file));
		String line;
		long fpos = 0;
		while ((line = br.readLine()) != null) {
			if (line.startsWith(LIMIT_HEADER)) {
				break;
			} else {
				fpos += line.length() + lineDelimiterLen;
			}
		}
		br.close();
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		raf.seek(fpos);
		return raf;
	}

	private void makeReport() {
		try {
			// If the three array lengths disagree, nothing is written and the empty temp file is
			// still copied to the inputs.
			if (check()) {
				BufferedWriter bw = new BufferedWriter(new FileWriter(reportFile));
				bw.write(LIMIT_HEADER + limit + "\n" + COLUMN_NAME_HEADER + "\n");
				for (int i = 0; i < sampleNames.length; i++) {
					double rate = (double) missingCounter[i] / (double) snpCount;
					bw.write(sampleNames[i] + "	" + rate + "	" + affections[i] + "	" + calcFlag(rate, limit) + "\n");
				}
				try {
					bw.close();
					bw = null;
				} catch (Exception ex) {
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A zero rate always gives 0, even when the limit is 0. Otherwise the flag is 1 when rate >=
	 * limit, so with limit 0.2 a rate of 0.2 gives 1.
	 */
	private int calcFlag(double rate, double limit) {
		if (rate == 0.0) {
			return 0;
		} else {
			return rate < limit ? 0 : 1;
		}
	}

	private boolean check() {
		if (missingCounter.length != sampleNames.length) {
			return false;
		}
		if (missingCounter.length != affections.length) {
			return false;
		}
		if (sampleNames.length != affections.length) {
			return false;
		}
		return true;
	}

	protected void calculate(String[] toks) {
		if (missingCounter == null) {
			// The counter array is sized from the first data line, so every data line must have at
			// least as many columns as the first.
			missingCounter = new int[toks.length - GENOTYPE_COLUMN];
		}
		for (int i = GENOTYPE_COLUMN; i < toks.length; i++) {
			if (isMissingGenotype(toks[i])) {
				missingCounter[i - GENOTYPE_COLUMN]++;
			}
		}
		snpCount++;
	}

	private boolean isMissingGenotype(String token) {
		// The match ignores case, so "n/n" also counts as missing.
		if (token.toUpperCase().equals("N/N")) {
			return true;
		} else {
			return false;
		}
	}

	private void printCounter() {
		for (int i = 0; i < missingCounter.length; i++) {
			System.out.println(i + " : " + missingCounter[i] + " : " + ((double) missingCounter[i] / (double) snpCount));
		}
		System.out.println();
	}

	/**
	 * Overwrites dstFileName with the full contents of srcFileName through a single channel
	 * transfer.
	 */
	public void copy(String srcFileName, String dstFileName) throws Exception {
		FileChannel srcChannel = new FileInputStream(srcFileName).getChannel();
		FileChannel dstChannel = new FileOutputStream(dstFileName).getChannel();
		dstChannel.transferFrom(srcChannel, 0, srcChannel.size());
		srcChannel.close();
		dstChannel.close();
	}

	/**
	 * Reads 4096-byte chunks until the first '\n' and returns 1 for LF, 2 for CRLF, or 0 if the
	 * file has none.
	 */
	public static int getLineDelimiterLen(File file) throws IOException {
		FileInputStream fis = new FileInputStream(file);
		byte[] buf = new byte[4096];
		int lineDelimiterLen = 0;
		while (fis.read(buf) > 0) {
			if ((lineDelimiterLen = getLineDelimiterLen(buf)) > 0) {
				break;
			}
		}
		fis.close();
		return lineDelimiterLen;
	}

	private static int getLineDelimiterLen(byte[] buf) {
		int lineDelimiterLen = 0;
		for (int i = 0; i < buf.length; i++) {
			if (buf[i] == (byte) '\n') {
				lineDelimiterLen = 1;
				// The preceding '\r' is checked only within the same chunk.
				if (i > 0 && buf[i - 1] == (byte) '\r') {
					lineDelimiterLen = 2;
				}
				break;
			}
		}
		return lineDelimiterLen;
	}
}
