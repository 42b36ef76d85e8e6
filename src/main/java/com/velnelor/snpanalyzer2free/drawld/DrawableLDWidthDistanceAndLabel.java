/*
 * Adds a label band above the inherited LD plot and thin side margins, then draws marker numbers,
 * marker IDs, tag-SNP highlights and block outlines. paintSomeOthersOffscreen recomputes
 * labelheight on every paint. calcPreferredSize and DAxisPoint read labelheight, so the plot's
 * coordinates shift with the band chosen by the latest paint. paintSomeOthersOffscreenPost then
 * outlines blocks using those shifted points.
 */
package com.velnelor.snpanalyzer2free.drawld;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.Stroke;
import java.util.Arrays;

public class DrawableLDWidthDistanceAndLabel extends DrawableLDWidthDistance {
	/**
	 * Replaces blocks and tags without requesting a redraw, unlike SetLabelMode, so the new data
	 * shows only after some other call triggers a repaint.
	 */
	public void SetBlockAndTagDataButNoRedraw(int[][] _blocks, int[] _tags) {
		blocks = _blocks;
		tags = _tags;
	}

	public DrawableLDWidthDistanceAndLabel(String genoPath, String metricName, String metricPath, int[][] _blocks, int[] _tags) {
		super(genoPath, metricName, metricPath);
		blocks = _blocks;
		tags = _tags;
	}

	int[][] blocks = null;
	int[] tags = null;
	int leftrightinset = 10;
	int labelheight = 80;

	/**
	 * Adds the label band height and a leftrightinset margin on each side, the same offsets
	 * DAxisPoint applies.
	 */
	protected Dimension calcPreferredSize() {
		Dimension dm = super.calcPreferredSize();
		dm.height += labelheight;
		dm.width += leftrightinset;
		dm.width += leftrightinset;
		return dm;
	}

	/**
	 * Every plot point moves down by the current labelheight and right by leftrightinset, so
	 * changing labelheight moves all later points.
	 */
	protected Point DAxisPoint(int i, int j) {
		Point res = super.DAxisPoint(i, j);
		res.y += labelheight;
		res.x += leftrightinset;
		return res;
	}

	static final double D90 = Math.toRadians(90);

	/**
	 * Rotating a quarter turn counterclockwise makes s read bottom to top. After translating to (x
	 * + h, y + w), the text runs upward to about y, so y is its top edge. The steps are undone in
	 * reverse order so g keeps its prior transform.
	 */
	private void drawLeftString(Graphics g, String s, int x, int y) {
		int w = g.getFontMetrics().stringWidth(s);
		int h = g.getFontMetrics().getHeight();
		int k = g.getFontMetrics().getDescent();
		g.translate(x + h, y + w);
		((Graphics2D) g).rotate(-D90);
		g.drawString(s, -5, -k - h / 2);
		((Graphics2D) g).rotate(D90);
		g.translate(-(x + h), -(y + w));
	}

	public static final int LM_HIDE = 0;
	public static final int LM_SHOW = 1;
	public static final int LM_HIDE_ALL = 2;

	protected int labelMode = LM_HIDE;

	public void SetLabelMode(int newLM) {
		labelMode = newLM;
		RequestBufferedImageShouldRedraw();
	}

