/*
 * Fetches the matching products once in the constructor, ordered by name, and shows each as a name
 * and price.
 */
package rs.nom.dev.ugo.gui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import rs.nom.dev.ugo.models.Product;
import rs.nom.dev.ugo.util.Language;

/**
 * Side dishes (products marked is_prilog) found by name.
 */
public class SearchModelPrilozi extends AbstractTableModel {

    private final String[] columnNames = {Language.get("Naziv"), Language.get("Cijena")};

    public List<Product> prilozi = new ArrayList<Product>();

    public SearchModelPrilozi(String criteria) {
        // The text is wrapped in % on both sides, so the name is matched anywhere, and null or
        // blank criteria lists every product with is_prilog = 1.
        String text = "%" + (criteria == null ? "" : criteria.trim()) + "%";
        prilozi = Product.where("is_prilog = 1 AND name LIKE ?", text).orderBy("name");
    }

    @Override
    public int getRowCount() {
        return prilozi.size();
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
        Product p = prilozi.get(row);
        // With only two columns, any index other than 0 yields the two-decimal price.
        return col == 0 ? p.getString("name") : String.format("%.2f", p.getBigDecimal("price"));
    }
}
