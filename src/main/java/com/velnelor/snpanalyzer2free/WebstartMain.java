/*
 * Launch entry point. A static initializer installs a JVM-wide Policy that grants AllPermission to
 * every code source. main then runs the JNLP-dependent initialiser when javax.jnlp.BasicService
 * can be loaded, pins the runtime base folder to the program-files path, sets isWebstart and
 * passes args to AppletViewer.main. DownloadEnginesIfNeed extracts engines only after main has set
 * that flag.
 */
package com.velnelor.snpanalyzer2free;

import java.security.AllPermission;
import java.security.CodeSource;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.security.Policy;

public class WebstartMain {
	private static boolean isWebstart = false;
	static{
		// Runs once, when the class is initialized, so the policy is in place before main's body
		// runs.
		Policy.setPolicy(new Policy(){

			public void refresh() {
			}

			public PermissionCollection getPermissions(CodeSource codesource) {
				// Give permission
				Permissions perms = new Permissions();
				perms.add(new AllPermission());
				return perms;
			}			 
		});
	}
	
	public static void InitProgramFolder()
	{
		ExternalFilePathProvider.SetEnforcedRuntimeBase(ProgramFilesInstaller.GetProgramFilesPath());
	}
	
	/**
	 * Until main reaches the isWebstart assignment, the flag is false and this only prints it.
	 */
	public static void DownloadEnginesIfNeed(TaskMonitorAdoptor progress)
	{
		System.err.println("isWebstart="+isWebstart);
		if(isWebstart){
			ProgramFilesInstaller.ExtractEnginesIfNeed(progress);
		}
	}
	
	public static void main(String[] args){
		
		System.err.println("WebstartMain.main");
		
		try{
			// When the JNLP class cannot be loaded, Class.forName throws ClassNotFoundException;
			// the empty catch skips the JNLP step and startup continues.
			Class dependent = Class.forName("javax.jnlp.BasicService");
			if(dependent==null){
				System.out.println("it it null");
			}
			WebstartMainWebstartDependentService jnlpIniter = new WebstartMainWebstartDependentService();
			
			jnlpIniter.init(args);
		}catch(ClassNotFoundException cnf){
		}
		
		//init
		for(int i=0;i<args.length;i++)
		{
			if(args[i].equals("-D"))
			{
			}
			
		}
		
				
		
		InitProgramFolder();
				
		
		// Set after the program folder is fixed and before AppletViewer.main, so engine extraction
		// is enabled for anything run from that point on.
		isWebstart = true;

		
		AppletViewer.main(args);
				
	}
}
