/*
 * Builds command lines for analysis steps (flagging, imputation, haplotype estimation, pairwise
 * LD, tagging, LD blocking, cross tabulation and FDR) and runs external executables with them.
 * Each run_ method reads string options from a Hashtable through NVL, with a default per key,
 * appends flags in the order its executable expects, and hands the list to run_general.
 * run_general starts the process on the caller's thread, copies its standard output to the given
 * stream, parses its standard error as progress lines for a TaskMonitorAdoptor, and waits for the
 * process and both readers. A failed launch or non-zero exit is thrown; otherwise every run_
 * method returns 0.
 */
package com.velnelor.snpanalyzer2free;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

public class NativeEngineWrapper {

	public final static int MAX_SNP_IMPORT = 510000;
	public final static int MAX_SAMPLE_IMPORT = 1000;
	public final static int MAX_SNP_EM = 24;
	public final static int MAX_SNP_PLEM = 200;

	/**
	 * Appended to the input file name to form the /OUTFILE target of the flagging step, e.g.
	 * "a.geno" gives "a.geno.newflagged".
	 */
	public static final String NEW_FLAGGED_GENO_EXTENSION = ".newflagged";

	/**
	 * Flushes System.out first so any pending output appears before the header lines rather than
	 * after them.
	 */
	private static void banner(String title) {
		System.out.flush();
		System.out.println();
		System.out.println();
		System.out.println();
		System.out.println("###########################################################");
		System.out.println("###  " + title);
		System.out.println("###########################################################");
	}

	/**
	 * Returns the default when the key is absent, when the value is not a String (the
	 * ClassCastException is caught), or when the table itself is null (the NullPointerException is
	 * caught), so callers never see an exception from an option lookup.
	 */
	private static String NVL(Hashtable h, String key, String def) {
		try {
			String r = (String) h.get(key);
			if (r != null) return r;
			else return def;
		} catch (Exception e) {
			return def;
		}
	}

	/**
	 * Converts the Vector to a String array and delegates. It returns 0 whenever the delegate
	 * returns normally; failures arrive as exceptions, not as return codes.
	 */
	public static int run_general(Vector cmd, PrintStream out, TaskMonitorAdoptor monitor) throws Exception {
		String[] cmdA = new String[cmd.size()];
		cmdA = (String[]) cmd.toArray(cmdA);
		run_general(cmdA, out, monitor);
		return 0;
	}

	public static int run_general(final String[] cmd, final PrintStream out_maybe_null, final TaskMonitorAdoptor monitor) throws Exception {
		// A one-slot array lets the anonymous Runnable hand its exception back, since it can only
		// reach final locals.
		final Exception[] failure = new Exception[1];
		Runnable r = new Runnable() {
			public void run() {

				try {

					PrintStream out = null;
					if (out_maybe_null == null) {
						out = System.out;
					} else {
						out = out_maybe_null;
					}

					// Rewrites every forward slash in the executable path to the platform's
					// separator; arguments after cmd[0] are left untouched. This mutates the
					// caller's array in place.
					cmd[0] = cmd[0].replace('/', File.separatorChar);

					// The echoed command always goes to System.out, even when a separate output
					// stream was given.
					String cmdPrint = "### EXEC  ";
					for (int i = 0; i < cmd.length; ++i) {
						cmdPrint += " " + cmd[i];
					}
					System.out.println(cmdPrint);

					// The array form of exec passes each element as one argument without shell
					// parsing, so a path containing spaces stays a single argument.
					Process p = java.lang.Runtime.getRuntime().exec(cmd);

					InputStream pis = null;
					InputStream pes = null;
					pis = p.getInputStream();
					pes = p.getErrorStream();

					// Standard error is read as the progress stream and is not copied to out; only
					// standard output is passed through, and only the error reader gets the
					// monitor.
					StreamGobbler errorGobbler = new StreamGobbler(pes, out, true, monitor);
					errorGobbler.start();

					StreamGobbler outGobbler = new StreamGobbler(pis, out, false, null);
					outGobbler.start();

					// Waits for the process, then for the two gobbler threads, so all of its output
					// is written and the progress is stopped before this returns. The progress
					// reader closes the progress dialog through the event thread, so that thread
					// (the FDR buttons) does not wait for it.
					int exitCode = p.waitFor();
					outGobbler.join();
					if (!javax.swing.SwingUtilities.isEventDispatchThread()) errorGobbler.join();

					out.flush();
					if (exitCode != 0) throw new Exception(cmd[0] + " exited with " + exitCode);
				} catch (Exception rte) {
					failure[0] = rte;
				}
			}
		};
		// The Runnable is invoked directly, not on a new thread, so the whole launch-and-wait runs
		// synchronously on the caller's thread.
		r.run();
		// A failed launch or a non-zero exit code is thrown to the caller, so the step that
		// follows does not run on missing results.
		if (failure[0] != null) throw failure[0];
		return 0;
	}

