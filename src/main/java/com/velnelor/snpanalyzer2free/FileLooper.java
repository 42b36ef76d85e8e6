/*
 * Reads a text file line by line and hands each line to a FileLoopWorker, after skipping the
 * number of leading lines set by setSkipCount. Every few hundred lines it checks the thread's
 * interrupt flag; if the flag is set, reading stops quietly and loop returns normally. The reader
 * is closed on every exit. Worker exceptions other than StopException propagate to the caller.
 */
package com.velnelor.snpanalyzer2free;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;

public class FileLooper {

	public static class StopException extends Exception {
		public StopException() {
		}

		public StopException(String msg) {
			super(msg);
		}
	}

	private int skipCount = 0;
	private File file;

	public FileLooper(File file) {
		this.file = file;
	}

	public void loop(FileLoopWorker worker) throws Exception {
		BufferedReader br = getBufferedReader();
		long totalSize = file.length();
		{
			long readSize = 0;

			try {
				int LOOP_MONITOR = 500;
				int cnt = 0;
				int skipped = 0;
				String line;
				while ((line = br.readLine()) != null) {

					if (skipCount > skipped) {
						skipped++;
						continue;
					}

					worker.processLine(line);

					readSize += line.length();
					readSize += 1;

					cnt++;

					// cnt runs from 1 to 501 and then wraps, so the interrupt check runs once
					// every 501 lines.
					if (cnt > LOOP_MONITOR) {
						cnt = 0;
					}

					if (cnt == LOOP_MONITOR) {
						boolean interrupted = Thread.currentThread().isInterrupted();
						if (interrupted) {
							throw new StopException("User Canceled");
						}
					}

				}
			} catch (StopException ignore) {
				// ignore;
			} finally {
				br.close();
			}

		}
	}

	private BufferedReader getBufferedReader() throws FileNotFoundException {
		return new BufferedReader(new FileReader(file));
	}

	public void setSkipCount(int skipCount) {
		this.skipCount = skipCount;
	}
}
