/*
 * Draws pairwise marker metrics as a heat map of diamond cells, one per marker pair, in a Swing
 * component that listens to scroll bars. A background thread reads the genotype file to learn the
 * marker count and size the component. Each repaint request sets DrawingState to
 * DRAWING_REQUESTED; paintComponent then starts a thread that reads one sample section of the
 * metric file and fills an image the size of the visible area with the cells that fall inside it.
 * The thread also records each drawn cell's shape and values for click lookup, then swaps the new
 * image into bimg and repaints. drawingPool, clip_R, DrawingState and bimg are shared by the Swing
 * thread and the drawing threads, and clearing drawingPool makes any running drawing quit at its
 * next row.
 */
package com.velnelor.snpanalyzer2free.drawld;

import java.awt.Adjustable;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Date;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

public class DrawableLD extends JComponent implements AdjustmentListener{

	/**
	 * UNIT times FACTOR is the horizontal distance in pixels between neighbouring markers, as used
	 * by the cell geometry and the preferred width.
	 */
	protected static final int UNIT = 2; //track length in pixels
	protected static final int UNIT_HALF = 1; //track length in pixels
	protected static final Color UNIT_GRID_COLOR = Color.LIGHT_GRAY; //color of UNIT_GRID

	/**
	 * Zoom multiplier set by setScale; besides sizes, it switches automatic borders on above 4 and
	 * the automatic grid on at 4 or more.
	 */
	protected int FACTOR = 1; //drawing slant length

	protected String genoPath = null; //path to genotype file
	protected String metricPath = null; //path to pairwise metric file(dprime r2)
	protected String metricName = null; //name of metrics

	public static final int CM_Red = 0;
	public static final int CM_MoreRed = 1;
	public static final int CM_Blue = 2;
	public static final int CM_Green = 3;
	protected int ColorMode = CM_Red;
	/**
	 * Any value not listed falls through the default label to the red calculator; the image is
	 * always redrawn afterwards.
	 */
	public void SetColorMode(int newMode){
		ColorMode = newMode;
		switch(ColorMode){
		case CM_MoreRed:
			colorCalculator = colorCalculatorMoreRed;
			break;
		case CM_Blue:
			colorCalculator = colorCalculatorBlue;
			break;
		case CM_Green:
			colorCalculator = colorCalculatorGreen;
			break;
		default:
		case CM_Red:
			colorCalculator = colorCalculatorRed;
			break;
		}
		RequestBufferedImageShouldRedraw();
	}

	/**
	 * Squares the absolute value, so 0.5 becomes 0.25 and gives (255,192,192); anything whose
	 * square reaches 0.999 (absolute value of about 0.9995 or more) is pure red.
	 */
	protected ColorCalculator colorCalculatorRed = new ColorCalculator(){
		@Override
		public Color getColor(double intensity){
			intensity = Math.abs(intensity);
			intensity = intensity * intensity;
			if( intensity >= 0.999 ){
				return Color.red;
			}
			return new Color(255,255-(int)(intensity*255),255-(int)(intensity*255));
		}
	};

	/**
	 * Replaces the calculator directly without touching ColorMode, so ColorMode may no longer
	 * describe the colors on screen.
	 */
	public void setColorCalculator(ColorCalculator newColCal){
		colorCalculator = newColCal;
		RequestBufferedImageShouldRedraw();
	}

	/**
	 * Field initializers run in textual order, so colorCalculatorRed must be declared above this
	 * line or this field would start as null.
	 */
	protected ColorCalculator colorCalculator = colorCalculatorRed;
	/**
	 * Scales by 1000 before squaring, so 0.0005 gives 0.25 and (255,192,192), and any absolute
	 * value of about 0.001 or more is already pure red.
	 */
	protected ColorCalculator colorCalculatorMoreRed = new ColorCalculator(){
		@Override
		public Color getColor(double intensity){
			intensity = intensity * 1000; //x1000
			intensity = Math.abs(intensity);
			intensity = intensity * intensity;
			if( intensity >= 0.999 ){
				return Color.red;
			}
			return new Color(255,255-(int)(intensity*255),255-(int)(intensity*255));
		}
	};
	/**
	 * Same curve as the red calculator with blue as the full channel.
	 */
	protected ColorCalculator colorCalculatorBlue = new ColorCalculator(){
		@Override
		public Color getColor(double intensity){
			intensity = Math.abs(intensity);
			intensity = intensity * intensity;
			if( intensity >= 0.999 ){
				return Color.blue;
			}
			return new Color(255-(int)(intensity*255),255-(int)(intensity*255),255);
		}
	};
	/**
	 * Same curve as the red calculator with green as the full channel.
	 */
	protected ColorCalculator colorCalculatorGreen = new ColorCalculator(){
		@Override
		public Color getColor(double intensity){
			intensity = Math.abs(intensity);
			intensity = intensity * intensity;
			if( intensity >= 0.999 ){
				return Color.green;
			}
			return new Color(255-(int)(intensity*255),255,255-(int)(intensity*255));
		}
	};

