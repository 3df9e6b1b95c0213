/*
 * Shows a modal dialog whose tab panel holds a summary tab listing every table with a non-zero
 * amount, together with the total of those amounts. The constructor builds a GroupPanel from the
 * db string and this dialog, appends the summary tab and styles the panel. getTablesSummaryTab
 * wraps a JTable backed by the inner TableModel and adds a total label read from that model once.
 * The model reads the open tables from Kasa.allTables, skips zero amounts, sums the rest and sorts
 * the rows by group name, then by table name.
 */
package com.melvinix.tables;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.plaf.metal.MetalTabbedPaneUI;
import javax.swing.table.AbstractTableModel;

import rs.nom.dev.ugo.Kasa;
import rs.nom.dev.ugo.umodels.UTable;
import rs.nom.dev.ugo.util.Language;

public class TableSelector extends JDialog {
	public int selectedID = -1;

	public TableSelector(Frame owner, String frameName, String db) {
		// The true flag makes the dialog modal, so setVisible(true) blocks the caller until the
		// dialog is hidden.
		super(owner, frameName, true);

		FlowLayout flowLayoutJPanel1 = new FlowLayout(FlowLayout.LEFT);
		setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		setLayout(flowLayoutJPanel1);
		setSize(610, 640);
		setLocationRelativeTo(null);

		// The title-bar close button does nothing, so only code calling dispose or
		// setVisible(false) can close the dialog.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE); // Disable the window's close button

		GroupPanel tabsProductCategories = new GroupPanel(db, null, this);
	    // addTab appends, so the summary tab comes after any tabs the panel already holds.
	    tabsProductCategories.addTab("- OTV -", getTablesSummaryTab());

		


		// A failure while styling only prints its message; the panel is still added below.
		try {
			tabsProductCategories.setUI(new MetalTabbedPaneUI());
			tabsProductCategories.setOpaque(true);
			tabsProductCategories.setBackground(new Color(40,84,125));
			tabsProductCategories.setForeground(Color.WHITE);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}

	    add(tabsProductCategories);
		
		
	}

