/*
 * Styled text pane log that redirects System.out and System.err as LogEditorPane does, through a
 * LogComponentOutputStream subclass that scrolls after each array write. Plain appends are red. A
 * colored append sets the input attributes at the caret and replaces the empty selection at the
 * end of the document. registerPopup builds a style popup whose three submenus apply a named
 * document style, through DoStyleAction, as character, paragraph or logical style.
 */
package com.velnelor.widget.logtextarea;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;

public class LogTextPane extends JTextPane implements AbstractLogComponent {
	public void clear() {
		super.setText("");
	}

	private PrintStream logStream = null;

	public void setLogStream(PrintStream _ls) {
		// Installing another stream first undoes any active redirection.
		if (isOn)
			off();
		logStream = _ls;
	}

	public PrintStream getLogStream() {
		return logStream;
	}

	public LogTextPane(String logPath) {
		super();
		// Set before register(), since changing the content type installs a new document and text
		// written earlier would be lost.
		setContentType("text/html");
		old_out = register(this, logPath);
		isOn = true;
		savedLogFilePath = logPath;
	}

	public int scroll2last() {
		int len = this.getDocument().getLength();
		setCaretPosition(len);

		return len;
	}

	public void append(String s) {
		// append("x") is the same as append(Color.red, "x").
		append(Color.red, s);
	}

	public void append(Color c, String s) {
		StyleContext sc = StyleContext.getDefaultStyleContext();
		AttributeSet aset = sc.addAttribute(SimpleAttributeSet.EMPTY, StyleConstants.Foreground, c);

		// The caret at the end with nothing selected makes setCharacterAttributes change the input
		// attributes, which replaceSelection then gives the inserted text; false merges the color
		// instead of replacing all attributes.
		int len = scroll2last();
		setCharacterAttributes(aset, false);
		replaceSelection(s);

	}

	public LogTextPane() {
		this(null);
	}

	public PrintStream[] old_out = null;
	boolean isOn = false;
	private String savedLogFilePath = null;

	public void on() {
		if (!isOn) {
			PrintStream[] out_oldnew = register(this, savedLogFilePath);
			old_out = new PrintStream[] { out_oldnew[0], out_oldnew[1] };
			logStream = out_oldnew[2];
			isOn = true;
		}
	}

	/**
	 * The three ways DoStyleAction can apply a style.
	 */
	static final int CHARACTER = 1;
	static final int PARAGRAPH = 2;
	static final int LOGICAL = 3;

	private static void registerPopup(JTextPane textPane) {
		// Add some styles to the text pane. Notice that
		// the Style objects are stored as logicalStyle
		// attributes on the document so getStyle(style's name)
		// works.

		Style style = textPane.addStyle("Red", null);
		StyleConstants.setForeground(style, Color.red);

		// "Red" is its parent, so this style is red and underlined.
		style = textPane.addStyle("Red Underline", style);
		StyleConstants.setUnderline(style, true);

		style = textPane.addStyle("24pts", null);
		StyleConstants.setFontSize(style, 24);

		style = textPane.addStyle("12pts", null);
		StyleConstants.setFontSize(style, 12);

		style = textPane.addStyle("Italics", null);
		StyleConstants.setItalic(style, true);

		style = textPane.addStyle("Bold", null);
		StyleConstants.setBold(style, true);

		// Create a popup listener that sets up the text pane
		// as the source for an action, creates the popup menu
		// based on the styles in the text pane's document,
		// and shows the popup menu when appropriate.

		final JTextPane c = textPane;
		// The cast holds for the HTML document set in the constructor, which is a
		// DefaultStyledDocument.
		final DefaultStyledDocument doc = (DefaultStyledDocument) textPane.getDocument();

		List l = new ArrayList();
		// Collects every style name the document knows, including those added above, sorted so
		// each submenu lists them alphabetically.
		for (Enumeration _enum = doc.getStyleNames(); _enum.hasMoreElements();) {
			l.add(_enum.nextElement());
		}
		Collections.sort(l);

		// Create the menu.
		final JPopupMenu menu = new JPopupMenu();
		JMenu submenu = new JMenu("Character");
		// One item per style name in each of the three submenus.
		for (int i = 0; i < l.size(); i++) {
			submenu.add(new JMenuItem(new DoStyleAction((String) l.get(i), CHARACTER)));
		}
		menu.add(submenu);
		submenu = new JMenu("Paragraph");
		for (int i = 0; i < l.size(); i++) {
			submenu.add(new JMenuItem(new DoStyleAction((String) l.get(i), PARAGRAPH)));
		}
		menu.add(submenu);

		submenu = new JMenu("Logical");
		for (int i = 0; i < l.size(); i++) {
			submenu.add(new JMenuItem(new DoStyleAction((String) l.get(i), LOGICAL)));
		}
		menu.add(submenu);

		// Set up component to throw up the menu.

		textPane.addMouseListener(new MouseAdapter() {
			// Checked on both press and release because platforms differ on which event is the
			// popup trigger.
			public void mousePressed(MouseEvent evt) {
				if (evt.isPopupTrigger()) {
					menu.show(evt.getComponent(), evt.getX(), evt.getY());
				}
			}

			public void mouseReleased(MouseEvent evt) {
				if (evt.isPopupTrigger()) {
					menu.show(evt.getComponent(), evt.getX(), evt.getY());
				}
			}
		});
	}

