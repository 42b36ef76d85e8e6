/*
 * Builds the Swing panel for haplotype estimation on one genotype file, in EM or PL-EM mode as
 * fixed by the constructor. FillJPanel stores the applet first, then stacks a header and a task
 * pane with three groups: run options from FillOptionPane, an allele frequency table read from the
 * ".flag" file, and a haplotype chart with two tables read from the mode's ".phap" and ".ihap"
 * files. FillOptionPane leaves the min-frequency combo in comboFrequency, which FillJPanel later
 * wires to move the chart's baseline. The Execute button checks the applet's SNP count against the
 * mode's engine limit before calling the matching menu action.
 */
package com.velnelor.snpanalyzer2free;

import com.velnelor.snpanalyzer2free.tdf.ViewTDF;
import com.velnelor.widget.chart.ChartWithScrollBar;
import com.l2fprod.common.swing.JTaskPane;
import com.l2fprod.common.swing.JTaskPaneGroup;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * One instance serves a single mode; applet and comboFrequency are filled only while FillJPanel
 * runs, so the other members rely on that call.
 */
public class ViewHaplotype implements ViewGenerator {
  /**
   * Background for even-numbered rows (0, 2, 4, ...) in both haplotype tables; odd rows use the
   * table's own background.
   */
  private static final Color IVORY = new Color(0xfffff0);

  /**
   * Null until FillJPanel assigns it; FillOptionPane, the icon lookups and every button listener
   * read it, so FillJPanel must set it before anything else.
   */
  Snpanalyzer2 applet;

  /**
   * Selects the file suffixes (".plem" or ".em"), the SNP limit, the option grid and the menu
   * action used throughout the class.
   */
  private boolean bThisIsPLEM = false;

  public ViewHaplotype(boolean _bThisIsPLEM) {
    bThisIsPLEM = _bThisIsPLEM;
  }

  /**
   * Nine-entry palette indexed by nextColor.
   */
  static final Color[] colors = new Color[] { Color.black, Color.red,
      Color.green, Color.blue, Color.yellow, Color.cyan, Color.gray,
      Color.DARK_GRAY, Color.magenta };
  /**
   * Static, so one counter is shared by all instances; resizeComponent advances it and wraps it
   * back to 0 after index 8.
   */
  static int nextColor = 0;

  /**
   * Fixes the size of the component to the given width and height.
   */

  private static void resizeComponent(final JComponent c, int w, int h) {
    // The same Dimension goes into size, preferred, minimum and maximum so a layout manager can
    // neither grow nor shrink the component.
    final Dimension d = new Dimension(w, h);
    c.setSize(d.width, d.height);
    c.setPreferredSize(d);
    c.setMinimumSize(d);
    c.setMaximumSize(d);
    c.setAlignmentX(Component.LEFT_ALIGNMENT);
    if (c instanceof JButton) {
      ((JButton) c).setHorizontalAlignment(SwingConstants.LEFT);
    }

    // Each call moves the shared index one step; from 8 it becomes 9, which is not below
    // colors.length, so it resets to 0.
    nextColor++;
    if (nextColor >= colors.length)
      nextColor = 0;
  }

