/*
 * Builds a Swing panel that reads two text files sharing one base path, a haplotype-block file and
 * a block-relation file, and shows one table per relation. readHBLK turns the first file into
 * Block records and readRBLK turns the second into RBlock records that carry a CR matrix. The
 * constructor pairs each relation with its two blocks by sample type and block number, and
 * populateTable lays both blocks out side by side in a span-capable table, with pAll supplying the
 * cell text. MyJTable paints per-cell background colors kept in a map, then draws lines between
 * haplotype rows of the two blocks, bold or thin depending on the CR value. The tables are stacked
 * vertically in a scroll pane, and enableDrawCellBackground toggles the coloring on all of them
 * afterwards.
 */
package com.velnelor.snpanalyzer2free.drawrblk;

import com.velnelor.snpanalyzer2free.drawrblk.tame.AttributiveCellTableModel;
import com.velnelor.snpanalyzer2free.drawrblk.tame.CellSpan;
import com.velnelor.snpanalyzer2free.drawrblk.tame.MultiSpanCellTable;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * The constructor builds the whole content of the panel; after that, only enableDrawCellBackground
 * changes what is shown.
 */
public class BlockRelationView extends JPanel {
	
	/**
	 * Base path; ".ld.hblk" and ".ld.rblk" are appended to it to name the two input files.
	 */
	String genoName=null;
	/**
	 * Holds one table per relation, indexed like the relation array. A slot stays null when its
	 * relation names a block that was not found, so every loop over it must check for null.
	 */
	MyJTable[] imgList = null;
	/**
	 * Turns the per-cell background colors on or off for every table, then repaints so the change
	 * shows at once. It needs imgList, which the constructor fills.
	 */
	public void enableDrawCellBackground(boolean enabled) {
		for( int i=0; i < imgList.length; i++ ) {
			if( imgList[i] != null ) imgList[i].enableDrawCellBackground(enabled);
		}
		this.repaint();
	}

