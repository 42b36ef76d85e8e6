package com.velnelor.snpanalyzer2free.drawrblk.tame;

import javax.swing.table.DefaultTableModel;

/**
 * Table model that carries a cell attribute, sized to the data, beside the cell values.
 */
public class AttributiveCellTableModel extends DefaultTableModel {
	private DefaultCellAttribute cellAtt;

	public AttributiveCellTableModel(Object[][] data, Object[] columnNames) {
		super(data, columnNames);
		cellAtt = new DefaultCellAttribute(data.length, columnNames.length);
	}

	public CellAttribute getCellAttribute() {
		return cellAtt;
	}
}
