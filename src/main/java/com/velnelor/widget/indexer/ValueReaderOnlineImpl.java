package com.velnelor.widget.indexer;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Vector;

/**
 * Reads cells by mapping a 100 KB window of the file and splitting one line at a time into tokens;
 * only the last line read is kept.
 */
public class ValueReaderOnlineImpl implements ValueReader {
	public Indexer idx = null;

	private String fpath = null;
	private long fsize = 0;
	RandomAccessFile raf = null;
	FileChannel roChannel = null;
	ByteBuffer buf = null;

	final int BufSize = 100 * 1024;

	int MAX_LINE_SIZE = 10 * 1024;

	final int MAX_TOK_SIZE = 1024;

	char[] cBuff = new char[MAX_TOK_SIZE]; // a token won't be bigger than MAX_TOK_SIZE

	long bufBegin = 0;

	/**
	 * Before the first map this is only a default; rawReadBuffer sets it to the real end of the
	 * window.
	 */
	long bufEnd = BufSize;

	static final String STR_NO = "?";
	static final String STR_ERR = "";

	/** CONSTRUCTOR
	 * 
	 * @param idx : which indexer manages this reader 
	 */
	public ValueReaderOnlineImpl(Indexer idx) {
		this.idx = idx;
		this.fpath = idx.fpath;

		if (!new File(fpath).exists())
			return;
		try {
			fsize = new File(fpath).length();
			raf = new RandomAccessFile(new File(this.fpath), "r");
			roChannel = raf.getChannel();

			rawReadBuffer(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** file is closed here in close() method
	 * 
	 */
	public void close() {
		try {
			if (buf != null)
				buf.clear();

			if (roChannel != null)
				roChannel.close();

			if (raf != null)
				raf.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			roChannel = null;
			raf = null;
			buf = null;
		}
	}

	private void rawReadBuffer(long startFp) throws Exception {
		long newBufSize = fsize - startFp;
		// Near the end of the file the window shrinks to what is left, e.g. 30 KB left maps 30 KB,
		// so bufEnd never passes fsize.
		newBufSize = Math.min(newBufSize, BufSize);
		buf = roChannel.map(FileChannel.MapMode.READ_ONLY, startFp,
				(int) newBufSize);
		bufBegin = startFp;
		bufEnd = startFp + newBufSize;
	}

	public String getValueAt(int r, int c) {
		try {
			int whichR = r;
			if (whichR != oldR) {
				// not found old; read line to tok
				rawReadLine(whichR);
			}
			// "?" marks a row whose start offset the Indexer does not yet know, as opposed to ""
			// for any failure.
			if (bThisLineIsNotPrepared) return STR_NO;
			return new String(oldTok[c]);
		} catch (Exception e) {
			// any failure yields the error marker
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

	private void rawReadLine(int r) throws Exception {
		// raf retrieve line start fp from Indexer object

		long fp = idx.getLineStart(r);
		bThisLineIsNotPrepared = false;
		if (fp < 0) {
			bThisLineIsNotPrepared = true;
			return;
		}

		// read line raw to token array
		if ((fp < bufBegin) || (fp >= (bufEnd))) {
			// new Line is not in current buffered lines; then load buffer
			rawReadBuffer(fp);
		}

		// Safe as int because the window is at most BufSize bytes long.
		int posInBuffer = (int) (fp - bufBegin);

		buf.position(posInBuffer);

		Vector tokVector = new Vector();

		int cBuffPos = 0;
		int nReadBytes = 0;
		boolean bFoundCR = false;

		try {
			while (true) {
				byte b = buf.get();

				// Each byte becomes one char, so multi-byte characters come out as separate chars
				// rather than decoded text.
				char c = (char) b;

				// A CR LF pair ends the line at the CR; the LF is then taken as the start of the
				// next line's offset only if the Indexer points there.
				if ( (c == LS) || (c == '\n') || (c == '\r') ) { // if end of line found
					// get last no token and exit
					String tok = new String(cBuff, 0, cBuffPos);
					tokVector.add(tok);
					bFoundCR = true;
					nReadBytes++;
					break;
				} else if (c == TS) { // if token separator found
					// get current token
					String tok = new String(cBuff, 0, cBuffPos);
					tokVector.add(tok);
					// reset cbuf position
					cBuffPos = 0;
					// return and continue for next token
					nReadBytes++;
					continue;
				} else {
					// A token longer than MAX_TOK_SIZE chars overflows cBuff and the read fails
					// with the error marker.
					cBuff[cBuffPos] = c;
					cBuffPos++;
					nReadBytes++;
				}
			}
		} catch (BufferUnderflowException neb) {
			bFoundCR = false;
		}

		if (!bFoundCR) {
			// Running out of mapped bytes exactly at the end of the file means the last line has
			// no line break, so its final token is still kept.
			if ((nReadBytes + fp) == fsize) {
				bFoundCR = true;
				// if it was last line of file
				// get last no token and exit
				String tok = new String(cBuff, 0, cBuffPos);
				tokVector.add(tok);
			} else if (bufBegin == fp) {
				// the line is longer than the whole window, so a new window at fp would not hold it
				throw new Exception("line " + r + " is longer than the read window");
			} else {
				// line split by buffers. read new buffer and try rawReadLine again
				rawReadBuffer(fp);
				rawReadLine(r);
				return;
			}
		}

		oldTok = new String[tokVector.size()];
		tokVector.toArray(oldTok);

		oldR = r;
		return;
	}

}