	public BlockRelationView(String _genoName) {
		this.setBackground(Color.white);
		
		genoName = _genoName;
		System.out.println("BlockRelationView::genoName=" + genoName);
		Box box = new Box(BoxLayout.Y_AXIS);
		
		int w=0;
		int h=0;
		
		
		// A read failure yields an empty array rather than an exception, which leads to the
		// message button below.
		Block[] blkAll = readHBLK(genoName + ".ld.hblk");
		Hashtable hashBlkAll = new Hashtable();
		for( int i=0; i < blkAll.length; i++ ) {
			// The key is sample type, ".", then block id. Relations look blocks up with the same
			// format; a relation naming an absent block is left out.
			hashBlkAll.put(blkAll[i].sample_type + "." + blkAll[i].blkId, blkAll[i]);
		}
		
		System.out.println("## Blk size=" + blkAll.length);
		RBlock[] rBlkAll = readRBLK(genoName + ".ld.rblk");
		// Sized by the number of relations, not by the number of tables built, so skipped
		// relations leave null entries.
		imgList = new MyJTable[rBlkAll.length];
		for( int i=0; i < rBlkAll.length; i++ ) {
			Block blkA = (Block) hashBlkAll.get(rBlkAll[i].sample_type + "." + rBlkAll[i].blk1_no);
			Block blkB = (Block) hashBlkAll.get(rBlkAll[i].sample_type + "." + rBlkAll[i].blk2_no);
			// Relations whose blocks are missing are dropped without a message and add nothing to
			// the size.
			if( blkA == null || blkB == null ) continue;
			double[][] CRMatrix = rBlkAll[i].CRMatrix;
			String multi_dprime = rBlkAll[i].multi_dprime;
			MyJTable thisTable = populateTable(blkA, blkB, CRMatrix, multi_dprime);
			// The tables sit in one vertical column, so the content size is the widest table by
			// the sum of all table heights.
			w = Math.max(w, (int)thisTable.getPreferredSize().getWidth());
			h += (int)thisTable.getPreferredSize().getHeight();
			box.setAlignmentX(LEFT_ALIGNMENT);
			box.add( thisTable );
			imgList[i] = thisTable;
		}
		
		System.out.println("## rBlk size=" + rBlkAll.length);
		// The product is zero when either file gave no records, and then a single button replaces
		// the tables. If both files have records but no relation matched a block, the box is still
		// shown, empty.
		if( blkAll.length * rBlkAll.length == 0 ) {
			setLayout(new BorderLayout());
			add(new JButton("No Block-Relationship found."));
			return;
		}
		
		box.setBackground(Color.yellow);
		add( new JScrollPane( box ) );
		
		
		// Adds 30 pixels of slack on each axis. Setting preferred, minimum and maximum to the same
		// value fixes the panel at this size for layouts that honor them.
		Dimension d = new Dimension(w+30, h+30);
		
		setPreferredSize(d);
		setMaximumSize(d);
		setMinimumSize(d);
		setSize(d);
		
		
	}
	
	
	public static void main(String[] args) {
		
		String pathGeno = "C:\\user1\\snapshot\\native_engine_wait\\data\\sk3.geno.impu";
		pathGeno = "C:\\user1\\snapshot2006winter\\engine\\gosnp\\test\\largetest\\genotype.1_1000.geno";
		// The argument replaces the built-in path only if a file by that exact name exists; the
		// view then reads that name with the two suffixes added.
		if( args.length >= 1 ) {
			if( (new File(args[0])).exists()  ) {
				pathGeno = args[0];
			}
		}
		
		JFrame mainFrame = new JFrame();
		mainFrame.setSize(400,400);
		mainFrame.setTitle("BlockRelationView");
		mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		BlockRelationView app = new BlockRelationView(pathGeno);
		mainFrame.getContentPane().add( new JScrollPane(app));
		mainFrame.setVisible(true);
		
	}
	
	
	/**
	 * One haplotype block as read from the .hblk file. genotype holds one haplotype string per
	 * row, with one character per SNP, and freq runs parallel to it. alleleId, isTag and
	 * majorAlleles have one entry per SNP.
	 */
	public static class Block {
		String sample_type;
		String blkId;     // block id "5.0_7.4"
		String[] genotype; // {"ACT", "ACC", "GTT"}
		String[] alleleId; // {"D1", "D2", "D3"}
		boolean[] isTag;  //{true, false, false}
		String[] majorAlleles; //{"A","C", "T", "G"}
		String[] freq;    //{"0.43", "0.21", "0.3"}
	}
	
	
	
	
	//input
	private Block pBlk1() {
		// Sample block with four SNPs and four haplotypes; sample_type is left null.
		Block blk = new Block();
		blk.blkId = "Block1";
		blk.genotype = new String[] { "AGGT", "AGGG", "CTTT", "ATTG" };
		blk.majorAlleles = new String[] { "A", "G", "G", "T" };
		blk.alleleId = new String[] { "1", "2", "3", "4" };
		blk.isTag = new boolean[] { true, false, true, true };
		blk.freq = new String[] { "0.452", "0.277", "0.232", "0.046" };
		return blk;
	}

	
	//input
	private Block pBlk2() {
		Block blk = new Block();
		blk.blkId = "Block2";
		blk.genotype = new String[] { "CAG", "TAG", "CCT" };
		blk.majorAlleles = new String[] { "C", "A", "G" };
		blk.alleleId = new String[] { "6", "7", "8" };
		blk.isTag = new boolean[] { true, false, true };
		blk.freq = new String[] { "0.554", "0.372", "0.174" };
		return blk;
	}

	
	
	
	/**
	 * Thresholds on a CR value: at or above v1 a bold line is drawn, at or above v2 a thin one,
	 * and below v2 none. v3 falls below both.
	 */
	double v1 = 0.3;
	double v2 = 0.1;
	double v3 = 0.01;

