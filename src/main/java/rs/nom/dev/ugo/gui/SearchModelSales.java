/*
 * Table model over the sales rows of one calendar day, newest id first. load() rebuilds the query
 * from the current day and filters, replaces the sales list and fires fireTableDataChanged.
 * changeDay and changePaymentType call it after changing state, and updateStorno and fiskal call
 * it after acting on a valid row. updateStorno issues a reversing receipt: it copies a row's lines
 * with negated values, sells them through Sale, then links the two sales. fiskal passes a row's
 * sale to Sale.naknadnoFiskalizuj. Payment type names are read once, in the constructor, into
 * paymentNames.
 */
package rs.nom.dev.ugo.gui;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

import org.javalite.activejdbc.Base;

import rs.nom.dev.ugo.models.PaymentType;
import rs.nom.dev.ugo.models.RetailItem;
import rs.nom.dev.ugo.models.Sale;
import rs.nom.dev.ugo.models.SaleItem;
import rs.nom.dev.ugo.models.User;
import rs.nom.dev.ugo.print.AsciiDocMaker;
import rs.nom.dev.ugo.print.AsciiDocMakerRetail;
import rs.nom.dev.ugo.print.UgoPrintClient;
import rs.nom.dev.ugo.util.Language;

/**
 * One day's receipts for BillingSumForm, filtered by payment type (payment_types.type; 0 = all),
 * storno only or discounted only.
 */
public class SearchModelSales extends AbstractTableModel {

    private final String[] columnNames = {Language.get("Br. računa"), Language.get("Iznos"), Language.get("Datum/Vrijeme"),
        Language.get("Način plaćanja"), Language.get("Operater"), Language.get("Storno"), Language.get("JIR")};

    /**
     * Replaced wholesale by load; the row indexes given to updateStorno, fiskal and getValueAt
     * refer to this list as last loaded.
     */
    public List<Sale> sales = new ArrayList<Sale>();

    /**
     * Keyed by the id as a string, matching the getString("payment_type_id") lookup in getValueAt.
     */
    private final Map<Object, String> paymentNames = new HashMap<Object, String>();
    private boolean retail;
    private Date day;
    /**
     * 0 means no payment filter; any other value is compared with payment_types.type, not with an
     * id.
     */
    private int paymentType = 0;
    private boolean isStorno = false;
    private boolean discountedOnly = false;

    public SearchModelSales(boolean retail, Date day) {
        this.retail = retail;
        this.day = day;
        for (PaymentType pt : PaymentType.<PaymentType>findAll()) {
            paymentNames.put(pt.getId().toString(), pt.getString("name"));
        }
        load();
    }

    private void load() {
        Calendar from = Calendar.getInstance();
        // A null day means today.
        from.setTime(day == null ? new Date() : day);
        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);
        from.set(Calendar.MILLISECOND, 0);
        // Half-open range from midnight to the next midnight: a receipt at 23:59:59.999 is
        // included, one at the next midnight is not. add on DAY_OF_MONTH rolls over month ends.
        Calendar to = (Calendar) from.clone();
        to.add(Calendar.DAY_OF_MONTH, 1);

