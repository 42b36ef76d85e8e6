/*
 * Returns the lines of one "!Sample_Type:" section of a flag file whose first field matches a key.
 * Lines are collected after the first line equal (trimmed) to that section header and up to the
 * next section header. Exact mode requires the text before the first tab to equal the key;
 * otherwise a prefix match suffices. A missing file or any error is logged and yields the lines
 * gathered so far, never null.
 */
package com.velnelor.snpanalyzer2free;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public class SearchFlagFile {
	
	/**
	 * Defaults to exact matching.
	 */
	public static String[] ReadLine(String fPath, String key, String sample_type) {
		return ReadLine( fPath, key, sample_type, true);
	}

	public static String[] ReadLine(String fPath, String key, String sample_type, boolean bExactSearch) {
		Vector res = new Vector();
		try 
		{
			if(!(new File(fPath)).exists()) throw new Exception ("flag file does not exist: skip");
			
			BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(fPath)));
			try {
			
			String line = null;
			String sectionHeader = "!Sample_Type:" + sample_type;
			
			// . skip until next header is shown
			while( (line=r.readLine()) != null) {
				if(line.length()==0) continue;
				if(line.charAt(0)=='!') {
					// If the header is never found, this loop consumes the whole file and the
					// result is empty.
					if(line.trim().equals(sectionHeader)) break; 
				}
			}
			//. append snps
			while( (line=r.readLine()) != null) {
				if(line.startsWith("!Sample_Type:")) break; // the next section
				if(line.startsWith(key)==false) continue;
				
				if( bExactSearch ) {
					// A matching line with no tab makes substring throw, which ends the search
					// with the lines already collected.
					String found = line.substring(0, line.indexOf("\t")).intern();
					if(key.equals(found)==false) continue; // prefix match only
				}
				res.add(line);
			}
			} finally {
				r.close();
			}
		} catch (Exception e) {
			System.out.println("SearchFlagFile.ReadLine() " + e.toString()); 
		}
		
		String[] result = new String[res.size()];
		res.toArray(result);
		res.clear();
		res = null;
		
		return result;
	}
}
