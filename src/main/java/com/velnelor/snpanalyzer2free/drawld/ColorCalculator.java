/*
 * Turns one numeric value into the colour to draw it with.
 */
package com.velnelor.snpanalyzer2free.drawld;

import java.awt.Color;

public interface ColorCalculator {
	public Color getColor(double d);
}