	/**
	 * The parser is chosen from the metric file suffix; a null metricPath throws here. The first
	 * preferred size uses the default markerSize until the reader thread replaces it.
	 */
	public DrawableLD(String genoPath,String metricName,String metricPath){
		this.genoPath = genoPath;
		if( metricPath.endsWith("pwlds") ){
			bFileIsPWLDS = true;
		}else{
			bFileIsPWLDS = false;
		}
		this.metricPath = metricPath;
		this.metricName = metricName;
		setPreferredSize(calcPreferredSize());
		new Thread(new Runnable(){
			public void run(){
				ReadGenoFile();
				RequestBufferedImageShouldRedraw();
			}
		}).start();
	}

	/**
	 * Placeholder count; ReadGenoFile sets it to the number of marker rows read.
	 */
	protected int markerSize = 5000; //should be changed after ReadGenoFile

	/**
	 * REQUESTED is set by redraw requests and scrolling, PROCEEDING by a drawing thread when it
	 * starts, and COMPLETED when a drawing finishes or fails.
	 */
	protected static final int DRAWING_REQUESTED = 1;
	protected static final int DRAWING_PROCEEDING = 2;
	protected static final int DRAWING_COMPLETED = 3;
	/**
	 * The height is half the width because the diamonds stand on a 45-degree grid; 1000 markers at
	 * FACTOR 2 give 4000 by 2000 pixels.
	 */
	protected Dimension calcPreferredSize(){
		return new Dimension(markerSize * FACTOR * UNIT, markerSize * FACTOR * 1);
	}

	protected int DrawingState = DRAWING_REQUESTED;
	/**
	 * Visible rectangle seen at the last paint; it is both the size of the offscreen image and the
	 * offset of its drawing origin, and is null before the first paint.
	 */
	protected Rectangle clip_R = null;

	public static final int BM_AUTO = 0;
	public static final int BM_YES = 1;
	public static final int BM_NO = 2;
	/**
	 * Counts as equal when the origin is the same and the new rectangle is no larger, so shrinking
	 * the view keeps the image while moving or enlarging it forces a redraw; null always counts as
	 * changed.
	 */
	private boolean CompareRectEquality(Rectangle a,Rectangle maybeNull){
		if( maybeNull == null ) return false;
		if( a.x != maybeNull.x ) return false;
		if( a.y != maybeNull.y ) return false;
		
		if( a.width > maybeNull.width ) return false; 
		if( a.height > maybeNull.height ) return false;
		
		return true;
	}

	@Override
	public void paintComponent( Graphics g ){
		//NOTE! JViewport view's origin is not zero(0,0) always so

		Rectangle newClipR = getVisibleRect();
		// Returns without painting; the repaint requested here comes back with an equal rectangle
		// and continues below.
		if( !CompareRectEquality(newClipR,clip_R) ){ //clip_R changed
			clip_R = newClipR;
			RequestBufferedImageShouldRedraw();
			return;
		}

		// The image was drawn with its origin at the clip corner, so it is placed back there.
		if(bimg!=null) {
			g.drawImage(bimg,clip_R.x,clip_R.y,this);
		}

		// Starts a drawing thread only for a pending request; later paints during the drawing just
		// show the old image.
		if(DrawingState == DRAWING_REQUESTED){
			requestPaintOffscreen();
		}

		// The progress box is centred on the visible area, 200 by 24 pixels, showing the rows
		// drawn so far against the total from the last finished drawing.
		if(DrawingState != DRAWING_COMPLETED || drawingPool.size() != 0){
			g.setColor(Color.LIGHT_GRAY);
			g.fill3DRect(clip_R.x + clip_R.width/2 - 100, clip_R.y + clip_R.height/2 - 12 , 200 , 24, true);
			g.setColor(Color.DARK_GRAY);
			g.drawString("Drawing "+drawingStep+"/"+drawingCompleteStep,
				clip_R.x + clip_R.width/2 - 100 + 4, clip_R.y + clip_R.height/2 - 12 + 15);

			// The delayed repaint keeps the progress box updating and keeps polling until the
			// drawing completes.
			int numberOfMillisecondsInTheFuture = 500;
			Date timeToRun = new Date(System.currentTimeMillis() + numberOfMillisecondsInTheFuture);
			// A new Timer thread is created on each such paint and ends after its one run.
			final Timer timer = new Timer();
			timer.schedule( new TimerTask() {
				public void run(){
					repaint();
					timer.cancel();
				}
			}, timeToRun);
		}
	}

