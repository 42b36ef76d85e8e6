/*
 * Supplies a search text field plus Search and Next buttons that find a cell of a JTable whose
 * string value contains the typed text, then scroll to that cell and select it. Search scans from
 * the first cell. Next resumes from the position kept in found, using x as the row and y as the
 * column. Each search sets that position to the cell after the match, or resets it to 0,0 on a
 * miss, so Next starts again from the top after a miss. The scan runs row by row, left to right. A
 * miss or an error is shown in a dialog over evtParent.
 */
package com.velnelor.snpanalyzer2free.tdf;

import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class TableSearchService {

	
	private JTable table = null;
	
	/**
	 * Parent component for the not-found and error dialogs.
	 */
	Container evtParent = null;

	public TableSearchService(Container evtParent, JTable table){
		this.evtParent = evtParent;
		this.table = table;
	}
	 
	@Override
	protected void finalize() throws Throwable {
		// Drops the table and parent references on collection and prints a trace line.
		disconnectData();
		super.finalize();
		System.out.println("TableSearchService.finalize()");
	}
	
	public void disconnectData(){
		evtParent = null;
		table = null;
	}
	
	/**
	 * ==========================================
	 * SEARCH CTRL
	 */
	private Point found = new Point();
	
	
	private JTextField text = null;
	/**
	 * Created on first call and reused, so both buttons read the same field.
	 */
	public JTextField getSearchTextField(){
		if (text == null){
			text = new JTextField();
			text.setColumns(10);
		}
		return text;
	}
	
	private JButton btnSearch = null;
	public JButton getSearchButton(){

		if (btnSearch==null){
			btnSearch = new JButton("Search");
			btnSearch.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {    
					String key = getSearchTextField().getText();
					// Empty text does nothing and leaves the resume position unchanged.
					if (key.length()==0) return;
					int[] loc = Run_Search( key );
	
					if (loc == null){
						// A miss resets the resume point to the first cell, so the next Next
						// starts over from the top.
						found.x=0;
						found.y=0;
					}else{
						found.x=loc[0];
						found.y=loc[1];
					}
				}
			});
		}
		return btnSearch;
	}
	
	private   JButton btnNext= null;
	public JButton getNextButton(){
		if (btnNext==null){
			btnNext	= new JButton("Next");
			btnNext.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {
					
					String key = getSearchTextField().getText();
					if (key.length()==0) return;
					
					// Resumes at found.x as row and found.y as column.
					int[] loc = Run_Search( key, found.x, found.y);

					if ( loc == null ){
						found.x=0;
						found.y=0;
					}else{
						found.x=loc[0];
						found.y=loc[1];
					}
				}
			});		
		}
		return btnNext;
	}
	
	/*
	 * Search from begin
	 */
	private int[] Run_Search(String key){
		// With -1,-1 no cell lies before the start, so the whole table is scanned.
		return Run_Search(key, -1, -1);
	}
	
	private int[] Run_Search(String key, int searchStartRow, int searchStartCol) {
		try{
			table.setColumnSelectionAllowed(true);
			table.setRowSelectionAllowed(true);
					
			int nR = table.getRowCount();
			int nC = table.getColumnCount();
			int foundR = -1;
			int foundC = -1;
			
			for (int i = 0; i<nR; i++){
				for (int k = 0; k < nC; k++){
					
					// Skips cells before the start cell in row-major order; a start of (2,3) skips
					// rows 0 and 1 and columns 0 to 2 of row 2.
					if (	i<searchStartRow 
						||
							(i==searchStartRow && k<searchStartCol)
					)
						continue;
	
					Object value = table.getValueAt(i,k);
					// Values are cast to String; a cell holding another type throws
					// ClassCastException, which the catch below shows as an error.
					if ( value == null || ((String)value).length() == 0) continue;
					// Matching is a case-sensitive substring test.
					if ( ((String)value).indexOf(key)>=0 ){
						foundR = i;	foundC = k;
						break;
					}
				}
				if (foundR>=0 && foundC>=0)
					break;
			}
			
			if (foundR>=0 && foundC>=0){
				
				// next search starts at the cell after the match
				searchStartRow = foundR;
				searchStartCol = foundC;
				
				// Moves one cell past the match, wrapping to the next row; with 8 columns a match
				// at (4,7) resumes at (5,0) and one at (4,2) at (4,3). After a match in the last
				// cell, the next scan starts below the last row and reports not found.
				if ( searchStartCol == nC-1 ){
					searchStartRow+=1;
					searchStartCol = 0;
				}else{
					searchStartCol+=1;
				}
			      
			      final Rectangle rect = table.getCellRect( foundR, foundC, true);
			      final Point found = new Point(foundR,foundC);
				  // Scrolling and selecting are queued on the event thread; this local Point holds
				  // row in x and column in y and is separate from the field.
				  SwingUtilities.invokeLater( new Runnable(){
					 public void run(){
					      table.scrollRectToVisible(rect);
					      
					      int row = found.x;
					      int col = found.y;
					      boolean toggle = false;
					      boolean extend = false;
					      // With both flags false, the current selection is cleared and only this
					      // cell is selected.
					      table.changeSelection(row, col, toggle, extend);
					  }
				  });

				  return new int[]{searchStartRow, searchStartCol};
				  
			}else{
				JOptionPane.showMessageDialog(evtParent, "Not found :" + key);
			}
		}catch(Exception e){
			e.printStackTrace();
			JOptionPane.showMessageDialog(evtParent, "Error :" + e.toString());
		}
	
		return null;
	}

}
