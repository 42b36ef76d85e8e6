/*
 * Installs the analysis engine by copying bundled classpath resources into a per-user runtime
 * folder under the home directory. It does this only when the engine version bundled on the
 * classpath is a larger integer than the installed one. ExtractEnginesIfNeed asks
 * IsEngineExtractNeed, which compares GetNewEngineVersion (classpath) with GetOldEngineVersion
 * (installed file). It then copies each entry of files2Download, marks it executable and reports
 * two progress steps per file. Both folder getters create their folder when missing and only log a
 * failed creation; the runtime path is also cached.
 */
package com.velnelor.snpanalyzer2free;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.swing.JOptionPane;

public class ProgramFilesInstaller {

	private ProgramFilesInstaller() {

	}

	/**
	 * Filled on the first GetProgramFilesPath call and reused afterwards, so the folder checks run
	 * only once.
	 */
	private static String programFilesFolder = null;

	public static String GetMySNPStudioPath() {

		String mySNPStudioPath = System.getProperty("user.home");
		mySNPStudioPath += File.separator + "My Documents";
		mySNPStudioPath += File.separator + "My SNPStudio";

		if (!(new java.io.File(mySNPStudioPath)).exists()) {
			if (!(new java.io.File(mySNPStudioPath)).mkdirs()) {
				System.out.println("Cannot create(init) mySNPStudioPath folder :" + mySNPStudioPath);

			} else {
				System.out.println("Success to create(init) mySNPStudioPath folder :" + mySNPStudioPath);

			}
		}
		return mySNPStudioPath;
	}

	public static String GetProgramFilesPath() {
		if (programFilesFolder == null) {
			programFilesFolder = System.getProperty("user.home");
			programFilesFolder += File.separator + "My Documents";
			programFilesFolder += File.separator + "My SNPAnalyzer2";
			programFilesFolder += File.separator + "Common";
			programFilesFolder += File.separator + "runtime";

			if (!(new java.io.File(programFilesFolder)).exists()) {
				if (!(new java.io.File(programFilesFolder)).mkdirs()) {
					// err
					System.out.println("Cannot create(init) engine folder :" + programFilesFolder);

				} else {
					System.out.println("Success to create(init) engine folder :" + programFilesFolder);

				}
			}
		}
		return programFilesFolder;
	}

	/**
	 * Each name is both the classpath resource looked up and the file name written into the
	 * runtime folder. Because engine.version is one of them, a completed extraction also writes
	 * the installed version file that GetOldEngineVersion reads next time.
	 */
	private static String files2Download[] = { "cross_tabulation.exe", "hapcross_analysis.exe", "snpanalyzer.exe",
			"dllLib.dll", "snpanalyzer.conf", "engine.version", "fdr_calculation.exe" };

