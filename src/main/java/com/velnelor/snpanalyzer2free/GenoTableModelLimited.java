/*
 * Holds a tab-separated genotype file in a fixed 1200 by 2200 grid of strings and exposes the used
 * part as a Swing table model. readFile fills the grid and sets the active row and column counts.
 * getValueAt reloads the file when its modification time changes, and saveFile writes the used
 * region back. The nested models are views over a parent model: a fixed set of leading header
 * columns, a row-number column, and the remaining content columns, each re-firing the parent's
 * change events. The first two rows of the four named columns cannot be edited.
 */
package com.velnelor.snpanalyzer2free;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

public class GenoTableModelLimited extends AbstractTableModel {
	public static final int FIXED_COLHEADER_SIZE = 1;

	/**
	 * Shows only the first colHeaderSize columns of the parent, at the same indexes. Its column
	 * set is fixed, so parent changes are passed on as data changes.
	 */
	public static class HeaderSubTableModel extends AbstractTableModel implements TableModelListener {

		private AbstractTableModel parent = null;

		int colHeaderSize = 0;

		public HeaderSubTableModel(AbstractTableModel _pa, int _colHeaderSize) {
			parent = _pa;
			colHeaderSize = _colHeaderSize;

			parent.addTableModelListener(this);
		}

		@Override
		public int getRowCount() {
			return parent.getRowCount();
		}

		@Override
		public int getColumnCount() {
			return colHeaderSize;
		}

		@Override
		public String getColumnName(int columnIndex) {
			return parent.getColumnName(columnIndex);
		}

		@Override
		public Class getColumnClass(int columnIndex) {
			return parent.getColumnClass(columnIndex);

		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return parent.isCellEditable(rowIndex, columnIndex);
		}

		@Override
		public synchronized Object getValueAt(int rowIndex, int columnIndex) {
			return parent.getValueAt(rowIndex, columnIndex);
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			parent.setValueAt(aValue, rowIndex, columnIndex);
		}

		@Override
		public void tableChanged(TableModelEvent e) {
			fireTableDataChanged();
		}

	}

	// ROW HEADER
	public static class NumberHeaderSubTableModel extends AbstractTableModel implements TableModelListener {

		private AbstractTableModel parent = null;

		public NumberHeaderSubTableModel(AbstractTableModel _pa) {
			parent = _pa;
			parent.addTableModelListener(this);
		}

		@Override
		public int getRowCount() {
			return parent.getRowCount();
		}

		@Override
		public int getColumnCount() {
			return 1;
		}

		@Override
		public String getColumnName(int columnIndex) {
			return "*";
		}

		@Override
		public Class getColumnClass(int columnIndex) {
			return String.class;

		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}

		/**
		 * The first two rows are headers and get no number. Data rows count from 1, so row 2 shows
		 * "1" and row 10 shows "9".
		 */
		@Override
		public synchronized Object getValueAt(int rowIndex, int columnIndex) {
			if (rowIndex < 2) {
				return "";
			}
			return String.valueOf(rowIndex - 1);
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		}

		@Override
		public void tableChanged(TableModelEvent e) {
			fireTableDataChanged();
		}

	}

	/**
	 * Shows the parent's columns from colHeaderSize onward, shifted to start at 0. For a parent of
	 * 40 columns and colHeaderSize 4 it reports 37 columns, the first being parent column 4.
	 */
	public static class ContentsSubTableModel extends AbstractTableModel implements TableModelListener {

		private AbstractTableModel parent = null;

		int colHeaderSize = 0;

		public ContentsSubTableModel(AbstractTableModel _pa, int _colHeaderSize) {
			parent = _pa;
			colHeaderSize = _colHeaderSize;

			parent.addTableModelListener(this);
		}

		@Override
		public int getRowCount() {
			return parent.getRowCount();
		}

		@Override
		public int getColumnCount() {
			return parent.getColumnCount() - colHeaderSize + 1;
		}

		@Override
		public String getColumnName(int columnIndex) {
			return parent.getColumnName(colHeaderSize + columnIndex);
		}

		@Override
		public Class getColumnClass(int columnIndex) {

			return parent.getColumnClass(colHeaderSize + columnIndex);

		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return parent.isCellEditable(rowIndex, colHeaderSize + columnIndex);
		}

		@Override
		public synchronized Object getValueAt(int rowIndex, int columnIndex) {
			return parent.getValueAt(rowIndex, colHeaderSize + columnIndex);
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			parent.setValueAt(aValue, rowIndex, colHeaderSize + columnIndex);
		}

