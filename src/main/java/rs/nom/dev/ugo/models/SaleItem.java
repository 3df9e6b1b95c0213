/*
 * ActiveJDBC line of a table order. Changing the amount or discount recomputes the line price and
 * saves the row at once.
 */
package rs.nom.dev.ugo.models;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.javalite.activejdbc.Model;

public class SaleItem extends Model {

    public void updateQty(BigDecimal qty) {
        set("amount", qty);
        updatePrice();
    }

    public void updateDisc(BigDecimal pct) {
        set("discount_percent", pct);
        updatePrice();
    }

    // price = base_price * amount * (100 - discount) / 100, as the receipt prints it
    private void updatePrice() {
        // A null discount counts as zero. E.g. base 2.50, amount 3 and discount 10 give 2.50 × 3 ×
        // 90 / 100 = 6.75.
        BigDecimal disc = getBigDecimal("discount_percent") == null ? BigDecimal.ZERO : getBigDecimal("discount_percent");
        set("price", getBigDecimal("base_price").multiply(getBigDecimal("amount"))
                .multiply(new BigDecimal(100).subtract(disc)).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP));
        saveIt();
    }
}