	  private Component getTablesSummaryTab() {

	    JPanel wrap = new JPanel(new BorderLayout());
	    wrap.setBackground(new Color(28,45,61));
	    JScrollPane panel = new JScrollPane();

	    JTable rezLista = new JTable();

	    rezLista.setEnabled(true);
	    rezLista.setOpaque(true);
	    rezLista.setFillsViewportHeight(true);
	    rezLista.setBackground(Color.WHITE);

	    TableModel tmodel = new TableModel();

	    rezLista.setModel(tmodel);

	    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 20));
	    panel.setViewportView(rezLista);

	    // The text is built once from the model's total, so it does not follow later changes to
	    // the tables.
	    JLabel lblTotal = new JLabel(Language.get("Ukupno na stolovima") + ": " + tmodel.total + " kn", SwingConstants.TRAILING);
	    lblTotal.setFont(new Font("Arial", Font.BOLD, 24));
	    lblTotal.setForeground(Color.WHITE);
	    
	    lblTotal.setBorder(BorderFactory.createEtchedBorder());
	    // This replaces the etched border set just before, so only the 20-pixel right inset
	    // remains.
	    lblTotal.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 20));
	    wrap.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

	    wrap.add(panel, BorderLayout.CENTER);
	    wrap.add(lblTotal, BorderLayout.PAGE_END);

	    return wrap;

	  }


	  
	  private class TableModel extends AbstractTableModel {
	    
	      private List<rs.nom.dev.ugo.models.TableGroup> tableGroups;

	      private String[] tableModelColumnNames = {
	              Language.get("Grupa"),
	              Language.get("Naziv"),
	              Language.get("Iznos"),
	      };

	      private Class[] tableModelColumnTypes = new Class[]{
	              String.class,
	              String.class,
	              BigDecimal.class,
	      };

	      private Map<Integer, UTable> allTables;
	      
	      
	      private List<Object[]> tables;




	      public BigDecimal total;
	      
	      
	      public TableModel(){
	    	  tables = new ArrayList<>();
	    	  
	    	  // A null map is treated as empty, which gives zero rows and a total of zero.
	    	  allTables = Kasa.allTables != null ? Kasa.allTables : Collections.emptyMap(); // no register started
	    	
	        // Groups are loaded only when there is at least one table to label.
	        tableGroups = allTables.isEmpty() ? new ArrayList<>() : rs.nom.dev.ugo.models.TableGroup.findAll(); // no database needed without tables

	        total = BigDecimal.ZERO;

	        for (UTable ut : allTables.values()) {
	        	BigDecimal amount = ut.getPrice();
	          // compareTo ignores scale, so 0.00 is skipped as well as 0; prices 0, 12.50 and 0.00
	          // give one row and a total of 12.50.
	          if(BigDecimal.ZERO.compareTo(amount) == 0)
	            continue;

	          total = total.add(amount);
	          // Index 0 holds the UTable and index 1 its amount; getValueAt and the comparator
	          // read them by these positions.
	          Object[] tmp = {ut, amount};

	          tables.add(tmp);
	          
	        }

	        // Each comparison scans tableGroups for both rows; a row with no matching group gets
	        // "" and sorts before named groups. Ties use plain string order on the table name, so
	        // "T10" comes before "T2".
	        Collections.sort(tables, new Comparator<Object[]>() {
	          @Override
	          public int compare(Object[] o1, Object[] o2) {
	            String tgroup1Name = "";
	            String tgroup2Name = "";

	            for (rs.nom.dev.ugo.models.TableGroup g : tableGroups) {
	              if (g.getId() == ((UTable) o1[0]).model.getInteger("table_group_id"))
	                tgroup1Name = g.getString("name");

	              if (g.getId() == ((UTable) o2[0]).model.getInteger("table_group_id"))
	                tgroup2Name = g.getString("name");
	            }

	            int res = tgroup1Name.compareTo(tgroup2Name);

	            if (res == 0)
	              res = ((UTable) o1[0]).model.getString("name").compareTo(((UTable) o2[0]).model.getString("name"));

	            return res;
	          }
	        });
	      }

	      @Override
	      public int getRowCount() {
	        return tables.size();
	      }

	      @Override
	      public int getColumnCount() {
	        return tableModelColumnNames.length;
	      }

	      @Override
	      public String getColumnName(int col) {
	        return tableModelColumnNames[col];
	      }

	      @Override
	      public Class<?> getColumnClass(int columnIndex) {
	        return tableModelColumnTypes[columnIndex];
	      }

	      @Override
	      public Object getValueAt(int rowIndex, int columnIndex) {

	        // For column 0 with no matching group, the case breaks out and the row shows "".
	        switch (columnIndex) {
	          case 0: {
	            for (rs.nom.dev.ugo.models.TableGroup g : tableGroups) {
	              if (g.getId() == ((UTable) tables.get(rowIndex)[0]).model.getInteger("table_group_id"))
	                return g.getString("name");
	            }
	          }
	          break;
	          case 1: {
	            return  ((UTable) tables.get(rowIndex)[0]).model.getString("name");
	          }
	          
	          case 2:
	            // The amount is returned as its string form, for example "12.50".
	            return tables.get(rowIndex)[1].toString();
	        }

	        return "";
	      }
	    
	  }

	/**
	 * Runs the dialog with no owner and a sample db string; because the dialog is modal,
	 * setVisible returns only once it is hidden.
	 */
	public static void main(String[] args) {
		String db = "SALA,ImeSale,200,0,0,-1\n" + "STO,ImeStola,0,200,0,250,250,45,100,50,KRUZNI,-1\n"
				+ "STO,ImeStola2,0,0,200,150,150,0,80,50,KVADRATNI,-1";

		TableSelector gui = new TableSelector(null, "Moving and Scaling", db);

		gui.setVisible(true);
	}
}
