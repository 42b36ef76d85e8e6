/*
 * Presents a delimited text file as a read-only Swing table without loading it whole. The
 * constructor guesses the separator from the first data line and indexes up to 300 lines on the
 * calling thread, so the table has rows at once. If the file is longer, it starts a daemon thread
 * for the full index, which calls IndexerChanged about once a second, and the counts are refreshed
 * on the event thread. Cells come from a caching ValueReader, shifted one column right to make
 * room for a row-label column; .geno files get other labels.
 */
package com.velnelor.widget.indexer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 *
 * TableModel Implementation :
 * Indexer Used and
 * Read-Only
 *
 * Usage :
 *
 * IndexedReadonlyTableModel m = new IndexedReadonlyTableModel("data.txt"); 
 * JTable table = new JTable(m);
 *
 * IndexedReadonlyTableModel m = new IndexedReadonlyTableModel("data.geno"); 
 * JTable table = new JTable(m);
 *
 */

public class IndexedReadonlyTableModel extends AbstractTableModel implements Indexer.IndexerChangedListener {

	/**
	 * Both stay null when the constructor returns early for a missing or empty file, leaving zero
	 * rows and columns.
	 */
	Indexer idx = null;
	ValueReader value = null;

	int rowCount = 0;
	int colCount = 0;


	@Override
    protected void finalize() throws Throwable {
		super.finalize();
		close();
	}

	public void close() {
		InterruptIndexingThread();
		if (value != null) value.close();
		if (idx != null) idx.close();
		System.gc();
		System.runFinalization();
	}

	/**
	 * The first line that is non-empty and doesn't start with ! or # decides. "a,b\tc,d" has two
	 * commas and one tab and gives ",", and a tie gives tab. A file with no such line leaves line
	 * null, which ends in the catch and also gives tab.
	 */
	private String autoDetectColumnSeparator(String fpath) {
		try {
			BufferedReader r = new BufferedReader(new FileReader(fpath));
			String line = null;

			// skip empty and comment lines
			while ( (line = r.readLine()) != null &&
			        (line.length() == 0 || line.charAt(0) == '!' || line.charAt(0) == '#')
			        );
			r.close();

			int c = 0;
			int t = 0;

			for (int i=0; i<line.length(); i++) {
				if (line.charAt(i) == '\t') t++;
				else if (line.charAt(i) == ',') c++;
			}

			if (c==0 && t==0) {
				System.out.println("Cannot autodetect column separator");
				return "\t";
			}

			return t < c ? "," : "\t";


		} catch (Exception e) {
			e.printStackTrace();
		}
		return "\t";
	}

	private boolean fileIsGenoSpecial = false;
	public IndexedReadonlyTableModel(String fpath)  {

		File thisFile = new File(fpath);

		if (!thisFile.exists()) {
			System.out.println("File not exist: " + fpath);
			return;
		}
		if (thisFile.length() == 0) {
			System.out.println("File contents is empty: " + fpath);
			return;
		}
		
		// Lower-casing first makes the suffix check case-insensitive.
		if (fpath.toLowerCase().endsWith(".geno") || fpath.toLowerCase().endsWith(".geno.src")) {
			fileIsGenoSpecial = true;
		}

		String separator = autoDetectColumnSeparator(fpath);
		
		idx = new Indexer(fpath);
		idx.setColumnSeparator(separator);
		idx.makePartialIndex();

		rowCount = idx.getRowCount();
		colCount = idx.getColumnCount();

		value = new ValueReaderLRULineCacheImpl(idx);
		value.setColumnSeparator(separator);

		// idx.makeIndex() starts its own reading thread and keeps this thread busy notifying
		// listeners each second, so interrupting this thread stops that loop.
		if (!idx.isComplete()) {
			idx.addIndexerChangedListener(this);
			indexingThread = new Thread(new Runnable() { public void run() {
				idx.makeIndex();
			}},"IndexReadonlyTableModel-makeIndex");
			indexingThread.setDaemon(true);
			indexingThread.start();
		}
	}

    Thread indexingThread = null;

	public void InterruptIndexingThread() {
    	if (indexingThread != null)
    		indexingThread.interrupt();
    }

	@Override
	public boolean isCellEditable(int r, int c) {
		return false;
	}


	public String getValueAt(int r, int c) {
		
		if(fileIsGenoSpecial) {
			return getValueAtSpecialForGeno(r,c);
		}

		if (c==0) {
			return String.valueOf(r+1);
		}
		if (value == null) {
	    	return "*";
		}
		String res = value.getValueAt(r, c-1);
		if (res == null) return res;
		// Cells that begin with an anchor tag are wrapped in html tags so the default JLabel-based
		// renderer draws them as HTML.
		if (res.startsWith("<a")) return "<html>" + res + "</html>";
		return res;
	}

	private String getValueAtSpecialForGeno(int r,int c) {
		if (c==0) {
			// Row 0 is labelled A, row 1 B, and row r from 2 on shows r minus 1, so row 2 shows 1.
			if(r ==0 )
				return "A";
			else if(r==1)
				return "B";
			else
				return String.valueOf(r+1-2);
		}
		
		if (value == null) {
	    	return "*";
		}
		String res = value.getValueAt(r, c-1);
		if (res == null) return res;
		if (res.startsWith("<a")) return "<html>" + res + "</html>";
		return res;
	}

	public int getColumnCount() {
		// One extra column for the row labels.
		return colCount+1;
	}

	public int getRowCount(){
		return rowCount ;
	}

	@Override
	public final String getColumnName(int c) {
		if(fileIsGenoSpecial){
			return getColumnNameSpecialForGeno(c);
		}else{
			return c== 0 ? "*" : String.valueOf(c);
		}
	}
	private final String getColumnNameSpecialForGeno(int c) {
		if(c == 0) return "*";
		// Columns 1 to 4 are headers and numbering restarts after them, so column 5 is named 1.
		if (c <= 4) return "Header "+ String.valueOf(c);
		return String.valueOf(c-4);
	}
	//---------------------------------------------------------
	//
	// Implement Indexer.IndexerChangedListener
	//

	public void IndexerChanged() {

		// Called from the indexing thread, so the counts change and the events fire on the event
		// thread; a change in column count needs a structure event so the table rebuilds its
		// columns.
		SwingUtilities.invokeLater(new Runnable() { public void run() {
		rowCount = idx.getRowCount();
		int oldColCount = colCount;
		colCount = idx.getColumnCount();

		if (oldColCount != colCount) {
			fireTableStructureChanged();
		} else {
			fireTableDataChanged();
		}
		}});
	}

	public boolean isComplete() {
		return idx.isComplete();
	}

	public long getNumRead() {
		return idx.getNumRead();
	}

}
