/*
 * Demo frame showing a LogTextArea and a LogEditorPane; each is built with its own log file and so
 * redirects System.out and System.err in turn. The one button has three listeners: one prints a
 * single line, and two queue 1000 stdout lines and 1000 stderr lines on the event thread. Closing
 * the window switches the text area off.
 */
package com.velnelor.widget.logtextarea;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class TestLogTextArea extends JFrame{ 
	private LogTextArea area ;
	private LogEditorPane area2;
	
	public TestLogTextArea(){
		
		
	}
	
	public void initFrame(){
		registerWindowListener(this);
		
		// windowClosing still runs before the frame's exit on close.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		getContentPane().setLayout(new java.awt.BorderLayout());
		
	
		area = new LogTextArea("mylog.txt");
		// Built second, so the System.out it captures and wraps is the text area's redirect.
		area2 = new LogEditorPane("mylog2.txt");
		area2.setPreferredSize( new Dimension(300,300));
		
		getContentPane().add(new JScrollPane(area), java.awt.BorderLayout.CENTER);
		getContentPane().add(new JScrollPane(area2), java.awt.BorderLayout.NORTH);
		setLocation(100, 100);
		setSize(400, 200);
		
		JButton btn=new JButton("populate");
		getContentPane().add(btn,  java.awt.BorderLayout.SOUTH);
		
		btn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				// The thread printed is the event dispatch thread.
				System.out.println("hi "+ Thread.currentThread().toString());
				System.out.flush();
				System.err.flush();
			}
		});
		
		btn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				// The loop runs later on the event thread, so the windows repaint only after all
				// 1000 lines are written.
				SwingUtilities.invokeLater(new Runnable(){
					public void run() {
				for (int i=0; i < 1000; i++) { 
						System.out.println("-yaho "+i+"\t"+ Thread.currentThread().toString());
						System.out.flush();
						try {
							// Asks for a pause of 0 ms plus 10 ns.
							Thread.sleep(0,10);
						} catch (Exception e) {
							e.printStackTrace();
						}
						}
		


					}
				});
			}
		});
		
		btn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				SwingUtilities.invokeLater(new Runnable(){
					public void run() {

						for (int i=0; i < 1000; i++) {
						System.err.println(" ohay "+i+"\t"+ Thread.currentThread().toString());
						System.err.flush();
						try {
							Thread.sleep(0,10);
						} catch (Exception e) {
							e.printStackTrace();
						}
						}

									}
				});
					}
		});
	}
	
	/**
	 * Only windowOpened and windowClosing do anything; the other callbacks are empty.
	 */
	public void registerWindowListener(JFrame frame){
		frame.addWindowListener(new WindowListener(){
			
			  public void windowOpened(WindowEvent e ){
				  System.out.println("asasa");
			  };
			  
			  public void windowIconified(WindowEvent e ){
				
				  ;};
			  
			  public void windowDeiconified(WindowEvent e ){
				
				  ;};
			  
			  public void windowDeactivated(WindowEvent e ){
				
				  ;};
			  
			  public void windowClosing(WindowEvent e ){
				  System.out.println("before restore");
				  // Only the text area is switched off: it puts back the streams it found when it
				  // was built.
				  area.off();
				  System.out.println("after restore");
				  ;};
			  
			  public void windowClosed(WindowEvent e ){
				
				  ;};
			  
			  public void windowActivated(WindowEvent e ){
				
				  ;};
			
			
		});
	}
	

	public  static void main(String[] args ){
		// Builds and shows the frame on the main thread.
		TestLogTextArea m = new TestLogTextArea();
		m.initFrame();
		m.setVisible(true);
		
	}

}
