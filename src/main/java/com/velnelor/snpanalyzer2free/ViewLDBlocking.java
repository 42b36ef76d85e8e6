/*
 * Builds the Swing panel that shows pairwise LD results for the current genotype file and, in
 * blocking mode, its haplotype block results as well. FillJPanel stores the applet and then
 * assembles a header, an options group built by FillOptionPane, an LD map group and, in blocking
 * mode only, a block relationship group. The LD map group reads result files named from
 * applet.PathGeno (".pwld", ".pwld.tag", ".ld.hblk") into a DrawableLDWidthDistanceAndLabel
 * figure. Combo boxes above the figure re-read the data for a chosen sample or change the metric,
 * scale and label mode, and a click on the figure fills a one-row table. The bContainsBlockingInfo
 * flag, fixed at construction, decides which analysis Execute starts and which block widgets and
 * buttons are built.
 */
package com.velnelor.snpanalyzer2free;

import com.velnelor.snpanalyzer2free.drawld.DrawableLD;
import com.velnelor.snpanalyzer2free.drawld.DrawableLDWidthDistanceAndLabel;
import com.velnelor.snpanalyzer2free.drawrblk.BlockRelationView;
import com.velnelor.snpanalyzer2free.tdf.ViewTDF;
import com.l2fprod.common.swing.JTaskPane;
import com.l2fprod.common.swing.JTaskPaneGroup;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * One instance serves either the plain LD view or the LD blocking view, depending on the flag
 * passed to the constructor.
 */
public class ViewLDBlocking implements ViewGenerator
{
  /**
   * Mode switch. It is read by the Execute button, the options grid, the header title, the sample
   * listener and the block-only buttons and group, so it must be set before FillJPanel runs.
   */
  private boolean bContainsBlockingInfo = false;

  public ViewLDBlocking(boolean _bContainsBlockingInfo)
  {
    bContainsBlockingInfo = _bContainsBlockingInfo;
  }

  // //////////////////////////////////////////////

  static final Color[] colors =
  {Color.black, Color.red, Color.green, Color.blue,
    Color.yellow, Color.cyan, Color.gray, Color.DARK_GRAY,
    Color.magenta};
  /**
   * Index into colors shared by all instances. Each resizeComponent call advances it and wraps it
   * to 0 at colors.length (9), so the ninth call brings it back to 0.
   */
  static int nextColor = 0;

  /**
   * Sets size, preferred, minimum and maximum to the same w by h, so a layout manager that
   * respects these bounds keeps the component at exactly that size.
   */
  private static void resizeComponent(JComponent c, int w, int h)
  {
    Dimension d = new Dimension(w, h);
    c.setSize(d.width, d.height);
    c.setPreferredSize(d);
    c.setMinimumSize(d);
    c.setMaximumSize(d);
    c.setAlignmentX(JLabel.LEFT_ALIGNMENT);
    // Only buttons also get left-aligned text. Every other component only gets a left alignmentX.
    if (c instanceof JButton)
      ((JButton) c).setHorizontalAlignment(SwingConstants.LEFT);

    // Advancing and wrapping happen on every call, whatever the component is.
    nextColor++;
    if (nextColor >= colors.length)
      nextColor = 0;
  } // resizeComponent
  // //////////////////////////////////////////

