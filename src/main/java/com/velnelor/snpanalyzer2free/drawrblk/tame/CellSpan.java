/*
 * Declares per-cell span get and set, a visibility test, and combining or splitting cells by
 * index.
 */
package com.velnelor.snpanalyzer2free.drawrblk.tame;

public interface CellSpan {
	
	int ROW = 0;
	int COLUMN = 1;
	
	int[] getSpan(int row, int col);
	
	void setSpan(int[] span, int row, int col);

	boolean isVisible(int row, int col);
	
	void combine(int[] rows, int[] cols);
	
	void split(int row, int col);

}
