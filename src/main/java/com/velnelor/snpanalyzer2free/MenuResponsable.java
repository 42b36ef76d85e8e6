/*
 * Routes menu commands either to handlers that put a view panel into the applet's document area,
 * or to handlers that run an external analysis step on a background thread and then open that
 * step's result view. Each "open_*" handler builds a JPanel with a ViewGenerator given
 * {applet.PathGeno, ""}, clears the document view and places the panel at BorderLayout.CENTER.
 * Each run handler first shows the log panel, then in a new thread calls run_external and queues
 * the matching "open_*" command through open_later, so the view is built on the event thread.
 * Shared state lives on the applet: PathGeno, genoPathForCaseControl and hblkPathForCaseControl.
 * The EM, PLEM and Gabriel runs set hblkPathForCaseControl, and case-control haplotype reads it.
 */
package com.velnelor.snpanalyzer2free;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class MenuResponsable implements ActionListener {
/**
 * Every handler reads paths and panels from this applet and writes them back to it.
 */
Snpanalyzer2 applet=null;
public MenuResponsable (Snpanalyzer2 app){
applet=app;
}

    @Override
public void actionPerformed(ActionEvent e){
String cmd=e.getActionCommand();
System.out.println("cmd="+cmd);
try{
// The first matching command runs its handler and returns, so each event runs at most one handler.
if("open_log".equals(cmd) ){
    action_open_log();
    return;
}

if("open".equals(cmd)){
    action_open();
    return;
}

if("open_no_flagging".equals(cmd) ){
    action_open_no_flagging();
    return;
}
if("open_prep".equals(cmd)){
    action_open_prep();
    return;
}

if("open_em".equals(cmd)){
    action_open_em();
    return;
}

if("open_plem".equals(cmd)){
    action_open_plem();
    return;
}

if("open_ld".equals(cmd)){
    action_open_ld();
    return;
}

if("open_gabriel".equals(cmd)){
    action_open_gabriel();
    return;
}


if("open_ccsnp".equals(cmd)){
    action_open_ccsnp();
    return;
}

if("open_cchap".equals(cmd)){
    action_open_cchap();
    return;
}

if("open_log".equals(cmd)){
    action_open_log();
    return;
}


if("about".equals(cmd)){
    action_about();
    return;
}




if("prep".equals(cmd)){
    action_prep();
    return;
}

if("em".equals(cmd)){
    action_em();
    return;
}

if("plem".equals(cmd)){
    action_plem();
    return;
}

if("ld".equals(cmd)){
    action_ld();
    return;
}

if("gabriel".equals(cmd)){
    action_gabriel();
    return;
}


if("ccsnp".equals(cmd)){
    action_ccsnp();
    return;
}

if("cchap".equals(cmd)){
    action_cchap();
    return;
}

// A command that matches no branch ends here; for example, "save" shows "Not implemented:
// action/save".
notimplemented("action/"+cmd);
}catch(Exception exception){
  // Exceptions thrown on this thread, such as those from FillJPanel in an open handler, become a
  // dialog. Exceptions thrown inside a run handler's worker thread do not reach this catch; only
  // the later open_later dispatch comes back through here.
  JOptionPane.showMessageDialog( applet,"Taks Aborted. Internal Error :"+exception.toString() );

}
catch(OutOfMemoryError outOfMemory){


  // OutOfMemoryError is an Error, not an Exception, so it needs its own catch. The dialog reports
  // the applet's snpCount and sampleCount.
  JOptionPane.showMessageDialog( applet,
"Task Aborted, Data is too large to visualize.\n"
                .concat("- Number of SNP = ").concat(""+applet.snpCount).concat("\n")
                 .concat("- Number of Sample = ").concat(""+applet.sampleCount).concat("\n")
                 .concat("- Internal Error :").concat(outOfMemory.toString())
        );
  System.gc();
System.gc();
System.gc();
System.gc();
}


}

 public void notimplemented(String cmd){
   JOptionPane.showMessageDialog( applet,"Not implemented: "+cmd );
}

  /**
   * Every open handler calls this after FillJPanel returns, so the old view stays visible while
   * the new one is built. If FillJPanel throws, the old view is kept.
   */
  private void clear_view(){
                applet.panelDocumentView.removeAll();
                applet.getContentPane().validate();
                applet.getContentPane().repaint();
System.gc();
System.gc();
System.gc();
System.gc();

   }

/** Opens a view on the event thread, through actionPerformed and its error dialogs. */
private void open_later(final String cmd) {
SwingUtilities.invokeLater(new Runnable() {
public void run() {
// The event's source is the applet and its id is 0; only the command string matters to
// actionPerformed.
actionPerformed(new ActionEvent(applet, 0, cmd));
}
});
}

/**
 * Shows the page at applet.demoUrl through the applet's ShowHTML.
 */
public void action_about() {
applet.ShowHTML(applet.demoUrl);

}


/**
 * Reuses the applet's long-lived log panel instead of building a new one, so output already
 * written to it is kept.
 */
public void action_open_log() {
    JPanel view=applet.viewLogPanel;
    clear_view();
   applet.panelDocumentView.setLayout( new BorderLayout());
   applet.panelDocumentView.add(view,BorderLayout.CENTER);
   applet.getContentPane().validate();

}

/**
 * Builds the same ViewEditor panel as action_open; this is the view that action_prep opens once
 * flagging and imputation finish.
 */
public void action_open_no_flagging() {
ViewGenerator vg= new ViewEditor();
JPanel view=vg.FillJPanel(applet,new String[]{applet.PathGeno,""});
clear_view();
   applet.panelDocumentView.setLayout( new BorderLayout());
   applet.panelDocumentView.add(view,BorderLayout.CENTER);
   applet.getContentPane().validate();

}


public void action_open() {
    if(applet.PathGeno!=null){
    }

ViewGenerator vg= new ViewEditor();
JPanel view=vg.FillJPanel(applet,new String[]{applet.PathGeno,""});
clear_view();
   applet.panelDocumentView.setLayout( new BorderLayout());
   applet.panelDocumentView.add(view,BorderLayout.CENTER);
   applet.getContentPane().validate();

}

/**
 * After swapping in the panel, this also validates the applet itself.
 */
public void action_open_prep() {
ViewGenerator vg= new ViewPreprocessing();
JPanel view=vg.FillJPanel(applet,new String[]{applet.PathGeno,""});
clear_view();
   applet.panelDocumentView.setLayout( new BorderLayout());
   applet.panelDocumentView.add(view,BorderLayout.CENTER);
   applet.getContentPane().validate();
   applet.getContentPane().repaint();
   applet.validate();
}

public void action_prep(){
    action_open_log();

// The log view is shown first so the external program's output is visible while it runs; the
// result view is built only after run_external returns, because it reads the files that run
// writes, and on the event thread (open_later).
Thread t = new Thread() {
// Each action creates a new Thread, so the synchronized run locks only that thread object and does
// not serialize separate runs.
public synchronized void run() {
// If no genotype file is set, nothing runs and the log view stays on screen.
if(applet.PathGeno!=null){
applet.run_external(Snpanalyzer2.CMD_FLAGGING_AND_IMPUTATION,new String[]{});
open_later("open_no_flagging");
}
}
};

t.start();

}

public void action_open_em() {
ViewGenerator vg= new ViewHaplotype(false);
JPanel view=vg.FillJPanel(applet,new String[]{applet.PathGeno,""});
clear_view();
   applet.panelDocumentView.setLayout( new BorderLayout());
   applet.panelDocumentView.add(view,BorderLayout.CENTER);
   applet.getContentPane().validate();
   applet.getContentPane().repaint();
}

/**
 * Runs haplotype EM, opens its view, and records the block file for case-control use; for example,
 * PathGeno "/d/x.geno" gives "/d/x.geno.em.hblk".
 */
public void action_em(){
    action_open_log();

Thread t = new Thread() {
        @Override
public synchronized void run() {
   if(applet.PathGeno!=null){
        applet.run_external(Snpanalyzer2.CMD_HAPLOTYPE_EM,new String[]{});
        open_later("open_em");
        // This is set after open_later only queues the view, so it runs before or while the event
        // thread builds the view.
        applet.hblkPathForCaseControl=applet.PathGeno + ".em.hblk";
    }
}
};

t.start();

}



public void action_open_plem() {
ViewGenerator vg= new ViewHaplotype(true);
JPanel view=vg.FillJPanel(applet,new String[]{applet.PathGeno,""});
clear_view();
   applet.panelDocumentView.setLayout( new BorderLayout());
   applet.panelDocumentView.add(view,BorderLayout.CENTER);
   applet.getContentPane().validate();
   applet.getContentPane().repaint();
}

/**
 * Same sequence as action_em, using PLEM and recording PathGeno + ".plem.hblk".
 */
public void action_plem(){
    action_open_log();

Thread t = new Thread() {
        @Override
public synchronized void run() {
if(applet.PathGeno!=null){
    applet.run_external(Snpanalyzer2.CMD_HAPLOTYPE_PLEM,new String[]{});
    open_later("open_plem");
    applet.hblkPathForCaseControl=applet.PathGeno + ".plem.hblk";
}
}
};

t.start();

}

/**
 * ViewLDBlocking(false) shows the plain LD blocking result; action_open_gabriel passes true.
 */
public void action_open_ld() {
ViewGenerator vg= new ViewLDBlocking(false);
JPanel view=vg.FillJPanel(applet,new String[]{applet.PathGeno,""});
clear_view();
   applet.panelDocumentView.setLayout( new BorderLayout());
   applet.panelDocumentView.add(view,BorderLayout.CENTER);
   applet.getContentPane().validate();
   applet.getContentPane().repaint();
}

/**
 * Unlike the Gabriel run, this one leaves hblkPathForCaseControl unchanged.
 */
public void action_ld(){
    action_open_log();

Thread t = new Thread() {
        @Override
public synchronized void run() {
if(applet.PathGeno!=null){
    // LD blocking is two external steps, CMD_LD then CMD_LD_TAGGER; the view is opened only once
    // both have finished.
    applet.run_external(Snpanalyzer2.CMD_LD,new String[]{});
    applet.run_external(Snpanalyzer2.CMD_LD_TAGGER,new String[]{});
    open_later("open_ld");
}
}
};

t.start();
}



public void action_open_gabriel() {
ViewGenerator vg= new ViewLDBlocking(true);
JPanel view=vg.FillJPanel(applet,new String[]{applet.PathGeno,""});
clear_view();
   applet.panelDocumentView.setLayout( new BorderLayout());
   applet.panelDocumentView.add(view,BorderLayout.CENTER);
   applet.getContentPane().validate();
   applet.getContentPane().repaint();
}




public void action_gabriel(){
    action_open_log();

Thread t = new Thread() {
        @Override
public synchronized void run() {
if(applet.PathGeno!=null){
    // Gabriel uses CMD_LDBLOCK_GABRIEL in place of CMD_LD, then shares CMD_LD_TAGGER with LD
    // blocking.
    applet.run_external(Snpanalyzer2.CMD_LDBLOCK_GABRIEL,new String[]{});
    applet.run_external(Snpanalyzer2.CMD_LD_TAGGER,new String[]{});
    open_later("open_gabriel");
    // Gabriel records PathGeno + ".ld.hblk" as the block file that case-control haplotype analysis
    // uses.
    applet.hblkPathForCaseControl=applet.PathGeno + ".ld.hblk";
}
}
};

t.start();



}




public void action_open_ccsnp() {
// Defaults the case-control genotype path to the main genotype file when unset, although the view
// itself still gets PathGeno.
if(applet.genoPathForCaseControl==null) applet.genoPathForCaseControl=applet.PathGeno;
ViewGenerator vg= new ViewCaseControlSNP();
JPanel view=vg.FillJPanel(applet,new String[]{applet.PathGeno,""});
clear_view();
   applet.panelDocumentView.setLayout( new BorderLayout());
   applet.panelDocumentView.add(view,BorderLayout.CENTER);
   applet.getContentPane().validate();
   applet.getContentPane().repaint();
}

/**
 * Runs synchronously on the caller's thread and passes the p-value choice as the only argument, so
 * 2 becomes "2". It does nothing until a case-control genotype path exists.
 */
public void action_fdr_snp(int whichpvalue) {
if(applet.genoPathForCaseControl==null) return;
applet.run_external(Snpanalyzer2.CMD_FDR_SNP,new String[]{String.valueOf(whichpvalue)});
}


/**
 * Same as action_fdr_snp, but for haplotypes; it needs hblkPathForCaseControl set by an earlier
 * haplotype or Gabriel run or by the ".hblk" fallback.
 */
public void action_fdr_hap(int whichpvalue) {
if(applet.hblkPathForCaseControl==null) return;
applet.run_external(Snpanalyzer2.CMD_FDR_HAP,new String[]{String.valueOf(whichpvalue)});
}



public  void action_ccsnp(){
    action_open_log();

Thread t = new Thread() {
        @Override
public synchronized void run() {
// The default is applied inside the worker, so the run proceeds whenever either path is set.
if(applet.genoPathForCaseControl==null) applet.genoPathForCaseControl=applet.PathGeno;
if(applet.genoPathForCaseControl!=null){
    applet.run_external(Snpanalyzer2.CMD_CASECONTROL_SNP,new String[]{});
    open_later("open_ccsnp");
}
}
};

t.start();


}


public void action_open_cchap() {
    // Falls back to PathGeno + ".hblk" only when no EM, PLEM or Gabriel run has already set a
    // block path.
    if(applet.hblkPathForCaseControl==null && applet.PathGeno!=null) applet.hblkPathForCaseControl=applet.PathGeno + ".hblk";
ViewGenerator vg= new ViewCaseControlHaplotype();
JPanel view=vg.FillJPanel(applet,new String[]{applet.PathGeno,""});
clear_view();
   applet.panelDocumentView.setLayout( new BorderLayout());
   applet.panelDocumentView.add(view,BorderLayout.CENTER);
   applet.getContentPane().validate();
   applet.getContentPane().repaint();
}




public  void action_cchap(){
    action_open_log();

Thread t = new Thread() {
        @Override
public synchronized void run() {
// Same ".hblk" fallback as action_open_cchap. If both paths are null, nothing runs and the log
// view stays.
if(applet.hblkPathForCaseControl==null) {
    if(applet.PathGeno!=null)
        applet.hblkPathForCaseControl=applet.PathGeno + ".hblk";
}
if(applet.hblkPathForCaseControl!=null){
    applet.run_external(Snpanalyzer2.CMD_CASECONTROL_HAPLOTYPE,new String[]{});
    open_later("open_cchap");
}
}
};

t.start();

}

}
