/*
 * A Swing panel that plots a window of y values, from xValueFirstIndex for numToShow entries, as
 * bars under string x labels. It draws a y scale from recalcRule, an optional grey band and a
 * green base line. initialize fixes the window and the y range; paintComponent rebuilds margins
 * from font metrics on each paint and then draws titles, axes, rules, bars and labels in that
 * order. Drawing bars fills the tool-tip vector with each bar's pixel span, label and value. Mouse
 * motion and getClickableAt read that vector, so hit tests see only the bars from the latest
 * paint. getBarLen and getPhysicalYvalue rely on lastY and lastYDot, which painting sets first.
 */
package com.velnelor.widget.chart;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Bar chart panel that draws y values against x labels, with a base line
 * and tool tips for the drawn bars.
 */
public class Chart extends JPanel
{
	public static final int LINE = '|';

	private static final String TEMP_STR_FOR_HEIGHT = "MM";
	private static final String TEMP_STR_FOR_WIDTH = "8.888";
	private static final String TEMP_STR_MIN_X_RULE = "M";
	private static final String TEMP_STR_MIN_Y_RULE = "MMMMMMMMMMMM";

	protected static final int DEFAULT_X_INDEX = 0;
	protected static final int DEFAULT_X_NUM = 20;

	private static final long serialVersionUID = 342623462346L;

	/**
	 * setMaxYMinY folds userMinY and userMaxY into the y range, so with these defaults the range
	 * always reaches at least from 0 up to 1 before the 10% headroom is added.
	 */
	protected double userMinY = 0;
	protected double userMaxY = 1.0;
	protected double xAxisLen, yAxisLen;	// length and origin
	protected double xOrigin, yOrigin;
	protected double maxY, minY;
	protected double leftMargin, rightMargin, upMargin, bottomMargin;
	protected double[] yValues; // values to draw.
	/**
	 * lastYDot is the pixel row where lastY is drawn, so values between minY and lastY map
	 * linearly onto yOrigin up to this row.
	 */
	protected double lastY;	    // The value next to max y value in drawing yrule.
	protected double lastYDot;	// The dot next to max dot in drawing yrule.
	protected double height_temp_str;
	protected double width_big_x_rule;
	protected double baseLineValue; // Horizontal line on chart. default value is 0.

	// Variables for string shown in Chart
	protected String title = "No title";
	protected String[] xValues; // values to draw
	protected String yTitle = "No Y title";
	protected String xTitle = "No X title";

	protected int panelHeight;	// size of this Chart
	protected int panelWidth;
	protected int numToShow;	// Number of bars to draw. ( default 20 )
	protected int xValueFirstIndex; // For xValues
	protected int debugLine;
	/**
	 * min_x_rule_len is measured as the height of "M" in the current font.
	 */
	protected int min_x_rule_len;// x labels are not drawn when a rule is narrower than this

	/**
	 * Rule labels keep at most three decimals, so 2.50000 prints as 2.5.
	 */
	DecimalFormat formatter = new DecimalFormat("#.###");
	Vector etc = new Vector();
	protected boolean isShowAll = false;	// show all x values in one screen flag.
	protected boolean isUpSpecial = true;
	protected int smallArraySize;	// small size of array

	private Vector toolTipVector; // bar positions and values for tool tips

	/**
	* Tooltip text interpreting interface.
	* Every application can have its own tooltip text.
	*
	* @param parameters indexes are...
	*        0 - x value
	*        1 - y value
	*/
	public interface ToolTipInterface
	{
		public String process(Object[] parameters);
	}
	// .. end of interface ToolTipInterface

	ToolTipInterface toolTiper = null;

	private double slope = 15.0;

	/**
	  * Constructor of Chart class.
	  */
	public Chart(String[] xValues, double[] yValues)
	{
		this(xValues, yValues, DEFAULT_X_INDEX, DEFAULT_X_NUM);
	}

	/**
	  * Constructor of Chart class.
	  */
	public Chart(String[] xValues, double[] yValues, int xValueFirstIndex)
	{
		this(xValues, yValues, xValueFirstIndex, DEFAULT_X_NUM);
	}

