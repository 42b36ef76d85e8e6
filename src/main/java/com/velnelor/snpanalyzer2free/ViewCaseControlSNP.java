/*
 * Builds the Swing view for a case-control SNP study: an options panel to pick and import a
 * genotype file, set analysis options and run the analysis, plus a result panel read from the
 * genotype path with ".snp.crss" appended. Results are sorted by p-value, optionally
 * Bonferroni-adjusted and capped at 1, then drawn as -log10(p) bars with a movable significance
 * baseline. Clicking a bar copies that row's statistics into a one-row detail table. The applet
 * field set in FillJPanel is shared by every listener, and its genoPathForCaseControl decides
 * which result file is read, shown or exported.
 */
package com.velnelor.snpanalyzer2free;

import com.velnelor.snpanalyzer2free.tdf.ViewTDF;
import com.velnelor.widget.chart.Chart;
import com.velnelor.widget.chart.ChartWithScrollBar;
import com.l2fprod.common.swing.JTaskPane;
import com.l2fprod.common.swing.JTaskPaneGroup;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

public class ViewCaseControlSNP implements ViewGenerator {

	/**
	 * Passed to SNPContentsParser.SortAllRowsBy when ordering result rows by the p-value column.
	 */
	static final boolean bSort=true;
	/**
	 * When true, chart bars, baseline and tooltips use -log10(p); every branch on it must change
	 * together, or bars and baseline end up on different scales.
	 */
	static final boolean bLog10=true;
	
	/**
	 * Set at the start of FillJPanel; FillOptionPane and every listener read it, so FillOptionPane
	 * must not run first.
	 */
	Snpanalyzer2 applet=null;
	static final Color[] colors=new Color[]{Color.black,Color.red,Color.green,Color.blue,Color.yellow,Color.cyan,Color.gray,Color.DARK_GRAY,Color.magenta};
	
	static int nextColor=0;
	
	/**
	 * Fixes size, preferred, minimum and maximum size to the same w by h so layouts cannot stretch
	 * or shrink the component, and left-aligns it (buttons also get left-aligned text); it also
	 * steps the shared nextColor index, wrapping to 0 after the last of the nine colors.
	 */
	private static void resizeComponent(JComponent c,int w,int h)
	{
		Dimension d=new Dimension(w,h);
		c.setSize(d.width,d.height);
		c.setPreferredSize(d);
		c.setMinimumSize(d);
		c.setMaximumSize(d);
		c.setAlignmentX(Component.LEFT_ALIGNMENT);
		if(c instanceof JButton) ((JButton)c).setHorizontalAlignment(SwingConstants.LEFT);
		
		nextColor++;
		if(nextColor>=colors.length) nextColor=0;
	}
	
