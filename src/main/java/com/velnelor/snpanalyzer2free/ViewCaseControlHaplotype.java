/*
 * Builds the Swing view for case-control haplotype analysis: an option group to pick a .hblk file,
 * set the model, significance level and Bonferroni flag and start the run, and a result group that
 * reads the matching .hap.crss file. The path chosen with the Open button is kept in
 * applet.hblkPathForCaseControl, and every later step derives the .hap.crss path from it. The
 * parser fills the shared fields dm, blockList and runtime_option, which the chart, the block
 * combo, the mouse listener and the detail table all read. Rows are sorted before the chart values
 * are built, so a chart index is also a row index of dm.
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
import java.util.Arrays;
import java.util.HashSet;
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
import javax.swing.table.TableColumn;

public class ViewCaseControlHaplotype implements ViewGenerator {
	/**
	 * Passed to SNPContentsParser.SortAllRowsBy each time the rows are sorted on column 2.
	 */
	final static boolean bSort = true;
	final static boolean bLog10 = true;

	Snpanalyzer2 applet;
	final static Color[] colors = {Color.black, Color.red, Color.green, Color.blue, Color.yellow,
    		Color.cyan, Color.gray, Color.DARK_GRAY, Color.magenta};
	/**
	 * Index into colors that resizeComponent advances and wraps; it is static, so every instance
	 * shares one position.
	 */
	static int nextColor = 0;

	/**
	 * Pins c to exactly w by h by setting its size and its preferred, minimum and maximum sizes,
	 * so layouts cannot stretch or shrink it.
	 */
	static private void resizeComponent(JComponent c, int w, int h) {
		Dimension d = new Dimension(w,h);
		c.setSize(d.width, d.height);
		c.setPreferredSize(d);
		c.setMinimumSize(d);
		c.setMaximumSize(d);
		c.setAlignmentX(JComponent.LEFT_ALIGNMENT);
		if ( c instanceof JButton ) {
			((JButton)c).setHorizontalAlignment(JButton.LEFT);
		}
		
		// Advances the shared color index on each call and wraps it to 0 after the last of the
		// nine colors.
		nextColor++;
		if ( nextColor >= colors.length ) {
			nextColor = 0;
		}
	}

	/**
	 * Builds the option group: a run row with Open and Execute, then a two-row grid of
	 * preference-bound model, significance level and Bonferroni controls.
	 */
	private JPanel FillOptionPane()
	{
		JPanel opt = new JPanel();
		opt.setOpaque(false);
		opt.setLayout(new BorderLayout());
		
		JLabel label  = null;
		JComboBox combo    = null;
		JComponent fill   = null;
		Font small10Font = new Font("verdana", Font.PLAIN, 10);
		
		JPanel RunPane = new JPanel();
		RunPane.setOpaque(false); RunPane.setLayout(new FlowLayout());
		JButton btnOpen = new JButton("Open Haplotype", IconPool.getImageIcon("open.png", applet));
		btnOpen.setPreferredSize(new Dimension(150,24));
		RunPane.add(btnOpen);
		// Stores the chosen file's canonical path on the applet, where FillJPanel and the save
		// buttons later find it, and shows the file name on the button itself.
		btnOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					JButton thisBtn = (JButton)e.getSource();
					Frame f = (Frame)javax.swing.SwingUtilities.getAncestorOfClass(java.awt.Frame.class, applet);
					JFileChooser fc = new JFileChooser(applet.GetWorkDir());

		            fc.addChoosableFileFilter( new FileFilter() {
		                public boolean accept(File file) {
		                	// Directories are accepted so the chooser can still move through
		                	// folders while only .hblk files are listed.
		                	if ( file.isDirectory())
		                		return true;
		    				String filename = file.getName();
		    				return filename.endsWith(".hblk");
		                }
		                @Override
		                public String getDescription() {
		                	return "*.hblk";
		                }
	            	});
		            
		            int res = fc.showOpenDialog(f);
		            // A cancelled or failed dialog leaves the stored path and the button text
		            // unchanged.
		            if ( res != JFileChooser.APPROVE_OPTION )
		            	return;
		            
		            String fpath = fc.getSelectedFile().getCanonicalPath();
		            applet.hblkPathForCaseControl = fpath;
		            
		            thisBtn.setText(new File(fpath).getName());
				} catch(Exception e2) {e2.printStackTrace();}
			}
		});

		JButton btnExecute = new JButton("Execute", IconPool.getImageIcon("run.png", applet));
		btnExecute.setPreferredSize(new Dimension(150,24));
		RunPane.add(btnExecute);
		btnExecute.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Execute only delegates to the applet's menu listener; the options above reach
				// the run through the preference keys they are bound to.
				applet.menuListener.action_cchap();
			}
		});
		
		opt.add(RunPane, BorderLayout.NORTH);
		
		JPanel CCOpt  = new JPanel();
		CCOpt.setOpaque(false);
		CCOpt.setLayout(new SpringLayout());
		opt.add(CCOpt, BorderLayout.CENTER);
		
		label = new JLabel("<html>&nbsp;&nbsp;<b>Model:</b></html>");
		label.setFont(small10Font);
		CCOpt.add(label);
		// The preference helper must return at least four buttons; indexes 0 to 3 are relabelled
		// as the four models, in this order.
		JRadioButton[] radioModels = applet.pref.Create_JRadioButtonReturnsText("casecontrol.haplotype.model");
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

		label = new JLabel("<html>&nbsp;&nbsp;<b>Sig. Level:</b></html>"); label.setFont(small10Font);
		CCOpt.add(label);
		combo      = applet.pref.Create_JComboBoxReturnsText("casecontrol.haplotype.pvalue");
		combo.setFont(small10Font);
		CCOpt.add(combo);
		// Editable so a level not in the list can be typed; the stored preference value is then
		// selected so a typed value shows again.
		combo.setEditable(true);
		combo.setSelectedItem(applet.pref.getValue("casecontrol.haplotype.pvalue"));

		// Blank labels fill grid cells so that each row holds exactly five components.
		label = new JLabel(); CCOpt.add(label);
		JCheckBox checkBonferroni = applet.pref.Create_JCheckBoxReturnsText("casecontrol.haplotype.bonfcorrection","<html>Bonferroni Correction<html>");
		checkBonferroni.setFont(small10Font);
		checkBonferroni.setOpaque(false);
		CCOpt.add(checkBonferroni);
		label = new JLabel(); CCOpt.add(label);

		// Two rows of five cells: the model label and four radios, then the level label, combo,
		// blank, Bonferroni box and blank; ten components in all.
		SpringUtilities.makeCompactGrid(CCOpt,
                2, 5,
                6, 6,
                6, 1);
		
		
		return opt;
	}
	
	/**
	 * Current result rows for one block; replaced on each block change and read by the mouse
	 * listener and the detail prefill.
	 */
	private DefaultTableModel dm = null;
	/**
	 * Header options of the result file, such as "Model" and "Multi_Correction", filled by the
	 * parser on each read.
	 */
	Hashtable runtime_option = new Hashtable();
	/**
	 * Block numbers found in the result file, held as strings and filled by the parser.
	 */
	HashSet blockList = new HashSet();
	/**
	 * Builds the whole view; the result group holds a chart and a detail table only when block 1
	 * of the result file yields rows.
	 */
	public JPanel FillJPanel(Snpanalyzer2 _applet, String[] filePath)
	{
		this.applet = _applet;
		this.applet.ResizeWindow();
		
		String genoPath = filePath[0];
		String flagPath = filePath[1];

		Font small10Font = new Font("verdana", Font.PLAIN, 10);
	
		JPanel   s_root = new JPanel(); s_root.setLayout(new BorderLayout());
		
		GradientPanel logoPane      = new GradientPanel();
		logoPane.setColor1(Color.white); logoPane.setColor2(Color.DARK_GRAY);
		logoPane.setLayout(new BorderLayout());
		JLabel logoPaneTitle = new JLabel("<html><h3>Case-Control Study - Haplotype Analysis</h3></html>", IconPool.getImageIcon("crss_hap.png", applet), SwingConstants.LEFT);
		logoPaneTitle.setVerticalAlignment(SwingConstants.TOP);
		logoPane.add(logoPaneTitle, BorderLayout.NORTH);
		logoPane.setAlignmentX(JComponent.LEFT_ALIGNMENT);
		s_root.add(logoPane,BorderLayout.NORTH);
		
		JTaskPane root = new JTaskPane();
		s_root.add(root,BorderLayout.CENTER);
		
		JTaskPaneGroup tgOption = new JTaskPaneGroup();
		tgOption.setTitle("Case Control Analysis Option"); tgOption.setExpanded(true);
		tgOption.add(FillOptionPane());
		tgOption.setAlignmentX(JTaskPaneGroup.LEFT_ALIGNMENT);
		tgOption.setScrollOnExpand(true);
		root.add(tgOption);

		JTaskPaneGroup tgResult = new JTaskPaneGroup();
		tgResult.setTitle("Cross Tabulation Result"); tgResult.setExpanded(true);
		tgResult.setAlignmentX(JTaskPaneGroup.LEFT_ALIGNMENT);
		tgResult.setScrollOnExpand(true);
		
		root.add(tgResult);
		
		String outfile = null;
		// Swaps the extension for .hap.crss, e.g. /d/run.hblk becomes /d/run.hap.crss; the stored
		// path is expected to contain a dot.
		if ( applet.hblkPathForCaseControl != null ) {
			outfile = applet.hblkPathForCaseControl.substring(0, applet.hblkPathForCaseControl.lastIndexOf("."))+".hap.crss";
		}
		
		// Reads block 1 and, as a side effect, refills blockList and runtime_option for the combo
		// and the chart title below.
		dm = SNPContentsParser.ReadFileHaplotypeCaseControlTableModel(outfile, "1", 0, blockList, runtime_option,null,new Vector());
		// With no rows the group is collapsed and the method returns before any code that needs
		// the stored path or a block list.
		if ( dm.getRowCount() == 0 ) {
			tgResult.setExpanded(false);
			tgResult.add(new JLabel("Cannot find Analysis result"));
			return s_root;
		}
		
		JPanel resultView = new JPanel();
		resultView.setOpaque(false);
		resizeComponent(resultView,applet.WidthDocument-60, 345);
		tgResult.add(resultView);

		JPanel figure = new JPanel(); figure.setBackground(Color.yellow);
		
		JPanel vflow = new JPanel();
		vflow.setOpaque(false);
		vflow.setLayout(new SpringLayout());
		
		JLabel label = new JLabel("Block:");
		vflow.add(label);
		String[] strBlockListAry = new String[blockList.size()];
		blockList.toArray(strBlockListAry);
		// Block numbers are converted to Integer so the sort is numeric: 2 comes before 10, which
		// string order would reverse.
		Integer[] blockListAry = new Integer[blockList.size()];
		for (int i=0;i<blockListAry.length;i++) {
			blockListAry[i] = Integer.valueOf(strBlockListAry[i]);
		}
		Arrays.sort(blockListAry);
		JComboBox comboBlock      = new JComboBox(blockListAry);
		comboBlock.setFont(small10Font);
		vflow.add(comboBlock);
		// Selecting index 0 needs at least one block in the list.
		comboBlock.setSelectedIndex(0);

		label = new JLabel("Sig.Level:");
		vflow.add(label);
		JComboBox comboPValue      = applet.pref.Create_JComboBoxReturnsText("casecontrol.haplotype.pvalue");
		comboPValue.setFont(small10Font);
		comboPValue.setEditable(true);
		comboPValue.setSelectedItem(applet.pref.getValue("casecontrol.haplotype.pvalue"));
		vflow.add(comboPValue);
		
		// Two rows of label and combo: block on the first, significance level on the second.
		SpringUtilities.makeCompactGrid(vflow, 2, 2, 1,1,1,1);
		
		resultView.add(vflow);

		// Row 0 repeats the headers, because a JTable shows its header only inside a scroll pane;
		// row 1 is the detail row that clicks on the chart fill.
		JTable tableOR = new JTable
		(
				new Object[][]{
			{"ID"  ,"<html>x<sup>2</sup></html>"  ,"<html><i>p</i>-value</html>"  ,"OR"  ,"<html>Lower CI<br> of OR</html>"  ,"<html>Higher CI<br> of OR</html>"},
			{"-"   ,"-"   ,"-"   ,"-","-","-"},
		},
		new Object[]{"ID"  ,"<html>x<sup>2</sup></html>"  ,"<html><i>p</i>-value</html>"  ,"OR"  ,"<html>Lower CI<br> of OR</html>"  ,"<html>Higher CI<br> of OR</html>"}
		);
		int tablecellwidth  = 90;
		int tablecellwidth2 = 90;
		tableOR.setBounds(4,45,tablecellwidth*5,12*4);
		tableOR.setBorder(BorderFactory.createLineBorder(Color.black));
		tableOR.setFont(new Font("verdana",Font.PLAIN,9));
		tableOR.setRowHeight(24);
		tableOR.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		TableColumn tc = tableOR.getColumnModel().getColumn(0);
		tc.setPreferredWidth(tablecellwidth);
		tc = tableOR.getColumnModel().getColumn(1);
		tc.setPreferredWidth(tablecellwidth2);
		tc = tableOR.getColumnModel().getColumn(2);
		tc.setPreferredWidth(tablecellwidth2);
		tc = tableOR.getColumnModel().getColumn(3);
		tc.setPreferredWidth(tablecellwidth2);
		tc = tableOR.getColumnModel().getColumn(4);
		tc.setPreferredWidth(tablecellwidth2);
		tc = tableOR.getColumnModel().getColumn(5);
		tc.setPreferredWidth(tablecellwidth2);
		resultView.add(tableOR);
		
		// Centers every cell and puts the full value in a tooltip so the narrow columns can still
		// be read in full.
		tableOR.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
	    	public Component getTableCellRendererComponent(JTable table, Object value,
	                boolean isSelected, boolean hasFocus, int row, int column)
	      {
	        JLabel asLabel = (JLabel) super.getTableCellRendererComponent(table, value,
	          isSelected, hasFocus, row, column);
	        
	        if (value == null) {
				asLabel.setToolTipText(null);
			} else if (value instanceof Number) {
	            // Numeric cells are expected to be Double; they show in the Preference HTML
	            // format, with the raw value kept in the tooltip.
	            String asText = Preference.htmlString((Double) value);
				asLabel.setText(asText);
	         	asLabel.setToolTipText(value.toString());
	        } else if (column==0) {
	         	// For the ID column the tooltip shows the value with the order of its fields.
	         	asLabel.setToolTipText("<html>chrom_sampletype_blockno_hapno<br>\n<b>"+value.toString()+"</b></html>");
	        } else {
	         	asLabel.setToolTipText(value.toString());
	        }

	         asLabel.setHorizontalAlignment(SwingConstants.CENTER);
	         return asLabel;
	      }
	    });

		label = new JLabel("<html><b>Single Haplotype Analysis using Cross Tabulation: <i>p</i>-value</b></html>");
		label.setFont(new Font("verdana",Font.PLAIN,9));
		resultView.add(label);
		
		JButton btnSavePvalue = new JButton("p-value",IconPool.getImageIcon("save.png", applet));
		resultView.add(btnSavePvalue);
		btnSavePvalue.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// With no file chosen there is nothing to show.
				if ( applet.hblkPathForCaseControl == null )
					return;
				
				String crssPath = applet.hblkPathForCaseControl.substring(0, applet.hblkPathForCaseControl.lastIndexOf("."))+".hap.crss";
				if ( !new File(crssPath).exists() ) {
					JOptionPane.showMessageDialog(applet,"Analysis Result Not Available");
					return;
				}
				ViewTDF.MakeReadonlyWindow(crssPath, applet);
			}
		});

		// Index 0 selects GFT p-values and index 1 selects LRT p-values for the FDR run.
		JComboBox comboFDR = new JComboBox(new String[]{"GFT-pvalue","LRT-pvalue"});
		resultView.add(comboFDR);
		JButton btnSaveFDR = new JButton("FDR",IconPool.getImageIcon("save.png", applet));
		resultView.add(btnSaveFDR);
		btnSaveFDR.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Runs the FDR step first, then opens its output, named after the result file,
				// e.g. run.hap.crss.fdr.
				applet.menuListener.action_fdr_hap(comboFDR.getSelectedIndex());

				String crssPath = applet.hblkPathForCaseControl.substring(0, applet.hblkPathForCaseControl.lastIndexOf("."))+".hap.crss";
				String fdrPath = crssPath+".fdr";
				if ( !new File(fdrPath).exists() ) {
					System.err.println("ff=["+fdrPath+"]");
					JOptionPane.showMessageDialog(applet,"Analysis Result Not Available");
					return;
				}
				ViewTDF.MakeReadonlyWindow(fdrPath, applet);
			}
		});

		// Sorting must happen before ChartValues so that bar i, id i and row i of dm are the same
		// haplotype.
		SNPContentsParser.SortAllRowsBy(dm, 2, bSort);
		
		String[] hap_id_list = new String[dm.getRowCount()];
		// Fills hap_id_list and returns -log10 values; this may also rewrite column 2 of dm with
		// corrected and capped p-values.
		double[] hap_pvalue_list = ChartValues(hap_id_list);

		String runtime_name = new File(applet.hblkPathForCaseControl).getName();
		runtime_name = runtime_name.substring(0, runtime_name.lastIndexOf("."));
		String runtime_model = (String)runtime_option.get("Model");
		String runtime_multi = (String)runtime_option.get("Multi_Correction");
		// Gives, e.g., "run (Sample M,Block 1,Dominant,With correction)" when the header says the
		// run used correction.
		String chart_title = runtime_name+" (Sample M,Block 1,"+runtime_model;
		if ("Y".equals(runtime_multi)) {
			chart_title+=",With correction)";
		} else {
			chart_title+=")";
		}
        final ChartWithScrollBar chart=new ChartWithScrollBar(hap_id_list, hap_pvalue_list,0,20);
        chart.getChart().setTitle(chart_title);
        chart.getChart().setXTitle("");
        chart.getChart().setYTitle("-log10(p-value)");
        // The baseline sits at -log10 of the level, e.g. 0.05 gives about 1.301; here the stored
        // level must parse, since Double.parseDouble throws otherwise.
        chart.getChart().setBaseLineValue(-Math.log10(Double.parseDouble((String)comboPValue.getSelectedItem())));
        chart.getChart().setIsUpSpecial(false);
        chart.getChart().setToolTiper(new Chart.ToolTipInterface() {
			public String process(Object[] objects) {
				String id = (String)objects[0];
				Double value = (Double)objects[1];
				StringBuffer res = new StringBuffer();
				res.append("<html>");
				res.append("<table border=0>");
				res.append("<tr><td colspan='2'>").append(id).append("</td></tr>");
				res.append("<tr><td bgcolor=#f2f2ff align='right'>-log<sub>10</sub>(p-value):</td><td bgcolor=#f2f2ff>").append(value).append("</td></tr>");
				// Converts the bar back to a p-value, e.g. a bar of 2 shows 0.01.
				res.append("<tr><td bgcolor=#f2f2ff align='right'>p-value</td><td bgcolor=#f2f2ff>").append(Math.pow(10, -value.doubleValue())).append("</td></tr>");
				res.append("</table>");
				res.append("</html>");
				return res.toString();
			}
        });
		chart.setBorder(BorderFactory.createLineBorder(Color.black));
		resizeComponent(chart,applet.WidthDocument-90+20+5+5, 200);
		resultView.add(chart);

		
		// A block change re-reads the file for that block and redraws the same chart in place,
		// keeping the baseline.
		comboBlock.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JComboBox combo = (JComboBox)e.getSource();
				String new_block = combo.getSelectedItem().toString();
				ReadFileAndRedrawChart(new_block, chart);
			}
		});
		
		chart.getChart().addMouseListener(new MouseListener() {
			public void mouseExited(MouseEvent e) {
			}
			
			public void mouseEntered(MouseEvent e) {
			}
			
			public void mouseReleased(MouseEvent e)
			{}
			
			public void mousePressed(MouseEvent e)
			{}
			
			public void mouseClicked(MouseEvent e)
			{
				int x = e.getX();
				int y = e.getY();
				// A negative index means no bar was hit; the detail row then resets to dashes.
				int found = chart.getChart().getClickableAt(x, y);
				if ( found < 0 ) {
					tableOR.setValueAt("-", 1, 0);
					tableOR.setValueAt("-", 1, 1);
					tableOR.setValueAt("-", 1, 2);
					tableOR.setValueAt("-", 1, 3);
					tableOR.setValueAt("-", 1, 4);
					tableOR.setValueAt("-", 1, 5);
					return;
				}
				// The bar index is used directly as a row of the current dm, which holds because
				// the chart values were built from dm in its sorted order.
				tableOR.setValueAt(dm.getValueAt(found, 0),1,0);
				tableOR.setValueAt(dm.getValueAt(found, 1),1,1);
				tableOR.setValueAt(dm.getValueAt(found, 2),1,2);
				// Under the codominant model the odds-ratio columns are shown as dashes instead of
				// dm's values.
				if ( "Codominant".equalsIgnoreCase((String)runtime_option.get("Model"))) {
					tableOR.setValueAt("-",1,3);
					tableOR.setValueAt("-",1,4);
					tableOR.setValueAt("-",1,5);
				} else {
					tableOR.setValueAt(dm.getValueAt(found, 3),1,3);
					tableOR.setValueAt(dm.getValueAt(found, 4),1,4);
					tableOR.setValueAt(dm.getValueAt(found, 5),1,5);
				}
				
			}
		});
		

		comboPValue.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JComboBox combo = (JComboBox)e.getSource();
				double newLevel = 0;
				try {
					// The typed level goes through the same -log10 conversion as the initial
					// baseline.
					newLevel = -Math.log10(Double.parseDouble((String)combo.getSelectedItem()));
				} catch (NumberFormatException notANumber) {
					return; // a typed level that is no number leaves the baseline
				}
				chart.getChart().setBaseLineValue(newLevel);
				chart.getChart().repaint();
			}
		});
		
		if ( hap_id_list != null && hap_id_list.length > 0 ) {
			// Deferred to the event thread so the detail row starts out filled with the first
			// sorted row; any failure simply leaves the dashes.
			javax.swing.SwingUtilities.invokeLater(new Runnable(){
				public void run()
				{
					try {
						int found = 0;
						tableOR.setValueAt(dm.getValueAt(found, 0),1,0);
						tableOR.setValueAt(dm.getValueAt(found, 1),1,1);
						tableOR.setValueAt(dm.getValueAt(found, 2),1,2);
						if ( "Codominant".equalsIgnoreCase((String)runtime_option.get("Model"))) {
							tableOR.setValueAt("-",1,3);
							tableOR.setValueAt("-",1,4);
							tableOR.setValueAt("-",1,5);
						} else {
							tableOR.setValueAt(dm.getValueAt(found, 3),1,3);
							tableOR.setValueAt(dm.getValueAt(found, 4),1,4);
							tableOR.setValueAt(dm.getValueAt(found, 5),1,5);
						}
					} catch(Exception ig){}
				}
			});
		}
		
		return s_root;
	}
    
    /**
     * Reloads the chart for one block, replacing the shared dm, blockList and runtime_option that
     * the other listeners read.
     */
    private void ReadFileAndRedrawChart(String newBlock, ChartWithScrollBar chart) {
    	// Clears the shared state first, because the parser adds into these collections rather
    	// than replacing them.
    	runtime_option.clear(); 
    	blockList.clear();
    	dm = null;

		String outfile = null;
		if ( applet.hblkPathForCaseControl != null ) {
			outfile = applet.hblkPathForCaseControl.substring(0, applet.hblkPathForCaseControl.lastIndexOf("."))+".hap.crss";
		}
		dm = SNPContentsParser.ReadFileHaplotypeCaseControlTableModel(outfile, newBlock, 0, blockList, runtime_option,null,new Vector());
	
		// The same sort and conversion order as in FillJPanel keeps bar indexes and dm rows in
		// step for the mouse listener.
		SNPContentsParser.SortAllRowsBy(dm, 2, bSort);
		
		String[] hap_id_list = new String[dm.getRowCount()];
		double[] hap_pvalue_list = ChartValues(hap_id_list);

        chart.getChart().setXYvalues(hap_id_list,hap_pvalue_list);
        
		String runtime_name = new File(applet.hblkPathForCaseControl).getName();
		runtime_name = runtime_name.substring(0, runtime_name.lastIndexOf("."));
		String runtime_model = (String)runtime_option.get("Model");
		String runtime_multi = (String)runtime_option.get("Multi_Correction");
		// Uses the chosen block number in the title, where the first view always shows block 1.
		String chart_title = runtime_name+" (Sample M,Block "+newBlock+","+runtime_model;
		if ("Y".equals(runtime_multi)) {
			chart_title+=",With correction)";
		} else {
			chart_title+=")";
		}
        chart.getChart().setTitle(chart_title);
        
	}

	/**
	 * Fills hap_id_list with dm's ids and returns the chart values of dm's p-values: optional
	 * Bonferroni correction, p-values capped at 1, then -log10.
	 */
	private double[] ChartValues(String[] hap_id_list) {
		// Correction is applied when the result was run with it ("Y" in its header).
		boolean isBFCorrection = "Y".equals(runtime_option.get("Multi_Correction"));
		// One value per row; hap_id_list must already have dm.getRowCount() slots.
		double[] hap_pvalue_list = new double[dm.getRowCount()];
		for (int i=0;i<hap_pvalue_list.length;i++) {
			hap_id_list[i] = (String)dm.getValueAt(i, 0);
			hap_pvalue_list[i] = (Double)dm.getValueAt(i, 2);
			// Multiplies by the row count n and writes the result back so the detail table shows
			// corrected values, e.g. with n = 8, p = 0.01 becomes 0.08; each read starts from the
			// file, so a value is corrected once.
			if ( isBFCorrection ) {
				hap_pvalue_list[i] *= hap_pvalue_list.length;
				dm.setValueAt(hap_pvalue_list[i], i, 2);
			}
			// Correction can push values past 1, e.g. 0.2 times 8 is 1.6, which is capped to 1 and
			// then charts as 0.
			if ( hap_pvalue_list[i] > 1.0 ) {
				hap_pvalue_list[i] = 1.0;
				dm.setValueAt(hap_pvalue_list[i], i, 2);
			}
			// Flooring p at Double.MIN_VALUE bounds the bar height at about 323.3.
			hap_pvalue_list[i] = -Math.log10(Math.max(hap_pvalue_list[i], Double.MIN_VALUE)); // p = 0 stays finite
			
		}
		return hap_pvalue_list;
	}
}
