/*
 * Builds the printable text of reports, receipts, order tickets and issue slips by running SQL
 * over sales, sale items, products, articles, receivings and control tables through ActiveJDBC's
 * Base, then formatting the rows into 40-character-wide lines with marker lines that begin with
 * @@. The report methods share static helpers: vratiGraniceRacuna turns a datetime range into a
 * min/max sale id range, makeDailyReportHlp and rekapitHlp produce per-tax-group blocks for an id
 * range, and makeOneDay and makeRekapit pass a four-slot Object array (text, total, PDV sum, PNP
 * sum) through those helpers so totals accumulate across days and users. The duty.free global
 * setting switches each tax formula between using tax_1 and tax_2 together and using tax_2 alone.
 * Every query goes through Base, so a database connection must already be open on the calling
 * thread. mkPreview strips the marker lines for on-screen display.
 */
package rs.nom.dev.ugo.print;

import static rs.nom.dev.ugo.util.Utils.dateFormat;
import static rs.nom.dev.ugo.util.Utils.exists;
import static rs.nom.dev.ugo.util.Utils.wrap39;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.javalite.activejdbc.Base;

import rs.nom.dev.ugo.UgoConfig;
import rs.nom.dev.ugo.models.Article;
import rs.nom.dev.ugo.models.ControlNs;
import rs.nom.dev.ugo.models.ControlNsDetails;
import rs.nom.dev.ugo.models.Customer;
import rs.nom.dev.ugo.models.PaymentType;
import rs.nom.dev.ugo.models.Printer;
import rs.nom.dev.ugo.models.Product;
import rs.nom.dev.ugo.models.ProductItem;
import rs.nom.dev.ugo.models.Receiving;
import rs.nom.dev.ugo.models.ReceivingItem;
import rs.nom.dev.ugo.models.Sale;
import rs.nom.dev.ugo.models.SaleItem;
import rs.nom.dev.ugo.models.Setting;
import rs.nom.dev.ugo.models.Slijed;
import rs.nom.dev.ugo.models.Supplier;
import rs.nom.dev.ugo.models.Table;
import rs.nom.dev.ugo.models.TaxGroup;
import rs.nom.dev.ugo.models.User;
import rs.nom.dev.ugo.util.Utils;

public class AsciiDocMakerHR implements IDocMaker {
    /**
     * Builds the tax recap block for sales whose id lies in [start, end], optionally limited to
     * one user. Each SUM extracts the tax part from gross item prices: with duty.free it is
     * price*tax/(100+tax_1+tax_2), so a 128.00 item with tax_1 25 and tax_2 3 contributes PDV
     * 25.00, PNP 3.00 and base 100.00. Groups whose summed tax is zero are left out, so a range
     * without taxed items yields an empty string.
     */
    private static String porezRekapit(int start, int end, User user) {
        String text = "";
        String operater = user != null ? "AND sales.user_id=" + user.getInteger("id") + " " : ""; // one operator's receipts
        //pdv
        if (UgoConfig.readBoolGlobal("duty.free")) {
            // Outer pass: one row per distinct tax_1 rate. For each nonzero one, the query below
            // splits the same items by tax_2 to print base, PDV and PNP under that rate line.
            String sql = "SELECT sale_items.tax_1 as pdv, SUM(sale_items.price*(sale_items.tax_1)/(100+sale_items.tax_1+sale_items.tax_2)) as tax FROM sale_items LEFT JOIN sales ON sale_items.sale_id=sales.id LEFT JOIN products ON sale_items.product_id=products.id WHERE sales.id >='" + start + "' AND sales.id <='" + end + "' " + operater +
                    "GROUP BY sale_items.tax_1 ORDER BY products.tax_group_id, products.name;"
                    ;
            // Base.findAll returns one Map per result row, keyed by the column aliases used in the
            // SELECT (pdv, tax).
            List<Map> por = Base.findAll(sql);
            for (Map p : por) {
                // The cast relies on the driver returning SUM as BigDecimal; compareTo is used
                // instead of equals so that 0 and 0.00 both count as zero, since BigDecimal.equals
                // also compares scale.
                if (BigDecimal.ZERO.compareTo((BigDecimal) p.get("tax")) != 0) {
                    text += String.format("PDV %5.2f%%:  %-20.2f\n", p.get("pdv"), p.get("tax"));

                    // The current tax_1 value is added as a filter, so each breakdown covers only
                    // the items taxed at the rate printed just above it, grouped again by tax_2.
                    sql = "SELECT SUM(sale_items.price*100/(100+sale_items.tax_1+sale_items.tax_2)) as base, " +
                            "SUM(sale_items.price*(sale_items.tax_2)/(100+sale_items.tax_1+sale_items.tax_2)) as pnp," +
                            "SUM(sale_items.price*(sale_items.tax_1)/(100+sale_items.tax_1+sale_items.tax_2)) as pdv FROM sale_items LEFT JOIN sales ON sale_items.sale_id=sales.id" +
                            " LEFT JOIN products ON sale_items.product_id=products.id " +
                            "WHERE sales.id >='" + start + "' AND sales.id <='" + end + "' " + operater +
                            "AND sale_items.tax_1=" + p.get("pdv") + " " +
                            "GROUP BY sale_items.tax_2 ORDER BY products.tax_group_id, products.name;";
                    List<Map> pp = Base.findAll(sql);
                    // Column header for the breakdown rows; the widths 13, 12 and 12 in the format
                    // below keep the three values under these labels.
                    text += "Osnovica     PDV         PNP\n";
                    
                    for (Map r : pp) {
                        text += String.format("%-13.2f%-12.2f%-12.2f\n", r.get("base"), r.get("pdv"), r.get("pnp"));
                    }
                }
            }
//pnp
            sql = "SELECT sale_items.tax_2 as pnp, SUM(sale_items.price*(sale_items.tax_2)/(100+sale_items.tax_1+sale_items.tax_2)) as tax FROM sale_items LEFT JOIN sales ON sale_items.sale_id=sales.id LEFT JOIN products ON sale_items.product_id=products.id WHERE sales.id >='" + start + "' AND sales.id <='" + end + "' " + operater +
                    "GROUP BY sale_items.tax_2 ORDER BY products.tax_group_id, products.name;";
            // Second pass lists PNP per distinct tax_2 regardless of tax_1, so one item counts
            // both in its PDV group above and in its PNP group here.
            por = Base.findAll(sql);
            for (Map p : por) {
                if (BigDecimal.ZERO.compareTo((BigDecimal) p.get("tax")) != 0) {
                    text += String.format("PNP %5.2f%%:  %-20.2f\n", p.get("pnp"), p.get("tax"));
                }
            }
        } else {
//pnp
            String sql = "SELECT sale_items.tax_2 as pnp, SUM(sale_items.price*(sale_items.tax_2)/(100+sale_items.tax_2)) as tax FROM sale_items LEFT JOIN sales ON sale_items.sale_id=sales.id LEFT JOIN products ON sale_items.product_id=products.id WHERE sales.id >='" + start + "' AND sales.id <='" + end + "' " + operater +
                    "GROUP BY sale_items.tax_2 ORDER BY products.tax_group_id, products.name;";
            // Without duty.free tax_1 is ignored and the gross price is divided by (100+tax_2)
            // only: a 103.00 item with tax_2 3 contributes 3.00 PNP.
            List<Map> por = Base.findAll(sql);
            for (Map p : por) {
                if (BigDecimal.ZERO.compareTo((BigDecimal) p.get("tax")) != 0) {
                    // The amount is right-aligned in 28 characters here, unlike the left-aligned
                    // 20-character field of the duty.free branch.
                    text += String.format("PNP %5.2f%%: %28.2f\n", p.get("pnp"), p.get("tax"));
                }
            }
        }
        // The block is appended by callers after their grand total line; it carries no header or
        // separator of its own.
        return text;
    }



