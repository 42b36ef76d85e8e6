/*
 * Builds the data-import view: an editable genotype grid above a panel of per-marker statistics,
 * joined by a vertical split pane. FillJPanel creates the grid and wires its buttons. Open checks
 * the size limits, imports the file into the applet, runs the external flagging step, re-reads the
 * flag file for cell shading, reloads the grid and recomputes the thresholds. Save and Resize work
 * on the same grid model. Selecting a row calls UpdateSNPTable, which reads that marker's line
 * from the flag file and fills the three statistic tables. Values are marked red against the
 * thresholds that recalc_analysis_param stores in fields. The renderer reads the flagged index
 * arrays that updateEditorShade keeps current.
 */
package com.velnelor.snpanalyzer2free;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.DecimalFormat;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

public class ViewEditor implements ViewGenerator {
    /**
     * Holds "0", "1" or "M" from comboSampleType. UpdateSNPTable passes it to the flag-file
     * lookup, and "M" makes the genotype count include every sample column whatever its type.
     */
    protected String selectedSampleType="0";
    protected JComboBox comboSampleType=null;
    /**
     * Small dialog that asks for new marker and sample counts. After the modal setVisible returns,
     * the caller reads isOk, sizeSNP and sizeSample.
     */
    static class JResizeDialog extends javax.swing.JDialog 
    {
 
		/**
		 * The starting values are kept so that a field that does not parse as an integer falls
		 * back to what it held when the dialog opened.
		 */
		private int oldSizeSNP=1;
		private int oldSizeSample=1;
 		public int sizeSNP=1;
		public int sizeSample=1; 
	    /**
	     * Becomes true only when OK is pressed. Cancel or closing the window leaves it false, so
	     * the caller treats the dialog as cancelled.
	     */
	    public boolean isOk = false;
	    
        private JTextField fieldSNP=null;
        private JTextField fieldSample=null;
        JResizeDialog( javax.swing.JApplet parent, int _sizeSNP,int _sizeSample) {
        	super((JFrame)null);
            sizeSNP=_sizeSNP;oldSizeSNP=_sizeSNP;
            sizeSample=_sizeSample;oldSizeSample=_sizeSample;
        	// dm is a static field, so it is already set when the constructor runs even though it
        	// is declared further down.
        	setPreferredSize(dm);
            MakeGUI();
            setResizable(false);
            pack();
        }
        
        /**
         * Uses absolute positioning with fixed pixel bounds. This is why the dialog has a fixed
         * preferred size and is not resizable.
         */
        private void MakeGUI(){
        	JPanel root = new JPanel();
        	root.setLayout(null);
        	
        	// create gui components
        	JLabel label=null;
        	JTextField text=null;
        	JButton btn=null;
        	
           	// insert components
        	label=new JLabel("Size of Marker:");label.setBounds(4,4,100,25);
        	fieldSNP=new JTextField(String.valueOf(sizeSNP));fieldSNP.setBounds(110,4,60,25);
        	root.add(label);root.add(fieldSNP);
        	label=new JLabel("Size of Sample:");label.setBounds(4,34,100,25);
        	fieldSample=new JTextField(String.valueOf(sizeSample));fieldSample.setBounds(110,34,60,25);
        	root.add(label);root.add(fieldSample);
        	btn=new JButton("OK");btn.setBounds(4,64,80,25);
        	// Each field is parsed on its own. For example, "abc" for markers and "12" for samples
        	// gives the old marker count and a sample count of 12. Any integer is accepted here,
        	// and the range check is left to the caller.
        	btn.addActionListener( new ActionListener(){public void actionPerformed(ActionEvent e){
        		isOk=true;
				try{
				sizeSNP = Integer.parseInt(fieldSNP.getText());
				}
				catch(Exception nfe){
					sizeSNP = oldSizeSNP;
				}
				try{
				sizeSample = Integer.parseInt(fieldSample.getText());
				}
				catch(Exception nfe){
					sizeSample = oldSizeSample;
				}
				
        		// Disposing the dialog ends the modal wait in the Resize handler, which then reads
        		// the results.
        		dispose();
        		}});
        	root.add(btn);
        	btn=new JButton("Cancel");btn.setBounds(90,64,80,25);
        	btn.addActionListener( new ActionListener(){public void actionPerformed(ActionEvent e){
        		isOk=false;
        		dispose();
        		}});
        	root.add(btn);
        	
        	getContentPane().add(root); // add root-panel to this window. resize it with window
        	
        }
        
        /**
         * 180 by 120 pixels leaves room for the two rows of fields and the button row, which ends
         * at x=170 and y=89.
         */
        static Dimension dm=new Dimension(180,120);
    }

    
    
    
    
    
    /**
     * The grid model. contentsModel refers to the same object, and headerModel wraps it to supply
     * the fixed row-header column.
     */
    GenoTableModelLimited genoModel=null;
    AbstractTableModel headerModel = null;
    AbstractTableModel contentsModel  = null;
    JTable table=null;
    JTable tableAlleleFrequency=null;
    JTable tableGenotypeFrequency=null;
    JTable tableHWE=null;
    Snpanalyzer2 applet;
    final static boolean bBorder=true;
    /**
     * Only resizeComponent uses this palette, stepping nextColor through its nine entries.
     */
    static final Color[] colors={Color.black, Color.red, Color.green ,Color.blue, Color.yellow, Color.cyan, Color.gray, Color.DARK_GRAY,Color.magenta};
    static int nextColor=0;
    
