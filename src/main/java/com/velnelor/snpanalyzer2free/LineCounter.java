/*
 * Tells header lines from data: the first two calls return false.
 */
package com.velnelor.snpanalyzer2free;

class LineCounter {

	protected static final int GENO_HEADER_NUM = 2;

	int lineCount = 1;

	protected boolean isNotHeader() {

		if (lineCount > 2) {
			return true;
		}

		lineCount++;
		return false;

	}
}