  /**
   * Returns a panel with the Execute button on top and the mode's option grid in the center; each
   * combo is bound to a preference key through Create_JComboBoxReturnsText. It reads this.applet
   * for the icon, so it must run after FillJPanel assigns applet.
   */
  private JPanel FillOptionPane() {
    final JPanel opt = new JPanel();
    opt.setOpaque(false);
    opt.setLayout(new BorderLayout());

    JLabel label = null;
    JComboBox combo = null;
    JComponent fill = null;

    Font small10Font = new Font("verdana", Font.PLAIN, 10);

    // Panel for execution button
    final JPanel RunPane = new JPanel();
    RunPane.setOpaque(false);
    RunPane.setLayout(new FlowLayout()); // FLOW is default, no need to
    // explicitly set.

    // Add and set run button
    final JButton btnOk = new JButton("Execute", IconPool.getImageIcon(
        "run.png", this.applet));
    RunPane.add(btnOk);
    btnOk.setPreferredSize(new Dimension(280, 24));
    // The limit check reads applet.snpCount at click time, so the button tracks whatever data the
    // applet holds when pressed.
    btnOk.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {

        if (bThisIsPLEM) {
          // The MAX_SNP_PLEM limit matches the PL-EM border title below. The check runs on every
          // click against the current snpCount, not once when the view is built.
          if (applet.snpCount > NativeEngineWrapper.MAX_SNP_PLEM) {
            JOptionPane.showMessageDialog(applet,
                "Too may SNP for PLEM Haplotype Estimation.\n("
                    + applet.snpCount + ">"
                    + NativeEngineWrapper.MAX_SNP_PLEM + ")");
            // Only a dialog is shown; no estimation starts.
            return;
          }
          // Reached when snpCount is at most MAX_SNP_PLEM; a count equal to the limit passes
          // because the test is strictly greater-than.
          applet.menuListener.action_plem();
        } else {
          // The MAX_SNP_EM limit matches the EM border title below. Raising either limit means
          // changing both the constant and the title text.
          if (applet.snpCount > NativeEngineWrapper.MAX_SNP_EM) {
            JOptionPane.showMessageDialog(applet,
                "Too may SNP for EM Haplotype Estimation.\n(" + applet.snpCount
                    + ">" + NativeEngineWrapper.MAX_SNP_EM + ")");
            return;
          }
          applet.menuListener.action_em();
        }
      }
    });
    opt.add(RunPane, BorderLayout.NORTH); // RunPane

    // EM grid: two label/combo pairs laid out as one row of four cells.
    if (!bThisIsPLEM) {
      final JPanel EMOpt = new JPanel();
      EMOpt.setOpaque(false);
      EMOpt.setBorder(BorderFactory
          .createTitledBorder("EM Algorithm: Up to 24 SNPs applicable."));
      EMOpt.setLayout(new SpringLayout());
      opt.add(EMOpt, BorderLayout.CENTER);

      // convergence
      label = new JLabel("<html>&nbsp;&nbsp;<b>Convergence:</b></html>");
      label.setFont(small10Font);
      EMOpt.add(label);
      // The same preference key backs the "EM Convergence" combo in the PL-EM grid, so both modes
      // share one convergence setting.
      combo = Snpanalyzer2.pref
          .Create_JComboBoxReturnsText("haplotype.em.convergence");
      combo.setFont(small10Font);
      EMOpt.add(combo);

      // min freq
      label = new JLabel("<html>&nbsp;&nbsp;<b>Min Frequency:</b></html>");
      label.setFont(small10Font);
      EMOpt.add(label);
      combo = Snpanalyzer2.pref
          .Create_JComboBoxReturnsText("haplotype.estimation.minfreq");
      combo.setFont(small10Font);
      EMOpt.add(combo);

      // keep the min freq combo so a listener can be added later
      comboFrequency = combo;

      // Register them to SpringUtilities.java
      SpringUtilities.makeCompactGrid(EMOpt, 1, 4, // rows, cols
          6, 6, // initX, initY
          6, 1); // xPad, yPad
    }

    // PL-EM grid: four label/combo pairs, eight components filling 2 rows by 4 columns; adding or
    // removing a pair means changing the row count passed to makeCompactGrid.
    if (bThisIsPLEM) {
      final JPanel PLEMOpt = new JPanel();
      PLEMOpt.setOpaque(false);
      PLEMOpt.setBorder(BorderFactory
          .createTitledBorder("PL-EM Algorithm: Up to 200 SNPs applicable."));
      PLEMOpt.setLayout(new SpringLayout());
      opt.add(PLEMOpt, BorderLayout.CENTER);

      // partition number
      label = new JLabel("<html>&nbsp;&nbsp;<b>Partition No:</b></html>");
      label.setFont(small10Font);
      PLEMOpt.add(label);
      combo = Snpanalyzer2.pref
          .Create_JComboBoxReturnsText("haplotype.plem.partitionno");
      combo.setFont(small10Font);
      PLEMOpt.add(combo);

      // freq limit
      label = new JLabel("<html>&nbsp;&nbsp;<b>Frequency Limit:</b></html>");
      label.setFont(small10Font);
      PLEMOpt.add(label);
      combo = Snpanalyzer2.pref
          .Create_JComboBoxReturnsText("haplotype.plem.freqlimit");
      combo.setFont(small10Font);
      PLEMOpt.add(combo);

      // convergence
      label = new JLabel("<html>&nbsp;&nbsp;<b>EM Convergence:</b></html>");
      label.setFont(small10Font);
      PLEMOpt.add(label);
      combo = Snpanalyzer2.pref
          .Create_JComboBoxReturnsText("haplotype.em.convergence");
      combo.setFont(small10Font);
      PLEMOpt.add(combo);

      // min freq
      label = new JLabel("<html>&nbsp;&nbsp;<b>Min Frequency:</b></html>");
      label.setFont(small10Font);
      PLEMOpt.add(label);
      combo = Snpanalyzer2.pref
          .Create_JComboBoxReturnsText("haplotype.estimation.minfreq");
      combo.setFont(small10Font);
      PLEMOpt.add(combo);

      // keep the min freq combo so a listener can be added later
      comboFrequency = combo;

      // Register them to SpringUtilities.java
      SpringUtilities.makeCompactGrid(PLEMOpt, 2, 4, // rows, cols
          6, 6, // initX, initY
          6, 1); // xPad, yPad
    }

    return opt;
  }

  /**
   * Set by FillOptionPane to the min-frequency combo in either mode; FillJPanel attaches the
   * baseline listener only when a haplotype chart was actually built.
   */
  private JComboBox comboFrequency = null;

  /**
   * Sample class passed to the parsers; it is the first class tried for haplotype frequencies and
   * the only one used for allele frequencies.
   */
  protected String sampleType = "M";

  /**
   * Builds and returns the whole view: header to the north, task pane in the center. filePath[0]
   * is the genotype path that all result file names are derived from; filePath[1] is also read, so
   * the array needs at least two entries.
   */
  public JPanel FillJPanel(final Snpanalyzer2 _applet, String[] filePath) {
    // Must come first: FillOptionPane, the icons and the save buttons all go through this.applet.
    this.applet = _applet;
    applet.ResizeWindow();
    final String genoPath = filePath[0];
    final String flagPath = filePath[1];

    // Step 1. Creating root JPanel
    JPanel s_root = new JPanel();
    s_root.setLayout(new BorderLayout());

    // Logo Pane
    GradientPanel logoPane = new GradientPanel();
    logoPane.setColor1(Color.white);
    logoPane.setColor2(Color.DARK_GRAY);
    logoPane.setLayout(new BorderLayout());
    JLabel logoPaneTitle = new JLabel("<html><h3>Haplotype Estimation</h3></html>",
        IconPool.getImageIcon("haplotype.png", this.applet), SwingConstants.LEFT);
    logoPaneTitle.setVerticalAlignment(SwingConstants.TOP);
    logoPane.add(logoPaneTitle, BorderLayout.NORTH);
    logoPane.setAlignmentX(Component.LEFT_ALIGNMENT);
    s_root.add(logoPane, BorderLayout.NORTH);

    // Step 2. Creating Task Pane.
    final JTaskPane root = new JTaskPane();
    s_root.add(root, BorderLayout.CENTER);

    // Add Option Boxes
    JTaskPaneGroup tgOption = new JTaskPaneGroup();
    tgOption.setTitle("Haplotype Estimation Option");
    tgOption.setExpanded(true);
    // Calling FillOptionPane here also sets comboFrequency, which the listener wiring at the end
    // of this method depends on.
    tgOption.add(FillOptionPane());
    tgOption.setAlignmentX(Component.LEFT_ALIGNMENT);
    tgOption.setScrollOnExpand(true);
    root.add(tgOption);

    // Allele Frequency List
    JTaskPaneGroup tgAlleleFreq = new JTaskPaneGroup();
    tgAlleleFreq.setTitle("Allele Frequency");
    tgAlleleFreq.setExpanded(false);
    tgAlleleFreq.setAlignmentX(Component.LEFT_ALIGNMENT);
    tgAlleleFreq.setScrollOnExpand(true);
    root.add(tgAlleleFreq);
    {
      // Table
      TableModel modelAlleleFrequency = SNPContentsParser
          .ReadFileAndReturnAlleleFrequencyTableModel(genoPath + ".flag",
              this.sampleType);
      // A model with one column or fewer counts as no result, and the group shows a message and
      // stays collapsed.
      if (modelAlleleFrequency.getColumnCount() <= 1) {
        tgAlleleFreq.add(new JLabel("Cannot find Analysis result"));
        tgAlleleFreq.setExpanded(false);

      } else {
        JTable tableAlleleFrequency = new JTable(modelAlleleFrequency);
        tableAlleleFrequency.setColumnSelectionAllowed(true);
        tableAlleleFrequency.setRowSelectionAllowed(false);
        // Hiding and then removing the header keeps the scroll pane from showing a header row for
        // this label-and-value table.
        tableAlleleFrequency.getTableHeader().setVisible(false);
        tableAlleleFrequency.setTableHeader(null);
        tableAlleleFrequency.setBorder(BorderFactory
            .createLineBorder(Color.black));
        tableAlleleFrequency.setFont(new Font("verdana", Font.PLAIN, 9));
        tableAlleleFrequency.setRowHeight(18);
        tableAlleleFrequency.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Column 0 holds the row labels at 80 pixels; every other column is 50 pixels.
        tableAlleleFrequency.getColumnModel().getColumn(0).setPreferredWidth(80);
        for (int i = 1; i < tableAlleleFrequency.getColumnCount(); ++i) {
          tableAlleleFrequency.getColumnModel().getColumn(i).setPreferredWidth(50);
        }
        ((DefaultTableCellRenderer) tableAlleleFrequency
            .getDefaultRenderer(String.class))
            .setHorizontalAlignment(SwingConstants.CENTER);

        JScrollPane scroll = new JScrollPane(tableAlleleFrequency);
        scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        // Net width is WidthDocument minus 150 (-60 + 20 - 10 - 100); for example 900 gives 750.
        // The fixed height of 108 fits roughly six 18-pixel rows, and with the vertical scroll bar
        // disabled further rows are cut off.
        resizeComponent(scroll, Snpanalyzer2.WidthDocument - 60 + 20 - 10 - 100, 108);
        scroll.setBorder(BorderFactory.createLineBorder(Color.black));
        tgAlleleFreq.add(scroll);
      }
    }

    // Haplotype Frequency
    JTaskPaneGroup tgHaplotypeFreq = new JTaskPaneGroup();
    tgHaplotypeFreq.setTitle("Haplotype Frequency");
    tgHaplotypeFreq.setExpanded(true);
    tgHaplotypeFreq.setAlignmentX(Component.LEFT_ALIGNMENT);
    tgHaplotypeFreq.setScrollOnExpand(true);
    root.add(tgHaplotypeFreq);
    {
      // Table
      String this_min_hap_freq = Snpanalyzer2.pref
          .getValue("haplotype.estimation.minfreq");
      // A missing or empty preference falls back to 0.01; any other text that is not a number
      // makes parseDouble throw.
      if (this_min_hap_freq == null || this_min_hap_freq.length() == 0) {
        this_min_hap_freq = "0.01";
      }
      double this_min_hap_freq_d = Double.parseDouble(this_min_hap_freq);
      String phapPath = genoPath + ".em.phap";
      // The same mode switch picks ".plem" or ".em" for the ".phap" path here, in the PHAP button
      // and for the ".ihap" files below.
      if (bThisIsPLEM) {
        phapPath = genoPath + ".plem.phap";
      }
      DefaultTableModel modelHapFreq = SNPContentsParser.
          ReadFileAndReturnHaplotypeFrequencyTableModel(
              phapPath
              , this.sampleType, this_min_hap_freq_d);
      System.out.println("for class 'M', modelHapFreq.getRowCount()=" + modelHapFreq.getRowCount());

      // Each fallback re-reads the same PHAP file filtered by another sample type: first the value
      // of sampleType ("M"), then "0", then "1". The first non-empty result wins, so
      // the order decides which class is shown when the file holds several.
      if (modelHapFreq.getRowCount() == 0) {
        modelHapFreq = SNPContentsParser.
            ReadFileAndReturnHaplotypeFrequencyTableModel(
                phapPath
                , "0", this_min_hap_freq_d);
        System.out.println("for class '0', modelHapFreq.getRowCount()=" + modelHapFreq.getRowCount());
      }
      if (modelHapFreq.getRowCount() == 0) {
        modelHapFreq = SNPContentsParser.
            ReadFileAndReturnHaplotypeFrequencyTableModel(
                phapPath
                , "1", this_min_hap_freq_d);
        System.out.println("for class '1', modelHapFreq.getRowCount()=" + modelHapFreq.getRowCount());
      }

      // Reached only when the "M", "0" and "1" reads all returned no rows; the group then shows a
      // message and collapses.
      if (modelHapFreq.getRowCount() == 0) {
        tgHaplotypeFreq.add(new JLabel("Cannot find Analysis result"));
        tgHaplotypeFreq.setExpanded(false);

      } else {
        JPanel vg = new JPanel();
        vg.setOpaque(false);
        // With no layout manager every child is placed by setBounds: chart and frequency table at
        // x 0 with width 376, the individual haplotype block from x 380.
        vg.setLayout(null);

        // Width is WidthDocument minus 340; height 450 leaves room below the frequency table,
        // which ends at 235 + 200 = 435.
        resizeComponent(vg, Snpanalyzer2.WidthDocument - 60 + 20 - 300, 450);

        final ChartWithScrollBar chart;
        {
          final JLabel label = new JLabel("<html><h3>Haplotype Frequency in Population</h3></html>");
          label.setBounds(0, 0, label.getPreferredSize().width, label
              .getPreferredSize().height);
          vg.add(label);
          final JButton btnSavePHAP = new JButton("PHAP",
              IconPool.getImageIcon("save.png", this.applet));
          // The button sits 10 pixels to the right of the title's preferred width, in a 100 by 25
          // box.
          btnSavePHAP.setBounds(label.getPreferredSize().width + 10, 0, 100, 25);
          vg.add(btnSavePHAP);
          btnSavePHAP.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              // The path is computed again inside the listener and the raw file opens in a
              // read-only ViewTDF window.
              String phapPath = genoPath + ".em.phap";
              if (bThisIsPLEM) {
                phapPath = genoPath + ".plem.phap";
              }
              if (phapPath == null) {
                return;
              }
              ViewTDF.MakeReadonlyWindow(phapPath, ViewHaplotype.this.applet);
            }
          });

          //
          // Chart
          //
          String[] chartLabels = new String[modelHapFreq.getRowCount()];
          double[] chartValues = new double[modelHapFreq.getRowCount()];
          for (int i = 0; i < chartLabels.length; ++i) {
            chartLabels[i] = modelHapFreq.getValueAt(i, 0).toString();
            chartValues[i] = Double.parseDouble(modelHapFreq.getValueAt(i, 1).toString());
          }
          chart = new ChartWithScrollBar(chartLabels, chartValues, 0); // 0: Bar chart
          chart.getChart().setTitle("");
          chart.getChart().setXTitle("");
          chart.getChart().setYTitle("");
          // The baseline starts at the same minimum frequency used to filter the rows; the combo
          // listener below moves it later.
          chart.getChart().setBaseLineValue(this_min_hap_freq_d);
          chart.getChart().setIsUpSpecial(false);
          chart.setBounds(0, 30, 376, 200);
          chart.setBorder(BorderFactory.createLineBorder(Color.black));
          vg.add(chart);

          // The y-axis top is 10% above the largest frequency; for example a maximum of 0.40 gives
          // 0.44. All-zero values leave maxY at 0.
          double maxY = 0;
          for (int i = 0; i < chartValues.length; ++i) {
            maxY = Math.max(maxY, chartValues[i]);
          }
          maxY *= 1.1;
          chart.getChart().setMaxY(maxY);

          //
          // tableHapFreq
          //
          final JTable tableHapFreq = new JTable(modelHapFreq) {
            // Column 1 is replaced by a NumericColoredJLabel; if building it throws, the cell
            // falls through to the default renderer with striping. Selected cells keep the
            // renderer's selection colors.
            public Component prepareRenderer(TableCellRenderer renderer,
                int rowIndex, int vColIndex) {
              Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);
              boolean bSelected = isCellSelected(rowIndex, vColIndex);
              if (vColIndex == 1) {
                // 2nd column holds the frequency; render it as a colored number.
                try {
                  String vCnow = getModel().getValueAt(rowIndex, vColIndex)
                      .toString();
                  return NumericColoredJLabel.getInstance(vCnow, bSelected);
                } catch (Exception ig) {
                }
              }

              if (bSelected)
                return c;

              // The background is set on both branches because the renderer component is reused
              // across cells; without the else branch an ivory background would carry over to odd
              // rows.
              if (rowIndex % 2 == 0 && !bSelected) {
                c.setBackground(IVORY);
              } else {
                c.setBackground(getBackground());
              }
              return c;
            }
          };
          tableHapFreq.setBorder(BorderFactory.createLineBorder(Color.black));
          tableHapFreq.setFont(new Font("verdana", Font.PLAIN, 9));
          tableHapFreq.setRowHeight(20);
          tableHapFreq.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
          tableHapFreq.getColumnModel().getColumn(0).setPreferredWidth(50);
          tableHapFreq.getColumnModel().getColumn(1).setPreferredWidth(80);
          // Column 2 width is 10 pixels per character of the first row's haplotype string, e.g.
          // "01101" gives 50; if that cell cannot be read the width stays at 3 characters, 30
          // pixels.
          int haplotypeLength = 3;
          try {
            haplotypeLength = modelHapFreq.getValueAt(0, 2).toString().length();
          } catch (Exception ig) {
            haplotypeLength = 3;
          }
          tableHapFreq.getColumnModel().getColumn(2).setPreferredWidth(haplotypeLength * 10);
          ((DefaultTableCellRenderer) tableHapFreq.getDefaultRenderer(String.class))
              .setHorizontalAlignment(SwingConstants.RIGHT);

          // Scroll pane
          JScrollPane scrollHapFreq = new JScrollPane(tableHapFreq);
          // Placed under the chart: the chart covers y 30 to 230, so y 235 leaves a 5-pixel gap.
          scrollHapFreq.setBounds(0, 235, 376, 200);
          scrollHapFreq.setBorder(BorderFactory.createLineBorder(Color.black));
          vg.add(scrollHapFreq);
        }

        // Individual Haplotypes
        {
          final JLabel label = new JLabel("<html><h3>Individual Haplotypes</h3></html>");
          // The right-hand block starts at x 400, just past the 376-pixel-wide chart and frequency
          // table.
          label.setBounds(400, 0, label.getPreferredSize().width, label
              .getPreferredSize().height);
          vg.add(label);
          final JButton btnSaveIHAP = new JButton("IHAP",
              IconPool.getImageIcon("save.png", this.applet));
          // Uses the label's bounds set just above; its width equals the preferred width, so the
          // button ends up 10 pixels after the label.
          btnSaveIHAP.setBounds(label.getBounds().x + label.getBounds().width
              + 10, 0, 100, 25);
          vg.add(btnSaveIHAP);
          btnSaveIHAP.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              String ihapPath = genoPath + ".em.ihap";
              if (bThisIsPLEM) {
                ihapPath = genoPath + ".plem.ihap";
              }
              if (ihapPath == null) {
                return;
              }
              ViewTDF.MakeReadonlyWindow(ihapPath, ViewHaplotype.this.applet);
            }
          });

          String ihapPath = genoPath + ".em.ihap";
          if (bThisIsPLEM) {
            ihapPath = genoPath + ".plem.ihap";
          }
          // Unlike the frequency table, this model is used without an empty check; the column
          // setup below needs at least four columns.
          DefaultTableModel modelIndHaplotype = SNPContentsParser.ReadFileAndIndividualReturnHaplotypeTableModel(
              ihapPath);

          final JTable tableIndHap = new JTable(modelIndHaplotype) {
            public Component prepareRenderer(TableCellRenderer renderer,
                int rowIndex, int vColIndex) {
              Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);
              boolean bSelected = isCellSelected(rowIndex, vColIndex);
              // Column 3 goes straight to NumericColoredJLabel with no try/catch, so every cell in
              // that column must be non-null.
              if (vColIndex == 3) {
                // 4th column. we are going to number column values.
                String vCnow = getModel().getValueAt(rowIndex, vColIndex)
                    .toString();
                return NumericColoredJLabel.getInstance(vCnow, bSelected);
              }

              if (bSelected)
                return c;

              if (rowIndex % 2 == 0 && !bSelected) {
                c.setBackground(IVORY);
              } else {
                c.setBackground(getBackground());
              }
              return c;
            }
          };
          tableIndHap.setBorder(BorderFactory.createLineBorder(Color.black));
          tableIndHap.setFont(new Font("verdana", Font.PLAIN, 9));
          tableIndHap.setRowHeight(20);
          tableIndHap.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
          tableIndHap.getColumnModel().getColumn(0).setPreferredWidth(95);
          tableIndHap.getColumnModel().getColumn(1).setPreferredWidth(35);
          tableIndHap.getColumnModel().getColumn(2).setPreferredWidth(35);
          tableIndHap.getColumnModel().getColumn(3).setPreferredWidth(30);
          ((DefaultTableCellRenderer) tableIndHap.getDefaultRenderer(String.class)).setHorizontalAlignment(SwingConstants.CENTER);

          JScrollPane scroll = new JScrollPane(tableIndHap);
          // Spans x 380 to 655 and y 30 to 435, so its bottom edge lines up with the frequency
          // table on the left.
          scroll.setBounds(380, 30, 275, 405);
          scroll.setBorder(BorderFactory.createLineBorder(Color.black));
          vg.add(scroll);
        }

        tgHaplotypeFreq.add(vg);

        // add event listener for the min freq combo box
        if (comboFrequency != null) {
          // Choosing a min frequency only moves and repaints the chart's baseline; the rows stay
          // filtered by the value read when the view was built. Combo items must be numeric
          // strings or parseDouble throws.
          comboFrequency.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              JComboBox combo = (JComboBox) e.getSource();
              double newLevel = Double.parseDouble((String) combo.getSelectedItem());
              chart.getChart().setBaseLineValue(newLevel);
              chart.getChart().repaint();
            }
          });
        }
      }
    }

    // The group contents were all built above, so the caller gets a complete view.
    return s_root;
  }
}
