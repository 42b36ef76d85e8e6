package com.velnelor.widget.indexer;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * Reads cells of a delimited text file by row and column, using the line start offsets from the
 * Indexer and keeping up to MAX_POOL_SIZE split lines in a ring pool.
 */
public class ValueReaderLineCacheImpl implements ValueReader
{
	public Indexer idx = null;
	private String fpath = null;
	RandomAccessFile raf = null;

	static final String STR_NO = "?";
	static final String STR_ERR = "";

	static final int MAX_POOL_SIZE = 200;

	/** CONSTRUCTOR
	 * 
	 * @param idx : which indexer manages this reader 
	 */
	public ValueReaderLineCacheImpl(Indexer idx)
	{
		this.idx = idx;
		this.fpath = idx.fpath;

		if (!new File(fpath).exists())
			return;

		try
		{
			raf = new RandomAccessFile( new File(this.fpath), "r" );
			initPool();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/** file is closed here in close() method
	 * 
	 */
	public void close()
	{
		try
		{
			if ( raf!=null ) raf.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			raf = null;
		}
	}

	public String getValueAt(int r, int c) {
		try {
			int whichR = r;
			// The last row read is checked first, so repeated reads of cells in one row never scan
			// the pool.
			if (whichR == oldR) {
				return new String(oldTok[c]);
			} else {
				// not found old; read line to tok
				int found = findLineInPool(whichR);
				if ( found < 0 ) {
					// not found in pool
					rawReadLine(whichR);
					// A row the index has not reached is neither read nor pooled.
					if (bThisLineIsNotPrepared) return STR_NO;
					// The pool stores the same array as oldTok, so a later change to that array
					// would show up in the pool too.
					PushLineToPool( whichR, oldTok );
					oldR = whichR;
				} else {
					// found in pool
					oldR = whichR;
					oldTok = tokenPool[ found ];
				}
				return new String(oldTok[c]);
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			// A column beyond the end of the row gives the empty error marker.
			return STR_ERR;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return STR_ERR;
	}

	/*
	 * Line Buffering Pool
	 */
	int nextSlotNo = 0;
	int[] lineNumberPool = new int[ MAX_POOL_SIZE ];
	String[][] tokenPool = new String[ MAX_POOL_SIZE ][];
	private void initPool() {
		for ( int i=0; i<MAX_POOL_SIZE; i++ ) {
			lineNumberPool[i] = -1;
			tokenPool[i] = null;
		}
		nextSlotNo = 0;
	}

	private int findLineInPool( int r ) {
		for ( int i=0; i<MAX_POOL_SIZE; i++ ) {
			// Slots still holding -1 from initPool never match, since row numbers start at 0.
			if ( lineNumberPool[i] >= 0 && lineNumberPool[i] == r ) {
				return i; // return slot no of this line number
			}
		}
		return -1; // not found
	}

	private int PushLineToPool( int lineNo, String[] tok ) {
		int thisSlotNo = nextSlotNo;
		lineNumberPool[ thisSlotNo ] = lineNo;
		tokenPool[ thisSlotNo ] = tok;

		// The ring overwrites the oldest slot: with 200 slots, the 201st distinct line goes into
		// slot 0.
		nextSlotNo = nextSlotNo + 1;
		if ( nextSlotNo >= MAX_POOL_SIZE )
			nextSlotNo = 0;
		return thisSlotNo; // slot, this line is saved on
	}

	// current cached line number
	int oldR = -1;
	String[] oldTok = null;
	
	static final String LSS = System.getProperty("line.separator", "\n");
	static final char LS = LSS.charAt(0);
	
	private String TSS = "\t"; 
	private char TS = TSS.charAt(0);
	/** set Column Separator for this file 
	 *  tab is default, if user want to override use this method 
	 */
	public void setColumnSeparator( String newSep ) {
		TSS = newSep;
		TS = TSS.charAt(0);
	}

	boolean bThisLineIsNotPrepared = false;

	/** resolve r line of this csv read by tokens and make strings from them 
	 * 
	 * @param r : line number to read
	 * @throws Exception 
	 */
	private void rawReadLine(int r) throws Exception {

		// raf retrieve line start fp from Indexer object
		long fp = idx.getLineStart( r );

		bThisLineIsNotPrepared = false;
		if ( fp<0 ) {
			bThisLineIsNotPrepared = true;
			return;
		}
		raf.seek( fp );

		String line = raf.readLine();

		// split takes TSS as a regular expression, so a separator such as "|" or "." needs
		// escaping before setColumnSeparator.
		oldTok = line.split( TSS );
		oldR = r;
		return;
	}

}
