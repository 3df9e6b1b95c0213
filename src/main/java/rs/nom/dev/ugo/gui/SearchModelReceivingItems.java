/*
 * Loads the lines of a receiving once, keyed by receiving_id, and renders each against its
 * article. The article is fetched again for every cell, so the barcode, name and unit stay current
 * but cost one query per cell drawn. Money and quantity values are formatted into strings here, so
 * the table never sees raw BigDecimal values.
 */
package rs.nom.dev.ugo.gui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import rs.nom.dev.ugo.models.Article;
import rs.nom.dev.ugo.models.ReceivingItem;
import rs.nom.dev.ugo.util.Language;

/**
 * The items of one receiving document, in the order they were entered.
 */
public class SearchModelReceivingItems extends AbstractTableModel {

    private final String[] columnNames = {Language.get("Sifra"), Language.get("Artikal"), Language.get("Količina"),
        Language.get("JM"), Language.get("Nabavna cijena"), Language.get("Rabat"), Language.get("Prodajna cijena"), Language.get("Ukupno")};

    public List<ReceivingItem> receivingItems = new ArrayList<ReceivingItem>();

    public SearchModelReceivingItems(Integer receivingId) {
        // Ordering by id keeps lines in insertion order; a null receivingId matches no rows.
        receivingItems = ReceivingItem.where("receiving_id = ?", receivingId).orderBy("id");
    }

    @Override
    public int getRowCount() {
        return receivingItems.size();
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
        ReceivingItem ri = receivingItems.get(row);
        // A line whose article row is missing shows blank code, name and unit, but its numbers are
        // still shown.
        Article a = Article.findById(ri.get("article_id"));
        switch (col) {
            case 0:
                return a == null ? "" : a.getString("barcode");
            case 1:
                return a == null ? "" : a.getString("name");
            case 2:
                return String.format("%.2f", ri.getBigDecimal("amount"));
            case 3:
                return a == null ? "" : a.getString("unit");
            case 4:
                // The buy price keeps four decimals, while every other figure uses two.
                return String.format("%.4f", ri.getBigDecimal("price_buy"));
            case 5:
                // %% emits a literal percent sign: a discount of 10 shows as "10.00%".
                return String.format("%.2f%%", ri.getBigDecimal("discount"));
            case 6:
                return String.format("%.2f", ri.getBigDecimal("price_sell"));
            case 7:
                // The line total is the amount times the selling price; for example, 2.5 x 4.00
                // gives "10.00". The buy price and the discount are not part of it.
                return String.format("%.2f", ri.getBigDecimal("amount").multiply(ri.getBigDecimal("price_sell")));
        }
        return null;
    }
}