    /**
     * Pins the size, preferred, minimum and maximum sizes all to w by h, so a layout manager
     * cannot stretch or shrink the component. Buttons are also left-aligned. nextColor advances on
     * every call and wraps back to 0 after the last palette entry.
     */
    private static void resizeComponent(JComponent c,int w, int h){
		Dimension d1=new Dimension(w,h);
		c.setSize(d1.width, d1.height);
		c.setPreferredSize(d1);
		c.setMinimumSize(d1);
		c.setMaximumSize(d1);
		c.setAlignmentX(0f);
    	if( c instanceof JButton){
    		((JButton)c).setHorizontalAlignment(SwingConstants.LEFT);
    	}
    	nextColor++;
    	if( nextColor>= colors.length) nextColor=0;
    }
    /**
     * Does nothing here. It is called after the grid is built, loaded, saved and resized, so an
     * override can restyle the table at each of those points.
     */
    public void decorateJTable(javax.swing.JTable table){
    };

	/**
	 * Flagging thresholds, starting from the same defaults as recalc_analysis_param.
	 * UpdateSNPTable compares values against them to decide which cells turn red.
	 */
	private float sample_missing_rate=0.5f;
	private float snp_missing_rate=0.1f;
	private float snp_maf=0.0f;
	private float snp_hwep=0.0f;
	private boolean snp_hwem=false;
	/**
	 * Rebuilds the one-line description of the flagging conditions. With no source genotype it
	 * only reports that. Otherwise the four thresholds are the fixed defaults unless manual
	 * flagging has been applied, in which case they come from preferences.
	 */
	private void recalc_analysis_param(){
		StringBuffer descString=new StringBuffer();
		if( applet.PathSrc == null) descString.append("* Genotype not defined\n"); // for preview  
        else{
        	
        	boolean bAnyManualFlaggingApplied=applet.isAnyManualFlaggingApplied();
        	// defaults unless manual flagging is applied, then the preference values
        	sample_missing_rate=Float.parseFloat( (bAnyManualFlaggingApplied?  applet.pref.getValue("flagging.sampleMgf"): "0.5"));
        	snp_missing_rate=Float.parseFloat( (bAnyManualFlaggingApplied?  applet.pref.getValue("flagging.snpMgf"): "0.1"));
        	snp_maf=Float.parseFloat( (bAnyManualFlaggingApplied?  applet.pref.getValue("flagging.maf"): "0.0"));
        	snp_hwep=Float.parseFloat( (bAnyManualFlaggingApplied?  applet.pref.getValue("flagging.hwe"): "0.0"));
        	// Unlike the four thresholds above, the multiple-correction switch is always read from
        	// preferences.
        	snp_hwem="On".equalsIgnoreCase( applet.pref.getValue("flagging.hwemulticorrection"));
        	descString.append("* Flag out condition: "); // for preview  
        	descString.append( String.valueOf( sample_missing_rate));        		
        	descString.append(" < Sample Missing, ");
        	descString.append( String.valueOf( snp_missing_rate));        		
        	descString.append(" < SNP Missing, ");
        	descString.append(  "  ");
        	descString.append( String.valueOf( snp_maf));        		
        	descString.append(" > SNP MAF, ");
        	// With correction on, the shown threshold is hwep divided by the marker count, for
        	// example 0.05/1000, which is roughly 5e-05. This is float division, so a zero marker
        	// count gives Infinity or NaN rather than an exception.
        	if( snp_hwem){
        		descString.append( String.valueOf(snp_hwep));  
        		descString.append("/");
        		descString.append( String.valueOf(applet.snpCount));
        		descString.append("=");
        		descString.append( String.valueOf(snp_hwep/applet.snpCount));
        		descString.append( " > SNP HWE p-value");
        		descString.append( ", with Multiple correction.");
        		        		
        	}
        	else{
        		descString.append( String.valueOf(snp_hwep));
        		descString.append( " > SNP HWE p-value.");
        	}       		
        }
		// textPrepMethodDesc must already exist. FillJPanel therefore calls this method only after
		// creating the text field.
		textPrepMethodDesc.setText(  descString.toString());
	}
    
	/**
	 * Reloads the flagged marker and sample indices from the flag file and schedules a repaint so
	 * the grid shading follows the new flags. If the read returns null or an empty array, the
	 * previous arrays are kept.
	 */
	private void updateEditorShade(){
	    // update grey color map on table cell
		int[][] invalids=SNPContentsParser.ReadFileAndReturnInValidSNPIndex(applet.PathFlag,"M");
		if( invalids!=null && invalids.length!=0){
		    // Row 0 of the result holds flagged marker numbers and row 1 holds flagged sample
		    // indices. The renderer binary-searches both, so each must be sorted ascending.
		    flaggedSNPIdx = invalids[0];
		    invalid_sample=invalids[1];
		}
	    // On the first call from FillJPanel the grid has not been created yet, so there is nothing
	    // to repaint.
	    if( table!=null){ //  to avoid null-exception
	    	// The repaint is queued on the Swing event thread, so this method can be called from
	    	// any thread.
	    	javax.swing.SwingUtilities.invokeLater( 
	    			new Runnable(){ public void run(){
	    				table.repaint();
	    				}}
	    	);
	    }
	}
    JTextField textPrepMethodDesc=null;
	
