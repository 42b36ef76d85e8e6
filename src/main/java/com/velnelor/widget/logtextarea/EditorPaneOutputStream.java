/*
 * Output stream that decodes each chunk of bytes to a String and hands it to a LogEditorPane. When
 * a log path is given, the same text also goes to a file opened for appending. The BufferedWriter
 * holds that text until flush() or close(), and close() ends the file with a marker line.
 */
package com.velnelor.widget.logtextarea;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;

public class EditorPaneOutputStream extends OutputStream
{
    private LogEditorPane textControl;
	private String logFilePath=null;
	private BufferedWriter logFileOut=null;

    public EditorPaneOutputStream(LogEditorPane control, String _logFilePath)
    {
        textControl = control;
        logFilePath = _logFilePath ;
 	try {
  
	    // With a null path, or when opening fails and only the stack trace is printed, logFileOut
	    // stays null and every write goes to the pane alone.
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
        // Decoded with the platform default charset; the pane receives the text before the file
        // does.
        final String line = new String(buf, off, len);
    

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
        // OutputStream's own flush does nothing, so only the file buffer is actually pushed out
        // here.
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
			// The marker is written only to the file, and any failure while writing or closing it
			// is swallowed.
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