	/**
	  * Constructor of Chart class.
	  */
	public Chart(String[] xValues, double[] yValues, int xValueFirstIndex, int numToShow)
	{
		initialize( xValues, yValues, xValueFirstIndex, numToShow);
	}

	protected void initialize( String[] xValues, double[] yValues, int xValueFirstIndex, int numToShow)
	{
		this.xValues = xValues;
		this.yValues = yValues;
		// Only the first smallArraySize pairs are used, so extra entries in the longer array are
		// ignored.
		this.smallArraySize = xValues.length < yValues.length ? xValues.length : yValues.length;

		// check firstIndex or numToShow.
		if( xValueFirstIndex < 0 )
			this.xValueFirstIndex = 0;
		else if( xValueFirstIndex < this.smallArraySize )
			this.xValueFirstIndex = xValueFirstIndex;
		else
			this.xValueFirstIndex = 0;

		// Shrinks the window to fit the shorter array, e.g. 25 pairs with first index 10 and 20
		// requested gives 15 bars; empty arrays give first index 0 and no bars.
		if( (this.xValueFirstIndex + numToShow) > this.smallArraySize )
			this.numToShow = this.smallArraySize - this.xValueFirstIndex;
		else
			this.numToShow = numToShow;

		setMaxYMinY(this.smallArraySize);

		setBackground( new Color( 255, 255, 255 ) );

		// initialize runs again from setXYvalues, and each call registers another motion listener
		// here.
		addMouseMotionListener(new MouseMotionAdapter()
			{
				public void mouseMoved(MouseEvent evt){processMouseMotion(evt.getPoint());}
			});
	}

	// xValue에서 xValues의 Index 번째에 해당하는 String을 리턴한다.
	protected String getXvalue(int index)
	{
		// Out-of-range indexes return the empty string instead of throwing.
		try{
			return this.xValues[index];
		}catch(ArrayIndexOutOfBoundsException ignore){return "";}
	}

