/*
 * Wraps one restaurant table and its open order as a Swing table model: each row is a sale item,
 * and edits are written back to the database through ActiveJDBC. The constructors load the table
 * row and its order, then build a comma-separated descriptor string. Methods that change data wrap
 * their database work in Base.openTransaction/commitTransaction and fire table-change events
 * afterwards, so a bound JTable redraws from committed state. Rows come either from the order's
 * persisted items or from the in-memory transientOrders list, chosen by the tranzient flag.
 * makeOrderMap groups unsent (or all) items by printer for tickets and marks them sent; registered
 * observers hear about cancellations made through addQty.
 */
package rs.nom.dev.ugo.umodels;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.javalite.activejdbc.Base;

import rs.nom.dev.ugo.Kasa;
import rs.nom.dev.ugo.UgoConfig;
import rs.nom.dev.ugo.models.ControlNsDetails;
import rs.nom.dev.ugo.models.NacinPripreme;
import rs.nom.dev.ugo.models.Order;
import rs.nom.dev.ugo.models.Product;
import rs.nom.dev.ugo.models.ProductGroup;
import rs.nom.dev.ugo.models.SaleItem;
import rs.nom.dev.ugo.models.Table;
import rs.nom.dev.ugo.services.PricesService;
import rs.nom.dev.ugo.util.Language;
import rs.nom.dev.ugo.util.Observable;
import rs.nom.dev.ugo.util.Observer;
import rs.nom.dev.ugo.util.Utils;

public class UTable extends AbstractTableModel implements Observable {

    /**
     * Database row for this table; reloadOrder, makeOrderMap and toString read it.
     */
    public Table model = null;
    /**
     * Order whose items are the rows; reloadOrder and makeOrderMap replace it with a fresh copy
     * from the database.
     */
    public Order order = null;
    public int id = 0;
    private Kasa kasa;
    /**
     * Descriptor line built once in the constructor; it is not rebuilt when the order changes
     * later.
     */
    private String sel;
    public String sala = "";
    /**
     * Chooses the row source for getRowCount, getValueAt, getSaleItem and makeOrderMap:
     * transientOrders when true, order.orders otherwise.
     */
    private boolean tranzient = false;
    /**
     * In-memory items that addSaleItem merges by product id; they are not saved by this class.
     */
    public List<SaleItem> transientOrders = new ArrayList<SaleItem>();
    public Boolean delivery = false;
    public Long customerID = -1L;

    public String getSel() {
        return sel;
    }

    public UTable(int tableId, Kasa kasa) {
        this(Table.findById(tableId), kasa);
    }

    public UTable() {
    }

    /**
     * Needs an open ActiveJDBC connection, because it fetches the order and its items inside its
     * own transaction before building sel.
     */
    public UTable(Table t, Kasa kasa) {
        this.kasa = kasa;
        this.model = t;
        id = t.getInteger("id");
        int color = t.getInteger("color");
        Base.openTransaction();
        order = Order.getOrderForTable(t);
        order.refreshItems();
        // Fields in order: STO, name, the values Utils.r, g and b give for color, x, y, angle,
        // width, height, KVADRATNI for type 0 or else KRUZNI, id, PRAZAN when the order has no
        // items or else PUN, the raw color, and NS for an is_ns order or else a space, ending with
        // a newline.
        sel = "STO,"
                + t.getString("name") + ","
                + Utils.r(color) + ","
                + Utils.g(color) + ","
                + Utils.b(color) + ","
                + t.getInteger("position_x") + ","
                + t.getInteger("position_y") + ","
                + t.getInteger("angle") + ","
                + t.getInteger("width") + ","
                + t.getInteger("height") + ","
                + (t.getInteger("type").compareTo(0) == 0 ? "KVADRATNI" : "KRUZNI") + ","
                + t.getInteger("id") + ","
                + (order.orders.isEmpty() ? "PRAZAN" : "PUN") + ","
                + color + ","
                + (order.getBoolean("is_ns") ? "NS" : " ") + "\n";
        Base.commitTransaction();
    }

