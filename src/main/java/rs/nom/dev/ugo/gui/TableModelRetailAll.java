/*
 * Swing table model of the articles that match a search text, each wrapped as a URetailItem. The
 * constructor runs one query and fills listofall once, and the table reads rows through
 * getValueAt. Mode 1 matches barcodes by prefix and sorts by barcode. Any other mode matches a
 * name substring or a barcode prefix and sorts by name.
 */
package rs.nom.dev.ugo.gui;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import rs.nom.dev.ugo.models.Article;
import rs.nom.dev.ugo.umodels.URetailItem;
import rs.nom.dev.ugo.util.Language;

/**
 * Articles found by Search: by name (vrstaPretrage 0) or by barcode (1, only articles having one).
 */
public class TableModelRetailAll extends AbstractTableModel {

    private final String[] columnNames = {Language.get("Sifra"), Language.get("Naziv"), Language.get("Cijena"),
        Language.get("Stanje skladišta"), Language.get("JM")};

    /**
     * Public so callers can take the chosen URetailItem by the selected row index; row order is
     * the query's order.
     */
    public List<URetailItem> listofall = new ArrayList<URetailItem>();

    public TableModelRetailAll(String criteria, int vrstaPretrage) {
        // A null criteria becomes empty text, so the LIKE patterns reduce to "%" and match every
        // article (in mode 1, every article with a barcode).
        String text = criteria == null ? "" : criteria.trim();
        List<Article> articles;
        if (vrstaPretrage == 1) {
            articles = Article.where("barcode IS NOT NULL AND barcode <> '' AND barcode LIKE ?", text + "%").orderBy("barcode");
        } else {
            articles = Article.where("name LIKE ? OR barcode LIKE ?", "%" + text + "%", text + "%").orderBy("name");
        }
        for (Article a : articles) {
            listofall.add(new URetailItem(a));
        }
    }

    @Override
    public int getRowCount() {
        return listofall.size();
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
        Article a = listofall.get(row).getArticle();
        switch (col) {
            case 0:
                return a.getString("barcode");
            case 1:
                return a.getString("name");
            case 2:
                // The shown price is price_sell plus the item's getPovn amount, formatted to two
                // places; e.g. 1.50 + 0.07 prints "1.57".
                return String.format("%.2f", a.getBigDecimal("price_sell").add(listofall.get(row).getPovn()));
            case 3:
                BigDecimal amount = a.getBigDecimal("amount");
                // Missing stock shows as an empty cell instead of reaching format with null.
                return amount == null ? "" : String.format("%.2f", amount);
            case 4:
                return a.getString("unit");
        }
        return null;
    }
}
