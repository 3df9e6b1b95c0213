/*
 * Shows groups of tables as tabs and converts them to and from a line-based, comma-separated text
 * format. Construction parses the text into one TableGroup tab per SALA row and fills each group
 * with Table objects from the STO rows that follow it. The save methods write the same row layout
 * back, either for every tab or for the selected one only. An optional Toolbar is linked in both
 * directions and refreshed when the selected tab changes, and an optional TableSelector receives
 * the chosen id when editing ends.
 */
package com.melvinix.tables;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Scanner;

import javax.swing.BorderFactory;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class GroupPanel extends JTabbedPane {

	private static final long serialVersionUID = 1L;

	/**
	 * Toolbar linked to this panel; null means the panel is not in edit mode, which isEdit
	 * reports.
	 */
	private Toolbar tb;
	/**
	 * Set only by the three-argument constructor, after loading has finished, so it is still null
	 * while the rows are parsed.
	 */
	private TableSelector tsd = null;

	public GroupPanel(String db, Toolbar tb, TableSelector tsd) {
		this(db, tb);
		this.tsd = tsd;
	}
	
	public GroupPanel(String db, Toolbar tb) {

		this.tb = tb;

		// The back-link is set before loadFromDB, which calls tb.populateGroupBar for each group
		// it adds.
		if (tb != null) {
			tb.groupPanel = this;
		}

		setForeground(new Color(75,0,10));
		setBackground(new Color(40,84,125));
		
		Font bfont = getFont();
		setFont(new Font(bfont.getName(), Font.BOLD, 26));
		
		setPreferredSize(new Dimension(600, 600));
		
		loadFromDB(db);

		// Registered after loading, so adding tabs during the load does not fire it; with a null
		// toolbar the call throws and the exception is swallowed.
		addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent changeEvent) {
				try {
					tb.populateGroupBar();
					tb.populateTableBar(null);
				} catch (Exception e1) {
				}

			}
		});
	}

	public boolean isEdit() {
		return tb != null;
	}
	
	/**
	 * Hands the chosen id to the selector and closes it; does nothing when the panel was built
	 * without one.
	 */
	public void endEdit(int selectedID) {
		if (tsd != null) {
			tsd.selectedID = selectedID;
			tsd.dispose();
		}
	}
	
	void populateTableBar(TableGroup.Table table) {
		if (tb != null) {
			tb.populateTableBar(table);
		}
	}


	/**
	 * Rows are read one per line and split on commas, and rows whose first field is neither
	 * keyword, including blank lines, are skipped. STO rows attach to the most recent SALA row, so
	 * a group's row must come before its tables.
	 */
	public void loadFromDB(String db) {

		Scanner scanner = new Scanner(db);

		TableGroup currentTableGroup = null;

		while (scanner.hasNextLine()) {
			String line = scanner.nextLine();

			// process the line
			String[] values = line.split(",");
			if (values.length > 0) {

				if (values[0].equalsIgnoreCase("SALA")) {

					// SALA layout: keyword, title, red, green, blue, group id; each new group
					// becomes the selected tab.
					currentTableGroup = new TableGroup(Integer.parseInt(values[5]));
					
					currentTableGroup.setBackground(new Color(Integer.parseInt(values[2]), Integer.parseInt(values[3]), Integer.parseInt(values[4])));
					currentTableGroup.setBackground(new Color(28,45,61));

					currentTableGroup.setBorder(BorderFactory.createEtchedBorder());


					this.addTab(values[1] + "", currentTableGroup);
					currentTableGroup.setForeground(new Color(60,0,10));
					currentTableGroup.setDoubleBuffered(true);
					currentTableGroup.groupPanel = this;
					this.setSelectedComponent(currentTableGroup);
					if (tb != null) {
						tb.populateGroupBar();
					}
					
				} else if (values[0].equalsIgnoreCase("STO")) {
					TableGroup.Table table = null;

					Integer.parseInt(values[2]);
					Integer.parseInt(values[3]);
					Integer.parseInt(values[4]);

					int x = Integer.parseInt(values[5]);
					int y = Integer.parseInt(values[6]);
					int angle = Integer.parseInt(values[7]);
					int a = Integer.parseInt(values[8]);
					int b = Integer.parseInt(values[9]);
					// STO layout: keyword, name, red, green, blue, x, y, angle, a, b, shape, id.
					// For example STO,T1,255,0,0,10,20,0,80,40,KVADRATNI,7 has 12 fields, so it
					// yields a red RectangularTable at (10,20) with a=80, b=40, id 7, and full and
					// ns false.
					int id = Integer.parseInt(values[11]);
					// the editor's rows end at the id; the register's rows add state, colour and NS
					Color color = values.length > 13 ? new Color(Integer.parseInt(values[13])) : new Color(Integer.parseInt(values[2]), Integer.parseInt(values[3]), Integer.parseInt(values[4]));
					boolean full = values.length > 12 && values[12].equalsIgnoreCase("PUN");
					boolean ns = values.length > 14 && values[14].equalsIgnoreCase("NS");

					// A shape word other than these two leaves table null, so the row adds
					// nothing.
					if (values[10].equalsIgnoreCase("KVADRATNI")) {
						table = currentTableGroup.new RectangularTable(color, values[1], x, y, angle, a, b, id, full, ns);
					} else if (values[10].equalsIgnoreCase("KRUZNI")) {
						table = currentTableGroup.new CircuralTable(color, values[1], x, y, angle, a, b, id, full, ns);
					}

					// add it to current group
					if (currentTableGroup != null && table != null)
						currentTableGroup.tablesArray.add(table);

				}

			}

		}

	}

	/**
	 * Writes each tab as a SALA row followed by one STO row per table, in the 12-field layout
	 * loadFromDB reads, with positions and sizes truncated to int. State, packed colour and NS
	 * fields are not written, so full and ns come back false after reloading. Each tab must be a
	 * TableGroup for the cast to succeed.
	 */
	public String saveStringToDB() {

		String retVal = "";

		for (int i = 0; i < getComponentCount(); i++) {

			TableGroup currentTableGroup = null;

			currentTableGroup = (TableGroup) getComponentAt(i);
			retVal = retVal + "SALA,";
			retVal = retVal + this.getTitleAt(i) + ",";
			retVal = retVal + currentTableGroup.getBackground().getRed() + ","; 
			retVal = retVal + currentTableGroup.getBackground().getGreen() + ",";
			retVal = retVal + currentTableGroup.getBackground().getBlue() + ",";
			retVal = retVal + currentTableGroup.ID + "\n";

			for (int j = 0; j < currentTableGroup.tablesArray.size(); j++) {
				retVal = retVal + "STO,";
				retVal = retVal + currentTableGroup.tablesArray.get(j).name + ",";
				retVal = retVal + currentTableGroup.tablesArray.get(j).color.getRed() + ",";
				retVal = retVal + currentTableGroup.tablesArray.get(j).color.getGreen() + ",";
				retVal = retVal + currentTableGroup.tablesArray.get(j).color.getBlue() + ",";
				retVal = retVal + ((int) currentTableGroup.tablesArray.get(j).x) + ",";
				retVal = retVal + ((int) currentTableGroup.tablesArray.get(j).y) + ",";
				retVal = retVal + ((int) currentTableGroup.tablesArray.get(j).angle) + ",";
				retVal = retVal + ((int) currentTableGroup.tablesArray.get(j).shape.getWidth()) + ",";
				retVal = retVal + ((int) currentTableGroup.tablesArray.get(j).shape.getHeight()) + ",";

				if (currentTableGroup.tablesArray.get(j).type == TableGroup.Table.CIRCURAL_TABLE_TYPE) {
					retVal = retVal + "KRUZNI,";
				} else if (currentTableGroup.tablesArray.get(j).type == TableGroup.Table.RECTANGULAR_TABLE_TYPE) {
					retVal = retVal + "KVADRATNI,";
				}

				retVal = retVal + currentTableGroup.tablesArray.get(j).ID + "\n";
			}

		}

		return retVal;
	}
	


	/**
	 * Same row layout as saveStringToDB, but for the selected tab only; a tab must be selected.
	 */
	public String saveGroupStringToDB() {

		String retVal = "";

		TableGroup currentTableGroup = null;

		currentTableGroup = (TableGroup) this.getSelectedComponent();
		retVal = retVal + "SALA,";
		retVal = retVal + this.getTitleAt(this.getSelectedIndex()) + ",";
		retVal = retVal + currentTableGroup.getBackground().getRed() + "," + currentTableGroup.getBackground().getGreen() + "," + currentTableGroup.getBackground().getBlue() + ",";
		retVal = retVal + currentTableGroup.ID + "\n";

		for (int j = 0; j < currentTableGroup.tablesArray.size(); j++) {
			retVal = retVal + "STO,";
			retVal = retVal + currentTableGroup.tablesArray.get(j).name + ",";
			retVal = retVal + currentTableGroup.tablesArray.get(j).color.getRed() + "," + currentTableGroup.tablesArray.get(j).color.getGreen() + "," + currentTableGroup.tablesArray.get(j).color.getBlue() + ",";
			retVal = retVal + ((int) currentTableGroup.tablesArray.get(j).x) + "," + ((int) currentTableGroup.tablesArray.get(j).y) + ",";
			retVal = retVal + ((int) currentTableGroup.tablesArray.get(j).angle) + ",";
			retVal = retVal + ((int) currentTableGroup.tablesArray.get(j).shape.getWidth()) + "," + ((int) currentTableGroup.tablesArray.get(j).shape.getHeight()) + ",";

			if (currentTableGroup.tablesArray.get(j).type == TableGroup.Table.CIRCURAL_TABLE_TYPE) {
				retVal = retVal + "KRUZNI,";
			} else if (currentTableGroup.tablesArray.get(j).type == TableGroup.Table.RECTANGULAR_TABLE_TYPE) {
				retVal = retVal + "KVADRATNI,";
			}

			retVal = retVal + currentTableGroup.tablesArray.get(j).ID + "\n";
		}

		return retVal;
	}

}
