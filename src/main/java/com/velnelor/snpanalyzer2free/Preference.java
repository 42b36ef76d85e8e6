/*
 * Loads parameter definitions from a properties file into one static table shared by all
 * instances: item lists, defaults, descriptions and other raw entries, with parameter names
 * grouped by the prefix before their first dot. Each instance keeps its own Properties map of
 * current values, seeded from those defaults, and builds Swing widgets bound to named parameters.
 * When the user changes a widget, its listener writes the new value into the map and calls
 * notifyOthers, which pushes the value to every other widget bound to the same name. A
 * client-property flag on the widget keeps that push from echoing back. InitFromFile has to run
 * before any instance is constructed, because the constructor copies the defaults it produces;
 * static helpers format numbers for display.
 */
package com.velnelor.snpanalyzer2free;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.text.MaskFormatter;

/**
 * Static members describe the definitions shared by every instance; instance members hold one set
 * of values, their backups and the widgets bound to them.
 */
public class Preference {
  /**
   * Client-property key under which each bound widget records its parameter name, so one listener
   * body serves any parameter.
   */
  public final static String S_preference_name = "preference_name";
  public final static String S_preference_help = "preference_help_short";
  public final static String S_preference_value = "value";
  /**
   * Client-property key for the flag that notifyOthers sets before changing a widget in code; a
   * non-null value tells that widget's listener to ignore the event.
   */
  public final static String S_preference_nomorenotify = "nomorenotify";
  /**
   * Client-property key holding "idx", "item" or "tf", which tells notifyOthers how to turn a
   * stored string into a selection.
   */
  public final static String S_preference_idx_or_item_or_tf = "idx_or_item_or_tf";
  /**
   * Path read by the no-argument InitFromFile; the one-argument overload replaces it before
   * reading.
   */
  public static String S_preference_filename = "gosnp.conf";

  // holds "<name>.items" (String[]), "<name>.default", "<name>.desc" and other raw entries
  final static Hashtable ListOfComboboxItems = new Hashtable();
  static boolean isDirty = false;
  /**
   * Category prefixes in the enumeration order of the raw table, so their order is unspecified;
   * null until InitFromFile has run, so the category getters below need that call first.
   */
  private static String[] ParameterCategoryNames = null;
  /**
   * Maps each category prefix to the full parameter names that have an .items list.
   */
  private static Map ParameterNameMap = new HashMap();

  // groups parameter names by the part before the first dot
  private static void addParameterNameMap(String varname) {
    // A name without a dot becomes its own category; "a.b.c" is filed under "a".
    String[] tok = varname.split("\\.");
    List l = (List) ParameterNameMap.get(tok[0]);
    if (l == null) {
      l = new ArrayList();
      ParameterNameMap.put(tok[0], l);
    }
    l.add(varname);
  }

  /**
   * Throws NullPointerException if InitFromFile has not run yet.
   */
  public static int GetParameterCategorySize() {
    return ParameterCategoryNames.length;
  }

  public static String GetParameterCategoryName(int category) {
    return ParameterCategoryNames[category];
  }

  /**
   * A category's items keep the order in which their .items keys were met during loading.
   */
  public static int GetParameterItemSize(int category) {
    List l = (List) ParameterNameMap.get(ParameterCategoryNames[category]);
    return l.size();
  }

  public static String GetParameterItemName(int category, int item) {
    List l = (List) ParameterNameMap.get(ParameterCategoryNames[category]);
    return (String) l.get(item);
  }

  /**
   * Earlier value maps, newest first, used by makeBackup, restoreBackup and forgetBackup.
   */
  LinkedList stackProp = new LinkedList();

  /**
   * Pushes the current map and continues on a clone. The pushed object therefore keeps the values
   * it had at this call.
   */
  public void makeBackup() {
    stackProp.addFirst(prop);
    prop = (Properties) prop.clone();
  }

