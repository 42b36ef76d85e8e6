/*
 * Declares growing a cell-attribute grid by rows or columns, and resizing it.
 */
package com.velnelor.snpanalyzer2free.drawrblk.tame;

import java.awt.Dimension;

public interface CellAttribute {
	void addColumn();
	void addRow();
	void insertRow(int row);
	Dimension getSize();
	void setSize(Dimension size);
}