	/**
	 * BM_YES always outlines cells, BM_NO never does, and BM_AUTO outlines them only when FACTOR
	 * is above 4.
	 */
	protected int BorderMode = BM_AUTO;
	public void SetBorderMode(int newMode){
		BorderMode = newMode;
		RequestBufferedImageShouldRedraw();
	}
	/**
	 * Read while cells are drawn, so a change shows after the next redraw.
	 */
	public Color BorderColor = Color.black;

	public static final int GM_AUTO = 0;
	public static final int GM_YES = 1;
	public static final int GM_NO = 2;
	/**
	 * GM_YES always draws the grid, GM_NO never does, and GM_AUTO draws it when FACTOR is 4 or
	 * more.
	 */
	protected int GridMode = GM_AUTO;
	public void SetGridMode(int newMode){
		GridMode = newMode;
		RequestBufferedImageShouldRedraw();
	}

	/**
	 * Fills first and outlines second so the border stays visible on top of the fill.
	 */
	protected void drawClippedRect(Graphics2D g,int i,int j,Shape shape,Color c) {
		g.setColor(c);
		g.fill( shape );

		if( BorderMode == BM_YES || (BorderMode == BM_AUTO && FACTOR > 4) ){
			g.setColor(BorderColor);
			g.draw( shape );
		}

	}

	//start times of running drawings; a drawing stops when its entry is removed
	protected HashSet drawingPool = new HashSet();
	/**
	 * Each drawing loop checks for its own start time on every row, so clearing the set ends every
	 * running drawing without it replacing bimg.
	 */
	protected synchronized void stopAllOtherDrawings(){
		if( drawingPool.size() != 0 ) drawingPool.clear();
	}

	//Relation between D-shape and (i,j)-axis point
	protected Point DAxisPoint(int i,int j){
		// Turns the (i,j) grid by 45 degrees; with FACTOR 1, (3,5) gives 6 and 10 and so the point
		// (8,2). Pairs with i equal to j lie on y = 0, and integer division truncates odd sums.
		int point_i = FACTOR * UNIT * i;
		int point_j = FACTOR * UNIT * j;
		int axis_x = (point_i + point_j)/2;
		int axis_y = (point_j - point_i)/2;
		return new Point(axis_x,axis_y);
	}

	/**
	 * With FACTOR 1 the pair (3,5) has corners (8,0), (9,1), (8,2) and (7,1), a diamond centred at
	 * (8,1).
	 */
	protected Shape getVisibleDShape(int i,int j){
		Point[] p = new Point[]{ //not DAxisPoint but corner ABCD
			DAxisPoint(i+1,j-1),
			DAxisPoint(i+1,  j),
			DAxisPoint(  i,  j),
			DAxisPoint(  i,j-1)
		};
		Polygon poly = new Polygon();
		for(int k=0;k<p.length;k++){
			poly.addPoint(p[k].x,p[k].y);
		}
		//visible if any corner of the bounds lies inside the clip
		Rectangle bound = poly.getBounds();
		if( clip_R.contains(bound.x, bound.y) ){
			return poly;
		}
		if( clip_R.contains( bound.x + bound.width, bound.y) ){
			return poly;
		}
		if( clip_R.contains( bound.x, bound.y + bound.height) ){
			return poly;
		}
		if( clip_R.contains( bound.x + bound.width, bound.y + bound.height) ){
			return poly;
		}
		// Null makes the drawing loops skip the row, so the cell is neither drawn nor clickable.
		return null;
	}

	/**
	 * Values of one drawn cell, with its shape in component coordinates; the pwlds reader fills
	 * only the shape, dPrimeAbs and r2, the pwld reader all fields.
	 */
	public static class ClickableItemAndDetail{
		public Shape shape = null;
		public double dPrimeAbs = 0.0d;
		public double r2 = 0.0d;
		public double LOD   = 0.0d;
		public double PValue = 0.0d;
		public String FourGamete = "-";
	}
	/**
	 * Replaced as a whole at the end of each finished drawing and holds only the cells that were
	 * visible then.
	 */
	protected ClickableItemAndDetail[] clickableObjects = null;

	/**
	 * Linear scan in drawing order, so the first cell containing the point wins; returns null
	 * before any finished drawing or when nothing is hit.
	 */
	public ClickableItemAndDetail getClickableAt(int x,int y){
		if( clickableObjects == null ) return null;
		for(int i=0;i<clickableObjects.length;i++){
			if( clickableObjects[i].shape.contains(x,y) ){
				return clickableObjects[i];
			}
		}
		return null;
	}

