/*
 * Callback that receives each line read from a file and may throw to abort.
 */
package com.velnelor.snpanalyzer2free;

public interface FileLoopWorker {

	public void processLine(String line) throws Exception;

}
