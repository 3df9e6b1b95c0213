/*
 * Runs one query when the model is built and caches both the matching products and a map from
 * group id to group name. getValueAt then reads only from these two caches and never touches the
 * database. If a non-null but empty group collection is given, the constructor returns before
 * querying. The product list then stays empty and the name map stays unfilled.
 */
package rs.nom.dev.ugo.gui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

import rs.nom.dev.ugo.models.Product;
import rs.nom.dev.ugo.models.ProductGroup;
import rs.nom.dev.ugo.umodels.UProductGroup;
import rs.nom.dev.ugo.util.Language;

/**
 * Products (normativi) found by name, within the given product groups (all groups when null).
 */
public class SearchModel extends AbstractTableModel {

    /**
     * Column headers are passed through Language.get, and their order matches the case numbers in
     * getValueAt.
     */
    private final String[] columnNames = {Language.get("Naziv"), Language.get("Cijena"), Language.get("Grupa")};

    public List<Product> products = new ArrayList<Product>();
    private final Map<Object, String> groupNames = new HashMap<Object, String>();

    public SearchModel(Collection<UProductGroup> productGroups, String criteria) {
        // The trimmed text is wrapped in % wildcards for LIKE, so null or blank criteria gives
        // "%%", which matches every name.
        String text = "%" + (criteria == null ? "" : criteria.trim()) + "%";
        String groups = "";
        if (productGroups != null) {
            for (UProductGroup g : productGroups) {
                // Ids are joined with commas: groups 3 and 7 give "3,7", and then " AND
                // product_group_id IN (3,7)".
                groups += (groups.isEmpty() ? "" : ",") + g.model.getId();
            }
            if (groups.isEmpty()) {
                return;
            }
            groups = " AND product_group_id IN (" + groups + ")";
        }
        products = Product.where("is_prilog = 0 AND name LIKE ?" + groups, text).orderBy("name");
        for (ProductGroup pg : ProductGroup.<ProductGroup>findAll()) {
            // Keys are stored as strings so that the lookup by getString("product_group_id") in
            // column 2 matches; an id not in the map shows null.
            groupNames.put(pg.getId().toString(), pg.getString("name"));
        }
    }

    @Override
    public int getRowCount() {
        return products.size();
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
        Product p = products.get(row);
        switch (col) {
            case 0:
                return p.getString("name");
            case 1:
                // The price is shown with two decimals, for example 12.5 as "12.50".
                return String.format("%.2f", p.getBigDecimal("price"));
            case 2:
                return groupNames.get(p.getString("product_group_id"));
        }
        return null;
    }
}
