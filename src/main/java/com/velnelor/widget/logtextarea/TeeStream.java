/*
 * Duplicates output: every byte written goes first through the PrintStream built on first, then
 * the same bytes go to second; flush and close reach both streams in that order.
 */
package com.velnelor.widget.logtextarea;

import java.io.PrintStream;

/**
 * A PrintStream that writes everything to two streams.
 */
public class TeeStream extends PrintStream {
	private PrintStream second;

	public TeeStream(PrintStream first, PrintStream second) {
		super(first);
		this.second = second;
	}

	public void write(int b) {
		super.write(b);
		second.write(b);
	}

	public void write(byte[] buf, int off, int len) {
		super.write(buf, off, len);
		second.write(buf, off, len);
	}

	public void flush() {
		super.flush();
		second.flush();
	}

	public void close() {
		super.close();
		second.close();
	}
}
