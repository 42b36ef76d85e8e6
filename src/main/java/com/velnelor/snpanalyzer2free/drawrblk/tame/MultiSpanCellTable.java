package com.velnelor.snpanalyzer2free.drawrblk.tame;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.plaf.basic.BasicTableUI;

/**
 * A table whose merged cells (CellSpan.combine on its model's attribute) are laid out and painted
 * as one cell over their whole span.
 */
public class MultiSpanCellTable extends JTable {

	public MultiSpanCellTable(AttributiveCellTableModel model) {
		super(model);
		setUI(new MultiSpanCellTableUI());
	}

	private CellSpan cellSpan() {
		if (!(getModel() instanceof AttributiveCellTableModel)) return null;
		return (CellSpan) ((AttributiveCellTableModel) getModel()).getCellAttribute();
	}

	/**
	 * The rectangle of the merged cell that holds (row, column).
	 */
	public Rectangle getCellRect(int row, int column, boolean includeSpacing) {
		CellSpan span = cellSpan();
		if (span == null || row < 0 || column < 0 || row >= getRowCount() || column >= getColumnCount()) {
			return super.getCellRect(row, column, includeSpacing);
		}
		if (!span.isVisible(row, column)) {
			int[] back = span.getSpan(row, column);
			row += back[CellSpan.ROW];
			column += back[CellSpan.COLUMN];
		}
		int[] size = span.getSpan(row, column);
		Rectangle r = super.getCellRect(row, column, includeSpacing);
		r.add(super.getCellRect(row + size[CellSpan.ROW] - 1, column + size[CellSpan.COLUMN] - 1, includeSpacing));
		return r;
	}

	/**
	 * Paints each visible cell once, over its merged rectangle, with its grid lines.
	 */
	private static class MultiSpanCellTableUI extends BasicTableUI {
		public void paint(Graphics g, JComponent c) {
			MultiSpanCellTable t = (MultiSpanCellTable) c;
			CellSpan span = t.cellSpan();
			Rectangle clip = g.getClipBounds();
			for (int row = 0; row < t.getRowCount(); row++) {
				for (int col = 0; col < t.getColumnCount(); col++) {
					if (!span.isVisible(row, col)) continue;
					Rectangle rect = t.getCellRect(row, col, true);
					if (clip != null && !rect.intersects(clip)) continue;
					g.setColor(t.getGridColor());
					g.drawRect(rect.x, rect.y, rect.width - 1, rect.height - 1);
					Component comp = t.prepareRenderer(t.getCellRenderer(row, col), row, col);
					rendererPane.paintComponent(g, comp, t, rect.x, rect.y, rect.width - 1, rect.height - 1, true);
				}
			}
			rendererPane.removeAll();
		}
	}
}
