/*
 * Extends DrawableLD so markers can sit either two units apart by index or in proportion to their
 * base-pair positions. The LD triangle can be drawn as an inverted triangle or as a square layout
 * anchored to the left or right. ReadGenoFile precomputes the proportional positions and
 * getScreenX picks a position by DistanceMode. DAxisPoint maps a marker pair to pixels by
 * TriangleShape, and drawGrid and getVisibleDShape build their shapes from it. Both setters ask
 * the superclass to redraw its buffered image.
 */
package com.velnelor.snpanalyzer2free.drawld;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.GeneralPath;

import javax.swing.JScrollPane;
import javax.swing.JViewport;

public class DrawableLDWidthDistance extends DrawableLD {	
	public DrawableLDWidthDistance(String genoPath,
			String metricName, String metricPath){
		super(genoPath,metricName,metricPath);		
	}
	// No initializer: the constructor's read of the genotype file may set it before this class's
	// initializers would run.
	protected double[] screen_x;
	int DistanceMode = DrawableLDWidthDistance.DM_UNIFORM;	
	/**
	 * Scales each base-pair position into 0 to 2*markerSize, taking the first and last entries as
	 * minimum and maximum. Example: positions 1000, 1500 and 3000 with markerSize 3 give width
	 * 2000 and screen_x 0, 3 and 6, against 0, 2 and 4 in uniform mode. If all positions are
	 * equal, the width is 0 and every value becomes NaN.
	 */
	protected void ReadGenoFile(){
		super.ReadGenoFile();
		screen_x = new double[markerSize];
		long bp_min = markerPosList[0];
		long bp_max = markerPosList[markerPosList.length-1];
		long bp_width = bp_max - bp_min;
		for(int i=0;i<markerSize;i++){
			screen_x[i] = (markerPosList[i]-bp_min);
			screen_x[i] /= bp_width;
			screen_x[i] *= 2 * markerSize;
		}
	}
	
	public static final int DM_UNIFORM = 0;
	public static final int DM_PHYSICAL = 1;	
	public void SetDistanceMode(int newMode){
		DistanceMode = newMode;
		this.RequestBufferedImageShouldRedraw();
	}
	
	/**
	 * Modes other than DM_PHYSICAL fall to the default branch and space markers two units apart by
	 * index.
	 */
	protected double getScreenX(int which){
		switch(DistanceMode){
		case DM_PHYSICAL:
			return screen_x[which];
		default:
			return which*2;			
		}
	}
	
	/**
	 * Fills the triangle with corners (0,0), (n-1,n-1) and (0,n-1) in yellow. For each marker it
	 * then draws two grid lines from its diagonal point, one to row n-1 and one to column 0. Any
	 * exception is printed and swallowed, so a failure only leaves the grid partly drawn.
	 */
	protected void drawGrid(Graphics2D g){
		try{
			final int count_x = markerSize;
			final int grid_x = FACTOR * UNIT;
			final int grid_y = FACTOR * UNIT_HALF;
			final int w = (count_x-1)*grid_x;
			final int h = (count_x-1)*grid_y;
			//draw whole clip 
			Point [] clip = {
					DAxisPoint(0,0),
					DAxisPoint(markerSize-1,markerSize -1),
					DAxisPoint(0,markerSize-1),
			};
			
			GeneralPath path = new GeneralPath();
			path.moveTo(clip[0].x,clip[0].y);
			path.lineTo(clip[1].x,clip[1].y);
			path.lineTo(clip[2].x,clip[2].y);			
			path.closePath();
			
			g.setColor(Color.yellow);
			g.fill(path);
			
			//draw grid
			g.setColor(UNIT_GRID_COLOR);
			for(int i =0;i<markerSize;i++){
				Point pFrom = DAxisPoint(i,i);
				Point pTo1 = DAxisPoint(i,markerSize -1);
				Point pTo2 = DAxisPoint(0,i);
				
				g.drawLine(pFrom.x, pFrom.y, pTo1.x, pTo1.y);				
				g.drawLine(pFrom.x, pFrom.y, pTo2.x, pTo2.y);
			}
			
		}catch(Exception ig){
			ig.printStackTrace();
		}
	}
	
	public static final int TS_REVERSE_TRIANGLE = 0;
	public static final int TS_LEFT_AXIS = 1;
	public static final int TS_RIGHT_AXIS = 2;
	
	int TriangleShape = TS_REVERSE_TRIANGLE;
	/**
	 * Each cast in the try blocks below fails if the component is not in a JViewport inside a
	 * JScrollPane. Those exceptions are ignored, so the shape change still works outside a scroll
	 * pane.
	 */
	public void setTriangleShape(int newShape){
		this.TriangleShape = newShape;
		this.RequestBufferedImageShouldRedraw();
		
		//Try to refresh the enclosing viewport
		try{
			((JViewport)getParent()).updateUI();
		}catch(Exception ig){}
		
		//Try to reset the scroll increments of the enclosing scroll pane
		try{
			((JScrollPane)((JViewport)getParent()).getParent()).
				getVerticalScrollBar().setUnitIncrement(UNIT * FACTOR);
		}catch(Exception ig){}
		// Horizontal scrolling steps by UNIT_HALF * FACTOR pixels, half the unit of the vertical
		// step above.
		try{
			((JScrollPane)((JViewport)getParent()).getParent()).
				getHorizontalScrollBar().setUnitIncrement(UNIT_HALF * FACTOR);
		}catch(Exception ig){}		
	}
	