	//input
	private double[][] pRel() {
			// A 4 by 3 matrix matching the four haplotypes of pBlk1 and the three of pBlk2. Entry
			// [0][0] is v1, giving a bold line from table row 6 to row 6, and entry [0][1] is v2,
			// giving a thin line from row 6 to row 7.
			return new double[][] { { v1, v2, v3 }, { v3, v3, v1 }, { v2, v3, v3}, { v3, v1, v3} };
	}
	
	
	
	
	/**
	 * Builds the text grid for two blocks side by side. With n1 and n2 SNPs, block 1 uses columns
	 * 1 to n1 for letters, n1+1 for ':' and n1+2 for the frequency, and block 2 starts at rbase =
	 * n1+4. Row 2 holds the labels, row 4 the allele ids, and rows from 6 the haplotypes. For
	 * example, pBlk1 and pBlk2 give 11 rows by 14 columns, with rbase 8 and the block 2
	 * frequencies in column 12. Each genotype string needs at least as many characters as there
	 * are major alleles, or substring throws.
	 */
	private String[][] pAll(Block b1, Block b2, String dprime) {
		// allocate 
		String[][] res = new String[7 + Math.max(b1.genotype.length, b2.genotype.length)][7 +  b1.majorAlleles.length + b2.majorAlleles.length];
		
		
		//initialization
		for( int i=0; i < res.length; i++ ) 
			for( int k=0; k < res[i].length; k++ ) 
				res[i][k] = "";
		
		//sample type
		res[0][0] = "Sample Type: " + b1.sample_type;
		
		//d' value
		int dprimebase = 1 + 1 + b1.majorAlleles.length;
		// Column n1+2 of row 2 lies inside the span that populateTable merges for the label of
		// block 1.
		res[2][dprimebase] = "D'=" + dprime;
		
		//populate
		
		res[2][1] = "Block " + b1.blkId;
		for( int i=0; i < b1.majorAlleles.length; i++ ) {
			res[4][1+i] = b1.alleleId[i];
		}
		// Each haplotype row shows one letter per SNP, then ':' and the frequency.
		for( int k=0; k < b1.genotype.length; k++ ) {
			for( int i=0; i < b1.majorAlleles.length; i++ ) {
				res[6+k][1+i] = b1.genotype[k].substring(i, i+1);
			}
			res[6+k][1+b1.majorAlleles.length +0] = ":";
			res[6+k][1+b1.majorAlleles.length +1] = b1.freq[k];
		}
		
		
		// Column n1+3 is the gap between the blocks, where the relation lines are drawn; D' sits
		// in row 3, just above the allele ids.
		dprimebase = 4 + b1.majorAlleles.length - 1;
		res[3][ dprimebase ] = "D'=" + dprime ;
		
		
		int rbase = 4 + b1.majorAlleles.length;
		res[2][rbase] = "Block " + b2.blkId;
		for( int i=0; i < b2.majorAlleles.length; i++ ) {
			res[4][rbase+i] = b2.alleleId[i];
		}
		for( int k=0; k < b2.genotype.length; k++ ) {
			for( int i=0; i < b2.majorAlleles.length; i++ ) {
				res[6+k][i+rbase +0] = b2.genotype[k].substring(i, i+1);
			}
			res[6+k][b2.majorAlleles.length +0+rbase] = ":";
			res[6+k][b2.majorAlleles.length +1+rbase] = b2.freq[k];
		}

		return res;
		
	}

	
	/**
	 * Turns the pAll grid into a MyJTable. It merges the title and label cells, sets column
	 * widths, colors the cells, pins the size, and converts rel into line lists. rel needs one row
	 * per b1 haplotype and one column per b2 haplotype, because entry [i][k] becomes a line from
	 * row 6+i to row 6+k.
	 */
	public MyJTable populateTable(Block b1, Block b2, double[][] rel, String dprime) {
		 
		 Object[][] myData = null; 
		 
		 String[] columnNames = null;
		 myData = pAll(b1, b2, dprime);
		 columnNames = new String[myData[0].length];
		 for( int i=0; i < columnNames.length; i++ ) columnNames[i] = "L"+i;
		 

		 AttributiveCellTableModel ml = new AttributiveCellTableModel(myData, columnNames);
		 CellSpan cellAtt = (CellSpan)ml.getCellAttribute();
		 
		 MyJTable table = new MyJTable(ml);
		 
		 // Row 0 is merged across every column, so the sample type shows as one title cell.
		 int[] cols = closedInterval(0, columnNames.length-1);
		 
		 merge(table, cellAtt, new int[] {0}, cols);
		 
		 
		 
		 //1st subblock
		 merge(table, cellAtt, new int[] {2}, closedInterval(1, 1+b1.majorAlleles.length -1 +2));
		 
		 //2nd subblock
		 int rbase = 1 + b1.majorAlleles.length -1 + 2 + 2;
		 // rbase equals the one in pAll, n1+4. Each label span covers the letter columns plus the
		 // ':' and frequency columns, for example columns 8 to 12 for a three-SNP second block.
		 merge(table, cellAtt, new int[] {2}, closedInterval(rbase, rbase+b2.majorAlleles.length -1+2));

		 // With auto-resize off, the preferred widths below are kept and the table width is their
		 // sum. Every column from 0 to rbase+n2+2, the last one pAll allocates, receives a width.
		 table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		 //set column width		 
		 setColumnWidth(table, 0,   10); //leftmost tiny empty cell
		 for( int i=0; i < b1.majorAlleles.length; i++ ) {
			 setColumnWidth(table, 1+i,  18); //nucleotide cell
		 }
		 setColumnWidth(table, 1+b1.majorAlleles.length,  10); // :
		 setColumnWidth(table, 2+b1.majorAlleles.length,  60); // freq
		 setColumnWidth(table, 3+b1.majorAlleles.length,  70); // D' value

		 for( int i=0; i < b2.majorAlleles.length; i++ ) {
			 setColumnWidth(table, rbase+i,  18); // nuc
		 }
		 setColumnWidth(table, rbase+0+b2.majorAlleles.length,  10); // :
		 setColumnWidth(table, rbase+1+b2.majorAlleles.length,  60); // freq
		 setColumnWidth(table, rbase+2+b2.majorAlleles.length,  10); // tiny empty
		 
		 // hide header
		table.setTableHeader(null);
		
		table.setGridColor(Color.white);


		 
		 // Colors are keyed by model row and column; row 2, column 1 is the start of the merged
		 // label of block 1.
		 table.setCellBgColor(2,  1, Color.cyan);
		 
		 
		 
		 for( int i=0; i < b1.isTag.length; i++ ) {
			 if( b1.isTag[i] ) {
				 table.setCellBgColor(4,  1+i, Color.green);
			 }
		 }
		 // A haplotype letter that equals the major allele at that SNP, ignoring case, is colored
		 // magenta; any other letter is orange.
		 for(int i=0; i < b1.genotype.length; i++ ) {
			 for( int k=0; k < b1.majorAlleles.length; k++ ) {
				 if( b1.majorAlleles[k].equalsIgnoreCase( b1.genotype[i].substring(k,k+1))) {
					 table.setCellBgColor ( 6+i, 1+k, Color.magenta);
				 } else {
					 table.setCellBgColor ( 6+i, 1+k, Color.orange);
				 }
			 }
		 }
		 table.setCellBgColor( 2, 0+rbase, Color.cyan);
		 for( int i=0; i < b2.isTag.length; i++ ) {
			 if( b2.isTag[i] ) {
				 table.setCellBgColor(4,  rbase+i, Color.green);
			 }
		 }
		 
		 for(int i=0; i < b2.genotype.length; i++ ) {
			 for( int k=0; k < b2.majorAlleles.length; k++ ) {
				 if( b2.majorAlleles[k].equalsIgnoreCase( b2.genotype[i].substring(k,k+1))) {
					 table.setCellBgColor ( 6+i, rbase+k, Color.magenta);
				 } else {
					 table.setCellBgColor ( 6+i, rbase+k, Color.orange);
				 }
			 }
		 }
		 
		 
		 table.setCellBgColor(0, 0, Color.LIGHT_GRAY);
		 
		 //resize to the optimal size
		 Dimension d = table.getPreferredSize();
		 // Pinning preferred, maximum and actual size to the computed size keeps the Box from
		 // stretching the table. It also gives the constructor a fixed height to add up.
		 table.setPreferredSize(d);
		 table.setMaximumSize(d);
		 table.setSize(d);
		 table.setPreferredScrollableViewportSize(d);
		
		 
		 // Column rbase-1 is the gap column that also holds D'. drawLine spans it, from the column
		 // before it to the column after it.
		 table.setLineRelationColumn(rbase-1);
		 
		 
		 
		 
		 Vector boldList = new Vector();
		 Vector normalList = new Vector();
		 // Entries below v2 produce no line. For example, 0.3 gives a bold line, 0.15 a thin one,
		 // and 0.05 none.
		 for( int i=0; i < rel.length; i++ ) {
			 for( int k=0; k < rel[i].length; k++ ) {
				 if( rel[i][k] >= v1 ) {
					 boldList.add(new int[] {6+i, 6+k});
				 } else if( rel[i][k] >= v2 ) {
					 normalList.add(new int[] {6+i, 6+k});
				 }
			 }
		 }
		 
		 int[][] boldRelations = new int[boldList.size()][];
		 boldList.toArray(boldRelations);
		 table.setBoldLineRelationList(boldRelations);
		 
		 int[][] normalRelations = new int[normalList.size()][];
		 normalList.toArray(normalRelations);
		 table.setNormalLineRelationList(normalRelations);
		 
		 return table;
		 
	 }
	
