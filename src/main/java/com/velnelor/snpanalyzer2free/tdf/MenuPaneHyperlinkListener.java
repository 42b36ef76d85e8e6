/*
 * Opens links, from hyperlink events or from table cells holding an href, through the Windows
 * rundll32 URL handler. A lazily created singleton handles HyperlinkEvents and exposes navigateTo,
 * which passes on only http or https URLs. The nested read-only table pulls a URL out of a clicked
 * cell's HTML text and offers it in a one-item popup menu. That menu's action calls the singleton.
 */
package com.velnelor.snpanalyzer2free.tdf;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;
import java.net.URL;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.table.TableModel;

public class MenuPaneHyperlinkListener implements HyperlinkListener {
	private static MenuPaneHyperlinkListener instance = null;

	private MenuPaneHyperlinkListener() {
		}

	public static MenuPaneHyperlinkListener getInstance() {
		if (instance == null)
			instance = new MenuPaneHyperlinkListener();
		return instance;
	}

	public void hyperlinkUpdate(HyperlinkEvent e) {

		// Only activation acts; entered and exited events are ignored.
		if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			URL url = e.getURL();
			navigateTo(url.toString());
		}
	}

	
	//Works on Windows only
	public boolean navigateTo(String url) {
		try {
			// Anything but http or https, including null, returns false without starting a
			// process.
			if (!isWebUrl(url))
				return false;

			// The URL goes to the handler as its own argument; any failure here, such as an
			// unparsable URI or rundll32 not being found, is printed and yields false.
			Runtime.getRuntime().exec(new String[] {
					"rundll32", "url.dll,FileProtocolHandler", url });

			return true;

		} catch (Exception ee) {
			ee.printStackTrace();
			return false;
		}		
	}

	private static boolean isWebUrl(String url) throws Exception {
		if (url == null)
			return false;
		// A string URI cannot parse throws URISyntaxException, which navigateTo catches.
		String scheme = new URI(url.trim()).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	/**
	 * Derived JTable class
	 *
	 */
	public static class MyHyperlinkJTable extends JTable {
		
		public MyHyperlinkJTable(TableModel model){
			super(model);
			this.setCellSelectionEnabled(true);
			registerHyperlinkListener();
			setSelectionBackground(Color.LIGHT_GRAY);
            setSelectionForeground(Color.black);   
		}
		@Override
		public boolean isCellEditable(int r, int c ){
			// No cell is editable, so a click never starts an editor and only the mouse listener
			// reacts.
			return false;
		}
		
		private  void navigateTo(String url){
			MenuPaneHyperlinkListener.getInstance().navigateTo(url);
		}
		
		
		/**
		 * Find URL inside HTML-tag
		 * <a href='URL'> --> URL
		 * <a href="URL"> --> URL
		 * 
		 * Return null if URL not found
		 *   
		 * @param html
		 * @return
		 */
		protected static String getTextFromHTML(String html){
			if (html==null) return null;
			// For <a href='p'>, start lands just after href= and end at the first '>', giving 'p'
			// before quotes are stripped and p after.
			int start = html.indexOf("href=");
			if (start<0) return null;
			start += "href=".length();
			
			// Everything between href= and the next '>' is taken, so any later attributes in the
			// tag stay in the result.
			int end = html.indexOf(">",start);
			if (end<0) return null;
			
			String url = html.substring(start, end);
			// An empty href, as in "href=>", stays empty.
			if (url.length()>0 && (url.charAt(0)=='\'' || url.charAt(0)=='"'))
						url = url.substring(1);
			
			// The leading and trailing quote checks are independent, so a quote at one end is
			// removed even if the other end has none.
			if (url.length()>0 && (url.charAt(url.length()-1)=='\'' || url.charAt(url.length()-1) == '"'))
						url = url.substring(0, url.length()-1);
			
			return url;
		}

		private void  registerHyperlinkListener(){
			addMouseListener(new MouseAdapter() {
				 public void mouseClicked(final MouseEvent e) {
					 final JTable table = (JTable) e.getComponent();
					 // A click outside any cell gives -1 for row or column; it and an empty cell
					 // offer nothing.
					 final int col = table.columnAtPoint( e.getPoint() );
					 final int row = table.rowAtPoint( e.getPoint() );
					 // getValueAt is checked before toString so a null cell is skipped rather than
					 // dereferenced.
					 if (row < 0 || col < 0 || table.getValueAt(row, col) == null) return;
					 String value = table.getValueAt(row, col).toString();

					 // Cells without href= text produce no menu.
					 final String url = MyHyperlinkJTable.getTextFromHTML(value);
					 if (url == null) return;
					 
					 JPopupMenu menu = new JPopupMenu ();
					 JMenuItem item = new JMenuItem ("open hyperlink");
					 item.addActionListener(new ActionListener(){
						 public void actionPerformed(ActionEvent ae){
							 navigateTo( url );
						 }
					 });
					 menu.add(item);
					 // The menu appears at the click point; the URL opens only when its item is
					 // chosen.
					 menu.show((Component) e.getSource(), e.getX(), e.getY());
				 }
			});
		}
	}

}
