/*
 * Wraps a JTable in a scroll pane whose row header is a second table over the same model, showing
 * the first fixedColumns columns so they stay in place during horizontal scrolling. The
 * constructor removes those columns from the main table's column model and removes every other
 * column from the header table. Both tables share one selection model, so row selection stays in
 * step. The header table draws every cell through a single cached label whose colours follow the
 * selection state. A demo main builds a 10 by 8 table with one fixed column.
 */
package com.velnelor.snpanalyzer2free.tdf;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public class FixedColumnScrollPane extends JScrollPane {
	
	public FixedColumnScrollPane(JTable main, int fixedColumns) {
		super(main);
		
		JTable fixed = new JTable(main.getModel()) {
			JLabel labelInstance = null;
			Color defaultBgColor = null;
			Color defaultFgColor = null;
			
			// Creates the label on first use and records its starting colours, which unselected
			// rows later restore; every cell reuses this one instance.
			private JLabel getJLabelInstance(){
				if (labelInstance != null) return labelInstance;
				labelInstance = new JLabel();
				labelInstance.setOpaque(true);
				
				labelInstance.setBorder(new ThinnerRaisedBevelBorder(0,1));
				defaultBgColor = labelInstance.getBackground();
				defaultFgColor = labelInstance.getForeground();
				return labelInstance;
			}

			@Override
			public Component prepareRenderer(TableCellRenderer renderer, int rowIndex, int vColIndex) {
					JLabel label = getJLabelInstance();
					// An empty cell shows as empty text.
					Object value = getValueAt(rowIndex, vColIndex);
					label.setText(value == null ? "" : value.toString());
					
					boolean bSelected=isRowSelected(rowIndex);
					if (bSelected ){
						// Selected rows take the colours the default renderer gives column 0, so
						// they match the main table's selection look.
						Component c = super.prepareRenderer(renderer, rowIndex, 0);
						label.setBackground(c.getBackground());
						label.setForeground(c.getForeground());						
					}else{
						label.setBackground(defaultBgColor);
						label.setForeground(defaultFgColor);
					}
					
					return label;
					
			}
			
			
			
			public void valueChanged(ListSelectionEvent e){
				super.valueChanged(e);
			}
			
			
		};
		
		
		fixed.setFocusable(true);
		
		fixed.setCellSelectionEnabled(true);
		// With a shared model, selecting a row in either table selects it in both.
		fixed.setSelectionModel(main.getSelectionModel());

		
		fixed.getTableHeader().setReorderingAllowed(false);

		fixed.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		main.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		
		
		
        // Removing index 0 repeatedly strips the first fixedColumns columns from the main view;
        // with 2, the model's columns 0 and 1 go.
        for ( int i = 0; i < fixedColumns; i++ ){
        	TableColumnModel columnModel = main.getColumnModel();
            columnModel.removeColumn( columnModel.getColumn(0) );
        }
 
        // Drops every column after the fixed ones, leaving only columns 0 to fixedColumns-1 in the
        // header table.
        while ( fixed.getColumnCount() > fixedColumns ){
        	TableColumnModel columnModel = fixed.getColumnModel();
            columnModel.removeColumn( columnModel.getColumn(fixedColumns) );
        }
 
        // Sizes the row header viewport to the width of the remaining columns.
        fixed.setPreferredScrollableViewportSize(fixed.getPreferredSize());
 
        // With more than one fixed column, the first is capped at 50 pixels.
        if (fixedColumns>1){
        fixed.getColumnModel().getColumn(0).setWidth(50);
        fixed.getColumnModel().getColumn(0).setPreferredWidth(50);
        fixed.getColumnModel().getColumn(0).setMaxWidth(50);
        }


        // Add the fixed table to the scroll pane
        setRowHeaderView( fixed );
        // The header table's own column header fills the corner above the row header.
        setCorner(JScrollPane.UPPER_LEFT_CORNER, fixed.getTableHeader()); 
    }
	
	public static void main(String[] args){
		JTable table = new JTable(10,8);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		JScrollPane scrollPane = new FixedColumnScrollPane(table,1);
		
		JFrame frame = new JFrame("Table Fixed Column Demo");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().add(scrollPane);
		frame.setSize(400,300);
		frame.setVisible(true);
	}
}
