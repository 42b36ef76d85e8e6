/*
 * Lays out a Chart across the top row of a grid, with a horizontal scroll bar and a show-all check
 * box beneath it. Moving the scroll bar redraws the chart from the bar's value. On a later
 * event-thread pass, that value is then handed to every registered MyScrollPositionListener. The
 * panel is itself such a listener, so two panels registered with each other follow one another,
 * and positionChanged returning on an unchanged value stops the echo. The bar's range comes from
 * the shorter of the two arrays and the chart's window size, and setMaxScrollbar can reset it
 * later.
 */
package com.velnelor.widget.chart;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.HashSet;
import java.util.Random;

import javax.swing.BoundedRangeModel;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;

//===========================================================

public class ChartWithScrollBar extends JPanel implements MyScrollPositionListener {
	/**
	 * Window size used when a constructor gets none, capped at the number of x labels.
	 */
	protected final static int DEFAULT_NUM_TO_SHOW = 20;

	protected Chart chart;
	protected JScrollBar scrollbar;

	//---------------------------------------------------------
	public ChartWithScrollBar(String[] xvalues, double[] yvalues) {
		// For 300 labels the window is 20 points from index 0; for 7 labels it is all 7.
		this(xvalues, yvalues, 0, xvalues.length > DEFAULT_NUM_TO_SHOW ? DEFAULT_NUM_TO_SHOW : xvalues.length);
	}

	public ChartWithScrollBar(String[] xvalues, double[] yvalues, int firstIndex) {
		this(xvalues, yvalues, firstIndex, xvalues.length > DEFAULT_NUM_TO_SHOW ? DEFAULT_NUM_TO_SHOW : xvalues.length);
	}

	public ChartWithScrollBar(String[] xvalues, double[] yvalues, int firstIndex, int numToShow) {
		super();
		// init builds the whole panel from the constructor, so a subclass override of init or
		// setChart runs before the subclass's own field initialisers.
		init(xvalues, yvalues, firstIndex, numToShow);
	}

