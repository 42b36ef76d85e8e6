/*
 * Declares foreground and background colour getters and setters per cell, each setter taking
 * either one cell or arrays of rows and columns.
 */
package com.velnelor.snpanalyzer2free.drawrblk.tame;

import java.awt.Color;

public interface ColoredCell {
	Color getForeground(int row, int col);

	void setForeground(Color color, int row, int col);

	void setForeground(Color color, int[] rows, int[] cols);

	Color getBackground(int row, int col);

	void setBackground(Color color, int row, int col);

	void setBackground(Color color, int[] rows, int[] cols);
}