    /**
     * Produces one block of the daily report for sale ids sliderFrom..sliderTo, optionally for one
     * user. Four queries, identical except for the bound payment_types.type value, return rows per
     * payment type and tax group; the rows are printed under four headings and summed. Returns an
     * Object[4]: [0] text, [1] total of all printed rows, [2] PDV total, [3] PNP total. PDV stays
     * zero when duty.free is off, and with cashOnly only the type 2 section is printed and counted
     * although all four queries still run.
     */
    private static Object[] makeDailyReportHlp(User user, int sliderFrom, int sliderTo, boolean cashOnly) {
        String text = "";
        // Per-section subtotals, each printed under its own section; suma collects every printed
        // row across sections.
        BigDecimal sumaGotovina = BigDecimal.ZERO;
        BigDecimal sumaKartice = BigDecimal.ZERO;
        BigDecimal sumaVirmanski = BigDecimal.ZERO;
        BigDecimal sumaOstalo = BigDecimal.ZERO;
        BigDecimal suma = BigDecimal.ZERO;
        // PDV and PNP totals over all printed sections, returned to the caller in slots 2 and 3.
        BigDecimal sumaPDV = BigDecimal.ZERO;
        BigDecimal sumaPNP = BigDecimal.ZERO;
        String sql;
        
        
        
        // duty.free picks the query that also extracts PDV from tax_1; the other query yields only
        // PNP. The printing branches below must match this choice, because only the duty.free
        // branches read the pdv column.
        if(UgoConfig.readBoolGlobal("duty.free")){ 
            sql = "SELECT payment_types.name,tax_groups.name AS tgname, " +
                    "SUM(sale_items.price) AS group_price, " +
                    "SUM(sale_items.price*sale_items.tax_1/(100+sale_items.tax_1+sale_items.tax_2)) as pdv," +
                    "SUM(sale_items.price*sale_items.tax_2/(100+sale_items.tax_1+sale_items.tax_2)) as pnp " +
                    "FROM sale_items LEFT JOIN sales ON sale_items.sale_id=sales.id " +
                    "LEFT JOIN products ON sale_items.product_id=products.id " +
                    "LEFT JOIN tax_groups ON products.tax_group_id=tax_groups.id " +
                    "LEFT JOIN payment_types ON sales.payment_type_id=payment_types.id " +
                    "WHERE payment_types.type=?  " +
                    "AND sales.id >='" + sliderFrom + "' AND sales.id <='" + sliderTo + "' " +
                    (user != null ? "AND sales.user_id=" + user.getInteger("id") + " " : "") +
                    "GROUP BY payment_types.id,products.tax_group_id ORDER BY products.tax_group_id, products.name;";
        }else{
            sql = "SELECT payment_types.name,tax_groups.name AS tgname, " +
                    "SUM(sale_items.price) AS group_price," +
                    "SUM(sale_items.price*sale_items.tax_2/(100+sale_items.tax_2)) as pnp " +
                    "FROM sale_items LEFT JOIN sales ON sale_items.sale_id=sales.id " +
                    "LEFT JOIN products ON sale_items.product_id=products.id " +
                    "LEFT JOIN tax_groups ON products.tax_group_id=tax_groups.id " +
                    "LEFT JOIN payment_types ON sales.payment_type_id=payment_types.id " +
                    "WHERE payment_types.type=?  " +
                    "AND sales.id >='" + sliderFrom + "' AND sales.id <='" + sliderTo + "' " +
                    (user != null ? "AND sales.user_id=" + user.getInteger("id") + " " : "") +
                    "GROUP BY payment_types.id,products.tax_group_id ORDER BY products.tax_group_id, products.name;;";
        }
        // The ? in WHERE payment_types.type=? is bound here. Type 2 rows are printed under the
        // Gotovinski promet heading, 4 under Virmanski, 1 under Gotovinski (Kartično) and 3 under
        // Ostalo.
        List<Map> got = Base.findAll(sql, 2);
        List<Map> vir = Base.findAll(sql, 4);
        List<Map> kar = Base.findAll(sql, 1);
        List<Map> ostalo = Base.findAll(sql, 3);

        sumaGotovina = BigDecimal.ZERO;
        sumaKartice = BigDecimal.ZERO;
        sumaVirmanski = BigDecimal.ZERO;
        sumaOstalo = BigDecimal.ZERO;
        
        text += "========================================\n";
        text += "----------------------------------------\n";
        // Lines that start with @@ are markers embedded in the text; mkPreview removes them for
        // display.
        text += "@@H2\nGotovinski promet (novčanice/kovanice)\n@@N\n";
        
        if(UgoConfig.readBoolGlobal("duty.free")){
            // Header widths match the format below: 10-character name, then PDV, PNP and total
            // right-aligned in 9, 8 and 10 columns.
            text+= "Opis           PDV       PNP      Ukupno\n";
            text += "----------------------------------------\n";
            for (Map x : got) {
                // %-10.10s pads or cuts the tax group name to exactly 10 characters; the comma
                // flag adds the default locale's grouping separators to the amounts.
                text += String.format("%-10.10s %,9.2f %,8.2f %,10.2f\n", x.get("tgname"),x.get("pdv"),x.get("pnp"), x.get("group_price"));
                        // Each row adds to both the grand total and this section's subtotal, so
                        // suma ends equal to the sum of the printed section subtotals.
                        suma = suma.add((BigDecimal) x.get("group_price"));
                        sumaGotovina = sumaGotovina.add((BigDecimal) x.get("group_price"));
                        sumaPDV = sumaPDV.add((BigDecimal) x.get("pdv"));
                        sumaPNP = sumaPNP.add((BigDecimal) x.get("pnp"));
                    }
            text += "----------------------------------------\n";
            // %29.2f right-aligns the subtotal so that the 11 characters of "Ukupno kn: " plus 29
            // fill the 40-character line.
            text += String.format("Ukupno kn: %29.2f\n\n", sumaGotovina);
        }else {
            text+= "Opis                        PNP   Ukupno\n";
            text += "----------------------------------------\n";
            for (Map x : got) {
                // %-22.10s cuts the name to 10 characters but pads it to 22 so the PNP and total
                // columns line up under the header above.
                text += String.format("%-22.10s %8.2f %8.2f\n", x.get("tgname"), x.get("pnp"), x.get("group_price"));
                        suma = suma.add((BigDecimal) x.get("group_price"));
                        sumaGotovina = sumaGotovina.add((BigDecimal) x.get("group_price"));
                        sumaPNP = sumaPNP.add((BigDecimal) x.get("pnp"));
                    }
            text += "----------------------------------------\n";
            text += String.format("Ukupno kn: %29.2f\n\n", sumaGotovina);
        }
        // cashOnly ends the block after the cash section; the transfer, card and Ostalo rows
        // fetched above are then neither printed nor added to any sum.
        if(!cashOnly){
            text += "----------------------------------------\n";
            text += "@@H2\nVirmanski Transakcijski račun\n@@N\n";
            if(UgoConfig.readBoolGlobal("duty.free")){
                text+= "Opis           PDV       PNP      Ukupno\n";
                text += "----------------------------------------\n";
                for (Map x : vir) {
                    text += String.format("%-10.10s %,9.2f %,8.2f %,10.2f\n", x.get("tgname"),x.get("pdv"),x.get("pnp"), x.get("group_price"));
                            suma = suma.add((BigDecimal) x.get("group_price"));
                            sumaVirmanski = sumaVirmanski.add((BigDecimal) x.get("group_price"));
                            sumaPDV = sumaPDV.add((BigDecimal) x.get("pdv"));
                            sumaPNP = sumaPNP.add((BigDecimal) x.get("pnp"));
                        }
                text += "----------------------------------------\n";
                text += String.format("Ukupno kn: %29.2f\n\n", sumaVirmanski);
            }else {
                text+= "Opis                        PNP   Ukupno\n";
                text += "----------------------------------------\n";
                for (Map x : vir) {
                    text += String.format("%-22.10s %8.2f %8.2f\n", x.get("tgname"), x.get("pnp"), x.get("group_price"));
                            suma = suma.add((BigDecimal) x.get("group_price"));
                            sumaVirmanski = sumaVirmanski.add((BigDecimal) x.get("group_price"));
                            sumaPNP = sumaPNP.add((BigDecimal) x.get("pnp"));
                        }
                text += "----------------------------------------\n";
                text += String.format("Ukupno kn: %29.2f\n\n", sumaVirmanski);
            }

            text += "----------------------------------------\n";
            text += "@@H2\nGotovinski (Kartično)\n@@N\n";
            if(UgoConfig.readBoolGlobal("duty.free")){
                text+= "Opis           PDV       PNP      Ukupno\n";
                text += "----------------------------------------\n";
                for (Map x : kar) {
                    text += String.format("%-10.10s %,9.2f %,8.2f %,10.2f\n", x.get("tgname"),x.get("pdv"),x.get("pnp"), x.get("group_price"));
                            suma = suma.add((BigDecimal) x.get("group_price"));
                            sumaKartice = sumaKartice.add((BigDecimal) x.get("group_price"));
                            sumaPDV = sumaPDV.add((BigDecimal) x.get("pdv"));
                            sumaPNP = sumaPNP.add((BigDecimal) x.get("pnp"));
                        }
                text += "----------------------------------------\n";
                text += String.format("Ukupno kn: %29.2f\n\n", sumaKartice);
            }else {
                text+= "Opis                        PNP   Ukupno\n";
                text += "----------------------------------------\n";
                for (Map x : kar) {
                    text += String.format("%-22.10s %8.2f %8.2f\n", x.get("tgname"), x.get("pnp"), x.get("group_price"));
                            suma = suma.add((BigDecimal) x.get("group_price"));
                            sumaKartice = sumaKartice.add((BigDecimal) x.get("group_price"));
                            sumaPNP = sumaPNP.add((BigDecimal) x.get("pnp"));
                        }
                text += "----------------------------------------\n";
                text += String.format("Ukupno kn: %29.2f\n\n", sumaKartice);
            }
            text += "----------------------------------------\n";
            text += "@@H2\nOstalo\n@@N\n";
            if(UgoConfig.readBoolGlobal("duty.free")){
                text+= "Opis           PDV       PNP      Ukupno\n";
                text += "----------------------------------------\n";
                for (Map x : ostalo) {
                    text += String.format("%-10.10s %,9.2f %,8.2f %,10.2f\n", x.get("tgname"),x.get("pdv"),x.get("pnp"), x.get("group_price"));
                            suma = suma.add((BigDecimal) x.get("group_price"));
                            sumaOstalo = sumaOstalo.add((BigDecimal) x.get("group_price"));
                            sumaPDV = sumaPDV.add((BigDecimal) x.get("pdv"));
                            sumaPNP = sumaPNP.add((BigDecimal) x.get("pnp"));
                        }
                text += "----------------------------------------\n";
                text += String.format("Ukupno kn: %29.2f\n\n", sumaOstalo);
            }else {
                text+= "Opis                        PNP   Ukupno\n";
                text += "----------------------------------------\n";
                for (Map x : ostalo) {
                    text += String.format("%-22.10s %8.2f %8.2f\n", x.get("tgname"), x.get("pnp"), x.get("group_price"));
                            suma = suma.add((BigDecimal) x.get("group_price"));
                            sumaOstalo = sumaOstalo.add((BigDecimal) x.get("group_price"));
                            sumaPNP = sumaPNP.add((BigDecimal) x.get("pnp"));
                        }
                text += "----------------------------------------\n";
                text += String.format("Ukupno kn: %29.2f\n\n", sumaOstalo);
            }
        }
        // The slot order is fixed: makeOneDay reads slot 0 as String and slots 1 to 3 as
        // BigDecimal.
        Object[] x = new Object[4];
        x[0]=text;
        x[1]=suma;
        x[2]=sumaPDV;
        x[3]=sumaPNP;

        return x;
    }
    /**
     * Maps a datetime range onto sale ids: returns {min id, max id} of sales with from <= date <=
     * to, optionally for one user. Both bounds are formatted down to the second, so the range is
     * inclusive at both ends. When no sale matches, MIN and MAX come back null, neither instanceof
     * branch applies and both slots stay 0, giving the id range 0..0.
     */
    private static int[] vratiGraniceRacuna(Date from,Date to, User user){
        String dfrom = new SimpleDateFormat("yyyy-MM-dd").format(from);
        String dto = new SimpleDateFormat("yyyy-MM-dd").format(to);
        
                // The datetime form replaces the day-only strings built above, so the time part of
                // from and to is used in the comparison.
                dfrom =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(from);
        dto =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(to);
        
        int[] ret = new int[2];
        
        // mp always has exactly one row because the query aggregates without GROUP BY.
        List<Map> mp = Base.findAll("select min(sales.id) as minr,max(sales.id) as maxr FROM sales where `sales`.`date` >='" + dfrom + "' AND `sales`.`date` <='" + dto + "' "+ (user != null ? "AND sales.user_id=" + user.getInteger("id") + " " : ""));        
        Object mm = mp.get(0).get("minr");
        Object MM = mp.get(0).get("maxr");
        
        
        // The aggregate can arrive as Integer or Long depending on the column type and driver;
        // both are narrowed to int, and any other type leaves the slot at 0.
        if(mm instanceof Integer)
        ret[0] = (Integer)mm;
        else if (mm instanceof Long)
            ret[0] = ((Long)mm).intValue();
        if(MM instanceof Integer)
            ret[1] = (Integer)MM;
        else if (MM instanceof Long)
            ret[1] = ((Long)MM).intValue();
        return ret;
    }
    /**
     * Appends one block to the shared accumulator y (text, total, PDV, PNP) for sale ids
     * rangeFrom..rangeTo. With waiterGroupChecked each user gets a sub-block headed by full_name,
     * but only users whose block total is nonzero are appended, so users without sales in the
     * range are left out. Otherwise one block is built for user, where null means all users, and
     * appended even when it is empty.
     */
    private static void makeOneDay(Object[] y,User user,boolean waiterGroupChecked,int rangeFrom,int rangeTo, boolean cashOnly){
        
                    if(waiterGroupChecked) {
                        List<User> allUsers = User.findAll();
                        for (User u : allUsers) {
                            Object[] x = makeDailyReportHlp(u, rangeFrom, rangeTo, cashOnly);
                            BigDecimal tmp = (BigDecimal) x[1];
                            if (tmp.compareTo(BigDecimal.ZERO) != 0) {
                                y[1] = ((BigDecimal) y[1]).add(tmp);
                                // The user's name heading is written before the block text, so
                                // every appended sub-block is labelled.
                                y[0] = (String) y[0] + "@@H2\n" + u.getString("full_name") + "\n@@N\n" + (String) x[0]; 
                                y[2] = ((BigDecimal) y[2]).add((BigDecimal) x[2]);
                                y[3] = ((BigDecimal) y[3]).add((BigDecimal) x[3]);                                
                            }
                        }
                    } else {
                        // user may be null here; makeDailyReportHlp then drops the user filter and
                        // no name heading is written.
                        Object x[] = makeDailyReportHlp(user, rangeFrom, rangeTo, cashOnly);
                        if (user != null) {
                            y[0] = (String) y[0] + "@@H2\n" + user.getString("full_name") + "\n@@N\n";
                        }
                        y[0] = (String) y[0] + (String) x[0];
                        y[1] = ((BigDecimal) y[1]).add((BigDecimal) x[1]);
                        y[2] = ((BigDecimal) y[2]).add((BigDecimal) x[2]);
                        y[3] = ((BigDecimal) y[3]).add((BigDecimal) x[3]);
                    } 
        
        
    }

