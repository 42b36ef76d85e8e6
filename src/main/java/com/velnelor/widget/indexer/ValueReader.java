/*
 * Reads cell text by row and column from an indexed text file.
 */
package com.velnelor.widget.indexer;

public interface ValueReader {
	
	public static final String STR_NO = "?";
    public static final String STR_ERR = "";
    
	public void close();

	public String getValueAt(int row, int col);

	public void setColumnSeparator(String newSep);

}