  private JPanel FillOptionPane()
  {
    // Returns a panel with the Execute button at NORTH, the LD options grid at CENTER and, in
    // blocking mode only, the Gabriel grid at SOUTH. Every combo comes from applet.pref by
    // preference key, so applet must already be set; FillJPanel assigns it before calling here.
    JPanel opt = new JPanel();
    opt.setOpaque(false);
    opt.setLayout(new BorderLayout());
    JLabel label = null;
    JComboBox<String> combo = null;
    JComponent fill = null;

    Font small10Font = new Font("verdana", Font.PLAIN, 10);

    // RunPane
    JPanel RunPane = new JPanel();
    RunPane.setOpaque(false);
    RunPane.setLayout(new FlowLayout());

    JButton btnOk = new JButton("Execute", IconPool.getImageIcon("run.png", applet));
    RunPane.add(btnOk);
    btnOk.setPreferredSize(new Dimension(280, 24));
    btnOk.addActionListener(new ActionListener()
    {

      @Override
      public void actionPerformed(ActionEvent e)
      {
        // The same button starts the Gabriel block analysis in blocking mode and the plain LD
        // analysis otherwise, both through applet.menuListener.
        if (bContainsBlockingInfo)
        {
          applet.menuListener.action_gabriel();
        } else
        {
          applet.menuListener.action_ld();
        }
      }
    });
    opt.add(RunPane, BorderLayout.NORTH);

    JPanel LDOpt = new JPanel();
    LDOpt.setOpaque(false);
    LDOpt.setBorder(BorderFactory.createTitledBorder("LD Analysis"));
    LDOpt.setLayout(new SpringLayout());
    opt.add(LDOpt, BorderLayout.CENTER);

    label = new JLabel("<html>Pairwise LD:</html>");
    label.setFont(small10Font);
    LDOpt.add(label);
    // Empty labels fill the cell beside each section heading. makeCompactGrid needs exactly rows
    // times cols children, and these fillers keep each label beside its combo.
    label = new JLabel();
    LDOpt.add(label);

    label = new JLabel("<html>SNP Tagging</html>");
    label.setFont(small10Font);
    LDOpt.add(label);
    label = new JLabel();
    LDOpt.add(label);

    label = new JLabel("<html>&nbsp;&nbsp;<b>Max Segment Limit</b></html>");
    label.setFont(small10Font);
    LDOpt.add(label);
    combo = applet.pref.Create_JComboBoxReturnsText("ld.segmentlimit");
    combo.setFont(small10Font);
    LDOpt.add(combo);

    label = new JLabel("<html>&nbsp;&nbsp;<b>MAF Threshold</b></html>");
    label.setFont(small10Font);
    LDOpt.add(label);
    combo = applet.pref.Create_JComboBoxReturnsText("ld.ldtag.maf");
    combo.setFont(small10Font);
    LDOpt.add(combo);

    label = new JLabel("<html>Four Gamete Rule:</html>");
    label.setFont(small10Font);
    LDOpt.add(label);
    label = new JLabel();
    LDOpt.add(label);

    label = new JLabel("<html>&nbsp;&nbsp;<b>r2 Threshold</b></html>");
    label.setFont(small10Font);
    LDOpt.add(label);
    combo = applet.pref.Create_JComboBoxReturnsText("ld.ldtag.r2");
    combo.setFont(small10Font);
    LDOpt.add(combo);

    label = new JLabel("<html>&nbsp;&nbsp;<b>Min Haplotype Frequency</b></html>");
    label.setFont(small10Font);
    LDOpt.add(label);
    combo = applet.pref.Create_JComboBoxReturnsText("ld.4gamete.mhf");
    combo.setFont(small10Font);
    LDOpt.add(combo);

    label = new JLabel();
    LDOpt.add(label);
    label = new JLabel();
    LDOpt.add(label);

    // Sixteen children fill the 4 by 4 grid row by row: [Pairwise LD, blank, SNP Tagging, blank],
    // [Max Segment, combo, MAF, combo], [Four Gamete, blank, r2, combo], [Min Haplotype Freq,
    // combo, blank, blank]. The r2 and MAF combos therefore sit in the right-hand column, under
    // SNP Tagging.
    SpringUtilities.makeCompactGrid(LDOpt, 4, 4, 6, 6, 6, 1);

    // In plain LD mode the panel ends here and the SOUTH slot stays empty.
    if (!bContainsBlockingInfo)
      return opt;

    JPanel BLOCKOpt = new JPanel();
    BLOCKOpt.setOpaque(false);
    BLOCKOpt.setBorder(BorderFactory.createTitledBorder("LD Block Analysis"));
    BLOCKOpt.setLayout(new SpringLayout());
    opt.add(BLOCKOpt, BorderLayout.SOUTH);

    label = new JLabel("<html>Gabriel Method:</html>");
    label.setFont(small10Font);
    BLOCKOpt.add(label);
    label = new JLabel();
    BLOCKOpt.add(label);
    label = new JLabel();
    BLOCKOpt.add(label);
    label = new JLabel();
    BLOCKOpt.add(label);

    label = new JLabel("<html>&nbsp;&nbsp;<b>Lower |D'|</b></html>");
    label.setFont(small10Font);
    BLOCKOpt.add(label);
    combo = applet.pref.Create_JComboBoxReturnsText("ld.gabriel.lth");
    combo.setFont(small10Font);
    BLOCKOpt.add(combo);

    label = new JLabel("<html>&nbsp;&nbsp;<b>Strong LD Fraction</b></html>");
    label.setFont(small10Font);
    BLOCKOpt.add(label);
    combo = applet.pref.Create_JComboBoxReturnsText("ld.gabriel.strongld");
    combo.setFont(small10Font);
    BLOCKOpt.add(combo);

    label = new JLabel("<html>&nbsp;&nbsp;<b>Upper |D'|</b></html>");
    label.setFont(small10Font);
    BLOCKOpt.add(label);
    combo = applet.pref.Create_JComboBoxReturnsText("ld.gabriel.uth");
    combo.setFont(small10Font);
    BLOCKOpt.add(combo);

    label = new JLabel("<html>&nbsp;&nbsp;<b>Minor Allele Freq.</b></html>");
    label.setFont(small10Font);
    BLOCKOpt.add(label);
    combo = applet.pref.Create_JComboBoxReturnsText("ld.gabriel.maf");
    combo.setFont(small10Font);
    BLOCKOpt.add(combo);

    // Twelve children make the 3 by 4 grid: the Gabriel heading plus three blanks, then the Lower
    // |D'|/Strong LD pairs, then the Upper |D'|/MAF pairs.
    SpringUtilities.makeCompactGrid(BLOCKOpt, 3, 4, 6, 6, 6, 1);
    return opt;
  }