    /**
     * Uses the given order as it is, with no transaction or refresh, so PRAZAN/PUN reflects
     * whatever items o already holds.
     */
    public UTable(Table t, Kasa kasa, Order o) {
        this.kasa = kasa;
        this.model = t;
        id = t.getInteger("id");
        int color = t.getInteger("color");
        order = o;

        sel = "STO,"
                + t.getString("name") + ","
                + Utils.r(color) + ","
                + Utils.g(color) + ","
                + Utils.b(color) + ","
                + t.getInteger("position_x") + ","
                + t.getInteger("position_y") + ","
                + t.getInteger("angle") + ","
                + t.getInteger("width") + ","
                + t.getInteger("height") + ","
                + (t.getInteger("type").compareTo(0) == 0 ? "KVADRATNI" : "KRUZNI") + ","
                + t.getInteger("id") + ","
                + (order.orders.isEmpty() ? "PRAZAN" : "PUN") + ","
                + color + ","
                + (order.getBoolean("is_ns") ? "NS" : " ") + "\n";
    }

    /**
     * Convenience overload that returns only the placed item's amount column.
     */
    public BigDecimal placeOrder(int productId, BigDecimal qty) {
        SaleItem ret = placeOrder(productId, qty, true);
        return ret.getBigDecimal("amount");
    }

    /**
     * The returnSaleItem argument only selects this overload; its value is never read.
     */
    public SaleItem placeOrder(int productId, BigDecimal qty, boolean returnSaleItem) {
        Base.openTransaction();
        SaleItem ret = order.placeOrder(productId, qty);
        Base.commitTransaction();
        // Fired after the commit so listeners re-read committed rows.
        this.fireTableDataChanged();
        return ret;
    }

    /**
     * Refetches the order for this table, then reloads both its own columns and its item list
     * before notifying the view.
     */
    public void reloadOrder() {
        Base.openTransaction();
        order = Order.getOrderForTable(model);
        order.refresh();
        order.refreshItems();
        Base.commitTransaction();
        this.fireTableDataChanged();
    }

