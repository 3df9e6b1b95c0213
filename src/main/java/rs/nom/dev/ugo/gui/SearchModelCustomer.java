/*
 * Wraps in a read-only six-column table model the customers that Customer.find returns for the
 * given criteria. The list is fetched once in the constructor, and each cell is then read from it
 * by row and column.
 */
package rs.nom.dev.ugo.gui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import rs.nom.dev.ugo.models.Customer;
import rs.nom.dev.ugo.util.Language;

/**
 * Customers matching the where clause FirmSupplierSearch builds ("name like '..%' order by name").
 */
public class SearchModelCustomer extends AbstractTableModel {

    private final String[] columnNames = {Language.get("Naziv"), Language.get("OIB"), Language.get("Adresa"),
        Language.get("Grad"), Language.get("Telefon"), Language.get("Loyality code")};

    public List<Customer> customers = new ArrayList<Customer>();

    public SearchModelCustomer(String criteria) {
        // The criteria string goes straight to Customer.find, so the caller decides both the
        // filter and the order of rows.
        customers = Customer.find(criteria);
    }

    @Override
    public int getRowCount() {
        return customers.size();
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
        Customer c = customers.get(row);
        // Cases follow the order of columnNames; any other column index falls through to null.
        switch (col) {
            case 0:
                return c.getString("name");
            case 1:
                return c.getString("oib");
            case 2:
                return c.getString("address");
            case 3:
                return c.getString("city");
            case 4:
                return c.getString("phone");
            case 5:
                return c.getString("loyality_code");
        }
        return null;
    }
}