	/**
	 * Drains one process stream on its own thread so the child process is not blocked by a full
	 * pipe. In passthrough mode it copies characters to out; in progress mode it parses lines into
	 * monitor calls.
	 */
	static class StreamGobbler extends Thread {

		InputStream is;
		PrintStream out = null;
		private boolean redirect = true; //정상 출력을 out으로 그대로 옮길지 여부 (진행상황 스트림이면 false)
		private boolean bProgressStream = false; //이 스트림은 진행상황 표시용인가? (이 경우 평소와 다르게 동작. 원시값을 화면에는 표시* 안함. 대신 progressbar 값만 바꿈)
		private TaskMonitorAdoptor monitor = null; //when progress, 이 객체 listener로 넘김.

		StreamGobbler(InputStream is, PrintStream out, boolean _bProgressStream, TaskMonitorAdoptor _monitor) {
			this.is = is;
			this.out = out;
			this.monitor = _monitor;

			bProgressStream = _bProgressStream;
			// A progress stream is never echoed, since its raw lines are control messages for the
			// monitor.
			if (bProgressStream) redirect = false;

		}

		//progress stream 객체에 대한 상수정의--
		//#tasklist=name,max;name,max...
		//#v=task,value
		//#m=task,max
		final String S_tasklist = "#tasklist=";
		/**
		 * Value update, e.g. "#v=0,700" calls setProgressValue(0, 700).
		 */
		final String S_taskvalue = "#v=";
		/**
		 * Maximum update, e.g. "#m=1,250" calls setProgressMax(1, 250).
		 */
		final String S_taskmax = "#m=";

		//task는 native order로.
		//ex. #v=0,700

