/*
 * Contract the log widgets share: append text, optionally colored, scroll to the end, clear.
 */
package com.velnelor.widget.logtextarea;

import java.awt.Color;

public interface AbstractLogComponent {
	public void append(String s);
	public void append(Color c,String s);
	public int scroll2last();
	public void clear();

}