    /**
     * These start empty rather than null, so the renderer's length checks work before any flag
     * file has been read.
     */
    private int[] flaggedSNPIdx=new int[]{};
    private int[] invalid_sample=new int[]{};
	/**
	 * Builds the whole view and returns its root panel. The listeners created here capture the
	 * local panels and scroll panes, which lets Open and Save swap or hide them later.
	 */
	public  JPanel FillJPanel(final Snpanalyzer2 _applet,String[] filePath){
        applet=_applet;
        applet.ResizeWindow();
        // Create root-panel
        final JPanel root=new JPanel();root.setPreferredSize(new Dimension(400,500));root.setLayout(new BorderLayout());root.setOpaque(false);
        
        // Logo & Title
        GradientPanel logoPane= new GradientPanel();
        logoPane.setColor1(Color.white);logoPane.setColor2(Color.DARK_GRAY);logoPane.setLayout(new BorderLayout());
        JLabel logoPaneTitle=new JLabel("<html><h3>Data Import</h3></html>",IconPool.getImageIcon("edit.png",applet),SwingConstants.LEFT);
        logoPaneTitle.setVerticalAlignment(SwingConstants.TOP);
        logoPane.add(logoPaneTitle,BorderLayout.NORTH);
        root.add(logoPane,BorderLayout.NORTH);
        
        
        // split pane container. top division is editor. Bottom division is tools & textbox.
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        split.setOpaque(false);
		split.setDividerLocation(350);
		split.setOneTouchExpandable(true); // arrow at the divider
        
        // create editor panel
        final JPanel editor = new JPanel();editor.setOpaque(false);editor.setLayout(new BorderLayout());
		JButton btnOpen=new JButton("Open Genotype",IconPool.getImageIcon("open.png",applet));
		JButton btnSave=new JButton("Save",IconPool.getImageIcon("save.png",applet));
		JButton btnResize=new JButton("Resize",IconPool.getImageIcon("resize.png",applet));
		JPanel panelBtnGroup=new JPanel( new FlowLayout(FlowLayout.RIGHT));panelBtnGroup.setOpaque(false);
        panelBtnGroup.add(btnOpen);panelBtnGroup.add(btnSave);panelBtnGroup.add(btnResize);
		editor.add( panelBtnGroup,BorderLayout.NORTH);
		
        // create table - no,chrno, pos,dbsnp.. and scroll
        updateEditorShade();
        // The model is built even when no source path exists. In that case the first four rows are
        // filled with a sample layout that shows the header row, the sample-type row and two
        // markers.
        genoModel=new GenoTableModelLimited(applet.PathSrc);
        if( applet.PathSrc==null){
        	// fill format explain
        	genoModel.setValueAt("No", 0, 0);genoModel.setValueAt("Chr_No", 0, 1);genoModel.setValueAt("Chr_Pos", 0, 2);genoModel.setValueAt("dbSNP_rs", 0, 3);genoModel.setValueAt("indv1", 0, 4);genoModel.setValueAt("indv2", 0, 5);
        	genoModel.setValueAt("Sample_Type", 1, 0);genoModel.setValueAt("#", 1, 1);genoModel.setValueAt("#", 1, 2);genoModel.setValueAt("#", 1, 3);genoModel.setValueAt("0", 1, 4);genoModel.setValueAt("0", 1, 5);
        	genoModel.setValueAt("snp1", 2, 0);genoModel.setValueAt("-", 2, 1);genoModel.setValueAt("-", 2, 2);genoModel.setValueAt("-", 2, 3);genoModel.setValueAt("N/N", 2, 4);genoModel.setValueAt("N/N", 2, 5);
        	genoModel.setValueAt("snp2", 3, 0);genoModel.setValueAt("-", 3, 1);genoModel.setValueAt("-", 3, 2);genoModel.setValueAt("-", 3, 3);genoModel.setValueAt("N/N", 3, 4);genoModel.setValueAt("N/N", 3, 5);
        }
        headerModel=new GenoTableModelLimited.NumberHeaderSubTableModel(genoModel);
        contentsModel=genoModel;
        
        
        
        
	    // create table and decorate with cellRenderer/editor      
        table  = new JTable(contentsModel){
        	// Colour priority from lowest to highest: normal, flagged (light gray), selected
        	// (blue, or light gray background with blue text if flagged), and finally any "N/N"
        	// cell, which is red whatever its selection or flag state. For example, row 5, column
        	// 6 is marker index 3, looked up as 4, and sample 2.
        	public java.awt.Component prepareRenderer(javax.swing.table.TableCellRenderer renderer, int rowIndex, int vColIndex) {
          	  java.awt.Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);
          	  boolean bSelected=isCellSelected(rowIndex, vColIndex);
          	  {
          		  // Rows 0 and 1 hold the header and the sample-type row, so data row 2 is SNP 0;
          		  // columns 0 to 3 hold No, Chr_No, Chr_Pos and dbSNP_rs, so column 4 is sample 0.
          		  int whichSNP=rowIndex-2,whichSample=vColIndex-4;
          		  boolean bThisIsFlagged=false;
          		  // Flagged marker numbers are one-based, hence whichSNP+1, while sample indices
          		  // are compared zero-based.
          		  if( flaggedSNPIdx.length>0 && (Arrays.binarySearch(flaggedSNPIdx, whichSNP+1)>=0)) bThisIsFlagged=true;
          		  if( invalid_sample.length>0 &&(Arrays.binarySearch(invalid_sample,whichSample)>=0)) bThisIsFlagged=true;          		  
          		  
          		  if( bSelected) { 
          			  c.setBackground(Color.blue); c.setForeground(Color.white);
          			  if( bThisIsFlagged){
              			  c.setBackground(Color.LIGHT_GRAY); c.setForeground(Color.blue);
          			  }
          		  }
          		  else{c.setBackground(table.getBackground()); c.setForeground(table.getForeground());
	  	      	  		if( bThisIsFlagged) c.setBackground(Color.LIGHT_GRAY);
  	          		  // where SNP is flag out or Sample has flag
	  	      	  		}
	  	      	  
          		  // This check runs last so that missing genotypes override both selection and
          		  // flag colours.
          		  Object value=getValueAt(rowIndex,vColIndex);
          		  if( value!=null && value instanceof String && "N/N".equals(value)){
          			  c.setBackground(Color.red);c.setForeground(Color.white);
          		  }
          	  }
          	  return c;
            }
        };
        decorateJTable(table);
        
