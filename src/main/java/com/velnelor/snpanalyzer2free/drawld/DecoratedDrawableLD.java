/*
 * Puts an LD figure in the center of a BorderLayout, with a blank panel 100 pixels tall above it.
 * It listens for the figure's resizes and keeps its own preferred size at the figure's width and
 * the figure's height plus that strip.
 */
package com.velnelor.snpanalyzer2free.drawld;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class DecoratedDrawableLD extends JComponent implements ComponentListener{
	
	public 
	DrawableLDWidthDistance figure = null;
	JPanel label = null;
			
	/**
	 * Field initializers run before this body, so the strip's preferred size starts at 0 by 100
	 * until the first resize.
	 */
	public DecoratedDrawableLD(DrawableLDWidthDistance _fig){
		figure = _fig;
		setLayout(new BorderLayout());
		label = new JPanel();
		label.setPreferredSize(new Dimension(myWidth,myMoreHeight));
		add(label,BorderLayout.NORTH);
		add(figure,BorderLayout.CENTER);
		figure.addComponentListener(this);
		
	}
	int myWidth = 0;
	int myHeight = 0;
	int myMoreHeight = 100;
	/**
	 * Example: a figure resized to 400 by 300 makes the strip 400 by 100 and this component's
	 * preferred size 400 by 400.
	 */
	public void componentResized(ComponentEvent e){		
		myWidth= figure.getWidth();
		myHeight= figure.getHeight() + myMoreHeight;
		label.setPreferredSize(new Dimension(myWidth,myMoreHeight));
		setPreferredSize(new Dimension(myWidth,myHeight));
	}
	public void componentMoved(ComponentEvent e) {}
	public void componentShown(ComponentEvent e) {}
	public void componentHidden(ComponentEvent e) {}
}
