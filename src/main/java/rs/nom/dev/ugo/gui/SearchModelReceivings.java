/*
 * Picks one document type and lists its receivings, newest id first, optionally narrowed by an
 * article search. The docType given to the constructor is kept and later picks which per-type
 * number column is shown in the first column. The supplier name is fetched from the database each
 * time that cell is read. The totals are read from the stored price_buy and price_sell of the
 * receiving itself.
 */
package rs.nom.dev.ugo.gui;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import rs.nom.dev.ugo.models.Receiving;
import rs.nom.dev.ugo.models.Supplier;
import rs.nom.dev.ugo.util.Language;

/**
 * Receiving documents of one type (0 primka, 1 otpis, 2 povratnica, 3 medjuskladisnica, 4 inventura),
 * newest first; the criteria is matched against the name or barcode of an article on the document.
 */
public class SearchModelReceivings extends AbstractTableModel {

    /**
     * Indexed by docType: position 0 is read for type 0, position 4 for type 4.
     */
    private static final String[] NUMBER_COLUMNS = {"broj_primka", "broj_otpis", "broj_povratnica", "broj_medjuskladisnica", "broj_inventura"};

    private final String[] columnNames = {Language.get("Broj"), Language.get("Dobavljač"), Language.get("Br. dokumenta"),
        Language.get("Datum"), Language.get("Ukupno nabavna cijena"), Language.get("Total"), Language.get("Proknjiženo")};

    public List<Receiving> receivings = new ArrayList<Receiving>();
    private final int docType;

    public SearchModelReceivings(String criteria, int docType) {
        this.docType = docType;
        String text = criteria == null ? "" : criteria.trim();
        // With blank or null criteria, every document of the type is listed, with no join.
        if (text.isEmpty()) {
            receivings = Receiving.where("type = ?", docType).orderBy("id DESC");
        } else {
            // The name is matched anywhere but the barcode only as a prefix, so "385" finds
            // barcode 3850012 but not 1385000. Because of the IN subquery, a document with several
            // matching lines appears only once.
            receivings = Receiving.where("type = ? AND id IN (SELECT ri.receiving_id FROM receiving_items ri JOIN articles a ON a.id = ri.article_id"
                    + " WHERE a.name LIKE ? OR a.barcode LIKE ?)", docType, "%" + text + "%", text + "%").orderBy("id DESC");
        }
    }

    @Override
    public int getRowCount() {
        return receivings.size();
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
        Receiving r = receivings.get(row);
        switch (col) {
            case 0:
                // docType is clamped to 0..4 before indexing, so 7 reads broj_inventura and -1
                // reads broj_primka instead of throwing.
                return r.getString(NUMBER_COLUMNS[Math.max(0, Math.min(docType, 4))]);
            case 1:
                // A receiving without a supplier, or whose supplier row is gone, shows an empty
                // name.
                if (r.get("supplier_id") == null) {
                    return "";
                }
                Supplier s = Supplier.findById(r.get("supplier_id"));
                return s == null ? "" : s.getString("name");
            case 2:
                return r.getString("number");
            case 3:
                return r.getDate("date") == null ? "" : new SimpleDateFormat("dd.MM.yyyy.").format(r.getDate("date"));
            case 4:
                return String.format("%.2f", r.getBigDecimal("price_buy"));
            case 5:
                return String.format("%.2f", r.getBigDecimal("price_sell"));
            case 6:
                // posted is shown as a localized yes or no.
                return r.getBoolean("posted") ? Language.get("Da") : Language.get("Ne");
        }
        return null;
    }
}