	/**
	 * Builds the run bar (open, execute) and a 3 by 5 grid of options whose controls come from
	 * applet.pref under "casecontrol.snp.*" keys.
	 */
	private JPanel FillOptionPane()
	{
		JPanel opt=new JPanel();
		opt.setOpaque(false);
		opt.setLayout(new BorderLayout());
		JLabel label=null;
		JComboBox combo=null;
		JComponent fill=null;
		
		Font small10Font=new java.awt.Font("verdana", Font.PLAIN, 10);		

		JPanel RunPane=new JPanel();
		RunPane.setOpaque(false);
		RunPane.setLayout(new FlowLayout());
		JButton btnOpen=new JButton("Open Genotype",IconPool.getImageIcon("open.png",applet));
		btnOpen.setPreferredSize(new Dimension(150,24));
		RunPane.add(btnOpen);
		
		// Lets the user pick a ".geno" file, copies it to the applet's imported path, and makes
		// that copy the file later analyses and result lookups use; any failure only prints a
		// stack trace.
		btnOpen.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				try{
					JButton thisBtn=(JButton)e.getSource();
					final Frame f=(Frame)SwingUtilities.getAncestorOfClass(Frame.class, applet);
					JFileChooser fc=new JFileChooser(applet.GetWorkDir());
					fc.addChoosableFileFilter(new FileFilter(){
						public boolean accept(File file){
							if(file.isDirectory()) return true;
							String filename=file.getName();
							return filename.endsWith(".geno");
						}
						public String getDescription(){
							return "*.geno";
						}
					});
					int res=fc.showOpenDialog(f);
					// Cancelling or closing the dialog leaves the current genotype path unchanged.
					if(res!=JFileChooser.APPROVE_OPTION) return;
					String fpath=fc.getSelectedFile().getCanonicalPath();
					System.out.println("Selected case control genotype file=");
					System.out.println("\t"+fpath);

					String importedPath=applet.getImportedPathAsIs(fpath);
					//Import file
					Snpanalyzer2.CopyFile(fpath, importedPath);
					fpath=importedPath;							

					// The ".snp.crss" result file is looked up from this path, so it must point at
					// the imported copy, not the original selection.
					applet.genoPathForCaseControl=fpath;
					thisBtn.setText(new File(fpath).getName());
				}catch(Exception e2){
					e2.printStackTrace();
				}
			}
		});
		
		JButton btnExecute=new JButton("Execute",IconPool.getImageIcon("run.png",applet));
		btnExecute.setPreferredSize(new Dimension(150,24));
		RunPane.add(btnExecute);
		
		// The run is handed to the applet's menu listener; this panel does not rebuild itself
		// afterwards.
		btnExecute.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				applet.menuListener.action_ccsnp();
			}
		});
		opt.add(RunPane,BorderLayout.NORTH);
		
		JPanel CCOpt=new JPanel();
		CCOpt.setOpaque(false);
		CCOpt.setLayout(new javax.swing.SpringLayout());
		opt.add(CCOpt,BorderLayout.CENTER);
		///////////////////////
		label=new JLabel("<html>&nbsp;&nbsp;<b>Risk Allele:</b></html>");
		label.setFont(small10Font);
		CCOpt.add(label);
		// Row 1 of the grid: label, risk allele combo, and three empty labels so the row fills all
		// five columns.
		combo=applet.pref.Create_JComboBoxReturnsText("casecontrol.snp.liskallele");
		combo.setFont(small10Font);
		CCOpt.add(combo);
		
		label=new JLabel();
		CCOpt.add(label);
		label=new JLabel();
		CCOpt.add(label);
		label=new JLabel();
		CCOpt.add(label);

		/////////////////////
		label=new JLabel("<html>&nbsp;&nbsp;<b>Model:</b></html>");
		label.setFont(small10Font);
		CCOpt.add(label);
		// Four radio buttons are expected here, indexed 0 to 3 as Multiplicative, Dominant,
		// Recessive, Codominant; the array must hold at least four or this throws.
		JRadioButton[] radioModels=applet.pref.Create_JRadioButtonReturnsText("casecontrol.snp.model");

		radioModels[0].setText("Multiplicative");
		radioModels[0].setFont(small10Font);
		CCOpt.add(radioModels[0]);
		radioModels[0].setOpaque(false);
		
		radioModels[1].setText("Dominant");
		radioModels[1].setFont(small10Font);
		CCOpt.add(radioModels[1]);
		radioModels[1].setOpaque(false);

		radioModels[2].setText("Recessive");
		radioModels[2].setFont(small10Font);
		CCOpt.add(radioModels[2]);
		radioModels[2].setOpaque(false);

		radioModels[3].setText("Codominant");
		radioModels[3].setFont(small10Font);
		CCOpt.add(radioModels[3]);
		radioModels[3].setOpaque(false);

		///////////////////////
		label=new JLabel("<html>&nbsp;&nbsp;<b>Sig. Level:</b></html>");
		label.setFont(small10Font);
		CCOpt.add(label);
		combo=applet.pref.Create_JComboBoxReturnsText("casecontrol.snp.pvalue");
		combo.setFont(small10Font);
		CCOpt.add(combo);
		// Editable so a level not in the list can be typed; the stored preference value is shown
		// as the selection.
		combo.setEditable(true);
		combo.setSelectedItem(applet.pref.getValue("casecontrol.snp.pvalue"));

		
		label=new JLabel();
		CCOpt.add(label);
		
		/////////////////////////
		JCheckBox checkBonferroni=applet.pref.Create_JCheckBoxReturnsText("casecontrol.snp.bonfcorrection","<html>Bonferroni Correction<html>");
		checkBonferroni.setFont(small10Font);
		checkBonferroni.setOpaque(false);
		CCOpt.add(checkBonferroni);

		// With this blank cell the grid holds 15 components, matching the 3 rows by 5 columns
		// passed to makeCompactGrid; the order of add calls decides each cell.
		label=new JLabel();
		CCOpt.add(label);
		
		//////////////////////
		SpringUtilities.makeCompactGrid(CCOpt,
                3, 5,        //rows, cols
                6, 6,        //initX, initY
                6, 1);       //xPad, yPad

		return opt;
	}
	
	
	/**
	 * Builds the whole view and, when a result exists, wires the chart, detail table, export
	 * buttons and baseline combo to one sorted table model; filePath must have at least two
	 * entries because indexes 0 and 1 are read.
	 */
	public JPanel FillJPanel(Snpanalyzer2 _applet,String[] filePath)
	{
		applet=_applet;
		applet.ResizeWindow();
		String genoPath=filePath[0];
		String flagPath=filePath[1];
		
		Font small10Font=new java.awt.Font("verdana", Font.PLAIN, 10);
		
		JPanel s_root=new JPanel();
		s_root.setLayout(new BorderLayout());
		
		GradientPanel logoPane=new GradientPanel();
		logoPane.setColor1(Color.white);
		logoPane.setColor2(Color.DARK_GRAY);
		logoPane.setLayout(new BorderLayout());
		
		JLabel logoPaneTitle=new JLabel("<html><h3>Case-Control Study - SNP Analysis</h3></html>",IconPool.getImageIcon("crss_snp.png",applet),SwingConstants.LEFT);
		logoPaneTitle.setVerticalAlignment(SwingConstants.TOP);
		logoPane.add(logoPaneTitle,BorderLayout.NORTH);
		logoPane.setAlignmentX(Component.LEFT_ALIGNMENT);

		s_root.add(logoPane,BorderLayout.NORTH);
		
		JTaskPane root=new JTaskPane();
		s_root.add(root,BorderLayout.CENTER);
		
		//*****************************************
		JTaskPaneGroup tgOption=new JTaskPaneGroup();
		tgOption.setTitle("Case Control Analysis Option");
		tgOption.setExpanded(true);
		tgOption.add(FillOptionPane());
		tgOption.setAlignmentX(Component.LEFT_ALIGNMENT);
		tgOption.setScrollOnExpand(true);
		root.add(tgOption);

		//*****************************************
		JTaskPaneGroup tgResult=new JTaskPaneGroup();
		tgResult.setTitle("Cross Tabulation Result");
		tgResult.setExpanded(true);
		tgResult.setAlignmentX(Component.LEFT_ALIGNMENT);
		tgResult.setScrollOnExpand(true);
		root.add(tgResult);

		
		//open existing analysis result to visualize
		Hashtable runtime_option=new Hashtable();
		// Parses the result file for the current genotype path into a table model and fills
		// runtime_option with the settings the run used (Risk_Factor, Model, Multi_Correction);
		// these, not the current option controls, label and interpret the result.
		DefaultTableModel dm=SNPContentsParser.ReadFileSNPCaseControlTableModel(applet.genoPathForCaseControl+".snp.crss", runtime_option, null, null, 0, new Vector(), new Vector());
		// With no rows, the result group is collapsed and holds only a message, and no chart or
		// table is built.
		if(dm.getRowCount()==0){
			tgResult.setExpanded(false);
			tgResult.add(new JLabel("Cannot find Analysis result"));
			return s_root;
		}

		JPanel resultView=new JPanel();
		resultView.setOpaque(false);
		// Leaves 60 pixels of the document width for the task pane margins; height is fixed at
		// 345.
		resizeComponent(resultView,Snpanalyzer2.WidthDocument-60,345);
		tgResult.add(resultView);
		

		final JPanel figure=new JPanel();
		figure.setBackground(Color.yellow);
	
		//Vertical Flow++++++++++++++++++++++++++++++
		final JPanel vflow=new JPanel();
		vflow.setOpaque(false);
		vflow.setLayout(new SpringLayout());
		JLabel label=new JLabel("Sig.Level:");
		vflow.add(label);
		// A second combo on the same preference key as the options panel; here it only moves the
		// chart baseline.
		final JComboBox comboPValue=applet.pref.Create_JComboBoxReturnsText("casecontrol.snp.pvalue");
		comboPValue.setFont(small10Font);
		comboPValue.setEditable(true);
		comboPValue.setSelectedItem(applet.pref.getValue("casecontrol.snp.pvalue"));
		vflow.add(comboPValue);
		
		label=new JLabel(" ");
		vflow.add(label);
		label=new JLabel(" ");
		vflow.add(label);
		SpringUtilities.makeCompactGrid(vflow,
                2, 2,        //rows, cols
                1, 1,        //initX, initY
                1, 1);       //xPad, yPad
		// The grid above needs exactly four children for 2 rows by 2 columns, hence the two blank
		// labels.
		resultView.add(vflow);
		//End Of Vertical Flow++++++++++++++++++++++++++++++

		
		//*****************************************
		final JTable tableOR=new JTable(new Object[][]{{"ID","<html>x<sup>2</sup></html>","<html><i>p</i>-value</html>","OR","<html>Lower CI<br> of OR</html>","<html>Higher CI<br> of OR</html>"},{"-","-","-","-","-","-"}},new Object[]{"ID","<html>x<sup>2</sup></html>","<html><i>p</i>-value</html>","OR","<html>Lower CI<br> of OR</html>","<html>Higher CI<br> of OR</html>"});
		// Row 0 repeats the column titles as a visible header; row 1 is the detail row that clicks
		// and the first view overwrite.
		int tablecellwidth=90;
		int tablecellwidth2=90;
		tableOR.setBounds(4,45,tablecellwidth*5,48);
		tableOR.setBorder(BorderFactory.createLineBorder(Color.black));
		tableOR.setFont(new Font("verdana", Font.PLAIN, 9));
		tableOR.setRowHeight(24);
		tableOR.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		tableOR.getColumnModel().getColumn(0).setPreferredWidth(tablecellwidth);
		tableOR.getColumnModel().getColumn(1).setPreferredWidth(tablecellwidth2);
		tableOR.getColumnModel().getColumn(2).setPreferredWidth(tablecellwidth2);
		tableOR.getColumnModel().getColumn(3).setPreferredWidth(tablecellwidth2);
		tableOR.getColumnModel().getColumn(4).setPreferredWidth(tablecellwidth2);
		tableOR.getColumnModel().getColumn(5).setPreferredWidth(tablecellwidth2);
		resultView.add(tableOR);
		//*****************************************

		tableOR.setDefaultRenderer(java.lang.Object.class, new DefaultTableCellRenderer(){
			// Numbers are shown through Preference.htmlString with the full value as tooltip;
			// other values keep their text and get it as tooltip too; every cell is centered.
			public Component getTableCellRendererComponent(JTable table,
					Object value,
                    boolean isSelected,
                    boolean hasFocus,
					int row,
					int column){
				//default renderer format
				JLabel asLabel=(JLabel)super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);
				//over write
				if(value==null){
					asLabel.setToolTipText(null);
				}else if(value instanceof java.lang.Number){
					String asText=Preference.htmlString(((Double)value).doubleValue());
					asLabel.setText(asText);
					asLabel.setToolTipText(value.toString());
        		}else{
        			asLabel.setToolTipText(value.toString());
        		}
				asLabel.setHorizontalAlignment(JLabel.CENTER);
	    		return asLabel;
        	}
        });
		//************Button Functions
		label=new JLabel("<html><b>Single SNP Analysis using Cross Tabulation: <i>p</i>-value</b></html>");
		label.setFont(new Font("verdana", Font.PLAIN, 9));
		
		////////////////////////////////
		resultView.add(label);
		//*****************************************

		//////////////////////////////////////
		JButton btnSavePvalue=new JButton("p-value",IconPool.getImageIcon("save.png",applet));
		resultView.add(btnSavePvalue);
		// Opens the existing result file in a read-only window; a missing file shows a message
		// instead.
		btnSavePvalue.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				if(applet.genoPathForCaseControl==null) return;
				String crssPath=applet.genoPathForCaseControl+".snp.crss";
				if(!new File(crssPath).exists()){
					JOptionPane.showMessageDialog(applet, "Analysis Result Not Available");
					return;
				}
				ViewTDF.MakeReadonlyWindow(crssPath, applet);
			
			}
		});
		///////////////////////////////////		
		final JComboBox comboFDR=new JComboBox(new String[]{"GFT-pvalue","LRT-pvalue"});
		// Its index, 0 for "GFT-pvalue" or 1 for "LRT-pvalue", is passed to the FDR action.
		resultView.add(comboFDR);
		JButton btnSaveFDR=new JButton("FDR",IconPool.getImageIcon("save.png",applet));
		resultView.add(btnSaveFDR);
		btnSaveFDR.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// The FDR action runs first; its output is expected at the result path plus
				// ".fdr", and if that file does not exist afterwards only a message is shown.
				applet.menuListener.action_fdr_snp(comboFDR.getSelectedIndex());
				String crssPath=applet.genoPathForCaseControl+".snp.crss";
				String fdrPath=crssPath+".fdr";
				
				if(!new File(fdrPath).exists()){
					JOptionPane.showMessageDialog(applet, "Analysis Result Not Available");
					return;
				}
				ViewTDF.MakeReadonlyWindow(fdrPath, applet);
			
			}
		});
		
		////////////////////////////////////////////////

		SNPContentsParser.SortAllRowsBy(dm,2, bSort);	//sort w.r.t. p-value
		
		// Bonferroni is applied here from the run's stored option, as the file holds uncorrected
		// p-values in column 2.
		boolean isBFCorrection=false;
		if("Y".equals(runtime_option.get("Multi_Correction"))){
			isBFCorrection=true;
		}
		
		//SNP ID list sorted by p-value
		String[] snp_id_list=new String[dm.getRowCount()];
		// Built in the sorted row order, so an index into these arrays is also a row index into
		// dm.
		double[] snp_pvalue_list=new double[dm.getRowCount()];
		for(int i=0;i<snp_pvalue_list.length;i++){
			snp_id_list[i]=(String)dm.getValueAt(i,0);
			snp_pvalue_list[i]=((Double)dm.getValueAt(i,2)).doubleValue();
			if(isBFCorrection){
				//Bonferroni correction
				snp_pvalue_list[i]*=snp_id_list.length;
				// Example with 1000 SNPs: 0.0002 becomes 0.2, while 0.003 becomes 3.0 and is then
				// capped to 1.0 below; dm is updated too so the detail table shows the adjusted
				// value.
				dm.setValueAt(Double.valueOf(snp_pvalue_list[i]),i,2);
			}
			// The cap applies with or without correction, keeping p at most 1 so -log10 stays at
			// or above 0.
			if(snp_pvalue_list[i]>1.0){
				snp_pvalue_list[i]=1.0;
				dm.setValueAt(Double.valueOf(snp_pvalue_list[i]),i,2);
			}
			// A p-value of 0 is drawn as the smallest positive double, so its bar stays finite.
			if(bLog10)
				snp_pvalue_list[i]=-Math.log10(Math.max(snp_pvalue_list[i],Double.MIN_VALUE));
		}
		
		// Chart title uses the genotype file name without its last extension, e.g. "study.geno"
		// gives "study".
		String runtime_name=new File(applet.genoPathForCaseControl).getName();
		runtime_name=runtime_name.substring(0, runtime_name.lastIndexOf("."));
		String runtime_risk=(String)runtime_option.get("Risk_Factor");
		String runtime_model=(String)runtime_option.get("Model");
		String runtime_multi=(String)runtime_option.get("Multi_Correction");
		// Example: "study (A,Dominant,With correction)" when correction was on, otherwise "study
		// (A,Dominant)".
		String chart_title=runtime_name+" ("+runtime_risk+","+runtime_model;
		if("Y".equals(runtime_multi)){
			chart_title+=",With correction)";
		}else{
			chart_title+=")";			
		}
		final ChartWithScrollBar chart=new ChartWithScrollBar(snp_id_list,snp_pvalue_list,0,20);
		chart.getChart().setTitle(chart_title);
		chart.getChart().setXTitle("");
		chart.getChart().setYTitle(bLog10?"-log10(p-value)":"p-value");
		// Converts the selected level to chart units; with bLog10 a level of 0.05 gives a baseline
		// at about 1.301.
		chart.getChart().setBaseLineValue(bLog10?(-Math.log10(Double.parseDouble((String)comboPValue.getSelectedItem()))):Double.parseDouble((String)comboPValue.getSelectedItem()));
		chart.getChart().setIsUpSpecial(false);
		// The tooltip receives the bar's ID and plotted value and shows p back as 10 to the minus
		// value, e.g. 2.0 shows 0.01.
		chart.getChart().setToolTiper(new Chart.ToolTipInterface(){
			public String process(Object[] objects){
				String id=(String)objects[0];
				Double value=(Double)objects[1];

				StringBuffer res=new StringBuffer();
				res.append("<html>");
				res.append("<table border=0>");
				res.append("<tr><td colspan=2>").append(id).append("</td></tr>");
				res.append("<tr><td bgcolor=#f2f2ff align='right'>-log<sub>10</sub>(p-value):</td><td bgcolor=#f2f2ff>").append(value).append("</td></tr>");
				res.append("<tr><td bgcolor=#f2f2ff align='right'>p-value</td><td bgcolor=#f2f2ff>").append(Math.pow(10.0, -value)).append("</td></tr>");
				res.append("</table>");
				res.append("</html>");
				return res.toString();
			}
		});
		chart.setBorder(BorderFactory.createLineBorder(Color.black));
		// Width is the document width minus 60, matching resultView, so the chart fills the result
		// panel.
		resizeComponent(chart,Snpanalyzer2.WidthDocument-90+20+5+5,200);
		resultView.add(chart);
		
		chart.getChart().addMouseListener(new MouseListener(){
			public void mouseClicked(MouseEvent e){
				int x=e.getX();
				int y=e.getY();
				// A negative index means the click hit no bar, and the detail row is reset to
				// dashes.
				int found=chart.getChart().getClickableAt(x,y);
				
				
				if(found<0){
					//table default
					tableOR.setValueAt("-",1,0);
					tableOR.setValueAt("-",1,1);
					tableOR.setValueAt("-",1,2);
					tableOR.setValueAt("-",1,3);
					tableOR.setValueAt("-",1,4);
					tableOR.setValueAt("-",1,5);
					return;
				}
				// The bar index is used directly as a dm row, which holds because the chart arrays
				// were filled from dm after sorting.
				tableOR.setValueAt(dm.getValueAt(found,0),1,0);
				tableOR.setValueAt(dm.getValueAt(found,1),1,1);
				tableOR.setValueAt(dm.getValueAt(found,2),1,2);
				// The codominant model has no single odds ratio, so OR and its interval are shown
				// as dashes; the model is the one the result was run with.
				if("Codominant".equalsIgnoreCase((String)runtime_option.get("Model"))){
					tableOR.setValueAt("-",1,3);
					tableOR.setValueAt("-",1,4);
					tableOR.setValueAt("-",1,5);
				}else{
					tableOR.setValueAt(dm.getValueAt(found,3),1,3);
					tableOR.setValueAt(dm.getValueAt(found,4),1,4);
					tableOR.setValueAt(dm.getValueAt(found,5),1,5);
				}
			}
			public void mouseEntered(MouseEvent e){}
			public void mouseExited(MouseEvent e){}
			public void mousePressed(MouseEvent e){}
			public void mouseReleased(MouseEvent e){}
		});

		// Moves the baseline as the user picks or types a level, using the same log conversion as
		// the initial baseline.
		comboPValue.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				JComboBox combo=(JComboBox)e.getSource();
				double newLevel=0.0;
				try{
					if(bLog10){
						newLevel=-Math.log10(Double.parseDouble((String)combo.getSelectedItem()));
					}else{
						newLevel=Double.parseDouble((String)combo.getSelectedItem());
					}
				}catch(NumberFormatException notANumber){
					return; // a typed level that is no number leaves the baseline
				}
				chart.getChart().setBaseLineValue(newLevel);
				chart.getChart().repaint();
			}
		});

		//first view, now async
		if(snp_id_list!=null&&snp_id_list.length>0){
			// Queued on the event thread to show the first sorted row once the panel is in place;
			// any exception while filling it is ignored.
			SwingUtilities.invokeLater(new Runnable(){
				public void run(){
					try{
						// Row 0 is the first entry after sorting by p-value, the same row as the
						// first chart bar.
						int found=0;
						tableOR.setValueAt(dm.getValueAt(found,0),1,0);
						tableOR.setValueAt(dm.getValueAt(found,1),1,1);
						tableOR.setValueAt(dm.getValueAt(found,2),1,2);
						if("Codominant".equalsIgnoreCase((String)runtime_option.get("Model"))){
							tableOR.setValueAt("-",1,3);
							tableOR.setValueAt("-",1,4);
							tableOR.setValueAt("-",1,5);
						}else{
							tableOR.setValueAt(dm.getValueAt(found,3),1,3);
							tableOR.setValueAt(dm.getValueAt(found,4),1,4);
							tableOR.setValueAt(dm.getValueAt(found,5),1,5);
						}
					}catch(Exception ig){
						
					}
				}
			});
		}
	
		// Returned whether or not the initial detail fill has run yet.
		return s_root;
	}
}