	/**
	 * Menu action that applies the style named by its action command in the way chosen by type.
	 */
	public static class DoStyleAction extends StyledEditorKit.StyledTextAction {
		int type;

		public DoStyleAction(String styleName, int type) {
			super(styleName);
			this.type = type;
		}

		public void actionPerformed(ActionEvent e) {
			// The editor is found from the event; with none found the action does nothing.
			JTextPane c = (JTextPane) getEditor(e);
			if (c != null) {
				// A menu item built from this action reports its label, the style name, as the
				// action command.
				String styleName = e.getActionCommand();
				StyledDocument doc = (StyledDocument) c.getDocument();

				// CHARACTER and PARAGRAPH replace the attributes (true) of the selection or its
				// paragraphs; LOGICAL sets the paragraph's logical style; any other type does
				// nothing.
				switch (type) {
				case CHARACTER:
					c.setCharacterAttributes(doc.getStyle(styleName), true);
					break;
				case PARAGRAPH:
					c.setParagraphAttributes(doc.getStyle(styleName), true);
					break;
				case LOGICAL:
					c.setLogicalStyle(doc.getStyle(styleName));
					break;
				}
			}
		}
	}

	/**
	 * Stream that moves the caret to the end of the pane after the base class has written the
	 * text.
	 */
	private static class MyTextPaneOutputStream extends LogComponentOutputStream {
		private AbstractLogComponent textControl;

		public MyTextPaneOutputStream(LogTextPane control, String _logFilePath) {
			super(control, _logFilePath);
			textControl = control;
		}

		public void write(byte b) throws IOException {
			super.write(b);
			textControl.scroll2last();
		}

		public void write(byte[] buf, int off, int len) throws IOException {
			super.write(buf, off, len);

			textControl.scroll2last();
		}
	}

	/**
	 * Same steps as LogEditorPane.register, including the confirmation on the saved System.err.
	 */
	private static PrintStream[] register(LogTextPane txtConsole, String logFilePath) {
		final PrintStream out = new TeeStream(new PrintStream(new MyTextPaneOutputStream(txtConsole, logFilePath)),
				new PrintStream(System.out));

		PrintStream[] old = new PrintStream[3];
		old[0] = System.out;
		System.setOut(out);
		old[1] = System.err;
		System.setErr(out);
		System.err.println("#Start dumping STDIO/STDERR");
		old[2] = out;
		old[1].println("Successfully redirected output to " + txtConsole);

		return old;
	}

	/**
	 * Only indexes 0 and 1 are read; index 2 is ignored.
	 */
	private static void restore(PrintStream[] old) {
		System.setOut(old[0]);
		System.setErr(old[1]);
	}

	public void off() {

		if (isOn) {
			restore(old_out);
			isOn = false;
		}
	}

}