	/**
	 * Empty hooks for subclasses: the first runs after the origin shift and before the grid and
	 * cells, the second after all cells, both in component coordinates.
	 */
	public void paintSomeOthersOffscreen(Graphics g){
	}
	public void paintSomeOthersOffscreenPost(Graphics g){
	}
	/**
	 * Set from the metric file suffix in the constructor and kept by OpenGenoFile.
	 */
	protected boolean bFileIsPWLDS = false;
	/**
	 * drawingStep counts cells drawn in the current pass; drawingCompleteStep keeps the total of
	 * the last finished pass for the progress text.
	 */
	protected int drawingStep = 0;
	protected int drawingCompleteStep = 0;
	/**
	 * Clearing the pool before starting the thread stops older drawings as soon as they read their
	 * next row.
	 */
	protected void requestPaintOffscreen(){

		stopAllOtherDrawings(); //immediate before drawing

		new Thread(new Runnable(){
			public synchronized void run(){
				if( bFileIsPWLDS ){ //has marker pairs full table file
					runnable_drawing_offline_pwlds();
				}else{
					runnable_drawing_offline_pwld();
				}
			}
		}).start();
	}

	/**
	 * Selects the section that starts with "!Sample_Type:" and this value; null reads rows from
	 * the start of the file.
	 */
	protected String SeeThisSampleType = "0";
	/**
	 * Chooses the value used for fill colour, and only the pwld reader reads it.
	 */
	public static final int MM_DPRIME = 0;
	public static final int MM_R2 = 1;
	public void SetSampleType(String newSampleType){
		SeeThisSampleType = newSampleType;
		RequestBufferedImageShouldRedraw();
	}

	/**
	 * Clears the pool again because exportPNG calls this method directly, not through
	 * requestPaintOffscreen.
	 */
	protected void runnable_drawing_offline_pwlds(){
		long start = System.currentTimeMillis();
		BufferedReader r = null;
		String line = null;

		stopAllOtherDrawings(); //immediate before drawing

		drawingPool.add( start );
		DrawingState = DRAWING_PROCEEDING;

		BufferedImage bImgNew = createBufferedImage();
		Graphics2D g = bImgNew.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// Runs before the origin shift, so it covers the whole image from its own corner.
		drawWhite(g);

		g.translate(-clip_R.x,-clip_R.y); //adjust drawing origin to PWLD image top left corner

		paintSomeOthersOffscreen(g);

		if( GridMode == GM_YES || ( GridMode == GM_AUTO && FACTOR >= 4 ) ){
			drawGrid(g);
		}

		drawingStep = 0;
		try{
			r = new BufferedReader(new FileReader(metricPath));

			// Lines not starting with '!' are skipped until the trimmed header matches; with no
			// matching header the reader ends at end of file and nothing is drawn.
			if(SeeThisSampleType != null){
				String sectionHeader = "!Sample_Type:"+SeeThisSampleType;

				while( (line = r.readLine()) != null ){
					if( line.length() == 0 || line.charAt(0) != '!' ) continue;
					line = line.trim();
					if( line.equals(sectionHeader) ){
						break;
					}
				}
			}

			int pos1 = 0;
			int pos2 = 0;
			int pos3 = 0;
			int pos4 = 0;
			int Marker1 = 0;
			int Marker2 = 0;

			Vector<ClickableItemAndDetail> clickableObjectsV = new Vector<ClickableItemAndDetail>();

			// A blank line is skipped, the next '!' line ends the section, and header lines
			// starting with "Marker1" or "No" are skipped.
			while( (line = r.readLine()) != null ){
				if( line.length() == 0 ) continue;
				if( line.startsWith("!") ) break;
				//Marker1	Marker2	SampleType	DPrime	r2
				//0	1	2	3	4	
				if( line.startsWith("Marker1") ) continue;
				if( line.startsWith("No") ) continue;

				// Returns without touching bimg or DrawingState, since the newer drawing now owns
				// them.
				if( !drawingPool.contains(start) ){
					try{ r.close(); }catch(Exception ig){}
					return;
				}

				// Columns are Marker1, Marker2, sample type, DPrime and r2; "3\t5\t0\t0.8\t0.64"
				// gives the pair (3,5), DPrime 0.8 and r2 0.64, with the sample type column passed
				// over.
				pos1 = line.indexOf("\t", 0);
				pos2 = line.indexOf("\t", pos1 + 1);

				Shape thisShape = null;
				try{
					Marker1 = Integer.parseInt(line.substring(0,    pos1));
					Marker2 = Integer.parseInt(line.substring(pos1+1,pos2));
					thisShape = getVisibleDShape(Marker1,Marker2);
					// Rows outside the view also skip the step counter, so drawingStep counts only
					// cells drawn.
					if( thisShape == null ) continue; //this object out of screen
				}catch(Exception nfe){
					System.out.println("line=["+line+"]");
					throw nfe;
				}

				pos3 = line.indexOf("\t", pos2 + 1);

				pos4 = line.indexOf("\t", pos3 + 1);

				String DPrimeS = line.substring(pos3+1, pos4);
				String r2S = line.substring(pos4+1, line.length());

				double DPrime = Double.parseDouble(DPrimeS);
				double r2 = Double.parseDouble(r2S);

				ClickableItemAndDetail thisObj = new ClickableItemAndDetail();
				thisObj.dPrimeAbs = DPrime;
				thisObj.r2 = r2;
				thisObj.shape = thisShape;
				clickableObjectsV.add(thisObj);

				// This format is always coloured by r2, whatever SelectedMetric holds.
				drawClippedRect( g,Marker1,Marker2,thisShape,colorCalculator.getColor(r2) );
				drawingStep ++;
			}
			r.close();

			drawingCompleteStep = drawingStep;

			paintSomeOthersOffscreenPost(g);

			// Published only after the whole section is read, so a cancelled drawing leaves the
			// previous clickable cells in place.
			clickableObjects = new ClickableItemAndDetail[ clickableObjectsV.size() ];//copy from Vector to Array
			clickableObjectsV.toArray(clickableObjects);
		}catch(Exception e){
			e.printStackTrace();
			// An unreadable line ends the drawing, so the screen stops waiting for it.
			try{ r.close(); }catch(Exception ig){}
			drawingPool.remove( start );
			DrawingState = DRAWING_COMPLETED;
			return;
		}

		g.translate(clip_R.x,clip_R.y); //restore drawing origin

		// The image is swapped before the state becomes COMPLETED and the start time is dropped,
		// so the following repaint shows the new picture and stops the progress polling.
		bimg = bImgNew;
		DrawingState = DRAWING_COMPLETED;
		drawingPool.remove( start );
		repaint();

		// Only asks the JVM to collect the dropped image and row strings; the JVM may ignore the
		// request.
		System.gc();
		System.gc();
		System.gc();
		System.gc();
	}

