package com.velnelor.widget.indexer;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Vector;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Same line reader as ValueReaderOnlineImpl, but a background task closes the file after it has
 * been idle, and the next read opens it again.
 */
public class ValueReaderPeriodicOnlineImpl implements ValueReader
{
	public Indexer idx = null;

	private String fpath = null;
	private long fsize = 0;
	RandomAccessFile raf = null;
	FileChannel roChannel = null;
	ByteBuffer buf = null;

	final int BufSize = 100*1024;

	int MAX_LINE_SIZE = 10*1024;

	final int MAX_TOK_SIZE = 1024;

	char[] cBuff = new char[MAX_TOK_SIZE]; // a token won't be bigger than MAX_TOK_SIZE

	long bufBegin = 0;
	long bufEnd = BufSize;

	static final String STR_NO = "?";
	/**
	 * Unlike the other readers, failures show as "&" here, not as an empty string.
	 */
	static final String STR_ERR = "&";

	private void closeFile()
	{
		System.out.println("closeFile()");
		
		try
		{
			if (buf!=null)  buf.clear();
			if (roChannel!=null) roChannel.close();
			if (raf!=null) raf.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			roChannel = null;
			raf = null;
			buf = null;
		}
		// Clearing the access time lets the idle check see the file as long unused until it is
		// opened again.
		lmfFileAccess = 0;
	}
	private FileChannel getOrCreateFileChannel()
	{
		try
		{
			if (raf==null)
			{
				raf = new RandomAccessFile( new File(this.fpath), "r" );
				roChannel = raf.getChannel();
				// Marking the access time on open stops the idle task from closing a file that was
				// just opened.
				lmfFileAccess = System.currentTimeMillis();
			}
			return roChannel;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}

	}