	/**
	 * Both axis layouts are squares markerSize*FACTOR*2 pixels on a side, matching the mirror
	 * width used by DAxisPointR; the inverted triangle keeps the superclass size.
	 */
	protected Dimension calcPreferredSize()
	{
		switch(TriangleShape){
		case DrawableLDWidthDistance.TS_LEFT_AXIS:				
			return new Dimension(markerSize*FACTOR*2,
					markerSize*FACTOR*2);
		case DrawableLDWidthDistance.TS_RIGHT_AXIS:					
			return new Dimension(markerSize*FACTOR*2,
					markerSize*FACTOR*2);
		case DrawableLDWidthDistance.TS_REVERSE_TRIANGLE:
		default:
			return super.calcPreferredSize();
		}
	}
	
	protected Point DAxisPoint(int i,int j)
	{		
		switch(TriangleShape){
		case DrawableLDWidthDistance.TS_LEFT_AXIS:				
			return DAxisPointL(i,j);
		case DrawableLDWidthDistance.TS_RIGHT_AXIS:					
			return DAxisPointR(i,j);
		case DrawableLDWidthDistance.TS_REVERSE_TRIANGLE:
		default:
			return DAxisPointReverseTriangle(i,j);
		}
	}
	
	/**
	 * x is the midpoint of the two marker columns and y is half their gap. With FACTOR 10 in
	 * uniform mode, pair (1,3) gives columns 20 and 60 and point (40,20). The i==j branch returns
	 * the same result as the formula: the column itself, on y=0.
	 */
	protected Point DAxisPointReverseTriangle(int i,int j){
		if(i==j)return new Point((int)(getScreenX(i)*FACTOR),0);
		int point_i = (int)(getScreenX(i)*FACTOR);
		int point_j = (int)(getScreenX(j)*FACTOR);
		int axis_x = (point_i + point_j)/2;
		int axis_y = (point_j - point_i)/2;
		return new Point(axis_x, axis_y);
	}
	/**
	 * Column i gives x and column j gives y, so pairs are plotted in a square with the origin at
	 * top left.
	 */
	protected Point DAxisPointL(int i,int j){		
		int point_i = (int)(getScreenX(i)*FACTOR);
		int point_j = (int)(getScreenX(j)*FACTOR);
		int axis_x = point_i;
		int axis_y = point_j;
		return new Point(axis_x, axis_y);
		
	}	
	/**
	 * Same as DAxisPointL, but mirrored horizontally within a width of markerSize*FACTOR*2.
	 */
	protected Point DAxisPointR(int i,int j){
		int point_i = (int)(getScreenX(i)*FACTOR);
		int point_j = (int)(getScreenX(j)*FACTOR);
		int axis_x = markerSize*FACTOR*2 - point_i;
		int axis_y = point_j;
		return new Point(axis_x, axis_y);
	}
	
	/**
	 * In physical mode, builds the quadrilateral with corners at pairs (i+1,j-1), (i+1,j), (i,j)
	 * and (i,j-1).
	 */
	protected Shape getVisibleDShape(int i,int j)
	{
		
		if(DistanceMode == DM_UNIFORM)return super.getVisibleDShape(i, j);
		
		//Physical Shape
		Point[] p = new Point [] {
			DAxisPoint(i+1,j-1),
			DAxisPoint(i+1,j),
			DAxisPoint(i,j),
			DAxisPoint(i,j-1)
		};
		
		// For adjacent markers more than FACTOR/2 apart, the tip is replaced by a five-point shape
		// whose cut edge lies FACTOR/2 from p[3], so wide gaps don't produce tall spikes.
		if(j-i==1){
			int diff = p[0].x - p[3].x;
			if(diff>FACTOR/2){
				diff = FACTOR/2;
				Point [] p2 = {
						new Point(p[3].x + diff,p[3].y - diff),
						new Point(p[1].x - diff,p[3].y - diff),
						p[1], p[2],p[3]
				};
				p=p2;
			}
		}
		
		Polygon poly = new Polygon();
		for(int k=0;k<p.length;k++){
			poly.addPoint(p[k].x, p[k].y);
		}
		// The cell is returned only when a corner of its bounding box lies inside clip_R;
		// otherwise null is returned, and callers have to handle null.
		Rectangle bound = poly.getBounds();		
		if(clip_R.contains(bound.x,bound.y)) return poly;
		if(clip_R.contains(bound.x+bound.width,bound.y)) return poly;
		if(clip_R.contains(bound.x,bound.y+bound.height)) return poly;
		if(clip_R.contains(bound.x+bound.width,bound.y+bound.height)) return poly;
		
		return null;
		
	}
	

}