        // set format of table
        table.setFont(new Font("verdana", Font.PLAIN, 11));
        // Auto-resize is off so that a grid with many sample columns scrolls horizontally instead
        // of squeezing its columns.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.getTableHeader().setReorderingAllowed(false);
        ExcelAdapter myAd = new ExcelAdapter(table);
        JScrollPane scrollTable=new JScrollPane(table);	
        // The row-header table shares the grid's selection model, so selecting a row in either
        // table highlights it in both.
        JTable fixed = new JTable(headerModel);
        fixed.setSelectionModel(table.getSelectionModel());
        fixed.setPreferredScrollableViewportSize(fixed.getPreferredSize());
        scrollTable.setRowHeaderView(fixed);
        scrollTable.setCorner(JScrollPane.UPPER_LEFT_CORNER,fixed.getTableHeader());
        
        // add html-help. change contents at open button
        JEditorPane htmlHelp = new JEditorPane();
        htmlHelp.setContentType("text/html");
        htmlHelp.setEditable(false);	
        // If the page fails to load, the error is printed and the help pane stays blank.
        try{htmlHelp.setPage(applet.htmlGenotypeFormatURL);}catch(Exception ig){ig.printStackTrace(); } 
        final JScrollPane scrollHtmlHelp=new JScrollPane(htmlHelp);
        // add table
        if( applet.PathSrc==null)editor.add(scrollHtmlHelp,BorderLayout.CENTER);
        else editor.add(scrollTable,BorderLayout.CENTER);
        
        
        // add component, editor to splitter top
        split.setTopComponent( editor);
        
        	       
		// ActionListener 
        btnOpen.addActionListener( new ActionListener(){public void actionPerformed(ActionEvent e){
				try{
					Frame f=(Frame) SwingUtilities.getAncestorOfClass(Frame.class, applet);
					JFileChooser fc=new JFileChooser();
					// Directories are accepted so the user can navigate. The ".geno" suffix test
					// is case-sensitive.
					fc.addChoosableFileFilter( new javax.swing.filechooser.FileFilter(){
						public boolean accept(File file_){
							if( file_.isDirectory()) return true;
							String filename=file_.getName();
							return filename.endsWith(".geno");
						}
						public String getDescription(){return "*.geno";}
					});
					
					int res=fc.showOpenDialog(f);
					if( res!= JFileChooser.APPROVE_OPTION) return;
					String fpath=fc.getSelectedFile().getCanonicalPath();
					// Element 0 is the marker count and element 1 is the sample count. Both are
					// checked before any applet state changes.
					int[] snpSampleSize=applet.getSNPSampleSize(fpath);
					// Files larger than MAX_SNP_IMPORT SNPs or MAX_SAMPLE_IMPORT samples are rejected
					// before anything is imported, so the applet state stays unchanged.
					if( snpSampleSize[0]>NativeEngineWrapper.MAX_SNP_IMPORT){
						JOptionPane.showMessageDialog(applet, "Too many SNP("+snpSampleSize[0]+">"+NativeEngineWrapper.MAX_SNP_IMPORT+"), Cannot  import.");
						return;
					}
					if( snpSampleSize[1]>NativeEngineWrapper.MAX_SAMPLE_IMPORT){
						JOptionPane.showMessageDialog(applet, "Too many Sample("+snpSampleSize[1]+">"+NativeEngineWrapper.MAX_SAMPLE_IMPORT+"), Cannot import.");
						return;
					}
					applet.snpCount=snpSampleSize[0];applet.sampleCount=snpSampleSize[1];
					applet.ImportGenotype(fpath);
					applet.run_external(Snpanalyzer2.CMD_FLAGGING_AND_IMPUTATION,new String[]{"init"}); 
					updateEditorShade();// update invalid marker map
					genoModel.readFile(fpath);
					decorateJTable(table);
					recalc_analysis_param();
					
					// update gui
					editor.remove(scrollHtmlHelp);
					editor.add(scrollTable,BorderLayout.CENTER);
					editor.updateUI();
				}
				catch(Exception ig){ ig.printStackTrace();};
		}}) ;
        // Saves the grid. With no source file, it asks for a path, saves there and imports that
        // file. Otherwise it overwrites the source and copies it to PathGeno. Either way the
        // flagging step is rerun and the shading refreshed so the flags match the edited data.
        btnSave.addActionListener( new ActionListener(){public void actionPerformed(ActionEvent e){
			try{
				boolean success=false;
				if( applet.PathSrc==null){
					// ask filename for save
					Frame f=(Frame) SwingUtilities.getAncestorOfClass(Frame.class, applet);
					JFileChooser fc=new JFileChooser();
					fc.addChoosableFileFilter( new javax.swing.filechooser.FileFilter(){
						public boolean accept(File file_){
							if( file_.isDirectory()) return true;
							String filename=file_.getName();
							return filename.endsWith(".geno");
						}
						public String getDescription(){return "*.geno";}
					});
					int res=fc.showSaveDialog(f);
					if( res!= JFileChooser.APPROVE_OPTION) return;
					String fpath=fc.getSelectedFile().getCanonicalPath();
					// For example, "data" becomes "data.geno". Because the test is case-sensitive,
					// "data.GENO" becomes "data.GENO.geno".
					if( !fpath.endsWith(".geno")) fpath+=".geno";
					// The grid is hidden while the model writes the file, and it is shown again on
					// both the success and the failure paths.
					scrollTable.setVisible(false);
					success=genoModel.saveFile(fpath);
					applet.ImportGenotype(fpath);
				}
				else{
					scrollTable.setVisible(false);
					success=genoModel.saveFile(applet.PathSrc);
					applet.CopyFile(applet.PathSrc,applet.PathGeno);					
				}
				if( !success){
					// The message names PathGeno even when the write that failed was to the source
					// path.
					JOptionPane.showMessageDialog(null,"Cannot write  file "+applet.PathGeno);
        			scrollTable.setVisible(true);
					return;
				}
				scrollTable.setVisible(true);
				// update table
 				decorateJTable(table); 
				// run init
				applet.run_external(Snpanalyzer2.CMD_FLAGGING_AND_IMPUTATION,new String[]{"init"});
				updateEditorShade();
			}
			catch(Exception ig){ ig.printStackTrace();};
		}}) ;
        // Shows the resize dialog, prefilled with the current data size: the active model size
        // minus the 2 header rows and 4 leading columns. For example, 102 active rows give 100
        // markers.
        btnResize.addActionListener(new ActionListener(){public void  actionPerformed(ActionEvent e){
			try{
				int newSNPSize=genoModel.activeRowSize-2;
				int newSampleSize=genoModel.activeColumnSize-4;
				JResizeDialog dlg=new JResizeDialog(applet,newSNPSize,newSampleSize);  
				dlg.setModal(true);
				
				// centering
				Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
				Dimension componentSize=  dlg.getSize();
				dlg.setLocation(screenSize.width/2-componentSize.width/2,screenSize.height/2-componentSize.height/2);
				
				dlg.setVisible(true);
				if( !dlg.isOk) return;
				// The limit applies to the full model size. Sample columns plus 4 must stay below
				// MAX_COLUMN, and SNP rows plus 2 below MAX_ROW. Anything too large is refused and
				// no resize happens.
				if( GenoTableModelLimited.MAX_COLUMN<=dlg.sizeSample+4){
					JOptionPane.showMessageDialog(applet, "Too many sample size. MAX="+(GenoTableModelLimited.MAX_COLUMN-4));
					dlg.sizeSample=GenoTableModelLimited.MAX_COLUMN-4-1;
					return;
				}
				if( GenoTableModelLimited.MAX_ROW<=dlg.sizeSNP+2){
					JOptionPane.showMessageDialog(applet, "Too many Marker size. MAX="+(GenoTableModelLimited.MAX_ROW-2));
					dlg.sizeSNP=GenoTableModelLimited.MAX_ROW-2-1;
					return;
				}
				// enlarge
				genoModel.setSize(dlg.sizeSNP+2,dlg.sizeSample+4);
				
					decorateJTable(table); 
			}
			catch(Exception ig){ ig.printStackTrace();};            			
		}});

        

