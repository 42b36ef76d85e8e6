/*
 * Builds an applet with a task menu on the left and an HTML document pane on the right; each menu
 * link sends its action command to a MenuResponsable. Importing a genotype file copies it into a
 * working directory under the temp folder and sets PathGeno and PathFlag. run_external passes
 * these paths, with options read from the shared static Preference, to NativeEngineWrapper
 * analyses, reporting progress through one TaskMonitorAdoptor. run_external and ShowHTML depend on
 * pref, panels and listeners that init creates, so init must run first.
 */
package com.velnelor.snpanalyzer2free;

import com.l2fprod.common.swing.JLinkButton;
import com.l2fprod.common.swing.JTaskPane;
import com.l2fprod.common.swing.JTaskPaneGroup;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;
import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class
Snpanalyzer2
extends JApplet
{
	/**
	 * Set in init, either from the applet's code base or from a fixed fallback; demoUrl and
	 * htmlGenotypeFormatURL are derived from it.
	 */
	public String        htmlBase = null;
	public String        demoUrl  = null;
	public String htmlGenotypeFormatURL = null;

	/**
	 * PathGeno is the working copy of the imported genotype file, and flagging rewrites it in
	 * place; PathFlag is always PathGeno + ".flag".
	 */
	public String PathGeno = null;
	public String PathFlag = null;
		
	public static final int DefaultAppletWidth = 924;
	public static final int DefaultAppletHeight = 618;
	
	/**
	 * These layout sizes are static, so all instances share them; at defaults WidthDocument = 924
	 * - 245 - 4 - 10 = 665.
	 */
	public static int WidthSplitter    = 4;
	public static int HeightDocument   = DefaultAppletHeight;
	public static int WidthMenu        = 245;
	public static int WidthDocument    = DefaultAppletWidth - WidthMenu - WidthSplitter - 10;

	public void ResizeWindow()
	{
		ResizeWindow(getWidth(), getHeight());
	}
	
	/**
	 * Only recomputes the static sizes from the given size, e.g. w = 1000 gives WidthDocument 1000
	 * - 245 - 4 - 10 = 741; the splitter and defaultPreferredSize are not touched.
	 */
	public void ResizeWindow(int w, int h)
	{
		System.out.println("ResizeWindow " + w + "," + h);
		WidthSplitter    = 4;
		HeightDocument   = h;
		WidthMenu        = 245;
		WidthDocument    = w - WidthMenu - WidthSplitter - 10;
	}
	
	/**
	 * Evaluated once at class initialisation from the default sizes: 665 + 4 + 245 = 914 wide by
	 * 618 high; getPreferredSize hands out this same object.
	 */
	private static Dimension defaultPreferredSize = new Dimension( WidthDocument + WidthSplitter + WidthMenu, HeightDocument);
	 
    public Dimension getPreferredSize()
    {
    	return defaultPreferredSize;
    }

    JSplitPane splitter          = null;
	JPanel     panelMenu         = null;
	JPanel     panelDocument     = null;
	JPanel     panelDocumentOption = null;
	JPanel     panelDocumentView = null;

    public MenuResponsable menuListener = null;

	Font small = null;
	
	public ViewLog viewLog = null;
	public JPanel viewLogPanel = null;
	
	/**
	 * Passed to every native engine call; init adds a DialogTaskMonitorImpl to it so progress
	 * appears in a dialog.
	 */
	TaskMonitorAdoptor monitor = new TaskMonitorAdoptor();

    /**
     * Errors are printed and swallowed, so callers cannot tell whether the copy succeeded.
     */
    public static void CopyFile(String srcFile, String dstFile)
    {
    	// Opening the destination with FileOutputStream truncates it, so copying a file onto the
    	// same path would empty it before it is read.
    	if ( new File(srcFile).equals(new File(dstFile)))
    	{
    		return;
    	}

        try
        {
        	System.out.println("copy " + new File(srcFile).getName() + " to " + new File(dstFile).getName());
        	
            // try-with-resources closes both channels even when transferFrom throws.
            try (FileChannel srcChannel = new FileInputStream(srcFile).getChannel();
                 FileChannel dstChannel = new FileOutputStream(dstFile).getChannel())
            {
                dstChannel.transferFrom(srcChannel, 0, srcChannel.size());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
    
    /**
     * Cleared by the "init" flagging run and set by any preference-driven flagging run.
     */
    boolean bAnyManualFlaggingApplied = false;
    
    public boolean isAnyManualFlaggingApplied() {
    	return bAnyManualFlaggingApplied;
    }
    
	public final static int
		CMD_FLAGGING_AND_IMPUTATION = 0;
	public final static int CMD_IMPUTATION = 1;
	public final static int CMD_HAPLOTYPE_EM = 2;
	public final static int CMD_HAPLOTYPE_PLEM     = 3;
	public final static int CMD_LD = 4;
	public final static int CMD_LD_TAGGER        = 5;
	public final static int CMD_LDBLOCK_GABRIEL         = 6;
	public final static int CMD_CASECONTROL_SNP = 7;
	public final static int CMD_CASECONTROL_HAPLOTYPE = 8;
	public final static int CMD_FDR_SNP                 = 9;
	public final static int CMD_FDR_HAP                 = 10;
	
	/**
	 * The CMD value selects one of the if blocks; the codes are distinct, so at most one runs.
	 * Each block gathers option strings keyed by preference name and calls the matching
	 * NativeEngineWrapper method with the monitor. Any exception, including bad opt contents, is
	 * printed and swallowed. The FDR commands read opt[0] as the p-value method, so opt needs at
	 * least one element there.
	 */
	public void run_external(int CMD, String[] opt)
	{
		try
		{
			if ( CMD == CMD_FLAGGING_AND_IMPUTATION )
			{
				Hashtable option = null;
				
				// With "init", fixed default thresholds replace the preferences, and flagging runs
				// on the freshly imported PathGeno; a null opt throws here and lands in the catch
				// below.
				if ( opt.length >= 1 && "init".equals(opt[0]))
				{
					bAnyManualFlaggingApplied = false;
					
					option = new Hashtable();
					option.put("flagging.sampleMgf","0.5");
					option.put("flagging.snpMgf","0.1");
					option.put("flagging.maf","0.0");
					option.put("flagging.hwe","0.0");
					option.put("flagging.hwemulticorrection","N");
					
					// The engine leaves its result in PathGeno + ".newflagged"; deleting the
					// working file and renaming that result over it makes later commands see the
					// flagged data.
					NativeEngineWrapper.run_flagging(PathGeno, option, null, monitor);
					new File(PathGeno).delete();
					new File(PathGeno + ".newflagged").renameTo(new File(PathGeno));
				}
				else
				{
					bAnyManualFlaggingApplied = true;
					
					// Restores the untouched source over the working file first, so new thresholds
					// apply to the original data rather than to the output of an earlier flagging
					// run.
					CopyFile( PathSrc, PathGeno );
							
					pref.getValue("flagging.sample.missinggf");
					pref.getValue("flagging.marker.missinggf");
					pref.getValue("flagging.marker.maf");
					pref.getValue("flagging.marker.hwe.pvalue");

					option = new Hashtable();
					CopyOptionValueFromPref( option, "flagging.sampleMgf");
					CopyOptionValueFromPref( option, "flagging.snpMgf");
					CopyOptionValueFromPref( option, "flagging.maf");
					CopyOptionValueFromPref( option, "flagging.hwe");
					CopyOptionValueFromPref( option, "flagging.hwemulticorrection");

					NativeEngineWrapper.run_flagging(PathGeno, option, null, monitor);
					new File(PathGeno).delete();
					new File(PathGeno + ".newflagged").renameTo(new File(PathGeno));

					option = new Hashtable();
					
					// Imputation is skipped only when the preference is exactly "0"; any other
					// value runs it on the flagged file.
					CopyOptionValueFromPref(option, "imputation.replace");
					if (!"0".equals(option.get("imputation.replace")))
						NativeEngineWrapper.run_imputation(PathGeno, option, null, monitor);
				}
			}
			
			if ( CMD == CMD_HAPLOTYPE_EM )
			{
				// Track 0 is set to -1/-1 while the engine runs; the finally block sets it to
				// 100/100 and stops the monitor even when estimation throws.
				monitor.ProgressStart(new String[]{"Haplotype Estimation"});
				monitor.ProgressSetMax(0, -1);
				monitor.ProgressSetValue(0, -1);
				
				Hashtable option = new Hashtable();
				
				option.put("haplotype.estimation.method", "EM");
				CopyOptionValueFromPref(option, "haplotype.estimation.minfreq");
				CopyOptionValueFromPref(option, "haplotype.em.convergence");
				CopyOptionValueFromPref(option, "haplotype.em.initmethod");
				
				try {
					NativeEngineWrapper.run_haplotypeestimation(PathGeno, option, null, monitor);
				} finally {
					monitor.ProgressSetMax(0, 100);
					monitor.ProgressSetValue(0, 100);
					monitor.ProgressStop();
				}
			}
			
			if ( CMD == CMD_HAPLOTYPE_PLEM)
			{
				monitor.ProgressStart(new String[]{"Haplotype Estimation"});
				monitor.ProgressSetMax(0, -1);
				monitor.ProgressSetValue(0, -1);

				Hashtable option = new Hashtable();
				
				// PL-EM takes the same options as EM plus the partition count and frequency limit.
				option.put("haplotype.estimation.method", "PLEM");
				CopyOptionValueFromPref(option, "haplotype.estimation.minfreq");
				CopyOptionValueFromPref(option, "haplotype.em.convergence");
				CopyOptionValueFromPref(option, "haplotype.em.initmethod");
				CopyOptionValueFromPref(option, "haplotype.plem.partitionno");
				CopyOptionValueFromPref(option, "haplotype.plem.freqlimit");
					
				try {
					NativeEngineWrapper.run_haplotypeestimation(PathGeno, option, null, monitor);
				} finally {
					monitor.ProgressSetMax(0, 100);
					monitor.ProgressSetValue(0, 100);
					monitor.ProgressStop();
				}
			}
			
			if ( CMD == CMD_LD )
			{
				Hashtable option = new Hashtable();
				
				// Writing pref.getValue directly into the table matches what
				// CopyOptionValueFromPref does.
				option.put("ld.segmentlimit", pref.getValue("ld.segmentlimit"));
				option.put("ld.4gamete.mhf", pref.getValue("ld.4gamete.mhf"));
				
				NativeEngineWrapper.run_pairwiseld(PathGeno, option, null, monitor);
			}
			
			if ( CMD == CMD_LD_TAGGER )
			{
				Hashtable option = new Hashtable();
				
				option.put("ld.ldtag.maf", pref.getValue("ld.ldtag.maf"));
				option.put("ld.ldtag.r2", pref.getValue("ld.ldtag.r2"));
				
				NativeEngineWrapper.run_ldbasedtagger(PathGeno, option, null, monitor);
			}

			if ( CMD == CMD_LDBLOCK_GABRIEL )
			{
				Hashtable option = new Hashtable();
				
				CopyOptionValueFromPref( option, "ld.segmentlimit");
				option.put("ld.4gamete.mhf", pref.getValue("ld.4gamete.mhf"));
				
				option.put("ld.blocking.method", "Gabriel");
				CopyOptionValueFromPref( option, "ld.gabriel.lth");
				CopyOptionValueFromPref( option, "ld.gabriel.uth");
				CopyOptionValueFromPref( option, "ld.gabriel.maf");
				CopyOptionValueFromPref( option, "ld.gabriel.strongld");

				// This option is always "0" and is not read from the preferences.
				option.put("ld.gabriel.bst", "0");
				CopyOptionValueFromPref( option, "ld.gabriel.strongrecombrate");
				
				NativeEngineWrapper.run_ldblocking(PathGeno, option, null, monitor);
			}
			
			if ( CMD == CMD_CASECONTROL_SNP )
			{
				Hashtable option = new Hashtable();

				CopyOptionValueFromPref( option, "casecontrol.snp.liskallele" );
				CopyOptionValueFromPref( option, "casecontrol.snp.model" );
				CopyOptionValueFromPref( option, "casecontrol.snp.pvalue" );
				CopyOptionValueFromPref( option, "casecontrol.snp.bonfcorrection" );
				
				// Case-control reads genoPathForCaseControl, not PathGeno, so that field must be
				// set before this command.
				NativeEngineWrapper.run_crss_snp(genoPathForCaseControl, option, null, monitor);
			}
			
			if ( CMD == CMD_CASECONTROL_HAPLOTYPE )
			{
				Hashtable option = new Hashtable();
				
				CopyOptionValueFromPref( option, "casecontrol.haplotype.model" );
				CopyOptionValueFromPref( option, "casecontrol.haplotype.pvalue" );
				CopyOptionValueFromPref( option, "casecontrol.haplotype.bonfcorrection" );

				NativeEngineWrapper.run_crss_haplotype(hblkPathForCaseControl, option, null, monitor);
			}

			if ( CMD == CMD_FDR_SNP )
			{
				Hashtable option = new Hashtable();

				option.put("pvaluemethod", opt[0] );
				
				// Reads the file named genoPathForCaseControl + ".snp.crss".
				NativeEngineWrapper.run_fdr_snp(genoPathForCaseControl+".snp.crss", option, null, monitor);
			}

			if ( CMD == CMD_FDR_HAP )
			{
				Hashtable option = new Hashtable();
				
				option.put("pvaluemethod", opt[0] );
					
				// Replaces only the last extension: "/w/x.geno.hblk" becomes "/w/x.geno" +
				// ".hap.crss" = "/w/x.geno.hap.crss"; a path without a dot gives lastIndexOf -1,
				// so substring throws into the catch below.
				String crssPath = (hblkPathForCaseControl.substring(0,hblkPathForCaseControl.lastIndexOf("."))) + ".hap.crss";
				NativeEngineWrapper.run_fdr_hap(crssPath, option, null, monitor);
			}
			
		}
		catch(Exception ig)
		{
			ig.printStackTrace();
		}
	}
	
	/**
	 * Hashtable rejects null values, so if getValue returns null for a key, put throws
	 * NullPointerException and run_external's catch prints it.
	 */
	private void CopyOptionValueFromPref( Hashtable option, String key ) {
		option.put(key, pref.getValue(key) );
	}
	
    /**
     * Static and shared by all instances; init loads the configuration file with
     * Preference.InitFromFile before constructing it.
     */
    static Preference pref = null;
    
    /**
     * Queues the look-and-feel change onto the event thread; if that look and feel is unavailable,
     * the current one stays.
     */
    private void request_windows_lnf()
    {
        SwingUtilities.invokeLater(new Runnable()
        {        	
            public void run()
            {
              try {
                UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
              } catch (InstantiationException e){
              } catch (ClassNotFoundException e){
              } catch (UnsupportedLookAndFeelException e){
              } catch (IllegalAccessException e){
              }
            }
        });
      }

	public void
	init()
	{
    	// Without a code base, or when loaded from a file: URL, a fixed web base is used so help
    	// pages still resolve.
    	if ( getCodeBase() == null || getCodeBase().getProtocol().equals("file"))
    		htmlBase = "http://downloads.example/snpanalyzer/2.0/webstart";
		else
			htmlBase = getCodeBase().toString();

		demoUrl = htmlBase + "/intro.html";
		htmlGenotypeFormatURL = htmlBase + "/help/genotype-format.html";

		Preference.InitFromFile(ExternalFilePathProvider.GET_NATIVE_FILE_PATH(ExternalFilePathProvider.FILE_GOSNP_CONF));
		pref = new Preference();
		
		try
		{
			// Any failure leaves Swing's default look and feel in place.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch(Exception ig) {
		}

    	// Reacts only to ACTIVATED events and opens the link through the JNLP BasicService. When
    	// that service is unavailable, for example outside Java Web Start, a message dialog
    	// reports the URL instead. ShowHTML attaches this listener to every page it loads.
    	hLinkManager = new HyperlinkListener()
    	{
    		public void hyperlinkUpdate(HyperlinkEvent evt)
            {
    			if (evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
    			{
    				try
    				{
    					System.err.println("try to open " + evt.getURL());
    					try
    					{
    						BasicService bs = (BasicService) ServiceManager.lookup( "javax.jnlp.BasicService" );
    						bs.showDocument(evt.getURL());
    					}
    					catch(UnavailableServiceException ue)
    					{
    						JOptionPane.showMessageDialog( Snpanalyzer2.this, "Could not open URL " + evt.getURL());
    					}
    				}
    				catch(Exception e)
    				{
    					e.printStackTrace();
    				}
    			}

            }
        };
		
		small = new Font( "Dialog", Font.PLAIN, 10);
		
       	// Must exist before makePanelMenu, because each menu button registers it as its action
       	// listener.
       	menuListener = new MenuResponsable(this);
	
       	panelMenu = makePanelMenu();
      
       	panelDocument = new JPanel();
       	panelDocument.setBorder(BorderFactory.createRaisedBevelBorder());
       	panelDocumentOption = new JPanel();
       	panelDocumentView = new JPanel();

       	// The page load is queued onto the event thread, and the runnable reads panelDocumentView,
       	// which is created just above.
       	ShowHTML( demoUrl );
       	
       	panelDocument.setLayout(new BorderLayout());
       	panelDocument.add(panelDocumentView, BorderLayout.CENTER);
       	
       	// Both sides are wrapped in scroll panes, and the divider starts at WidthMenu, which is
       	// 245 pixels.
       	splitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(panelMenu), new JScrollPane(panelDocument));
		splitter.setDividerSize(WidthSplitter);
        splitter.setDividerLocation( WidthMenu ); 
        
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(splitter);
        
        monitor.addTaskMonitor(new DialogTaskMonitorImpl(this));
        
        viewLog = new ViewLog();
        // viewLogPanel is built once here and kept in a public field.
        viewLogPanel = viewLog.FillJPanel(this, new String[] {null});
	}
    
    JLinkButton taskImportEdit = null;
    
    /**
     * Requires makePanelMenu to have created taskImportEdit; null or nonexistent paths fall back
     * to the placeholder label.
     */
    private void setGenotypeNameText(String fpath)
    {
    	if ( fpath != null && new File(fpath).exists())
    	{
    		taskImportEdit.setText( new File(fpath).getName());
    	}
    	else
    	{
    		taskImportEdit.setText( "Genotype Data" );
    	}
    }
    
    /**
     * Builds five collapsible groups, of which only Data Import starts expanded. Every link sends
     * its action command to menuListener, except Working Directory, which opens the folder
     * directly.
     */
    private JPanel makePanelMenu()
    {
    	JPanel
    	root = new JPanel();
    	root.setLayout(new BorderLayout());

    	JTaskPane 
    	taskPane = new JTaskPane();
        root.add( BorderLayout.CENTER, new JScrollPane(taskPane));
    	
    	
    	JTaskPaneGroup tgImport = new JTaskPaneGroup();
    	tgImport.setTitle("Data Import");
    	tgImport.setExpanded(true);
    	taskPane.add(tgImport);
    	
    	// Kept in a field so setGenotypeNameText can relabel it with the imported file's name.
    	taskImportEdit = new JLinkButton("Genotype Data");
    	taskImportEdit.setIcon(IconPool.getImageIcon("edit.png", this));
    	taskImportEdit.setActionCommand("open_no_flagging");
    	taskImportEdit.addActionListener(menuListener);
    	tgImport.add(taskImportEdit);    		
    	
        JLinkButton taskPreprocessingOption = new JLinkButton("Preprocessing");
        taskPreprocessingOption.setIcon(IconPool.getImageIcon("preprocess.png", this));
        taskPreprocessingOption.setActionCommand("open_prep");
        taskPreprocessingOption.addActionListener(menuListener);
        tgImport.add(taskPreprocessingOption);
    	
    	
        JTaskPaneGroup tgHaplotype = new JTaskPaneGroup();
        tgHaplotype.setTitle("Haplotype Estimation");
        tgHaplotype.setExpanded(false);
        taskPane.add(tgHaplotype);
        
        JLinkButton taskHaplotypeEM = new JLinkButton("EM Algorithm");
        taskHaplotypeEM.setIcon(IconPool.getImageIcon("haplotype.png", this));
        taskHaplotypeEM.setActionCommand("open_em");
        taskHaplotypeEM.addActionListener(menuListener);
        tgHaplotype.add(taskHaplotypeEM);    		

        JLinkButton taskHaplotypePLEM = new JLinkButton("PL-EM Algorithm");
        taskHaplotypePLEM.setIcon(IconPool.getImageIcon("haplotype.png", this));
        taskHaplotypePLEM.setActionCommand("open_plem");
        taskHaplotypePLEM.addActionListener(menuListener);
        tgHaplotype.add(taskHaplotypePLEM);    		

        JTaskPaneGroup tgLD = new JTaskPaneGroup();
        tgLD.setTitle("LD Blocking");
        tgLD.setExpanded(false);
        taskPane.add(tgLD);
        
        JLinkButton taskLDPairwise = new JLinkButton("Pairwise LD Calculation");
        taskLDPairwise.setIcon(IconPool.getImageIcon("ldblock.png", this));
        taskLDPairwise.setActionCommand("open_ld");
        taskLDPairwise.addActionListener(menuListener);
        tgLD.add(taskLDPairwise);    		
        
        // The HTML label lets the long title wrap; its preferred width is WidthMenu - 100 = 145 at
        // defaults, and its height is 40.
        JLinkButton taskLDGabriel = new JLinkButton("<html>LD Blocking with Gabriel's Method</html>");
        taskLDGabriel.setPreferredSize(new Dimension(WidthMenu - 100,40));
        taskLDGabriel.setIcon(IconPool.getImageIcon("ldblock.png", this));
        taskLDGabriel.setVerticalTextPosition(SwingConstants.TOP);
        taskLDGabriel.setActionCommand("open_gabriel");
        taskLDGabriel.addActionListener(menuListener);
        tgLD.add(taskLDGabriel);    		

        JTaskPaneGroup tgCaseControl = new JTaskPaneGroup();
        tgCaseControl.setTitle("Case-Control Study");
        tgCaseControl.setExpanded(false);
        taskPane.add(tgCaseControl);
        
        JLinkButton taskCaseControlSNP = new JLinkButton("SNP Analysis");
        taskCaseControlSNP.setIcon(IconPool.getImageIcon("crss_snp.png", this));
        taskCaseControlSNP.setActionCommand("open_ccsnp");
        taskCaseControlSNP.addActionListener(menuListener);
        tgCaseControl.add(taskCaseControlSNP);    		

        JLinkButton taskCaseControlHaplotype = new JLinkButton("Haplotype Analysis");
        taskCaseControlHaplotype.setIcon(IconPool.getImageIcon("crss_hap.png", this));
        taskCaseControlHaplotype.setActionCommand("open_cchap");
        taskCaseControlHaplotype.addActionListener(menuListener);
        tgCaseControl.add(taskCaseControlHaplotype);    		

        JTaskPaneGroup tgProperty = new JTaskPaneGroup();
        tgProperty.setTitle("Property");
        tgProperty.setExpanded(false);
        taskPane.add(tgProperty);
        
        JLinkButton taskLog = new JLinkButton("Log File");
        taskLog.setIcon(IconPool.getImageIcon("run.png", this));
        taskLog.setActionCommand("open_log");
        taskLog.addActionListener(menuListener);
        tgProperty.add(taskLog);    		

        JLinkButton taskDir = new JLinkButton("Working Directory");
        taskDir.setIcon(IconPool.getImageIcon("workset.gif", this));
        taskDir.setActionCommand("dir");
        // This link bypasses menuListener and opens the working directory directly.
        taskDir.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
           	{
        		navigateTo(GetWorkDir());
        	}
        });
        tgProperty.add(taskDir);    		

        JLinkButton taskAbout = new JLinkButton("About");
        taskAbout.setIcon(IconPool.getImageIcon("linkto_help.gif", this));
        taskAbout.setActionCommand("about");
        taskAbout.addActionListener(menuListener);
        tgProperty.add(taskAbout);    		

        return root;
    }
	 
	/**
	 * Hands the URL to rundll32's FileProtocolHandler, which exists only on Windows; on other
	 * systems exec throws and the exception is printed.
	 */
	private void navigateTo(String url)
	{
		try
		{
			System.out.println("# Navigate to " + url);
			Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler \"" + url + "\"");
		}
		catch (Exception ee)
		{
			ee.printStackTrace();
		}
	}

    /**
     * Pins size, preferred, minimum and maximum to d so layouts cannot stretch the component; the
     * small font is only set once init has run.
     */
    private void resizeComponent( JComponent c, Dimension d) {
		c.setSize(          d.width, d.height);
		c.setPreferredSize( d);
		c.setMinimumSize(   d);
		c.setMaximumSize(   d);
		c.setAlignmentX( Component.LEFT_ALIGNMENT );
		c.setFont(small);
		if ( c instanceof JButton )
		{
			((JButton)c).setHorizontalAlignment( SwingConstants.LEFT );
		}
	}

	/**
	 * Inputs for the case-control commands; the FDR commands derive their result file names from
	 * them.
	 */
	public String genoPathForCaseControl = null;
	public String hblkPathForCaseControl = null;

    /**
     * Original user file; preference-driven flagging recopies from it over PathGeno.
     */
    public String PathSrc = null;

    private String LastHome = null;
    
    /**
     * Returns java.io.tmpdir + "snpanalyzer" + separator, e.g. "/tmp/snpanalyzer/", and caches it
     * in LastHome. If mkdirs throws, LastHome stays null and null is returned, so the next call
     * tries again.
     */
    public String GetWorkDir()
    {
    	if ( LastHome != null )
    	{
    		return LastHome;
    	}
    	
    	String 
    	home = new File(System.getProperty("java.io.tmpdir", "c:/temp/"), "snpanalyzer") + File.separator;
    	
    	try
    	{
    		new File(home).mkdirs();
    		LastHome = home;
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	return LastHome;
    }
    

    /**
     * Files already under the working directory are used where they are. Otherwise the name is cut
     * at the first ".geno": "data.geno.txt" has find = 4 and becomes "data" + ".yyMMdd.HHmmss" +
     * ".geno". A name without ".geno", or starting with it (find 0), keeps its whole name plus "."
     * + timestamp, giving two dots, e.g. "s.txt..yyMMdd.HHmmss.geno".
     */
    String getImportedPath(String srcPath)
    {
		if ( srcPath.startsWith(GetWorkDir()))
		{
			return srcPath;
		}

		// imported copies get a timestamp in their name so earlier imports are kept
		String 
		timestamp = new SimpleDateFormat("yyMMdd.HHmmss").format(new Date());
		timestamp = "." + timestamp;
		
		String
		nameOnly = new File(srcPath).getName();

		int
		find = nameOnly.indexOf(".geno");
		
		String
		newNameOnly = null;
		
		if ( find > 0 )
		{
			newNameOnly = nameOnly.substring(0,find) + timestamp + ".geno";
		}
		else
		{
			newNameOnly = nameOnly + "." + timestamp + ".geno";
		}
		
		return GetWorkDir() + newNameOnly;
    }
    
    /**
     * Keeps the file name and adds ".geno" only if it does not already end with it, ignoring case;
     * importing two sources with the same name maps both to one path.
     */
    String getImportedPathAsIs(String srcPath)
    {
		if ( srcPath.startsWith(GetWorkDir()))
		{
			return srcPath;
		}

		String
		nameOnly = new File(srcPath).getName();

		if ( ! nameOnly.toLowerCase().endsWith(".geno"))
		{
			nameOnly += ".geno";
		}
		
		return GetWorkDir() + nameOnly;
    }

    /**
     * Copies the source into the working directory, then points PathGeno and PathFlag at the copy.
     * These fields are set even if the swallowed copy failed.
     */
    public void
	ImportGenotype( String srcPath )
	{
		PathSrc = srcPath;

		String importedPath = getImportedPath(PathSrc);
		
		CopyFile( PathSrc, importedPath );
		
		PathGeno = importedPath;
		PathFlag = PathGeno + ".flag";
		
		System.out.println("### Import Genotype \"" + srcPath + "\" to \"" + PathGeno + "\"");
		
		setGenotypeNameText(PathSrc);
	}
    
    /**
     * Runs on the event thread. The old page is removed before the new one loads, so if the load
     * throws, the view is left empty.
     */
    public void
    ShowHTML(String url)
    {
    	SwingUtilities.invokeLater(new Runnable()
    	{
    		public void run()
            {
            	try
            	{
            		panelDocumentView.removeAll();
            		JEditorPane htmlDemo = new JEditorPane( url );
            		htmlDemo.setEditable(false);
            		panelDocumentView.add( htmlDemo );
            		panelDocumentView.updateUI();

            		htmlDemo.addHyperlinkListener( hLinkManager );
            	}
            	catch(Exception ig)
            	{
            		ig.printStackTrace();
            	}
            }
        });
    }   

    public HyperlinkListener hLinkManager = null;
    
    public int snpCount    = 0;
    public int sampleCount = 0;

    /**
     * Reads a tab-separated file: the first line's field count minus 4 gives the sample count, the
     * second line is skipped, and every later line, including blank ones, counts as one SNP. A
     * 10-field header with 100 lines after the first two returns {100, 6}. An empty file makes
     * line null, split throws, and {0, 0} is returned.
     */
    public int
    [] getSNPSampleSize( String genoPath )
    {
    	try (BufferedReader r = new BufferedReader( new FileReader(genoPath)))
		{
    		
    		String line = null;
    		
    		line = r.readLine();
    		String tok[] = line.split("\t");
    		int nSample = tok.length - 4;
    		
    		r.readLine();	// skip the second line
    		
    		int nSNP = 0;
    		while (( line = r.readLine()) != null )
    		{
    			nSNP ++;
    		}

    		
    		r.close();
    		
    		return new int[] {nSNP,nSample};
		}
    	catch(Exception e)
		{
    		e.printStackTrace();
    		return new int [] {0,0};
		}
    }


}