		public void run() {
			try {
				if (bProgressStream) {
					//special case. Reading for progress value streams.
					BufferedReader r = new BufferedReader(new InputStreamReader(is));
					String line = null;
					try {
						while ((line = r.readLine()) != null) {

							// Without a monitor, lines are still read and discarded so the stream
							// keeps draining.
							if (monitor == null) continue;

							if (line.startsWith(S_taskvalue)) {
								line = line.substring(S_taskvalue.length());
								String tasks[] = line.split(",");

								// Task indexes follow the order given in the earlier #tasklist
								// line.
								int whichTask = Integer.parseInt(tasks[0]);
								int whichValue = Integer.parseInt(tasks[1]);
								monitor.setProgressValue(whichTask, whichValue);

								continue;
							}

							if (line.startsWith(S_taskmax)) {
								line = line.substring(S_taskmax.length());
								String tasks[] = line.split(",");

								int whichTask = Integer.parseInt(tasks[0]);
								int whichValue = Integer.parseInt(tasks[1]);
								monitor.setProgressMax(whichTask, whichValue);

								continue;
							}

							if (line.startsWith(S_tasklist)) {
								line = line.substring(S_tasklist.length());
								// Example: "#tasklist=read,500;calc,100" yields names
								// {"read","calc"} and maxima {500,100}.
								String tasks[] = line.split(";");
								String[] taskListAry = new String[tasks.length];
								int[] taskListMax = new int[tasks.length];

								for (int i = 0; i < tasks.length; ++i) {
									String items[] = tasks[i].split(",");
									taskListAry[i] = items[0];
									taskListMax[i] = Integer.parseInt(items[1]);
								}

								// ProgressStart must come before the maxima are set. A maximum of
								// exactly 100 is not sent, so in the example only
								// setProgressMax(0, 500) is called.
								monitor.ProgressStart(taskListAry);
								for (int i = 0; i < tasks.length; ++i) {
									if (taskListMax[i] != 100) monitor.setProgressMax(i, taskListMax[i]);
								}
							}

						}
					} catch (java.lang.Exception igg) {
						igg.printStackTrace();
					} finally {
						// Runs on end of stream or after an error, so a started progress display
						// is always told to stop when the monitor exists.
						if (monitor != null) monitor.ProgressStop();
					}
				} else {
					//===================================================================
					//usual stream gobbling
					InputStreamReader isr = new InputStreamReader(is);
					int bytes = 0;
					// Reads in 10240-character chunks; a zero-length read is skipped and a
					// negative count ends the loop at end of stream.
					char[] buff = new char[1024 * 10];
					int nRead = 0;
					while ((nRead = isr.read(buff)) >= 0) {
						if (nRead == 0) continue;
						bytes += nRead;
						for (int i = 0; i < nRead; ++i) {
							if (redirect) out.print(buff[i]);
						} //for
					} //while
					isr.close();
					//===================================================================
				}
			} catch (IOException ioe) {
				// Read failures are reported on the same stream the process output goes to.
				ioe.printStackTrace(out);
			} finally {
				// Flushing here, before the thread ends, means run_general's join sees all copied
				// output written.
				out.flush();
			}
		}
	}

	public static int run_flagging(String fname, Hashtable option, PrintStream out, TaskMonitorAdoptor monitor) throws Exception {
		banner("flagging");

		// The sample limit is parsed as a double before the native tool runs, so a non-numeric
		// value throws NumberFormatException and no process is started.
		String sampleMissingLimitString = NVL(option, "flagging.sampleMgf", "0.5");

		SampleFlagger sampleFlagger = new SampleFlagger(new File[]{new File(fname)}, Double.parseDouble(sampleMissingLimitString));
		// calculateFreq runs to completion before the native command is built.
		sampleFlagger.calculateFreq();

		// With all defaults and fname "a.geno" this gives PREFLAG a.geno /PROGRESS /SAMPLE0.5
		// /SNP0.1 /MAF0.0 /HWE0.0 /OUTFILE:a.geno.newflagged /CLASS:0 /PROGRESS /DEBUG0
		// /SAMPLE_HINT:a.geno.sampleFlagInfo.
		Vector cmd = new Vector();
		cmd.add(ExternalFilePathProvider.GET_NATIVE_FILE_PATH(ExternalFilePathProvider.FILE_GOSNP_EXE));
		cmd.add("PREFLAG");
		cmd.add(fname);
		cmd.add("/PROGRESS");
		cmd.add("/SAMPLE" + NVL(option, "flagging.sampleMgf", "0.5"));
		cmd.add("/SNP" + NVL(option, "flagging.snpMgf", "0.1"));
		cmd.add("/MAF" + NVL(option, "flagging.maf", "0.0"));
		cmd.add("/HWE" + NVL(option, "flagging.hwe", "0.0"));
		String multicorr = NVL(option, "flagging.hwemulticorrection", "OFF").toUpperCase();
		// The comparison runs after upper-casing, so "on" and "On" also add /MUL; any other value
		// adds nothing.
		if ("ON".equals(multicorr)) cmd.add("/MUL");
		cmd.add("/OUTFILE:" + fname + NEW_FLAGGED_GENO_EXTENSION);
		cmd.add("/CLASS:0");
		cmd.add("/PROGRESS");
		cmd.add("/DEBUG0");
		cmd.add("/SAMPLE_HINT:" + fname + ".sampleFlagInfo");

		return run_general(cmd, out, monitor);
	}