        // create panel_toolbar , split-bottom. list tools
		JPanel panelTables=new JPanel();
        panelTables.setLayout(null);
        
        
        
        JLabel label=null;
        
        label=new JLabel("Allele Frequency");label.setBounds(4, 4, 100, 24);
        panelTables.add(label);
        // Row 0 holds the allele letters filled in by UpdateSNPTable. Its "Total" cell is the one
        // cell left untouched when the tables are reset.
        tableAlleleFrequency = new JTable(
        		new Object [][] { {"Allele","A","a","Total"},{"Count","-","-","-"},{"Frequency","-","-","-"}},
        		new Object[]{ "Allele","Allele1","Allele2","Total"} );
        tableAlleleFrequency.setBounds(4, 29, 220, 54);
        tableAlleleFrequency.setBorder( javax.swing.BorderFactory.createLineBorder( Color.black));
        tableAlleleFrequency.setFont(new Font("verdana", Font.PLAIN, 11));
        tableAlleleFrequency.setRowHeight(18);
        tableAlleleFrequency.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        tableAlleleFrequency.getColumnModel().getColumn(0).setPreferredWidth(100);
        tableAlleleFrequency.getColumnModel().getColumn(1).setPreferredWidth(40);
        tableAlleleFrequency.getColumnModel().getColumn(2).setPreferredWidth(40);
        tableAlleleFrequency.getColumnModel().getColumn(3).setPreferredWidth(40);
        panelTables.add(tableAlleleFrequency);
        ((DefaultTableCellRenderer)tableAlleleFrequency.getDefaultRenderer(String.class)).setHorizontalAlignment(SwingConstants.CENTER);

