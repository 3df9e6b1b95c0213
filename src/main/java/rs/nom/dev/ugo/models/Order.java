/*
 * ActiveJDBC order tied to a table, caching that table's open sale items in orders.
 * getOrderForTable finds or creates the order, and refreshItems reloads the open items. placeOrder
 * either raises an existing line's amount or inserts a new priced line, then saves the order's
 * modified time and reloads. orders is current only after refreshItems.
 */
package rs.nom.dev.ugo.models;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.javalite.activejdbc.Model;

import rs.nom.dev.ugo.UgoConfig;
import rs.nom.dev.ugo.services.PricesService;

public class Order extends Model {

    // the open items of the table
    public List<SaleItem> orders = new ArrayList<>();

    public static Order getOrderForTable(Table t) {
        // The lowest id wins when a table has several orders. A new order is saved at once so item
        // rows have an id to point to.
        Order o = Order.findFirst("table_id = ? ORDER BY id", t.getId());
        if (o == null) {
            o = new Order();
            o.set("table_id", t.getId());
            o.setTimestamp("created", new Date());
            o.saveIt();
        }
        return o;
    }

    public void refreshItems() {
        // Open means not billed, not canceled, not assigned through osoba_id, and amount above
        // zero; zeroed lines drop out.
        orders = SaleItem.where("order_id = ? AND sale_id IS NULL AND canceled_by IS NULL AND amount > 0 AND osoba_id IS NULL", getId()).orderBy("id");
    }

    public SaleItem placeOrder(int productId, BigDecimal qty) {
        refreshItems();
        SaleItem item = null;
        // In restaurant mode every call makes its own line. Otherwise the first open line with the
        // same product is raised: amount 2 plus qty 1 becomes 3, and updateQty reprices it.
        if (!UgoConfig.readBoolGlobal("general.restoranski_mod")) {
            for (SaleItem si : orders) {
                if (si.getInteger("product_id") == productId) {
                    item = si;
                    break;
                }
            }
        }
        if (item != null) {
            item.updateQty(item.getBigDecimal("amount").add(qty));
        } else {
            Product product = Product.findById(productId);
            TaxGroup tax = TaxGroup.findById(product.get("tax_group_id"));
            BigDecimal price = PricesService.INSTANCE.getPrice(product);
            item = new SaleItem();
            // New lines start undiscounted, with price = base price × qty, both taxes copied from
            // the product's tax group, and nothing sent yet.
            item.set("order_id", getId(), "product_id", productId, "amount", qty,
                    "base_price", price, "discount_percent", BigDecimal.ZERO, "price", price.multiply(qty),
                    "tax_1", tax.get("tax_1"), "tax_2", tax.get("tax_2"), "amount_sent", BigDecimal.ZERO,
                    "slijed", 1, "delivery", 0);
            item.setTimestamp("date", new Date());
            item.saveIt();
        }
        setTimestamp("modified", new Date());
        saveIt();
        refreshItems();
        // Returns the freshly loaded copy of the line when it is still open; when it is not (e.g.
        // its amount dropped to zero or below), the in-memory item is returned.
        for (SaleItem si : orders) {
            if (si.getId().toString().equals(item.getId().toString())) {
                return si;
            }
        }
        return item;
    }
}