	protected void processMouseMotion(Point point)
	{
		// The hand cursor shows only over a bar recorded during the last bar-graph paint; line and
		// show-all modes record none, so they keep the default cursor.
		if(getClickableAt(point) < 0)
			setCursor(Cursor.getDefaultCursor());
		else
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) );

		// With no recorded bars the tooltip is cleared; when the pointer is between bars, no entry
		// matches and the previous tooltip text stays.
		if(getToolTipVector().size() == 0)
		{
			this.setToolTipText("");
			return;
		}

		Iterator iter = getToolTipVector().iterator();
		while(iter.hasNext())
		{
			// 0,1 - chart의 x좌표 / 2,3 - toolTipText and value
			Object[] posInfo = (Object[])iter.next();
			double leftXPos = ((Double)posInfo[0]).doubleValue();
			double rightYPos = ((Double)posInfo[1]).doubleValue();
			if( leftXPos <= point.x && point.x <= rightYPos )
			{
				// A custom toolTiper receives the x label at index 0 and the y value as a Double
				// at index 1; otherwise the text reads "label : value".
				if(toolTiper == null)
					this.setToolTipText((String)posInfo[2] + " : " + ((Double)posInfo[3]).toString() );
				else
					this.setToolTipText( toolTiper.process(new Object[]{(String)posInfo[2],(Double)posInfo[3]})  );
				break;
			}
		}
	}
	public void setToolTiper(ToolTipInterface toolTiper){this.toolTiper = toolTiper;}

	/**
	 * Double.MIN_VALUE is the smallest positive double, and here it acts as a sentinel: passing it
	 * leaves maxY unchanged.
	 */
	public void setMaxY(double maxY){if(maxY != Double.MIN_VALUE) this.maxY = maxY;}

	// @param smallArraySize - number of y values to scan
	// Calculate the max and min value in y values.
	private void setMaxYMinY(int smallArraySize) throws ArrayIndexOutOfBoundsException
	{
		// big starts at the smallest positive double rather than the most negative one; userMaxY
		// later lifts it anyway.
		double big = Double.MIN_VALUE;
		double small = Double.MAX_VALUE;

		for( int i=0 ; i < smallArraySize ; i++ )
		{
			// Infinite values are skipped so that they cannot stretch the scale.
			if( yValues[i] > big && yValues[i] != Double.POSITIVE_INFINITY )
				big = yValues[i];
			if( yValues[i] < small && yValues[i] != Double.NEGATIVE_INFINITY )
				small = yValues[i];
		}

	        // The baseline and the user limits widen the range, e.g. values {2, 5, 3} with
	        // baseline 0 give minY 0 and maxY 5, then 5.5 after the headroom.
	        if(baseLineValue>big&&baseLineValue != Double.POSITIVE_INFINITY) big=baseLineValue;
      		if(userMaxY > big && userMaxY != Double.POSITIVE_INFINITY) big=userMaxY;

		if(baseLineValue<small&&baseLineValue != Double.NEGATIVE_INFINITY) small = baseLineValue;
		if(userMinY < small && userMinY != Double.NEGATIVE_INFINITY) small = userMinY;

		maxY = big;
		minY = small;

		// leave a 10% space above the highest value
		double delta = maxY - minY;
		maxY = (maxY + delta*0.1);
	}

	public void paintComponent(Graphics g)
	{
		super.paintComponent( g );
		Graphics2D g2 = (Graphics2D)g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

		// Size is reread on each paint, so every layout value below follows the current panel
		// size.
		this.panelHeight = this.getSize().height;
		this.panelWidth = this.getSize().width;

		// clear tooltip vector.
		getToolTipVector().clear();

		// Panels under 50x70 pixels draw only the background; because the vector was just cleared,
		// they also show no tooltips or clickable bars.
		if( this.panelWidth < 50 || this.panelHeight < 70 ) return;

		// set margins and text metrics.
		debugLine = (int)(this.panelHeight * 0.3);
		this.leftMargin = this.panelWidth * 0.01;
		this.rightMargin = this.leftMargin;
		this.bottomMargin = this.panelHeight * 0.01;
		this.upMargin = this.bottomMargin;
		height_temp_str = getBound(g2, TEMP_STR_FOR_HEIGHT).getHeight();
		width_big_x_rule = getBound(g2, TEMP_STR_FOR_WIDTH).getWidth();
		min_x_rule_len = (int)getBound(g2, TEMP_STR_MIN_X_RULE).getHeight();

		// Order matters: each title step grows its margin before the origins and axis lengths are
		// derived from those margins.
		drawTitleSetUpMargin(g2);
		drawYTitleSetLeftMargin(g2);
		drawXTitleSetBottomMargin(g2);


		setYoriginLen(g2);
		setXoriginLen(g2);

		drawAxis(g2);

		// The margin measurements above used the font g2 came in with; rules and labels from here
		// on use this smaller font.
		g2.setFont(new Font("verdana", Font.ITALIC, 9) );

		// drawing informations below.
		if( this.xValues.length >=1 && this.yValues.length >= 1 )
		{
			drawYrules(g2);
			drawXPart(g2); // x rules
			drawBaseLine(g2);
		}
	}

	private void drawTitleSetUpMargin(Graphics2D g2)
	{
		// draw title and set up margin
		Rectangle2D bounds = getBound(g2, title);
		float titleWidth = (float)bounds.getWidth();
		float titleHeight =(float) bounds.getHeight();
		// The title is centred horizontally, with its baseline one text height below the top; the
		// top margin then reserves twice that height.
		g2.drawString(title, ((this.getSize().width/2)-(titleWidth/2)),(titleHeight) );
		this.upMargin += (titleHeight * 2);
	}

	private void drawYTitleSetLeftMargin(Graphics2D g2)
	{
		// Y titles set left margin.
		Rectangle2D bound = getBound(g2, yTitle);
		double x = this.leftMargin+bound.getHeight();
		double y =(this.panelHeight/2)+(bound.getWidth()/2);
		// Rotating by -90 degrees about the title's anchor makes the text read bottom to top,
		// centred vertically; the rotate and translate are undone in reverse order so later
		// drawing is not affected.
		g2.translate(x,y);
		g2.rotate(-getRadian(90));
		g2.drawString(yTitle, 0,0);
		g2.rotate(getRadian(90));
		g2.translate(-x,-y);
		leftMargin += bound.getHeight();
		// Half the cosine of the label slope keeps room for the leftmost leaning label; the 15
		// degree slope here differs from the 23 degrees used in drawing.
		leftMargin += getMaxLength(g2, xValues)*Math.cos(getRadian(getSlope()))*.5;
	}

	private double getSlope()
	{
		return slope;
	}

	private double getMaxLength(Graphics2D g2, String[] values)
	{
		double max = 0;
		// Only labels in the visible window are measured; this depends on initialize having
		// clamped numToShow to the array length.
		for(int i = this.xValueFirstIndex; i < this.xValueFirstIndex + this.numToShow; i++)
			if(max < getBound(g2, values[i]).getWidth())
				max = getBound(g2, values[i]).getWidth();
		return max;
	}

	private void drawXTitleSetBottomMargin(Graphics2D g2)
	{
		Rectangle2D bounds = getBound(g2, xTitle);
		float titleWidth = (float)bounds.getWidth();
		float titleHeight = (float)bounds.getHeight();
		titleHeight += padding(titleHeight);
		// The x title baseline sits just above the current bottom margin, which then grows by the
		// title height plus 10%.
		g2.drawString(xTitle,((this.getSize().width/2)-(titleWidth/2)),(float)(this.panelHeight-bottomMargin));
		bottomMargin += titleHeight;
		// Reserves the vertical extent of the widest sloped label, e.g. 100 pixels times sin 15
		// degrees is about 26 pixels.
		bottomMargin += getMaxLength(g2, xValues)*Math.sin(getRadian(getSlope()));
	}

	private void setYoriginLen(Graphics2D g2)
	{
		// The space below yOrigin holds one line of x labels, measured with "MM".
		this.yOrigin =  this.panelHeight - this.bottomMargin - this.height_temp_str;
		this.yAxisLen = this.yOrigin - this.upMargin;
		// The top rule sits 10% of upMargin below the margin, e.g. upMargin 30 puts lastYDot at
		// 33.
		lastYDot = upMargin + (upMargin*.1);
	}

	private void setXoriginLen(Graphics2D g2)
	{
		// Leaves one and a half widths of "8.888" to the left of the y axis for rule labels.
		this.xOrigin = this.leftMargin + this.width_big_x_rule +(this.width_big_x_rule*.5);
		this.xAxisLen = this.panelWidth - this.xOrigin - this.rightMargin;
	}

	private void drawAxis(Graphics2D g2)
	{
		Line2D.Double xAxis = new Line2D.Double( this.xOrigin, this.yOrigin, this.xOrigin+this.xAxisLen, this.yOrigin);
		Line2D.Double yAxis = new Line2D.Double( this.xOrigin, this.yOrigin, this.xOrigin, this.yOrigin-this.yAxisLen);
		g2.draw(xAxis);
		g2.draw(yAxis);
	}

	private void drawYrules(Graphics2D g2)
	{
		double[] yruleNames = recalcRule(minY, maxY);
		int ypos = 0;
		try{
		// The second-to-last rule becomes lastY, the value drawn at lastYDot; with fewer than two
		// rules the stack trace is printed and lastY keeps its earlier value.
		this.lastY = yruleNames[yruleNames.length-2];
		}catch(ArrayIndexOutOfBoundsException e ){e.printStackTrace();}

		// The last rule is left out, so the top drawn rule lands exactly on lastYDot; e.g. rules 0
		// to 6 draw 0 to 5.
		for( int i = 0 ; i < yruleNames.length-1 ; i++ )
		{
			String currYstr = formatter.format(yruleNames[i]);
			double width = getBound(g2, currYstr).getWidth();
			// value 의 역산
			ypos = (int) (this.yOrigin - getPhysicalYvalue(yruleNames[i]));
			g2.drawString(currYstr, (int)(this.xOrigin - width), ypos );
			g2.drawLine( (int)this.xOrigin, ypos, (int)(this.xOrigin + 5), ypos);
		}
	}
	// end of y rule

	// x rules
	private void drawXPart(Graphics2D g2)
	{
		Shape oldClip = g2.getClip();
		// Bars and lines are clipped to the plot area so that tall or wide marks cannot spill into
		// the margins.
		g2.clip(new Rectangle2D.Double(xOrigin, upMargin, xAxisLen, yAxisLen));
		// The show-all and line-graph paths return here, so they draw no x labels.
		if( this.isShowAll )
		{
			showAll(g2);
			return;
		}
		// more values than pixels: draw as lines
		if( this.numToShow > this.xAxisLen )
		{
			drawLineGraph(g2);
			return;
		}

		drawBarGraph(g2);
		g2.setClip(oldClip);
		// drawing x values
		drawXRule(g2);
	}

	private void drawBarGraph(Graphics2D g2)
	{
		// Each value gets an equal slot, e.g. a 400 pixel axis with 20 values gives 20 pixel
		// slots.
		double xRuleWidth = this.xAxisLen/this.numToShow;
		double currXpos = this.xOrigin;
		double xruleYpos = this.yOrigin+getXrulHeight(g2)+padding(getXrulHeight(g2));

		// When the base index lies before the window, the grey band starts at the axis origin, so
		// the whole visible row is shaded.
		if(getXBaseIndex() < xValueFirstIndex)
			drawBackgroundBox(g2, currXpos);
		for(int relativeIndex = 0; relativeIndex < numToShow; relativeIndex++)
		{
			if(getXBaseIndex() == (xValueFirstIndex+relativeIndex))
				drawBackgroundBox(g2, currXpos);
			// From the base index on, values below the baseline are marked; before it, values
			// above the baseline are marked.
			if(getXBaseIndex() <= (xValueFirstIndex+relativeIndex))
				setIsUpSpecial(false);
			else
				setIsUpSpecial(true);
			drawBar(g2, xRuleWidth, currXpos, relativeIndex);
			currXpos += xRuleWidth;
		}
	}

	private void drawXRule(Graphics2D g2)
	{
		double xRuleWidth = this.xAxisLen/this.numToShow;
		double currXpos = this.xOrigin;
		double xruleYpos = this.yOrigin+getXrulHeight(g2)+padding(getXrulHeight(g2));

		// Becomes true when at least one label is narrower than its slot; all labels are then
		// drawn flat, otherwise all are drawn leaning at 23 degrees.
		boolean startingPointChanger = false;
		for( int relativeIndex = 0; relativeIndex < this.numToShow; relativeIndex++ )
		{
				// Slots narrower than the height of "M" get no labels at all.
				if(xRuleWidth < min_x_rule_len) continue;
			if( getBound( g2 , this.xValues[this.xValueFirstIndex+relativeIndex]).getWidth() >= xRuleWidth) continue;

			startingPointChanger = true;
			break;
		}
		for( int relativeIndex = 0; relativeIndex < this.numToShow; relativeIndex++ )
		{
			// With a null shape this only sets the pen, red or black, so each label takes its
			// bar's colour.
			drawRedIfSpecial(g2, null, relativeIndex);
			if(xRuleWidth < min_x_rule_len) continue;

			{
				if(startingPointChanger)
				{
					g2.drawString(this.xValues[this.xValueFirstIndex+relativeIndex], (int)currXpos, (int)xruleYpos );
				}
				else
				{
					drawLeanString(g2, this.xValues[this.xValueFirstIndex+relativeIndex],
						new Point((int)currXpos, (int)xruleYpos), 23);
				}
			}
			currXpos += xRuleWidth;
		} // end of for
	} // end of drawing x values

	private void drawBackgroundBox(Graphics2D g2, double xpos)
	{
		Shape oldClip = g2.getClip();
		double clipHeight = 15;
		// A light grey band, 15 pixels tall, runs from xpos to the right margin just below the x
		// axis.
		Rectangle2D z = new Rectangle2D.Double(xpos, yOrigin, panelWidth - xpos - rightMargin,clipHeight);
		g2.setClip(z);
		Color currColor = g2.getColor();
		g2.setColor(Color.lightGray);
		g2.fill(z);
		g2.setColor(currColor);
		g2.setClip(oldClip);
	}
	/**
	 * The default of Integer.MAX_VALUE means no band is drawn and every index counts as before the
	 * base, so values above the baseline are marked.
	 */
	int xBaseIndex = Integer.MAX_VALUE;
	public int getXBaseIndex(){return xBaseIndex;}
	public void setXBaseIndex(int baseIndex){this.xBaseIndex = baseIndex;}

	public double getRadian(double angle)
	{
		// Converts degrees to radians, e.g. 90 gives pi/2.
		return angle/180.*Math.PI;
	}

	public void drawLeanString(Graphics2D g2, String string, Point point, int angle)
	{
		Rectangle2D bound = getBound(g2, "X");
		// The anchor moves right by the width of "X" and up by 30% of its height before rotating.
		point.x += bound.getWidth();
		point.y -= bound.getHeight()*.3;

		bound = getBound(g2, string);
		g2.translate(point.x, point.y);
		g2.rotate(-getRadian(angle));
		// Drawing at minus the text width ends the string at the anchor, so the rotated label
		// climbs up and left from its slot.
		g2.drawString(string, -(int)bound.getWidth(), 0);
		g2.rotate(getRadian(angle));
		g2.translate(-point.x, -point.y);
	}

	private int getXrulHeight(Graphics2D g2)
	{
		return (int)getBound(g2, TEMP_STR_FOR_HEIGHT).getHeight();
	}

	protected void drawBar(Graphics2D g2,double widthLimit, double xPos, int relativeYvalueIndex)
	{
		double barLen = getBarLen(this.xValueFirstIndex+relativeYvalueIndex);

		if( barLen > this.yAxisLen )
		{
			barLen = this.yAxisLen;
		}
		// The bar takes the 10% to 60% span of its slot, e.g. a 40 pixel slot at x=100 gives a bar
		// from 104 to 124.
		Rectangle2D rect = new Rectangle2D.Double( xPos+widthLimit*.1, this.yOrigin - barLen,
											(widthLimit*.5),
											barLen );
		// Each entry is {left x, right x, label, value}, added in window order; getClickableAt
		// depends on that order to recover indexes.
		getToolTipVector().add(
			new Object[]{new Double(xPos+widthLimit*.1), new Double(xPos+widthLimit*.1 + widthLimit*.5),
						 this.xValues[this.xValueFirstIndex+relativeYvalueIndex],
						 new Double(this.yValues[this.xValueFirstIndex+relativeYvalueIndex])});
		drawRedIfSpecial(g2, rect, relativeYvalueIndex);
	}

	public void drawRedIfSpecial(Graphics2D g2, Shape shape, int relativeYvalueIndex)
	{
		// Special values are filled red; others are filled teal, after which the pen is reset to
		// black for the text that follows.
		if( isSpecial(yValues[this.xValueFirstIndex+relativeYvalueIndex]) )
		{
			g2.setColor(Color.red);
			if(shape != null) g2.fill(shape);
		}
		else
		{
			g2.setColor(new Color(0x00, 0x80, 0x80));
			if( shape != null) g2.fill( shape );
			g2.setColor(Color.black);
		}

	}

	protected Vector getToolTipVector()
	{
		if( toolTipVector == null)
		{
			toolTipVector = new Vector();
		}
		return toolTipVector;
	}

	protected boolean isSpecial( double value)
	{
		// A value equal to the baseline is not special in either direction.
		if(isUpSpecial && value > baseLineValue) return true;
		if(!isUpSpecial && value < baseLineValue) return true;
		return false;
	}

	// draw a line graph according to the member variables.
	protected void drawLineGraph(Graphics2D g2)
	{
		double x = this.xOrigin;
		int group_size = 0;
		double sum = 0;

		// If xAxisLen is under 1px, this graph do nothing.
		if( this.xAxisLen < 1 ) return;

		int firstIndex = this.xValueFirstIndex;
		int lastIndex = this.xValueFirstIndex+numToShow;
		// Values are averaged in groups so that about one line fits each pixel, e.g. 1000 values
		// on 300 pixels gives round(3.33)+1 = 4, which makes 250 lines.
		group_size = (int)Math.round(this.numToShow/(this.xAxisLen))+1;

		// count : number of lines drawn.
		int count = 0;
		getToolTipVector().clear();

		while( firstIndex < lastIndex )
		{
			sum = 0;

			int lastGroupIndex = firstIndex+group_size;
			// The last group may be shorter, so its size is reduced to keep the average right.
			if( lastGroupIndex > lastIndex )
			{
				lastGroupIndex = lastIndex;
				group_size = lastIndex - firstIndex;
			}

			while(firstIndex < lastGroupIndex)
			{
				sum += getBarLen(firstIndex);
				firstIndex++;
			}

			double average = sum/group_size;
			if( average > this.yAxisLen )
				average = this.yAxisLen;
			// x axis increases 1px per loop

			g2.draw( new Line2D.Double(x+=1, this.yOrigin-average, x, this.yOrigin) );
			count++;
		}
	}

	public boolean isSpecialIdx(int idx)
	{
		return isSpecial(yValues[idx]);
	}

	protected void showAll(Graphics2D g2)
	{
		// Show-all mode ignores the window and spreads every pair over the axis, one line at the
		// centre of each slot, and records no tooltips.
		int smallArraySize = this.xValues.length < this.yValues.length ?
						this.xValues.length : this.yValues.length;
		double group_size = this.xAxisLen / ((double)smallArraySize);
		double x = this.xOrigin + group_size*.5;
		getToolTipVector().clear();
		g2.setColor(Color.darkGray);
		for( int i = 0 ; i < smallArraySize ; i++ )
		{
			if(getXBaseIndex() == i) drawBackgroundBox(g2, x);
			if(isSpecialIdx(i)) g2.setColor(Color.red);
			g2.draw( new Line2D.Double( x, this.yOrigin-getBarLen(i), x, this.yOrigin ) );
			g2.setColor(Color.darkGray);
			x += group_size;
		}
	}
	private void drawBaseLine(Graphics2D g2)
	{
		double y = getPhysicalYvalue(baseLineValue);
		// Infinite baselines are pinned to the top of the axis or to the origin, because
		// getPhysicalYvalue cannot place them.
		if(baseLineValue > Double.MAX_VALUE) y = yAxisLen;
		if (baseLineValue < -Double.MAX_VALUE) y = 0;


		Line2D line = new Line2D.Double(this.xOrigin, this.yOrigin - y ,
						this.panelWidth-this.rightMargin, this.yOrigin - y);
		g2.setColor(Color.GREEN);
		g2.draw(line);
	}
	// compute the length of a bar according to 'this.' properties.
	// index : the index of this.yValues
	protected double getBarLen(int index)
	{
		// The same linear map as getPhysicalYvalue, with a cap: minY 0, lastY 5, yOrigin 300 and
		// lastYDot 33 map 2.5 to 133.5 pixels.
		double value = yValues[index] - minY;
		double ratio = value/(lastY-minY);
		double result = (yOrigin - lastYDot)*ratio;
		if( result > this.yAxisLen )		result = this.yAxisLen;
		return result;
	}

	private double padding(double value){return value*.1;}
	private Rectangle2D getBound(Graphics2D g2, String string)
	{
		// Measures with the graphics object's current font, so results depend on which font is set
		// at the time of the call.
		return g2.getFont().getStringBounds(string,g2.getFontRenderContext());
	}

	protected void redraw( int firstIndex )
	{
		// The window must lie fully inside the shorter array; out-of-range requests are ignored
		// without repainting.
		if( firstIndex < 0 || firstIndex > this.smallArraySize - this.numToShow )
			return;

		this.xValueFirstIndex = firstIndex;
		this.repaint();
	}

	void setIsShowAll_InternalUseOnly( boolean b )
	{
		this.isShowAll = b;
	}

	public void setXYvalues( String[] xvalues, double[] yvalues )
	{
		setXYvalues( xvalues, yvalues, 0 );
	}

	public void setXYvalues( String[] xvalues, double[] yvalues, int firstXindex )
	{
		// initialize again for value update.
		this.initialize( xvalues, yvalues, firstXindex, DEFAULT_X_NUM );
		this.repaint();
	}

	public void setXTitle(String xTitle){this.setXTitle( xTitle, true );}
	public void setXTitle(String xTitle, boolean isRepaint)
	{
		this.xTitle = xTitle;
		if( isRepaint )
			repaint();
	}

	public void setYTitle(String yTitle){this.setYTitle( yTitle, true );}
	public void setYTitle(String yTitle, boolean isRepaint)
	{
		this.yTitle = yTitle;
		if( isRepaint )
			repaint();
	}

	public void setTitle(String title){this.setTitle( title, true );}
	public void setTitle(String title, boolean isRepaint)
	{
		this.title = title;
		if( isRepaint )
			repaint();
	}

	private double getPhysicalYvalue(double realValue)
	{
		double value = realValue - minY;
		double ratio = value/(lastY-minY);
		double result = (yOrigin-lastYDot)*ratio;

		return result;
	}

	public void setBaseLineValue(double d)
	{
		baseLineValue = d;
		// Recomputes the y range so that the new baseline falls inside it; no repaint is
		// requested.
		this.setMaxYMinY(smallArraySize);
	}

	public void setFirstIndex(int index) {
		// Like redraw, the window must lie inside the shorter array; unlike redraw, this does not
		// repaint.
		if(index>-1&&this.smallArraySize-this.numToShow>=index)
			this.xValueFirstIndex=index;
	}


	public static double[] recalcRule(double min, double max)
	{
		double[] res = null;
		double gap = max - min;
		// Empty, negative or infinite gaps fall back to a span of one unit above min.
		if(gap <= 0 || Double.isInfinite(gap))
		{
			max = min + 1;
			gap = 1;
		}

		// Picks a power of ten just under the gap, e.g. gap 5.5 gives log10 0.74, minus 0.5, which
		// truncates to 0 and gives unit 1.
		int _10over = (int)( (Math.log( gap )/Math.log(10)) - 0.5 );
		if( _10over < -100)
			System.out.println("_10over < -100");
		double unit = Math.pow( 10, _10over );
		// Shrinks the unit to 1/2, then 1/5, then 1/10 of the decade until at least five steps
		// fit, e.g. gap 1.5 goes from 1 to 0.5 to 0.2.
		if( (gap/unit) < 5 )
			unit/=2.;
		if( (gap/unit) < 5 )
			unit = (unit*2)/5;
		if( (gap/unit) < 5)
		    unit = Math.pow( 10, --_10over );


		// The cast truncates toward zero; when the top end is negative, the rounding flips so that
		// both ends still enclose the range.
		double from = ( (int)((min - unit/2) / unit) )*unit;
		double to =   ( (int)((max + unit*6/5) / unit) )*unit;
		if( to < 0  )
		{
			to = ( (int)((max+unit/2) / unit) )*unit;
			from = ( (int) ((min - unit*6/5)/ unit))*unit;
		}

		int cnt = 0;
		// Counts the steps from from to to, e.g. min 0 and max 5.5 with unit 1 give from 0, to 6
		// and seven rules.
		for(double i = from ; i <= to + unit/2 ; i += unit )
		{
			cnt++;
			if(cnt > 1000)
			System.out.println(" from = " + from + "  :  to+unit/2 = " + (to+unit/2) );
		}

		// Too many rules are hard to read.
		// In this case, widen the unit so that about five rules remain.
		if( cnt >= 10 )
		{
			int newCnt = 5;
			int rate = (int)(Math.ceil((double)cnt/(double)newCnt));
			unit *= rate;
			cnt = newCnt;
			cnt++;
		}
		res = new double[cnt];

		for( int i = 0 ; i < res.length ; i++ )
			res[i] = from + i*unit;

		return res;
	}

	public void setIsUpSpecial(boolean bool){isUpSpecial = bool;}
	public int getClickableAt(int x, int y){ return getClickableAt(new Point(x, y));}
	/**
	 * Returns the data index of the bar under the point, counted through the entries in paint
	 * order, or -1 when no recorded bar covers x.
	 */
	public int getClickableAt(Point point)
	{
		if(getToolTipVector().size()==0) return -1;
		int index = 0;
		Iterator iter = getToolTipVector().iterator();
		while(iter.hasNext())
		{
			// 0,1 - chart의 x좌표 / 2,3 - toolTipText and value
			Object[] posInfo = (Object[])iter.next();
			double leftXPos = ((Double)posInfo[0]).doubleValue();
			double rightYPos = ((Double)posInfo[1]).doubleValue();
			if( leftXPos <= point.x && point.x <= rightYPos )
				return xValueFirstIndex + index;
			index++;
		}
		return -1;
	}

} // end of Chart class
