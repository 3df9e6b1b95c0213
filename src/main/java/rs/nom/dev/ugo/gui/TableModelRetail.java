/*
 * Keeps the lines of the current bill as URetailItem objects and shows them as a nine-column Swing
 * table. Each mutator changes the list or one line and then fires the matching table event so the
 * view repaints. A line whose divider is not one came from A x B entry and is never merged with a
 * new scan of the same article. The is_loyality flag is copied into a line only when the line is
 * created, or for all lines by markAllItemsAsLoyality.
 */
package rs.nom.dev.ugo.gui;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import rs.nom.dev.ugo.models.Article;
import rs.nom.dev.ugo.models.TaxGroup;
import rs.nom.dev.ugo.umodels.URetailItem;
import rs.nom.dev.ugo.util.Language;

/**
 * The bill being rung up in UgoRetail: one row per article line.
 */
public class TableModelRetail extends AbstractTableModel {

    private final String[] columnNames = {Language.get("RB"), Language.get("Sifra"), Language.get("Naziv"),
        Language.get("Količina"), Language.get("JM"), Language.get("Por gr"), Language.get("Cijena"),
        Language.get("Pop"), Language.get("Iznos")};

    /**
     * getBoughtItems returns this same list, so changes made through that reference fire no table
     * events.
     */
    List<URetailItem> items = new ArrayList<URetailItem>();

    // set by the loyalty card: the sale goes to this customer
    public boolean is_loyality = false;
    public Long customerID = 0L;

    public TableModelRetail() {
    }

