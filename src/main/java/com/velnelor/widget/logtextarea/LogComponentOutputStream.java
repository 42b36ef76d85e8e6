/*
 * Output stream that feeds any AbstractLogComponent and, when a path is given, a log file that is
 * emptied on open. The LogTextArea and LogTextPane stream classes extend it and add scrolling.
 */
package com.velnelor.widget.logtextarea;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;

public class LogComponentOutputStream extends OutputStream {
	private AbstractLogComponent textControl;
	private String logFilePath = null;
	private BufferedWriter logFileOut = null;

	public LogComponentOutputStream(AbstractLogComponent control, String _logFilePath) {
		textControl = control;
		logFilePath = _logFilePath;
		try {

			if (logFilePath != null) {
				// false opens the file without appending, so each new stream replaces what an
				// earlier one wrote to the same path.
				logFileOut = new BufferedWriter(new FileWriter(logFilePath, false));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void write(byte[] buf, int off, int len) throws IOException {
		final String line = new String(buf, off, len);

// Any Exception or Error from the component is dropped so the file still receives the text.
try {
		textControl.append(line);
	} catch (Exception ee) {
	    
	} catch (Error ee) {
		
	}
		if (logFileOut != null) {

			logFileOut.write(line);
		}
		buf = null;
	}

	public void write(byte[] buf) throws IOException {
		write(buf, 0, buf.length);
	}

	/**
	 * Each byte is shown as the char with that code, e.g. 10 becomes a newline.
	 */
	public void write(int b) throws IOException {
		textControl.append(String.valueOf((char) b));
		if (logFileOut != null) {
			logFileOut.write(b);
		}
	}

	public void flush() throws IOException {
		super.flush();
		if (logFileOut != null) {
			logFileOut.flush();
		}
	}

	public void close() throws IOException {
		super.close();
		try {
			System.out.println("will close");
			// The closing marker goes only to the file; failures here are swallowed.
			if (logFileOut != null) {
				logFileOut.newLine();
				logFileOut.write("#Terminate dumping STDIO/STDERR");
				logFileOut.newLine();
				logFileOut.flush();
				logFileOut.close();
			}

		} catch (Exception ignored) {
		}
	}
}