		@Override
		public void tableChanged(TableModelEvent e) {
			// The column count follows the parent's, so any change is reported as a structure
			// change, which makes views rebuild their columns.
			fireTableStructureChanged();
		}

	}

	/**
	 * Uses the same column mapping and events as ContentsSubTableModel.
	 */
	public static class ContentsSubTableModelWithHeader extends AbstractTableModel implements TableModelListener {

		private AbstractTableModel parent = null;

		int colHeaderSize = 0;

		public ContentsSubTableModelWithHeader(AbstractTableModel _pa, int _colHeaderSize) {
			parent = _pa;
			colHeaderSize = _colHeaderSize;

			parent.addTableModelListener(this);
		}

		@Override
		public int getRowCount() {
			return parent.getRowCount();
		}

		@Override
		public int getColumnCount() {
			return parent.getColumnCount() - colHeaderSize + 1;
		}

		@Override
		public String getColumnName(int columnIndex) {
			return parent.getColumnName(colHeaderSize + columnIndex);
		}

		@Override
		public Class getColumnClass(int columnIndex) {

			return parent.getColumnClass(colHeaderSize + columnIndex);

		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return parent.isCellEditable(rowIndex, colHeaderSize + columnIndex);
		}

		@Override
		public synchronized Object getValueAt(int rowIndex, int columnIndex) {
			return parent.getValueAt(rowIndex, colHeaderSize + columnIndex);
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			parent.setValueAt(aValue, rowIndex, colHeaderSize + columnIndex);
		}

		@Override
		public void tableChanged(TableModelEvent e) {
			fireTableStructureChanged();
		}

	}

	/**
	 * The grid is allocated at this size once; activeRowSize and activeColumnSize mark how much of
	 * it the table shows.
	 */
	static final int MAX_COLUMN = 2200;
	static final int MAX_ROW = 1200;
	protected String[][] data = null;

	int startColumnSize = 40;
	int startRowSize = 100;

	int activeColumnSize = startColumnSize;
	int activeRowSize = startRowSize;

	boolean isDirty = true;
	protected String datafile;