	public static int run_imputation(String fname, Hashtable option, PrintStream out, TaskMonitorAdoptor monitor) throws Exception {
		banner("imputation");

		Vector cmd = new Vector();
		cmd.add(ExternalFilePathProvider.GET_NATIVE_FILE_PATH(ExternalFilePathProvider.FILE_GOSNP_EXE));
		cmd.add("PREIMPU");
		cmd.add(fname);
		String replace = NVL(option, "imputation.replace", "1");
		replace="1";
		// Maps the replace code to one flag: 1 to /A, 2 to /B, 3 to /C; any other code adds no
		// flag.
		if ("1".equals(replace)) {
			cmd.add("/A");
		} else if ("2".equals(replace)) {
			cmd.add("/B");
		} else if ("3".equals(replace)) {
			cmd.add("/C");
		}
		cmd.add("/PROGRESS");
		cmd.add("/DEBUG0");
		return run_general(cmd, out, monitor);
	}

	public static int run_haplotypeestimation(String fname, Hashtable option, PrintStream out, TaskMonitorAdoptor monitor) throws Exception {
		banner("haplotype estimation");

		Vector cmd = new Vector();
		cmd.add(ExternalFilePathProvider.GET_NATIVE_FILE_PATH(ExternalFilePathProvider.FILE_GOSNP_EXE));

		String hap_estimation_method = NVL(option, "haplotype.estimation.method", "EM").toUpperCase(); //EM or PLEM
		// Any method other than PLEM, including an unknown value, runs the EM subcommand.
		if (hap_estimation_method.equals("PLEM")) {
			cmd.add("PLEM");
		} else {
			cmd.add("EM");
		}

		cmd.add(fname);
		cmd.add("/PROGRESS");

		//EPS
		cmd.add("/EPS" + NVL(option, "haplotype.em.convergence", "1.0"));

		//EM init method
		String em_init_method = NVL(option, "haplotype.em.initmethod", "UNION").toUpperCase();
		// Only RANDOM adds a flag; the default UNION and every other value leave the native
		// default in place.
		if (em_init_method.equals("RANDOM")) {
			cmd.add("/RANDOM");
		}

		//BL
		if (hap_estimation_method.equals("PLEM")) {
			cmd.add("/BL" + NVL(option, "haplotype.plem.partitionno", "10"));
			//PLEMEPS
			cmd.add("/PLEMEPS" + NVL(option, "haplotype.plem.freqlimit", "0.00001"));
		}

		return run_general(cmd, out, monitor);
	}

	public static int run_pairwiseld(String fname, Hashtable option, PrintStream out, TaskMonitorAdoptor monitor) throws Exception {
		banner("pairwise ld");

		Vector cmd = new Vector();
		cmd.add(ExternalFilePathProvider.GET_NATIVE_FILE_PATH(ExternalFilePathProvider.FILE_GOSNP_EXE));
		cmd.add("PWLD");
		cmd.add(fname);
		cmd.add("/PROGRESS");
		cmd.add("/DEBUG0");

		//4GMT
		cmd.add("/4GMT" + NVL(option, "ld.4gamete.mhf", "0.01"));

		//ld.segmentlimit: No limit, 500k, 1M.. These must be converted to native-compatible.
		if (option.containsKey("ld.segmentlimit")) {
			String ld_segmentlimit = NVL(option, "ld.segmentlimit", "500000").toUpperCase();
			if (!ld_segmentlimit.equals("NO LIMIT")) {
				int ld_segmentlimit_value = 0;
				// Upper-casing first lets "500k" match: "500K" becomes 500 * 1000 = 500000 and
				// "1M" becomes 1 * 1000000. A value with neither suffix leaves the number at 0,
				// and a non-numeric prefix throws NumberFormatException.
				if (ld_segmentlimit.endsWith("K")) {
					ld_segmentlimit = ld_segmentlimit.substring(0, ld_segmentlimit.length() - 1);
					ld_segmentlimit_value = Integer.parseInt(ld_segmentlimit);
					ld_segmentlimit_value *= 1000;
				} else if (ld_segmentlimit.endsWith("M")) {
					ld_segmentlimit = ld_segmentlimit.substring(0, ld_segmentlimit.length() - 1);
					ld_segmentlimit_value = Integer.parseInt(ld_segmentlimit);
					ld_segmentlimit_value *= (1000 * 1000);
				}
				cmd.add("/ANNO" + String.valueOf(ld_segmentlimit_value));
				cmd.add("/SKIPANNO");
			}
		}

		return run_general(cmd, out, monitor);
	}

