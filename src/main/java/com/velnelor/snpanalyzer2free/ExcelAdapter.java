package com.velnelor.snpanalyzer2free;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;

/**
 * Copies and pastes table cells as tab-separated lines through the system clipboard, so they
 * travel to and from a spreadsheet: Ctrl+C copies the selected cells, Ctrl+V pastes at the
 * selected cell.
 */
public class ExcelAdapter implements ActionListener {
	private JTable table;

	public ExcelAdapter(JTable myJTable) {
		table = myJTable;
		KeyStroke copy = KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK, false);
		KeyStroke paste = KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK, false);
		table.registerKeyboardAction(this, "Copy", copy, JComponent.WHEN_FOCUSED);
		table.registerKeyboardAction(this, "Paste", paste, JComponent.WHEN_FOCUSED);
	}

	public void actionPerformed(ActionEvent e) {
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		if ("Copy".equals(e.getActionCommand())) {
			clipboard.setContents(new StringSelection(copySelection()), null);
		} else if ("Paste".equals(e.getActionCommand())) {
			try {
				paste((String) clipboard.getData(DataFlavor.stringFlavor));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * The selected cells, one line a row, cells joined by tabs; an empty cell is an empty field.
	 */
	public String copySelection() {
		int[] rows = table.getSelectedRows();
		int[] cols = table.getSelectedColumns();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < rows.length; i++) {
			for (int j = 0; j < cols.length; j++) {
				Object v = table.getValueAt(rows[i], cols[j]);
				if (j > 0) sb.append('\t');
				if (v != null) sb.append(v);
			}
			sb.append('\n');
		}
		return sb.toString();
	}

	/**
	 * Writes the lines and tab-separated fields of text into the table from the first selected
	 * cell on; what falls outside the table is dropped.
	 */
	public void paste(String text) {
		int startRow = Math.max(table.getSelectedRow(), 0);
		int startCol = Math.max(table.getSelectedColumn(), 0);
		String[] lines = text.split("\r?\n");
		for (int i = 0; i < lines.length && startRow + i < table.getRowCount(); i++) {
			String[] cells = lines[i].split("\t", -1);
			for (int j = 0; j < cells.length && startCol + j < table.getColumnCount(); j++) {
				table.setValueAt(cells[j], startRow + i, startCol + j);
			}
		}
	}
}