        label=new JLabel("Genotype Frequency");label.setBounds(230, 4, 340, 24);
        panelTables.add(label);
        // Row 0 shows the genotype labels. UpdateSNPTable replaces them with the actual allele
        // pairs of the selected marker.
        tableGenotypeFrequency = new JTable(
        		new Object [][] { { "Genotype",	"A/A",	"A/a",	"a/a",	"N/N",	"Total"},{"Obs.Count","-","-","-","-","-"},{"Exp.Count","-","-","-","-","-"}},
        		new Object[]{ "", "MajorH",	"Hetero",	"MinorH",	"N/N",	"Total"} );
        tableGenotypeFrequency.setBounds(230, 29, 280, 54);
        tableGenotypeFrequency.setBorder( javax.swing.BorderFactory.createLineBorder( Color.black));
        tableGenotypeFrequency.setFont(new Font("verdana", Font.PLAIN, 11));
        tableGenotypeFrequency.setRowHeight(18);
        tableGenotypeFrequency.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        tableGenotypeFrequency.getColumnModel().getColumn(0).setPreferredWidth(100);
        tableGenotypeFrequency.getColumnModel().getColumn(1).setPreferredWidth(50);
        tableGenotypeFrequency.getColumnModel().getColumn(2).setPreferredWidth(50);
        tableGenotypeFrequency.getColumnModel().getColumn(3).setPreferredWidth(50);
        tableGenotypeFrequency.getColumnModel().getColumn(4).setPreferredWidth(50);
        tableGenotypeFrequency.getColumnModel().getColumn(5).setPreferredWidth(50);
        panelTables.add(tableGenotypeFrequency);
        ((DefaultTableCellRenderer)tableGenotypeFrequency.getDefaultRenderer(String.class)).setHorizontalAlignment(SwingConstants.CENTER);
        
        label=new JLabel("HWE Test");label.setBounds(4, 90, 300, 24);
        panelTables.add(label);
        // Row 0 repeats the column names as data, and the error reset starts at row 1 so these
        // labels survive.
        tableHWE = new JTable(
        		new Object [][] { { "Chi Square",	"DOF",	"P-value",	"Call rate"},{"-","-","-","-"}},
        		new Object[]{"Chi Square",	"DOF",	"P-value",	"Call rate"} );
        tableHWE.setBounds(4, 115, 400, 36);
        tableHWE.setBorder( javax.swing.BorderFactory.createLineBorder( Color.black));
        tableHWE.setFont(new Font("verdana", Font.PLAIN, 11));
        tableHWE.setRowHeight(18);
        tableHWE.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        tableHWE.getColumnModel().getColumn(0).setPreferredWidth(100);
        tableHWE.getColumnModel().getColumn(1).setPreferredWidth(100);
        tableHWE.getColumnModel().getColumn(2).setPreferredWidth(100);
        tableHWE.getColumnModel().getColumn(3).setPreferredWidth(100);
        panelTables.add(tableHWE);
        ((DefaultTableCellRenderer)tableHWE.getDefaultRenderer(String.class)).setHorizontalAlignment(SwingConstants.CENTER);
        