	/**
	 * Keeps the last line that is neither blank nor starting with '#', and returns the text after
	 * its first '='; for example "version=12" gives "12". A missing resource, a file with no such
	 * line, or any read error returns null.
	 */
	private static String GetNewEngineVersion() {
		try {
			ClassLoader cl = ProgramFilesInstaller.class.getClassLoader();
			InputStream fbuff = cl.getResourceAsStream("engine.version");

			// A resource that reports zero available bytes is treated the same as a missing one.
			if (!(fbuff != null && fbuff.available() > 0)) {
				throw new Exception("Cannot locate engine.version from jar");
			}

			BufferedReader r = new BufferedReader(new InputStreamReader(fbuff));

			String line = null;
			String version = null;
			while ((line = r.readLine()) != null) {
				if (line.length() == 0) {
					continue;
				}

				if (line.charAt(0) == '#') {
					continue;
				}

				version = line;
			}

			r.close();
			fbuff.close();
			version = version.split("=")[1];
			return version;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads only the third line of the installed engine.version, without skipping comments, and
	 * returns the text after '='. A missing file returns null without logging; a shorter file or
	 * any other error is logged and also returns null.
	 */
	public static String GetOldEngineVersion() {
		try {
			String filePath = GetProgramFilesPath() + File.separator + "engine.version";

			System.out.println(filePath);

			BufferedReader r = new BufferedReader(new FileReader(filePath));
			r.readLine();
			r.readLine();
			String version = r.readLine();
			r.close();
			version = version.split("=")[1];

			return version;

		} catch (FileNotFoundException e) {
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static boolean IsEngineExtractNeed() {
		System.err.println("ProgramFilesInstaller.IsEngineExtractNeed ");

		String oldVersionS = GetOldEngineVersion();
		System.err.println("	oldVersionS=" + oldVersionS);

		String newVersionS = GetNewEngineVersion();
		System.err.println("	newVersionS=" + newVersionS);

		// Unparsable versions get different sentinels, old -100 and new -99. A valid bundled
		// version such as "3" therefore beats a missing install (3 > -100), and equal versions
		// give false.
		int oldVersion = 0;
		int newVersion = 0;

		try {
			oldVersion = Integer.parseInt(oldVersionS);
		} catch (Exception e) {
			oldVersion = -100;
		}

		try {
			newVersion = Integer.parseInt(newVersionS);
		} catch (Exception e) {
			newVersion = -99;
		}

		System.err.println("	oldVersion=" + oldVersion);
		System.err.println("	newVersion=" + newVersion);

		if (newVersion < 0) {
			// no valid engine version in the jar: do nothing
			return false;
		}

		if (newVersion > oldVersion) {
			return true;
		}

		return false;
	}

	/**
	 * progress is used only when extraction is needed; otherwise the method returns before
	 * touching it.
	 */
	public static void ExtractEnginesIfNeed(TaskMonitorAdoptor progress) {
		System.err.println("ProgramFilesInstaller.ExtractEnginesIfNeed");

		if (!IsEngineExtractNeed()) {
			return;
		}

		progress.setTaskTitle("Application Loading");
		progress.ProgressStart(new String[] { "Update Analysis Engine" });
		// With seven files the maximum is 14; file i sets the value 2i before its copy and 2i+1
		// after it.
		progress.setProgressMax(0, files2Download.length * 2);

		for (int i = 0; i < files2Download.length; i++) {
			try {
				System.out.println("Extracting " + files2Download[i] + " ...");

				ClassLoader cl = ProgramFilesInstaller.class.getClassLoader();
				InputStream fbuff = cl.getResourceAsStream(files2Download[i]);

				// A missing resource only shows a dialog, and the loop carries on with the next
				// file.
				if (fbuff != null && fbuff.available() > 0) {
					FileOutputStream fout = new FileOutputStream(GetProgramFilesPath() + File.separator + files2Download[i]);
					
					progress.ProgressSetValue(0, i * 2);

					// The copy goes one byte at a time and overwrites any existing file of the
					// same name.
					for (int c = fbuff.read(); c != -1; c = fbuff.read()) {
						fout.write(c);
					}

					fbuff.close();
					fout.close();
					new File(GetProgramFilesPath() + File.separator + files2Download[i]).setExecutable(true);

					System.err.println("Success to extract " + GetProgramFilesPath() + File.separator + files2Download[i]);
					progress.ProgressSetValue(0, i * 2 +1);
				} else {
					JOptionPane.showMessageDialog(null, "Cannot extract " + files2Download[i]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		progress.ProgressStop();
	}

	/**
	 * Reads the whole stream into memory and returns null if any IOException occurs; the stream is
	 * left open.
	 */
	private static ByteArrayOutputStream getByteOutputFromFileInput(BufferedInputStream tempFIs) {
		ByteArrayOutputStream target = new ByteArrayOutputStream();

		try {
			int data = tempFIs.read();
			while (data != -1) {
				target.write(data);
				data = tempFIs.read();
			}
		} catch (IOException e) {
			target = null;
		}

		return target;
	}
}