    /**
     * Daily report with an X or Z heading. With dn the sale id range is derived from the from/to
     * datetimes and the sliders passed in are overwritten; without dn the slider range is used as
     * given. Blocks are appended through makeOneDay, per day in dn mode, then the grand total and
     * the porezRekapit recap over the whole id range follow.
     */
    @Override
    public String makeDailyReport(Date from, Date to, User user, boolean waiterGroupChecked, int sliderFrom, int sliderTo, boolean dn,int x_z, boolean cashOnly) {
        String text = "";

        BigDecimal suma = BigDecimal.ZERO;
        BigDecimal sumaPDV = BigDecimal.ZERO;
        BigDecimal sumaPNP = BigDecimal.ZERO;

            // Scans the settings for general.placeid, stopping at the first match; if none
            // matches, temp is left on the last setting read.
            List<Setting> list = Setting.findAll();
            ListIterator iterator = list.listIterator();
            Setting temp = new Setting();
            String genName = "general.placeid";
            while (iterator.hasNext()) {
                temp = (Setting) iterator.next();
                if (temp.getString("name").equals(genName)) break;
            }
            String placeid = temp.get("value").toString();
        text += commonHeaderString();
        text += "Poslovnica: "+ placeid + "\n";
        text += "----------------------------------------\n";
        text += "@@H2\n";
        // x_z 0 prints (X), any other value (Z); nothing else in this method depends on it.
        if (x_z == 0){
            text += "Dnevni promet (X)\n";
        }else{
            text += "Dnevni promet (Z)\n";
        }



        if (dn) {
            // The period line is printed only when the two datetimes differ.
            if(!from.equals(to))
                text += "Period \nod " + dateFormat.format(from) + " do " + dateFormat.format(to) + "\n";
            // Overwriting the sliders makes the "Brojevi računa" line and the final porezRekapit
            // use the id range of the whole period.
            int []g = vratiGraniceRacuna(from, to, user);
            sliderFrom = g[0];
            sliderTo = g[1];
        }
        // In dn mode these are the ids of the whole period, even though the blocks below are per
        // day.
        text += "Brojevi računa od " + sliderFrom + " do " + sliderTo + "\n";
        text += "@@NL\n";
        
        // report text and running totals (sum, PDV, PNP), filled in by makeOneDay
        Object[] xx = new Object[4];
        xx[0] = text;
        xx[1] = suma;
        xx[2] = sumaPDV;
        xx[3] = sumaPNP;

        
        // In dn mode the period is printed day by day with DATUM lines; without dn the whole id
        // range becomes one block without a date line.
        if(dn){
            Calendar fr,tt;
            fr = Calendar.getInstance();
            tt = Calendar.getInstance();
            fr.setTime(from);
            tt.setTime(to);
            Calendar tmpCal = Calendar.getInstance();
            tmpCal.setTime(from);
            Date tmpCalFrom = null;
            Date tmpCalTill = null;
            
            // Both ends fall on the same calendar day, so one block covers the exact from..to
            // window.
            if(DateUtils.isSameDay(fr, tt)){
                xx[0] += "========================================\n";
                xx[0] += "DATUM: "+dateFormat.format(fr.getTime())+"\n";
                int [] g = vratiGraniceRacuna(fr.getTime(), tt.getTime(), user);
                makeOneDay(xx, user, waiterGroupChecked, g[0], g[1], cashOnly);
                xx[0] += "========================================\n";
            }else{
                // Walks day by day; each pass covers from the later of midnight and from to the
                // earlier of 23:59:59 and to. Example: from the 10th at 14:00 to the 12th at 06:00
                // yields 10th 14:00 to 23:59:59, 11th 00:00 to 23:59:59 and 12th 00:00 to 06:00;
                // on the third pass the ceiling, the 13th at 00:00, is after to, so the loop
                // stops.
                boolean running = true;
                while(running){
                    if ( DateUtils.truncate(tmpCal,Calendar.DAY_OF_MONTH).before(fr))
                        tmpCalFrom = fr.getTime();
                    else
                        tmpCalFrom = DateUtils.truncate(tmpCal,Calendar.DAY_OF_MONTH).getTime();
                    
                    // Stopping when the ceiling equals to also ends the walk when to lies exactly
                    // at midnight; the last window then ends at to.
                    if(DateUtils.ceiling(tmpCal,Calendar.DAY_OF_MONTH).after(tt) || DateUtils.ceiling(tmpCal,Calendar.DAY_OF_MONTH).equals(tt) ){
                        tmpCalTill = tt.getTime();
                        running = false;
                    }else
                        tmpCalTill = DateUtils.addSeconds(DateUtils.ceiling(tmpCal,Calendar.DAY_OF_MONTH).getTime(), -1);
                    xx[0] += "========================================\n";
                    xx[0] += "DATUM: "+dateFormat.format(tmpCalFrom.getTime())+"\n";
                    // Each day gets its own id range; a day without sales gets 0..0 and prints an
                    // empty block.
                    int [] g = vratiGraniceRacuna(tmpCalFrom, tmpCalTill, user);
                    makeOneDay(xx, user, waiterGroupChecked, g[0], g[1], cashOnly);
                    xx[0] += "========================================\n";
                    
                    // tmpCal keeps its time of day while advancing, but only its day matters
                    // because truncate and ceiling are applied to it.
                    tmpCal.setTime(DateUtils.addDays(tmpCal.getTime(), 1));
                }                
                
            }
        }else{
            makeOneDay(xx, user, waiterGroupChecked, sliderFrom, sliderTo, cashOnly);            
        }
        // makeOneDay mutated xx in place, so the final text and totals are read back from it.
        text = (String)xx[0];
        suma = (BigDecimal)xx[1];
        sumaPDV = (BigDecimal)xx[2];
        sumaPNP = (BigDecimal)xx[3];

        text += "========================================\n";
        // The grand total sums every block, across days and across users in waiter-group mode.
        text += String.format("\n\nU K U P N O ................ %11.2f\n", suma);

        // Passing null when waiterGroupChecked makes the recap cover every user's receipts; the id
        // range is sliderFrom..sliderTo, which in dn mode spans the whole period.
        text += porezRekapit(sliderFrom, sliderTo, waiterGroupChecked ? null : user); // the operator's own receipts
        // The cash float from general.polog_blagajne is printed exactly as stored.
        text += "Polog novčanica/kovanica:" + UgoConfig.readGlobal("general.polog_blagajne") + "kn\n";
        text += "@@C\n";
        return text;
    }
    /**
     * Payment-type report for whole calendar days: DATE(sales.date) is compared with yyyy-MM-dd
     * strings, so both end days are included entirely whatever the time part of from and to. It
     * uses the same four-section layout as makeDailyReportHlp, over all users and without a
     * cash-only option, and ends with separate PDV and PNP totals.
     */
    @Override
    public String makePayTypeReport(Date from, Date to) {
        String text = "";
        text += commonHeaderString();
        text += "----------------------------------------\n";
        text += "PREGLED PO NAČINU PLAĆANJA\n";
        text += "Od " + dateFormat.format(from) + " do " + dateFormat.format(to) + "\n";
        
        BigDecimal sumaGotovina = BigDecimal.ZERO;
        BigDecimal sumaKartice = BigDecimal.ZERO;
        BigDecimal sumaVirmanski = BigDecimal.ZERO;
        BigDecimal sumaOstalo = BigDecimal.ZERO;
        BigDecimal suma = BigDecimal.ZERO;
        BigDecimal sumaPDV = BigDecimal.ZERO;
        BigDecimal sumaPNP = BigDecimal.ZERO;
        String dfrom = new SimpleDateFormat("yyyy-MM-dd").format(from);
        String dto = new SimpleDateFormat("yyyy-MM-dd").format(to);
        String sql;

        if(UgoConfig.readBoolGlobal("duty.free")){ 
            sql = "SELECT payment_types.name,tax_groups.name AS tgname, " +
                        "sales.date AS sdate, "+
                        "SUM(sale_items.price) AS group_price, " +
                        "SUM(sale_items.price*sale_items.tax_1/(100+sale_items.tax_1+sale_items.tax_2)) as pdv," +
                        "SUM(sale_items.price*sale_items.tax_2/(100+sale_items.tax_1+sale_items.tax_2)) as pnp " +
                        "FROM sale_items LEFT JOIN sales ON sale_items.sale_id=sales.id " +
                        "LEFT JOIN products ON sale_items.product_id=products.id " +
                        "LEFT JOIN tax_groups ON products.tax_group_id=tax_groups.id " +
                        "LEFT JOIN payment_types ON sales.payment_type_id=payment_types.id " +
                        "WHERE payment_types.type=? " +
                        "AND DATE(`sales`.`date`) >='" + dfrom + "' AND DATE(`sales`.`date`) <='" + dto + "' " +
                        "GROUP BY payment_types.id,products.tax_group_id ORDER BY products.tax_group_id, products.name;";
        }else{
            sql = "SELECT payment_types.name,tax_groups.name AS tgname, " +
                    "sales.date AS sdate, "+
                    "SUM(sale_items.price) AS group_price," +
                    "SUM(sale_items.price*sale_items.tax_2/(100+sale_items.tax_2)) as pnp " +
                    "FROM sale_items LEFT JOIN sales ON sale_items.sale_id=sales.id " +
                    "LEFT JOIN products ON sale_items.product_id=products.id " +
                    "LEFT JOIN tax_groups ON products.tax_group_id=tax_groups.id " +
                    "LEFT JOIN payment_types ON sales.payment_type_id=payment_types.id " +
                    "WHERE payment_types.type=? " +
                    "AND DATE(`sales`.`date`) >='" + dfrom + "' AND DATE(`sales`.`date`) <='" + dto + "' " +
                    "GROUP BY payment_types.id,products.tax_group_id ORDER BY products.tax_group_id, products.name;;";
    }
        // Same binding as the daily report: 2, 4, 1 and 3 fill the four sections in the order they
        // are printed below.
        List<Map> got = Base.findAll(sql, 2);
        List<Map> vir = Base.findAll(sql, 4);
        List<Map> kar = Base.findAll(sql, 1);
        List<Map> ostalo = Base.findAll(sql, 3);

       
        text += "@@H2\nGotovinski promet (novčanice/kovanice)\n@@N\n";
        
        if(UgoConfig.readBoolGlobal("duty.free")){ 
            text+= "Opis           PDV       PNP      Ukupno\n";
            text += "----------------------------------------\n";
            for (Map x : got) {
                text += String.format("%-10.10s %,9.2f %,8.2f %,10.2f\n", x.get("tgname"),x.get("pdv"),x.get("pnp"), x.get("group_price"));
                        suma = suma.add((BigDecimal) x.get("group_price"));
                        sumaGotovina = sumaGotovina.add((BigDecimal) x.get("group_price"));
                        sumaPDV = sumaPDV.add((BigDecimal) x.get("pdv"));
                        sumaPNP = sumaPNP.add((BigDecimal) x.get("pnp"));
                    }
            text += "----------------------------------------\n";
            text += String.format("Ukupno kn: %29.2f\n\n", sumaGotovina);
        }else {
            // Without duty.free this report uses its own layout: name cut to 10 characters, PNP in
            // 15 and total in 13 columns.
            text+= "Opis           PNP                Ukupno\n";
            text += "----------------------------------------\n";
            for (Map x : got) {
                text += String.format("%-10.10s %,15.2f %13.2f\n", x.get("tgname"), x.get("pnp"), x.get("group_price"));
                        suma = suma.add((BigDecimal) x.get("group_price"));
                        sumaGotovina = sumaGotovina.add((BigDecimal) x.get("group_price"));

                        sumaPNP = sumaPNP.add((BigDecimal) x.get("pnp"));
                    }
            text += "----------------------------------------\n";
            text += String.format("Ukupno kn: %29.2f\n\n", sumaGotovina);
        }


        text += "========================================\n";
        text += "@@H2\nVirmanski  Transakcijski račun\n@@N\n";
        if(UgoConfig.readBoolGlobal("duty.free")){ 
            text+= "Opis           PDV       PNP      Ukupno\n";
            text += "----------------------------------------\n";
            for (Map x : vir) {
                text += String.format("%-10.10s %,9.2f %,8.2f %,10.2f\n", x.get("tgname"),x.get("pdv"),x.get("pnp"), x.get("group_price"));
                        suma = suma.add((BigDecimal) x.get("group_price"));
                        sumaVirmanski = sumaVirmanski.add((BigDecimal) x.get("group_price"));
                        sumaPDV = sumaPDV.add((BigDecimal) x.get("pdv"));
                        sumaPNP = sumaPNP.add((BigDecimal) x.get("pnp"));
                    }
            text += "----------------------------------------\n";
            text += String.format("Ukupno kn: %29.2f\n\n", sumaVirmanski);
        }else {
            text+= "Opis           PNP                Ukupno\n";
            text += "----------------------------------------\n";
            for (Map x : vir) {
                text += String.format("%-10.10s %,15.2f %13.2f\n", x.get("tgname"), x.get("pnp"), x.get("group_price"));
                        suma = suma.add((BigDecimal) x.get("group_price"));
                        sumaVirmanski = sumaVirmanski.add((BigDecimal) x.get("group_price"));
                        sumaPNP = sumaPNP.add((BigDecimal) x.get("pnp"));
                    }
            text += "----------------------------------------\n";
            text += String.format("Ukupno kn: %29.2f\n\n", sumaVirmanski);
        }

        text += "========================================\n";
        text += "@@H2\nGotovinski (Kartično)\n@@N\n";
        if(UgoConfig.readBoolGlobal("duty.free")){ 
            text+= "Opis           PDV       PNP      Ukupno\n";
            text += "----------------------------------------\n";
            for (Map x : kar) {
                text += String.format("%-10.10s %,9.2f %,8.2f %,10.2f\n", x.get("tgname"),x.get("pdv"),x.get("pnp"), x.get("group_price"));
                        suma = suma.add((BigDecimal) x.get("group_price"));
                        sumaKartice = sumaKartice.add((BigDecimal) x.get("group_price"));
                        sumaPDV = sumaPDV.add((BigDecimal) x.get("pdv"));
                        sumaPNP = sumaPNP.add((BigDecimal) x.get("pnp"));
                    }
            text += "----------------------------------------\n";
            text += String.format("Ukupno kn: %29.2f\n\n", sumaKartice);
        } else {
            text+= "Opis           PNP                Ukupno\n";
            text += "----------------------------------------\n";
            for (Map x : kar) {
                text += String.format("%-10.10s %,15.2f %13.2f\n", x.get("tgname"), x.get("pnp"), x.get("group_price"));
                        suma = suma.add((BigDecimal) x.get("group_price"));
                        sumaKartice = sumaKartice.add((BigDecimal) x.get("group_price"));
                        sumaPNP = sumaPNP.add((BigDecimal) x.get("pnp"));
                    }
            text += "----------------------------------------\n";
            text += String.format("Ukupno kn: %29.2f\n\n", sumaKartice);
        }

        text += "========================================\n";
        text += "@@H2\nOstalo\n@@N\n";
        if(UgoConfig.readBoolGlobal("duty.free")){
            text+= "Opis           PDV       PNP      Ukupno\n";
            text += "----------------------------------------\n";
            for (Map x : ostalo) {
                text += String.format("%-10.10s %,9.2f %,8.2f %,10.2f\n", x.get("tgname"),x.get("pdv"),x.get("pnp"), x.get("group_price"));
                        suma = suma.add((BigDecimal) x.get("group_price"));
                        sumaOstalo = sumaOstalo.add((BigDecimal) x.get("group_price"));
                        sumaPDV = sumaPDV.add((BigDecimal) x.get("pdv"));
                        sumaPNP = sumaPNP.add((BigDecimal) x.get("pnp"));
                    }
            text += "----------------------------------------\n";
            text += String.format("Ukupno kn: %29.2f\n\n", sumaOstalo);
        } else {
            text+= "Opis           PNP                Ukupno\n";
            text += "----------------------------------------\n";
            for (Map x : ostalo) {
                text += String.format("%-10.10s %,15.2f %13.2f\n", x.get("tgname"), x.get("pnp"), x.get("group_price"));
                        suma = suma.add((BigDecimal) x.get("group_price"));
                        sumaOstalo = sumaOstalo.add((BigDecimal) x.get("group_price"));
                        sumaPNP = sumaPNP.add((BigDecimal) x.get("pnp"));
                    }
            text += "----------------------------------------\n";
            text += String.format("Ukupno kn: %29.2f\n\n", sumaOstalo);
        }

        // suma covers all four sections; the PDV total stays 0.00 when duty.free is off because
        // only that branch adds to it.
        text += "========================================\n";
        text += String.format("\n\nU K U P N O ................ %11.2f\n", suma);
        text += String.format("Ukupno PDV  ................ %11.2f\n", sumaPDV);
        text += String.format("Ukupno PNP  ................ %11.2f\n", sumaPNP);
        text += "Polog novčanica/kovanica:" + UgoConfig.readGlobal("general.polog_blagajne") + "kn\n";
        text += "@@C\n";
        return text;
    }

