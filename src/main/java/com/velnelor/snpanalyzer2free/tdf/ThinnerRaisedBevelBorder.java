package com.velnelor.snpanalyzer2free.tdf;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * A raised bevel of single-pixel lines, light at the top and left, dark at the bottom and right,
 * with hgap pixels of space inside it at the left and right and vgap at the top and bottom.
 */
public class ThinnerRaisedBevelBorder extends AbstractBorder {
	private int hgap;
	private int vgap;

	public ThinnerRaisedBevelBorder(int hgap, int vgap) {
		this.hgap = hgap;
		this.vgap = vgap;
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Color bg = c.getBackground();
		g.setColor(bg.brighter());
		g.drawLine(x, y, x + width - 1, y);
		g.drawLine(x, y, x, y + height - 1);
		g.setColor(bg.darker());
		g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
		g.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
	}

	public Insets getBorderInsets(Component c) {
		return new Insets(1 + vgap, 1 + hgap, 1 + vgap, 1 + hgap);
	}
}
