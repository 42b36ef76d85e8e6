/*
 * Callback through which ChartWithScrollBar passes a new scroll bar value.
 */
package com.velnelor.widget.chart;

//===========================================================

interface MyScrollPositionListener {
	public void positionChanged(int newValue);
}
