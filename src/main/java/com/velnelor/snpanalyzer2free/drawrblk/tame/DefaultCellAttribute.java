package com.velnelor.snpanalyzer2free.drawrblk.tame;

import java.awt.Dimension;

/**
 * Span of every cell of a table. A cell that heads a merged area holds its size {rows, columns};
 * a cell covered by it holds the offset back to the head, {head row - row, head column - column},
 * both zero or below. A plain cell is {1, 1}.
 */
public class DefaultCellAttribute implements CellAttribute, CellSpan {
	private int[][][] span;

	public DefaultCellAttribute(int rows, int cols) {
		setSize(new Dimension(cols, rows));
	}

	public int[] getSpan(int row, int col) {
		return span[row][col];
	}

	public void setSpan(int[] s, int row, int col) {
		span[row][col] = new int[] { s[ROW], s[COLUMN] };
	}

	public boolean isVisible(int row, int col) {
		return span[row][col][ROW] > 0 && span[row][col][COLUMN] > 0;
	}

	/**
	 * Merges the rectangle from the first to the last of rows and cols into one cell.
	 */
	public void combine(int[] rows, int[] cols) {
		int top = rows[0], left = cols[0];
		for (int i = 0; i < rows.length; i++) {
			for (int k = 0; k < cols.length; k++) {
				span[rows[i]][cols[k]] = new int[] { top - rows[i], left - cols[k] };
			}
		}
		span[top][left] = new int[] { rows.length, cols.length };
	}

	public void split(int row, int col) {
		int[] s = span[row][col];
		for (int i = 0; i < s[ROW]; i++) {
			for (int k = 0; k < s[COLUMN]; k++) {
				span[row + i][col + k] = new int[] { 1, 1 };
			}
		}
	}

	public void addColumn() {
		setSize(new Dimension(getSize().width + 1, span.length));
	}

	public void addRow() {
		setSize(new Dimension(getSize().width, span.length + 1));
	}

	public void insertRow(int row) {
		int[][][] old = span;
		setSize(new Dimension(getSize().width, old.length + 1));
		for (int r = 0; r < old.length; r++) {
			span[r < row ? r : r + 1] = old[r];
		}
		for (int c = 0; c < span[row].length; c++) {
			span[row][c] = new int[] { 1, 1 };
		}
	}

	public Dimension getSize() {
		return new Dimension(span.length == 0 ? 0 : span[0].length, span.length);
	}

	/**
	 * Keeps the spans of the cells that stay inside the new size.
	 */
	public void setSize(Dimension size) {
		int[][][] old = span;
		span = new int[size.height][size.width][];
		for (int r = 0; r < size.height; r++) {
			for (int c = 0; c < size.width; c++) {
				boolean kept = old != null && r < old.length && c < old[r].length;
				span[r][c] = kept ? old[r][c] : new int[] { 1, 1 };
			}
		}
	}
}
