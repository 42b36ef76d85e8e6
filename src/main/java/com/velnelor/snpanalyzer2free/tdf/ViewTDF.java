/*
 * Shows a file read through IndexedReadonlyTableModel in a read-only hyperlink table with one or
 * two fixed leading columns. Above it sits a control bar with Close, Save and the search controls.
 * While the model is still incomplete, the bar also holds a Cancel Loading button and a progress
 * bar. Model change events drive the progress bar and remove those loading controls once
 * isComplete is true. Save copies the file to a chosen path, adding an extension taken from the
 * chosen filter. MakeReadonlyWindow places a view in a dialog, keeps its title showing row and
 * column counts or load percent, and on closing cancels indexing and closes the model.
 */
package com.velnelor.snpanalyzer2free.tdf;

import com.velnelor.snpanalyzer2free.Snpanalyzer2;
import com.velnelor.widget.indexer.IndexedReadonlyTableModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.filechooser.FileFilter;

public class ViewTDF extends JPanel {


	IndexedReadonlyTableModel model = null; 
	JTable table = null;
	JPanel ctrl = null;

	public IndexedReadonlyTableModel getModel(){	return this.model; 	}
	
	public JTable getTable(){ return table; }
	
	public JPanel getCtrlPanel(){ return ctrl; }
	
	/**
	 * Does nothing once loading is complete; otherwise asks the model to interrupt its indexing
	 * thread.
	 */
	public void CancelIndexing(){
		if ( model.isComplete() ) return ;
		model.InterruptIndexingThread();
	}
	
	
	public ViewTDF(String fpath){
		this(fpath, true);
	}
	
	 private String filePath = null;
	