	/**
	 * Sets only the preferred width, which holds because populateTable turns auto-resize off.
	 */
	private void setColumnWidth(JTable table, int vColIndex, int width) {
		TableColumn col = table.getColumnModel().getColumn(vColIndex);
		col.setPreferredWidth(width);
	}
	
	/**
	 * Returns from, from+1, ..., to. If to is from-1 the result is empty, and a smaller to gives a
	 * negative array size, which throws.
	 */
	private int[] closedInterval(int from, int to) {
		int[] res = new int[to - from + 1];
		for( int i=0; i < res.length; i++ )
			res[i] = from + i;
		return res;
	}
	
	
	/**
	 * Records the rows and columns as one spanned cell in the model's CellSpan attribute, then
	 * revalidates and repaints the table.
	 */
	private void merge(MultiSpanCellTable table, CellSpan cellAtt, int[] rows, int[] cols) {
		cellAtt.combine(rows, cols);
		table.clearSelection();
		table.revalidate();
		table.repaint();
	}
	
	
	
	/**
	 * Adds two things to the span table: a map of per-cell background colors applied in
	 * prepareRenderer, and relation lines painted over the cells.
	 */
	private static class MyJTable extends MultiSpanCellTable {
		public MyJTable(AttributiveCellTableModel ml) {
			super(ml);
		}
		@Override
		public void paintComponent(Graphics g) {
			// Lines are drawn after the cells so that they appear on top of the backgrounds. Bold
			// lines come first, then thin ones, each in gray with its own stroke.
			super.paintComponent(g);
			Graphics2D g2 = (Graphics2D) g;
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setColor(getForeground());
			
			g2.setColor(Color.GRAY);
			
			
			g2.setStroke(stroke_bold);
			if( boldLineRelation != null ) {
				for( int i=0; i < boldLineRelation.length; i++ ) {
					drawLine(g2, boldLineRelation[i][0], boldLineRelation[i][1]);
				}
			}
			
			g2.setStroke(stroke_normal);
			if( normalLineRelation != null ) {
				for( int i=0; i < normalLineRelation.length; i++ ) {
					drawLine(g2, normalLineRelation[i][0], normalLineRelation[i][1]);
				}
			}
			
		}
		/**
		 * The column the relation lines cross; populateTable replaces this default with rbase-1.
		 */
		private int lineColumn = 7;
		
		
		
