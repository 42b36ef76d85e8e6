package com.velnelor.snpanalyzer2free;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

/**
 * Title panel whose background runs from color1 at the left edge to color2 at the right edge.
 */
public class GradientPanel extends JPanel {
	private Color color1 = Color.white;
	private Color color2 = Color.gray;

	public void setColor1(Color c) {
		color1 = c;
		repaint();
	}

	public void setColor2(Color c) {
		color2 = c;
		repaint();
	}

	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setPaint(new GradientPaint(0, 0, color1, getWidth(), 0, color2));
		g2.fillRect(0, 0, getWidth(), getHeight());
	}
}
