/*
 * Builds the analysis-log screen: a gradient title strip on top and a read-only, black-and-yellow
 * LogTextArea for the log file in the center. FillJPanel stores the applet, asks it to resize its
 * window, then takes the log path from the first element of filePath. Typing a lowercase 'x' in
 * the text area clears what it shows.
 */
package com.velnelor.snpanalyzer2free;

import com.velnelor.widget.logtextarea.AbstractLogComponent;
import com.velnelor.widget.logtextarea.LogTextArea;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

public class ViewLog implements ViewGenerator{
	Snpanalyzer2 applet;
	private AbstractLogComponent area;
	static final Color [] colors ={
		Color.black,
		Color.red,
		Color.green,
		Color.blue,
		Color.yellow,
		Color.cyan,
		Color.gray,
		Color.DARK_GRAY,
		Color.magenta
    };
    static int nextColor = 0;

    /**
     * Pins a component to exactly w by h by giving the same Dimension as size, preferred, minimum
     * and maximum size, so layouts can neither stretch nor shrink it. It also advances nextColor
     * through the nine entries of colors, wrapping from 8 back to 0.
     */
    private static void resizeComponent(JComponent c, int w, int h) {
        
    	Dimension d = new Dimension(w, h);
        c.setSize(d.width, d.height);
        c.setPreferredSize(d);
        c.setMinimumSize(d);
        c.setMaximumSize(d);
        c.setAlignmentX(0.0f);
        
        if (c instanceof JButton) {
            ((JButton)c).setHorizontalAlignment(SwingConstants.LEFT);
        }
        nextColor++;
        
        if(nextColor >= colors.length)nextColor = 0;
    }
    
	/**
	 * filePath must have at least one element, or reading index 0 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public  JPanel  FillJPanel(Snpanalyzer2 _applet,String filePath[]){
		applet = _applet;
		applet.ResizeWindow();
		String logPath = filePath[0];		
				
		JPanel root = new JPanel();
		root.setLayout(new BorderLayout());		
		
				
		GradientPanel logoPane = new GradientPanel();
		logoPane.setColor1(Color.white);logoPane.setColor2(Color.DARK_GRAY);
		logoPane.setLayout(new BorderLayout());
		
		JLabel logoPaneTitle = new JLabel("<html><h3>Analysis Log</h3></html>",
				IconPool.getImageIcon("prep.png",applet),JLabel.LEFT);
		logoPaneTitle.setVerticalAlignment(SwingConstants.TOP);
		logoPane.add(logoPaneTitle,BorderLayout.NORTH);
		
		root.add(logoPane,BorderLayout.NORTH);
		
		
		LogTextArea textArea = new LogTextArea(logPath);
		// Kept in a field so the component outlives this call.
		area = textArea;
		
		
		
		textArea.setTabSize(1);				
				
		
		textArea.setFont(new Font("Verdana",Font.PLAIN,10));
		textArea.setBackground(Color.black);
		textArea.setForeground(Color.yellow);
		// Read-only stops user edits, but setText in the key listener still replaces the content.
		textArea.setEditable(false);
				
		//Typing 'x' clears the log view
		textArea.addKeyListener(new KeyListener() {

			public void keyReleased(KeyEvent e) {
			}

			public void keyPressed(KeyEvent e) {
			}

			public void keyTyped(KeyEvent e) {
				// The listener is only added to textArea, so the source is always that object; the
				// cast relies on LogTextArea being a JTextArea.
				JTextArea src = (JTextArea)e.getSource();
				// Only lowercase 'x' matches; 'X' and other keys leave the text unchanged.
				if('x' == e.getKeyChar() ){
					src.setText("");
				}				
			}
			
		});
						
		
		root.add(textArea, BorderLayout.CENTER);
		return root;				
	}
}