  @Override
  public JPanel FillJPanel(Snpanalyzer2 _applet, String[] filePath)
  {
    // Assigned first, because FillOptionPane and every listener built below read the applet field.
    applet = _applet;
    applet.ResizeWindow();
    String genoPath = filePath[0], flagPath = filePath[1];

    // s_root
    JPanel s_root = new JPanel();
    s_root.setLayout(new BorderLayout());

    // logo
    GradientPanel logoPane = new GradientPanel();
    logoPane.setColor1(Color.white);
    logoPane.setColor2(Color.DARK_GRAY);
    logoPane.setLayout(new BorderLayout(6, 6));
    JLabel logoPaneTitle = new JLabel(
            bContainsBlockingInfo ? "<html><h3>LD Blocking</h3></html>" : "<html><h3>LD Analysis</h3></html>",
            IconPool.getImageIcon("ldblock.png", applet), SwingConstants.LEFT);
    logoPaneTitle.setVerticalAlignment(SwingConstants.TOP);
    logoPane.add(logoPaneTitle, BorderLayout.NORTH);
    logoPane.setAlignmentX(JLabel.LEFT_ALIGNMENT);
    s_root.add(logoPane, BorderLayout.NORTH);

    // root
    JTaskPane root = new JTaskPane();
    s_root.add(root, BorderLayout.CENTER);

    // Option
    {
      JTaskPaneGroup tg;
      tg = new JTaskPaneGroup();
      // Kept so the options group can be expanded later if the LD result file is missing.
      JTaskPaneGroup tgOption = tg; // used later
      tg.setTitle("LD Blocking Option");
      tg.setAnimated(false);
      tg.setExpanded(false);
      tg.add(FillOptionPane());
      tg.setAlignmentX(JLabel.LEFT_ALIGNMENT);
      tg.setScrollOnExpand(true);
      root.add(tg);

      // MAP
      tg = new JTaskPaneGroup();
      tg.setTitle("LD Map & LD Block");
      tg.setAnimated(false);
      tg.setExpanded(true);
      tg.setScrollOnExpand(true);
      root.add(tg);
      // The ".pwld" file alone decides whether the map is built. If it is missing, the map group
      // collapses with a message and the options group opens, so the user sees the Execute button.
      if (!(new File(applet.PathGeno + ".pwld")).exists())
      {
        tg.setExpanded(false);
        tg.add(new JLabel("Cannot find Analysis result"));
        tgOption.setExpanded(true);
      } else
      {
        // load ldmap

        JPanel ldmap = new JPanel();
        ldmap.setOpaque(false);
        // Height is HeightDocument minus 230 with a floor of 500. For example, HeightDocument 700
        // gives 470, which is raised to 500.
        resizeComponent(ldmap, Snpanalyzer2.WidthDocument - 60, Math.max(Snpanalyzer2.HeightDocument - 300 + 70, 500));
        tg.add(ldmap);

            // Empty arrays stand for no block and no tag overlay. blocks stays empty in plain LD
            // mode because the ".ld.hblk" file is read only in blocking mode.
            int[][] blocks = new int[0][0];
            int[] tagsnps = new int[0];

        if (bContainsBlockingInfo)
        {
          // Sample "M" matches the sample combo's default selection and the SetSampleType("M")
          // call below, so the first drawing is consistent with the controls.
          Object[] blk_out = SNPContentsParser.ReadFileLDBlockTableModel(applet.PathGeno + ".ld.hblk", "M");
          blocks = (int[][]) blk_out[0];
        }

        {
          tagsnps = SNPContentsParser.ReadFileLDTagAndReturnIndex(applet.PathGeno + ".pwld.tag", "M");
        }

        // Declared final so the anonymous listeners below can capture the figure.
        final DrawableLDWidthDistanceAndLabel figure = new DrawableLDWidthDistanceAndLabel(applet.PathGeno, "D'", applet.PathGeno + ".pwld", blocks, tagsnps);

        // menu option
        {
          JPanel vflow = new JPanel();
          vflow.setOpaque(false);
         
          vflow.setLayout(new SpringLayout());

          // Sample with change (1)
          {

            JLabel label = new JLabel("Sample:");
            // The default "M" is selected before the listener is attached, so that selection fires
            // no event and does not re-read the files.
            JComboBox<String> comboSample = new JComboBox<String>(new String[]
            {"0", "1", "M"});
            comboSample.setSelectedIndex(2);
            vflow.add(label);
            vflow.add(comboSample);
            comboSample.addActionListener(new ActionListener()
            {
              public void actionPerformed(ActionEvent e)
              {
                JComboBox<?> combo = (JComboBox<?>) e.getSource();
                String text = (String) combo.getSelectedItem();

                // A sample change re-reads the block and tag files for that sample. Block indices
                // stay empty in plain LD mode.
                int[][] blk_idx = new int[0][0];
                if (bContainsBlockingInfo)
                {
                  Object[] blk_out = SNPContentsParser.ReadFileLDBlockTableModel(applet.PathGeno + ".ld.hblk", text);
                  blk_idx = (int[][]) blk_out[0];
                }

                int[] tag_idx = SNPContentsParser.ReadFileLDTagAndReturnIndex(applet.PathGeno + ".pwld.tag", text);
                // The new indices are stored before SetSampleType, so the figure already holds the
                // blocks and tags for the chosen sample when its sample type changes.
                figure.SetBlockAndTagDataButNoRedraw(blk_idx, tag_idx);

                figure.SetSampleType(text);
              } //actionPerformed
            });
          }
          // Metric/Index with change (2)
          {

            JLabel label = new JLabel("LD Index:");
            JComboBox<String> comboMetric = new JComboBox<String>(new String[]
            {"|D'|", "r2"});
            vflow.add(label);
            vflow.add(comboMetric);
            comboMetric.addActionListener(new ActionListener()
            {
              public void actionPerformed(ActionEvent e)
              {
                JComboBox<?> combo = (JComboBox<?>) e.getSource();
                // The selected index goes to the figure as the metric mode: 0 for "|D'|" and 1 for
                // "r2".
                int metric = combo.getSelectedIndex();
                figure.SetMetricMode(metric);
              }
            });
          }
          // Zoom with change (3)
          {
            JLabel label = new JLabel("Scale:");
            JComboBox<String> comboScale = new JComboBox<String>(new String[]
            {"1", "2", "4", "6", "8", "10", "12", "14", "16"});
            // The "6" default matches figure.setScale(6) below.
            comboScale.setSelectedItem("6");
            vflow.add(label);
            vflow.add(comboScale);
            comboScale.addActionListener(new ActionListener()
            {
              public void actionPerformed(ActionEvent e)
              {
                JComboBox<?> combo = (JComboBox<?>) e.getSource();
                // Every item is a numeric string, so parseInt gets a valid number. For example,
                // "12" gives scale 12.
                int rescale = Integer.parseInt(combo.getSelectedItem().toString());
                figure.setScale(rescale);
              } //actionPerformed
            });
          }

          // Label with change (4)
          {
            // label
            JLabel label = new JLabel("Label");
            JComboBox<String> comboLabel = new JComboBox<String>(new String[]
            {"Hide", "Show", "Hide All"});
            vflow.add(label);
            vflow.add(comboLabel);
            comboLabel.addActionListener(new ActionListener()
            {

              public void actionPerformed(ActionEvent e)
              {
                JComboBox<?> combo = (JComboBox<?>) e.getSource();
                // The index is passed as the label mode: 0 for Hide, 1 for Show, 2 for Hide All.
                int newMode = combo.getSelectedIndex();
                figure.SetLabelMode(newMode);
              }
            });
          }

             // Four label/combo pairs make eight children for 2 by 4: Sample and LD Index on the
             // first row, Scale and Label on the second.
             SpringUtilities.makeCompactGrid(vflow,
               2, 4, //rows, cols
               1, 1,        //initX, initY
               1, 1);       //xPad, yPad

          ldmap.add(vflow);
        }

        { // LD table

          // Row 0 repeats the titles as data, because a JTable outside a scroll pane shows no
          // column header. Only row 1 is ever rewritten, by the click listener.
          Object[][] dataTable =
          {
            {"|D'|", "r2", "LOD score", "Four Gamete", "p-value"},
            {"-", "-", "-", "-", "-"},};
          Object[] columnNames =
          {"|D'|", "r2", "LOD score", "Four Gamete", "p-value"};
          final JTable tableLD = new JTable(dataTable, columnNames);
          int tablecellwidth = 70;
          // The bounds cover five 70-pixel columns (350 wide) and two 24-pixel rows (48 high).
          tableLD.setBounds(4, 45, tablecellwidth * 5, 48);
          tableLD.setBorder(BorderFactory.createLineBorder(Color.black));
          tableLD.setFont(new Font("verdana", Font.PLAIN, 11));
          tableLD.setRowHeight(24);
          tableLD.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
          tableLD.getColumnModel().getColumn(0).setPreferredWidth(tablecellwidth);
          tableLD.getColumnModel().getColumn(1).setPreferredWidth(tablecellwidth);
          tableLD.getColumnModel().getColumn(2).setPreferredWidth(tablecellwidth);
          tableLD.getColumnModel().getColumn(3).setPreferredWidth(tablecellwidth);
          tableLD.getColumnModel().getColumn(4).setPreferredWidth(tablecellwidth);
          ldmap.add(tableLD);
          {
            // The String renderer is fetched from the table and centered in place, so every cell's
            // text is centered.
            DefaultTableCellRenderer renderer = (DefaultTableCellRenderer) tableLD.getDefaultRenderer(String.class);
            renderer.setHorizontalAlignment(SwingConstants.CENTER);
          }

          // The initial figure state matches the combos' defaults: sample "M" and scale 6.
          figure.SetSampleType("M");
          figure.SetGridMode(1);
          figure.SetBorderMode(0);
          figure.setScale(6);
          // listener

          figure.addMouseListener(new MouseListener()
          {

            @Override
            public void mouseExited(MouseEvent e)
            {
            }

            @Override
            public void mouseEntered(MouseEvent e)
            {
            }

            @Override
            public void mouseReleased(MouseEvent e)
            {
            }

            @Override
            public void mousePressed(MouseEvent e)
            {
            }

            @Override
            public void mouseClicked(MouseEvent e)
            {
              int x = e.getX();
              int y = e.getY();

              // Hit-tests the click on the figure. A miss resets all five value cells to "-", so
              // values from an earlier click never stay on screen.
              DrawableLD.ClickableItemAndDetail found = figure.getClickableAt(x, y);
              if (found == null)
              {
                tableLD.setValueAt("-", 1, 0);
                tableLD.setValueAt("-", 1, 1);
                tableLD.setValueAt("-", 1, 2);
                tableLD.setValueAt("-", 1, 3);
                tableLD.setValueAt("-", 1, 4);
                return;
              }

              // The five fields fill row 1 in the same column order as the titles in row 0.
              tableLD.setValueAt(String.valueOf(found.dPrimeAbs), 1, 0);
              tableLD.setValueAt(String.valueOf(found.r2), 1, 1);
              tableLD.setValueAt(String.valueOf(found.LOD), 1, 2);
              tableLD.setValueAt(String.valueOf(found.FourGamete), 1, 3);
              tableLD.setValueAt(String.valueOf(found.PValue), 1, 4);
            }
          }); // mouselistener
          JScrollPane scrollMatrix = new JScrollPane(figure);
          // The width works out to WidthDocument minus 60, and the height is HeightDocument minus
          // 355 with a floor of 400.
          resizeComponent(scrollMatrix, Snpanalyzer2.WidthDocument - 90 + 20 + 5 + 5, Math.max(Snpanalyzer2.HeightDocument - 355, 400));

          // The figure itself listens to both scroll bars, so it is told each time the view inside
          // the scroll pane moves.
          scrollMatrix.getHorizontalScrollBar().addAdjustmentListener(figure);
          scrollMatrix.getVerticalScrollBar().addAdjustmentListener(figure);
          ldmap.add(scrollMatrix);

          tg.setAlignmentX(JLabel.LEFT_ALIGNMENT);

          JPanel panelSave = new JPanel(new FlowLayout());
          panelSave.setPreferredSize(new Dimension(Snpanalyzer2.WidthDocument - 100, 40));
          panelSave.setOpaque(false);
          ldmap.add(panelSave);

          {
            // Panel Save.
            {
              // pwld-file
              JButton btnSavePWLD = new JButton("Pairwise-LD", IconPool.getImageIcon("save.png", applet));
              panelSave.add(btnSavePWLD);
              btnSavePWLD.addActionListener(new ActionListener()
              {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                  // Existence is checked at click time, not at build time, so a file removed after
                  // the view was built gives a message instead of opening a window.
                  String pwldPath = applet.PathGeno + ".pwld";
                  if (!(new File(pwldPath)).exists())
                  {
                    JOptionPane.showMessageDialog(applet, "Analysis result not exists.");
                    return;
                  }
                  ViewTDF.MakeReadonlyWindow(pwldPath, applet);
                }
              });
              // png image
              JButton btnSaveImage = new JButton("PNG");
              panelSave.add(btnSaveImage);
              btnSaveImage.addActionListener(new ActionListener()
              {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                  JFileChooser fc = new JFileChooser();
                  // The filter lists only names ending in ".png". The chosen path is passed on
                  // unchanged, so no extension is added when the user omits it.
                  fc.addChoosableFileFilter(new FileFilter()
                  {
                    @Override
                    public boolean accept(File file)
                    {
                      String filename = file.getName();
                      return filename.endsWith(".png");
                    }

                    @Override
                    public String getDescription()
                    {
                      return "*.png";
                    }
                  });
                  int res = fc.showSaveDialog(applet);
                  if (res != JFileChooser.APPROVE_OPTION)
                    return;
                  try
                  {
                    // Export errors are only printed to the error stream. The user sees no dialog.
                    figure.exportPNG(fc.getSelectedFile().getCanonicalPath());
                  } catch (Exception ee)
                  {
                    ee.printStackTrace();
                  }
                }
              });
            }

            // Only blocking mode gets viewers for the ".ld.hblk", ".ld.rblk" and ".pwld.tag"
            // files. Each repeats the click-time existence check.
            if (bContainsBlockingInfo)
            {
              // exists block rblk blk-file
              JButton btnSaveHBLK = new JButton("Haplotype", IconPool.getImageIcon("save.png", applet));
              panelSave.add(btnSaveHBLK);
              btnSaveHBLK.addActionListener(new ActionListener()
              {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                  String hblkPath = applet.PathGeno + ".ld.hblk";
                  if (!(new File(hblkPath)).exists())
                  {
                    JOptionPane.showMessageDialog(applet, "Analysis result not exists.");
                    return;
                  }
                  ViewTDF.MakeReadonlyWindow(hblkPath, applet);
                }
              });

              JButton btnSaveRBLK = new JButton("Block-Relationship", IconPool.getImageIcon("save.png", applet));
              panelSave.add(btnSaveRBLK);
              btnSaveRBLK.addActionListener(new ActionListener()
              {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                  String rblkPath = applet.PathGeno + ".ld.rblk";
                  if (!(new File(rblkPath)).exists())
                  {
                    JOptionPane.showMessageDialog(applet, "Analysis result not exists.");
                    return;
                  }
                  ViewTDF.MakeReadonlyWindow(rblkPath, applet);
                }
              });

              JButton btnSaveTAG = new JButton("Tagger", IconPool.getImageIcon("save.png", applet));
              panelSave.add(btnSaveTAG);
              btnSaveTAG.addActionListener(new ActionListener()
              {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                  String tagPath = applet.PathGeno + ".pwld.tag";
                  if (!(new File(tagPath)).exists())
                  {
                    JOptionPane.showMessageDialog(applet, "Analysis result not exists.");
                    return;
                  }
                  ViewTDF.MakeReadonlyWindow(tagPath, applet);
                }
              });
            }
          }


        }
      } // exists ld result
    }

    // block relationship view
    if (bContainsBlockingInfo)
    {
      // This group is built only in blocking mode, and it is added after the options and map
      // groups, so it appears below them.
      JTaskPaneGroup tg = new JTaskPaneGroup();
      tg.setAnimated(false);
      tg.setTitle("Haplotype Block");
      tg.setExpanded(true);
      root.add(tg);

      // This group depends only on the ".ld.rblk" file, independently of the ".pwld" check above.
      // It can therefore show a result even when the LD map cannot.
      if (!(new File(applet.PathGeno + ".ld.rblk")).exists())
      {
        tg.setExpanded(false);
        tg.add(new JLabel("Cannot find Analysis result"));
      } else
      {

        // If construction fails, app stays null, the group says so and the scroll pane is built
        // with no view.
        BlockRelationView app = null;
        try
        {
          app = new BlockRelationView(applet.PathGeno);
          app.setOpaque(false);
        } catch (Exception ig)
        {
          ig.printStackTrace();
          tg.add(new JLabel("Cannot read Analysis result"));
        }
        JScrollPane scrollHap = new JScrollPane(app);
        // The block view gets a fixed height of 400 and the same width as the LD map panel.
        resizeComponent(scrollHap, Snpanalyzer2.WidthDocument - 60, 400);
        tg.add(scrollHap);
        tg.setAlignmentX(JLabel.LEFT_ALIGNMENT);
        tg.setScrollOnExpand(true);
      }
    }

    root.add(new JLabel());


    // done
    return s_root;
  }

  // pvt
  Snpanalyzer2 applet;

} // ViewLDBlocking
