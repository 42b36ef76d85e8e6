/*
 * Its constructor and init(args) both have empty bodies, so calling them has no effect.
 */
package com.velnelor.snpanalyzer2free;

public class WebstartMainWebstartDependentService {
	
	public WebstartMainWebstartDependentService() {
	}
			
	public void  init(String args[]) {
   }
}
