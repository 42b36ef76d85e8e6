/*
 * JTextArea log that redirects System.out and System.err as LogEditorPane does, but through its
 * own stream subclass that scrolls to the end after each array write. Text is unstyled. on(),
 * off() and setLogStream switch the redirection with the same isOn flag.
 */
package com.velnelor.widget.logtextarea;

import java.awt.Color;
import java.io.IOException;
import java.io.PrintStream;

import javax.swing.JTextArea;

public class LogTextArea extends JTextArea implements AbstractLogComponent{
	public void clear() {
		super.setText("");
	}
	
	private PrintStream logStream = null;
    public void setLogStream(PrintStream _ls) {
        // Installing another stream first undoes any active redirection.
        if ( isOn ) off();
        logStream = _ls;
    }
    public PrintStream getLogStream() {
        return logStream;
    } 
	
	public LogTextArea(String logPath) {
		super();
		// Redirects at once, as LogEditorPane does, so it is on.
		old_out = register(this,logPath);
		isOn = true;
		savedLogFilePath = logPath;
	}

	public void append(Color c,String s) {
		// plain text area: the color is ignored
		append(s);
	}
	
	public int scroll2last(){
		int len= this.getDocument().getLength();
		// Moving the caret to the end scrolls there, as LogTextPane does.
		setCaretPosition(len);
		return len;
	}
	
	public LogTextArea() {
		this(null);
	}

	public PrintStream[] old_out =null;  
	boolean isOn=false;
	private String savedLogFilePath=null;
	public void on() {
	    if ( !isOn ) { 
            PrintStream[] out_oldnew = register(this,savedLogFilePath);
            // Only the two replaced streams are kept for off(); the third entry is the live
            // redirect stream.
            old_out = new PrintStream[]{out_oldnew[0],out_oldnew[1]} ;
            logStream =out_oldnew[2];
            isOn=true;
	    }
	}

	/**
	 * Stream that moves the caret to the end of the area after the base class has written the
	 * text.
	 */
	private static class MyTextAreaOutputStream extends LogComponentOutputStream {
		private AbstractLogComponent textControl;

		public MyTextAreaOutputStream(LogTextArea control, String _logFilePath) {
			super(control, _logFilePath);
			textControl = control;
		}

		public void write(byte b) throws IOException {
			super.write(b);
			textControl.scroll2last();
		}


		public void write(byte[] buf, int off, int len)
			throws IOException {
			// The base write appends first, so the scroll sees the new document length.
			super.write(buf, off, len);
			
			textControl.scroll2last();
		}
	}

	/**
	 * Same steps as LogEditorPane.register, without the confirmation line on the saved System.err.
	 */
	private static PrintStream[] register(LogTextArea txtConsole,String logFilePath) {
		// The second branch wraps the System.out current now, which is the previous redirect if
		// another component registered first.
		final PrintStream out = new TeeStream(new PrintStream(new MyTextAreaOutputStream(txtConsole,
					logFilePath)) , new PrintStream(System.out));

		PrintStream[] old = new PrintStream[3];
		old[0]= System.out;
		System.setOut(out);
        old[1]= System.err;
		System.setErr(out);
		System.err.println("#Start dumping STDIO/STDERR");
		old[2]=out;

		return old;
	}
	/**
	 * Only indexes 0 and 1 are read; index 2 is ignored.
	 */
	private static void restore(PrintStream[] old) {
		System.setOut(old[0]);
		System.setErr(old[1]);
	}
	
	public void off() {
	
		if ( isOn ) {
			restore(old_out);
			isOn=false;
		}
	}

}