	public void paintSomeOthersOffscreen(Graphics g) {
		// With LM_HIDE_ALL the band shrinks to 20 and nothing is drawn; otherwise labelheight is
		// rebuilt below.
		if (labelMode == LM_HIDE_ALL) {
			labelheight = 20;
			return;
		}

		g.setFont(new Font("verdana", Font.PLAIN, 11));

		int lastX = -200; // xposition
		FontMetrics fm = g.getFontMetrics();
		// Minimum spacing between kept labels; a 14-pixel font height gives 14 / 2 + 4 = 11.
		final int fontHeight = fm.getHeight() / 2 + 4;

		// calc the height of label
		int max_label_width = 0;
		g.setColor(Color.gray); // here, dummy

		for (int i = 0; i < screen_x.length; i++) {
			if (clip_R.contains(getScreenX(i) * FACTOR, labelheight) == true) {

				boolean isTagSNP = false;
				// binarySearch needs tags sorted ascending and non-null; i + 1 means tags hold
				// 1-based marker numbers.
				if (Arrays.binarySearch(tags, i + 1) >= 0) {
					isTagSNP = true;
				}

				int thisX = (int) (getScreenX(i) * FACTOR + 5);
				// check gap between the previous one
				boolean bShifted = false;
				int shiftedPrePosition = 0;
				// The three passes repeat this rule, so they keep and shift the same markers. With
				// fontHeight 11, a previous label at 100 and this one at 105: a non-tag is
				// skipped, and a tag moves to 111 and becomes the new reference.
				if (thisX - lastX < fontHeight) {
					// this overlapped...
					if (isTagSNP) {
						// if this overlapped, but this is the tag, then show (without length check!)
						bShifted = true;
						shiftedPrePosition = thisX;
						thisX = lastX + fontHeight;
						lastX = thisX;
					} else {
						// not tag and overlap, then don't show this
						continue;
					}
				} else {
					lastX = thisX;
				}
				int thisLabelWidth = fm.stringWidth(markerIDList[i]);
				max_label_width = Math.max(max_label_width, thisLabelWidth);
			}
		}

		g.setColor(Color.black); // reset the color

		// Example with fontHeight 11 and a widest ID of 60: LM_SHOW puts the index row at 3 + 60 +
		// 11 = 74, and labelheight becomes 114 plus FACTOR. Otherwise the index row is at 3 and
		// labelheight is 40 plus FACTOR.
		int snpIndexYPosition = 3 + max_label_width;
		if (labelMode == LM_SHOW) {
			snpIndexYPosition = 3 + max_label_width + fontHeight * 1;
		} else {
			snpIndexYPosition = 3;
		}

		if (labelMode == LM_SHOW) {
			labelheight = snpIndexYPosition + 1 * 40; // before position, one label and an index
		} else {
			labelheight = 1 * 40; // only an index
		}

		labelheight += FACTOR * 2 / 2;

		lastX = -200;
		for (int i = 0; i < screen_x.length; i++) {
			if (clip_R.contains(getScreenX(i) * FACTOR, labelheight) == true) {

				// here, draw the tag mark (cyan line)
				boolean isTagSNP = false;
				if (Arrays.binarySearch(tags, i + 1) >= 0) {
					isTagSNP = true;
				}

				int thisX = (int) (getScreenX(i) * FACTOR + 5);
				// check gap between the previous one
				boolean bShifted = false;
				int shiftedPrePosition = 0;
				if (thisX - lastX < fontHeight) {
					// this overlapped...
					if (isTagSNP) {
						// if this overlapped, but this is the tag, then show (without length check!)
						bShifted = true;
						shiftedPrePosition = thisX;
						thisX = lastX + fontHeight;
						lastX = thisX;
					} else {
						// not tag and overlap, then don't show this
						continue;
					}
				} else {
					lastX = thisX;
				}

				if (isTagSNP) {
					// draw cyan
					g.setColor(Color.cyan);
					g.fillRect(thisX - 3, 0, FACTOR * 2, labelheight);
				}
			}
		}

		// draw main label

		lastX = -200;
		for (int i = 0; i < screen_x.length; i++) {
			if (clip_R.contains(getScreenX(i) * FACTOR, labelheight) == true) {

				boolean isTagSNP = false;
				if (Arrays.binarySearch(tags, i + 1) >= 0) {
					isTagSNP = true;
				}

				int thisX = (int) (getScreenX(i) * FACTOR + 5);
				// check gap between the previous one
				boolean bShifted = false;
				int shiftedPrePosition = 0;
				if (thisX - lastX < fontHeight) {
					// this overlapped...
					if (isTagSNP) {
						// if this overlapped, but this is the tag, then show (without length check!)
						bShifted = true;
						shiftedPrePosition = thisX;
						thisX = lastX + fontHeight;
						lastX = thisX;
					} else {
						// not tag and overlap, then don't show this
						continue;
					}
				} else {
					lastX = thisX;
				}

				// draw marker label
				g.setColor(Color.black);

				String thisLabel = String.valueOf(i + 1);
				if (isTagSNP) {
					thisLabel += "*";
				}

				int thisLabelWidth = fm.stringWidth(thisLabel);
				// Subtracting the width makes every index label end at snpIndexYPosition + 25, so
				// the bottoms of labels of any length line up.
				drawLeftString(g, thisLabel, thisX + 3, snpIndexYPosition + 25 - thisLabelWidth);

				if (labelMode == LM_SHOW) {
					if (isTagSNP) {
						g.setColor(Color.black);
						drawLeftString(g, markerIDList[i], thisX + 3, 3 );
					} else {
						g.setColor(Color.gray);
						drawLeftString(g, markerIDList[i], thisX + 3, 3 );
					}
				}

				// in case of overlap, draw connecting line
				if (bShifted) {
					g.setColor(Color.gray);
					// The segments lead from the marker's unshifted x near snpIndexYPosition + 45
					// to the shifted label at snpIndexYPosition + 30, tying a displaced tag label
					// to its marker.
					g.drawLine(shiftedPrePosition + fontHeight / 2, snpIndexYPosition + 45, shiftedPrePosition + fontHeight / 2,
							snpIndexYPosition + 45 - 3);
					g.drawLine(shiftedPrePosition + fontHeight / 2, snpIndexYPosition + 45 - 3, thisX + fontHeight / 2,
							snpIndexYPosition + 30 + 3);
					g.drawLine(thisX + fontHeight / 2, snpIndexYPosition + 30, thisX + fontHeight / 2,
							snpIndexYPosition + 30 + 3);

				}

			}
		}
	}

	public void paintSomeOthersOffscreenPost(Graphics g) {

		if (blocks == null || blocks.length == 0) {
			return;
		}

		g.setColor(Color.black);

		BasicStroke stroke = null;
		// The stroke thickens once FACTOR reaches 5. The old stroke is restored afterwards.
		if (FACTOR < 5) {
			stroke = new BasicStroke(1);
		} else {
			stroke = new BasicStroke(3.5f);
		}
		Stroke old = ((Graphics2D) g).getStroke();
		((Graphics2D) g).setStroke(stroke);

		for (int i = 0; i < blocks.length; i++) {
			Shape a = null;
			// Each block holds 1-based first and last marker numbers. A and B are their diagonal
			// points and C is the cell pairing them, forming the block's triangle.
			Point A = DAxisPoint(blocks[i][0] - 1, blocks[i][0] - 1);
			Point B = DAxisPoint(blocks[i][1] - 1, blocks[i][1] - 1);
			Point C = DAxisPoint(blocks[i][0] - 1, blocks[i][1] - 1);

			// The A–B edge is raised by FACTOR pixels, and the two short vertical lines below join
			// it to the true diagonal points.
			g.drawLine(A.x, A.y - 2 * FACTOR / 2, B.x, B.y - 2 * FACTOR / 2);
			g.drawLine(B.x, B.y, C.x, C.y);
			g.drawLine(C.x, C.y, A.x, A.y);

			g.drawLine(A.x, A.y - 2 * FACTOR / 2, A.x, A.y);
			g.drawLine(B.x, B.y - 2 * FACTOR / 2, B.x, B.y);

		}

		((Graphics2D) g).setStroke(old);

	}

}
