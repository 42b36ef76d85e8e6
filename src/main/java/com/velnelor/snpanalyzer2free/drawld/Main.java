/*
 * Shows the labeled LD figure for fixed test genotype and D' metric files, with combo boxes that
 * pass their selection straight to the figure's display setters. Clicking the figure prints the
 * absolute D' of the found item. The button loads another .geno file into the same figure, and a
 * timer keeps memory use in the window title.
 */
package com.velnelor.snpanalyzer2free.drawld;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileFilter;

public class Main extends JFrame {
	
	/**
	 * Kept so each timer tick rebuilds the title from it instead of appending to the previous
	 * title.
	 */
	private String defaultTitle = null;
	public Main(String title){
		super(title);
		defaultTitle = title;
	}
	
	public static void main(String[] args) {
	
		final Main f = new Main("test pwld");
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.setSize(600, 600);
	
		// With empty block and tag arrays, no outlines are drawn and no marker counts as a tag.
		final DrawableLDWidthDistanceAndLabel figure = new DrawableLDWidthDistanceAndLabel(
			"../test/test_A_900.geno",
			"D'",
			"../test/test_A_900.geno.pwld",
			new int[0][0],
			new int[0]
		);
		figure.addMouseListener(new MouseListener() {
			public void mouseExited(MouseEvent e) {			
			}
			public void mouseEntered(MouseEvent e) {
			}
			public void mouseReleased(MouseEvent e) {
			}
			public void mousePressed(MouseEvent e) {
			}
			public void mouseClicked(MouseEvent e) {				
				int x = e.getX();
				int y = e.getY();
				
				DrawableLD.ClickableItemAndDetail found = figure.getClickableAt(x, y);
				// A null result is ignored, so only clicks on a found item print.
				if(found==null){
					return;
				}
				System.out.println("click " + x + "," + y + "dp=" + found.dPrimeAbs);				
			}
		});
		JScrollPane scroll = new JScrollPane(figure);
		// The figure listens to both scroll bars and receives scrolling as adjustment events.
		scroll.getHorizontalScrollBar().addAdjustmentListener(figure);
		scroll.getVerticalScrollBar().addAdjustmentListener(figure);
		
		f.getContentPane().add(
				scroll
				, BorderLayout.CENTER
		);
	
		JPanel control = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JButton btnOpen = new JButton("btn1");	
		control.add(btnOpen);
	
		JComboBox comboTriangle = new JComboBox(
				new String[]{"Reverse Triangle", "Left Axis", "Right Axis"}
				);
		comboTriangle.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				JComboBox b = (JComboBox) e.getSource();
				// The selected index is passed as the mode number, here and in the combos below,
				// so string order must match the setter's numbering.
				int which = b.getSelectedIndex();
				figure.setTriangleShape(which);
				
			}
			
		});
		control.add( comboTriangle);
	
		JComboBox comboDistance = new JComboBox(
				new String[]{"Union Distance", "Physical Distance"}
		);
		comboDistance.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JComboBox b = (JComboBox) e.getSource();
				int which = b.getSelectedIndex();
				figure.SetDistanceMode(which);
				
			}
			
		});
		control.add( comboDistance);
	
		JComboBox comboColor = new JComboBox(
				new String[]{"red", "more red", "blue", "green"}
		);
		comboColor.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JComboBox b = (JComboBox) e.getSource();
				int which = b.getSelectedIndex();
				figure.SetColorMode(which);
				
			}
			
		});
		control.add( comboColor);
	
		JComboBox comboBorder = new JComboBox(
				new String[]{"Border Auto", "On", "Off"}
		);
		comboBorder.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JComboBox b = (JComboBox) e.getSource();
				int which = b.getSelectedIndex();
				figure.SetBorderMode(which);
				
			}
			
		});
		control.add( comboBorder);
	
		JComboBox comboGrid = new JComboBox(
				new String[]{"Grid Auto", "On", "Off"}
		);
		comboGrid.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JComboBox b = (JComboBox) e.getSource();
				int which = b.getSelectedIndex();
				figure.SetGridMode(which);
				
			}
			
		});
		control.add( comboGrid);
	
		JComboBox comboScale = new JComboBox(
				new String[]{"1", "2", "4", "8", "16"}
		);
		comboScale.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JComboBox b = (JComboBox) e.getSource();
				// This combo parses the item text itself, so choosing "8" passes 8 to setScale.
				int which = Integer.parseInt((String)b.getSelectedItem());
				figure.setScale(which);
			}
			
		});
		control.add( comboScale);
	
		f.getContentPane().add(
			new JScrollPane(control)
			, BorderLayout.NORTH
		);
	
		f.setVisible(true);
		// The first sample comes 5 seconds after showing the frame, then one every second.
		f.registerMemoryReporterTask();
		
		
		btnOpen.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				try{
					JFileChooser open  = new JFileChooser(); 
					open.addChoosableFileFilter(
						new FileFilter(){
							public boolean accept(File file) {
								String filename =file.getName();
								// Matching is case-sensitive, and folders not ending in .geno fail
								// this filter.
								return filename.endsWith(".geno");
							}
		
							public String getDescription() {
								return "*.geno";
							}
						}		
					);
					int res = open.showOpenDialog(f);
				
					if(res != JFileChooser.APPROVE_OPTION ){
						return;
					}
					// Any failure here is caught below and only printed.
					String genoPath = open.getSelectedFile().getCanonicalPath();
					figure.OpenGenoFile(genoPath);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
		});
		
	}

	private void registerMemoryReporterTask() {
		int delay = 5000; 
		int period = 1000;
		Timer timer = new Timer();
	
		timer.scheduleAtFixedRate(new TimerTask(){
			DecimalFormat formatter = new DecimalFormat("0.00");
			final int WindowSize = 5;
			// This is a ring of the last five samples, zeroed on the first run; nextWindow is the
			// slot to overwrite.
			float[] usedWindow = new float[WindowSize];
			int nextWindow = -1;
			public void run() {
				if(nextWindow == -1){
					Arrays.fill(usedWindow,0.0f);
					nextWindow = 0;
				}
				// The average is taken before storing the new sample, so delta compares it with
				// the previous five. Example: five samples of 100 and a reading of 110 give delta
				// 10 and the title "Used(110.00M) 10.00M". On the first tick the average is 0, so
				// delta equals the reading.
				float delta = 0;
				for(int i=0;i<WindowSize;i++){
					delta += usedWindow[i];
				}
				delta /= WindowSize;
				
				float used = (float)((
						Runtime.getRuntime().totalMemory()
						- Runtime.getRuntime().freeMemory()
						) / 1000000.0 );
				
				usedWindow[nextWindow] = used;
				delta = used - delta;
				
				String newTitle = defaultTitle 
				+ " Used(" + formatter.format(used)+ "M) "
				;
				// Only growth above 0.0001 MB (1,000,000 bytes) is shown; a drop leaves the delta
				// off.
				if(delta>0.0001){
					newTitle+= formatter.format(delta)+ "M";
				}
				setTitle(newTitle);
				nextWindow++;
				if( nextWindow >= WindowSize ){
					nextWindow = 0;
				}
			}
		},delay, period);
	}

}// Main
