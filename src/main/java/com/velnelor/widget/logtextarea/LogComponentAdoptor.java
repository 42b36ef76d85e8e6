/*
 * Returns one shared LogEditorPane, created on the first call with log file stdout.log.
 */
package com.velnelor.widget.logtextarea;

public class LogComponentAdoptor {
	private static AbstractLogComponent _singleton=null;
	public static AbstractLogComponent getInstance() {
		if ( _singleton== null) {
			_singleton= new LogEditorPane("stdout.log");
		}
		return _singleton;	
	}


}
