/*
 * Builds the preprocessing screen: a gradient title strip above a task pane with one expanded
 * group holding an Execute button and a two-column grid of quality-control options. Each option
 * widget comes from applet.pref for a preference key (imputation, sample and SNP missing-genotype
 * cutoffs, minor allele frequency, HWE p-value, Bonferroni correction). Pressing Execute calls
 * applet.menuListener.action_prep(). FillJPanel sets the applet field before calling
 * FillOptionPane, which depends on that order because it reads applet for the icon, the
 * preferences and the button listener.
 */
package com.velnelor.snpanalyzer2free;

import com.l2fprod.common.swing.JTaskPane;
import com.l2fprod.common.swing.JTaskPaneGroup;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

public class ViewPreprocessing implements ViewGenerator{
	Snpanalyzer2 applet;
	static final boolean bBorder = true;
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
     * Forces a component to a fixed w by h by setting size, preferred, minimum and maximum to one
     * Dimension. It also steps nextColor round the nine colors, going back to 0 after index 8.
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
     * Returns a transparent panel with the Execute button on top and the option grid below. Each
     * block adds exactly two children, a label or widget plus a partner or pad, so the
     * SpringLayout grid gets layoutLineCount rows of two cells.
     */
    private JPanel FillOptionPane(){
    	JPanel opt = new JPanel(); 
		opt.setLayout(new BorderLayout());
		opt.setOpaque(false);
		
		JLabel label = null;
		JComboBox combo = null;
		JComponent fill = null;
		Font small10Font = new Font("verdana",Font.PLAIN,10);
		
		
		
		//"Run" Button Top side		
		JPanel RunPane = new JPanel();
		RunPane.setOpaque(false);
		RunPane.setLayout(new FlowLayout());
		JButton btnOk = new JButton("Execute",
				IconPool.getImageIcon("run.png",applet));
		RunPane.add(btnOk);		
		// Sets a fixed preferred width of 280 and height of 24 so the FlowLayout gives the button
		// that size.
		btnOk.setPreferredSize(new Dimension(280,24));
		btnOk.addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent e) {
				// Reads applet at click time, so it uses whatever applet FillJPanel last stored.
				applet.menuListener.action_prep();
			}
        } );
				
		opt.add(RunPane,BorderLayout.NORTH);		
			
		
		//Option Side
		JPanel PrepOpt = new JPanel();
		PrepOpt.setOpaque(false);
		PrepOpt.setBorder(BorderFactory.createTitledBorder("Preprocessing Option"));
		PrepOpt.setLayout(new SpringLayout());
				
		opt.add(PrepOpt,BorderLayout.CENTER);
		
		// Incremented once before each row block; after the six blocks it is 6 and gives the row
		// count for makeCompactGrid.
		int layoutLineCount = 0;
		layoutLineCount ++;
		{
			
			//Imputation check box
			JCheckBox checkImputation = 
				applet.pref.Create_JCheckBoxReturnsIndex("imputation.replace",
						"Replace Missing Genotype with Hetero Genotype.");								
			PrepOpt.add(checkImputation);
			checkImputation.setOpaque(false);
			
			// Empty label filling the second column so the checkbox row still has two cells.
			label = new JLabel();PrepOpt.add(label);//pad Slot
		}
	
		layoutLineCount ++;
		{
			
			//Sample MF section
			label = new JLabel("<html>&nbsp;&nbsp;" +
					"<b>Delete Sample with Missing Genotype Frequency Over:</b></html>");
			label.setFont(small10Font);
			PrepOpt.add(label);
		
			//MF list
			combo = applet.pref.Create_JComboBoxReturnsText("flagging.sampleMgf");			
			combo.setFont(small10Font);
			PrepOpt.add(combo);
		}
		layoutLineCount ++;
		{	
			//SNP MF section
			label = new JLabel("<html>&nbsp;&nbsp;" +
					"<b>Delete SNP with Missing Genotype Frequency Over:</b></html>");
			label.setFont(small10Font);
			PrepOpt.add(label);
		
			//MF list
			combo = applet.pref.Create_JComboBoxReturnsText("flagging.snpMgf");			
			combo.setFont(small10Font);
			PrepOpt.add(combo);
		}				
		layoutLineCount ++;
		{									
		
			//SNP MAF
			label = new JLabel("<html>&nbsp;&nbsp;" +
					"<b>Delete SNP with Minor Allele Frequency Below:</b></html>");
			label.setFont(small10Font);
			PrepOpt.add(label);
		
			//MAF list
			combo = applet.pref.Create_JComboBoxReturnsText("flagging.maf");
			combo.setFont(small10Font);
			PrepOpt.add(combo);
		}
		
		layoutLineCount ++;	
		{
			//SNP p-value
			label = new JLabel("<html>&nbsp;&nbsp;" +
					"<b>Delete SNP by HWE p-value Below:</b></html>");
			label.setFont(small10Font);
			PrepOpt.add(label);
		
			//p-value list
			combo = applet.pref.Create_JComboBoxReturnsText("flagging.hwe");			
			combo.setFont(small10Font);
			PrepOpt.add(combo);
		}		
		layoutLineCount ++;
		{
			// Wraps the Bonferroni checkbox in a left-flowing panel behind a spacer label so it
			// sits indented under the HWE row.
			JPanel panelIndent = new JPanel(new FlowLayout(FlowLayout.LEFT));
			panelIndent.setOpaque(false);
			label = new JLabel("<html>&nbsp;&nbsp;&nbsp;&nbsp;</html>");			
			combo.setFont(small10Font);
			panelIndent.add(label);
			
			//multiple test correction
			JCheckBox checkMultiCorrection = applet.pref.Create_JCheckBoxReturnsText(
					"flagging.hwemulticorrection","with Multiple Test Correction (Bonferroni).");
			checkMultiCorrection.setFont(small10Font);
			checkMultiCorrection.setOpaque(false);
			panelIndent.add(checkMultiCorrection);
			
			// The indent panel takes the first column; the empty label below takes the second.
			PrepOpt.add(panelIndent);
			
			label = new JLabel();PrepOpt.add(label);//pad Slot
		}	
				
		
		// Arranges the children as layoutLineCount rows by 2 columns, starting 6 pixels in from
		// the left and top, with 6 pixels between columns and 1 between rows. The child count must
		// equal rows times columns.
		SpringUtilities.makeCompactGrid(PrepOpt,
				            layoutLineCount, 2, //rows, cols
				            6, 6,        //initX, initY
				            6, 1);       //xPad, yPad		
		
		return opt;
    }
	
	/**
	 * filePath must hold at least two elements because indexes 0 and 1 are read; with fewer, an
	 * ArrayIndexOutOfBoundsException is thrown.
	 */
	public  JPanel  FillJPanel(Snpanalyzer2 _applet,String filePath[]){
		// applet has to be set before FillOptionPane runs below, since that method reads it.
		applet = _applet;
		applet.ResizeWindow();
		String genoPath = filePath[0];
		String flagPath = filePath[1];
		
		

		JPanel s_root = new JPanel();
		s_root.setLayout(new BorderLayout());
		
		//Title
		GradientPanel logoPane = new GradientPanel();
		logoPane.setColor1(Color.white);logoPane.setColor2(Color.DARK_GRAY);
		logoPane.setLayout(new BorderLayout());
		
		JLabel logoPaneTitle = new JLabel("<html><h3>Preprocessing</h3></html>",
				IconPool.getImageIcon("prep.png",applet),JLabel.LEFT);
		logoPaneTitle.setVerticalAlignment(SwingConstants.TOP);
		logoPane.add(logoPaneTitle,BorderLayout.NORTH);
		
		s_root.add(logoPane, BorderLayout.NORTH);
			
				
		
		JTaskPane root = new JTaskPane();
		s_root.add(root, BorderLayout.CENTER);
		

		
		
		JTaskPaneGroup tgOption = new JTaskPaneGroup();
		tgOption.setTitle("Haplotype Estimation Option");
		// Starts expanded so the options are visible without a click.
		tgOption.setExpanded(true);				
		tgOption.add(FillOptionPane());
		tgOption.setAlignmentX(0.0f);
		// When the group is expanded, the task pane scrolls to show it.
		tgOption.setScrollOnExpand(true);		
		root.add(tgOption);		
		
		return s_root;		
	}
}