    /**
     * Returns printer id mapped to ten-slot rows: long name, quantity, comment, total, group name,
     * discounted unit price, side dish, preparation prefixed "* ", slijed and nn_prefix. With
     * sendAll, every item goes in with its full amount, and slots 2 and 6 to 9 stay null.
     * Otherwise only the unsent remainder goes in.
     */
    public HashMap<Integer, List<String[]>> makeOrderMap(boolean sendAll, Integer forcePrinterId) {
        HashMap<Integer, List<String[]>> mapa = new HashMap<Integer, List<String[]>>();
        Base.openTransaction();
        // Refetches the order so sending works from the current database state, not the cached
        // items.
        order = Order.getOrderForTable(this.model);
        order.refreshItems();

        List<String[]> lista = null;

        if (!sendAll) {
            // Sorting by slijed, then by id, puts ticket lines in course order; the sort is in
            // place, so the model's row order changes too.
            Collections.sort(tranzient ? transientOrders : order.orders, new Comparator<SaleItem>() {
                public int compare(SaleItem si1, SaleItem si2) {
                    int res = si1.getInteger("slijed").compareTo(si2.getInteger("slijed"));
                    if (res == 0) {
                        res = si1.getInteger("id").compareTo(si2.getInteger("id"));
                    }
                    return res;
                }

            });
        }

        for (SaleItem si : (tranzient ? transientOrders : order.orders)) {

            // In incremental mode, fully sent items are skipped; an item with amount 3 and
            // amount_sent 1 goes through with quantity 2.
            if (!(si.getDouble("amount_sent") < si.getDouble("amount")) && !sendAll) {
                continue;
            }

            String[] imeKolKomCena = new String[10];
            Product prod = si.parent(Product.class);

            // forcePrinterId overrides the product's printer; a product without a printer gives a
            // null map key.
            Integer printer_id = forcePrinterId != null ? forcePrinterId : prod.getInteger("printer_id");
            imeKolKomCena[0] = prod.getString("name_long");

            BigDecimal kolicina = si.getBigDecimal("amount");

            if (!sendAll) {
                kolicina = kolicina.subtract(si.getBigDecimal("amount_sent"));
            }

            imeKolKomCena[1] = kolicina.toString();
            if (!sendAll) {
                imeKolKomCena[2] = Utils.exists(si.getString("comment")) ? si.getString("comment") : null;
            }

            // compareTo returning 1 means the discount is above zero; the stored discounted price
            // is used then, otherwise list price times kolicina.
            if (si.getBigDecimal("discount_percent").compareTo(BigDecimal.ZERO) == 1) {
                imeKolKomCena[3] = si.getBigDecimal("price").toString();
            } else {
                imeKolKomCena[3] = PricesService.INSTANCE.getPrice(prod).multiply(kolicina).toString();
            }

            imeKolKomCena[4] = ProductGroup.findById(prod.getInteger("product_group_id")).getString("name");

            if (si.getBigDecimal("discount_percent").compareTo(BigDecimal.ZERO) == 1) {
                BigDecimal temp = PricesService.INSTANCE.getPrice(prod);
                // Unit price less the discount percentage: list price 10 and discount 15 give
                // 10/100 = 0.1, times 15 = 1.5, so 8.5.
                BigDecimal p = temp.divide(new BigDecimal(100)).multiply(si.getBigDecimal("discount_percent"));
                temp = temp.subtract(p);
                imeKolKomCena[5] = temp.toString();
            } else {
                imeKolKomCena[5] = PricesService.INSTANCE.getPrice(prod).toString();
            }

            if (!sendAll) {
                imeKolKomCena[6] = null;
                Product prilog;
                prilog = Product.findById(si.getInteger("prilog_id"));
                if (prilog != null) {
                    imeKolKomCena[6] = prilog.getString("name");
                }
            }

            if (!sendAll) {
                imeKolKomCena[7] = null;
                NacinPripreme np;
                np = NacinPripreme.findById(si.getInteger("nacin_pripreme_id"));
                if (np != null) {
                    imeKolKomCena[7] = "* " + np.getString("name");
                }
            }

            if (!sendAll) {
                imeKolKomCena[8] = si.getInteger("slijed") + "";
            }
            if (!sendAll) {
                String tmpPrefix = "";
                // Blank or null nn_prefix becomes an empty string; otherwise it is trimmed.
                if (null != prod.getString("nn_prefix") && !"".equals(prod.getString("nn_prefix").trim())) {
                    tmpPrefix = prod.getString("nn_prefix").trim();
                }
                imeKolKomCena[9] = tmpPrefix;
            }

            // In full-send mode with general.order_control on, each item is copied into a
            // ControlNsDetails record and flagged is_NS; the table id is taken from
            // kasa.selectedTable.
            if (sendAll && UgoConfig.readBoolGlobal("general.order_control")) {

                Base.openTransaction();

                ControlNsDetails cnsd = new ControlNsDetails();
                cnsd.setTimestamp("created", new Date());
                cnsd.set("user_id", kasa.getUser().getId());
                cnsd.setInteger("table_id", kasa.selectedTable.model.getInteger("id"));
                cnsd.setBigDecimal("amount", si.getBigDecimal("amount"));
                cnsd.setBigDecimal("base_price", si.getBigDecimal("base_price"));
                cnsd.setBigDecimal("price", si.getBigDecimal("price"));
                cnsd.setBigDecimal("discount_percent", si.getBigDecimal("discount_percent"));
                cnsd.setInteger("product_id", si.getInteger("product_id"));
                cnsd.saveIt();

                Base.commitTransaction();

                si.setInteger("is_NS", "1");
            }

            if (!mapa.containsKey(printer_id)) {
                lista = new ArrayList<String[]>();
            } else {
                lista = mapa.get(printer_id);
            }
            // The list is put back in the map even when nothing was added, so a printer key can
            // map to an empty list.
            if (sendAll || prod.getInteger("printer_id") != null) {
                lista.add(imeKolKomCena);
            }
            mapa.put(printer_id, lista);

            // Raising amount_sent to amount makes the next incremental call skip this item; saveIt
            // runs in both modes, which also stores is_NS.
            BigDecimal poslato = si.getBigDecimal("amount");
            if (!sendAll) {
                si.setBigDecimal("amount_sent", poslato);
            }

            si.saveIt();
        }
        Base.commitTransaction();

        return mapa;
    }