        comboSampleType=new JComboBox(new String[]{"0","1","M"});
        // Changing the sample type recomputes the statistics for the currently selected row. With
        // no selection getSelectedRow returns -1, which UpdateSNPTable ignores because it is below
        // 2.
        comboSampleType.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){
        	JComboBox combo=(JComboBox)e.getSource();
        	String newSampletype=(String)combo.getSelectedItem();
        	selectedSampleType=newSampletype;
        	UpdateSNPTable( table.getSelectedRow(),selectedSampleType);  
        }});
       
        JLabel labelST=new JLabel("<html><b>Sample Type:</b></html>" );labelST.setBounds(358,5,80,24);
        panelTables.add(labelST);
        comboSampleType.setBounds(438,5,70,20);
        panelTables.add(comboSampleType);
        
        final JButton btnNotepad=new JButton("Flagging Result",IconPool.getImageIcon("save.png",applet));
        btnNotepad.setBounds( (int)comboSampleType.getBounds().getMaxX()+15,comboSampleType.getBounds().y,160,30);
        panelTables.add(btnNotepad);
        
        // Opens the flag file in a read-only window, or does nothing if no flag file has been
        // produced yet.
        btnNotepad.addActionListener( new ActionListener(){public void actionPerformed(ActionEvent e){
				String flagPath=applet.PathFlag;
				if( flagPath==null) return; 
				com.velnelor.snpanalyzer2free.tdf.ViewTDF.MakeReadonlyWindow(flagPath, applet);
      	}}) ;
        
        
        textPrepMethodDesc=new JTextField();
        // Placed 5 pixels below the HWE table.
        textPrepMethodDesc.setBounds(4,(int)tableHWE.getBounds().getMaxY()+2+3 ,680,20);
        textPrepMethodDesc.setEditable(false);
        panelTables.add(textPrepMethodDesc);
        		
        // Must come after textPrepMethodDesc is created, because this call writes into it.
        recalc_analysis_param();
        
       // add panel into split
        panelTables.setPreferredSize(new Dimension(400,150));
        split.setBottomComponent(new JScrollPane(panelTables));
        

        // add splitter to root
        root.add( split, BorderLayout.CENTER);
              
        // With both row and column selection on, the table selects single cells. The same listener
        // is therefore registered on the row and the column selection models.
        table.setColumnSelectionAllowed(true);
		table.setRowSelectionAllowed(true);
        // activation at selection
		ListSelectionListener myLSL = new ListSelectionListener() {
		    // Only events from the row model cause an update. Events still adjusting during a
		    // drag, and all events before a genotype is imported, are ignored.
		    public void valueChanged(ListSelectionEvent e) {
		        // If cell selection is enabled, both row and column change events are fired
		    	if( e.getValueIsAdjusting()) return; // no action while mouse-dragging
		    	if( applet.PathGeno==null) return;
		        if (e.getSource() == table.getSelectionModel() && table.getRowSelectionAllowed() ) {
		            // Row selection changed
		            int first = e.getFirstIndex();
		            int last = e.getLastIndex();
		            {
		            	// The first selected row inside the changed range is used. For example, if
		            	// the range is 3 to 7 and row 5 is selected, the result is 5. If no row in
		            	// the range is selected, the range start is used.
		            	int selectedRow=first;
		            	for( int i=first;i<=last;i++){
		            		if( table.isRowSelected(i) ){
		            			selectedRow=i;
		            			break;
		            		}
		            	}
		            	UpdateSNPTable(selectedRow,selectedSampleType);
		            }
		        } 
		    }
		};
		table.getSelectionModel().addListSelectionListener(myLSL);
		table.getColumnModel().getSelectionModel().addListSelectionListener( myLSL);

          
		return root;
		
	};
	/**
	 * Fills the allele, genotype and HWE tables for one grid row, using that marker's line from
	 * the flag file for the given sample type. The fields used are the allele pair (1), the valid
	 * genotype count (4), the "f1/f2" frequencies (6), the chi-square (7) and the p-value (8). Any
	 * missing line, short line or parse failure lands in the catch, which resets the tables to
	 * "-".
	 */
	private void UpdateSNPTable(int whichRow,String selectedSampleType){ 
			// Rows 0 and 1 are the header and sample-type rows, not markers.
			if( whichRow<2) return; // no-action
			try{
				String snp_id=(String)genoModel.getValueAt(whichRow, 0);
				String[] found=SearchFlagFile.ReadLine(applet.PathFlag,snp_id,selectedSampleType);
				if( found.length<1 || found[0].length()<=0 ) throw new Exception();
				// found has tab-separated fields
			     String[] tok = found[0].split("\t");
			     
			     
			    
			    // fill allele-frequency
			     String allele1=String.valueOf( tok[1].charAt(0));
			     // When the allele field has more than one character, the character at index 2 is
			     // taken as the second allele, which fits a form such as "A/G".
			     String allele2=( tok[1].length()>1)?String.valueOf( tok[1].charAt(2)):"-";
		         tableAlleleFrequency.setValueAt( allele1, 0, 1); tableAlleleFrequency.setValueAt( allele2, 0, 2);
		         
			     String[] freqs=tok[6].split("/");
			     double[] freq=new double[2];
			     // If the second frequency is absent, the out-of-bounds access is caught here and
			     // that frequency counts as 0.
			     try{ freq[0]=Double.parseDouble(freqs[0]);} catch( Exception noallele){freq[0]=0;}
			     try{ freq[1]=Double.parseDouble(freqs[1]);} catch( Exception noallele){freq[1]=0;}
			     int nValidAllele=Integer.parseInt( tok[4]); 
			     
		         // tok[4] is used as the number of valid genotypes, so the total allele count is
		         // twice that. Example: tok[4]=50 and freq 0.81/0.19 give rint(81)=81 and
		         // rint(19)=19, with a total of 100.
		         tableAlleleFrequency.setValueAt( (int)Math.rint(2*nValidAllele*freq[0]), 1, 1); tableAlleleFrequency.setValueAt((int)Math.rint(2*nValidAllele*freq[1]), 1, 2);
		         tableAlleleFrequency.setValueAt( 2*(nValidAllele), 1, 3);
		         
		         
		         
		         // A frequency below snp_maf is wrapped in HTML to show it in red. With the
		         // default snp_maf of 0.0, a non-negative frequency is never red.
		         if( Float.parseFloat(freqs[0])>=snp_maf) tableAlleleFrequency.setValueAt( freqs[0], 2,1);
		         else{
		        	 tableAlleleFrequency.setValueAt("<html><font color='red'>"+freqs[0]+"</font></html>",2,1);
		         }
		         if( freqs.length<=1){
		        	 tableAlleleFrequency.setValueAt("<html><font color='red'>-</font></html>",2,2);
		         }
		         else if( Float.parseFloat(freqs[1])>=snp_maf) tableAlleleFrequency.setValueAt( freqs[1], 2,2);
		         else{
		        	 tableAlleleFrequency.setValueAt("<html><font color='red'>"+freqs[1]+"</font></html>",2,2);
		         }
		         tableAlleleFrequency.setValueAt("1", 2,3);
		         
		         
		         
		         
		         //Genotype frequencies - Observed//
		         // get genotype count
		         String[] genos= new String[]{allele1+"/"+allele1, allele1+"/"+allele2, allele2+"/"+allele1, allele2+"/"+allele2,"N/N"};
		         int[] genosCount=new int[ genos.length];
		         // <Allele1-H>\t<hetero>\t<Allele2-H>\t
		        tableGenotypeFrequency.setValueAt( genos[0],0,1);tableGenotypeFrequency.setValueAt( genos[1],0,2);tableGenotypeFrequency.setValueAt( genos[3],0,3);tableGenotypeFrequency.setValueAt(genos[4],0,4);
		        // get sampletype and caculate frequency fo this selectedSampletype
		        for(int j=0;j<genos.length;j++) genosCount[j]=0;
		        // Sample columns start at index 4, and row 1 holds each sample's type. Only
		        // columns whose type matches the selection are counted, or every column when the
		        // selection is "M".
		        for( int i=4;i<genoModel.getColumnCount();i++){
		        	// check type
		        	String thisSampleType=(String)genoModel.getValueAt(1, i);
		        	if( selectedSampleType.equals("M") || selectedSampleType.equals(thisSampleType) ){
			        	String thisGenotype=(String)genoModel.getValueAt(whichRow, i);
			        	for( int j=0;j<genos.length;j++) if( thisGenotype.equals(genos[j]) )genosCount[j]++;
		        	}
		        }
		        // fill
		        tableGenotypeFrequency.setValueAt( genosCount[0],1,1);tableGenotypeFrequency.setValueAt( genosCount[1]+genosCount[2],1,2);tableGenotypeFrequency.setValueAt( genosCount[3],1,3);
		        // The share of "N/N" among the counted samples is compared with snp_missing_rate.
		        // For example, 3 of 20 is 0.15, which is above 0.1, so the cell turns red. With no
		        // counted samples, 0/0 is NaN, the comparison is false and the count is shown
		        // plainly.
		        if( (float)genosCount[4]/(genosCount[0]+genosCount[1]+genosCount[2]+genosCount[3]+genosCount[4])>snp_missing_rate){
		        	tableGenotypeFrequency.setValueAt( "<html><font color='red'>"+ genosCount[4]+"</font></html>",1,4);
		        }
		        else{
		        	tableGenotypeFrequency.setValueAt( genosCount[4],1,4);
		        }
		        tableGenotypeFrequency.setValueAt(genosCount[0]+genosCount[1]+genosCount[2]+genosCount[3]+genosCount[4],1,5);
		        //Genotype frequencies - Expected//
		        tableGenotypeFrequency.setValueAt( formatter.format( freq[0]*freq[0]*(nValidAllele)) ,2,1);
		        tableGenotypeFrequency.setValueAt( formatter.format(freq[0]*freq[1]*(nValidAllele)*2),2,2);
		        tableGenotypeFrequency.setValueAt( formatter.format( freq[1]*freq[1]*(nValidAllele)) ,2,3);
		        tableGenotypeFrequency.setValueAt( "("+genosCount[4]+")" ,2,4);
		        tableGenotypeFrequency.setValueAt( (int)Math.rint(freq[0]*freq[0]*(nValidAllele)+freq[0]*freq[1]*(nValidAllele)*2+freq[1]*freq[1]*(nValidAllele)+ genosCount[4]) ,2,5);
		        
		        //tableHWE  chiSQr,dof,p-value,Call rate 
		        tableHWE.setValueAt( tok[7], 1,	0);
		        tableHWE.setValueAt( "1", 1,	1);
		        // With multiple correction on, the p-value is compared against hwep divided by the
		        // marker count, the same figure shown in the description line.
		        if( Float.parseFloat( tok[8])<(snp_hwem? (snp_hwep/applet.snpCount) : snp_hwep)){
		        	tableHWE.setValueAt( "<html><font color='red'>"+tok[8]+"</font></html>", 1,	2);
		        }
		        else{
		        	tableHWE.setValueAt(tok[8], 1,	2);
		        }
		        // The call-rate column shows tok[4] exactly as read.
		        tableHWE.setValueAt(tok[4], 1,	3);

			} catch( Exception e){
				// The reset skips the "Total" label cells (row 0, column 3 of the allele table and
				// row 0, column 5 of the genotype table) and the first column of each table. Every
				// other cell, including the allele and genotype labels in row 0, becomes "-".
				for( int i=0;i<tableAlleleFrequency.getRowCount();i++){
					for( int j=1;j<tableAlleleFrequency.getColumnCount();j++){
						if( i== 0 && j==3) continue;
						tableAlleleFrequency.setValueAt("-",i,j);
					}
				}
				for( int i=0;i<tableGenotypeFrequency.getRowCount();i++){
					for( int j=1;j<tableGenotypeFrequency.getColumnCount();j++){
						if( i== 0 && j==5) continue;
						tableGenotypeFrequency.setValueAt("-",i,j);
					}
				}
				for( int i=1;i<tableHWE.getRowCount();i++){
					for( int j=0;j<tableHWE.getColumnCount();j++){
						tableHWE.setValueAt("-", i,j);
					}
				}
				System.out.println("error at ViewEditor:UpdateSNPTable "+e.toString());
				e.printStackTrace();
			}			
	}

	/**
	 * Formats at most one decimal place and drops a trailing zero, so 32.0 prints as "32" and
	 * 15.39 as "15.4".
	 */
	private DecimalFormat formatter=new DecimalFormat(  "#.#");
	private int this_sample_count=0;
	private int this_sample_type_count=0;
	private int this_snp_count=0;
	
	protected boolean ValidateGenoFormatFromTableModel(){
		int rows=genoModel.getRowCount(); int cols=genoModel.getColumnCount();
		return true;
	}
}