    /**
     * Sales per product for a date range (dn) or a sale id range, optionally for one user and only
     * for items with delivery=1. filter values 5, 6 and 7 restrict the tax group ids; 0 to 4
     * choose the sort order; the restricting values fall to the default order by name.
     */
    @Override
    public String makeNormativReport(Date date1, Date date2, User user, int sliderFrom, int sliderTo, boolean dn, boolean sortByTaxGroup,boolean deliveryOnly,int filter) {
        String text = "";
        text += commonHeaderString();
        text += "----------------------------------------\n";
        // Full datetimes with seconds: unlike makeArticleReport, the dn comparison here uses the
        // time part of date1 and date2.
        String dfrom = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date1);
        String dto = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date2);
        BigDecimal suma = BigDecimal.ZERO;

        String filterStr = "";

        // Only restricting values produce a clause; other values leave filterStr empty and affect
        // only the ordering below.
        switch (filter){
            case 5:
                filterStr = " AND t.id IN (1,25) ";    
                break;
            case 6:
                filterStr = " AND t.id IN (2,3,4,5,6,7) ";      
                break;
            case 7:
                filterStr = " AND t.id=8 ";
                break;
            default:
                filterStr = "";
        }

        // Grouping by product and by base_price*(100-discount_percent) gives a separate line for
        // each distinct net unit price of a product: a base of 10.00 sold with 0 and with 50
        // percent discount gives keys 1000 and 500, so two lines. price is the average
        // SUM(price)/SUM(amount) within each line.
        String sql = "SELECT p.name, SUM(si.amount) as amount, SUM(si.price)/SUM(si.amount) as price, SUM(si.price) as total_price " +
        " FROM sale_items si INNER JOIN products p on si.product_id=p.id INNER JOIN tax_groups t on p.tax_group_id=t.id INNER JOIN sales s on si.sale_id=s.id " +
        " WHERE 1 " +
                (deliveryOnly?" AND si.delivery=1 ":"")+
                (dn ? "AND s.date >='" + dfrom + "' AND s.date <='" + dto + "' " : "AND s.id >='"+sliderFrom+"' AND s.id <='"+sliderTo+"' ")+
                (user != null ? "and s.user_id=" + user.getInteger("id") + " " : "") +filterStr+
                " GROUP BY p.id,si.base_price*(100-si.discount_percent) ";
        // The ORDER BY is appended after the GROUP BY; amount and total_price refer to the SELECT
        // aliases.
        switch (filter){
            case 0:
                sql+=" ORDER BY t.id, p.name";
            break;
            case 1:
                sql+=" ORDER BY p.name, t.id";
            break;
            case 2:
                sql+=" ORDER BY p.product_group_id, p.name";
            break;
            case 3:
                sql+=" ORDER BY amount DESC";
            break;
            case 4:
                sql+=" ORDER BY total_price DESC";
            break;
            default:
                sql+=" ORDER BY p.name";
        }

        List<Map> mapa = Base.findAll(sql);

        text += "@@H2\n";
        // The heading shows either the date period or the sale id range, matching the filter used
        // in the query.
        if (dn){
            text += "Pregled prodaje po normativu za period \n" +
                    "od " + dateFormat.format(date1) + " do " + dateFormat.format(date2) + "\n";
        }else
            text += "Brojevi računa od " + sliderFrom + " do " + sliderTo + "\n";
        if (user != null) {
            text += "----------------------------------------\n";
            text += "Operater: " + user.getString("full_name") + "\n";
        }
        text += "@@NL\n";
        text += "----------------------------------------\n";
        text += "Naziv           Količina  Cijena  Uk  \n@@L\n";
        for (Map x : mapa) {
            // Rows whose average price comes back null are skipped, and their total is not added
            // to the sum.
            BigDecimal price = (BigDecimal)x.get("price");
            if (price == null) continue;
            text += String.format("%-16s%8.2f%8.2f%8.2f\n",
                    Utils.poravnaj(x.get("name").toString(), 15),
                    x.get("amount"),
                    price,
                    x.get("total_price"));
            // The sum adds total_price of each printed line; it is printed after the list.
            suma = suma.add((BigDecimal)x.get("total_price"));
        }
        text += "========================================\n";
        text += String.format("Ukupno kn: %29.2f\n\n", suma);
        text += "@@C\n";
        return text;
    }

    /**
     * Converts sold products into article consumption: each sale item is joined to its product's
     * product_items, so the quantity is sale amount times article amount per product; 4 products
     * using 0.2 each give 0.8. Values use the article's current price_buy, not a price stored with
     * the sale. In dn mode whole days are compared through DATE().
     */
    @Override
    public String makeArticleReport(Date date1, Date date2, User user, int sliderFrom, int sliderTo, boolean dn) {
        String text = "";
        text += commonHeaderString();
        text += "----------------------------------------\n";
        
        String dfrom = new SimpleDateFormat("yyyy-MM-dd").format(date1);
        String dto = new SimpleDateFormat("yyyy-MM-dd").format(date2);

        BigDecimal suma = BigDecimal.ZERO;

        // The INNER JOIN to product_items leaves out products that have no articles; grouping by
        // article id gives one line per article.
        String sql = "SELECT a.name, SUM(si.amount*pi.amount) as amount, a.price_buy as price, a.unit as unit, SUM(a.price_buy*si.amount*pi.amount) as total_price "
        + "FROM sale_items si INNER JOIN products p on si.product_id=p.id "
        + "INNER JOIN tax_groups t on p.tax_group_id=t.id INNER JOIN sales s on si.sale_id=s.id "
        + "INNER JOIN product_items pi on pi.product_id=p.id INNER JOIN articles a on pi.article_id=a.id "
        + "WHERE 1 "
        +(dn ? "AND DATE(s.date) >='" + dfrom + "' AND DATE(s.date) <='" + dto + "' " : "AND s.id >='"+sliderFrom+"' AND s.id <='"+sliderTo+"' ")
        + (user != null ? "and s.user_id=" + user.getInteger("id") + " " : "") + "GROUP BY a.id, a.price_sell ORDER BY a.name, a.id";
        List<Map> mapa = Base.findAll(sql);

        text += "@@H2\n";
        if (dn){
            text += "Pregled prodaje po artiklu za period \n" +
                    "od " + dateFormat.format(date1) + " do " + dateFormat.format(date2) + "\n";
        }else
            text += "Brojevi računa od " + sliderFrom + " do " + sliderTo + "\n";
        
        text += "@@NL\n";
        text += "Naziv               Kol.  Cijena  Ukupno\n@@L\n";
        text += "----------------------------------------\n";

        for (Map x : mapa) {
            text += String.format("%-16s%8.2f%8.2f%8.2f\n",
                    Utils.poravnaj(x.get("name").toString(), 15),
                    x.get("amount"),
                    x.get("price"),
                    x.get("total_price"));
            suma = suma.add((BigDecimal) x.get("total_price"));
        }
        text += "========================================\n";
        // The total is the purchase-price value of the consumed articles, summed from the printed
        // lines.
        text += String.format("Ukupno po NC kn: %23.2f\n\n", suma);
        text += "@@C\n";
        return text;
    }

    /**
     * Appends a per-tax-group block for sale ids sliderFrom..sliderTo, over all users and payment
     * types, to x[0] and adds its totals to x[1..3]. bs_price is the base: a 128.00 item with
     * tax_1 25 and tax_2 3 gives 100.00. With no rows nothing is appended to the text and zeros
     * are added.
     */
    private static void rekapitHlp(Object[] x, int sliderFrom, int sliderTo) {

        String sql;
        if (UgoConfig.readBoolGlobal("duty.free")) {
            sql = "SELECT SUM(100*sale_items.price/(100+sale_items.tax_1+sale_items.tax_2)) as bs_price,tax_groups.name AS tgname, " +
                    "SUM(sale_items.price) AS group_price, " +
                    "SUM(sale_items.price*sale_items.tax_1/(100+sale_items.tax_1+sale_items.tax_2)) as pdv," +
                    "SUM(sale_items.price*sale_items.tax_2/(100+sale_items.tax_1+sale_items.tax_2)) as pnp " +
                    "FROM sale_items LEFT JOIN sales ON sale_items.sale_id=sales.id " +
                    "LEFT JOIN products ON sale_items.product_id=products.id " +
                    "LEFT JOIN tax_groups ON products.tax_group_id=tax_groups.id " +
                    "LEFT JOIN payment_types ON sales.payment_type_id=payment_types.id " +
                    "WHERE  sales.id >='" + sliderFrom + "' AND sales.id <='" + sliderTo + "' " +
                    "GROUP BY products.tax_group_id ORDER BY products.tax_group_id, products.name;";
        } else {
            sql = "SELECT SUM(100*sale_items.price/(100+sale_items.tax_2)) as bs_price,tax_groups.name AS tgname, " +
                    "SUM(sale_items.price) AS group_price," +
                    "SUM(sale_items.price*sale_items.tax_2/(100+sale_items.tax_2)) as pnp " +
                    "FROM sale_items LEFT JOIN sales ON sale_items.sale_id=sales.id " +
                    "LEFT JOIN products ON sale_items.product_id=products.id " +
                    "LEFT JOIN tax_groups ON products.tax_group_id=tax_groups.id " +
                    "LEFT JOIN payment_types ON sales.payment_type_id=payment_types.id " +
                    "WHERE   sales.id >='" + sliderFrom + "' AND sales.id <='" + sliderTo + "' " +
                    "GROUP BY products.tax_group_id ORDER BY products.tax_group_id, products.name;;";
        }

        List<Map> mapa = Base.findAll(sql);
        BigDecimal suma = BigDecimal.ZERO;
        BigDecimal sumaPDV = BigDecimal.ZERO;
        BigDecimal sumaPNP = BigDecimal.ZERO;


        // An empty range prints no header at all, so a day without sales shows only the DATUM
        // lines written by the caller.
        if (!mapa.isEmpty()) {
            if (UgoConfig.readBoolGlobal("duty.free")) {

                // duty.free uses two lines per group: name, base and total first, then PDV and PNP
                // indented below.
                x[0] += "Naziv      Osnovica" + "               Ukupno\n";
                x[0] += "            PDV        PNP              \n";
                x[0] += "----------------------------------------\n";
                for (Map m : mapa) {

                    String tmp = String.format("%-10s %-12.2f     %12.2f\n",
                            Utils.poravnaj((String) m.get("tgname"), 10),
                            m.get("bs_price"),
                            m.get("group_price")
                    );
                    tmp += String.format("            %-10.2f %-10.2f       \n",
                            m.get("pdv"), m.get("pnp")
                    );
                    x[0] += tmp;
                    suma = suma.add((BigDecimal) m.get("group_price"));
                    sumaPDV = sumaPDV.add((BigDecimal) m.get("pdv"));
                    sumaPNP = sumaPNP.add((BigDecimal) m.get("pnp"));
                }
                x[0] += "----------------------------------------\n";
                // The closing line shows this block's PDV, PNP and total, not the running totals
                // in x.
                x[0] += String.format("Ukupno kn:  %-9.2f  %-7.2f %10.2f\n",
                        sumaPDV, sumaPNP, suma);
            } else {

                x[0] += "Naziv    Osnovica    PNP          Ukupno\n";
                x[0] += "----------------------------------------\n";
                for (Map m : mapa) {
                    x[0] += String.format("%-8s %-12.2f%-7.2f%12.2f\n",
                            Utils.poravnaj((String) m.get("tgname"), 8),
                            m.get("bs_price"),
                            m.get("pnp"),
                            m.get("group_price")
                    );
                    suma = suma.add((BigDecimal) m.get("group_price"));
                    sumaPNP = sumaPNP.add((BigDecimal) m.get("pnp"));
                }
                x[0] += "----------------------------------------\n";
                // Without duty.free the totals line carries only PNP and total, aligned to the
                // columns above.
                x[0] += String.format("Ukupno kn:           %-7.2f%12.2f\n", sumaPNP, suma);
            }


        }
        // The block totals are added to the caller's array, so calls made once per day build
        // running totals.
        x[1] = ((BigDecimal)x[1]).add(suma);
        x[2] = ((BigDecimal)x[2]).add(sumaPDV);
        x[3] = ((BigDecimal)x[3]).add(sumaPNP);
    }
    
    /**
     * Recap over a period. vratiGraniceRacuna gives the id range of the whole period over all
     * users; with sum true one block covers that range, otherwise one block per day. The grand
     * total comes from the blocks, while the tax recap below comes from porezRekapit over the
     * whole range.
     */
    @Override
    public String makeRekapit(Date date1, Date date2, boolean sum){
        String text = "";
        text += commonHeaderString();
        text += "----------------------------------------\n";
        BigDecimal suma = BigDecimal.ZERO;
        BigDecimal sumaPDV = BigDecimal.ZERO;
        BigDecimal sumaPNP = BigDecimal.ZERO;

        int [] gg = vratiGraniceRacuna(date1, date2, null);
        int sliderFrom = gg[0];
        int sliderTo = gg[1];
        
        text += "Rekapitulacija prometa za razdoblje\n" +
                "od " + dateFormat.format(date1) + "\n"+
                "do "+ dateFormat.format(date2) +"\n";
        text += "Brojevi računa od " + sliderFrom + " do " + sliderTo + "\n";
        
        // report text and running totals (sum, PDV, PNP), filled in by rekapitHlp
        Object[] xx = new Object[4];
        xx[0] = text;
        xx[1] = suma;
        xx[2] = sumaPDV;
        xx[3] = sumaPNP;
        
        Calendar start = Calendar.getInstance();
        start.setTime(date1);
        Calendar end = Calendar.getInstance();
        end.setTime(date2);
        Calendar tmpCal = Calendar.getInstance();

        if (!sum){
           // Each pass covers start to start plus one day minus one second, and start keeps
           // date1's time of day: with date1 at 08:00 the windows run from 08:00 to 07:59:59 on
           // the next day. The loop ends once start passes date2, so the last window can extend
           // beyond date2.
           while (!start.after(end)) {
               tmpCal.setTime(start.getTime());
               tmpCal.add(Calendar.DATE, 1);
               tmpCal.add(Calendar.SECOND, -1);
                xx[0] += "========================================\n";
                xx[0] += "DATUM: " + dateFormat.format(start.getTime()) + "\n";
                xx[0] += "----------------------------------------\n";
                // A day without sales gets the id range 0..0, and rekapitHlp then finds no rows
                // and appends nothing.
                int []g = vratiGraniceRacuna(start.getTime(), tmpCal.getTime(),null);
                rekapitHlp(xx,g[0],g[1]);

                start.add(Calendar.DATE, 1);
            }
       }else {
            xx[0] += "========================================\n";
            // In sum mode the single block uses the id range of the whole period.
            rekapitHlp(xx,sliderFrom,sliderTo);}
        text = (String)xx[0];
        suma = (BigDecimal)xx[1];
        sumaPDV = (BigDecimal)xx[2];
        sumaPNP = (BigDecimal)xx[3];


        text += "----------------------------------------\n";
        text += String.format("U K U P N O .............%15.2f\n", suma);
        // The tax recap uses the whole-period id range even in per-day mode.
        text += porezRekapit(sliderFrom, sliderTo, null);
        text += "========================================\n";
        text += "@@C\n";
        
        return text;
    }
    /**
     * PNP report grouped by tax group over whole days. user is fixed to null here, so the user
     * filter is never added. Only items with nonzero tax_2 are included. Groups whose name
     * contains "Alkoholno" are printed indented without a number and summed separately; a numbered
     * "Ukupno Zestoko" line with that sum is inserted once, just before the first group named
     * "Pivo" or "Bezalkoholna" that is read after an alcohol amount has accumulated.
     */
    @Override
    public String makePNP(Date from, Date to) {

        User user = null;
        String dfrom = new SimpleDateFormat("yyyy-MM-dd").format(from);
        String dto = new SimpleDateFormat("yyyy-MM-dd").format(to);
        String text = "";
        text += commonHeaderString();
        text += "----------------------------------------\n";
        text += "Porez na potrošnju za period od " + dateFormat.format(from) + " do " + dateFormat.format(to) + "\n";

        String sql = "";
        if (UgoConfig.readBoolGlobal("duty.free")) {
            // With duty.free the base is price*100/(100+tax_1+tax_2); rows also need a nonzero
            // tax_2 on the tax group itself. "tax" is si.tax_2 without aggregation, so a group
            // whose items carry different rates shows one of them.
            sql = "SELECT t.id as id,t.name as name,sum(si.price*100/(100+si.tax_1+si.tax_2)) as base,si.tax_2 as tax,sum(si.tax_2*si.price/(100+si.tax_1+si.tax_2)) as pnp FROM sale_items si "
                    + "left join products p on si.product_id=p.id "
                    + "left join tax_groups t on p.tax_group_id=t.id "
                    + "left join sales s on si.sale_id=s.id "
                    + "WHERE DATE(s.`date`) >='" + dfrom + "' "
                    + "AND DATE(s.`date`) <='" + dto + "' "
                    + "AND si.tax_2<>0 "
                    + "AND t.tax_2<>0 "
                    + (user != null ? "AND s.user_id=" + user.getInteger("id") + " " : "")
                    + "group by t.id";
        } else {
            sql = "SELECT t.id as id,t.name as name,sum(si.price*100/(100+si.tax_2)) as base,si.tax_2 as tax,sum(si.tax_2*si.price/(100+si.tax_2)) as pnp FROM sale_items si "
                    + "left join products p on si.product_id=p.id "
                    + "left join tax_groups t on p.tax_group_id=t.id "
                    + "left join sales s on si.sale_id=s.id "
                    + "WHERE DATE(s.`date`) >='" + dfrom + "' "
                    + "AND DATE(s.`date`) <='" + dto + "' "
                    + "AND si.tax_2<>0 "
                    + (user != null ? "AND s.user_id=" + user.getInteger("id") + " " : "")
                    + "group by t.id";
        }

        List<Map> lista = Base.findAll(sql);
        int i = 0;
        Boolean alcDone = false;
        BigDecimal sumaRekap = BigDecimal.ZERO;
        BigDecimal sumaPnp = BigDecimal.ZERO;
        BigDecimal sumaAlc = BigDecimal.ZERO;
        BigDecimal sumaAlcPnp = BigDecimal.ZERO;
        text += "RB Grupa\n" + "Osnovica   Stopa     Iznos\n@@L\n";
        boolean blankRowAdded = false;

        for (Map x : lista) {
            // Alcohol groups add their base and PNP to the separate subtotal before the check
            // below runs.
            if (x.get("name").toString().contains("Alkoholno")) {
                sumaAlc = sumaAlc.add((BigDecimal) x.get("base"));
                sumaAlcPnp = sumaAlcPnp.add((BigDecimal) x.get("pnp"));
            }
            // Evaluated before the current row is printed, so the subtotal line appears above the
            // Pivo or Bezalkoholna row and its rate column shows that row's tax. alcDone keeps the
            // line from being printed twice.
            if (!sumaAlc.equals(BigDecimal.ZERO) && !alcDone && (x.get("name").equals("Pivo") || x.get("name").equals("Bezalkoholna") || x.size() == i)) {
                i++;
                text += String.format("%-3d%s\n%19.2f%10.2f%%%,10.2f\n\n", i, "Ukupno Zestoko", sumaAlc, x.get("tax"), sumaAlcPnp);
                alcDone = true;
            }
            // Alcohol groups are indented by three spaces, carry no number and get no blank line
            // after them.
            if (x.get("name").toString().contains("Alkoholno")) {
                if (!blankRowAdded) {
                    blankRowAdded = true;
                }
                text += String.format("%3s%s\n%8.2f%7.2f%%%,10.2f\n", " ", x.get("name"), x.get("base"), x.get("tax"), x.get("pnp"));
            } else {
                // Other groups take the next sequence number; the counter is shared with the
                // subtotal line.
                i++;
                text += String.format("%-3d%s\n%19.2f%10.2f%%%,10.2f\n\n", i, x.get("name"), x.get("base"), x.get("tax"), x.get("pnp"));
            }
            // The totals include every group, alcohol ones too; the subtotal line is not added
            // again, so nothing is counted twice.
            sumaRekap = sumaRekap.add((BigDecimal) x.get("base"));
            sumaPnp = sumaPnp.add((BigDecimal) x.get("pnp"));

        }
        text += "----------------------------------------\n";
        text += String.format("U K U P N O .............. %13.2f\n", sumaRekap);
        text += String.format("Ukupno PNP  .............. %13.2f\n", sumaPnp);
        text += "========================================\n";
        text += "@@C\n";
        return text;
    }

    /**
     * Lists each product numbered from 1 with its product_items: article name, amount to three
     * decimals and unit. Articles are looked up one by one per item.
     */
    @Override
    public String makeAllArticles() {
        String text = "";
        text += commonHeaderString();
        text += "----------------------------------------\n";
        text += "Lista normativa: \n\n";
        text += "         Naziv                 Kol. Jed. \n";
        text += "----------------------------------------\n";
        List<Product> sviProdukti = Product.findAll();
        int i = 1;
        for (Product p : sviProdukti) {
            // The counter advances per product; article lines under a product are not numbered.
            text += String.format("%-3d %s \n", i++, p.getString("name_long"));
            List<ProductItem> prodItems = ProductItem.find("product_id=" + p.getId());
            for (ProductItem pi : prodItems) {
                Article ar = Article.findById(pi.get("article_id"));
                text += String.format("       - %-20s %,5.3f %s \n",
                        ar.getString("name"), pi.get("amount"), ar.getString("unit")
                );
            }
        }
        text += "========================================\n";
        text += "@@C\n";
        return text;
    }

    /**
     * Price list. tax_id 0 means all products, ordered by tax group and/or name_long according to
     * the two flags, or in findAll order when both flags are false; a nonzero tax_id shows only
     * that group, ordered by name_long when checkedABC.
     */
    @Override
    public String makePriceList(int tax_id,boolean chechedTax, boolean checkedABC) {
        String text = "";
        text = commonHeaderString();
        text += "----------------------------------------\n";
        
        text += "Lista normativa sa cijenama: \n";
        text += "\n";
        text += "Naziv                        Cijena [kn]\n";
        text += "----------------------------------------\n";
        List<Product> produktiZaPrikaz;
        if (tax_id == 0) {
            if(chechedTax && checkedABC) produktiZaPrikaz = Product.findBySQL("select * from Products order by tax_group_id,name_long");
            else if(chechedTax && !checkedABC) produktiZaPrikaz = Product.findBySQL("select * from Products order by tax_group_id");
            else if(!chechedTax && checkedABC)produktiZaPrikaz = Product.findBySQL("select * from Products order by name_long");
            else  produktiZaPrikaz = Product.findAll();
        } else {
            if(checkedABC) produktiZaPrikaz = Product.findBySQL("select * from Products where tax_group_id="+tax_id+" order by name_long");
            else produktiZaPrikaz = Product.find("tax_group_id=" + tax_id);
        }
        for (Product p : produktiZaPrikaz) {
            // The name takes 32 characters and the price 8, filling the 40-character line.
            text += String.format("%-32s%8.2f\n",
                    p.getString("name_long"), p.getBigDecimal("price")
            );
        }

        text += "========================================\n";
        text += "@@C\n";
        return text;
    }

    /**
     * Current stock listing: articles of all groups, ordered by name or by tax group then name
     * when TaxChecked, or of one group. Each article is refreshed before printing, and the
     * purchase-value total adds price_buy times amount over articles with a non-null amount. A
     * transaction is opened at the start and committed at the end.
     */
    @Override
    public String makeStorage(Integer taxId, boolean TaxChecked) {
        Base.openTransaction();
        String text = "";
        text += commonHeaderString();
        text += "----------------------------------------\n";

        // The listing is stamped with the current local time, since it shows stock as stored now.
        String timeStamp = new SimpleDateFormat("dd.MM.yyyy. HH:mm:ss").format(Calendar.getInstance().getTime());

        text += "Stanje skladista: \n";
        text += String.format("DATUM I VRIJEME: %s \n",timeStamp);
        text += "\n";
        text += "Naziv                      Kol.     Jed.\n";
        text += "----------------------------------------\n";
        List<Article> artikliZaPrikaz;
        if (taxId == 0) {
            if(TaxChecked) artikliZaPrikaz = Article.findBySQL("select * from Articles order by tax_group_id, name");
            else  artikliZaPrikaz = Article.findBySQL("select * from Articles order by name");
        } else
            artikliZaPrikaz = Article.find("tax_group_id=" + taxId);

            BigDecimal sumPriceBuy = BigDecimal.ZERO;
            for (Article a : artikliZaPrikaz) {
            // refresh reloads the row from the database so the printed amount is the one stored at
            // this moment.
            a.refresh();
            text += String.format("%-27s%-9.2f%s\n",
                    a.getString("name"), a.getBigDecimal("amount"), a.getString("unit")
            );

            // Articles with a null amount are printed but not counted; negative amounts are
            // counted here, unlike in makeStorageOnDay.
            if (a.getBigDecimal("amount") != null) {
                sumPriceBuy = sumPriceBuy.add((a.getBigDecimal("price_buy").multiply(a.getBigDecimal("amount"))));
            }
        }
        text += "========================================\n";
        text += String.format("Ukupno stanje po NC:       %10.2f kn \n", sumPriceBuy);
        text += "@@C\n";
        Base.commitTransaction();
        return text;
        

    }

    /**
     * Stock as of dateUpit. Each article's amount is recomputed as the current amount, minus
     * quantities on non-canceled receivings with a document_date after the date, plus article
     * quantities consumed by sales after the date (sale amount times article amount per product).
     * Example: current 10, 5 received later and 3 products using 0.5 each sold later give 10 - 5 +
     * 1.5 = 6.5. cal is only printed, and only positive amounts enter the totals.
     */
    @Override
    public String makeStorageOnDay(Integer taxId, boolean TaxChecked, String cal, String dateUpit, Boolean detailedView) {
        Base.openTransaction();
        String text = "";
        text += commonHeaderString();
        text += "----------------------------------------\n";
        String zaUpit;

        String timeStamp = cal;
        
        // zaUpit is bound to both ? placeholders, the receiving cutoff and the sale cutoff; both
        // compare with >, so movements exactly at the date count as already part of the stock
        // shown.
        zaUpit = dateUpit;
        

        text += "Stanje skladista: \n";
        text += String.format("DATUM I VRIJEME: %s \n",timeStamp);
        text += "\n";
        // The detailed view uses two lines per article, so its header has two lines as well.
        if(!detailedView){
            text += "Naziv                      Kol.     Jed.\n";
        }else{
        text += "Naziv             Kol.    NC   Ukupno NC\n";
        text += "           j.mj.          PC   Ukupno PC\n";
        }
        text += "----------------------------------------\n";
        List<Article> artikliZaPrikaz;
        // stock on the given date: current amount, minus later receivings, plus later sales
        if (taxId == 0) {
            // IFNULL turns a missing sum into 0, so articles without later movements show their
            // current amount; IFNULL(a.amount,0) does the same for a null stored amount.
            if(TaxChecked) artikliZaPrikaz = Article.findBySQL("SELECT `id`, `barcode`, `tax_group_id`, `name`, "
                    + "(select (-IFNULL((select sum(amount) from receivings r,receiving_items ri where ri.receiving_id=r.id and canceled=0 and r.document_date>? and  article_id=a.id),0)+"
                    + "IFNULL((select sum(si.amount*pi.amount) from sales s,sale_items si,products p,product_items pi where si.sale_id=s.id and s.id is not null and si.product_id=p.id and pi.product_id=p.id and s.date>? and pi.article_id=a.id),0))+"
                    + "IFNULL(a.amount,0)) as `amount`, `price_buy` "
                    + ", `price_sell`, `unit`, `display`, `feedback_compensation`, `isService` "
                    + "FROM `articles` a order by tax_group_id, name", zaUpit, zaUpit);
            else artikliZaPrikaz = Article.findBySQL("SELECT `id`, `barcode`, `tax_group_id`, `name`, "
                    + "(select (-IFNULL((select sum(amount) from receivings r,receiving_items ri where ri.receiving_id=r.id and canceled=0 and r.document_date>? and  article_id=a.id),0)+"
                    + "IFNULL((select sum(si.amount*pi.amount) from sales s,sale_items si,products p,product_items pi where si.sale_id=s.id and s.id is not null and si.product_id=p.id and pi.product_id=p.id and s.date>? and pi.article_id=a.id),0))++"
                    + "IFNULL(a.amount,0)) as `amount` "
                    + ", `price_buy` "
                    + ", `price_sell`, `unit`, `display`, `feedback_compensation`, `isService` "
                    + "FROM `articles` a order by name", zaUpit, zaUpit);
        } else {
            // The single-group variant has no ORDER BY.
            artikliZaPrikaz = Article.findBySQL("SELECT `id`, `barcode`, `tax_group_id`, `name`, "
                    + "(select (-IFNULL((select sum(amount) from receivings r,receiving_items ri where ri.receiving_id=r.id and canceled=0 and r.document_date>? and  article_id=a.id),0)+"
                    + "IFNULL((select sum(si.amount*pi.amount) from sales s,sale_items si,products p,product_items pi where si.sale_id=s.id and s.id is not null and si.product_id=p.id and pi.product_id=p.id and s.date>? and pi.article_id=a.id),0))++"
                    + "IFNULL(a.amount,0)) as `amount` "
                    + ",`price_buy`, `price_sell`, `unit`, `display`, `feedback_compensation`, `isService` "
                    + "FROM `articles` a where tax_group_id=" + taxId, zaUpit, zaUpit);
        }

        BigDecimal sumPriceBuy = BigDecimal.ZERO;
        BigDecimal sumPriceSell = BigDecimal.ZERO;

        for (Article a : artikliZaPrikaz) {
            if(!detailedView) {
                // The simple view prints amounts with four decimals, the detailed view with two.
                text += String.format("%-27s%-9.4f%s\n",
                        a.getString("name"), a.getBigDecimal("amount"), a.getString("unit")
                );
            }else {
                // Detailed lines show amount, price_buy and their product, then unit, price_sell
                // and that product; a null amount prints 0 for the products. These per-line values
                // include negative amounts, but the totals below do not.
                text += String.format("%-15s%7.2f%8.2f %9.2f\n",
                            Utils.poravnaj(a.getString("name"), 14),
                            a.getBigDecimal("amount"),
                            a.getBigDecimal("price_buy"),
                            a.getBigDecimal("amount") != null ? (a.getBigDecimal("amount").multiply(a.getBigDecimal("price_buy"))) : BigDecimal.ZERO);
                    text += String.format("    %11s %14.2f %9.2f\n",
                            a.getString("unit"),
                            a.getBigDecimal("price_sell"),
                            a.getBigDecimal("amount") != null ? (a.getBigDecimal("amount").multiply(a.getBigDecimal("price_sell"))) : BigDecimal.ZERO);                
                // The sale-price total is collected only in the detailed view, and only detailed
                // mode prints it.
                if (a.getBigDecimal("amount") != null&&a.getBigDecimal("amount").compareTo(BigDecimal.ZERO)>0) {
                    sumPriceSell = sumPriceSell.add((a.getBigDecimal("price_sell").multiply(a.getBigDecimal("amount"))));
                }
            }
            if (a.getBigDecimal("amount") != null&&a.getBigDecimal("amount").compareTo(BigDecimal.ZERO)>0) {
                sumPriceBuy = sumPriceBuy.add((a.getBigDecimal("price_buy").multiply(a.getBigDecimal("amount"))));
            }
        }
        text += "========================================\n";
        text += String.format("Ukupno stanje po NC:       %10.2f kn \n", sumPriceBuy);
        if(detailedView)text += String.format("Ukupno stanje po PC:       %10.2f kn \n", sumPriceSell);
        text += "@@C\n";
        Base.commitTransaction();
        return text;
    }

    /**
     * Prints one receiving document by id. The header maps type 0 to 4 to its label and reads the
     * matching internal-number column; each item gets quantity, purchase price, discounted
     * purchase price and line value, optional margin lines when forPrint, and sale price lines.
     * The end shows purchase value per tax group for a fixed set of group names and grand totals
     * of discounted purchase value, sale value and margin.
     */
    @Override
    public String makeReceiving(int id, boolean forPrint) {
        
        Receiving rec = Receiving.findById(id);
        
        String text = "";
        text += commonHeaderString();
        text += "----------------------------------------\n";
        // A failure while formatting document_date is printed to standard output and the report
        // continues without the date line.
        try {
            String timeStamp = new SimpleDateFormat("dd.MM.yyyy").format(rec.getDate("document_date"));
            text += String.format("Datum dokumenta: %s \n", timeStamp);
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }

        text += "----------------------------------------\n";
        String type = new String();
        String internalNumber = new String();
        // The type picks both the printed label and the column read for the internal document
        // number.
        switch (rec.getInteger("type")) {
            case 0:
                type = "Primka";
                internalNumber = rec.getString("broj_primka");
                break;
            case 1:
                type = "Otpis";
                internalNumber = rec.getString("broj_otpis");
                break;
            case 2:
                type = "Povratnica";
                internalNumber = rec.getString("broj_povratnica");
                break;
            case 3:
                type = "Medjuskl.";
                internalNumber = rec.getString("broj_medjuskladisnica");
                break;
            case 4:
                type = "Inventura";
                internalNumber = rec.getString("broj_inventura");
                break;
        }
        text += "Račun/optemnica " + (Utils.exists(rec.getString("number")) ? rec.getString("number") : " ") + "\n";
        if (Utils.exists(internalNumber)) text += String.format(type + " interni broj:  %s\n", internalNumber);
        if (rec.getDate("created") != null)
            text += String.format("Datum unosa: %s    - %s\n", new SimpleDateFormat("dd.MM.yyyy.").format(rec.getDate("created")), rec.getInteger("id"));
        String ime = null;
        // The supplier name comes from the supplier row; without supplier_id the text "nepoznat"
        // is printed.
        if (rec.getInteger("supplier_id") != null)
            ime = Supplier.findById(rec.getInteger("supplier_id")).getString("name");
        else
            ime = "nepoznat";

        text += String.format("Dobavljač:    %s\n", ime);

        text += "========================================\n\n";

        BigDecimal sto = new BigDecimal(100);
        BigDecimal sumUkupnoPC = BigDecimal.ZERO;
        BigDecimal sumMarzaUkupno = BigDecimal.ZERO;
        
        List<ReceivingItem> recItems = ReceivingItem.find("receiving_id=" + rec.getId());
        for (int i = 0; i < recItems.size(); i++) {
            // The column header is repeated before every item.
            text += "Šifra         Artikal           Kol.  \n" + "----------------------------------------\n";
            String articleBarcode = Article.findById(recItems.get(i).getInteger("article_id")).getString("barcode");
            // A null barcode is replaced by a space so the column stays aligned.
            articleBarcode = articleBarcode!=null?articleBarcode:" ";
            String articleName = Article.findById(recItems.get(i).getInteger("article_id")).getString("name");
            text += String.format("%-12s %-18s %-8.2f\n",
                                articleBarcode,
                                Utils.poravnaj(articleName, 18),
                               recItems.get(i).getBigDecimal("amount")
                                );

            text += "\n";

            BigDecimal sumNC = BigDecimal.ZERO;
            //NC
            text += "----------------------------------------\n";
            text += "NC            NC-R        Ukupno NC  \n";
            text += "----------------------------------------\n";
            BigDecimal tmpDiscount = BigDecimal.ZERO;
            if(recItems.get(i).getBigDecimal("discount")!=null) tmpDiscount = recItems.get(i).getBigDecimal("discount");
            // NC-R = price_buy * (100 - discount) / 100, e.g. 10.00 with discount 20 gives 8.00.
            // divide(sto) without a scale is exact and cannot throw here, because any finite
            // decimal divided by 100 terminates.
            BigDecimal popusteno = sto.subtract(tmpDiscount).divide(sto).multiply(recItems.get(i).getBigDecimal("price_buy"));
            // sumNC starts at zero for each item and uses the undiscounted price_buy; the
            // per-tax-group totals below use the discounted price instead.
            sumNC = sumNC.add(recItems.get(i).getBigDecimal("price_buy").multiply(recItems.get(i).getBigDecimal("amount")));
            text += String.format("%-13.2f %-11.2f %-8.2f\n",
                    recItems.get(i).getBigDecimal("price_buy"),
                    popusteno,
                    sumNC);
            
            BigDecimal marza = recItems.get(i).getBigDecimal("marza_per_receiving");
            // Margins are summed for every item, even when forPrint is false and the margin lines
            // are not printed.
            sumMarzaUkupno = sumMarzaUkupno.add(marza);
            if (forPrint){
                text += "\n";
                text += "----------------------------------------\n";
                text += "Marža         Marža%      Marža uk.  \n" + "----------------------------------------\n";
                text += String.format("%-13.2f %-11.2f %-8.2f\n",
                        recItems.get(i).getBigDecimal("marza_per_unit"),
                        recItems.get(i).getBigDecimal("marza_percent"),
                        marza);
            }
            text += "\n";

            //PC
            BigDecimal sumPC = BigDecimal.ZERO;
            text += "----------------------------------------\n";
            text += "PC            " + "Ukupno PC           \n" + "----------------------------------------\n";
            // Sale value per item is price_sell times amount, and it is added to the grand
            // sale-value total.
            sumPC = sumPC.add(recItems.get(i).getBigDecimal("price_sell").multiply(recItems.get(i).getBigDecimal("amount")));
            sumUkupnoPC = sumUkupnoPC.add(sumPC);
            text += String.format("%-13.2f %-12.2f\n", recItems.get(i).getBigDecimal("price_sell"), sumPC);
            text += "\n\n";
            text += "========================================\n";
        }

        //U kunama
        text += "\n";
        text += "----------------------------------------\n";

        BigDecimal sveUkupno = BigDecimal.ZERO;

        // For each tax group, sums amount times discounted price_buy over items whose article
        // belongs to that group; the article is looked up again per item and per group.
        List<TaxGroup> allTaxGroups = TaxGroup.findAll();
        for (TaxGroup x : allTaxGroups) {
            BigDecimal sum = BigDecimal.ZERO;
            for (int i = 0; i < recItems.size(); i++) {
                if (x.getInteger("id").equals(Article.findById(recItems.get(i).getInteger("article_id")).getInteger("tax_group_id"))) {
                    BigDecimal discount = recItems.get(i).getBigDecimal("discount") != null ? recItems.get(i).getBigDecimal("discount") : BigDecimal.ZERO;
                    BigDecimal popusteno = sto.subtract(discount).divide(sto).multiply(recItems.get(i).getBigDecimal("price_buy"));
                    sum = sum.add(recItems.get(i).getBigDecimal("amount").multiply(popusteno));

                }
            }
            // Only these group names get a printed line, and "PDV 5%" only when its sum is
            // nonzero. Sums of other groups are still added to sveUkupno, so the printed group
            // lines need not add up to it.
            if ((x.getString("name").compareTo("PDV 5%")==0 && sum.compareTo(BigDecimal.ZERO) != 0) || x.getString("name").compareTo("PDV 25%")==0 || x.getString("name").compareTo("PDV-USL 25%") == 0 || x.getString("name").compareTo("PDV 10%") == 0 || x.getString("name").compareTo("PDV 0%") == 0 || x.getString("name").compareTo("Dostava") == 0)
                text += String.format("Ukupno %s po NC: %.2f\n", x.getString("name"), sum);
            sveUkupno=sveUkupno.add(sum);
            
        }

        text += "========================================\n";
        text += String.format("Sve ukupno po NC: %-8.2f\n",sveUkupno);
        text += String.format("Sve ukupno po PC: %-8.2f\n",sumUkupnoPC);
        text += String.format("Sve ukupno MARŽE: %-8.2f\n",sumMarzaUkupno);

        
        text+="\n";
        text += "@@C\n";
        return text;
    }

    /**
     * Same ticket with noPrices false.
     */
    @Override
    public String[] makeOrderCook(String stol, List<String[]> lista, String imeKonobara, boolean printUkupno, boolean bell,Printer printer) {
        return makeOrderCook(stol, lista, imeKonobara, printUkupno, bell, false, printer);
    }

    /**
     * Builds an order ticket for table stol from the rows in lista and returns {text, total}. Rows
     * whose field 4 is "HRANA" are printed first and removed from the caller's list; the remaining
     * rows follow, grouped under slijed banners when bell is set and the printer asks for them.
     * Fields as read: 0 printed label, 1 quantity, 2, 6 and 7 optional texts wrapped through
     * wrap39, 3 price that may contain commas, 5 base price, 8 slijed number, 9 text put before
     * the label in bell mode. The returned total is an empty string when noPrices.
     */
    @Override
    public String[] makeOrderCook(String stol, List<String[]> lista, String imeKonobara, boolean printUkupno, boolean bell, boolean noPrices, Printer printer) {
        BigDecimal suma = BigDecimal.ZERO;

        // order.header starts the text when it exists; otherwise the text starts empty.
        String text = UgoConfig.readGlobal("order.header");

        boolean commentEscapeCodeAdded = false;

        // activeSlijed starts at 0, so the first bell row with a nonzero slijed opens a banner
        // when the printer flag is set.
        int activeSlijed = 0;
        boolean slijedTagOpened = false;
        // Slijed names are read once and looked up by the number in field 8.
        HashMap<Integer, Slijed> slijedovi = Slijed.readAll();

        if (Utils.exists(text)) text += "\n";
        else text="";

        text += "----------------------------------------\n";
        text += "@@H1\n"+stol + "\n@@N\n";
        // Without bell the literal "operater" is printed instead of imeKonobara.
        if (bell) text += "Operater: \n@@H1\n" + imeKonobara + "\n@@N\n";
        else text += "Operater: \noperater\n@@N\n";

        // The date and time formats are joined without a separator.
        text += "Datum i vrijeme: " + new SimpleDateFormat("dd.MM.yyyy.").format(new Date()) + new SimpleDateFormat("HH:mm").format(new Date()) + "\n";
        text += "========================================\n";
        Boolean hasFood = false;
        text+="@@H1\n";
        // k tracks the list size, which shrinks as HRANA rows are removed inside the loop.
        int k = lista.size();
        for (int j = 0; j < k; j++) {
            if (lista.get(j)[4].equals("HRANA")) { // field 4 is the product group, field 3 the price
                text+="@@H1\n";
                // Three layouts: without bell and with order.prices_in_NS, quantity times base
                // price and line price, or only label and quantity when noPrices; without bell
                // otherwise, label and quantity; with bell, field 9 plus label, quantity with two
                // decimals and S: with the slijed number.
                if (!bell && UgoConfig.readBoolGlobal("order.prices_in_NS")) {

                    BigDecimal tmpBasePrice = new BigDecimal(lista.get(j)[5]);
                    // A zero base price skips the row entirely: it is neither printed, summed nor
                    // removed, so it stays in lista and is skipped again by the second loop.
                    if(tmpBasePrice.compareTo(BigDecimal.ZERO) ==0)continue;
                    if (noPrices) {
                        text += String.format("%-25s%5s x%8s\n",
                            lista.get(j)[0],lista.get(j)[1],"");
                    }else{                    
                        text+="@@N\n";
                        // The label is cut to 14 characters, leaving room for quantity, base price
                        // and line price on the same line.
                        text += String.format("%-14.14s %6.2f x %8.2f%8.2f\n",
                            lista.get(j)[0],new BigDecimal(lista.get(j)[1]), new BigDecimal(lista.get(j)[5]), new BigDecimal(lista.get(j)[3]));
                    }
                } else if (!bell) {
                    text+="@@N\n";
                    text += String.format("%-25s x%-5s\n",lista.get(j)[0],lista.get(j)[1]);
                }
                else text += String.format("%-23s x%-7.2f     S:%d\n",lista.get(j)[9] + " " + lista.get(j)[0],Double.parseDouble(lista.get(j)[1]),Integer.parseInt(lista.get(j)[8]));

                // Only the first present of fields 2, 6 and 7 gets an @@H2 marker line before it.
                commentEscapeCodeAdded = false;
                if (lista.get(j)[2] != null) {
                    text+="@@H2\n";
                    text += wrap39(lista.get(j)[2].toString());
                    commentEscapeCodeAdded = true;
                }
                if (lista.get(j)[6] != null) {
                    if(!commentEscapeCodeAdded){
                    text+="@@H2\n";
                    commentEscapeCodeAdded = true;
                    }
                    text += wrap39(lista.get(j)[6].toString());
                }
                if (lista.get(j)[7] != null) {
                    if(!commentEscapeCodeAdded){
                    text+="@@H2\n";
                    commentEscapeCodeAdded = true;
                    }
                    text += wrap39(lista.get(j)[7].toString());
                }
                if (bell) {
                    text += "@@N\n----------------------------------------\n";
                }

                String priceS = lista.get(j)[3];
                // Commas are removed before parsing, so "1,250.00" adds 1250.00 to the total.
                suma = suma.add(new BigDecimal(priceS.replaceAll(",", "")));
                // Removing shifts the next row into index j; decrementing j and k makes the loop
                // read that row next instead of skipping it.
                lista.remove(j--); // the next item moves to j
                k--;

            }
        }
        if(hasFood){
            text += "@@N\n";
            text += "========================================\n";
            text += "\n\n\n\n\n";
        }
        
        // Second pass over the rows left in lista: every row whose field 4 is not "HRANA", plus
        // HRANA rows that were skipped for a zero base price.
        for (int j = 0; j < lista.size(); j++) {   
            
            if( bell ){
                int currentSlijed = Integer.parseInt(lista.get(j)[8]);
                // With bell and the printer's is_print_slijed_header, a change of field 8 closes
                // the previous block with a KRAJ banner and opens a banner with the new slijed
                // name. Rows are taken in list order, so a slijed that reappears after another one
                // gets a second banner.
                if(printer.getBoolean("is_print_slijed_header") && activeSlijed!=currentSlijed){
                    //close previous slijed                    
                    if(slijedTagOpened){
                        text += "@@N\n";
                        text += "***** "+StringUtils.center("KRAJ "+slijedovi.get(activeSlijed).getString("name") , 30)+"*****\n";
                        text += "\n\n\n";
                        slijedTagOpened = false;
                                
                    } 
                    //open new slijed
                    if(!slijedTagOpened){
                        text += "@@N\n";
                        text += "****************************************\n";
                        // Five stars on each side plus the name centered in 30 characters make a
                        // 40-character line; StringUtils.center leaves names longer than 30
                        // unpadded.
                        text += "*****"+StringUtils.center(slijedovi.get(currentSlijed).getString("name") , 30)+"*****\n";
                        text += "****************************************\n";
                         text+="@@H1\n";
                         slijedTagOpened = true;
                    }
                    
                    // Remembering the active slijed stops later rows with the same number from
                    // repeating the banner.
                    activeSlijed = currentSlijed;//need it for next iteration
                }
            }
                
            
            text+="@@H1\n";
            if (!bell && UgoConfig.readBoolGlobal("order.prices_in_NS")) {

                BigDecimal tmpBasePrice = new BigDecimal(lista.get(j)[5]);
                if(tmpBasePrice.compareTo(BigDecimal.ZERO) ==0)continue;
                if (noPrices) {
                    text += String.format("%-25s%5s x%8s\n",
                        lista.get(j)[0],lista.get(j)[1],"");
                }else {
                    text+="@@N\n";
                    text += String.format("%-14.14s %6.2f x %8.2f%8.2f\n",
                        lista.get(j)[0],new BigDecimal(lista.get(j)[1]), new BigDecimal(lista.get(j)[5]), new BigDecimal(lista.get(j)[3]));
                }
            } else if (!bell) {
                text+="@@N\n";
                text += String.format("%-25s x%-5s\n",lista.get(j)[0],lista.get(j)[1]);
            }
            else text += String.format("%-23s x%-7.2f     S:%d\n",lista.get(j)[9] + " " + lista.get(j)[0],Double.parseDouble(lista.get(j)[1]),Integer.parseInt(lista.get(j)[8]));

            // In this loop fields 6 and 2 get a leading '#', field 7 does not, and no @@H2 marker
            // line is added before them.
            commentEscapeCodeAdded = false;
            if (lista.get(j)[6] != null) {
                text += wrap39("#"+lista.get(j)[6].toString());
            }
            if (lista.get(j)[7] != null) {
                text += wrap39(lista.get(j)[7].toString());
            }
            if (lista.get(j)[2] != null) {
                text += wrap39("#"+lista.get(j)[2].toString());
            }
            if (bell) {
                text += "@@N\n----------------------------------------\n";
            }

            String priceS = lista.get(j)[3];
            suma = suma.add(new BigDecimal(priceS.replaceAll(",", "")));
        }
        
        // Closes the last open slijed block after the loop, since no later row triggers the
        // closing banner.
        if (bell && printer.getBoolean("is_print_slijed_header") && slijedTagOpened) {
            text += "@@N\n";
            text += "*****"+StringUtils.center("KRAJ "+slijedovi.get(activeSlijed).getString("name"), 30)+"*****\n";
            text += "\n\n\n";
            slijedTagOpened = false;

        }

        text+="@@H1\n";
        text+="@@N\n";
        text += "========================================\n";
        // noPrices suppresses the total line even when printUkupno is true.
        if(noPrices) printUkupno=false;
        if (printUkupno) {
            text+="@@H1\n";
            // The label in front of the total comes from general.ns_label_total.
            text += String.format(UgoConfig.readGlobal("general.ns_label_total") + ": %.2f kn\n", suma);

        // Euro info appears only when general.euro_na_ns is set and a rate exists. divide with
        // only a rounding mode keeps suma's scale, so 75.00 at a rate of 7.50 prints 10.00; an
        // ArithmeticException, as from a zero rate, drops just this line.
        if (UgoConfig.readBoolGlobal("general.euro_na_ns") && exists(UgoConfig.readGlobal("general.euro_exchange_rate")))    {
        try{
            text+="@@H2\n";
            text += String.format("INFO EURO: %10.2f (1EUR = %s)\n",suma.divide(new BigDecimal(UgoConfig.readGlobal("general.euro_exchange_rate")), RoundingMode.HALF_UP),UgoConfig.readGlobal("general.euro_exchange_rate"));
        }catch(ArithmeticException e){}
        }
        }

        text += "@@N\n";
        // order.footer is printed for both modes, ns.footer only without bell.
        if (Utils.exists(UgoConfig.readGlobal("order.footer"))) text += UgoConfig.readGlobal("order.footer") + "\n";
        if (!bell && Utils.exists(UgoConfig.readGlobal("ns.footer")))
            text += UgoConfig.readGlobal("ns.footer") + "\n";




        if (bell) {
            // num_bell_times comes from the printer row; each pass appends two @@O marker lines.
            for (int bellTimes = 0; bellTimes < printer.getInteger("num_bell_times"); bellTimes++)
            {
                text += "@@O\n" + "@@O\n";
            }

        }

        text += "@@C\n";
        String[] ret = new String[2];
        ret[0] = text;
        // The total is returned as BigDecimal.toString of the summed field 3 values, e.g. "42.50".
        ret[1] = (noPrices?"":suma.toString());
        return ret;
    }

    /**
     * Summary of control_ns_details rows created on whole days from..to: rows are grouped by
     * product and by the net unit price base_price*(1-discount_percent/100), each printed with
     * product name, summed amount, that unit price and summed price, followed by the grand total.
     * Unlike most reports, no common header is printed.
     */
    @Override
    public String makeOrderControlShort(Date from, Date to) {
        String dfrom = new SimpleDateFormat("yyyy-MM-dd").format(from);
        String dto = new SimpleDateFormat("yyyy-MM-dd").format(to);
        String text = "";
        text += "----------------------------------------\n";
        text += "Kontrola narudžbi za period od " + dateFormat.format(from) + "\ndo " + dateFormat.format(to) + "\n";
        text += "Datum i vrijeme: " + new SimpleDateFormat("dd.MM.yyyy.").format(new Date()) + new SimpleDateFormat("HH:mm").format(new Date()) + "\n";
        text += "----------------------------------------\n";
        BigDecimal suma = BigDecimal.ZERO;
        // A base of 10.00 with 0 and with 20 percent discount gives unit prices 10.00 and 8.00, so
        // the product appears on two lines.
        List<Map> list = Base.findAll("SELECT product_id as pid, SUM(amount) as kol, SUM(price) as total_price, base_price*(1-discount_percent/100) as base FROM control_ns_details WHERE DATE(`control_ns_details`.`created`) >='" + dfrom + "' AND DATE(`control_ns_details`.`created`) <='" + dto + "'  GROUP BY product_id, base_price*(1-discount_percent/100)"); 
        for (Map c : list) {
            String productName = Product.findById(c.get("pid")).getString("name");
            // The product name is looked up per row through Product.findById.
            text += String.format("%-9s%3.0f kom %7.2fkn %7.2fkn\n", Utils.poravnaj(productName, 13), c.get("kol"), c.get("base"), c.get("total_price"));
            suma = suma.add((BigDecimal) c.get("total_price"));
        }
        
        text += "@@H1\n";
        text += "========================================\n";
        text += String.format("UKUPNO NARUDZBI: %23.2f\n", suma);
        text += "@@C\n";
        return text;
    }

    /**
     * Per-user control listing over whole days. With flag true each user's control_ns_details rows
     * show product, amount, base price and price, plus a per-user total when it is nonzero. With
     * flag false each user's control_ns rows show creation time, table name and price, with user
     * totals and a final grand total. Users without rows in the range are left out.
     */
    @Override
    public String makeOrderControl(Date from, Date to, Boolean flag) {
        String dfrom = new SimpleDateFormat("yyyy-MM-dd").format(from);
        String dto = new SimpleDateFormat("yyyy-MM-dd").format(to);
        String text = "";
        text += commonHeaderString();
        text += "----------------------------------------\n";
        text += "Kontrola narudžbi za period od " + dateFormat.format(from) + "\ndo " + dateFormat.format(to) + "\n";
        text += "Datum i vrijeme: " + new SimpleDateFormat("dd.MM.yyyy.").format(new Date()) + new SimpleDateFormat("HH:mm").format(new Date()) + "\n";
        text += "----------------------------------------\n";
        BigDecimal sumaAll = BigDecimal.ZERO;
        BigDecimal suma;

        List<User> users = User.findAll();
        for (User x : users) {
            if (flag == true) {
                suma = BigDecimal.ZERO;
                // When the table is empty the loop breaks at the first user and nothing is listed;
                // the check queries the whole table again for every user.
                if (!ControlNsDetails.findAll().isEmpty()) {
                    List<Map> list = Base.findAll("select product_id as pid, amount as kol, base_price as base, price as total_price " +
                             "from control_ns_details where control_ns_details.user_id = '" + x.getId() + "' " +
                            "and DATE(`control_ns_details`.`created`) >='" + dfrom + "' AND DATE(`control_ns_details`.`created`) <='" + dto + "'  ");
                    if (!list.isEmpty()) {
                        text += "\n";
                        text += "@@H1\n";
                        text += "========================================\n";
                        text += x.getString("full_name") + "\n";
                        text += "\n";
                        for (Map c : list) {
                            String productName = Product.findById(c.get("pid")).getString("name");
                            text += String.format("%-9s%3.0f kom %-7.2fkn %-7.2fkn\n", Utils.poravnaj(productName, 13), c.get("kol"), c.get("base"), c.get("total_price"));
                            suma = suma.add((BigDecimal) c.get("total_price"));
                        }
                        if (suma.compareTo(BigDecimal.ZERO) != 0) {
                            text += "\n";
                            text += String.format("%24sUkupno: %8.2f\n", " ", suma);
                            sumaAll = sumaAll.add(suma);
                        }
                        text += "@@H1\n";
                        text += "========================================\n";
                    }
                } else break;
            } else {
                suma = BigDecimal.ZERO;
                // Same emptiness check as above, against control_ns for this mode.
                if (!ControlNs.findAll().isEmpty()) {

                    List<Map> list = Base.findAll("select table_id as tid, created as date, price as total_price " +
                            "from  control_ns where control_ns.user_id = '" + x.getId() + "' " +
                            "and DATE(`control_ns`.`created`) >='" + dfrom + "' AND DATE(`control_ns`.`created`) <='" + dto + "'  ");
                    if (!list.isEmpty()) {
                        text += x.getString("username") + "\n";
                        for (Map c : list) {
                            // Each row shows the creation time to the minute, the table name
                            // looked up by table_id and the price.
                            text += String.format("%s %7s %14.2f\n",
                                    new SimpleDateFormat("dd.MM.yyyy. HH:mm").format((Date) c.get("date")).toString(),
                                    Table.findById(c.get("tid")).getString("name"),
                                    c.get("total_price"));
                            suma = suma.add((BigDecimal) c.get("total_price"));
                        }

                        if (suma.compareTo(BigDecimal.ZERO) != 0) {
                            text += String.format("%24sUkupno: %8.2f\n", " ", suma);
                            sumaAll = sumaAll.add(suma);
                        }
                    }
                } else break;
            }
        }
        // The grand total line is printed only in the flag false mode.
        if (flag == false) {
            text += "========================================\n";
            text += String.format("UKUPNO NARUDZBI: %23.2f\n", sumaAll);
        }
        text += "@@C\n";
        return text;
    }

    private static String commonHeaderString() {
        return "@@H1\n" + UgoConfig.readGlobal("general.name") + "\n@@N\n" + UgoConfig.readGlobal("invoice.header") + "\n";
    }
    /**
     * Shared footer from invoice.footer, appended by getCheckString.
     */
    private static String commonFooterString(){
        return UgoConfig.readGlobal("invoice.footer") + "\n";
    }

    /**
     * Builds the receipt text for sale sellId; kopija selects the copy heading. Items are printed
     * with amounts, prices and discounts; gross prices are grouped by their tax_1#tax_2 pair, each
     * group is split into base and tax amounts, and the groups are merged under rate labels for
     * the tax table. Customer data, the R2 note, ZKI and JIR lines appear only when present, and
     * the closing marker depends on kasa.ladica.
     */
    @Override
    public String getCheckString(long sellId, boolean kopija) {
        Sale sale = Sale.findById(sellId);
        // include(Product.class) loads each item's product together with the items, so
        // oi.parent(Product.class) below needs no extra query per item.
        List<SaleItem> orders = SaleItem.where("sale_id=" + sellId).include(Product.class);
        User konobar = User.findById(sale.getInteger("user_id"));
        

        Integer customerId = sale.getInteger("customer_id");
        Customer customer = null;
        if(customerId!=null){
            customer =  Customer.findById(customerId);
        }

        String text = commonHeaderString();
        text += "----------------------------------------\n";

        HashMap<String, BigDecimal> porez = new HashMap<>();
        text += "Datum i vrijeme: " + new SimpleDateFormat("dd.MM.yyyy.").format(sale.getDate("date")) + new SimpleDateFormat("HH:mm").format(sale.getDate("date")) + "\n";
        String number = sale.getString("number");
        // When the sale has no number, the sale id is printed instead.
        if(number==null) number=String.format("%d\n", sellId);
        if(kopija)
            text += "Kopija računa br:" + number + "\n";
        else
            text += "Račun br: " + number + "\n";

        if(customer!=null){
            text += "Mjesto isporuke: "+UgoConfig.readGlobal("general.resort")+"\n";
            text += "Datum isporuke: " + new SimpleDateFormat("dd.MM.yyyy.").format(sale.getDate("date")) + "\n"+"\n";
            // The R2 note needs a customer, general.R equal to "2" and duty.free.
            if(UgoConfig.readGlobal("general.R").compareTo("2") == 0 && UgoConfig.readBoolGlobal("duty.free")){
                text+="----------------------------------------\n";
                text+="R2 - Obracun prema naplacenoj naknadi.\n";
                text+="----------------------------------------\n";
                
            }
            text+="KUPAC:\n";
            text+=Utils.notNull(customer.getString("name"))+"\n";            
            text+="OIB:"+Utils.notNull(customer.getString("oib"))+"\n";            
            text+=Utils.notNull(customer.getString("address"))+", "+Utils.notNull(customer.getString("city"))+"\n";

            

        }




        if (Utils.exists(sale.getString("note"))) text += sale.getString("note") + "\n\n";
        if (Utils.exists(sale.getString("paragon"))) text += "Veza PARAGON BROJ: " + sale.getString("paragon") + "\n\n";
        if (sale.getInteger("sale_id_storno")!=null) {
            String numS = Sale.findById(sale.getInteger("sale_id_storno")).getString("number");
            text += "Veza storno račun br: " + numS + "\n\n";
        }
        text += "Opis                Kol.  Cijena  Ukupno\n" + "========================================\n";

        BigDecimal sto = new BigDecimal(100);
        for (SaleItem oi : orders) {
            // Items with a zero base price are left off the receipt and out of the tax table; the
            // UKUPNO line still shows sale.price.
            if(oi.getBigDecimal("base_price").compareTo(BigDecimal.ZERO) ==0)continue;
            text += String.format("%-17.17s %6.2f%8.2f%8.2f\n",
                    oi.parent(Product.class).getString("name_long"),
                    oi.getBigDecimal("amount"),
                    oi.getBigDecimal("base_price"),
                    oi.getBigDecimal("price"));
            // Discount amount = base_price * amount * percent / 100 and net = base_price * amount
            // * (100 - percent) / 100; 10.00 times 2 at 10 percent gives 2.00 and 18.00. A
            // positive amount prints a minus sign before the discount, any other amount a space.
            if(oi.getBigDecimal("discount_percent")!=null && BigDecimal.ZERO.compareTo(oi.getBigDecimal("discount_percent")) != 0){
                if(oi.getBigDecimal("amount").compareTo( BigDecimal.ZERO)==1)
                    text+=String.format(" - uracunat rabat %5.2f%%(-%6.2f)=%6.2f\n",
                        oi.getBigDecimal("discount_percent"),
                        oi.getBigDecimal("base_price").multiply(oi.getBigDecimal("amount")).multiply(oi.getBigDecimal("discount_percent")).divide(sto),
                        oi.getBigDecimal("base_price").multiply(oi.getBigDecimal("amount")).multiply(sto.subtract(oi.getBigDecimal("discount_percent"))).divide(sto)
                    );
                else{
                    text+=String.format(" - uracunat rabat %5.2f%%( %6.2f)=%6.2f\n",
                        oi.getBigDecimal("discount_percent"),
                        oi.getBigDecimal("base_price").multiply(oi.getBigDecimal("amount")).multiply(oi.getBigDecimal("discount_percent")).divide(sto),
                        oi.getBigDecimal("base_price").multiply(oi.getBigDecimal("amount")).multiply(sto.subtract(oi.getBigDecimal("discount_percent"))).divide(sto)
                    );
                }
            }
            // The key joins both rates with '#', e.g. "25.00#3.00"; gross line prices with the
            // same pair are summed.
            String node = oi.getBigDecimal("tax_1").toString() + "#" + oi.getBigDecimal("tax_2").toString();
            if (porez.get(node) != null) {
                BigDecimal b = porez.get(node).add(oi.getBigDecimal("price"));
                porez.put(node, b);
            } else {
                porez.put(node, oi.getBigDecimal("price"));
            }
        }
        text += "----------------------------------------\n";
        text += "@@H1\n";
        // The printed total is the sale's stored price, not the sum of the printed lines.
        text += String.format("UKUPNO kn: %9.2f\n", sale.getBigDecimal("price"));
        
        
        // With general.euro the exchange rate is found by scanning all settings for
        // general.euro_exchange_rate; commas are stripped before parsing and the quotient keeps
        // the price's scale with HALF_UP. A zero rate's ArithmeticException skips the line.
        if(UgoConfig.readBoolGlobal("general.euro")) {
            List<Setting> list = Setting.findAll();
            ListIterator iterator = list.listIterator();
            Setting temp = new Setting();
            String genName = "general.euro_exchange_rate";
            while (iterator.hasNext()) {
                temp = (Setting) iterator.next();
                if (temp.getString("name").equals(genName)) break;
            }
            if (Utils.exists(temp.getString("value"))) {
               try{
                    text += "@@H2\n";
                    text += String.format("INFO EURO: %10.2f (1EUR = %s)\n", sale.getBigDecimal("price").divide(new BigDecimal(temp.getString("value").replaceAll(",", "")), RoundingMode.HALF_UP), temp.getString("value"));
               }catch(ArithmeticException e){} 
            }

        }
        
        text += "@@N\n";
        text += "\n";
        HashMap<String, BigDecimal[]> sporez = new HashMap<String, BigDecimal[]>();

        Iterator it = porez.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry) it.next();
            String node = (String) pairs.getKey();
            String[] nodes = node.split("#");
            BigDecimal tax1 = new BigDecimal(nodes[0].replaceAll(",", ""));
            BigDecimal tax2 = new BigDecimal(nodes[1].replaceAll(",", ""));
            // Without duty.free the tax_1 part is ignored, so bases are split off by tax_2 alone
            // and no PDV appears.
            if (!UgoConfig.readBoolGlobal("duty.free")) {
                tax1 = BigDecimal.ZERO;
            }
            // A pair with both rates zero adds no row to the tax table.
            if (BigDecimal.ZERO.compareTo(tax1) != 0 || BigDecimal.ZERO.compareTo(tax2) != 0) {
                // base = gross / (1 + (tax1 + tax2) / 100), rounded to four places: 128.00 at 25
                // and 3 gives 128 / 1.2800 = 100.0000, then PDV 25.00 and PNP 3.00.
                BigDecimal base = ((BigDecimal) pairs.getValue()).divide(
                        (tax1.add(tax2).divide(new BigDecimal(100), 4, RoundingMode.HALF_UP)).add(new BigDecimal(1)), 4, RoundingMode.HALF_UP);
                BigDecimal pdv = base.multiply(tax1.divide(new BigDecimal(100)));
                BigDecimal pnp = base.multiply(tax2.divide(new BigDecimal(100)));
                String key = null;
                // Labels read like "PDV 25% +PNP 3%" or carry only one part; %2.0f rounds the
                // rates to whole numbers, so two pairs that round to the same label are merged
                // into one row.
                if (BigDecimal.ZERO.compareTo(tax1) != 0) {
                    key = String.format("PDV %2.0f%%", tax1);
                }
                if (BigDecimal.ZERO.compareTo(tax2) != 0) {
                    if (key != null) {
                        key += " +";
                    } else {
                        key = "";
                    }
                    key += String.format("PNP %2.0f%%", tax2);
                }
                if (sporez.get(key) == null) {
                    BigDecimal[] temp = new BigDecimal[3];
                    temp[0] = base;
                    // null instead of zero marks a missing tax part, so the printing below can
                    // tell "no such tax" apart from a zero amount.
                    temp[1] = BigDecimal.ZERO.compareTo(tax1) != 0 ? pdv : null;
                    temp[2] = BigDecimal.ZERO.compareTo(tax2) != 0 ? pnp : null;
                    sporez.put(key, temp);
                } else {
                    BigDecimal[] temp = sporez.get(key);
                    temp[0] = temp[0].add(base);
                    if (temp[1] != null) {
                        temp[1] = temp[1].add(pdv);
                    }
                    if (temp[2] != null) {
                        temp[2] = temp[2].add(pnp);
                    }
                }
            }
            // Each entry is removed as it is read, emptying porez; nothing reads it afterwards.
            it.remove();
        }

        if (!sporez.isEmpty()) {
            if (UgoConfig.readBoolGlobal("duty.free")) {
                text += "Porez           Osnovica     PDV     PNP\n";
            } else {
                text += "Porez               Osnovica         PNP\n";
            }
            text += "========================================\n";

            it = sporez.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pairs = (Map.Entry) it.next();
                String key = (String) pairs.getKey();
                BigDecimal[] temp = (BigDecimal[]) pairs.getValue();
                // Each row starts with the label; duty.free then prints base, PDV or blanks, and
                // PNP in 8-character columns, while the other mode prints base and PNP in
                // 12-character columns.
                text += Utils.poravnaj(key, 16);
                if (UgoConfig.readBoolGlobal("duty.free")) {
                    text += String.format("%8.2f", temp[0]);
                    if (temp[1] != null) {
                        text += String.format("%8.2f", temp[1]);
                    } else {
                        text += "        ";
                    }
                    if (temp[2] != null) {
                        text += String.format("%8.2f", temp[2]);
                    }
                } else {
                    // Without duty.free every key has a PNP part, because tax1 was zeroed and
                    // pairs with both rates zero were skipped, so every row prints.
                    if (temp[2] != null) {
                        text += String.format("%12.2f", temp[0]);
                        text += String.format("%12.2f", temp[2]);
                    }
                }
                text += "\n";
                it.remove();
            }
        }
        if (!UgoConfig.readBoolGlobal("duty.free")) {
            // duty.comment is printed only when duty.free is off.
            text +="\n"+UgoConfig.readGlobal("duty.comment") + "\n";
        }
        text += "----------------------------------------\n\n";
        PaymentType pt = PaymentType.findById(sale.getInteger("payment_type_id"));
        String nacinPlacanja = pt.getString("full_name");
        text += "Nač.plac.:"+nacinPlacanja+  "\n";
        // With a customer the operator's full_name is printed, without one the username.
        if(customer!=null){
            if(konobar!=null)
                text += "Operater:"+konobar.getString("full_name")+  "\n";
        }
        else{
            if(konobar!=null)
                text += "Operater:"+konobar.getString("username")+  "\n";
        }
        // Only receipts with a customer get a signature line.
        if(customer!=null)
            text += "Potpis kupca:_________________________\n";
        if (sale.getString("kod")!=null){
            text += "ZKI:"+sale.getString("kod")+  "\n";
        }
        if (sale.getString("jir")!=null){
            text += "JIR:"+sale.getString("jir")+  "\n";
        }
        text+="\n";
        text +=commonFooterString();
        // kasa.ladica selects @@CO as the closing marker instead of @@C.
        if (UgoConfig.readBoolGlobal("kasa.ladica"))
            text += "@@CO\n";
        else
            text += "@@C\n";
        return text;
    }

    /**
     * Issue slip for a list of sale items. The slip number is today's date as ddMMyyyy, so all
     * slips printed on one day carry the same number. Each item shows product name_long cut to 31
     * characters and its amount; prices are summed and printed only when izdatnica.total is set.
     * Period and signature lines appear only when the matching argument is non-null.
     */
    @Override
    public String makeIzdatnicaString(List<SaleItem> items, String personName, String customerName, Date from, Date to) {
        String text="";
        text +="@@H1\n" +UgoConfig.readGlobal("general.name")+"\n"+
                "@@N\n"+UgoConfig.readGlobal("izdatnica.header")+"\n";
        text+="IZDATNICA BROJ: "+new SimpleDateFormat("ddMMyyyy").format(new Date())+"\n\n";
            if(personName!=null)
                text+="Konzumirao: "+personName+"\n";
            if(from!=null)
                text+="Od: "+new SimpleDateFormat("dd.MM.yyyy").format(from)+"\n";
            if(to!=null)
                text+="Do: "+new SimpleDateFormat("dd.MM.yyyy").format(to)+"\n";
            // customerName is printed as given, so a null prints as the text "null".
            text+="Kupac: "+customerName+"\n";
            text+="Datum izdavanja: "+new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date())+"\n\n";
        text +="----------------------------------------\n";
        BigDecimal total = BigDecimal.ZERO;
        for(SaleItem item:items){
            // The product is looked up per item by product_id; the name takes 31 characters and
            // the amount 8.
            text+= String.format("%-31.31s %8.2f\n", 
                                Product.findById(item.getLong("product_id")).getString("name_long"),
                                item.getBigDecimal("amount")
                                );
            // The total adds each item's price even when it is not printed.
            total = total.add( (item.getBigDecimal("price")));
        }
        text +="----------------------------------------\n";
        if(UgoConfig.readBoolGlobal("izdatnica.total")) text+=String.format("Ukupno: %.2fkn\n", total);
        text +="\n\n";
        if(personName!=null)
        text+="Potpis Kupca: __________________________\n";
        text +=UgoConfig.readGlobal("izdatnica.footer")+"\n\n\n";

        text +="@@C\n";
        return text;
    }

    /**
     * Same slip without a period: from and to are null, so the Od and Do lines are omitted.
     */
    @Override
    public String makeIzdatnicaString(List<SaleItem> items, String personName, String customerName) {
        return makeIzdatnicaString(items, personName, customerName, null, null);
    }
    @Override
    public String mkPreview(String s) {
        return s.replaceAll("@@[^\n]*\n", "");
    }
}