	public static int run_ldbasedtagger(String fname, Hashtable option, PrintStream out, TaskMonitorAdoptor monitor) throws Exception {
		banner("LD based tagger");

		Vector cmd = new Vector();
		cmd.add(ExternalFilePathProvider.GET_NATIVE_FILE_PATH(ExternalFilePathProvider.FILE_GOSNP_EXE));
		cmd.add("TAG1");
		// Reads the ".pwld" file named after fname rather than fname itself.
		cmd.add(fname + ".pwld");
		cmd.add("/PROGRESS");
		cmd.add("/DEBUG0");

		//r2
		if (option.containsKey("ld.ldtag.r2")) {
			cmd.add("/R=" + NVL(option, "ld.ldtag.r2", "0.7"));
		}
		//maf
		if (option.containsKey("ld.ldtag.maf")) {
			cmd.add("/MAF" + NVL(option, "ld.ldtag.maf", "0.05"));
		}

		return run_general(cmd, out, monitor);
	}

	public static int run_fdr_snp(String crssfname, Hashtable option, PrintStream out, TaskMonitorAdoptor monitor) throws Exception {

		banner("FDR");

		// Read without NVL: an absent key puts null into the command, and Runtime.exec rejects a
		// null element with a NullPointerException, which run_general throws to the caller.
		String pvaluemethod = (String) option.get("pvaluemethod");

		Vector cmd = new Vector();
		cmd.add(ExternalFilePathProvider.GET_NATIVE_FILE_PATH(ExternalFilePathProvider.FILE_FDR_EXE));
		cmd.add("0"); //0이면 snp
		cmd.add(crssfname);
		cmd.add(pvaluemethod);

		return run_general(cmd, out, monitor);
	}

	public static int run_fdr_hap(String crssfname, Hashtable option, PrintStream out, TaskMonitorAdoptor monitor) throws Exception {

		banner("FDR");

		String pvaluemethod = (String) option.get("pvaluemethod");

		Vector cmd = new Vector();
		cmd.add(ExternalFilePathProvider.GET_NATIVE_FILE_PATH(ExternalFilePathProvider.FILE_FDR_EXE));
		cmd.add("1"); //0이면 snp, 1이면 hap
		cmd.add(crssfname);
		cmd.add(pvaluemethod);

		return run_general(cmd, out, monitor);
	}

