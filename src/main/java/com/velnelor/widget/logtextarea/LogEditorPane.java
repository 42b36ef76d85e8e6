/*
 * Swing editor pane that takes over System.out and System.err. register() builds a TeeStream over
 * a LogComponentOutputStream into this pane and a PrintStream on the System.out current at that
 * moment, installs it as both streams and returns the replaced ones. on() and off() re-register or
 * put the saved streams back, and isOn keeps either from running twice in a row. Lines starting
 * with # are shown blue, all others black.
 */
package com.velnelor.widget.logtextarea;

import java.awt.Color;
import java.io.PrintStream;

import javax.swing.JEditorPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

public class LogEditorPane extends JEditorPane implements AbstractLogComponent {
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

	public LogEditorPane(String logPath) {
		super();
	    setContentType("text/html");
		// Redirects System.out and System.err as soon as the pane is built, so it is on and off()
		// puts them back.
		old_out = register(this,logPath);
		isOn = true;

		// Kept so on() can register again; the new stream reopens this path without appending, so
		// earlier file contents are replaced.
		savedLogFilePath = logPath;
	}

	public void append(String s){
		 
		// Null falls to the black branch; "#Start dumping STDIO/STDERR" would be shown blue.
		if (s!= null && s.startsWith("#")) {
			append(Color.blue,s);
		} else {
			append(Color.black,s);
		}
	}

	public int scroll2last(){
		int len= this.getDocument().getLength();
		setCaretPosition(len);
		return len;
	}

	public void append(Color c, String s) { 
		StyleContext sc = StyleContext.getDefaultStyleContext();
		AttributeSet aset = sc.addAttribute(SimpleAttributeSet.EMPTY, StyleConstants.Foreground, c);
		// Text is inserted at the current document length, so it always lands after what is shown.
		int len = scroll2last();
		try { 
		getDocument().insertString(len, s, aset);
		} catch(Exception e) {
		    System.out.println("err");
		};
	}

	public LogEditorPane() {
		this(null);
	}

	/**
	 * The constructor stores all three entries register() returns, on() only the first two;
	 * restore() reads just indexes 0 and 1.
	 */
	public PrintStream[] old_out = null;
	boolean isOn = false;
	private String savedLogFilePath = null;

	public void on() {
		if (!isOn) {
			// Array order is previous out, previous err, new stream.
			PrintStream[] out_oldnew = register(this, savedLogFilePath);
			old_out = new PrintStream[] { out_oldnew[0], out_oldnew[1] };
			logStream = out_oldnew[2];
			isOn = true;
		}
	}

	private static PrintStream[] register(LogEditorPane txtConsole,String logFilePath) {
		PrintStream out = new TeeStream(new PrintStream(new LogComponentOutputStream(txtConsole, logFilePath)), new PrintStream(System.out));
		PrintStream[] old = new PrintStream[3];
		// Each original is saved before it is replaced; out and err then share the one new stream.
		old[0] = System.out;
		System.setOut(out);
		old[1] = System.err;
		System.setErr(out);
		System.err.println("#Start dumping STDIO/STDERR");
		old[2] = out;

		// Written to the saved System.err, so this confirmation does not pass through the new
		// stream.
		old[1].println("Successfully redirected output to " + txtConsole);
		return old;
	}

	private static void restore(PrintStream[] old) {
		// If another component redirected after this one, its streams are replaced as well.
		System.setOut(old[0]);
		System.setErr(old[1]);
	}

	public void off() {
		if (isOn) {
			restore(old_out);
			isOn = false;
		}
	}
}