    /**
     * Cancels an item only when allowed: a non-NS order with barman_can_decrease_amount, an NS
     * order with barman_can_delete_ns, or an admin/gazda user. Without permission nothing changes.
     * The row is kept, with amount and price negated and canceled_by set.
     */
    private void delOrder(SaleItem o) {
        if (!order.getBoolean("is_ns") && UgoConfig.readBoolGlobal("security.barman_can_decrease_amount")
                || order.getBoolean("is_ns") && UgoConfig.readBoolGlobal("security.barman_can_delete_ns")
                || kasa.getUser().isAdminOrGazda()) {

            o.setBigDecimal("amount", o.getBigDecimal("amount").multiply(BigDecimal.valueOf(-1L)));
            o.setBigDecimal("price", o.getBigDecimal("price").multiply(BigDecimal.valueOf(-1L)));
            o.setInteger("canceled_by", kasa.getUser().getId());
            o.saveIt();
            o.refresh();
            // After refresh the stored amount is negative, so negate logs the original amount: 2
            // becomes -2, and the log gets old 2, new 0.
            logDelete((Integer) o.getId(), o.getBigDecimal("amount").negate(), BigDecimal.ZERO, o.getBigDecimal("amount_sent"));
            order.refreshItems();
        }

    }

    /**
     * An index out of range gives a null item from getSaleItem, so the overload below does
     * nothing.
     */
    public void removeOrder(int i) {
        SaleItem o = getSaleItem(i);
        removeOrder(o);
    }

    /**
     * Table listeners are notified only when an item was actually passed.
     */
    public void removeOrder(SaleItem o) {
        Base.openTransaction();
        if (o != null) {
            delOrder(o);
            order.refreshItems();
        }
        Base.commitTransaction();
        if (o != null) {
            this.fireTableDataChanged();
        }
    }

    /**
     * Adds rqty, which may be negative, to a row's amount. A result of zero or less cancels the
     * item, notifies observers with null and returns false, even if delOrder lacked permission.
     * For example, amount 2 with rqty -2 gives 0 and cancels; otherwise the change is logged and
     * applied.
     */
    public boolean addQty(int i, BigDecimal rqty) {
        boolean ret = true;
        Base.openTransaction();
        SaleItem o = getSaleItem(i);
        if (o != null) {
            BigDecimal qty = o.getBigDecimal("amount");
            qty = qty.add(rqty);
            if (qty.compareTo(BigDecimal.ZERO) <= 0) {
                delOrder(o);
                notifyObservers(null);
                ret = false;
            } else {
                logDelete((Integer) o.getId(), o.getBigDecimal("amount"), qty, o.getBigDecimal("amount_sent"));
                o.updateQty(qty);
            }
            order.refreshItems();
        }
        Base.commitTransaction();
        if (o != null) {
            this.fireTableDataChanged();
        }
        return ret;
    }

    /**
     * Like addQty but sets an absolute quantity, and does not notify observers when it cancels.
     */
    public boolean setQty(int i, BigDecimal qty) {
        boolean ret = true;
        Base.openTransaction();
        SaleItem o = getSaleItem(i);
        if (o != null) {
            if (qty.compareTo(new BigDecimal(0)) <= 0) {
                delOrder(o);
                ret = false;
            } else {
                logDelete((Integer) o.getId(), o.getBigDecimal("amount"), qty, o.getBigDecimal("amount_sent"));
                o.updateQty(qty);
            }
            order.refreshItems();
        }
        Base.commitTransaction();
        if (o != null) {
            this.fireTableDataChanged();
        }
        return ret;
    }

    /**
     * Sets or adds to amount_sent on the first item for this product; in restoranski_mod no item
     * is found and nothing changes. Always returns true.
     */
    public boolean setQtyAmountSent(int product_id, BigDecimal qty, Boolean addToExistingAmountSent) {
        boolean ret = true;
        Base.openTransaction();
        SaleItem o = getSaleItemPartial(product_id);
        if (o != null) {
            if (!addToExistingAmountSent) {
                o.setBigDecimal("amount_sent", qty);
            } else {
                o.setBigDecimal("amount_sent", qty.add(o.getBigDecimal("amount_sent")));
            }
            o.saveIt();
        }

        Base.commitTransaction();
        return ret;
    }

    /**
     * Same as the product-id overload but for a given item; null is a no-op and the result is
     * always true.
     */
    public boolean setQtyAmountSent(final SaleItem o, BigDecimal qty, Boolean addToExistingAmountSent) {
        boolean ret = true;
        Base.openTransaction();
        if (o != null) {
            if (!addToExistingAmountSent) {
                o.setBigDecimal("amount_sent", qty);
            } else {
                o.setBigDecimal("amount_sent", qty.add(o.getBigDecimal("amount_sent")));
            }
            o.saveIt();
        }

        Base.commitTransaction();
        return ret;
    }