		public void setLineRelationColumn( int column ) { this.lineColumn = column; }
		
		public void setBoldLineRelationList( int[][] relations ) { 
			this.boldLineRelation = relations; }
		/**
		 * Pairs of {from row, to row}; null means no lines of this kind.
		 */
		int[][] boldLineRelation = null;

		
		public void setNormalLineRelationList( int[][] relations ) { 
			this.normalLineRelation = relations; }
		int[][] normalLineRelation = null;		
		
		
		BasicStroke stroke_bold = new BasicStroke(2.0f);
		BasicStroke stroke_normal = new BasicStroke(0.7f);
		
		/**
		 * Draws from the right edge of the left-hand cell in fromRow to 4 pixels short of the
		 * right-hand cell in toRow, at the mid-height of each row. Because includeSpacing is true,
		 * the rectangles include the intercell gap.
		 */
		public void drawLine(Graphics g, int fromRow, int toRow) {
			Rectangle r1 = this.getCellRect(fromRow, lineColumn-1, true);
			Rectangle r2 = this.getCellRect(toRow, lineColumn+1, true);
			g.drawLine(r1.x+r1.width, r1.y+r1.height/2, r2.x-4, r2.y+r2.height/2);
		}
		
		/**
		 * Maps keys of the form row_column, such as "6_1", to a Color; cells without an entry use
		 * the table background.
		 */
		public Hashtable colored = new Hashtable();
		
