/*
 * Output stream for a LogTextPane: each write goes to the pane's append and, when a path is given,
 * to a file opened for appending. Text reaches the file on flush() or close(), and close() ends
 * the file with a marker line.
 */
package com.velnelor.widget.logtextarea;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;

public class TextPaneOutputStream extends OutputStream
{
    private LogTextPane textControl;
	private String logFilePath=null;
	private BufferedWriter logFileOut=null;

    public TextPaneOutputStream(LogTextPane control, String _logFilePath)
    {
        textControl = control;
        logFilePath = _logFilePath ;
 	try {
  
	    // With a null path, or when opening fails and only the stack trace is printed, logFileOut
	    // stays null and writes go to the pane only.
	    if(logFilePath != null) {
			logFileOut = new
      			BufferedWriter(new FileWriter(logFilePath, true));
		}
 	} catch(IOException e)
 	{
   		e.printStackTrace();
   	}
	}

    public void write(byte[] buf, int off, int len) throws IOException
    {
        final String line = new String(buf, off, len);
    

        // LogTextPane.append(String) shows the text red and moves the caret to the end itself.
        textControl.append(line);
        if(logFileOut != null)
        {
          
            logFileOut.write(line);
        }
        buf = null;
    }

    public void write(byte[] buf) throws IOException
    {
        write(buf, 0, buf.length);
    }

    public void write(int b) throws IOException
    {
        // The byte is shown as the char with that code, e.g. 65 becomes 'A'.
        textControl.append(String.valueOf((char)b));
        if(logFileOut != null)
        {
            logFileOut.write(b);
        }
    }
    public void flush() throws IOException
    {
        // OutputStream's own flush does nothing; only the file buffer is pushed out.
        super.flush();
        if(logFileOut != null)
        {
            logFileOut.flush();
        }
    }



	public void close() throws IOException {
		super.close();
		try {
			System.out.println("will close");
			// The marker goes only to the file, and any failure while writing or closing it is
			// swallowed.
			if(logFileOut != null)
		    {
				logFileOut.newLine();
				logFileOut.write("#Terminate dumping STDIO/STDERR");
				logFileOut.newLine();
				logFileOut.flush();
		    	logFileOut.close();
		    }


			

		}
		catch (Exception ignored) {
		}
	}
}