    /**
     * Returns the first item in order.orders with this product id, ignoring the tranzient list.
     */
    public SaleItem getSaleItemPartial(int productId) {
        if (UgoConfig.readBoolGlobal("general.restoranski_mod")) {
            return null;
        }

        for (SaleItem item : order.orders) {
            if (item.getInteger("product_id") == productId) {
                return item;
            }
        }

        return null;
    }

    public SaleItem getSaleItem(int i) {
        SaleItem ret = null;
        try {

            // Reads from a copy, so an out-of-range index throws inside the try and the method
            // returns null.
            List<SaleItem> orderList = new ArrayList<SaleItem>(tranzient ? transientOrders : order.orders);

            ret = orderList.get(i);
        } catch (Exception e) {
            ret = null;
        }
        return ret;
    }

    /**
     * Merges by product id: amount 2 with base_price 3 plus 1 gives amount 3 and price 9, priced
     * with the incoming item's base_price. An unmatched si is itself modified and appended.
     */
    public void addSaleItem(SaleItem si, BigDecimal amount) {
        Boolean alreadyAdded = false;
        for (SaleItem l : transientOrders) {
            if (l.getInteger("product_id").equals(si.getInteger("product_id"))) {
                l.setBigDecimal("amount", l.getBigDecimal("amount").add(amount));
                l.setBigDecimal("price", si.getBigDecimal("base_price").multiply(l.getBigDecimal("amount")));
                alreadyAdded = true;
                break;
            }
        }

        if (!alreadyAdded) {
            si.setBigDecimal("amount", amount);
            si.setBigDecimal("price", si.getBigDecimal("base_price").multiply(si.getBigDecimal("amount")));
            transientOrders.add(si);
        }

    }

    public void removeTransientOrder(SaleItem rem) {
        transientOrders.remove(rem);
    }

    public BigDecimal getPrice() {
        // Counts only items not yet on a sale, not canceled, with positive amount and no osoba
        // assigned. With no rows the grouped query returns no row, so firstCell is null and zero
        // is returned.
        BigDecimal res = (BigDecimal) Base.firstCell("select COALESCE(SUM(price),0) from sale_items where sale_id is null and canceled_by is null and amount>0 and osoba_id is null and order_id=" + order.getId() + " group by order_id");
        if (res == null) {
            res = BigDecimal.ZERO;
        }
        return res;
    }

    private void logDelete(Integer saleItemID, BigDecimal oldAmount, BigDecimal newAmount, BigDecimal amountSent) {
        // The timestamp is stored as whole seconds since the epoch, and the table id comes from
        // the id field.
        Base.exec("INSERT INTO log_delete (user_id, sale_item_id, old_amount, new_amount, amount_sent, timestamp, table_id) VALUES (?,?,?,?,?,?,?)",
                kasa.getUser().getId(), saleItemID, oldAmount, newAmount, amountSent, System.currentTimeMillis() / 1000L, id);
    }

    public String toString() {
        return model.getString("name");
    }

    /**
     * The position of each translated name is the column index that getValueAt's switch uses.
     */
    public String[] tableModelColumnNames = {
        Language.get("Naziv"),
        Language.get("Količina"),
        Language.get("Cijena/jed"),
        Language.get("Ukupno"),
        Language.get("Detalji"),
        Language.get("Slijed"),
        Language.get("Komentar"),
        Language.get("Popust"),
        Language.get("Dost")
    };

    @Override
    public int getRowCount() {
        return tranzient ? transientOrders.size() : order.orders.size();
    }

    @Override
    public int getColumnCount() {
        return tableModelColumnNames.length;
    }