		private Color getCellBgColor( int r, int c, Color def ) {
			String idx = "" + r + "_" + c;
			if( colored.containsKey(idx) ) {
				return (Color) colored.get(idx);
			} else {
				return def;
			}
		}
		private void setCellBgColor(int r, int c, Color col) {
			String idx = "" + r + "_" + c;
			colored.put(idx, col);
		}
		
		private boolean bDrawCellBackground = true;
		
		public void enableDrawCellBackground(boolean enabled) {
			bDrawCellBackground = enabled;
		}
		@Override
		public Component prepareRenderer(TableCellRenderer renderer, int rowIndex,
				int vColIndex) {
			Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);
			if( c instanceof JLabel ) {
			    ((JLabel) c).setBorder(null);
			}
			
			// Selection is read here. A selected cell with a white background is shown yellow, and
			// any other color is kept.
			boolean selected = this.isCellSelected(rowIndex, vColIndex);
			// When disabled, the colors set by super.prepareRenderer are left in place.
			if( bDrawCellBackground ) {
				Color cbg = getCellBgColor(rowIndex, vColIndex, this.getBackground());
				c.setBackground(cbg);
				c.setForeground(this.getForeground());
			}
			if( selected ) {
				Color fg = c.getForeground();
				Color bg = c.getBackground();
				if( bg.equals(Color.white ) ) bg = Color.yellow;
				c.setForeground(fg);
				c.setBackground(bg);
				
			}
			
