/*
 * Loads every offer once in the constructor, but two columns query the database again each time a
 * cell is drawn. The customer name is looked up by id, and the total is summed from offer_items.
 * Large lists therefore cost one query per visible cell in those columns.
 */
package rs.nom.dev.ugo.gui;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.javalite.activejdbc.Base;

import rs.nom.dev.ugo.models.Customer;
import rs.nom.dev.ugo.models.Offer;
import rs.nom.dev.ugo.util.Language;

/**
 * All offers (ponude), newest first, with customer and total (sum of price x amount as makeOffer prints it).
 */
public class SearchModelOffers extends AbstractTableModel {

    private final String[] columnNames = {Language.get("Broj"), Language.get("Kupac"), Language.get("Datum"), Language.get("Ukupno")};

    public List<Offer> offers = new ArrayList<Offer>();

    public SearchModelOffers() {
        // Offers sharing a date are ordered by id descending, so within a day the later-entered
        // offer comes first.
        offers = Offer.findAll().orderBy("date DESC, id DESC");
    }

    @Override
    public int getRowCount() {
        return offers.size();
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
        Offer o = offers.get(row);
        switch (col) {
            case 0:
                // Falls back to the row id when no number is stored.
                return o.getString("number") != null ? o.getString("number") : o.getId();
            case 1:
                // An offer without a customer, or whose customer row is gone, shows an empty name.
                if (o.get("customer_id") == null) {
                    return "";
                }
                Customer c = Customer.findById(o.get("customer_id"));
                return c == null ? "" : c.getString("name");
            case 2:
                // A missing date shows as empty instead of failing in format.
                return o.getDate("date") == null ? "" : new SimpleDateFormat("dd.MM.yyyy.").format(o.getDate("date"));
            case 3:
                // COALESCE makes an offer with no items show 0.00 instead of a null sum; for
                // example, items 2 x 1.50 and 1 x 3.00 give "6.00".
                BigDecimal sum = (BigDecimal) Base.firstCell("SELECT COALESCE(SUM(price*amount),0) FROM offer_items WHERE offer_id=?", o.getId());
                return String.format("%.2f", sum);
        }
        return null;
    }
}