  /**
   * Makes the newest snapshot the live map and then pushes every bound value to the widgets. The
   * snapshot is not popped, so it is now the same object as prop and later edits reach it too;
   * forgetBackup removes it.
   */
  public void restoreBackup() {
    if (stackProp.size() == 0) {
      System.err.println("cannot restore pref. no more stack");
      return;
    }
    prop = (Properties) stackProp.getFirst();
    notifyAllComponents();
  }

  /**
   * Drops the newest snapshot without touching the live map; it does nothing on an empty stack.
   */
  public void forgetBackup() {
    if (stackProp.size() == 0) {
      return;
    }
    stackProp.removeFirst();
  }

  /**
   * The new path stays in the static field, so later no-argument calls read the same file.
   */
  public static void InitFromFile(String newConfPath) {
    S_preference_filename = newConfPath;
    InitFromFile();
  }

  /**
   * Writes only this instance's current values, in Properties format; errors are printed and not
   * passed on.
   */
  public void WriteValuesToFile(String fpath) {
    try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(fpath))) {
      prop.store(out, "SNPAnalyzer Pro Configuration per Project");
      out.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Merges the file into the current values. Keys missing from the file keep their values, and
   * bound widgets are not refreshed; errors are printed and swallowed.
   */
  public void ReadValuesFromFile(String fpath) {
    try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(fpath))) {
      prop.load(in);
      in.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Rebuilds the shared definitions from scratch: both tables are cleared first, so definitions
   * from a previous file do not linger. If reading fails, the raw table stays empty and no
   * categories result.
   */
  public static void InitFromFile() {
    ParameterNameMap.clear();
    ListOfComboboxItems.clear();
    Hashtable rawHash = new Hashtable();
    ReadPropertyFile(rawHash, S_preference_filename);

    Enumeration it = rawHash.keys();
    while (it.hasMoreElements()) {
      String key = (String) it.nextElement();
      key = key.trim();
      String value = (String) rawHash.get(key);
      value = value.trim();

      if (key.endsWith(".items")) {
        // Items are comma-separated and trimmed, so "A, B ,C" gives {"A","B","C"}.
        String[] items = value.split(",");
        for (int i = 0; i < items.length; i++) {
          items[i] = items[i].trim();
        }
        ListOfComboboxItems.put(key, items);
        // the first item is the default unless one is given explicitly
        String defKey = key.substring(0, key.length() - 6) + ".default";
        // An explicit .default met earlier is kept here. One met later overwrites this entry
        // through the plain put below, so the explicit default wins in either order. With
        // "x.items=A,B" and "x.default=B", the default is "B".
        if (!ListOfComboboxItems.containsKey(defKey)) {
          ListOfComboboxItems.put(defKey, items[0]);
        }
        // Strips ".items" (6 characters), so "snp.mode.items" registers "snp.mode" under category
        // "snp".
        addParameterNameMap(key.substring(0, key.length() - 6));
        continue;
      }
      // Every other key, including .default and .desc, is stored as its trimmed string.
      ListOfComboboxItems.put(key, value);
    }
    isDirty = false;
    // Snapshot of the category keys taken after all names are grouped; indexes used by the getters
    // refer to this array.
    ParameterCategoryNames = new String[ParameterNameMap.size()];
    ParameterNameMap.keySet().toArray(ParameterCategoryNames);
  }

  /**
   * Copies every key/value pair of the file into save. Any failure is printed, leaving save
   * unchanged.
   */
  private static void ReadPropertyFile(Hashtable save, String fpath) {
    try {
      Properties prop = new Properties();
      try (FileInputStream fis = new FileInputStream(fpath)) {
        prop.load(fis);
      }
      save.putAll(prop);
    } catch (Exception e) {
      e.printStackTrace(System.err);
    }
  }

  /**
   * Returns null when the parameter has no .items definition.
   */
  public static String[] getCandidates(String varname) {
    return (String[]) ListOfComboboxItems.get(varname + ".items");
  }

  public static String getDefault(String varname) {
    return (String) ListOfComboboxItems.get(varname + ".default");
  }

  public static String getDescription(String varname) {
    return (String) ListOfComboboxItems.get(varname + ".desc");
  }

  /**
   * Returns null when the name has no default and was never set.
   */
  public String getValue(String varname) {
    return (String) prop.get(varname);
  }

  /**
   * Current values keyed by parameter name. makeBackup and restoreBackup replace this reference;
   * widget listeners read the field when an event fires, so they always write to the live map.
   */
  Properties prop = null;
  
  /**
   * Seeds values from every ".default" entry (8 characters are stripped), so InitFromFile must
   * have loaded the definitions first.
   */
  public Preference() {
    prop = new Properties();
    Enumeration it = ListOfComboboxItems.keys();
    while (it.hasMoreElements()) {
      String key = (String) it.nextElement();
      if (key.endsWith(".default")) {
        String varname = key.substring(0, key.length() - 8);
        String value = (String) ListOfComboboxItems.get(key);
        prop.put(varname, value);
      }
    }
  }
  /**
   * Copies only the values: the new instance starts with no bound widgets and an empty backup
   * stack.
   */
  public Preference(Preference other) {
    prop = (Properties)other.prop.clone();
  }
  

  /**
   * Parameter name mapped to the widgets this instance created for it, in creation order. A radio
   * group adds one entry per button.
   */
  private HashMap propListeningJComponents = new HashMap();

  private void addPropListener(String varname, JComponent c) {
    ArrayList l = (ArrayList) propListeningJComponents.get(varname);
    if (l == null) {
      l = new ArrayList();
      propListeningJComponents.put(varname, l);
    }
    l.add(c);
  }

  /**
   * Passes null as the source, so every bound widget of every name receives the current value.
   */
  private void notifyAllComponents() {
    Set keySet = propListeningJComponents.keySet();
    for (Iterator it = keySet.iterator(); it.hasNext(); ) {
      String varname = (String)it.next();
      String value = (String)prop.get(varname);
      notifyOthers(varname, value, null);
    }
  }
  /**
   * Each other component is flagged first, and its own listener then swallows the event raised by
   * the programmatic set below and clears the flag. Without the flag that listener would write the
   * value back and notify again. A component already at the value raises no event, so every flag
   * is cleared once all are set. The source component is left out because it already shows the
   * value. A radio button is only ever selected, never cleared, because its ButtonGroup clears the
   * others. A "tf" combo maps "true" in any case to index 0 and anything else to index 1. An "idx"
   * value has to parse as an int; an "idx" check box is ticked at the last index, any other at the
   * last item.
   */
  private void notifyOthers(String varname, String newValue, JComponent me) {
    // The name must have at least one bound widget, otherwise the list is null and the loop
    // throws.
    ArrayList l = (ArrayList) propListeningJComponents.get(varname);
    // set which components will be notified
    for (int i = 0; i < l.size(); i++) {
      JComponent c = (JComponent) l.get(i);
      if (c.equals(me)) {
      } else {
        c.putClientProperty(S_preference_nomorenotify, "true");
      }
    }
    // notify
    for (int i = 0; i < l.size(); i++) {
      JComponent c = (JComponent) l.get(i);
      if (c.equals(me)) {
      } else {
        if (c instanceof JTextField) {
          ((JTextField) c).setText(newValue);
        } else if (c instanceof JRadioButton) {
          JRadioButton radio = (JRadioButton)c;
          if (radio.getActionCommand().equals(newValue)) {
            radio.setSelected(true);
          }
        } else if (c instanceof JComboBox){
          JComboBox combo = (JComboBox) c;
          String idx_or_item_or_tf = (String) c.getClientProperty(S_preference_idx_or_item_or_tf);
          if ("tf".equals(idx_or_item_or_tf)) {
            if ("true".equalsIgnoreCase(newValue)) {
              combo.setSelectedIndex(0);
            } else {
              combo.setSelectedIndex(1);
            }
          } else if ("idx".equals(idx_or_item_or_tf)) {
            combo.setSelectedIndex(Integer.parseInt(newValue));
          } else {
            combo.setSelectedItem(newValue);
          }
        } else if (c instanceof JCheckBox) {
          // Items are looked up by parameter name; the check-box factories store OFF/ON here when
          // none are defined.
          String[] items = (String[]) ListOfComboboxItems.get(varname + ".items");
          boolean idx = "idx".equals(c.getClientProperty(S_preference_idx_or_item_or_tf));
          ((JCheckBox) c).setSelected((idx ? String.valueOf(items.length - 1) : items[items.length - 1]).equals(newValue));
        }
      }
    }
    for (int i = 0; i < l.size(); i++) {
      ((JComponent) l.get(i)).putClientProperty(S_preference_nomorenotify, null);
    }

  }

  /**
   * Builds a field for any parameter, with a mask when one is given. The listener reacts to the
   * "value" property, which changes when an edit is committed, and stores the field's text rather
   * than its value object.
   */
  public JFormattedTextField Create_JTextField_Format(final String paramKey, MaskFormatter formatter) {
    JFormattedTextField res = null;
    if (formatter == null) {
      res = new JFormattedTextField();
    } else {
      res = new JFormattedTextField(formatter);
    }
    // The initial text is set before the listener is attached, so building the field writes
    // nothing back into prop.
    res.setText(getValue(paramKey));
    res.addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent e) {
        if ("value".equals(e.getPropertyName())) {
          JFormattedTextField src = (JFormattedTextField) e.getSource();
          // the change came from notifyOthers; swallow it once
          if (src.getClientProperty(S_preference_nomorenotify) != null) {
            src.putClientProperty(S_preference_nomorenotify, null);
            return;
          }
          String name = (String) src.getClientProperty(S_preference_name);
          // With a mask, the stored text includes its literal characters; the percent mask stores
          // text such as "12.5%".
          String value = src.getText();
          prop.put(name, value);

          notifyOthers(name, value, src);
        }
      }
    });
    
    res.putClientProperty(S_preference_name, paramKey);
    addPropListener(paramKey, res);
    return res;
  }

  /**
   * All four mask helpers return null if the mask cannot be parsed; otherwise they delegate to
   * Create_JTextField_Format.
   */
  public JTextField Create_JTextField_Int3(final String paramKey) {
    MaskFormatter formatter = null;
    try {
      formatter = new MaskFormatter("###");
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
    return Create_JTextField_Format(paramKey, formatter);
  }
  /**
   * Mask of two digits, a literal point, one digit and a literal "%".
   */
  public JTextField Create_JTextField_Percent(final String paramKey) {
    MaskFormatter formatter = null;
    try {
      formatter = new MaskFormatter("##.#%");
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
    return Create_JTextField_Format(paramKey, formatter);
  }
    
  /**
   * Mask of one digit, a point and two digits.
   */
  public JTextField Create_JTextField_Double2(final String paramKey) {
    MaskFormatter formatter = null;
    try {
      formatter = new MaskFormatter("#.##");
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
    return Create_JTextField_Format(paramKey, formatter);
  }

  /**
   * Mask of one digit, a point and five digits.
   */
  public JTextField Create_JTextField_Double5(final String paramKey) {
    MaskFormatter formatter = null;
    try {
      formatter = new MaskFormatter("#.#####");
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
    return Create_JTextField_Format(paramKey, formatter);
  }

  /**
   * Stores item text: ticked means the last item, unticked the first. With items
   * {"no","maybe","yes"}, only "yes" ticks the box and unticking stores "no".
   */
  public JCheckBox Create_JCheckBoxReturnsText(final String paramKey, String title) {
    String itemsKey = paramKey + ".items";
    String[] items = (String[]) ListOfComboboxItems.get(itemsKey);
    // The OFF/ON fallback goes into the shared table, so the listener and notifyOthers later find
    // items for this name.
    if (items == null || items.length == 0) {
      items = new String[] {"OFF", "ON"};
      ListOfComboboxItems.put(itemsKey, items);
    }
    
    final JCheckBox res = new JCheckBox(title);
    String currValue = getValue(paramKey);
    // Any value other than the last item leaves the box unticked, including a missing value.
    if (items[items.length - 1].equals(currValue)) {
      res.setSelected(true);
    }
    
    // setSelected raises no action event, so a change made in code by notifyOthers does not reach
    // this listener; the final loop of notifyOthers clears the flag for such widgets.
    res.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        JCheckBox src = (JCheckBox) e.getSource();
        
        if (src.getClientProperty(Preference.S_preference_nomorenotify) != null) {
          src.putClientProperty(Preference.S_preference_nomorenotify, null);
          return;
        }

        String key = (String) src.getClientProperty(Preference.S_preference_name);
        // Items are fetched again at event time through the name stored on the widget.
        String items[] = (String[]) ListOfComboboxItems.get(key + ".items");
        String value = src.isSelected() ? items[items.length - 1] : items[0];
        
        prop.put(key, value);
        notifyOthers(key, value, src);
      }
    });
    res.putClientProperty(S_preference_name, paramKey);
    addPropListener(paramKey, res);
    return res;
  }
  /**
   * Same as the text variant but stores indexes as strings: "0" when unticked and the last index
   * when ticked, e.g. "1" for OFF/ON.
   */
  public JCheckBox Create_JCheckBoxReturnsIndex(final String paramKey, String title) {
    String itemsKey = paramKey + ".items";
    String[] items = (String[]) ListOfComboboxItems.get(itemsKey);
    if (items == null || items.length == 0) {
      items = new String[] {"OFF", "ON"};
      ListOfComboboxItems.put(itemsKey, items);
    }
    
    final JCheckBox res = new JCheckBox(title);
    // getIndex may rewrite a text value in prop to its index before the box is set up.
    int currValue = getIndex(paramKey, items);
    if (currValue == (items.length - 1)) {
      res.setSelected(true);
    }
    
    res.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        System.out.println("action");

        JCheckBox src = (JCheckBox) e.getSource();
        
        if (src.getClientProperty(Preference.S_preference_nomorenotify) != null) {
          src.putClientProperty(Preference.S_preference_nomorenotify, null);
          return;
        }

        String key = (String) src.getClientProperty(Preference.S_preference_name);
        String items[] = (String[]) ListOfComboboxItems.get(key + ".items");
        // Any middle index cannot be produced here; with three items, only 0 or 2 are stored.
        int value = src.isSelected() ? items.length - 1 : 0; 
        
        prop.put(key, String.valueOf(value));
        notifyOthers(key, String.valueOf(value), src);
      }
    });
    res.putClientProperty(S_preference_name, paramKey);
    res.putClientProperty(S_preference_idx_or_item_or_tf, "idx");
    addPropListener(paramKey, res);
    return res;
  }
  
  /**
   * Needs an .items definition, otherwise items.length throws. The buttons share one ButtonGroup,
   * so selecting one clears the others.
   */
  public JRadioButton[] Create_JRadioButtonReturnsIndex(final String paramKey) {
    String itemsKey = paramKey + ".items";
    String[] items = (String[]) ListOfComboboxItems.get(itemsKey);
    JRadioButton[] res = new JRadioButton[items.length];
    ButtonGroup group = new ButtonGroup();
    
    // A stored index outside the item range leaves every button unselected.
    int whichSelected = getIndex(paramKey, items);
    
    for (int i = 0; i < items.length; i++) {
      res[i] = new JRadioButton(items[i], (i == whichSelected));
      // The index as action command is what the listener stores and what notifyOthers compares
      // against for radio buttons.
      res[i].setActionCommand(String.valueOf(i));
      group.add(res[i]);
      res[i].addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          JRadioButton src = (JRadioButton) e.getSource();
          
          if (src.getClientProperty(Preference.S_preference_nomorenotify) != null) {
            src.putClientProperty(Preference.S_preference_nomorenotify, null);
            return;
          }

          String key = (String) src.getClientProperty(Preference.S_preference_name);
          // The action command is this button's index string, e.g. "2" for the third button.
          String idx = e.getActionCommand();
          
          prop.put(key, idx);
          notifyOthers(key, idx, src);
        }
      });
      res[i].putClientProperty(S_preference_name, paramKey);
      addPropListener(paramKey, res[i]);
    }
    return res;
  }

  /**
   * Like the index variant, but each button's command is its item text, so text is stored and
   * matched.
   */
  public JRadioButton[] Create_JRadioButtonReturnsText(final String paramKey) {
    String itemsKey = paramKey + ".items";
    String[] items = (String[]) ListOfComboboxItems.get(itemsKey);
    JRadioButton[] res = new JRadioButton[items.length];
    ButtonGroup group = new ButtonGroup();
    
    String currValue = getValue(paramKey);
    
    for (int i = 0; i < items.length; i++) {
      // If the current value matches no item, no button starts selected.
      res[i] = new JRadioButton(items[i], items[i].equals(currValue));
      res[i].setActionCommand(items[i]);
      group.add(res[i]);
      res[i].addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          JRadioButton src = (JRadioButton) e.getSource();
          
          if (src.getClientProperty(Preference.S_preference_nomorenotify) != null) {
            src.putClientProperty(Preference.S_preference_nomorenotify, null);
            return;
          }

          String key = (String) src.getClientProperty(Preference.S_preference_name);
          String idx = e.getActionCommand();
          
          prop.put(key, idx);
          notifyOthers(key, idx, src);
        }
      });
      res[i].putClientProperty(S_preference_name, paramKey);
      addPropListener(paramKey, res[i]);
    }
    return res;
  }

  /**
   * The index an index widget starts at. A parameter without an explicit default has its first
   * item's text as value, which is stored as that item's index.
   */
  private int getIndex(String paramKey, String[] items) {
    // Turns a stored value into an index. A non-number is looked up among the items, replaced in
    // prop by its index, and that index is returned.
    String value = getValue(paramKey);
    try {
      return Integer.parseInt(value);
    } catch (NumberFormatException e) {
      // indexOf gives -1 for an unknown or null value, which becomes 0. With items {"A","B","C"},
      // value "B" is stored as "1" and value "Z" as "0".
      int idx = Math.max(0, java.util.Arrays.asList(items).indexOf(value));
      prop.put(paramKey, String.valueOf(idx));
      return idx;
    }
  }

  /**
   * Maps a boolean onto a two-entry combo: index 0 stands for "true", index 1 for "false". It
   * needs at least two items, and the parameter needs a value, because it is lower-cased before
   * comparing.
   */
  public JComboBox Create_JComboBoxReturnsTFText(String paramKey) {
    String itemsKey = paramKey + ".items";
    String[] items = null;
    try {
      items = (String[]) ListOfComboboxItems.get(itemsKey);
    } catch (Exception e) {
      items = null;
    }
  
    JComboBox res = null;
    if (items == null) {
      res = new JComboBox();
    } else {
      res = new JComboBox(items);
    }
    String curr = getValue(paramKey);
    curr = curr.toLowerCase();
    // Any value other than "true" in any case selects index 1, e.g. "TRUE" gives 0 and "no" gives
    // 1.
    if (curr.equals("true")) {
      res.setSelectedIndex(0);
    } else {
      res.setSelectedIndex(1);
    }
    // The listener is added after the initial selection, so the item events from that selection
    // write nothing back.
    res.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        // a change of selection raises a deselect event first; only the select event counts
        if (e.getStateChange() != ItemEvent.SELECTED) return;
        JComboBox src = (JComboBox)e.getSource();
        if (src.getClientProperty(Preference.S_preference_nomorenotify) != null) {
          src.putClientProperty(Preference.S_preference_nomorenotify, null);
          return;
        }

        int which = src.getSelectedIndex();
        if (which == 0) {
          prop.put(src.getClientProperty(Preference.S_preference_name), "true");
          notifyOthers((String)src.getClientProperty(Preference.S_preference_name), "true", src);
        } else {
          prop.put(src.getClientProperty(Preference.S_preference_name), "false");
          notifyOthers((String)src.getClientProperty(Preference.S_preference_name), "false", src);

        }
      }
    });
    res.putClientProperty(S_preference_name, paramKey);
    res.putClientProperty(S_preference_idx_or_item_or_tf, "tf");
    addPropListener(paramKey, res);
    return res;
  }
  /**
   * Stores the selected index as a string. Without an .items definition, the empty combo is
   * returned without a listener or registration, so it neither updates prop nor receives updates.
   */
  public JComboBox Create_JComboBoxReturnsIndex(String paramKey) {
    String itemsKey = paramKey + ".items";
    String[] items = null;
    try {
      items = (String[]) ListOfComboboxItems.get(itemsKey);
    } catch (Exception e) {
      items = null;
    }
  
    JComboBox res = null;
    if (items == null) {
      res = new JComboBox();
    } else {
      res = new JComboBox(items);
    }

    if (items == null) {
      System.err.println("No such parameter definition:" + paramKey);
      return res;
    }
    // getIndex can convert a stored item text to its index here, and it writes that index back
    // into prop.
    res.setSelectedIndex(getIndex(paramKey, items));
    res.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        // a change of selection raises a deselect event first; only the select event counts
        if (e.getStateChange() != ItemEvent.SELECTED) return;
        JComboBox src = (JComboBox)e.getSource();
        if (src.getClientProperty(Preference.S_preference_nomorenotify) != null) {
          src.putClientProperty(Preference.S_preference_nomorenotify, null);
          return;
        }

        int which = src.getSelectedIndex();
        
        prop.put(src.getClientProperty(Preference.S_preference_name), String.valueOf(which));
        notifyOthers((String)src.getClientProperty(Preference.S_preference_name), String.valueOf(which), src);
      }
    });
    res.putClientProperty(S_preference_name, paramKey);
    res.putClientProperty(S_preference_idx_or_item_or_tf, "idx");
    addPropListener(paramKey, res);
    return res;
  }
  /**
   * Stores the selected item text. Without a definition, the combo is empty but still bound to the
   * parameter.
   */
  public JComboBox Create_JComboBoxReturnsText(String paramKey) {
    String itemsKey = paramKey + ".items";
    String[] items = null;
    try {
      items = (String[]) ListOfComboboxItems.get(itemsKey);
    } catch (Exception e) {
      items = null;
      e.printStackTrace();
    }
    
    JComboBox res = null;
    if (items == null) {
      res = new JComboBox();
    } else {
      res = new JComboBox(items);
    }
    // On a non-editable combo, a value that is not in the list leaves the first item showing while
    // prop keeps the stored value.
    res.setSelectedItem(getValue(paramKey));
    res.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        // a change of selection raises a deselect event first; only the select event counts
        if (e.getStateChange() != ItemEvent.SELECTED) return;
        JComboBox src = (JComboBox)e.getSource();
        if (src.getClientProperty(Preference.S_preference_nomorenotify) != null) {
          src.putClientProperty(Preference.S_preference_nomorenotify, null);
          return;
        }

        String item = (String)src.getSelectedItem();
        
        prop.put(src.getClientProperty(Preference.S_preference_name), item);
        notifyOthers((String)src.getClientProperty(Preference.S_preference_name), item, src);
      }
    });
    res.putClientProperty(S_preference_name, paramKey);
    res.putClientProperty(S_preference_idx_or_item_or_tf, "item");
    
    addPropListener(paramKey, res);
    return res;
  }

  /**
   * Items come from the caller rather than the shared table. This works with notifyOthers because
   * the "item" mode selects by text and never reads the table.
   */
  public JComboBox Create_JComboBoxReturnsText(String paramKey, String[] args) {
    JComboBox res = new JComboBox(args);
    res.setSelectedItem(getValue(paramKey));
    res.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        // a change of selection raises a deselect event first; only the select event counts
        if (e.getStateChange() != ItemEvent.SELECTED) return;
        JComboBox src = (JComboBox)e.getSource();
        if (src.getClientProperty(Preference.S_preference_nomorenotify) != null) {
          src.putClientProperty(Preference.S_preference_nomorenotify, null);
          return;
        }

        String item = (String)src.getSelectedItem();
        
        prop.put(src.getClientProperty(Preference.S_preference_name), item);
        notifyOthers((String)src.getClientProperty(Preference.S_preference_name), item, src);
      }
    });
    res.putClientProperty(S_preference_name, paramKey);
    res.putClientProperty(S_preference_idx_or_item_or_tf, "item");
    addPropListener(paramKey, res);
    return res;
  }

  private static Font smallFont = new Font("Verdana", Font.PLAIN, 9);
  private static DecimalFormat df = null;
  private static DecimalFormat dfE = null;
  private static int df_asInt = -1;
  private static int df_asIntE = -1;

  /**
   * The precision is fixed at 3, so the cached format is built on the first call and reused after
   * that. The pattern is "#,##0.###", so 1234.5678 formats as "1,234.568" and 2.5 as "2.5".
   */
  public static DecimalFormat GetDecimalFormat() {
    int df_asIntValue = 3;
    // The cache is rebuilt only when the precision differs from the one it was built with.
    if (Preference.df == null || Preference.df_asInt != df_asIntValue) {
      String decimalDef = "#,##0"; 
      if (df_asIntValue >0) {
        decimalDef += ".";
        for (int i = 0; i < df_asIntValue; i++) {
          decimalDef += "#";
        }
      }
      Preference.df = new DecimalFormat(decimalDef);
      Preference.df_asInt = df_asIntValue;
    }
    return Preference.df;
  }
  /**
   * Scientific counterpart of GetDecimalFormat with the pattern "0.000E0", so 0.00012345 formats
   * as "1.234E-4".
   */
  public static DecimalFormat GetDecimalFormatE() {
    int df_asIntValue = 3;
    if (Preference.dfE == null || Preference.df_asIntE != df_asIntValue) {
      String decimalDef = "0"; 
      if (df_asIntValue >0) {
        decimalDef += ".";
        for (int i = 0; i < df_asIntValue; i++) {
          decimalDef += "0";
        }
        decimalDef += "E0";
      }
      Preference.dfE = new DecimalFormat(decimalDef);
      Preference.df_asIntE = df_asIntValue;
    }
    return Preference.dfE;
  }
  
  /**
   * With a NaN threshold, the "v <= threshold" test is always false, so no marker is appended.
   */
  public static String htmlString(double v) {
    return htmlString(v, Double.NaN);
  }
  /**
   * Formats v for display and appends " *" when v is at or below threshold. With threshold 0.05,
   * 0.01 gives "0.01 *".
   */
  public static String htmlString(double v, double threshold) {
    if (Double.isNaN(v)) {
      return "NaN";
    }
    if (0 == v) {
      return "0";
    }
    
    String res;
    // Values below 10^-3, the plain format's fraction digits, switch to scientific, as do values
    // above 1e6: 0.0005 gives "5.000E-4", 0.002 gives "0.002" and 2e6 gives "2.000E6". log10 of a
    // negative v is NaN, so negative values use the plain format.
    double decimalTest = Math.log10(Math.abs(v));
    // scientific notation for values too small for the fraction digits or very large
    if (!Double.isInfinite(decimalTest) && Math.log10(v) < (-1 * Preference.GetDecimalFormat().getMaximumFractionDigits()) 
             || v > 1e6) {
      // An infinite v skips the first test because its log is infinite; a positive infinity then
      // passes "v > 1e6" and takes this branch.
      res = Preference.GetDecimalFormatE().format(v);
    } else {
      res = Preference.GetDecimalFormat().format(v);
    }
    if (v <= threshold) {
      res += " *";
    }
    return res;
    
  }
  
}
