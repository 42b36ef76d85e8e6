/*
 * Records the byte offset where each non-blank line of a text file starts, keyed by line number,
 * and tracks the line count and the widest line's column count. The scan reads 20 bytes at a time
 * and treats \n, \r and the platform separator's first character as line breaks. A partial pass
 * runs on the caller's thread and stops at 300 lines. A full pass starts again from byte 0 on a
 * daemon thread, while the caller sleeps and notifies listeners each second until it ends. Counts
 * are volatile and offsets sit in a ConcurrentHashMap so other threads can read them mid-pass.
 */
package com.velnelor.widget.indexer;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.ConcurrentHashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Java Indexer Used for Large Text File Access
 *
 * Usage:
 *
 * String file = "big1000.txt";
 *
 * Indexer idx = new Indexer(file);
 * idx.makeIndex();
 * while (!idx.isComplete()) {
 * 		System.out.println(idx.getNumRead());
 * 		try {
 * 			Thread.sleep(100);        // sleep to prevent CPU Usage 100%
 * 		} catch (Exception e) {
 * 			// InterruptedException
 * 		}
 * }
 * // Indexing Done !
 *
 */


public class Indexer {

	public static interface IndexerChangedListener {
		public void IndexerChanged();
	}
	
	HashSet listeners = new HashSet();
	public void addIndexerChangedListener(IndexerChangedListener l) {
		listeners.add(l);
	}
	public void notifyIndexerChangedListener() {
		// Copying to an array lets listeners change the set while being notified.
		IndexerChangedListener[] ls = new IndexerChangedListener[listeners.size()];
		listeners.toArray(ls);
		for (int i=0; i<ls.length; i++) {
			ls[i].IndexerChanged();
		}
	}

    /**
     * Nulls the map and listener set, so getLineStart or a notification after close throws
     * NullPointerException.
     */
    public void close() {
    	idxValues.clear();
    	idxValues = null;
    	listeners.clear();
    	listeners = null;
    }

    @Override
    protected void finalize() throws Throwable {
		super.finalize();
		close();
	}


	protected String fpath = null;
	protected long fsize = 0;

	protected volatile boolean bComplete = false;	

	// filled by the background pass while the table reads it
	Map idxValues = new ConcurrentHashMap();
	public Indexer(String fpath) {
		this.fpath = fpath;
	}

	volatile boolean bIndexingNow = false;
	volatile long numRead = 0;

	private volatile int maxColCount = 0;
	private volatile int lineCount = 0;
	
	

	public void makePartialIndex() {
		makeIndex(true);
	}