	public static int run_ldblocking(String fname, Hashtable option, PrintStream out, TaskMonitorAdoptor monitor) throws Exception {
		banner("ld blocking");

		Vector cmd = new Vector();
		// Same PWLD subcommand and segment-limit handling as run_pairwiseld, with EM and
		// block-finding flags appended.
		cmd.add(ExternalFilePathProvider.GET_NATIVE_FILE_PATH(ExternalFilePathProvider.FILE_GOSNP_EXE));
		cmd.add("PWLD");
		cmd.add(fname);
		cmd.add("/PROGRESS");
		cmd.add("/DEBUG0");

		//4GMT
		cmd.add("/4GMT" + NVL(option, "ld.4gamete.mhf", "0.01"));

		//ld.segmentlimit: No limit, 500k, 1M.. These must be converted to native-compatible.
		if (option.containsKey("ld.segmentlimit")) {
			String ld_segmentlimit = NVL(option, "ld.segmentlimit", "500000").toUpperCase();
			if (!ld_segmentlimit.equals("NO LIMIT")) {
				int ld_segmentlimit_value = 0;
				if (ld_segmentlimit.endsWith("K")) {
					ld_segmentlimit = ld_segmentlimit.substring(0, ld_segmentlimit.length() - 1);
					ld_segmentlimit_value = Integer.parseInt(ld_segmentlimit);
					ld_segmentlimit_value *= 1000;
				} else if (ld_segmentlimit.endsWith("M")) {
					ld_segmentlimit = ld_segmentlimit.substring(0, ld_segmentlimit.length() - 1);
					ld_segmentlimit_value = Integer.parseInt(ld_segmentlimit);
					ld_segmentlimit_value *= (1000 * 1000);
				}
				cmd.add("/ANNO" + String.valueOf(ld_segmentlimit_value));
				cmd.add("/SKIPANNO");
			}
		}

		//EPS
		cmd.add("/EPS" + NVL(option, "EPS", "0.01"));

		//EM_INIT
		String emInit = NVL(option, "EM_INIT", "DEFAULF");
		if (emInit.equals("RANDOM")) {
			cmd.add("/RANDOM");
		}

		//blocking options.
		String blk_method = NVL(option, "ld.blocking.method", "GABRIEL").toUpperCase();
		// ZHU selects /LDBLK1 and MANUAL sends the index list read from
		// "@BLK_METHOD_MANUAL_INDEXLIST"; every other value, including the default GABRIEL,
		// selects /LDBLK2.
		if (blk_method.equals("ZHU")) {
			cmd.add("/LDBLK1");
		} else if (blk_method.equals("MANUAL")) {
			String range = NVL(option, "@BLK_METHOD_MANUAL_INDEXLIST", "begin-end");
			cmd.add("/LDBLKM" + range);
		} else {
			//default: Gabriel
			cmd.add("/LDBLK2");
		}

		cmd.add("/CRSOVR"); //always using crossover.

		//uth: decimal
		cmd.add("/UTH" + NVL(option, "ld.gabriel.uth", "0.98"));

		//lth: decimal
		cmd.add("/LTH" + NVL(option, "ld.gabriel.lth", "0.7"));

		//thf: decimal
		cmd.add("/THF" + NVL(option, "ld.gabriel.maf", "0.05"));

		//e: decimal
		cmd.add("/E" + NVL(option, "ld.gabriel.strongld", "0.95"));

		//BST ("Estimation" is sent as 0)
		if (option.containsKey("ld.gabriel.bst")) {
			// "Estimation" is matched case-sensitively; any other text is sent as is after /BST.
			String bst = NVL(option, "ld.gabriel.bst", "0");
			if (bst.equals("Estimation")) bst = "0";
			cmd.add("/BST" + bst);
		}

		return run_general(cmd, out, monitor);
	}

	//-----------------------------------------------------------------------------------
	//Cross tabulation