    @Override
    public int getRowCount() {
        return items.size();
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
        URetailItem ri = items.get(row);
        Article a = ri.getArticle();
        switch (col) {
            case 0:
                // The row number is 1-based and is computed from the row index, so it renumbers
                // after a delete.
                return row + 1;
            case 1:
                return a.getString("barcode");
            case 2:
                return a.getString("name");
            case 3:
                // An amount of 6 with divider 3 shows as "2x3". The quotient keeps four decimals
                // and drops trailing zeros, so 1.5 shows as "1.5".
                if (ri.getAmountDivider().compareTo(BigDecimal.ONE) != 0) {
                    return ri.getAmount().divide(ri.getAmountDivider(), 4, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
                            + "x" + ri.getAmountDivider().stripTrailingZeros().toPlainString();
                }
                return String.format("%.2f", ri.getAmount());
            case 4:
                return a.getString("unit");
            case 5:
                // tariff: the VAT rate of the article's tax group
                TaxGroup tg = TaxGroup.findById(a.get("tax_group_id"));
                // tax_1 is shown without trailing zeros, so 25.00 becomes "25%"; an article
                // without a tax group shows blank.
                return tg == null ? "" : tg.getBigDecimal("tax_1").stripTrailingZeros().toPlainString() + "%";
            case 6:
                // This is the unit price, the article's selling price plus the line's getPovn
                // value, not the line total.
                return String.format("%.2f", a.getBigDecimal("price_sell").add(ri.getPovn()));
            case 7:
                return String.format("%.2f%%", ri.getPop());
            case 8:
                return String.format("%.2f", ri.getFinRItemPrice());
        }
        return null;
    }

    // total of the bill, rounded to cents
    public BigDecimal getFinallPrice() {
        BigDecimal sum = BigDecimal.ZERO;
        for (URetailItem ri : items) {
            sum = sum.add(ri.getFinRItemPrice());
        }
        // Lines are added unrounded, and only the sum is rounded half up: 3.333 and 3.333 give
        // 6.67.
        return sum.setScale(2, RoundingMode.HALF_UP);
    }

    // adds the article; an existing plain line of the same article gets the quantity added
    public void placeArticle(Article article, BigDecimal amount) {
        for (URetailItem ri : items) {
            // Scanning the same article again adds to its plain line; the update event covers
            // every row.
            if (ri.getArticle().getId().equals(article.getId()) && ri.getAmountDivider().compareTo(BigDecimal.ONE) == 0) {
                ri.addAmount(amount);
                fireTableRowsUpdated(0, items.size() - 1);
                return;
            }
        }
        URetailItem ri = new URetailItem(article, amount);
        // A new line takes the current loyalty flag, while earlier lines keep the flag they were
        // given.
        ri.setIsLoyality(is_loyality);
        items.add(ri);
        fireTableRowsInserted(items.size() - 1, items.size() - 1);
    }

    public void addOneArticle(int row) {
        // The row must be valid, or items.get throws IndexOutOfBoundsException.
        items.get(row).addAmount(BigDecimal.ONE);
        fireTableRowsUpdated(row, row);
    }

    // one piece less; the line goes away when nothing is left
    public void removeArticle(int row) {
        URetailItem ri = items.get(row);
        ri.subAmount(BigDecimal.ONE);
        // A line of 3 drops to 2 and stays; a line of 0.5 drops to -0.5 and is removed.
        if (ri.getAmount().compareTo(BigDecimal.ZERO) <= 0) {
            items.remove(row);
            fireTableRowsDeleted(row, row);
        } else {
            fireTableRowsUpdated(row, row);
        }
    }

    public void removeWholeArticle(int row) {
        items.remove(row);
        fireTableRowsDeleted(row, row);
    }

    public List<URetailItem> getBoughtItems() {
        return items;
    }

    public void emptyList() {
        items.clear();
        fireTableDataChanged();
    }

    public boolean isListEmpty() {
        return items.isEmpty();
    }

    /**
     * Discount modes of the key pad: 1 percent on all lines, 2 percent on the
     * selected line, 3 final price of the selected line (total), 4 final price
     * of one piece of the selected line.
     */
    public void setDiscount(int mode, int row, BigDecimal value) {
        // A null value changes nothing and fires no event.
        if (value == null) {
            return;
        }
        switch (mode) {
            case 1:
                for (URetailItem ri : items) {
                    ri.setPop(value);
                }
                break;
            case 2:
                // Out-of-range rows, such as -1 when nothing is selected, are ignored in modes 2
                // to 4; an unknown mode changes nothing but still fires the update.
                if (row >= 0 && row < items.size()) {
                    items.get(row).setPop(value);
                }
                break;
            case 3:
                if (row >= 0 && row < items.size()) {
                    items.get(row).setFinRItemPrice(value);
                }
                break;
            case 4:
                if (row >= 0 && row < items.size()) {
                    items.get(row).setFinRItemPriceSingle(value);
                }
                break;
        }
        fireTableRowsUpdated(0, items.size() - 1);
    }

    public void markAllItemsAsLoyality() {
        for (URetailItem ri : items) {
            // No table event is fired here; only the lines' flags change.
            ri.setIsLoyality(true);
        }
    }

    public void setNumArticles(int row, BigDecimal amount) {
        URetailItem ri = items.get(row);
        // The divider is reset to one, so the line shows as a plain quantity and can merge with
        // new scans again.
        ri.setAmountDivider(BigDecimal.ONE);
        ri.setAmount(amount);
        fireTableRowsUpdated(row, row);
    }

    // quantity A x B: the line already holds A, B becomes the divider and the amount A*B
    public void setArticleValueDivider(int row, BigDecimal divider) {
        // A zero or null divider is ignored, which also keeps the division in getValueAt from
        // dividing by zero.
        if (divider == null || divider.compareTo(BigDecimal.ZERO) == 0) {
            return;
        }
        URetailItem ri = items.get(row);
        ri.setAmountDivider(divider);
        // If the line holds 2 and the divider is 3, the amount becomes 6, which getValueAt shows
        // as "2x3".
        ri.setAmount(ri.getAmount().multiply(divider));
        fireTableRowsUpdated(row, row);
    }
}