	/** CONSTRUCTOR
	 * 
	 * @param idx : which indexer manages this reader 
	 */
	public ValueReaderPeriodicOnlineImpl(Indexer idx)
	{
		this.idx = idx;
		this.fpath = idx.fpath;

		if (!new File(fpath).exists())  return;
		
		try
		{
			fsize = new File(fpath).length();
			
			this.getOrCreateFileChannel();

			rawReadBuffer(0);
			
			registerRAFClosingTask();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/** file is closed here in close() method
	 * 
	 */
	public void close() {
		unregisterRAFClosingTask();
		closeFile();
		System.out.println("ValueReader raf closed");
	}

	private void rawReadBuffer( long startFp ) throws Exception
	{
			long newBufSize = fsize - startFp;
			newBufSize = Math.min(newBufSize, BufSize);
			buf = this.getOrCreateFileChannel().map( FileChannel.MapMode.READ_ONLY, startFp , (int) newBufSize );
			
			bufBegin = startFp;
			bufEnd = startFp + newBufSize;
			
			// The mapped buffer can still be read after the channel is closed, so the access time
			// is only renewed when data is used.
			lmfFileAccess = System.currentTimeMillis();
	}

    public synchronized String getValueAt( int r, int c ) {
		try
		{
			int whichR = r;
			if ( whichR != oldR ) {
				// not found old; read line to tok
				rawReadLine( whichR );
			}
			if ( bThisLineIsNotPrepared ) return STR_NO;

			lmfFileAccess = System.currentTimeMillis();
			return new String(oldTok[c]);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
        return STR_ERR;
    }

	// current cached line number
	int oldR = -1;
	String[] oldTok = null;
	
	static final String LSS = System.getProperty("line.separator", "\n");
	static final char LS = LSS.charAt(0);
	
	private String TSS ="\t"; 
	private char TS = TSS.charAt(0);
	/** set Column Separator for this file 
	 *  tab is default, if user want to override use this method 
	 */
	public void setColumnSeparator( String newSep ) {
		TSS = newSep;
		TS = TSS.charAt(0);
	}
	
	boolean bThisLineIsNotPrepared = false;

	private void rawReadLine( int r ) throws Exception
	{
		lmfFileAccess = System.currentTimeMillis();
		
		// raf retrieve line start fp from Indexer object

		long fp = idx.getLineStart( r );
		bThisLineIsNotPrepared = false;
		if ( fp<0 ) {
			bThisLineIsNotPrepared = true;
			return;
		}

		// read line raw to token array
		if ( (raf==null) || (fp<bufBegin) || (fp>=(bufEnd)) ) {
			// file was closed or new Line is not in current buffered lines; then load buffer
			rawReadBuffer( fp );
		}

		int posInBuffer =(int)( fp - bufBegin );

		buf.position( posInBuffer );

		Vector tokVector = new Vector();

		int cBuffPos = 0;
		int nReadBytes = 0;
		boolean bFoundCR = false;
		
		try
		{
			while (true)
			{
				byte b = buf.get();
				
				char c = (char) b;

				if ( (c == LS) || (c == '\n') || (c == '\r') ) { // if end of line found
				    // get last no token and exit
				    String tok = new String( cBuff , 0 , cBuffPos );
				    tokVector.add( tok );
				    bFoundCR = true;
				    nReadBytes++;
				    break;
				} else if ( c == TS ) { // if token separator found
					// get current token
				    String tok = new String( cBuff , 0 , cBuffPos );
				    tokVector.add( tok );
				    // reset cbuf position
				    cBuffPos = 0;
				    // return and continue for next token
				    nReadBytes++;
				    continue;
				} else {
				    cBuff[ cBuffPos ] = c;
				    cBuffPos++;
					nReadBytes++;
				}
			}
		}
		catch (BufferUnderflowException neb)
		{
			bFoundCR = false;
		}
		
		if (!bFoundCR)
		{
			if ( (nReadBytes+fp) == fsize )
			{
				bFoundCR = true;
				// if it was last line of file
			    // get last no token and exit
			    String tok = new String( cBuff , 0 , cBuffPos );
			    tokVector.add( tok );
			}
			else if ( bufBegin == fp )
			{
				// the line is longer than the whole window, so a new window at fp would not hold it
				throw new Exception( "line " + r + " is longer than the read window" );
			}
			else
			{
				// line split by buffers. read new buffer and try rawReadLine again
				rawReadBuffer( fp );
				rawReadLine( r );
				return;
			}
		}
		
		oldTok= new String[tokVector.size()];
		tokVector.toArray(oldTok);
		
		oldR = r;

		lmfFileAccess = System.currentTimeMillis();
	}

	private long lmfFileAccess = 0;
	private ScheduledThreadPoolExecutor fileUsageMonitor = null;

	private Runnable fileUsageRunnable = null;
	
	/** periodically closes the file once it has been idle for a while */
	private void registerRAFClosingTask()
	{
		int delay = 1000;
		int period = 500;
		// With a 500 ms period and 800 ms idle limit, a file is closed about 0.8 to 1.3 s after
		// its last read.
		long MAX_IDLE_MTIC = 800;
		
		fileUsageRunnable = new Runnable()
		{

			public void run()
			{
				long thisTime = System.currentTimeMillis();

				// This runs on the pool thread while reads run on the caller's thread, so the
				// close waits for a read in progress (both lock this reader).
				if ( (thisTime-lmfFileAccess)>MAX_IDLE_MTIC )
				{
					synchronized (ValueReaderPeriodicOnlineImpl.this)
					{
						if (raf!=null)
						{
							closeFile();
						}
					}
				}
				else
				{
					System.out.println("sli["+(thisTime-lmfFileAccess));
				}
			}

		};
		
		// One periodic task runs here; the extra core threads in the pool stay idle.
		fileUsageMonitor = new ScheduledThreadPoolExecutor(3);
		 
		fileUsageMonitor.scheduleAtFixedRate( fileUsageRunnable , delay,
		                   period, TimeUnit.MILLISECONDS);
	}
	
	private void unregisterRAFClosingTask()
	{
		if (fileUsageMonitor!=null) {
			// shutdown alone would already stop future runs of the periodic task; remove drops it
			// from the queue right away.
			fileUsageMonitor.remove(fileUsageRunnable);
			fileUsageMonitor.shutdown();
		 }
	}
	
}