	protected int SelectedMetric = MM_DPRIME;
	public void SetMetricMode(int newMetricMode){
		SelectedMetric = newMetricMode;
		RequestBufferedImageShouldRedraw();
	}

	/**
	 * Same flow as the pwlds reader, but with a wider row layout and a choice of metric for
	 * colour.
	 */
	protected void runnable_drawing_offline_pwld(){
		long start = System.currentTimeMillis();
		BufferedReader r = null;
		String line = null;

		stopAllOtherDrawings(); //immediate before drawing
		drawingPool.add( start );
		DrawingState = DRAWING_PROCEEDING;

		BufferedImage bImgNew = createBufferedImage();
		Graphics2D g = bImgNew.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		drawWhite(g);

		g.translate(-clip_R.x,-clip_R.y); //adjust drawing origin to PWLD image top left corner

		paintSomeOthersOffscreen(g);

		if( GridMode == GM_YES || ( GridMode == GM_AUTO && FACTOR >= 4 ) ){
			drawGrid(g);
		}

		drawingStep = 0;
		try{
			r = new BufferedReader(new FileReader(metricPath));

			if(SeeThisSampleType != null){
				String sectionHeader = "!Sample_Type:"+SeeThisSampleType;

				while( (line = r.readLine()) != null ){
					if( line.length() == 0 || line.charAt(0) != '!' ) continue;
					line = line.trim();
					if( line.equals(sectionHeader) ){
						break;
					}
				}
			}

			int tstart = 0;
			int tstop = 0;
			String token = null;
			int Marker1 = 0;
			int Marker2 = 0;

			Vector<ClickableItemAndDetail> clickableObjectsV = new Vector<ClickableItemAndDetail>();

			// Columns are ignored, Marker1, Marker2, skipped, DPrime, r2, LOD, two skipped,
			// PValue, then FourGamete to the end; "7\t3\t5\tX\t0.8\t0.64\t2.1\ta\tb\t0.01\tT"
			// gives the pair (3,5), 0.8, 0.64, LOD 2.1, PValue 0.01 and "T".
			while( (line = r.readLine()) != null ){
				if( line.length() == 0 ) continue;
				if( line.startsWith("!") ) break;
				if( line.startsWith("Marker1") ) continue;
				if( line.startsWith("No") ) continue;

				if( !drawingPool.contains(start) ){
					try{ r.close(); }catch(Exception ig){}
					return;
				}

				//skip the first column
				tstart = 0;
				tstop = line.indexOf("\t", tstart);

				tstart = tstop + 1;

				Shape thisShape = null;
				try{
					tstop = line.indexOf("\t", tstart);
					token = line.substring(tstart, tstop);
					tstart = tstop + 1;
					Marker1 = Integer.parseInt(token);

					tstop = line.indexOf("\t", tstart);
					token = line.substring(tstart, tstop);
					tstart = tstop + 1;
					Marker2 = Integer.parseInt(token);

					thisShape = getVisibleDShape(Marker1,Marker2);
					if( thisShape == null ) continue; //this object out of screen
				}catch(Exception nfe){
					System.out.println("line=["+line+"]");
					throw nfe;
				}

				tstop = line.indexOf("\t", tstart);
				// A row with too few tabs ends the whole loop rather than the row, and the drawing
				// then finishes normally with the cells drawn so far.
				if( tstop < 0 ) break;
				tstart = tstop + 1;

				tstop = line.indexOf("\t", tstart);
				if( tstop < 0 ) break;
				token = line.substring(tstart, tstop);
				tstart = tstop + 1;
				// A bad DPrime throws and aborts the drawing, while r2, LOD and PValue fall back
				// to 0.0 through parseDouble.
				double DPrime = Double.parseDouble(token);

				tstop = line.indexOf("\t", tstart);
				if( tstop < 0 ) break;
				token = line.substring(tstart, tstop);
				tstart = tstop + 1;
				double r2 = parseDouble(token,0.0);

				tstop = line.indexOf("\t", tstart);
				if( tstop < 0 ) break;
				token = line.substring(tstart, tstop);
				tstart = tstop + 1;
				double LOD = parseDouble(token,0.0);

				tstop = line.indexOf("\t", tstart);
				if( tstop < 0 ) break;
				tstart = tstop + 1;

				tstop = line.indexOf("\t", tstart);
				if( tstop < 0 ) break;
				tstart = tstop + 1;

				tstop = line.indexOf("\t", tstart);
				if( tstop < 0 ) break;
				token = line.substring(tstart, tstop);
				tstart = tstop + 1;
				double PValue = parseDouble(token,0.0);

				token = line.substring(tstart, line.length());
				String FourGameteS = token;

				ClickableItemAndDetail thisObj = new ClickableItemAndDetail();
				thisObj.dPrimeAbs = DPrime;
				thisObj.r2 = r2;
				thisObj.LOD   = LOD;
				thisObj.PValue = PValue;
				thisObj.FourGamete = FourGameteS;
				thisObj.shape = thisShape;
				clickableObjectsV.add(thisObj);

				Color fillColor = null;
				// MM_DPRIME colours by DPrime, and any other value colours by r2.
				if(SelectedMetric == MM_DPRIME){
					fillColor = colorCalculator.getColor(DPrime);
				}else{
					fillColor = colorCalculator.getColor(r2);
				}

				drawClippedRect( g, Marker1, Marker2, thisShape, fillColor );

				drawingStep ++;
			}
			drawingCompleteStep = drawingStep;
			r.close();

			paintSomeOthersOffscreenPost(g);
			clickableObjects = new ClickableItemAndDetail[ clickableObjectsV.size() ];//copy from Vector to Array
			clickableObjectsV.toArray(clickableObjects);
		}catch(Exception e){
			System.out.println(line);
			e.printStackTrace();
			// An unreadable line ends the drawing, so the screen stops waiting for it.
			try{ r.close(); }catch(Exception ig){}
			drawingPool.remove( start );
			DrawingState = DRAWING_COMPLETED;
			return;
		}

		g.translate(clip_R.x,clip_R.y); //restore drawing origin

		bimg = bImgNew;
		DrawingState = DRAWING_COMPLETED;
		drawingPool.remove( start );
		repaint();

		System.gc();
		System.gc();
		System.gc();
		System.gc();
	}

