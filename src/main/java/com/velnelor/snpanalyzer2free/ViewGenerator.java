/*
 * Contract for views that build a panel from applet and paths.
 */
package com.velnelor.snpanalyzer2free;

import javax.swing.JPanel;

public interface ViewGenerator 
{
	static final boolean bBorder=true;
	public JPanel FillJPanel(Snpanalyzer2 applet,String[] filePath);
}
