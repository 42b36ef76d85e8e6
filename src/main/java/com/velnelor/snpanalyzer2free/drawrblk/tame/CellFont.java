/*
 * Declares per-cell font lookup and setting, for one cell or index arrays.
 */
package com.velnelor.snpanalyzer2free.drawrblk.tame;

import java.awt.Font;

public interface CellFont {
	Font getFont(int row, int col);
	
	void setFont(Font font, int row, int col);
	
	void setFont(Font font, int[] rows, int[] cols);

}