        String where = "date >= ? AND date < ?";
        List<Object> params = new ArrayList<Object>();
        params.add(new java.sql.Timestamp(from.getTimeInMillis()));
        params.add(new java.sql.Timestamp(to.getTimeInMillis()));
        if (paymentType != 0) {
            where += " AND payment_type_id IN (SELECT id FROM payment_types WHERE type = ?)";
            params.add(paymentType);
        }
        // Matches both sides of a cancellation: the storno receipts themselves, which have
        // sale_id_storno set, and the cancelled originals, which have canceled_by set.
        if (isStorno) {
            where += " AND (sale_id_storno IS NOT NULL OR canceled_by IS NOT NULL)";
        }
        // retail decides which item table holds the discounts. A receipt is listed once however
        // many discounted lines it has, because IN matches its id once.
        if (discountedOnly) {
            where += " AND id IN (SELECT sale_id FROM " + (retail ? "retail_items" : "sale_items") + " WHERE discount_percent > 0)";
        }
        sales = Sale.where(where, params.toArray()).orderBy("id DESC");
        fireTableDataChanged();
    }

    public void changeDay(Date day) {
        this.day = day;
        load();
    }

    /**
     * All filters are replaced together and the list is reloaded once; retail also chooses the
     * item table that updateStorno copies from.
     */
    public void changePaymentType(int paymentType, boolean isStorno, boolean discountedOnly, boolean retail) {
        this.paymentType = paymentType;
        this.isStorno = isStorno;
        this.discountedOnly = discountedOnly;
        this.retail = retail;
        load();
    }

    /**
     * Cancels the receipt in the given row: a storno receipt with the same lines at negative
     * quantities is issued (fiscalised and printed), it points to the original through
     * sale_id_storno, and the original gets canceled_by = the user.
     */
    public void updateStorno(int row, Integer userId) {
        // An out-of-range row, such as -1 for no selection, is ignored.
        if (row < 0 || row >= sales.size()) {
            return;
        }
        Sale original = sales.get(row);
        User user = User.findById(userId);
        // The storno keeps the original's payment type and customer; customer_id may be null.
        long ptId = original.getLong("payment_type_id");
        Long customerId = original.getLong("customer_id");
        long sellId;
        if (retail) {
            List<RetailItem> copies = new ArrayList<RetailItem>();
            List<RetailItem> olds = RetailItem.where("sale_id = ?", original.getId()).orderBy("id");
            for (RetailItem old : olds) {
                RetailItem ri = new RetailItem();
                // fromMap copies every column. id and sale_id are then cleared, so saveIt inserts
                // a fresh row not yet tied to a sale; each copy is saved before being sold.
                ri.fromMap(old.toMap());
                ri.set("id", null);
                ri.set("sale_id", null);
                // amount, price and feedback_compensation are negated; for example, an amount of 2
                // becomes -2.
                ri.set("amount", old.getBigDecimal("amount").negate());
                ri.set("price", old.getBigDecimal("price").negate());
                ri.set("feedback_compensation", old.getBigDecimal("feedback_compensation").negate());
                ri.saveIt();
                copies.add(ri);
            }
            sellId = Sale.sellRetailCopy(copies, ptId, customerId, null, user, null);
        } else {
            List<SaleItem> copies = new ArrayList<SaleItem>();
            List<SaleItem> olds = SaleItem.where("sale_id = ?", original.getId()).orderBy("id");
            for (SaleItem old : olds) {
                SaleItem si = new SaleItem();
                // Same copying as for retail lines, but only amount and price are negated here.
                si.fromMap(old.toMap());
                si.set("id", null);
                si.set("sale_id", null);
                si.set("amount", old.getBigDecimal("amount").negate());
                si.set("price", old.getBigDecimal("price").negate());
                si.saveIt();
                copies.add(si);
            }
            sellId = Sale.sell(null, ptId, customerId, user, null, null, copies, false);
        }
        // 0 means no storno sale was made, so the original is left unmarked and the list is not
        // reloaded.
        if (sellId == 0) {
            return;
        }
        // The sign of the result carries extra information used below; its absolute value is the
        // new sale's id.
        long stornoId = Math.abs(sellId);
        Base.openTransaction();
        // Both links are written in one transaction: the new receipt points back to the original,
        // and the original records the user who cancelled it.
        Base.exec("UPDATE sales SET sale_id_storno = ? WHERE id = ?", original.getId(), stornoId);
        Base.exec("UPDATE sales SET canceled_by = ? WHERE id = ?", userId, original.getId());
        Base.commitTransaction();
        // A negative id while application.offline is "no" leads to the warning that the storno
        // goes out without a JIR; payment types of type 4 skip the message.
        if (sellId < 0 && "no".equalsIgnoreCase(System.getProperty("application.offline"))) {
            PaymentType pt = PaymentType.findById(ptId);
            if (pt.getInteger("type").intValue() != 4) {
                JOptionPane.showMessageDialog(null, Language.get("Zbog greške u Internet komunikacji storno račun će biti izdan bez JIR-a. Fiskalizirajte ga kasnije!"));
            }
        }
        // The storno receipt is printed by id with the retail or the plain layout, matching the
        // current mode.
        if (retail) {
            UgoPrintClient.sendToPrint(AsciiDocMakerRetail.getCheckString(stornoId, false, false));
        } else {
            UgoPrintClient.sendToPrint(AsciiDocMaker.getCheckString(stornoId, false));
        }
        // The reload shows the new storno at the top, since it has the highest id.
        load();
    }

    // late fiscalisation of the receipt in the given row
    public void fiskal(int row) {
        if (row < 0 || row >= sales.size()) {
            return;
        }
        // The list is reloaded afterwards so the JIR column shows the result.
        Sale.naknadnoFiskalizuj(sales.get(row));
        load();
    }

    @Override
    public int getRowCount() {
        return sales.size();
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
        Sale s = sales.get(row);
        switch (col) {
            case 0:
                // Receipt number, or the id when no number is stored.
                return s.getString("number") != null ? s.getString("number") : s.getId().toString();
            case 1:
                BigDecimal price = s.getBigDecimal("price");
                // Two decimals, with the default locale's decimal separator; a null price shows as
                // empty.
                return price == null ? "" : String.format("%.2f", price);
            case 2:
                return new SimpleDateFormat("dd.MM.yyyy. HH:mm:ss").format(s.getTimestamp("date"));
            case 3:
                // Null when the sale's payment type id is not among the types loaded in the
                // constructor.
                return paymentNames.get(s.getString("payment_type_id"));
            case 4:
                return s.getString("created_by");
            case 5:
                // A storno receipt is labelled Storno first; an original shows Storniran once
                // canceled_by is set.
                if (s.get("sale_id_storno") != null) {
                    return Language.get("Storno");
                }
                return s.get("canceled_by") != null ? Language.get("Storniran") : "";
            case 6:
                return s.getString("jir");
        }
        return null;
    }
}