	/**
	 * Any exception, including one from a null string, yields the given fallback.
	 */
	double parseDouble(String s,double na){
		try{
			return Double.parseDouble(s);
		}catch(Exception e){
			return na;
		}
	}

	protected void drawWhite(Graphics2D g) {
		g.setColor(Color.white);

		g.fillRect(0, 0, clip_R.width, clip_R.height);
	}

	/**
	 * Fills a yellow triangle over all pairs, with its top edge from x 0 to (n-1) markers and its
	 * apex at the bottom centre, then draws two diagonals from each marker's top point; for 4
	 * markers at FACTOR 1 the triangle is (0,0), (6,0), (3,3).
	 */
	protected void drawGrid(Graphics2D g) {
		int count_x = markerSize , grid_x = FACTOR * UNIT , grid_y = FACTOR * UNIT_HALF;
		int w = (count_x - 1) * grid_x;
		int h = (count_x - 1) * grid_y;
		GeneralPath path = new GeneralPath();

		path.moveTo( 0.0f, 0.0f);//top left
		path.lineTo( (grid_x * (count_x - 1)), 0.0f);//top right
		path.lineTo( (int)(grid_x * (count_x - 1)/2.0), (grid_y * (count_x - 1)));//bottom center
		path.closePath();

		g.setColor( Color.yellow );

		g.fill( path );

		// The clip stays set on g after this method, so cells drawn later are also cut to the
		// triangle.
		g.setClip( path );

		g.setColor( UNIT_GRID_COLOR );

		for(int i=0;i<count_x;i++){
			// For marker 1 of 4 the lines go from (2,0) down-right to (4,2) and down-left to
			// (1,1).
			g.drawLine( i*grid_x, 0,                i*grid_x  + (int)Math.rint((count_x - i - 1)*grid_x/2.0), (count_x - i - 1)*grid_y );
			g.drawLine( i*grid_x, 0,                i*grid_x  - (int)Math.rint((          i    )*grid_x/2.0),           i*grid_y );
		}
	}

