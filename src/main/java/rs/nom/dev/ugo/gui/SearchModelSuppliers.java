/*
 * Wraps in a read-only six-column table model the suppliers that Supplier.find returns for the
 * given criteria. The list is fetched once in the constructor, and each cell is then read from it
 * by row and column.
 */
package rs.nom.dev.ugo.gui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import rs.nom.dev.ugo.models.Supplier;
import rs.nom.dev.ugo.util.Language;

/**
 * Suppliers matching the where clause FirmSupplierSearch builds ("name like '..%' order by name").
 */
public class SearchModelSuppliers extends AbstractTableModel {

    private final String[] columnNames = {Language.get("Naziv"), Language.get("OIB"), Language.get("Adresa"),
        Language.get("Grad"), Language.get("Telefon"), Language.get("Kontakt osoba")};

    public List<Supplier> suppliers = new ArrayList<Supplier>();

    public SearchModelSuppliers(String criteria) {
        // The criteria string goes straight to Supplier.find, so the caller decides both the
        // filter and the order of rows.
        suppliers = Supplier.find(criteria);
    }

    @Override
    public int getRowCount() {
        return suppliers.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int col) {
        return columnNames[col];
    }

    @Override
    public Object getValueAt(int row, int col) {
        Supplier s = suppliers.get(row);
        // Cases follow the order of columnNames; any other column index falls through to null.
        switch (col) {
            case 0:
                return s.getString("name");
            case 1:
                return s.getString("oib");
            case 2:
                return s.getString("address");
            case 3:
                return s.getString("city");
            case 4:
                return s.getString("phone");
            case 5:
                return s.getString("contact_person");
        }
        return null;
    }
}