	public static int run_crss_snp(String fname, Hashtable option, PrintStream out, TaskMonitorAdoptor monitor) throws Exception {

		banner("cross tabulation /snp");

		//arguments in order:
		//# of snp to export
		//sig level
		//risk allele (0|1)
		//model (0|1|3|4)
		//multi corr (Y|N)
		//out file

		Vector cmd = new Vector();
		// Arguments here are positional rather than flags, so their order must match the list
		// above.
		cmd.add(ExternalFilePathProvider.GET_NATIVE_FILE_PATH(ExternalFilePathProvider.FILE_CRSSSNP_EXE));
		cmd.add(fname);
		cmd.add(NVL(option, "snp count", "0"));

		cmd.add(NVL(option, "casecontrol.snp.pvalue", "0.001"));

		String riskAllele = NVL(option, "casecontrol.snp.liskallele", "MINOR").toUpperCase();
		// MINOR in any case sends 0; every other allele value sends 1.
		if ("MINOR".equals(riskAllele)) cmd.add("0");
		else cmd.add("1");

		//0: Additive, 1: Co-Dominant, 3: dominant, 4: recessive
		boolean bCodominantSelected = false;
		// ADDITIVE, CODOMINANT and DOMINANT map to 0, 1 and 3; any other text, including RECESSIVE
		// or a typo, maps to 4.
		String riskModel = NVL(option, "casecontrol.snp.model", "ADDITIVE").toUpperCase();
		if ("ADDITIVE".equals(riskModel)) riskModel = "0";
		else if ("CODOMINANT".equals(riskModel)) {
			riskModel = "1";
			bCodominantSelected = true;
		} else if ("DOMINANT".equals(riskModel)) riskModel = "3";
		else riskModel = "4";

		cmd.add(riskModel);

		String multicorr = NVL(option, "casecontrol.snp.bonfcorrection", "OFF").toUpperCase();
		// Only OFF, in any case, sends N; every other value sends Y.
		if ("OFF".equals(multicorr)) multicorr = "N";
		else multicorr = "Y";
		System.out.println("BFCorrection= " + multicorr);
		cmd.add(multicorr);
		cmd.add(fname + ".snp.crss");

		if (bCodominantSelected) {
			return run_general(cmd, out, monitor);
		} else {
			return run_general(cmd, out, monitor);
		}
	}

	public static int run_crss_haplotype(String fname, Hashtable option, PrintStream out, TaskMonitorAdoptor monitor) throws Exception {

		banner("cross tabulation /haplotype");

		Vector cmd = new Vector();
		cmd.add(ExternalFilePathProvider.GET_NATIVE_FILE_PATH(ExternalFilePathProvider.FILE_CRSSHAP_EXE));

		cmd.add(fname);
		cmd.add(NVL(option, "casecontrol.haplotype.pvalue", "0.1"));

		//0: Additive, 1: Co-Dominant, 3: dominant, 4: recessive
		boolean bCodominantSelected = false;
		String riskModel = NVL(option, "casecontrol.haplotype.model", "ADDITIVE").toUpperCase();
		if ("ADDITIVE".equals(riskModel)) riskModel = "0";
		else if ("CODOMINANT".equals(riskModel)) {
			riskModel = "1";
			bCodominantSelected = true;
		} else if ("DOMINANT".equals(riskModel)) riskModel = "3";
		else riskModel = "4";
		cmd.add(riskModel);

		String multicorr = NVL(option, "casecontrol.haplotype.bonfcorrection", "OFF").toUpperCase();
		if ("OFF".equals(multicorr)) multicorr = "N";
		else multicorr = "Y";
		cmd.add(multicorr);

		//out file
		String outfile = fname.substring(0,fname.lastIndexOf(".")) + ".hap.crss";
		cmd.add(outfile);

		if (bCodominantSelected) {
			return run_general(cmd, out, monitor);
		} else {
			return run_general(cmd, out, monitor);
		}
	}