	//---------------------------------------------------------
	protected void init(String[] xvalues, double[] yvalues, int firstIndex, int numToShow) {

		// setting up the main layout
		//
		this.setLayout(new GridBagLayout());

		// Add the chart to the main layout
		//
		setChart(xvalues, yvalues, firstIndex, numToShow);

		chart.setBaseLineValue(0.5);

		// Chart Container Constraints
		GridBagConstraints chartConstraints = new GridBagConstraints();
		chartConstraints.gridx = 0;
		chartConstraints.gridy = 0;
		// The chart spans both grid columns so the scroll bar and check box can share the row
		// below it.
		chartConstraints.gridwidth = 2;		// 2 column span
		
		// Pass along any weight to the chart
		chartConstraints.weightx = 1.0;
		chartConstraints.weighty = 1.0;
		chartConstraints.fill = GridBagConstraints.BOTH;
		
		this.add(chart,chartConstraints);

		// now add the scrollbar...

		int maxOfScrollBar = Math.max(0, (xvalues.length < yvalues.length ? xvalues.length : yvalues.length) - numToShow + 1);

		GridBagConstraints scrollbarConstraints = new GridBagConstraints();
		scrollbarConstraints.gridx = 0;
		scrollbarConstraints.gridy = 1;
		scrollbarConstraints.weightx = 1;
		scrollbarConstraints.fill = GridBagConstraints.HORIZONTAL;
		this.add(getScrollbar(maxOfScrollBar), scrollbarConstraints);
		
		/**
		 * JCheckBox to toggle between showing all values and a partial view
		 * Checked = Show All
		 * Unchecked = Show partial
		 */		
		final JCheckBox checkBox = new JCheckBox();
		checkBox.setSelected(false);
		checkBox.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						JCheckBox source = (JCheckBox) e.getSource();
						
						// Redraws from index 0 whatever the scroll bar shows, and the scroll bar
						// stays visible here, while setIsShowAll also hides it.
						chart.setIsShowAll_InternalUseOnly(source.isSelected());
						chart.redraw(0);
				}
		});

		GridBagConstraints checkBoxConstraints = new GridBagConstraints();
		checkBoxConstraints.gridx = 1;
		checkBoxConstraints.gridy = 1;
		this.add(checkBox, checkBoxConstraints);
		
	}
	
	//---------------------------------------------------------
	protected void setChart(String[] xvalues, double[] yvalues, int firstIndex, int numToShow) {
		// init uses the chart field straight after this call, so an override must assign it.
		chart = new Chart(xvalues, yvalues, firstIndex, numToShow);		
	}

	//---------------------------------------------------------

	// Implement MyScrollPositionListener
	public void positionChanged(int newValue) {
		int oldValue = scrollbar.getValue();
		int newPos = newValue;
		// Returning on an equal value stops two linked panels from notifying each other back and
		// forth.
		if (oldValue == newPos) return;

		// setValue fires the adjustment listener, which also redraws and queues a notification to
		// this panel's own listeners.
		scrollbar.setValue(newPos);
		chart.redraw(newPos);
	}

	/**
	 * A set, so adding the same listener twice registers it once; notification order is not
	 * defined.
	 */
	HashSet scrollPositionListeners = new HashSet();

	public void addScrollbarValueChangeListener(MyScrollPositionListener listener) {
		scrollPositionListeners.add(listener);
	}

	public void clearScrollbarValueChangeListener() {
		scrollPositionListeners.clear();
	}

	private void notifyScrollbarValueChanged() {
		if (scrollPositionListeners == null || scrollPositionListeners.size() == 0)
			return;

		int newPos = scrollbar.getValue();
		
		// Copying to an array first lets a listener add or clear listeners during the loop without
		// a ConcurrentModificationException.
		MyScrollPositionListener list[] = new MyScrollPositionListener[scrollPositionListeners.size()];
		scrollPositionListeners.toArray(list);
		for (int i = 0; i < list.length; i++) {
			list[i].positionChanged(newPos);
		}
	}

	//---------------------------------------------------------

	private JScrollBar getScrollbar(int maxOfScrollBar) {

		// Created only on the first call, so later calls ignore the argument; setMaxScrollbar
		// changes the range afterwards.
		if (scrollbar == null) {
			scrollbar = new JScrollBar();
			scrollbar.setOrientation(JScrollBar.HORIZONTAL);

			BoundedRangeModel scrollbarModel = scrollbar.getModel();
			// Extent 1 makes the largest reachable value one less than the maximum.
			scrollbarModel.setExtent(1);
			scrollbar.setMinimum(0);
			scrollbar.setMaximum(maxOfScrollBar);
			scrollbar.addAdjustmentListener(new AdjustmentListener() {
				public void adjustmentValueChanged(AdjustmentEvent e) {
					// The chart is redrawn at once, while listeners are told after the current
					// event finishes.
					chart.redraw(scrollbar.getValue());
					SwingUtilities.invokeLater(new Runnable() { public void run() { 
						notifyScrollbarValueChanged();
					}});
				}
			});
		}

		return scrollbar;
	}
	
	//---------------------------------------------------------
	public void setEnabledScrollbar(boolean isEnabled){
		// Valid only after init has created the scroll bar.
		scrollbar.setEnabled(isEnabled);
	}

	static Random random = new Random();

	//---------------------------------------------------------
	private static String[] makeXvalues(int size) {
		String[] xvalues = new String[size];
		for (int i = 0; i < size; i++) {
			xvalues[i] = Integer.toString(i);
		}
		return xvalues;
	}

	//---------------------------------------------------------
	private static double[] makeYvalues(int size) {
		Random r = new Random();
		double[] yvalues = new double[size];
		for (int i = 0; i < size; i++) {
			// Values climb evenly from 0 toward 1; for size 4 they are 0, 0.25, 0.5 and 0.75.
			yvalues[i] = (double)i/(double)size;
		}
		return yvalues;
	}

	//---------------------------------------------------------
	public Chart getChart(){
		return this.chart;
	}
	//---------------------------------------------------------
	public void setMaxScrollbar(String[] xvalues, double[] yvalues) {
		
		// Uses the chart's window size; the result is clamped to 0 below.
		int maxOfScrollBar = (xvalues.length < yvalues.length ? xvalues.length : yvalues.length) - chart.numToShow + 1;
		
		//check if value is Negativ
		if(maxOfScrollBar < 0)
			maxOfScrollBar =0;
			
		scrollbar.setMaximum(maxOfScrollBar);

	}
	public void setScrollbarValue(int value){
		// Values outside the bar's range are dropped silently, and JScrollBar itself clamps an
		// accepted value to at most maximum minus extent.
		if (this.scrollbar.getMaximum() >= value && this.scrollbar.getMinimum() <= value)
			this.scrollbar.setValue(value);
		
	}
	public int getScrollbarValue() {
		return scrollbar.getValue();
	}

	//---------------------------------------------------------
	public static void main(String[] args) {
		// make fake data
		int size = 300000;

		// show only "numToShow"
		int numToShow = 50;

		String[] xvalues = makeXvalues(size);
		double[] yvalues = makeYvalues(size);

		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		int firstIndex = size - numToShow;
		// Opens 300000 points with a 50-point window starting at index 0.
		frame.setContentPane(new ChartWithScrollBar(xvalues, yvalues, 0, numToShow));
		frame.setSize(600, 300);
		frame.setVisible(true);
	}
	
	//---------------------------------------------------------
	public void setIsShowAll(boolean isShowAll){
		this.getChart().setIsShowAll_InternalUseOnly(isShowAll);
		if(isShowAll){
			// Show-all hides the scroll bar and the partial view brings it back; neither branch
			// asks the chart to redraw.
			scrollbar.setVisible(false);
		}else{
			scrollbar.setVisible(true);
		}
	}
}