			return c;
		}
	}
	
	/**
	 * Parses a .hblk file into one Block per section. Lines starting with '!' are name:value
	 * headers; the rest are tab separated, with a keyword first. A Block is emitted at each
	 * Location line, so a section runs headers, SNP_List, Tag_SNP, Allele, haplotype rows, then
	 * Location. Header values and arrays carry over into the next section until replaced. Any
	 * exception, including a missing file or a short line, discards everything read so far and
	 * returns an empty array.
	 */
	public Block[] readHBLK( String fname ) {
		try (BufferedReader r = new BufferedReader(new FileReader(fname))) {
			Vector vres = new Vector();
			String line, sample_type=null, block_no=null; 			
			String[] snp_id=null, snp_list=null; 			
			boolean[] tag_snp=null; 			
			String[] majorAllele=null, minorAllele=null;
			Vector tmpHaplotypes = null, tmpFrequency=null;
			boolean isInHaplotypeBlock = false;
			int total_snp_count=0, sample_count=0;
			long[] location=null;			
			
			while( (line = r.readLine()) != null ) {
				if( line.length() == 0 ) continue;
				if( line.charAt(0) == '!' ) {	//header
					String[] tok = line.split(":");
					// A value that itself contains ':' splits into more than two parts, and the
					// header is then ignored.
					if( tok.length == 2 ) {
						if( "!Sample_Type".equalsIgnoreCase(tok[0])) sample_type = tok[1];
						else if ( "!Block_No".equalsIgnoreCase(tok[0])) block_no = tok[1];
						else if( "!Total_SNP_Count".equalsIgnoreCase(tok[0])) total_snp_count = Integer.parseInt(tok[1]);
						else if( "!Sample_Count".equalsIgnoreCase(tok[0])) sample_count = Integer.parseInt(tok[1]);
					}
				} else {
					// Columns 1 to total_snp_count hold per-SNP values. Haplotype rows put the
					// frequency in the next column, and per-sample values start at
					// total_snp_count+2. The count headers must therefore come before these lines.
					String[] tok = line.split("\t");
					if( tok[0].equalsIgnoreCase("SNP_List") ) {
						Vector vsnp_list = new Vector();
						for( int i=0; i < total_snp_count; i++ ) {
							vsnp_list.add(tok[i+1]);
						}
						
						snp_list = new String[total_snp_count];
						for(int i=0; i < snp_list.length; i++ ) {
							snp_list[i] = (String) vsnp_list.get(i);
						}
						vsnp_list.clear();
						vsnp_list = null;
					} else if( tok[0].equalsIgnoreCase("SNP_ID") ) {
						Vector vsnp_id = new Vector();
						for( int i=0; i < total_snp_count; i++ ) {
							vsnp_id.add(tok[i+1]);
						}
						snp_id = new String[total_snp_count];
						vsnp_id.toArray(snp_id);
						
					} else if( tok[0].equalsIgnoreCase("Tag_SNP") ) {
						// Only "Y", in any case, marks a tag SNP.
						tag_snp = new boolean[total_snp_count];
						for( int i=0; i < total_snp_count; i++ ) {
							if( tok[i+1].equalsIgnoreCase("Y") ) tag_snp[i] = true;
							else tag_snp[i] = false;
						}
						for( int i=0; i < sample_count; i++ ) {
							String this_sample_type = tok[total_snp_count+2+i];
							
						}
					} else if( tok[0].equalsIgnoreCase("Allele") ) {
						// The major allele is the first character of each token and the minor
						// allele is the last.
						majorAllele = new String[total_snp_count];
						minorAllele = new String[total_snp_count];
						for( int i=0; i < total_snp_count; i++ ) {
							majorAllele[i] = tok[i+1].substring(0,1);
							minorAllele[i] = tok[i+1].substring(tok[i+1].length()-1, tok[i+1].length());
						}
						// Starts collecting haplotypes: until Location, every line with an
						// unrecognized keyword is taken as a haplotype row.
						isInHaplotypeBlock = true;
						tmpHaplotypes = new Vector();
						tmpFrequency = new Vector();
						
						for( int i=0; i < sample_count; i++ ) {
							String this_sample_id = tok[total_snp_count+2+i];
							
						}
					} else if( tok[0].equalsIgnoreCase("Location") ) {
						// Location closes the section. An Allele line must have come earlier in
						// the file, or tmpFrequency is null and the whole read fails.
						location = new long[total_snp_count];
						for( int i=0; i < total_snp_count; i++ ) {
							location[i] = Long.parseLong(tok[i+1]);
						}
						for( int i=0; i < sample_count; i++ ) {
							String this_sample_accuracy = tok[total_snp_count+2+i];
						}
						isInHaplotypeBlock = false;
						
						// The Block keeps the current array references. Later sections allocate
						// new arrays, so earlier Blocks keep their own.
						Block newBlock = new Block();
						newBlock.blkId = block_no;
						newBlock.alleleId = snp_list;
						String[] freq = new String[tmpFrequency.size()];
						tmpFrequency.toArray(freq);
						
						
						newBlock.freq = freq;
						String[] hap = new String[tmpHaplotypes.size()];
						tmpHaplotypes.toArray(hap);
						newBlock.genotype = hap;
						newBlock.isTag = tag_snp;
						newBlock.majorAlleles = majorAllele;
						newBlock.sample_type = sample_type;
						
						vres.add(newBlock);
					} else {
						// Outside a section, lines with unknown keywords are skipped.
						if( isInHaplotypeBlock ) {
							StringBuffer this_haplotype = new StringBuffer();
							// The per-SNP tokens are joined with no separator, so each must be a
							// single character for pAll to read one letter per SNP.
							for( int i=0; i < total_snp_count; i++ ) {
								this_haplotype.append(tok[i+1]);
							}
							String this_haplotype_frequency = tok[total_snp_count+1];
							String this_haplotype_id = tok[0];
							for( int i=0; i < sample_count; i++ ) {
								String this_sample_haplotype_asso = tok[total_snp_count+2+i];
							}
							tmpHaplotypes.add(this_haplotype.toString());
							tmpFrequency.add(this_haplotype_frequency);
						}
					}
					
				}
				
				
			}
			r.close();
			
			
			Block[] res = new Block[vres.size()];
			vres.toArray(res);   
			return res;
		} catch(Exception e) {
			e.printStackTrace();
			return new Block[0];
		}
	}
	
	
	/**
	 * One relation between two blocks of the same sample type. blk1_no and blk2_no match
	 * Block.blkId, and CRMatrix[i][k] relates haplotype i of the first block to haplotype k of the
	 * second.
	 */
	static class RBlock {
		String sample_type=null;
		String blk1_no=null, blk2_no=null;
		double[][] CRMatrix=null;
		String multi_dprime=null;
	}
	
	/**
	 * Reads a block-relation (.rblk) file; the CR value of each haplotype pair is taken from the fourth column.
	 */
	public RBlock[] readRBLK( String fname ) {
		// Headers set the sample type, the block pair, the multi D' text and the matrix size. A
		// non-header line starting with "NO", in any case, is followed by nHap1 times nHap2 data
		// lines read row by row, and then one RBlock is emitted. Any exception, including running
		// out of lines inside the matrix, returns an empty array.
		try (BufferedReader r = new BufferedReader(new FileReader(fname))) {
			Vector vres = new Vector();
			String line, sample_type=null, block_no=null, multi_dprime=null;
			int nHap1=0, nHap2=0;
			double[][] CRMatrix = null;
			while( (line = r.readLine()) != null ) {
				if( line.length() == 0 ) continue;
				if( line.charAt(0) == '!' ) {	//header
					String[] tok = line.split(":");
					if( tok.length == 2 ) {
						if( "!Sample_Type".equalsIgnoreCase(tok[0])) sample_type = tok[1];
						else if ( "!Block_No".equalsIgnoreCase(tok[0])) block_no = tok[1];
						else if( "!Multi_Dprime".equalsIgnoreCase(tok[0])) multi_dprime = tok[1];
						else if( "!Haplotype_Count".equalsIgnoreCase(tok[0])) {
							// The value has the form "n1,n2". A fresh matrix is allocated only
							// here, so each relation section needs its own count header, or it
							// shares and overwrites the previous RBlock's array.
							String[] tok2 = tok[1].split(",");
							nHap1 = Integer.parseInt(tok2[0]);
							nHap2 = Integer.parseInt(tok2[1]);
							CRMatrix = new double[nHap1][nHap2];
						}
					}
				} else {
					if( line.toUpperCase().startsWith("NO")) {
						for( int i=0; i < nHap1; i++ ) {
							for( int k=0; k < nHap2; k++ ) {
								// Data lines are pulled directly from the reader, so the main loop
								// never sees them; a blank line here fails the whole read.
								line = r.readLine();
								String[] tok = line.split("\t");
								CRMatrix[i][k] = Double.parseDouble(tok[3]);
								
							}
						}
					
								RBlock newBlock = new RBlock();
								// Block_No has the form "first,second"; both parts later serve as
								// lookup keys together with the sample type.
								String[] tok2 = block_no.split(",");
								newBlock.blk1_no = tok2[0];
								newBlock.blk2_no = tok2[1];
								newBlock.CRMatrix = CRMatrix;
								newBlock.sample_type = sample_type;
								newBlock.multi_dprime = multi_dprime;
								vres.add(newBlock);
						
					} else {
						//should not reach here.
						System.out.println("Ignore extra line:" + line);						
					}
						
				}
				
			}
			r.close();
			RBlock[] res = new RBlock[vres.size()];
			vres.toArray(res);
			return res;
		} catch(Exception e) {
			e.printStackTrace();
			return new RBlock[0];
		}
		
	}
	

}