    @Override
    public Object getValueAt(int row, int col) {
        Object ret = null;
        switch (col) {
            case 0:
                // Column 0 is the long product name plus the side dish in parentheses. Any
                // exception from refresh is ignored, and the cached values are used.
                ret = (tranzient ? transientOrders : order.orders).get(row).parent(Product.class).getString("name_long");
                SaleItem tmpSI = (tranzient ? transientOrders : order.orders).get(row);
                try {
                    tmpSI.refresh();
                } catch (Exception e) {
                }

                if (tmpSI.getInteger("prilog_id") != null) {

                    ret = ret + " (" + Product.findById(tmpSI.getInteger("prilog_id")).getString("name") + ")";
                }
                break;
            case 1:
                // Numeric columns are formatted to two decimals using the default locale.
                ret = String.format("%.2f", (tranzient ? transientOrders : order.orders).get(row).getBigDecimal("amount"));
                break;
            case 2:
                ret = String.format("%.2f", (tranzient ? transientOrders : order.orders).get(row).getBigDecimal("base_price"));
                break;
            case 3:
                ret = String.format("%.2f", (tranzient ? transientOrders : order.orders).get(row).getBigDecimal("price"));
                break;
            case 4:
                ret = Language.get("Detalji");
                break;
            case 5:
                ret = (tranzient ? transientOrders : order.orders).get(row).getInteger("slijed") + "";
                break;
            case 6:
                if (Utils.exists((tranzient ? transientOrders : order.orders).get(row).getString("comment"))) {
                    ret = String.format("%s", (tranzient ? transientOrders : order.orders).get(row).getString("comment"));
                } else {
                    ret = "";
                }
                break;
            case 7:
                ret = String.format("%.2f", (tranzient ? transientOrders : order.orders).get(row).getBigDecimal("discount_percent"));
                break;
            case 8:
                ret = (tranzient ? transientOrders : order.orders).get(row).getBoolean("delivery") ? Language.get("da") : Language.get("ne");
                break;

        }
        return ret;
    }

    @Override
    public String getColumnName(int col) {
        return tableModelColumnNames[col];
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        // Only Detalji and Komentar are editable in the view; the quantity and discount branches
        // of setValueAt are reached only by direct calls.
        if (col == 4 || col == 6) {
            return true;
        }
        return false;
    }

    @Override
    public void setValueAt(Object val, int row, int col) {
        BigDecimal b = BigDecimal.ZERO;

        //discount_percent
        final int discountColumnIndex = Arrays.asList(tableModelColumnNames).indexOf(Language.get("Popust"));
        if (col == discountColumnIndex) {
            b = (BigDecimal) val;
            if (b == null) {
                b = BigDecimal.ZERO;
            }

            Base.openTransaction();
            SaleItem saleIt = getSaleItem(row);

            saleIt.updateDisc(b);
            Base.commitTransaction();
            return;
        }

        switch (col) {
            case 1:
                try {
                    // Text that does not parse leaves the item unchanged. BigDecimal.equals
                    // compares scale, so only "0" removes the row, while "0.00" goes to updateQty;
                    // after an update, only the total cell (column 3) is refreshed.
                    b = new BigDecimal((String) val);
                } catch (Exception e) {
                    // unparsable quantity: leave the item unchanged
                    break;
                }
                if (b != null) {
                    if (b.equals(new BigDecimal(0))) {
                        removeOrder(row);
                    } else {
                        Base.openTransaction();
                        SaleItem o = getSaleItem(row);
                        if (o != null) {
                            logDelete((Integer) o.getId(), o.getBigDecimal("amount"), b, o.getBigDecimal("amount_sent"));
                            o.updateQty(b);
                        }
                        Base.commitTransaction();
                        this.fireTableCellUpdated(row, 3);
                    }
                }
                break;
            case 6:
                Base.openTransaction();
                SaleItem si = getSaleItem(row);
                // The comment is saved as given, without validation or a change event.
                si.set("comment", val);
                si.saveIt();
                Base.commitTransaction();
                break;
        }
    }
    /**
     * Listeners for cancellations; all access goes through methods synchronized on this instance.
     */
    List<Observer> observers = new ArrayList<Observer>();

    public synchronized void addObserver(Observer obsrvr) {
        observers.add(obsrvr);
    }

    public synchronized void deleteObserver(Observer obsrvr) {
        observers.remove(obsrvr);
    }

    public synchronized void deleteObservers() {
        observers.clear();
    }

    public synchronized void notifyObservers() {
        notifyObservers(null);
    }

    public synchronized void notifyObservers(Object arg) {
        // Observers are called in registration order, each getting this model and arg.
        for (Observer o : observers) {
            o.update(this, arg);
        }
    }
}