	public void makeIndex() {
		makeIndex(false);
	}
	boolean bThisIsPartialStep = false;
	
	
	public void makeIndex(boolean isPartial) {
		bThisIsPartialStep = isPartial;
		// idxValues is not cleared, so offsets from an earlier partial pass stay readable while
		// this pass rewrites them; lineCount, though, restarts from 0.
		bComplete = false;			
		fsize = new File(fpath).length();

		// An empty file is marked complete with no lines and no columns.
		if (fsize == 0) {
			bIndexingNow = false;

			maxColCount = 0;
			lineCount = 0;
			
			bComplete = true;
			System.out.println("file is empty");
			return;
		}

		try {
			bIndexingNow = true;
			numRead = 0;

			maxColCount = 0;
			lineCount = 0;

			Runnable r = new Runnable() { public void run() {
				try {
					makeIndexCustomBufferedIStreamReadImpl();
					bIndexingNow = false;
				} catch (Exception ig) {
					ig.printStackTrace();
					bIndexingNow = false;
				}
			}};

			if (isPartial) {
				// call in current thread
				r.run();
			} else {
				// call in background thread
				indexingThread = new Thread(r,"Indexer-makeIndexCustomBufferedIStreamReadImpl");
				indexingThread.setDaemon(true);
				indexingThread.start();

			// notify listeners once a second until indexing finishes
			while (bIndexingNow) {

		    	// Interrupting the polling thread is forwarded to the reading thread, which checks
		    	// its own flag between reads.
		    	if (Thread.currentThread().isInterrupted()) {
		    		InterruptIndexingThread();
		    		return;
		    	}
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
						InterruptIndexingThread();
						return;
					}
					notifyIndexerChangedListener();
				}
				// A last notification reports the final counts after the reading thread stops.
				notifyIndexerChangedListener();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Thread indexingThread = null;

	public void InterruptIndexingThread() {
    	indexingThread.interrupt();
    }

	final static String LSS = System.getProperty("line.separator","\n");
    final static char LS = LSS.charAt(0);

    private String TSS = "\t";
    private char TS = TSS.charAt(0);

    public void setColumnSeparator(String newSep) {
    	TSS = newSep;
    	// Only the first character of the separator is used when counting columns.
    	TS = TSS.charAt(0);
    }

	protected void makeIndexCustomBufferedIStreamReadImpl() throws Exception {
		String line = null;

		lineCount = 0;

		maxColCount = 1;

		int pstart = 0;
		int pstop = 0;

		int colCount = 0;

		FileInputStream fis = new FileInputStream(fpath);
		try {
		byte buf[] = new byte[20];
		int cnt = 0;
		int n;
		boolean bWritePos = true;

		numRead = 0;
		int loopMonitor = 0;
		
		while((n = fis.read(buf)) != -1) {

			// The interrupt flag is checked once every 1001 reads, about 20 KB; returning there
			// leaves bComplete false.
			if (++loopMonitor > 1000) loopMonitor = 0;

			if (loopMonitor == 1000) {
				if (Thread.currentThread().isInterrupted()) { return; }
			}


	    	for (int i=0; i<n; i++) {

		         // record the start offset of each new line
		         if (bWritePos) {
		        	 if (buf[i]!= LS && buf[i]!= '\n' && buf[i]!= '\r') {
		        		 	idxValues.put(lineCount, numRead+i);
		        		 	bWritePos = false;
		        		 	lineCount++;

		        		    // colCount counts separators, so a line with 3 tabs has 4 columns; this
		        		    // counts the previous line, and the last line is counted after the loop.
		        		    maxColCount = Math.max(maxColCount, colCount+1);
		        		    colCount = 0;
		        		    
		        		    // A partial pass returns once 300 line starts are recorded, so column
		        		    // counts then cover only the 299 lines before the last one.
		        		    if(bThisIsPartialStep && lineCount==300){
		        		    	fis.close();
		        		    	bComplete = false;
		        		    	return;
		        		    }
		        	 } 
		         }

		         if (buf[i] == LS || buf[i] == '\n' || buf[i] == '\r') {
		        	bWritePos = true;
		         }
	    		 else if (buf[i] == TS) {
		        	 colCount++;
		         }

	    	}

	        numRead += n;
		}
		// Counts the last line, which no following line start has counted yet.
		maxColCount = Math.max(maxColCount, colCount+1);

    	fis.close();
		bComplete = true;
		System.out.println("indexing completed:" + fpath);
		} finally {
			fis.close(); // also when interrupted or failing
		}
	}

	//---------------------------------------------------------
	public long getNumRead() {
		return numRead;
	}

	public boolean isComplete() {
		return bComplete;
	}

	public int getRowCount() {
		return lineCount;
	}

	public int getColumnCount() {
		return maxColCount;
	}

	//---------------------------------------------------------	
	public long getLineStart(int whichLine) {
		// -1 means the line has not been indexed yet.
		Object res = idxValues.get(whichLine);
		if (res == null) return -1;
		return  (Long)res;
	}

	public static void main(String[] args) {
		String file = "c:\\large108.txt";
		Indexer idx = new Indexer(file);
		idx.makePartialIndex();
		idx.makeIndex();
	}
}
