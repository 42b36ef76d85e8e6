/*
 * For a requested row, takes the line's start offset from the Indexer, opens the file, seeks
 * there, reads that one line and splits it on the separator. Split rows are kept in an
 * access-ordered map of at most 200 entries. The last row read is also held in oldR and oldTok, so
 * further cells of that row skip the map. A row not yet indexed reads as "?", and a column past
 * the row's tokens reads as "".
 */
package com.velnelor.widget.indexer;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.LinkedHashMap;
import java.util.Map;

public class ValueReaderLRULineCacheImpl implements ValueReader {

	public Indexer idx = null;
	private String fpath = null;
	
	public ValueReaderLRULineCacheImpl(Indexer idx) {
		this.idx = idx;
		this.fpath = idx.fpath;

		// With the file missing, cache stays null and every lookup ends in the generic catch,
		// returning "".
		if (new File(fpath).exists()) {
			try {
				initCache();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


    public void close() {
    	try {
    		if (raf!=null) {
				raf.close();
	    	}
    	} catch (Exception e) {
    		e.printStackTrace();
    	} finally {
    		raf = null;
    	}
	}

	RandomAccessFile raf = null;
    static final String STR_NO = "?";
    static final String STR_ERR = "";

    public String getValueAt(int r, int c) {
       try {

	        final int whichR = r;

	        String result = "";

	        if (whichR == oldR) {    // same line as old request
	        	result = new String(oldTok[c]);
	        } else {  // different line from old request

	        	Integer key = whichR;
	        	Object o = cache.get(key);
	        	// An unindexed line (offset -1) is neither read nor cached: it shows "?" until the
	        	// index reaches it.
	        	if (o == null) {	// not in cache , so read
	        		rawReadLine(whichR);
	        		if (bThisLineIsNotPrepared) return STR_NO;
	        		// The cache entry and oldTok share one array.
	        		cache.put(key, oldTok);
	        	} else {
	        		oldR = whichR;
	        		oldTok = (String[])o; 
	        	}
	        	result = new String(oldTok[c]);
	        }

	        return result;
	    } catch (java.lang.ArrayIndexOutOfBoundsException e) {
	        return STR_ERR;

	    } catch (Exception e) {
	    	e.printStackTrace();
	        return STR_ERR;
	    }
	}

    Map cache = null;

    //---------------------------------------------------------
    static final int MAX_POOL_SIZE = 200;

    // access-ordered map that evicts the least recently used line
    private void initCache() {
    	// With access order set, removeEldestEntry drops the least recently used row once a put
    	// takes the size past 200.
    	cache = new LinkedHashMap(MAX_POOL_SIZE+1, 0.75F, true) {
    		@Override
    		public boolean removeEldestEntry(Map.Entry eldest) {
    			return size() > MAX_POOL_SIZE;
    		}
    	};
    }

	int oldR = -1;
	String[] oldTok = null;

	final static String LSS = System.getProperty("line.separator","\n");
	final static char LS = LSS.charAt(0);

	private String TSS = "\t";
    private char TS = TSS.charAt(0);

    public void setColumnSeparator(String newSep) {
    	TSS = newSep;
    	TS = TSS.charAt(0);
    }
	boolean bThisLineIsNotPrepared = false;

	private void rawReadLine(final int r) throws Exception {

		final long fp = idx.getLineStart(r);
		bThisLineIsNotPrepared = false;
		if (fp < 0) {
			bThisLineIsNotPrepared = true;
			return;
		}

		raf = new RandomAccessFile(new java.io.File(fpath), "r");

		raf.seek(fp);
		// RandomAccessFile.readLine turns each byte into one char and stops at \n, \r or \r\n.
		String line = raf.readLine();

		// split treats TSS as a regex and drops trailing empty strings, so "a\tb\t\t" gives two
		// tokens and its third and fourth cells read as "".
		oldTok = line.split(TSS);

		oldR = r;

		raf.close();
		raf = null;
	}
}