	/**
	 * Last finished image, drawn by paintComponent at the clip corner; drawing threads build a new
	 * one and swap it in only when they finish.
	 */
	protected BufferedImage bimg = null;
	protected BufferedImage bImgNew = null;

	/**
	 * A clip with zero width or height makes the BufferedImage constructor throw
	 * IllegalArgumentException.
	 */
	protected BufferedImage createBufferedImage() {
		BufferedImage res;

		int w = clip_R.width;
		int h = clip_R.height;

		res = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);

		return( res );
	}

	/**
	 * RescaleOp multiplies each colour component by 1.1 and clamps it, returning a new image and
	 * leaving the input as it is.
	 */
	protected BufferedImage brighterImage(BufferedImage bufferedImage){
		float scaleFactor = 1.1f;
		RescaleOp op = new RescaleOp( scaleFactor , 0f, null );
		bufferedImage = op.filter(bufferedImage, null);
		return bufferedImage;
	}

	/**
	 * Same as brighterImage with a factor of 0.9.
	 */
	protected BufferedImage darkerImage(BufferedImage bufferedImage){
		float scaleFactor = 0.9f;
		RescaleOp op = new RescaleOp( scaleFactor , 0f, null );
		bufferedImage = op.filter(bufferedImage, null);
		return bufferedImage;
	}

	//==========================
	// TODO:move to the other class
	//==========================
	protected String[] markerIDList = null;
	/**
	 * Same order as markerIDList; a position that does not parse is stored as 0.
	 */
	protected long[] markerPosList = null;


	/**
	 * Skips two header lines, then takes column 0 as the ID and column 2 as the position;
	 * "rs1\tA\t1200\tx" gives "rs1" and 1200. A row without a fourth column makes substring throw,
	 * and the method returns with markerSize unchanged.
	 */
	protected void ReadGenoFile(){
		try{
			BufferedReader r = new BufferedReader(new FileReader(genoPath));
			String line = null;

			r.readLine(); //skip the line
			r.readLine(); //skip the line

			Vector<String> markerIDV = new Vector<String>();
			Vector<String> markerPosV = new Vector<String>();

			int pos1 = 0;
			int pos2 = 0;
			int pos3 = 0;
			while( (line = r.readLine()) != null ){
				if( line.length() == 0 ) continue;
				try{
					pos1 = line.indexOf("\t", 0);
					pos2 = line.indexOf("\t", pos1 + 1);
					pos3 = line.indexOf("\t", pos2 + 1);

					markerIDV.add(	line.substring(    0,pos1));
					markerPosV.add(	line.substring(pos2+1,pos3));
				}catch(Exception ig){
					System.out.println("line=["+line+"]");
					System.out.println("pos1="+pos1);
					System.out.println("pos2="+pos2);
					System.out.println("pos3="+pos3);
					ig.printStackTrace();
					try{ r.close(); }catch(Exception e){}
					return;
				}
			}
			r.close();

			markerIDList = new String[ markerIDV.size() ];
			markerIDV.toArray(markerIDList);

			markerPosList = new long[ markerIDV.size() ];

			for(int i=0;i<markerPosList.length;i++){
				try{
					markerPosList[i] = Long.parseLong( markerPosV.get(i) );
				}catch(Exception ig){
					markerPosList[i] = 0;
				}
			}
			// The marker count drives the preferred size, and each scroll-bar step is set to one
			// marker vertically and half a marker horizontally; every cast has its own try, so a
			// component outside a JScrollPane just skips it.
			markerSize = markerPosList.length;
			setPreferredSize(calcPreferredSize());
			try{
				((JViewport) getParent()).updateUI();
			}catch(Exception ig){}
			try{
				((JScrollPane)((JViewport)getParent()).getParent()).getVerticalScrollBar().setUnitIncrement(UNIT * FACTOR);
			}catch(Exception ig){}
			try{
				((JScrollPane)((JViewport)getParent()).getParent()).getHorizontalScrollBar().setUnitIncrement(UNIT_HALF * FACTOR);
			}catch(Exception ig){}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	//==========================
	//Scrollbar and Slider Listeners
	//==========================

	public void adjustmentValueChanged(final AdjustmentEvent evt) {
		Adjustable source = evt.getAdjustable();
		// Ignores events while the thumb is dragged, so only the final position starts a redraw.
		if(evt.getValueIsAdjusting()) {
			return;
		}

		int orient = source.getOrientation();
		int type = evt.getAdjustmentType();
		// Every adjustment type is handled alike: a new drawing is requested for the new visible
		// area.
		switch(type) {
			case AdjustmentEvent.UNIT_INCREMENT:
			case AdjustmentEvent.UNIT_DECREMENT:
			case AdjustmentEvent.BLOCK_INCREMENT:
			case AdjustmentEvent.BLOCK_DECREMENT:
			case AdjustmentEvent.TRACK:
			default:
				int newValue = evt.getValue();
				DrawingState = DRAWING_REQUESTED;
				repaint();
				break;
		}
	}

	/**
	 * Scroll increments follow the new FACTOR so one step still moves by one marker.
	 */
	public void setScale(int factor) {
		FACTOR = factor;
		RequestBufferedImageShouldRedraw();
		try{
			((JViewport) getParent()).updateUI();
		}catch(Exception ig){}
		try{
			((JScrollPane)((JViewport)getParent()).getParent()).getVerticalScrollBar().setUnitIncrement(UNIT * FACTOR);
		}catch(Exception ig){}
		try{
			((JScrollPane)((JViewport)getParent()).getParent()).getHorizontalScrollBar().setUnitIncrement(UNIT_HALF * FACTOR);
		}catch(Exception ig){}
	}
	//==========================
	//Scrollbar and Slider Listeners 
	//==========================

	public void RequestBufferedImageShouldRedraw(){
		// Recomputed each time because FACTOR or markerSize may have changed; the repaint is what
		// leads paintComponent to start the drawing.
		setPreferredSize(calcPreferredSize());
		DrawingState = DRAWING_REQUESTED;
		repaint();
	}

	/**
	 * The metric path is the genotype path plus the suffix of the current format; the sample type
	 * and metric settings stay as they are.
	 */
	public void OpenGenoFile(String newGenoPath){
		genoPath = newGenoPath;
		if( bFileIsPWLDS ){
			metricPath = genoPath + ".pwlds";
		}else{
			metricPath = genoPath + ".pwld";
		}
		new Thread(new Runnable(){
			public void run(){
				ReadGenoFile();
				RequestBufferedImageShouldRedraw();
			}
		}).start();
	}

	public void exportPNG(String imagePath){
		try{
			// The format name is the text after the last dot, so "ld.png" gives "png".
			String ext  = imagePath.substring(imagePath.lastIndexOf(".")+1);

			// Draws synchronously over the whole component size with origin (0,0), then writes
			// bimg using the file extension as format name, with the reader of the file's format.
			setVisible( false );
			Dimension imageSize = getSize();
			// A clip covering the whole component makes every cell visible and the image full
			// size.
			clip_R = new Rectangle(0,0,imageSize.width,imageSize.height);
			RequestBufferedImageShouldRedraw();
			// Runs on the calling thread, so the image is complete when ImageIO.write is reached;
			// if the drawing aborted, bimg still holds the previous image.
			if( bFileIsPWLDS ){
				runnable_drawing_offline_pwlds();
			}else{
				runnable_drawing_offline_pwld();
			}
			ImageIO.write(bimg, ext, new File(imagePath));
			// A null clip makes the next paint count as changed and redraw just the visible area.
			clip_R = null;
			setVisible( true );
			repaint();

			System.gc();
			System.gc();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
