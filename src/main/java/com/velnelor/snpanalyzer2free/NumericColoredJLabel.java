/*
 * Renders a numeric cell value as a horizontal bar behind its text. getInstance parses the text
 * into a rate, then sets up one shared label and the static colors for the selected or unselected
 * state. paint fills the background, draws a gradient bar whose width follows the rate, and then
 * lets JLabel draw the centered text on top. Each getInstance call overwrites the previous setup,
 * so the returned label must be painted before the next call.
 */
package com.velnelor.snpanalyzer2free;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JLabel;

public class NumericColoredJLabel extends JLabel{
    
    private static NumericColoredJLabel singleton = new NumericColoredJLabel();
    public static NumericColoredJLabel getInstance(String txt,boolean isSelected){
        
        return getInstance(txt,isSelected,false);
    }
    /**
     * Text that cannot be parsed gives a rate of 0, so no bar is drawn.
     */
    public static NumericColoredJLabel getInstance(String txt, boolean isSelected,boolean bScale100){
        double r = 0.0;
        try{
            r = Double.parseDouble(txt);
            // With scaling, the text is a percentage: a parsed 25 becomes a rate of 0.25.
            if(bScale100) r = r/100.0;
        }
        catch(Exception ig){
            r = 0.0;
        }
        singleton.setText(txt);
        singleton.setRate(r);
        // paint also reads this flag to pick the gradient's start color.
        singleton.isSelected = isSelected;
        if(isSelected){  // set color if selected.
            color1 = color1_default_select;
            color2 = color2_default_select;
            colorText = colorText_default_select;
        }
        else{
            color1 = color1_default;
            color2 = color2_default;
            colorText = colorText_default;
        }
        return singleton;
    }
    
    boolean isSelected = false;
    final static Color color1_default = Color.white;
    final static Color color2_default = Color.green;
    final static Color colorText_default = Color.black;
    final static Color color1_default_select = Color.black;
    final static Color color2_default_select = Color.red;
    final static Color colorText_default_select = Color.yellow;
    static Color color1,color2,colorText;
    static {
        singleton.setHorizontalAlignment(JLabel.CENTER);
        color1 = color1_default;
        color2 = color2_default;
        colorText = colorText_default;
    }

    
    /**
     * getInstance never clamps this, so values outside 0.0-1.0 pass through.
     */
    double rate=0.0; // 0.0-1.0
    public void setRate(double r){
        rate = r;
    }
    
    @Override
    public void paint(Graphics graphics){
        Graphics2D g2d = (Graphics2D) graphics;
        
        g2d.setColor(color1);
        g2d.fillRect(0, 0, this.getWidth()-1, this.getHeight()-1);
        
        // A rate of 0.01 or less draws no bar. For width 101 and rate 0.5, the bar is 50 pixels,
        // shading from white to green.
        if(rate>0.01){
            GradientPaint gradient = new GradientPaint(
                    0, 0, isSelected?Color.black:Color.white,
                    (int)((getWidth()-1)*rate), 0, color2);
            g2d.setPaint(gradient);
            g2d.fillRect(0, 0, (int)((getWidth()-1)*rate), this.getHeight()-1);
        }
        
        // Set before super.paint so the text uses the colors from the latest getInstance call.
        this.setForeground(colorText);
        
        
        super.paint(g2d);
    }
    
    
    
    
}