	public boolean saveFile(String fpath) {
		try {

			int maxValidRowSize = 0;
			int maxValidColumnSize = 0;

			// The first pass finds the smallest block that holds every cell that is not null,
			// empty or "-". For example, if the last such cell is at row 5, column 7, then 6 rows
			// of 8 columns are written.
			for (int i = 0; i < activeRowSize; i++) {
				boolean valid_line = false;
				for (int j = 0; j < activeColumnSize; j++) {
					String this_data = data[i][j];
					if ((this_data == null) ||//
							(this_data.length() == 0) || //
							("-".equals(this_data))//
					) {
						continue;
					}

					maxValidColumnSize = Math.max(maxValidColumnSize, j + 1);
					valid_line = true;
				}
				if (valid_line) {
					maxValidRowSize = Math.max(maxValidRowSize, i + 1);
				}
			}

			BufferedWriter out = new BufferedWriter(new FileWriter(fpath));
			for (int i = 0; i < maxValidRowSize; i++) {
				for (int j = 0; j < maxValidColumnSize; j++) {
					if (j != 0) {
						out.write("\t");
					}

					String this_data = data[i][j];

					if (this_data == null) {
						this_data = "";
					}

					// Empty Locus, Position and DBSNP cells are written as "-".
					if (j >= 1 && j <= 3 && this_data.length() == 0) {
						this_data = "-";
					}

					out.write(this_data);
				}

				out.newLine();
			}

			out.close();

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * Changes only the visible extent; the stored cells are kept, and the structure event makes
	 * views and sub-models rebuild.
	 */
	public void setSize(int rowSize, int colSize) {
		activeColumnSize = colSize;
		activeRowSize = rowSize;
		fireTableStructureChanged();
	}

	public void setInitSize() {
		setSize(startRowSize, startColumnSize);
	}

	public GenoTableModelLimited(String f) {
		datafile = f;

		if (data == null)
			data = new String[MAX_ROW][MAX_COLUMN];

		if (datafile == null) {
			setInitSize();
		} else {
			readFile(datafile);
		}
	}

	String separator = "\t";
	int columnSize = 0;
	int rowSize = 0;
	private long lastModified = 0;

	/**
	 * File.lastModified gives 0 for a missing file, which differs from any recorded non-zero time
	 * and so counts as an update.
	 */
	private boolean isFileUpdated() {
		if (datafile == null)
			return false;

		long curr = new File(datafile).lastModified();
		return (curr != lastModified);
	}

	boolean bDoingUpdate = false;

	private void updateFromFile() {

		if (bDoingUpdate) {
			return;
		}

		// The flag stops the many getValueAt calls of one repaint from queueing more than one
		// reload. The reload runs later on the event thread and clears the flag.
		bDoingUpdate = true;
		System.out.println("update !");

		javax.swing.SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				readFile(datafile);
				fireTableDataChanged();
				fireTableStructureChanged();
				bDoingUpdate = false;
			}
		});

	}

	public void readFile(String thisfile) {

		datafile = thisfile;
		if (thisfile == null)
			return;

		System.out.println("read " + datafile);
		if (data == null)
			data = new String[MAX_ROW][MAX_COLUMN];

		File f = new File(thisfile);
		// If the file cannot be opened, the exception is thrown here, before the grid is cleared,
		// so the old contents stay.
		try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(f)))) {
			lastModified = f.lastModified();
			// cells of an earlier, larger content are not kept
			for (String[] row : data) java.util.Arrays.fill(row, null);

			String aLine;
			int thisRowCnt = 0;

			int max_col = -1;
			int max_row = 0;

			boolean bEnoughStorage = true;

			while ((aLine = br.readLine()) != null) {
				// String.split drops trailing empty fields, so a "-" token is appended and then
				// skipped. A line of a followed by two tabs becomes a, "", "" rather than just a.
				String[] tok = (aLine + separator + "-").split(separator);
				for (int i = 0; i < tok.length - 1; i++) {
					// Columns beyond the limit are dropped, and the row is still kept.
					if (i >= MAX_COLUMN) {
						bEnoughStorage = false;
						break;
					}

					data[thisRowCnt][i] = tok[i];
					max_col = Math.max(max_col, i);
				}

				thisRowCnt++;
				// Reaching the row limit stops reading the rest of the file.
				if (thisRowCnt >= MAX_ROW) {
					bEnoughStorage = false;
					break;
				}
				// Only updated after a line is stored, so an empty file leaves both sizes at 0.
				max_row = Math.max(max_row, thisRowCnt);

			}

			activeColumnSize = max_col + 1;
			activeRowSize = max_row;

			System.out.println("activeColumnSize=" + activeColumnSize);
			System.out.println("activeRowSize=" + activeRowSize);

			if (bEnoughStorage == false) {
				JOptionPane.showMessageDialog(null, "Genotype file dimension is too large to *show* in a table.\n" + "MAX=" + MAX_ROW + "X" + MAX_COLUMN);
			}

			br.close();

			isDirty = false;

			fireTableStructureChanged();
			fireTableDataChanged();


		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getRowCount() {
		return activeRowSize;
	}

	@Override
	public int getColumnCount() {
		return activeColumnSize;
	}

	final static String[] columnIndexNames = { "SNP ID", "Locus", "Position", "DBSNP" };
	@Override
	public String getColumnName(int columnIndex) {
		// Columns after the four named ones are numbered from 1: column 4 is "1" and column 5 is
		// "2".
		if (columnIndex < columnIndexNames.length) {
			return columnIndexNames[columnIndex];
		}
		return String.valueOf(columnIndex - columnIndexNames.length + 1);
	}

	@Override
	public Class getColumnClass(int columnIndex) {
		return String.class;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// The two header rows of the four named columns are read-only.
		if (rowIndex <= 1 && columnIndex <= 3) {
			return false;
		}
		return true;
	}

	@Override
	public synchronized Object getValueAt(int rowIndex, int columnIndex) {
		try {
			// Every cell read checks the file's modification time, so a change made outside the
			// program triggers a reload.
			if (isFileUpdated()) {
				updateFromFile();
			}

			String res = data[rowIndex][columnIndex];
			if (res == null) {
				res = "";
			}

			// In data rows, empty Locus, Position and DBSNP cells display "-" when the row has an
			// SNP ID. Column 0 is outside 1 to 3, so the nested call does not recurse further.
			if (res.length() == 0) {
				if (rowIndex >= 2 && columnIndex >= 1 && columnIndex <= 3) {
					if (getValueAt(rowIndex, 0).toString()// 1stcol
							.length() > 0) {
						res = "-";
					}
				}
			}
			return res;
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		try {
			// A value that is not a String fails the cast; the stack trace is printed and the cell
			// is left unchanged.
			data[rowIndex][columnIndex] = (String) aValue;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