	/**
	 * Runs the wrappers in sequence against a fixed genotype path, with null out and monitor so
	 * output goes to System.out and progress lines are discarded.
	 */
	public static void main(String[] args) {
		String testGeno = "C:\\Documents and Settings\\sampleuser\\My Documents\\72.n.geno";

		HashSet test_set = new HashSet();
		test_set.add("flagging");
		test_set.add("imputation");
		test_set.add("haplotype/em");
		test_set.add("haplotype/plem");
		test_set.add("ld");
		test_set.add("blocking/gabriel");
		test_set.add("blocking/manual");
		test_set.add("crss/snp");
		test_set.add("crss/hap");

		// The if-blocks run in their written order whatever the set's iteration order, and the
		// first exception prints its trace and ends main, skipping the later steps.
		if (test_set.contains("flagging")) {
			try {
				Hashtable option = new Hashtable();
				option.put("SAMPLE", "0.5");
				option.put("SNP", "0.1");
				option.put("MAF", "0.0");
				option.put("HWE", "0.0");
				option.put("MUL", "N");
				run_flagging(testGeno, option, null, null);
			} catch (java.lang.Exception ig) {
				ig.printStackTrace();
				return;
			}
		} ///flagging

		if (test_set.contains("imputation")) {
			try {
				Hashtable option = new Hashtable();
				option.put("replace", "0");
				run_imputation(testGeno, option, null, null);
			} catch (java.lang.Exception ig) {
				ig.printStackTrace();
				return;
			}
		} // imputation

		if (test_set.contains("haplotype/em")) {
			try {
				Hashtable option = new Hashtable();
				option.put("EM_METHOD", "EM");
				option.put("EPS", "1.0");
				option.put("EM_INIT", "DEFAULF");
				run_haplotypeestimation(testGeno, option, null, null);
			} catch (java.lang.Exception ig) {
				ig.printStackTrace();
				return;
			}
		} //EM

		if (test_set.contains("haplotype/plem")) {
			try {
				Hashtable option = new Hashtable();
				option.put("EM_METHOD", "PLEM");
				option.put("EPS", "1.0");
				option.put("EM_INIT", "DEFAULF");
				option.put("BL", "10");
				option.put("PLEMEPS", "0.00001");
				run_haplotypeestimation(testGeno, option, null, null);
			} catch (java.lang.Exception ig) {
				ig.printStackTrace();
				return;
			}
		} //PLEM

		if (test_set.contains("ld")) {
			try {
				Hashtable option = new Hashtable();
				option.put("ANNO", "500000");
				option.put("EPS", "0.1");
				option.put("EM_INIT", "DEFAULF");
				run_pairwiseld(testGeno, option, null, null);
			} catch (java.lang.Exception ig) {
				ig.printStackTrace();
				return;
			}
		} //LD

		// The manual blocking run comes before the Gabriel run because of block order, not
		// insertion order in the set.
		if (test_set.contains("blocking/manual")) {
			try {
				Hashtable option = new Hashtable();
				option.put("ANNO", "500000");
				option.put("EPS", "0.1");
				option.put("EM_INIT", "DEFAULF");
				option.put("BLK_METHOD", "MANUAL");
				option.put("BLK_METHOD_MANUAL_INDEXLIST", "begin-end");
				run_ldblocking(testGeno, option, null, null);
			} catch (java.lang.Exception ig) {
				ig.printStackTrace();
				return;
			}
		} //LD block manual

		if (test_set.contains("blocking/gabriel")) {
			try {
				Hashtable option = new Hashtable();
				option.put("ANNO", "500000");
				option.put("EPS", "0.1");
				option.put("EM_INIT", "DEFAULF");
				option.put("BLK_METHOD", "GABRIEL");
				option.put("UTH", "0.98");
				option.put("LTH", "0.7");
				option.put("THF", "0.05");
				option.put("E", "0.95");
				option.put("BST", "0");
				run_ldblocking(testGeno, option, null, null);
			} catch (java.lang.Exception ig) {
				ig.printStackTrace();
				return;
			}
		} //LD block gabriel

		if (test_set.contains("crss/snp")) {
			try {
				Hashtable option = new Hashtable();

				option.put("snp count", "0");
				option.put("sig level", "0.001");
				option.put("risk allele", "0");
				option.put("model", "0");
				option.put("multi corr", "N");

				run_crss_snp(testGeno, option, null, null);
			} catch (java.lang.Exception ig) {
				ig.printStackTrace();
				return;
			}
		} // crss / snp

		if (test_set.contains("crss/hap")) {
			try {
				Hashtable option = new Hashtable();

				option.put("sig level", "0.01");
				option.put("model", "0");
				option.put("multi corr", "N");

				run_crss_haplotype(testGeno, option, null, null);
			} catch (java.lang.Exception ig) {
				ig.printStackTrace();
				return;
			}
		} //crss/hap
	}
}