	public ViewTDF(String fpath, boolean enableHTML) {
		super(new BorderLayout());
		
		
		filePath = fpath;

		model = new IndexedReadonlyTableModel(fpath);
		table = new MenuPaneHyperlinkListener.MyHyperlinkJTable(model);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		int fixedColumns = 1;
		// Files ending .geno or .geno.src get two frozen columns, all others one; with two,
		// FixedColumnScrollPane caps the first at 50 pixels.
		if ( fpath.endsWith(".geno") || fpath.endsWith(".geno.src") ){
			fixedColumns = 2;
		}
		add(new FixedColumnScrollPane(table,fixedColumns), BorderLayout.CENTER);
		
		////////////////////////
		
		ctrl = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		add(new JScrollPane(ctrl), BorderLayout.NORTH);
		
		JButton btnClose = new JButton("Close");
		btnClose.addActionListener( new ActionListener(){
				public void actionPerformed(ActionEvent e){
					// Closes the window that shows this panel, as its close box does.
					Window w = SwingUtilities.getWindowAncestor(ViewTDF.this);
					w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
				}
		}
		);
		ctrl.add(btnClose);
		

		
		
		JButton btnSaveAs = new JButton("Save");
		btnSaveAs.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					saveAs();
					
				}
			});
		ctrl.add(btnSaveAs);
		
	
		

		final JProgressBar progress = new JProgressBar(0,100);
	
		final JButton btnCancel = new JButton("Cancel Loading");
		btnCancel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				CancelIndexing();
				
				// Removes both loading controls at once and refreshes the bar.
				ctrl.remove(btnCancel);
				ctrl.remove(progress);
				ctrl.updateUI();
			}
		});

		
		// The loading controls and their listener are added only if the model is still indexing
		// when the view is built.
		if ( model.isComplete() == false ){
			ctrl.add(btnCancel);
		
			ctrl.add(progress);

			final long fsize = new File(fpath).length();
			
			model.addTableModelListener(new TableModelListener(){
				public void tableChanged(TableModelEvent e) {
					if (model.isComplete()){
						ctrl.remove(btnCancel);
						ctrl.remove(progress);
						ctrl.updateUI();
					}else{
						// getNumRead times 100 over the file length, in long arithmetic so the
						// product cannot overflow int; 2,500 read of a 10,000-byte file gives 25.
						int percentage = (int)(100L*model.getNumRead()/fsize);
						progress.setValue(percentage);
					}
					
					
				}
			});
		}

		
		
		//Search 
		
		TableSearchService search = new TableSearchService(ViewTDF.this, table);
		// The service builds the field and buttons; they are added after the loading controls, so
		// with right-aligned flow they sit to their right.
		JTextField text = search.getSearchTextField();
		JButton btnSearch = search.getSearchButton();
		JButton btnNext = search.getNextButton();
		
		
		ctrl.add( text);
		 ctrl.add( btnSearch);
		 ctrl.add( btnNext);
		
	}
	
	/**
	 * Set from the file filter the user chose in the save dialog.
	 */
	int fileExtType = 0; //0 : orig type, 1: .txt
	
	private void saveAs(){
		// The extension runs from the last dot and is empty if there is none; data.geno gives
		// .geno.
		int dot = filePath.lastIndexOf(".");
		final String ext = dot < 0 ? "" : filePath.substring(dot);

		JFileChooser fc = new JFileChooser();
		fc.addChoosableFileFilter(new FileFilter(){
			public boolean accept(File file) {
				String filename = file.getName();
				return filename.endsWith(".txt");
				}
			public String getDescription() {
				return "*.txt";
			}
		});
		fc.addChoosableFileFilter(new FileFilter(){
			public boolean accept(File file) {
				String filename = file.getName();
				return filename.endsWith(ext);
				}
			public String getDescription() {
				return "*"+ext;
			}
		});
		
		 int res = fc.showSaveDialog(SwingUtilities.getWindowAncestor(this));	
		 if (res != JFileChooser.APPROVE_OPTION ) return;	 
		 // The type is read back from the current filter's description, so only the *.txt filter
		 // picks .txt; any other filter keeps the original extension.
		 fileExtType = "*.txt".equals(fc.getFileFilter().getDescription()) ? 1 : 0;
			
		 try {
				String newFile = fc.getSelectedFile().getCanonicalPath();
				String newExt = fileExtType==0? ext: ".txt";
				// Appends the extension only when missing: with .anno, out becomes out.anno while
				// out.anno stays as typed.
				if ( !newFile.endsWith(newExt)){
					newFile += newExt;
				}
				
				// Only the target name depends on the chosen filter; both choices pass the same
				// source path to CopyFile.
				Snpanalyzer2.CopyFile(filePath, newFile);
				JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(this), "File Saved as " + newFile);
		 }catch(Exception e){
			 e.printStackTrace();
			 JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(this), "Cannot Save : " + e.toString());
		 }
	}
	
	
	
	
	/******************************************
	 * main 
	 * @param args
	 */
	public static void main(String[] args) {
		MakeReadonlyWindow("H:/22.anno",null);
	}

		
	public static void MakeReadonlyWindow(String fpath, Component parent){
		final long fsize = new File(fpath).length();
		final ViewTDF view = new ViewTDF(fpath);

		view.table.setCellSelectionEnabled(true);
		
		 // A parent with no Frame ancestor, or a null parent, leaves the dialog without an owner.
		 Frame parentFrame = (Frame) SwingUtilities.getAncestorOfClass(
	                Frame.class, parent);		 
		 final JDialog f = new JDialog(parentFrame);

		f.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		f.addWindowListener(  new WindowAdapter() {
				// Runs for both the close box and the view's Close button, stopping indexing and
				// closing the model before the dialog is disposed.
				public void windowClosing(WindowEvent e) {
					view.CancelIndexing();
					view.model.close();
					view.removeAll();
					f.removeAll();
				}
		  });	
		f.setContentPane(view);
		
		
		Dimension dm = new Dimension(600,400);
		f.setPreferredSize( dm ); 
		f.setSize(dm ); 
		f.setLocationRelativeTo(null);
		f.setVisible(true);
 		

		final  String fname = new File(fpath).getName();
		// If loading finished during construction the final title is set once; otherwise each
		// model change rewrites it with the row count and percent read.
		if (view.model.isComplete()){
			f.setTitle( fname + " " + view.model.getRowCount()+ "  Lines X "  + view.model.getColumnCount() + " Columns");
		}else{
			view.model.addTableModelListener(new TableModelListener(){
				public void tableChanged(TableModelEvent e) {
					if (view.model.isComplete()){
						f.setTitle( fname + " " + view.model.getRowCount()+ "  Lines X "  + view.model.getColumnCount() + " Columns");
						
					}else{
						f.setTitle( "Loading " + fname + " " + view.model.getRowCount()+ "  Lines (" + 100L*view.model.getNumRead()/fsize + "%)" );
					}
				}
			});
		}
		// Focus is requested after the dialog has been shown and laid out.
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				f.requestFocus();
			}
		});

	}

}
