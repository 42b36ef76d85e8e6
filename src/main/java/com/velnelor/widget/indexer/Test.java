/*
 * Opens a window with a JTable over IndexedReadonlyTableModel and shows loading progress in the
 * title. If the first partial pass already covered the file, the title is set once. Otherwise
 * every table model event refreshes it with the row count and percent of bytes read, then with the
 * final line and column counts.
 */
package com.velnelor.widget.indexer;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class Test {
	public static void main(String[] args) {
		final JFrame f = new JFrame();
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.setSize(300,300);
		JPanel p = new JPanel(new BorderLayout());

		String file = "C:\\Documents and Settings\\user\\My Documents\\MySNPAnalyzer\\big2\\genotype.1_100.snp.00.model";
		final long fsize = new File(file).length();

		final IndexedReadonlyTableModel model = new IndexedReadonlyTableModel(file);
		JTable table = new JTable(model);

		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		if (model.isComplete()) {
			f.setTitle("Loading Complete : " + model.getRowCount() + "  Lines X " + model.getColumnCount() + " Columns");
		} else {
			model.addTableModelListener(new TableModelListener() {
				public void tableChanged(TableModelEvent e) {
					e.getType(); // N,U,I,D
					if (model.isComplete()) {
						f.setTitle("Loading Complete : " + model.getRowCount() + "  Lines X " + model.getColumnCount() + " Columns");
					} else {
						// Multiplying before dividing keeps the whole-number percent from
						// collapsing to 0; 5,000,000 of 20,000,000 bytes gives 25.
						f.setTitle("Loading " + model.getRowCount() + "  Lines (" + ((100*model.idx.getNumRead())/fsize) + "%)");
					}
				}
			});
		}

		p.add(new JScrollPane(table), BorderLayout.CENTER);
		f.setContentPane(p);
		f.setVisible(true);

	}

}
