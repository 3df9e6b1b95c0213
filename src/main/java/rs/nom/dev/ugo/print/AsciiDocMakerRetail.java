/*
 * Builds fixed-width text for retail printouts: daily X/Z turnover, payment-type and tax recaps,
 * article sales with margins, price lists, receipt copies, offers and stock-document labels, each
 * returned as one String with embedded @@ marker lines. Figures come from ActiveJDBC, either raw
 * SQL through Base.findAll joining retail_items, sales, articles, tax_groups and payment_types, or
 * model finders. The global duty.free flag switches most reports between SQL and layouts that
 * compute PDV and ones that print gross amounts only. Date-driven reports first turn dates into a
 * sales id span with vratiGraniceRacuna, then helpers append text and totals into a shared
 * Object[] that the public method unpacks last.
 */
package rs.nom.dev.ugo.print;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.javalite.activejdbc.Base;

import rs.nom.dev.ugo.UgoConfig;
import rs.nom.dev.ugo.models.Article;
import rs.nom.dev.ugo.models.ArticleGroup;
import rs.nom.dev.ugo.models.Customer;
import rs.nom.dev.ugo.models.Offer;
import rs.nom.dev.ugo.models.OfferItem;
import rs.nom.dev.ugo.models.PaymentType;
import rs.nom.dev.ugo.models.Receiving;
import rs.nom.dev.ugo.models.ReceivingItem;
import rs.nom.dev.ugo.models.RetailItem;
import rs.nom.dev.ugo.models.Sale;
import rs.nom.dev.ugo.models.Setting;
import rs.nom.dev.ugo.models.Supplier;
import rs.nom.dev.ugo.util.Utils;

/**
 * Rows from Base.findAll arrive as raw Map, and the Object[] accumulators are cast back to typed
 * values throughout, which raises the unchecked and rawtypes warnings silenced here.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class AsciiDocMakerRetail {

    /**
     * Vraća raspon računa prema odabranom datumu
     */
    private static int[] vratiGraniceRacuna(Date from, Date to) {
        // Both bounds are reduced to yyyy-MM-dd and compared with DATE(sales.date), so whole days
        // are included at both ends and the time part of from and to plays no role.
        String dfrom = new SimpleDateFormat("yyyy-MM-dd").format(from);
        String dto = new SimpleDateFormat("yyyy-MM-dd").format(to);
        int[] ret = new int[2];
        // One aggregate row is expected; with no sales in the span MIN and MAX come back null,
        // neither instanceof test matches, and the caller gets {0, 0}. Later id-based queries take
        // every sale whose id lies between the two bounds, whatever its date.
        List<Map> mp = Base.findAll("select min(sales.id) as minr,max(sales.id) as maxr FROM sales where DATE(`sales`.`date`) >='" + dfrom + "' AND DATE(`sales`.`date`) <='" + dto + "' ");
        Object minId = mp.get(0).get("minr");
        Object maxId = mp.get(0).get("maxr");
        // The JDBC driver can report the aggregate as Integer or Long depending on the id column
        // type; both are narrowed to int, and any other type leaves the slot at 0.
        if (minId instanceof Integer) {
            ret[0] = (Integer) minId;
        } else if (minId instanceof Long) {
            ret[0] = ((Long) minId).intValue();
        }
        if (maxId instanceof Integer) {
            ret[1] = (Integer) maxId;
        } else if (maxId instanceof Long) {
            ret[1] = ((Long) maxId).intValue();
        }
        return ret;
    }

    /**
     * Daje poreznu rekapitulaciju prodaje za raspon racuna
     */
    private static String porezRekapit(int start, int end) {
        // Text is built only from non-zero amounts, so an id span with no tax and no refund fee
        // yields an empty string that callers append without any heading.
        String text = "";
        if (UgoConfig.readBoolGlobal("duty.free")) {
            // With duty.free on, rows are grouped per tax rate and the tax is pulled out of
            // rate-inclusive prices net of the refund fee: price 130, fee 5, rate 25 gives
            // (130-5)*25/(100+25) = 25. COALESCE keeps the tax column non-null so the BigDecimal
            // compare below can run.
            String sql = "SELECT retail_items.tax_1 as pdv, SUM(retail_items.feedback_compensation) as povn , COALESCE(SUM((retail_items.price-retail_items.feedback_compensation)*(retail_items.tax_1)/(100+retail_items.tax_1)),0) as tax FROM retail_items LEFT JOIN sales ON retail_items.sale_id=sales.id LEFT JOIN articles ON retail_items.article_id=articles.id LEFT JOIN tax_groups ON articles.tax_group_id=tax_groups.id WHERE "
                    + "sales.id >='" + start + "' AND sales.id <='" + end + "' "
                    + "GROUP BY retail_items.tax_1 ORDER BY articles.tax_group_id, articles.name;";
            List<Map> por = Base.findAll(sql);
            for (Map p : por) {
                // A group with zero tax prints no PDV line, and each group whose fee sum is
                // non-zero gets its own POVRATNA NAKNADA line, so several such lines can appear,
                // one per rate.
                if (!(BigDecimal.ZERO.compareTo((BigDecimal) p.get("tax")) == 0)) {
                    text += String.format("PDV %5.2f%%: %28.2f\n", p.get("pdv"), p.get("tax"));
                }
                if (!(((BigDecimal) p.get("povn")).compareTo(BigDecimal.ZERO) == 0)) {
                    text += String.format("POVRATNA NAKNADA: %22.2f\n", p.get("povn"));
                }
            }
        } else {
            // Without duty.free the query has no GROUP BY, so it yields a single row and at most
            // one POVRATNA NAKNADA line; COALESCE turns an empty span into 0, which is then not
            // printed.
            String sql = "SELECT COALESCE(SUM(retail_items.feedback_compensation),0) as povn FROM retail_items LEFT JOIN sales ON retail_items.sale_id=sales.id LEFT JOIN articles ON retail_items.article_id=articles.id WHERE "
                    + "sales.id >='" + start + "' AND sales.id <='" + end + "' "
                    + "ORDER BY articles.name;";
            List<Map> por = Base.findAll(sql);
            for (Map p : por) {
                if (!(((BigDecimal) p.get("povn")).compareTo(BigDecimal.ZERO) == 0)) {
                    text += String.format("POVRATNA NAKNADA: %22.2f\n", p.get("povn"));
                }
            }
        }
        return text;
    }

    /**
     * Dodaje promet jednog raspona racuna u zbirne vrijednosti
     **/
    private static void makeOneDay(Object[] y, int sliderFrom, int sliderTo, boolean cashOnly) {
        // y is the running accumulator and must already hold a String at 0, BigDecimals at 1 to 3
        // and a HashMap at 4, as makeDailyReport seeds it; the span's section text is appended and
        // its totals added slot by slot.
        Object[] x = makeDailyReportHlp(sliderFrom, sliderTo, cashOnly);
        y[0] = (String) y[0] + (String) x[0];
        y[1] = ((BigDecimal) y[1]).add((BigDecimal) x[1]);
        y[2] = ((BigDecimal) y[2]).add((BigDecimal) x[2]);
        y[3] = ((BigDecimal) y[3]).add((BigDecimal) x[3]);

        // Per-creator totals are merged by key: y holding {A=10} and x holding {A=5, B=3} leaves y
        // with {A=15, B=3}. Keys present only in y are kept unchanged.
        for (String i : ((HashMap<String, BigDecimal>) x[4]).keySet()) {
            BigDecimal tmpX = ((HashMap<String, BigDecimal>) x[4]).get(i);
            if (((HashMap<String, BigDecimal>) y[4]).containsKey(i)) {
                BigDecimal tmpY = ((HashMap<String, BigDecimal>) y[4]).get(i);
                ((HashMap<String, BigDecimal>) y[4]).put(i, tmpY.add(tmpX));
            } else {
                ((HashMap<String, BigDecimal>) y[4]).put(i, tmpX);
            }
        }
    }

    /**
     * Vraca tekst, ukupno, PDV, povratnu naknadu i promet po operaterima
     **/
    private static Object[] makeDailyReportHlp(int sliderFrom, int sliderTo, boolean cashOnly) {
        // Every money value starts at zero, so an id span without sales still returns usable
        // BigDecimals and an empty per-creator map, with only headings and zero footers in the
        // text.
        String text = "";
        BigDecimal sumaGotovina = BigDecimal.ZERO;
        BigDecimal sumaKartice = BigDecimal.ZERO;
        BigDecimal sumaVirmanski = BigDecimal.ZERO;
        BigDecimal sumaOstalo = BigDecimal.ZERO;
        BigDecimal suma = BigDecimal.ZERO;
        BigDecimal sumaPDV = BigDecimal.ZERO;
        BigDecimal sumaPovracaj = BigDecimal.ZERO;
        BigDecimal sumaPovracajGotovina = BigDecimal.ZERO;
        BigDecimal sumaPovracajKartice = BigDecimal.ZERO;
        BigDecimal sumaPovracajVirmanski = BigDecimal.ZERO;
        BigDecimal sumaPovracajOstalo = BigDecimal.ZERO;
        HashMap<String, BigDecimal> sumaOsobe = new HashMap<String, BigDecimal>();

        // Both variants group by payment type, tax group and sales.created_by, so a tax group can
        // print on several lines in a section, one per creator. Only the duty.free variant
        // computes pdv, which is why the other layouts never read that column. The single ? is
        // bound to payment_types.type.
        String sql = UgoConfig.readBoolGlobal("duty.free") ? "SELECT payment_types.name,tax_groups.name AS tgname, SUM(retail_items.price) AS group_price, SUM(retail_items.feedback_compensation) AS group_feedback_compensation, COALESCE(SUM((retail_items.price - retail_items.feedback_compensation)*retail_items.tax_1/(100+retail_items.tax_1)),0) as pdv, sales.created_by as creator FROM retail_items LEFT JOIN sales ON retail_items.sale_id=sales.id LEFT JOIN articles ON retail_items.article_id=articles.id LEFT JOIN tax_groups ON articles.tax_group_id=tax_groups.id LEFT JOIN payment_types ON sales.payment_type_id=payment_types.id WHERE payment_types.type=?  AND sales.id >='" + sliderFrom + "' AND sales.id <='" + sliderTo + "' " + "GROUP BY payment_types.id,articles.tax_group_id, sales.created_by ORDER BY articles.tax_group_id, articles.name;"
                : "SELECT payment_types.name,tax_groups.name AS tgname, SUM(retail_items.feedback_compensation) AS group_feedback_compensation, SUM(retail_items.price) AS group_price, sales.created_by as creator FROM retail_items LEFT JOIN sales ON retail_items.sale_id=sales.id LEFT JOIN articles ON retail_items.article_id=articles.id LEFT JOIN tax_groups ON articles.tax_group_id=tax_groups.id LEFT JOIN payment_types ON sales.payment_type_id=payment_types.id WHERE payment_types.type=?  AND sales.id >='" + sliderFrom + "' AND sales.id <='" + sliderTo + "' " + "GROUP BY payment_types.id,articles.tax_group_id, sales.created_by ORDER BY articles.tax_group_id, articles.name;;";

        // The same statement runs once per payment_types.type value, and each result list feeds
        // exactly one section below: 2 under the cash heading, 4 under Virmanski, 3 under Ostalo
        // and 1 under Gotovinski (Karticno).
        List<Map> got = Base.findAll(sql, 2);
        List<Map> vir = Base.findAll(sql, 4);
        List<Map> kar = Base.findAll(sql, 1);
        List<Map> ost = Base.findAll(sql, 3);

        sumaGotovina = BigDecimal.ZERO;
        sumaKartice = BigDecimal.ZERO;
        sumaVirmanski = BigDecimal.ZERO;
        sumaOstalo = BigDecimal.ZERO;
        // Each printed section has a heading, a column header chosen by duty.free, the group lines
        // and two footer lines with the section total and the refund fee contained in it.
        text += "----------------------------------------\n";
        text += "@@H2\nGotovinski promet (novcanice/kovanice)\n" + "@@N\n";
        if (UgoConfig.readBoolGlobal("duty.free")) {
            text += "Opis                 PDV          Ukupno\n";
            text += "----------------------------------------\n";
            for (Map x : got) {
                // A row is skipped only when Utils.exists rejects its tax group name and its
                // amount is zero; a row with a name but zero amount, or an amount but no name,
                // still prints and counts.
                if (!Utils.exists((String) x.get("tgname")) && ((BigDecimal) x.get("group_price")).compareTo(BigDecimal.ZERO) == 0) {
                    continue;
                }
                // %-17.10s cuts the tax group name to 10 characters and pads it to 17; the comma
                // flag adds grouping separators to PDV and amount.
                text += String.format("%-17.10s %,8.2f %,13.2f\n", x.get("tgname"), x.get("pdv"), x.get("group_price"));
                suma = suma.add((BigDecimal) x.get("group_price"));

                // Amounts are also credited to the sale's creator so makeDailyReport can print a
                // per-operator breakdown; the first row for a creator seeds its entry.
                if (sumaOsobe.containsKey((String) x.get("creator"))) {
                    sumaOsobe.put((String) x.get("creator"), sumaOsobe.get((String) x.get("creator")).add((BigDecimal) x.get("group_price")));
                } else {
                    sumaOsobe.put((String) x.get("creator"), (BigDecimal) x.get("group_price"));
                }

                sumaGotovina = sumaGotovina.add((BigDecimal) x.get("group_price"));
                sumaPDV = sumaPDV.add((BigDecimal) x.get("pdv"));
                sumaPovracajGotovina = sumaPovracajGotovina.add((BigDecimal) x.get("group_feedback_compensation"));
                sumaPovracaj = sumaPovracaj.add((BigDecimal) x.get("group_feedback_compensation"));
            }
            text += "----------------------------------------\n";
            text += String.format("Ukupno kn: %29.2f\n\n", sumaGotovina);
            text += String.format("Od toga povratna naknada kn: %11.2f\n\n", sumaPovracajGotovina);
        } else {
            text += "Opis                              Ukupno\n";
            text += "----------------------------------------\n";
            for (Map x : got) {
                if (!Utils.exists((String) x.get("tgname")) && ((BigDecimal) x.get("group_price")).compareTo(BigDecimal.ZERO) == 0) {
                    continue;
                }
                text += String.format("%-26.10s %13.2f\n", x.get("tgname"), x.get("group_price"));
                suma = suma.add((BigDecimal) x.get("group_price"));

                if (sumaOsobe.containsKey((String) x.get("creator"))) {
                    sumaOsobe.put((String) x.get("creator"), sumaOsobe.get((String) x.get("creator")).add((BigDecimal) x.get("group_price")));
                } else {
                    sumaOsobe.put((String) x.get("creator"), (BigDecimal) x.get("group_price"));
                }

                sumaGotovina = sumaGotovina.add((BigDecimal) x.get("group_price"));
                sumaPovracajGotovina = sumaPovracajGotovina.add((BigDecimal) x.get("group_feedback_compensation"));
                sumaPovracaj = sumaPovracaj.add((BigDecimal) x.get("group_feedback_compensation"));
            }
            text += "----------------------------------------\n";
            text += String.format("Ukupno kn: %29.2f\n\n", sumaGotovina);
            text += String.format("Od toga povratna naknada kn: %11.2f\n\n", sumaPovracajGotovina);
        }

        // With cashOnly set, only the cash section is printed and summed, so total, PDV, refund
        // fee and per-creator figures cover that payment type alone.
        if (!cashOnly) {
            text += "----------------------------------------\n";
            text += "@@H2\nVirmanski Transakcijski racun\n" + "@@N\n";
            if (UgoConfig.readBoolGlobal("duty.free")) {
                text += "Opis                 PDV          Ukupno\n";
                text += "----------------------------------------\n";
                for (Map x : vir) {
                    if (!Utils.exists((String) x.get("tgname")) && ((BigDecimal) x.get("group_price")).compareTo(BigDecimal.ZERO) == 0) {
                        continue;
                    }
                    text += String.format("%-17.10s %,8.2f %,13.2f\n", x.get("tgname"), x.get("pdv"), x.get("group_price"));
                    // Unlike the cash, Ostalo and card loops, this one adds nothing to suma or
                    // sumaOsobe, so the returned total and per-creator figures leave this payment
                    // type out while the returned PDV and refund fee include it.
                    sumaVirmanski = sumaVirmanski.add((BigDecimal) x.get("group_price"));
                    sumaPDV = sumaPDV.add((BigDecimal) x.get("pdv"));
                    sumaPovracajVirmanski = sumaPovracajVirmanski.add((BigDecimal) x.get("group_feedback_compensation"));
                    sumaPovracaj = sumaPovracaj.add((BigDecimal) x.get("group_feedback_compensation"));
                }
                text += "----------------------------------------\n";
                text += String.format("Ukupno kn: %29.2f\n\n", sumaVirmanski);
                text += String.format("Od toga povratna naknada kn: %11.2f\n\n", sumaPovracajVirmanski);
            } else {
                text += "Opis                              Ukupno\n";
                text += "----------------------------------------\n";
                for (Map x : vir) {
                    if (!Utils.exists((String) x.get("tgname")) && ((BigDecimal) x.get("group_price")).compareTo(BigDecimal.ZERO) == 0) {
                        continue;
                    }
                    text += String.format("%-26.10s %13.2f\n", x.get("tgname"), x.get("group_price"));
                    // As in the duty.free branch, only the section total and refund fees grow
                    // here; suma and the per-creator map are left untouched.
                    sumaVirmanski = sumaVirmanski.add((BigDecimal) x.get("group_price"));
                    sumaPovracajVirmanski = sumaPovracajVirmanski.add((BigDecimal) x.get("group_feedback_compensation"));
                    sumaPovracaj = sumaPovracaj.add((BigDecimal) x.get("group_feedback_compensation"));
                }
                text += "----------------------------------------\n";
                text += String.format("Ukupno kn: %29.2f\n\n", sumaVirmanski);
                text += String.format("Od toga povratna naknada kn: %11.2f\n\n", sumaPovracajVirmanski);
            }

            text += "----------------------------------------\n";
            text += "@@H2\nOstalo\n" + "@@N\n";
            if (UgoConfig.readBoolGlobal("duty.free")) {
                text += "Opis                 PDV          Ukupno\n";
                text += "----------------------------------------\n";
                for (Map x : ost) {
                    if (!Utils.exists((String) x.get("tgname")) && ((BigDecimal) x.get("group_price")).compareTo(BigDecimal.ZERO) == 0) {
                        continue;
                    }
                    text += String.format("%-17.10s %,8.2f %,13.2f\n", x.get("tgname"), x.get("pdv"), x.get("group_price"));
                    // Ostalo rows count toward suma and the creator totals just as cash rows do.
                    suma = suma.add((BigDecimal) x.get("group_price"));

                    if (sumaOsobe.containsKey((String) x.get("creator"))) {
                        sumaOsobe.put((String) x.get("creator"), sumaOsobe.get((String) x.get("creator")).add((BigDecimal) x.get("group_price")));
                    } else {
                        sumaOsobe.put((String) x.get("creator"), (BigDecimal) x.get("group_price"));
                    }

                    sumaOstalo = sumaOstalo.add((BigDecimal) x.get("group_price"));
                    sumaPDV = sumaPDV.add((BigDecimal) x.get("pdv"));
                    sumaPovracajOstalo = sumaPovracajOstalo.add((BigDecimal) x.get("group_feedback_compensation"));
                    sumaPovracaj = sumaPovracaj.add((BigDecimal) x.get("group_feedback_compensation"));
                }
                text += "----------------------------------------\n";
                text += String.format("Ukupno kn: %29.2f\n\n", sumaOstalo);
                text += String.format("Od toga povratna naknada kn: %11.2f\n\n", sumaPovracajOstalo);
            } else {
                text += "Opis                              Ukupno\n";
                text += "----------------------------------------\n";
                for (Map x : ost) {
                    if (!Utils.exists((String) x.get("tgname")) && ((BigDecimal) x.get("group_price")).compareTo(BigDecimal.ZERO) == 0) {
                        continue;
                    }
                    text += String.format("%-26.10s %13.2f\n", x.get("tgname"), x.get("group_price"));
                    suma = suma.add((BigDecimal) x.get("group_price"));

                    if (sumaOsobe.containsKey((String) x.get("creator"))) {
                        sumaOsobe.put((String) x.get("creator"), sumaOsobe.get((String) x.get("creator")).add((BigDecimal) x.get("group_price")));
                    } else {
                        sumaOsobe.put((String) x.get("creator"), (BigDecimal) x.get("group_price"));
                    }

                    sumaOstalo = sumaOstalo.add((BigDecimal) x.get("group_price"));
                    sumaPovracajOstalo = sumaPovracajOstalo.add((BigDecimal) x.get("group_feedback_compensation"));
                    sumaPovracaj = sumaPovracaj.add((BigDecimal) x.get("group_feedback_compensation"));
                }
                text += "----------------------------------------\n";
                text += String.format("Ukupno kn: %29.2f\n\n", sumaOstalo);
                text += String.format("Od toga povratna naknada kn: %11.2f\n\n", sumaPovracajOstalo);
            }

            text += "----------------------------------------\n";
            // This last section prints the rows fetched into kar, those with payment_types.type 1.
            text += "@@H2\nGotovinski (Karticno)\n" + "@@N\n";
            if (UgoConfig.readBoolGlobal("duty.free")) {
                text += "Opis                 PDV          Ukupno\n";
                text += "----------------------------------------\n";
                for (Map x : kar) {
                    if (!Utils.exists((String) x.get("tgname")) && ((BigDecimal) x.get("group_price")).compareTo(BigDecimal.ZERO) == 0) {
                        continue;
                    }
                    text += String.format("%-17.10s %,8.2f %,13.2f\n", x.get("tgname"), x.get("pdv"), x.get("group_price"));
                    suma = suma.add((BigDecimal) x.get("group_price"));

                    if (sumaOsobe.containsKey((String) x.get("creator"))) {
                        sumaOsobe.put((String) x.get("creator"), sumaOsobe.get((String) x.get("creator")).add((BigDecimal) x.get("group_price")));
                    } else {
                        sumaOsobe.put((String) x.get("creator"), (BigDecimal) x.get("group_price"));
                    }

                    sumaKartice = sumaKartice.add((BigDecimal) x.get("group_price"));
                    sumaPDV = sumaPDV.add((BigDecimal) x.get("pdv"));
                    sumaPovracajKartice = sumaPovracajKartice.add((BigDecimal) x.get("group_feedback_compensation"));
                    sumaPovracaj = sumaPovracaj.add((BigDecimal) x.get("group_feedback_compensation"));
                }
                text += "----------------------------------------\n";
                text += String.format("Ukupno kn: %29.2f\n\n", sumaKartice);
                text += String.format("Od toga povratna naknada kn: %11.2f\n\n", sumaPovracajKartice);
            } else {
                text += "Opis                              Ukupno\n";
                text += "----------------------------------------\n";
                for (Map x : kar) {
                    if (!Utils.exists((String) x.get("tgname")) && ((BigDecimal) x.get("group_price")).compareTo(BigDecimal.ZERO) == 0) {
                        continue;
                    }
                    text += String.format("%-26.10s %13.2f\n", x.get("tgname"), x.get("group_price"));
                    suma = suma.add((BigDecimal) x.get("group_price"));

                    if (sumaOsobe.containsKey((String) x.get("creator"))) {
                        sumaOsobe.put((String) x.get("creator"), sumaOsobe.get((String) x.get("creator")).add((BigDecimal) x.get("group_price")));
                    } else {
                        sumaOsobe.put((String) x.get("creator"), (BigDecimal) x.get("group_price"));
                    }

                    sumaKartice = sumaKartice.add((BigDecimal) x.get("group_price"));
                    sumaPovracajKartice = sumaPovracajKartice.add((BigDecimal) x.get("group_feedback_compensation"));
                    sumaPovracaj = sumaPovracaj.add((BigDecimal) x.get("group_feedback_compensation"));
                }
                text += "----------------------------------------\n";
                text += String.format("Ukupno kn: %29.2f\n\n", sumaKartice);
                text += String.format("Od toga povratna naknada kn: %11.2f\n\n", sumaPovracajKartice);
            }
        }

        // Slot order here must match what makeOneDay reads and what makeDailyReport seeds.
        Object[] x = new Object[5];
        x[0] = text;
        x[1] = suma;
        x[2] = sumaPDV;
        x[3] = sumaPovracaj;
        x[4] = sumaOsobe;

        return x;
    }

    public static String makePayTypeReport(Date from, Date to) {
        // Unlike the daily report, this one filters sales directly by calendar day instead of an
        // id span, does not group by creator, and adds all four payment sections, Virmanski
        // included, to the grand total.
        String text = commonHeaderString();
        text += "----------------------------------------\n";
        text += "PREGLED PO NAČUNU PLAĆANJA\n";
        text += "Od " + Utils.dateFormat.format(from) + " do " + Utils.dateFormat.format(to) + "\n";

        BigDecimal sumaGotovina = BigDecimal.ZERO;
        BigDecimal sumaKartice = BigDecimal.ZERO;
        BigDecimal sumaVirmanski = BigDecimal.ZERO;
        BigDecimal sumaOstalo = BigDecimal.ZERO;
        BigDecimal suma = BigDecimal.ZERO;
        BigDecimal sumaPDV = BigDecimal.ZERO;
        BigDecimal sumaPovracaj = BigDecimal.ZERO;
        BigDecimal sumaPovracajGotovina = BigDecimal.ZERO;
        BigDecimal sumaPovracajKartice = BigDecimal.ZERO;
        BigDecimal sumaPovracajVirmanski = BigDecimal.ZERO;
        BigDecimal sumaPovracajOstalo = BigDecimal.ZERO;
        String dfrom = new SimpleDateFormat("yyyy-MM-dd").format(from);
        String dto = new SimpleDateFormat("yyyy-MM-dd").format(to);
        // The query matches the one in makeDailyReportHlp without the created_by column and
        // grouping, and with a DATE(sales.date) range in place of the id range, so each section
        // has one line per tax group.
        String sql = UgoConfig.readBoolGlobal("duty.free") ? "SELECT payment_types.name,tax_groups.name AS tgname, SUM(retail_items.price) AS group_price, SUM(retail_items.feedback_compensation) AS group_feedback_compensation, COALESCE(SUM((retail_items.price - retail_items.feedback_compensation)*retail_items.tax_1/(100+retail_items.tax_1)),0) as pdv FROM retail_items LEFT JOIN sales ON retail_items.sale_id=sales.id LEFT JOIN articles ON retail_items.article_id=articles.id LEFT JOIN tax_groups ON articles.tax_group_id=tax_groups.id LEFT JOIN payment_types ON sales.payment_type_id=payment_types.id WHERE payment_types.type=? AND DATE(`sales`.`date`) >='" + dfrom + "' AND DATE(`sales`.`date`) <='" + dto + "' "
                + "GROUP BY payment_types.id,articles.tax_group_id ORDER BY articles.tax_group_id, articles.name;"
                : "SELECT payment_types.name,tax_groups.name AS tgname, SUM(retail_items.feedback_compensation) AS group_feedback_compensation, SUM(retail_items.price) AS group_price FROM retail_items LEFT JOIN sales ON retail_items.sale_id=sales.id LEFT JOIN articles ON retail_items.article_id=articles.id LEFT JOIN tax_groups ON articles.tax_group_id=tax_groups.id LEFT JOIN payment_types ON sales.payment_type_id=payment_types.id WHERE payment_types.type=? AND DATE(`sales`.`date`) >='" + dfrom + "' AND DATE(`sales`.`date`) <='" + dto + "' "
                + "GROUP BY payment_types.id,articles.tax_group_id ORDER BY articles.tax_group_id, articles.name;;";

        // Results map to sections the same way as in makeDailyReportHlp: 2 cash, 4 Virmanski, 3
        // Ostalo, 1 card.
        List<Map> got = Base.findAll(sql, 2);
        List<Map> vir = Base.findAll(sql, 4);
        List<Map> kar = Base.findAll(sql, 1);
        List<Map> ost = Base.findAll(sql, 3);
        text += "----------------------------------------\n";
        text += "@@H2\nGotovinski promet (novcanice/kovanice)\n" + "@@N\n";
        if (UgoConfig.readBoolGlobal("duty.free")) {
            text += "Opis                 PDV          Ukupno\n";
            text += "----------------------------------------\n";
            for (Map x : got) {
                if (!Utils.exists((String) x.get("tgname")) && ((BigDecimal) x.get("group_price")).compareTo(BigDecimal.ZERO) == 0) {
                    continue;
                }
                text += String.format("%-17.10s %,8.2f %,13.2f\n", x.get("tgname"), x.get("pdv"), x.get("group_price"));
                suma = suma.add((BigDecimal) x.get("group_price"));
                sumaGotovina = sumaGotovina.add((BigDecimal) x.get("group_price"));
                sumaPDV = sumaPDV.add((BigDecimal) x.get("pdv"));
                sumaPovracajGotovina = sumaPovracajGotovina.add((BigDecimal) x.get("group_feedback_compensation"));
                sumaPovracaj = sumaPovracaj.add((BigDecimal) x.get("group_feedback_compensation"));
            }
            text += "----------------------------------------\n";
            text += String.format("Ukupno kn: %29.2f\n\n", sumaGotovina);
            text += String.format("Od toga povratna naknada kn: %11.2f\n\n", sumaPovracajGotovina);
        } else {
            text += "Opis                              Ukupno\n";
            text += "----------------------------------------\n";
            for (Map x : got) {
                if (!Utils.exists((String) x.get("tgname")) && ((BigDecimal) x.get("group_price")).compareTo(BigDecimal.ZERO) == 0) {
                    continue;
                }
                text += String.format("%-26.10s %13.2f\n", x.get("tgname"), x.get("group_price"));
                suma = suma.add((BigDecimal) x.get("group_price"));
                sumaGotovina = sumaGotovina.add((BigDecimal) x.get("group_price"));
                sumaPovracajGotovina = sumaPovracajGotovina.add((BigDecimal) x.get("group_feedback_compensation"));
                sumaPovracaj = sumaPovracaj.add((BigDecimal) x.get("group_feedback_compensation"));
            }
            text += "----------------------------------------\n";
            text += String.format("Ukupno kn: %29.2f\n\n", sumaGotovina);
            text += String.format("Od toga povratna naknada kn: %11.2f\n\n", sumaPovracajGotovina);
        }

        text += "----------------------------------------\n";
        text += "@@H2\nVirmanski Transakcijski racun\n" + "@@N\n";
        if (UgoConfig.readBoolGlobal("duty.free")) {
            text += "Opis                 PDV          Ukupno\n";
            text += "----------------------------------------\n";
            for (Map x : vir) {
                if (!Utils.exists((String) x.get("tgname")) && ((BigDecimal) x.get("group_price")).compareTo(BigDecimal.ZERO) == 0) {
                    continue;
                }
                text += String.format("%-17.10s %,8.2f %,13.2f\n", x.get("tgname"), x.get("pdv"), x.get("group_price"));
                // Here, unlike makeDailyReportHlp, Virmanski amounts go into suma, so U K U P N O
                // covers every payment type.
                suma = suma.add((BigDecimal) x.get("group_price"));
                sumaVirmanski = sumaVirmanski.add((BigDecimal) x.get("group_price"));
                sumaPDV = sumaPDV.add((BigDecimal) x.get("pdv"));
                sumaPovracajVirmanski = sumaPovracajVirmanski.add((BigDecimal) x.get("group_feedback_compensation"));
                sumaPovracaj = sumaPovracaj.add((BigDecimal) x.get("group_feedback_compensation"));
            }
            text += "----------------------------------------\n";
            text += String.format("Ukupno kn: %29.2f\n\n", sumaVirmanski);
            text += String.format("Od toga povratna naknada kn: %11.2f\n\n", sumaPovracajVirmanski);
        } else {
            text += "Opis                              Ukupno\n";
            text += "----------------------------------------\n";
            for (Map x : vir) {
                if (!Utils.exists((String) x.get("tgname")) && ((BigDecimal) x.get("group_price")).compareTo(BigDecimal.ZERO) == 0) {
                    continue;
                }
                text += String.format("%-26.10s %13.2f\n", x.get("tgname"), x.get("group_price"));
                suma = suma.add((BigDecimal) x.get("group_price"));
                sumaVirmanski = sumaVirmanski.add((BigDecimal) x.get("group_price"));
                sumaPovracajVirmanski = sumaPovracajVirmanski.add((BigDecimal) x.get("group_feedback_compensation"));
                sumaPovracaj = sumaPovracaj.add((BigDecimal) x.get("group_feedback_compensation"));
            }
            text += "----------------------------------------\n";
            text += String.format("Ukupno kn: %29.2f\n\n", sumaVirmanski);
            text += String.format("Od toga povratna naknada kn: %11.2f\n\n", sumaPovracajVirmanski);
        }

        text += "----------------------------------------\n";
        text += "@@H2\nOstalo\n" + "@@N\n";
        if (UgoConfig.readBoolGlobal("duty.free")) {
            text += "Opis                 PDV          Ukupno\n";
            text += "----------------------------------------\n";
            for (Map x : ost) {
                if (!Utils.exists((String) x.get("tgname")) && ((BigDecimal) x.get("group_price")).compareTo(BigDecimal.ZERO) == 0) {
                    continue;
                }
                text += String.format("%-17.10s %,8.2f %,13.2f\n", x.get("tgname"), x.get("pdv"), x.get("group_price"));
                suma = suma.add((BigDecimal) x.get("group_price"));
                sumaOstalo = sumaOstalo.add((BigDecimal) x.get("group_price"));
                sumaPDV = sumaPDV.add((BigDecimal) x.get("pdv"));
                sumaPovracajOstalo = sumaPovracajOstalo.add((BigDecimal) x.get("group_feedback_compensation"));
                sumaPovracaj = sumaPovracaj.add((BigDecimal) x.get("group_feedback_compensation"));
            }
            text += "----------------------------------------\n";
            text += String.format("Ukupno kn: %29.2f\n\n", sumaOstalo);
            text += String.format("Od toga povratna naknada kn: %11.2f\n\n", sumaPovracajOstalo);
        } else {
            text += "Opis                              Ukupno\n";
            text += "----------------------------------------\n";
            for (Map x : ost) {
                if (!Utils.exists((String) x.get("tgname")) && ((BigDecimal) x.get("group_price")).compareTo(BigDecimal.ZERO) == 0) {
                    continue;
                }
                text += String.format("%-26.10s %13.2f\n", x.get("tgname"), x.get("group_price"));
                suma = suma.add((BigDecimal) x.get("group_price"));
                sumaOstalo = sumaOstalo.add((BigDecimal) x.get("group_price"));
                sumaPovracajOstalo = sumaPovracajOstalo.add((BigDecimal) x.get("group_feedback_compensation"));
                sumaPovracaj = sumaPovracaj.add((BigDecimal) x.get("group_feedback_compensation"));
            }
            text += "----------------------------------------\n";
            text += String.format("Ukupno kn: %29.2f\n\n", sumaOstalo);
            text += String.format("Od toga povratna naknada kn: %11.2f\n\n", sumaPovracajOstalo);
        }

        text += "----------------------------------------\n";
        text += "@@H2\nGotovinski (Karticno)\n" + "@@N\n";
        if (UgoConfig.readBoolGlobal("duty.free")) {
            text += "Opis                 PDV          Ukupno\n";
            text += "----------------------------------------\n";
            for (Map x : kar) {
                if (!Utils.exists((String) x.get("tgname")) && ((BigDecimal) x.get("group_price")).compareTo(BigDecimal.ZERO) == 0) {
                    continue;
                }
                text += String.format("%-17.10s %,8.2f %,13.2f\n", x.get("tgname"), x.get("pdv"), x.get("group_price"));
                suma = suma.add((BigDecimal) x.get("group_price"));
                sumaKartice = sumaKartice.add((BigDecimal) x.get("group_price"));
                sumaPDV = sumaPDV.add((BigDecimal) x.get("pdv"));
                sumaPovracajKartice = sumaPovracajKartice.add((BigDecimal) x.get("group_feedback_compensation"));
                sumaPovracaj = sumaPovracaj.add((BigDecimal) x.get("group_feedback_compensation"));
            }
            text += "----------------------------------------\n";
            text += String.format("Ukupno kn: %29.2f\n\n", sumaKartice);
            text += String.format("Od toga povratna naknada kn: %11.2f\n\n", sumaPovracajKartice);
        } else {
            text += "Opis                              Ukupno\n";
            text += "----------------------------------------\n";
            for (Map x : kar) {
                if (!Utils.exists((String) x.get("tgname")) && ((BigDecimal) x.get("group_price")).compareTo(BigDecimal.ZERO) == 0) {
                    continue;
                }
                text += String.format("%-26.10s %13.2f\n", x.get("tgname"), x.get("group_price"));
                suma = suma.add((BigDecimal) x.get("group_price"));
                sumaKartice = sumaKartice.add((BigDecimal) x.get("group_price"));
                sumaPovracajKartice = sumaPovracajKartice.add((BigDecimal) x.get("group_feedback_compensation"));
                sumaPovracaj = sumaPovracaj.add((BigDecimal) x.get("group_feedback_compensation"));
            }
            text += "----------------------------------------\n";
            text += String.format("Ukupno kn: %29.2f\n\n", sumaKartice);
            text += String.format("Od toga povratna naknada kn: %11.2f\n\n", sumaPovracajKartice);
        }

        text += "========================================\n";

        // Grand total, total refund fee and total PDV follow the sections; PDV stays zero when
        // duty.free is off because only the duty.free branches add to it.
        text += String.format("\n\nU K U P N O ................ %11.2f\n", suma);

        text += String.format("\n\nPOVRATNA NAKNADA............ %11.2f\n", sumaPovracaj);

        text += String.format("Ukupno PDV  ................ %11.2f\n", sumaPDV);

        // The configured float is appended as stored, with no number formatting.
        text += "Polog novčanica/kovanica:" + UgoConfig.readGlobal("general.polog_blagajne") + "kn\n";

        text += "@@C\n";

        return text;
    }

    public static String makeDailyReport(Date from, Date to, int sliderFrom, int sliderTo, boolean dn, int x_z, boolean cashOnly) {

        // Produces the X or Z turnover text either for an explicit receipt id span or, with dn
        // set, for a date range resolved to ids day by day, then appends the grand total, tax
        // recap, refund fee and per-operator amounts.
        BigDecimal suma = BigDecimal.ZERO;
        BigDecimal sumaPDV = BigDecimal.ZERO;
        BigDecimal sumaPovracaj = BigDecimal.ZERO;
        HashMap<String, BigDecimal> sumaOsobe = new HashMap();

        // Settings are scanned in order for general.placeid; the loop stops on the match, and if
        // none matches temp is left holding the last setting read, or the fresh empty Setting when
        // the table is empty.
        List<Setting> list = Setting.findAll();
        ListIterator iterator = list.listIterator();
        Setting temp = new Setting();
        String genName = "general.placeid";
        while (iterator.hasNext()) {
            temp = (Setting) iterator.next();
            if (temp.getString("name").equals(genName)) {
                break;
            }
        }
        String placeid = temp.get("value").toString();

        String text = commonHeaderString();
        text += "Poslovnica: " + placeid + "\n";
        text += "----------------------------------------\n";

        text += "@@H2\n";
        // x_z 0 labels the report X and every other value labels it Z; nothing else in the method
        // depends on it.
        if (x_z == 0) {
            text += "Dnevni promet (X)\n";
        } else {
            text += "Dnevni promet (Z)\n";
        }
        // In date mode the caller's slider values are overwritten by the id bounds of the whole
        // date range, and those bounds feed the receipt-number line and porezRekapit. The period
        // line prints only when from and to differ by Date.equals, which compares milliseconds, so
        // two times on one day still print it.
        if (dn) {
            if (!from.equals(to)) {
                text += "Period \nod " + Utils.dateFormat.format(from) + " do " + Utils.dateFormat.format(to) + "\n";

            }
            int[] g = vratiGraniceRacuna(from, to);
            sliderFrom = g[0];
            sliderTo = g[1];
        }
        text += "Brojevi racuna od " + sliderFrom + " do " + sliderTo + "\n";
        text += "@@NL\n";

        // xx is the accumulator shared with makeOneDay: text, total, PDV, refund fee and
        // per-creator map, seeded with the header text and zeros.
        Object[] xx = new Object[5];
        xx[0] = text;
        xx[1] = suma;
        xx[2] = sumaPDV;
        xx[3] = sumaPovracaj;
        xx[4] = sumaOsobe;

        if (dn) {
            Calendar day = Calendar.getInstance();
            Calendar last = Calendar.getInstance();
            day.setTime(from);
            last.setTime(to);
            // Days are walked inclusively from from to to, one Calendar.DATE step at a time,
            // keeping from's time of day. If to carries an earlier time than from, its day is left
            // out: from at 10:00 on day 1 and to at 09:00 on day 3 covers days 1 and 2 only.
            while (!day.after(last)) {
                xx[0] = (String) xx[0] + "========================================\n";
                xx[0] = (String) xx[0] + "DATUM: " + Utils.dateFormat.format(day.getTime()) + "\n";
                // Each day gets its own id bounds and its own block between double rules; a day
                // without sales gets bounds 0 and 0, and its block shows only headings and zero
                // totals.
                int[] g = vratiGraniceRacuna(day.getTime(), day.getTime());
                makeOneDay(xx, g[0], g[1], cashOnly);
                xx[0] = (String) xx[0] + "========================================\n";
                day.add(Calendar.DATE, 1);
            }
        } else {
            makeOneDay(xx, sliderFrom, sliderTo, cashOnly);
        }
        // The accumulated values are read back out of xx because makeOneDay replaces the slot
        // objects and never touches these locals.
        text = (String) xx[0];
        suma = (BigDecimal) xx[1];
        sumaPDV = (BigDecimal) xx[2];
        sumaPovracaj = (BigDecimal) xx[3];
        sumaOsobe = (HashMap<String, BigDecimal>) xx[4];

        text += "========================================\n";

        text += String.format("\n\nU K U P N O (G+K)  ......... %11.2f\n", suma);

        // The tax recap runs once over the overall span, not per day, so with dn it uses the id
        // bounds of the whole date range.
        text += porezRekapit(sliderFrom, sliderTo);

        text += String.format("\n\nUK POVRATNA NAKNADA ........ %11.2f\n", sumaPovracaj);

        text += "Polog novčanica/kovanica:" + UgoConfig.readGlobal("general.polog_blagajne") + "kn\n";

        text += "\n\n";

        // BigDecimal.equals also compares scale, so only an entry that is exactly BigDecimal.ZERO
        // is hidden; a total of 0.00 from the database still prints. HashMap iteration gives the
        // operators no fixed order.
        for (String tmpKey : sumaOsobe.keySet()) {
            if (!sumaOsobe.get(tmpKey).equals(BigDecimal.ZERO)) {
                text += String.format("%-27s %11.2f\n", tmpKey + ":", sumaOsobe.get(tmpKey));
            }
        }
        text += "@@C\n";

        return text;
    }

    public static String makeArticleReport(Date date1, Date date2, int sliderFrom, int sliderTo, boolean dn, boolean isShort, ArticleGroup articleGroup) {
        // Lists sold quantity and value per article for a date range (dn) or an id span,
        // optionally limited to one article group; isShort prints quantity, unit price and total
        // only, otherwise a second line with margin and buy-price figures follows each article.
        String text = commonHeaderString();
        text += "----------------------------------------\n";
        String dfrom = new SimpleDateFormat("yyyy-MM-dd").format(date1);
        String dto = new SimpleDateFormat("yyyy-MM-dd").format(date2);
        BigDecimal suma = BigDecimal.ZERO;
        BigDecimal sumaNC = BigDecimal.ZERO;
        BigDecimal sumaMarza = BigDecimal.ZERO;
        // Grouping by a.id and the computed unit price price/amount gives a separate row for each
        // distinct unit price an article sold at. ri.tax_1 and both buy prices are not aggregated,
        // so each row carries a single value from its group. The literal 1 lets every optional
        // filter be appended with a leading AND.
        String sql = "select a.name as name, a.id as id, sum(ri.amount) as amount, (ri.price/ri.amount) as price, sum(ri.price) as total_price, ri.tax_1 as pdv, ri.price_buy as price_buyri , a.price_buy as price_buy from sales s, retail_items ri left join articles a on ri.article_id=a.id where s.id=ri.sale_id and 1 "
                + (dn ? "AND DATE(s.date) >='" + dfrom + "' AND DATE(s.date) <='" + dto + "' " : "AND s.id >='" + sliderFrom + "' AND s.id <='" + sliderTo + "' ")
                + (articleGroup != null ? "and a.article_group_id=" + articleGroup.getInteger("id") + " " : "")
                + "group by a.id,price order by a.name, a.id ";
        List<Map> mapa = Base.findAll(sql);
        text += "@@H2\n";
        if (dn) {
            text += "Pregled prodaje po artiklu za period \nod " + Utils.dateFormat.format(date1) + " do " + Utils.dateFormat.format(date2) + "\n";
        } else {
            text += "Brojevi racuna od " + sliderFrom + " do " + sliderTo + "\n";
        }
        if (articleGroup != null) {
            text += "Grupa: " + articleGroup.getString("name") + "\n";
        } else {
            text += "Grupa:  sve\n";
        }
        text += "@@NL\n";
        if (isShort) {
            text += "----------------------------------------\n";
            text += "Naziv            Kolicina  Cijena  Uk   \n";
            text += "@@L\n";
            text += "----------------------------------------\n";
            for (Map x : mapa) {
                // Only rows with an article name and a non-zero total are printed and summed; a
                // retail item whose article is missing gets a null name from the left join and is
                // left out.
                if (Utils.exists((String) x.get("name")) && ((BigDecimal) x.get("total_price")).compareTo(BigDecimal.ZERO) != 0) {
                    String[] lines = {null, null};
                    if (Utils.exists((String) x.get("name"))) {
                        // Names longer than 16 characters wrap onto a second line printed on its
                        // own; shorter ones come back as {name, null}.
                        lines = splitInTwoLines((String) x.get("name"), 16);
                    } else {
                        lines[0] = x.get("id").toString();
                    }
                    text += String.format("%-15s%9.3f %7.2f %6.2f\n", lines[0], x.get("amount"), x.get("price"), x.get("total_price"));
                    if (Utils.exists(lines[1])) {
                        text += String.format("%s\n", lines[1]);
                    }
                    suma = suma.add((BigDecimal) x.get("total_price"));
                }
            }
            text += "========================================\n";
            text += String.format("Ukupno kn:  %28.2f\n\n", suma);
        } else {
            // An ArithmeticException from the margin divisions ends the detailed listing: the
            // stack trace is printed, the text built so far is kept and the three total lines are
            // skipped, while @@C is still appended.
            try {
                text += "----------------------------------------\n";
                text += "Naziv           Kolicina  P.Cijena Uk   \n";
                text += "Marza%  Mar/kom Mar.Iznos N.Cijena Uk   \n";
                text += "@@L\n";
                text += "----------------------------------------\n";
                if (UgoConfig.readBoolGlobal("duty.free")) {
                    for (Map x : mapa) {
                        if (Utils.exists((String) x.get("name")) && ((BigDecimal) x.get("total_price")).compareTo(BigDecimal.ZERO) != 0) {
                            String[] lines = {null, null};
                            if (Utils.exists((String) x.get("name"))) {
                                lines = splitInTwoLines((String) x.get("name"), 16);
                            } else {
                                lines[0] = x.get("id").toString();
                            }
                            text += String.format("%-15s%9.3f %8.2f %5.2f\n", lines[0], x.get("amount"), x.get("price"), x.get("total_price"));
                            if (Utils.exists(lines[1])) {
                                text += String.format("%s\n", lines[1]);
                            }
                            // no percentage without a buy price
                            BigDecimal marzaProc = ((BigDecimal) x.get("price_buyri")).signum() == 0 ? BigDecimal.ZERO : ((BigDecimal) x.get("price")).divide((((BigDecimal) x.get("pdv")).divide(new BigDecimal(100))).add(BigDecimal.ONE), MathContext.DECIMAL32).divide((BigDecimal) x.get("price_buyri"), MathContext.DECIMAL32).subtract(BigDecimal.ONE).multiply(new BigDecimal(100));
                            // Per-unit margin is that net price minus the buy price, 100 - 80 = 20
                            // in the example; mariznos multiplies it by the quantity and sabnc
                            // values the quantity at buy price.
                            BigDecimal markom = ((BigDecimal) x.get("price")).divide((((BigDecimal) x.get("pdv")).divide(new BigDecimal(100))).add(BigDecimal.ONE), MathContext.DECIMAL32).subtract((BigDecimal) x.get("price_buyri"));
                            BigDecimal mariznos = ((BigDecimal) x.get("amount")).multiply(markom);
                            BigDecimal sabnc = ((BigDecimal) x.get("amount")).multiply((BigDecimal) x.get("price_buyri"));
                            text += String.format("%6.2f%% %7.2f %9.2f %8.2f %5.2f\n", marzaProc, markom, mariznos, x.get("price_buyri"), sabnc);
                            suma = suma.add((BigDecimal) x.get("total_price"));
                            sumaNC = sumaNC.add(sabnc);
                            sumaMarza = sumaMarza.add(mariznos);
                        }
                    }
                } else {
                    for (Map x : mapa) {
                        if (Utils.exists((String) x.get("name")) && ((BigDecimal) x.get("total_price")).compareTo(BigDecimal.ZERO) != 0) {
                            String[] lines = {null, null};
                            if (Utils.exists((String) x.get("name"))) {
                                lines = splitInTwoLines((String) x.get("name"), 16);
                            } else {
                                lines[0] = x.get("id").toString();
                            }
                            // Only this branch trims the first name line before formatting it.
                            text += String.format("%-15s%9.3f %8.2f %5.2f\n", lines[0].trim(), x.get("amount"), x.get("price"), x.get("total_price"));
                            if (Utils.exists(lines[1])) {
                                text += String.format("%s\n", lines[1]);
                            }
                            // no percentage without a buy price
                            BigDecimal marzaProc = ((BigDecimal) x.get("price_buyri")).signum() == 0 ? BigDecimal.ZERO : ((BigDecimal) x.get("price")).divide((BigDecimal) x.get("price_buyri"), MathContext.DECIMAL32).subtract(BigDecimal.ONE).multiply(new BigDecimal(100));
                            BigDecimal markom = ((BigDecimal) x.get("price")).subtract((BigDecimal) x.get("price_buyri"));
                            BigDecimal mariznos = ((BigDecimal) x.get("amount")).multiply(markom);
                            BigDecimal sabnc = ((BigDecimal) x.get("amount")).multiply((BigDecimal) x.get("price_buyri"));
                            text += String.format("%7.2f %7.2f %9.2f %8.2f %5.2f\n", marzaProc, markom, mariznos, x.get("price_buyri"), sabnc);
                            suma = suma.add((BigDecimal) x.get("total_price"));
                            sumaNC = sumaNC.add(sabnc);
                            sumaMarza = sumaMarza.add(mariznos);
                        }
                    }
                }

                text += "========================================\n";

                // The totals are buy-price value, margin and sale value; with duty.free the margin
                // is net of PDV while the sale total still includes it.
                text += String.format("Ukupno kn NC:  %25.2f\n", sumaNC);

                text += String.format("Ukupna Marza kn:  %22.2f\n\n", sumaMarza);

                text += String.format("Ukupno kn PC:  %25.2f\n\n", suma);
            } catch (ArithmeticException e) {
                e.printStackTrace();
            }

        }
        text += "@@C\n";

        return text;
    }

    public static String[] splitInTwoLines(String input, int fixedLength) {
        // Breaks text into at most two lines by whole words, returning {input, null} when it
        // already fits and otherwise two strings that may be empty; words that fit on neither line
        // are dropped.
        int inputLength = input.length();
        String[] ret = new String[2];
        ret[0] = "";
        ret[1] = "";

        if (inputLength > fixedLength) {
            // Words come from splitting on single spaces. "RED WINE BOTTLE LARGE" (21 characters)
            // with 16 becomes "RED WINE BOTTLE" (15), where adding LARGE fails, and "LARGE" on the
            // second line, after which every word is placed and the method returns.
            String words[] = input.split(" ");
            int i = 0;
            for (int j = 0; j < 2; j++) {
                // A word too long for an empty line stops that line at once; the same word is then
                // tried on the second line, so a leading over-long word yields two empty strings.
                while (ret[j].length() < fixedLength) {
                    String temp = ret[j].concat(words[i]);
                    // The test measures the line without the separating space, so after the space
                    // is added a line can end up exactly fixedLength long.
                    if (temp.length() < fixedLength) {
                        if (ret[j].length() == 0) {
                            ret[j] = ret[j].concat(words[i++]);
                        } else {
                            ret[j] = ret[j].concat(" ");
                            ret[j] = ret[j].concat(words[i++]);
                        }
                        // Returns early once every word is placed, leaving the second line empty
                        // when all words fit on the first.
                        if (words.length == i) {
                            return ret;
                        }
                    } else break;
                }
            }
        } else {
            // Inputs of fixedLength characters or fewer are returned whole with null as the second
            // line, which callers test before printing it.
            ret[0] = input;
            ret[1] = null;
        }

        return ret;
    }

    public static String makeArticlePriceList(int tax_id, boolean chechedTax, boolean checkedABC) {
        // Prints every article, or those of one tax group, with its sell price and stock amount,
        // and ends with the whole stock valued at sell price.
        String text = commonHeaderString();
        String timeStamp = new SimpleDateFormat("dd.MM.yyyy. HH:mm:ss").format(Calendar.getInstance().getTime());

        text += "----------------------------------------\n";
        text += "Lista artikala sa cijenama i stanjem: \n\n";
        text += (String.format("DATUM I VRIJEME: %s \n\n", timeStamp));
        text += "Naziv                        Cijena [kn]\n";
        text += "----------------------------------------\n";
        List<Article> artikliZaPrikaz;
        // tax_id 0 means all tax groups: chechedTax orders by tax_group_id, checkedABC by display,
        // both by tax group then display, and neither uses Article.findAll's own order. A non-zero
        // tax_id restricts to that group and only checkedABC affects the order.
        if (tax_id == 0) {
            if (chechedTax && checkedABC) {
                artikliZaPrikaz = Article.findBySQL("select * from articles order by tax_group_id, display ");
            } else if (chechedTax && (!checkedABC)) {
                artikliZaPrikaz = Article.findBySQL("select * from articles order by tax_group_id ");
            } else if ((!chechedTax) && checkedABC) {
                artikliZaPrikaz = Article.findBySQL("select * from articles order by display ");
            } else {
                artikliZaPrikaz = Article.findAll();
            }
        } else {
            if (checkedABC) {
                artikliZaPrikaz = Article.findBySQL("select * from articles where tax_group_id=" + tax_id + " order by display");
            } else {
                artikliZaPrikaz = Article.find("tax_group_id=" + tax_id);
            }
        }
        BigDecimal sumPriceSell = BigDecimal.ZERO;
        for (Article a : artikliZaPrikaz) {
            // Each article is reloaded from the database before its fields are read, one extra
            // query per article.
            a.refresh();

            BigDecimal povn = BigDecimal.ZERO;
            povn = a.getBigDecimal("feedback_compensation");
            // Only a strictly positive refund fee is added to the printed price and to the stock
            // value; a zero or negative fee uses price_sell alone.
            if (povn.compareTo(BigDecimal.ZERO) == 1) {
                // replace turns every space in the formatted line into a dot, including spaces
                // inside the article name, giving a dotted leader up to the price.
                text += String.format("%-32s%8.2f\n", a.getString("display"), a.getBigDecimal("price_sell").add(povn)).replace(' ', '.');
                // A null amount is printed by Formatter as the text null and is skipped in the
                // stock value below.
                text += String.format("   88- kolicina [%4s]: %9.2f\n", a.getString("unit"), a.getBigDecimal("amount"));
                if (a.getBigDecimal("amount") != null) {
                    sumPriceSell = sumPriceSell.add(a.getBigDecimal("price_sell").add(povn).multiply(a.getBigDecimal("amount")));
                }
            } else {
                text += String.format("%-32s%8.2f\n", a.getString("display"), a.getBigDecimal("price_sell")).replace(' ', '.');
                text += String.format("   88- kolicina [%4s]: %9.2f\n", a.getString("unit"), a.getBigDecimal("amount"));
                if (a.getBigDecimal("amount") != null) {
                    sumPriceSell = sumPriceSell.add(a.getBigDecimal("price_sell").multiply(a.getBigDecimal("amount")));
                }
            }
        }

        text += "========================================\n";

        text += String.format("Ukupno stanje po PC:       %10.2f kn \n", sumPriceSell);

        text += "@@C\n";

        return text;
    }

    private static void rekapitHlp(Object[] x, int sliderFrom, int sliderTo) {
        // Duty.free rows are per tax rate: bs_price is the base without PDV and fee, group_price
        // the amount less fee, group_price1 the full amount and pdv the tax; price 130, fee 5,
        // rate 25 gives 100, 125, 130 and 25. Without duty.free both bs_price and group_price are
        // the plain sum of prices.
        String sql = UgoConfig.readBoolGlobal("duty.free") ? "SELECT SUM(100*(retail_items.price-retail_items.feedback_compensation)/(100+retail_items.tax_1)) as bs_price, tax_groups.name AS tgname, SUM(retail_items.price-retail_items.feedback_compensation) AS group_price, SUM(retail_items.price) AS group_price1, SUM((retail_items.price-retail_items.feedback_compensation)*retail_items.tax_1/(100+retail_items.tax_1)) as pdv FROM retail_items LEFT JOIN sales ON retail_items.sale_id=sales.id LEFT JOIN articles ON retail_items.article_id=articles.id LEFT JOIN tax_groups ON articles.tax_group_id=tax_groups.id LEFT JOIN payment_types ON sales.payment_type_id=payment_types.id WHERE "
                + " sales.id >='" + sliderFrom + "' AND sales.id <='" + sliderTo + "' "
                + "GROUP BY retail_items.tax_1 ORDER BY articles.tax_group_id, articles.name;"
                : "SELECT SUM(retail_items.price) as bs_price, tax_groups.name AS tgname, SUM(retail_items.price) AS group_price FROM retail_items LEFT JOIN sales ON retail_items.sale_id=sales.id LEFT JOIN articles ON retail_items.article_id=articles.id LEFT JOIN tax_groups ON articles.tax_group_id=tax_groups.id LEFT JOIN payment_types ON sales.payment_type_id=payment_types.id WHERE "
                + "  sales.id >='" + sliderFrom + "' AND sales.id <='" + sliderTo + "' "
                + "GROUP BY retail_items.tax_1 ORDER BY articles.tax_group_id, articles.name;;";

        List<Map> mapa = Base.findAll(sql);
        BigDecimal suma = BigDecimal.ZERO;

        BigDecimal sumaBezPn = BigDecimal.ZERO;

        BigDecimal sumaPDV = BigDecimal.ZERO;
        // An empty span prints no table and adds zeros to the accumulators.
        if (!mapa.isEmpty()) {
            if (UgoConfig.readBoolGlobal("duty.free")) {
                x[0] = (String) x[0] + "Naziv             Osnovica  PDV   Ukupno\n";
                x[0] = (String) x[0] + "----------------------------------------\n";

                for (Map m : mapa) {
                    // This printing test is the negation of the skip test in the daily report: a
                    // row is dropped only when it has no tax group name and a zero amount.
                    if (Utils.exists((String) m.get("tgname")) || ((BigDecimal) m.get("group_price")).compareTo(BigDecimal.ZERO) != 0) {
                        x[0] = (String) x[0] + String.format("%-15s %8.2f %6.2f %8.2f\n", m.get("tgname"), m.get("bs_price"), m.get("pdv"), m.get("group_price"));
                        // suma adds the full amount including the refund fee, while the table and
                        // its footer show amounts without it, so U K U P N O in makeRekapit
                        // exceeds this footer by the fees.
                        suma = suma.add((BigDecimal) m.get("group_price1"));

                        sumaBezPn = sumaBezPn.add((BigDecimal) m.get("group_price"));

                        if (m.get("pdv") != null) {
                            sumaPDV = sumaPDV.add((BigDecimal) m.get("pdv"));
                        }
                    }
                }

                x[0] = (String) x[0] + "----------------------------------------\n";
                // The footer puts the PDV sum under the PDV column and the fee-free amount under
                // Ukupno; the base column has no total.
                x[0] = (String) x[0] + String.format("Ukupno kn: %20.2f %8.2f\n", sumaPDV, sumaBezPn);
            } else {
                x[0] = (String) x[0] + "Naziv                             Ukupno\n";
                x[0] = (String) x[0] + "----------------------------------------\n";

                for (Map m : mapa) {
                    if (Utils.exists((String) m.get("tgname")) || ((BigDecimal) m.get("group_price")).compareTo(BigDecimal.ZERO) != 0) {
                        x[0] = (String) x[0] + String.format("%-20s %19.2f\n", m.get("tgname"), m.get("group_price"));
                        suma = suma.add((BigDecimal) m.get("group_price"));
                    }
                }

                x[0] = (String) x[0] + "----------------------------------------\n";
                x[0] = (String) x[0] + String.format("Ukupno kn:          %20.2f\n", suma);
            }
        }
        x[1] = ((BigDecimal) x[1]).add(suma);
        x[2] = ((BigDecimal) x[2]).add(sumaPDV);
    }

    public static String makeRekapit(Date date1, Date date2, boolean sum) {
        // Builds the turnover recap for a date range, either day by day (sum false) or as one
        // block (sum true), then adds the grand total and the porezRekapit lines for the whole
        // range.
        String text = commonHeaderString();
        text += "----------------------------------------\n";
        BigDecimal suma = BigDecimal.ZERO;
        BigDecimal sumaPDV = BigDecimal.ZERO;

        // The whole-range id bounds are shown in the header and drive both the sum=true block and
        // the tax recap, whichever mode is chosen.
        int[] gg = vratiGraniceRacuna(date1, date2);
        int sliderFrom = gg[0];
        int sliderTo = gg[1];

        text += "Rekapitulacija prometa\n" + Utils.dateFormat.format(date1) + " - " + Utils.dateFormat.format(date2) + "\n";
        text += "Brojevi računa od " + sliderFrom + " do " + sliderTo + "\n";
        Object[] xx = new Object[3];
        xx[0] = text;
        xx[1] = suma;
        xx[2] = sumaPDV;

        Calendar start = Calendar.getInstance();
        start.setTime(date1);
        Calendar end = Calendar.getInstance();
        end.setTime(date2);
        if (!sum) {
            while (!start.after(end)) {
                xx[0] = (String) xx[0] + "========================================\n";
                xx[0] = (String) xx[0] + "DATUM: " + Utils.dateFormat.format(start.getTime()) + "\n";
                xx[0] = (String) xx[0] + "----------------------------------------\n";

                // Per-day mode resolves each day's own id bounds; a day without sales gets 0 and 0
                // and shows only its date heading.
                int[] g = vratiGraniceRacuna(start.getTime(), start.getTime());
                rekapitHlp(xx, g[0], g[1]);

                start.add(Calendar.DATE, 1);
            }
        } else {
            xx[0] = (String) xx[0] + "========================================\n";
            rekapitHlp(xx, sliderFrom, sliderTo);
        }
        text = (String) xx[0];
        suma = (BigDecimal) xx[1];
        sumaPDV = (BigDecimal) xx[2];

        text += "----------------------------------------\n";
        text += String.format("U K U P N O ................     %7.2f\n", suma);

        text += porezRekapit(sliderFrom, sliderTo);

        text += "========================================\n";

        text += "@@C\n";
        return text;
    }

    public static String printDayChecks(Date date) throws ParseException {
        // Concatenates receipt copies for every sale dated on the given day, each followed by a
        // line of asterisks, with a single @@C after the last.
        String text = new String();

        String forDate = new SimpleDateFormat("yyyy-MM-dd").format(date).toString();
        // The upper bound is the next calendar day, found by adding 86,400,000 ms (one day) to
        // date; with >= that day and < the next, only sales from date's own day are selected.
        String forDateTO = new SimpleDateFormat("yyyy-MM-dd").format(new java.sql.Date(date.getTime() + (1000 * 60 * 60 * 24))).toString();
        List<Sale> sales = Sale.findBySQL("SELECT * FROM sales where DATE(`sales`.`date`) >='" + forDate + "' AND DATE(`sales`.`date`) <'" + forDateTO + "' ");

        for (Sale s : sales) {
            // Each receipt is rendered as a copy with dontCut true, so none of them adds its own
            // @@C or @@CO.
            text += getCheckString(s.getInteger("id"), true, true);
            text += "\n****************************************\n";
        }
        text += "\n@@C\n";
        return text;
    }

    public static String getCheckString(long sellId, boolean kopija, boolean dontCut) {
        // Renders one receipt by sale id: header, buyer block when a customer is linked, items
        // with discounts, total, optional euro info, PDV breakdown per rate, refund fee lines,
        // payment type, operator and codes, then the footer.
        Sale sale = Sale.findById(sellId);
        List<RetailItem> orders = RetailItem.where("sale_id=" + sellId).include(Article.class);
        BigDecimal sumaOsnovica = BigDecimal.ZERO;
        BigDecimal sumaIznos = BigDecimal.ZERO;
        Integer customerId = sale.getInteger("customer_id");
        Customer customer = null;
        if (customerId != null) {
            customer = Customer.findById(customerId);
        }
        String text = commonHeaderString();
        text += "----------------------------------------\n";
        HashMap<String, BigDecimal> porez = new HashMap();
        // Date and time are written back to back, with nothing between the trailing dot of the
        // date and the hour.
        text += "Datum i vrijeme: " + new SimpleDateFormat("dd.MM.yyyy.").format(sale.getDate("date")) + new SimpleDateFormat("HH:mm").format(sale.getDate("date")) + "\n";
        String number = sale.getString("number");
        // Without a stored number the sale id is used and carries its own newline, so the number
        // line is followed by one blank line; id 57 prints as 57 and then an empty line.
        if (number == null) {
            number = String.format("%d\n", sellId);
        }
        if (kopija) {
            text += "Kopija računa br:" + number + "\n";
        } else {
            text += "Račun br: " + number + "\n";
        }
        if (customer != null) {
            text += "Mjesto i datum isporuke: " + UgoConfig.readGlobal("general.resort") + "\n" + new SimpleDateFormat("dd.MM.yyyy.").format(sale.getDate("date")) + "\n\n";
            // The R2 notice appears only with a customer, general.R equal to the string 2 and
            // duty.free on.
            if (UgoConfig.readGlobal("general.R").compareTo("2") == 0 && UgoConfig.readBoolGlobal("duty.free")) {
                text += "----------------------------------------\n";
                text += "R2 - Obracun prema naplacenoj naknadi.\n";
                text += "----------------------------------------\n";
            }
            text += "KUPAC:\n";
            text += Utils.notNull(customer.getString("name")) + "\n";
            text += "OIB:" + Utils.notNull(customer.getString("oib")) + "\n";
            text += Utils.notNull(customer.getString("address")) + ", " + Utils.notNull(customer.getString("phone")) + "\n";
            text += Utils.notNull(customer.getString("zip")) + " " + Utils.notNull(customer.getString("city")) + "\n";
        }

        if (Utils.exists(sale.getString("note"))) {
            text += sale.getString("note") + "\n\n";
        }

        if (Utils.exists(sale.getString("paragon"))) {
            text += "Veza PARAGON BROJ: " + sale.getString("paragon") + "\n\n";
        }
        // A storno link prints the number of the referenced sale, looked up by its id.
        if (sale.getInteger("sale_id_storno") != null) {
            String numS = Sale.findById(sale.getInteger("sale_id_storno")).getString("number");
            text += "Veza storno račun br: " + numS + "\n\n";
        }

        text += "Artikl              Kol.  Cijena  Iznos \n";
        text += "========================================\n";

        BigDecimal sto = new BigDecimal(100);
        // povn maps each per-unit refund fee to the total quantity sold at it: items with fee 0.50
        // and amounts 2 and 3 give {0.50=5}. HashMap uses BigDecimal.equals, so 0.5 and 0.50 would
        // be separate keys.
        HashMap<BigDecimal, BigDecimal> povn = new HashMap();
        for (RetailItem oi : orders) {
            Article ar = Article.findById(oi.getInteger("article_id"));
            if (!(BigDecimal.ZERO.compareTo(oi.getBigDecimal("base_feedback_compensation")) == 0)) {
                if (povn.get(oi.getBigDecimal("base_feedback_compensation")) != null) {
                    BigDecimal numpovn = povn.get(oi.getBigDecimal("base_feedback_compensation")).add(oi.getBigDecimal("amount"));
                    povn.put(oi.getBigDecimal("base_feedback_compensation"), numpovn);
                } else {
                    povn.put(oi.getBigDecimal("base_feedback_compensation"), oi.getBigDecimal("amount"));
                }
            }
            // In two-line mode the first 40 characters of the display name go on their own line
            // and characters 40 to 53 lead the figures line; anything past 54 characters is not
            // printed.
            if (UgoConfig.readBoolGlobal("general.naziv_na_racun_2_reda")) {
                String display = ar.getString("display");
                text += String.format("%-39s\n", display.substring(0, Math.min(40, display.length())));
                // The unit price shown adds the per-unit refund fee to base_price, while the line
                // total is the item's stored price.
                text += String.format("%-15s   %6.2f%8.2f%8.2f\n", (display.length() > 39) ? display.substring(40, Math.min(54, display.length())) : "", oi.getBigDecimal("amount"), oi.getBigDecimal("base_price").add(oi.getBigDecimal("base_feedback_compensation")), oi.getBigDecimal("price"));
            } else {
                // Single-line mode cuts the name to 17 characters.
                text += String.format("%-17.17s %6.2f%8.2f%8.2f\n", ar.getString("display"), oi.getBigDecimal("amount"), oi.getBigDecimal("base_price").add(oi.getBigDecimal("base_feedback_compensation")), oi.getBigDecimal("price"));
            }

            if (UgoConfig.readBoolGlobal("dialog_kolicina_dva_reda")) {
                // The quantity is split into count times divider: amount 6 with divider 3 prints
                // 2.00x3.00 with the default locale's decimal mark, the division rounded to four
                // places half up before printing.
                String tmpAxB = String.format("%6.2fx%-6.2f", (oi.getBigDecimal("amount")).divide(oi.getBigDecimal("amount_divider"), 4, RoundingMode.HALF_UP), oi.getBigDecimal("amount_divider"));
                text += String.format("AxB %13s=%6.2f%16s\n", tmpAxB.trim(), oi.getBigDecimal("amount"), "");
            }

            // Discount lines show the amount taken off and the remainder, both from base_price
            // times amount: base 10, amount 2, 10% gives 2.00 and 18.00. Division by 100 always
            // terminates, so divide needs no rounding mode. Non-positive amounts print a space
            // where positive ones print a minus sign.
            if (!(oi.getBigDecimal("discount_percent") == null || BigDecimal.ZERO.compareTo(oi.getBigDecimal("discount_percent")) == 0)) {
                if (oi.getBigDecimal("amount").compareTo(BigDecimal.ZERO) == 1) {
                    text += String.format(" - uracunat rabat %5.2f%%(-%6.2f)=%6.2f\n", oi.getBigDecimal("discount_percent"), (oi.getBigDecimal("base_price").multiply(oi.getBigDecimal("amount")).multiply(oi.getBigDecimal("discount_percent"))).divide(sto), (oi.getBigDecimal("base_price").multiply(oi.getBigDecimal("amount")).multiply(sto.subtract(oi.getBigDecimal("discount_percent")))).divide(sto));
                } else {
                    text += String.format(" - uracunat rabat %5.2f%%( %6.2f)=%6.2f\n", oi.getBigDecimal("discount_percent"), (oi.getBigDecimal("base_price").multiply(oi.getBigDecimal("amount")).multiply(oi.getBigDecimal("discount_percent"))).divide(sto), (oi.getBigDecimal("base_price").multiply(oi.getBigDecimal("amount")).multiply(sto.subtract(oi.getBigDecimal("discount_percent")))).divide(sto));
                }
            }

            // Tax bases are summed per rate, keyed by the rate's string form, from price less
            // refund fee; because the key is text, 25 and 25.00 are kept apart here.
            String node = oi.getBigDecimal("tax_1").toString();

            if (porez.get(node) != null) {
                BigDecimal b = porez.get(node).add(oi.getBigDecimal("price").subtract(oi.getBigDecimal("feedback_compensation")));
                porez.put(node, b);
            } else {
                porez.put(node, oi.getBigDecimal("price").subtract(oi.getBigDecimal("feedback_compensation")));
            }
        }
        text += "----------------------------------------\n";

        text += "@@H1\n";

        // The total refund fee is each fee times its quantity, summed: {0.50=5, 1.00=2} gives
        // 4.50.
        Iterator itPov = povn.entrySet().iterator();
        BigDecimal sumaSvihPovn = BigDecimal.ZERO;
        while (itPov.hasNext()) {
            Map.Entry pairs = (Map.Entry) itPov.next();
            sumaSvihPovn = sumaSvihPovn.add(((BigDecimal) pairs.getKey()).multiply((BigDecimal) pairs.getValue()));
        }
        // The printed total is the sale's stored price, not a sum over the items above.
        text += String.format("UKUPNO KN: %9.2f\n", sale.getBigDecimal("price"));

        if (UgoConfig.readBoolGlobal("general.euro")) {
            // The exchange rate setting is found the same way as general.placeid in
            // makeDailyReport; with no match temp holds the last setting read, whose value is then
            // tested.
            List<Setting> list = Setting.findAll();
            ListIterator iterator = list.listIterator();
            Setting temp = new Setting();
            String genName = "general.euro_exchange_rate";
            while (iterator.hasNext()) {
                temp = (Setting) iterator.next();
                if (temp.getString("name").equals(genName)) {
                    break;
                }
            }
            if (Utils.exists(temp.getString("value"))) {
                try {
                    text += "@@H2\n";
                    // Commas are stripped from the stored rate before parsing, so only a dot can
                    // serve as decimal mark; the quotient keeps the scale of the sale price,
                    // rounded half up. Only ArithmeticException, for example a zero rate, is
                    // caught, and then the @@H2 line stays without the EURO line.
                    text += String.format("INFO EURO: %10.2f (1EUR = %s)\n", sale.getBigDecimal("price").divide(new BigDecimal(temp.getString("value").replaceAll(",", "")), RoundingMode.HALF_UP), temp.getString("value"));
                } catch (ArithmeticException e) {
                }
            }
        }
        text += "@@N\n";

        text += "\n";
        HashMap<String, BigDecimal[]> sporez = new HashMap();
        Iterator pit = porez.entrySet().iterator();
        while (pit.hasNext()) {
            Map.Entry pairs = (Map.Entry) pit.next();
            // Outside duty.free every rate is forced to zero, so no entry reaches sporez, the PDV
            // table is skipped and duty.comment is printed instead.
            BigDecimal tax1 = new BigDecimal(((String) pairs.getKey()).replaceAll(",", ""));

            if (!UgoConfig.readBoolGlobal("duty.free")) {
                tax1 = BigDecimal.ZERO;
            }
            if (!(BigDecimal.ZERO.compareTo(tax1) == 0)) {
                // Base is the tax-inclusive sum divided by 1 + rate/100, both steps rounded to
                // four places, and PDV is base times rate/100: 125 at 25% gives base 100.0000 and
                // PDV 25.000000.
                BigDecimal base = ((BigDecimal) pairs.getValue()).divide(((tax1.divide(new BigDecimal(100), 4, RoundingMode.HALF_UP)).add(new BigDecimal(1))), 4, RoundingMode.HALF_UP);
                BigDecimal pdv = base.multiply(tax1.divide(new BigDecimal(100)));
                String key = null;
                if (!(BigDecimal.ZERO.compareTo(tax1) == 0)) {
                    // The label rounds the rate to a whole number, so rates such as 25 and 25.00,
                    // kept apart in porez, meet again under one sporez entry.
                    key = String.format("PDV %2.0f%%", tax1);
                }

                if (sporez.get(key) == null) {
                    BigDecimal temp[] = new BigDecimal[3];
                    temp[0] = base;
                    temp[1] = !(BigDecimal.ZERO.compareTo(tax1) == 0) ? pdv : null;
                    sporez.put(key, temp);
                } else {
                    BigDecimal temp[] = sporez.get(key);
                    temp[0] = temp[0].add(base);
                    if (temp[1] != null) {
                        temp[1] = temp[1].add(pdv);
                    }
                }
            }
            // Entries are removed from porez as they are consumed; porez is not read again.
            pit.remove();
        }

        // The column heading and per-rate lines print only under duty.free, and sumaOsnovica and
        // sumaIznos grow only there.
        if (!sporez.isEmpty()) {
            if (UgoConfig.readBoolGlobal("duty.free")) {
                text += "PDV         Osnovica     Iznos    Ukupno\n";
                text += "========================================\n";
            }

            Iterator it = sporez.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pairs = (Map.Entry) it.next();
                String key = (String) pairs.getKey();
                BigDecimal temp[] = (BigDecimal[]) pairs.getValue();
                if (UgoConfig.readBoolGlobal("duty.free")) {
                    text += Utils.poravnaj(key, 8);
                    text += String.format("   %9.2f", temp[0]);
                    sumaOsnovica = sumaOsnovica.add(temp[0]);

                    if (temp[1] != null) {
                        text += String.format("  %8.2f", temp[1]);
                        sumaIznos = sumaIznos.add(temp[1]);
                        text += String.format("  %8.2f", temp[0].add(temp[1]));
                    } else {
                        text += "\n";
                    }
                }
                text += "\n";
                it.remove();
            }
        }
        if (!UgoConfig.readBoolGlobal("duty.free")) {
            text += "\n" + UgoConfig.readGlobal("duty.comment") + "\n";
        }
        text += "----------------------------------------\n";
        if (UgoConfig.readBoolGlobal("duty.free")) {
            // This totals line has no trailing newline; the text that follows supplies the break,
            // whether the refund fee block or the payment line.
            text += String.format("           %9.2f  %8.2f  %8.2f", sumaOsnovica, sumaIznos, sumaOsnovica.add(sumaIznos));
        }

        Iterator itPovn = povn.entrySet().iterator();

        // The first fee entry shares a line with the UKLJUC.POV.NAKNADA label and the rest are
        // indented 17 spaces under it; each shows quantity, fee and their product, in HashMap
        // order. A summed line follows only when there are two or more fee values.
        if (!povn.isEmpty()) {
            text += "\n\nUKLJUC.POV.NAKNADA";
            Map.Entry ppairs = (Map.Entry) itPovn.next();
            text += String.format("%6.2f %6.2f %8.2f\n", (BigDecimal) ppairs.getValue(), (BigDecimal) ppairs.getKey(), ((BigDecimal) ppairs.getKey()).multiply((BigDecimal) ppairs.getValue()));
            while (itPovn.hasNext()) {
                ppairs = (Map.Entry) itPovn.next();
                text += String.format("%17s %6.2f %6.2f %8.2f\n", "", (BigDecimal) ppairs.getValue(), (BigDecimal) ppairs.getKey(), ((BigDecimal) ppairs.getKey()).multiply((BigDecimal) ppairs.getValue()));
            }
            if (povn.size() > 1) {
                text += "----------------------------------------\n";
                text += String.format("%40.2f\n\n", sumaSvihPovn);
            }
        }
        // The payment line repeats the sale's stored price, followed by the payment type's
        // full_name.
        PaymentType pt = PaymentType.findById(sale.getInteger("payment_type_id"));
        String nacinPlacanja = pt.getString("full_name");
        text += "\nNač.plac.: " + String.format("%24.2f", sale.getBigDecimal("price")) + "\n";
        text += nacinPlacanja + "\n";

        String konobar = null;
        // The operator line appears only when created_by passes Utils.exists.
        if (Utils.exists(sale.getString("created_by"))) {
            konobar = sale.getString("created_by");
        }

        if (konobar != null) {
            text += "Operater:" + konobar + "\n";
        }

        if (customer != null) {
            text += "Potpis kupca:_________________________\n";
        }

        // ZKI and JIR lines are printed only when the sale holds non-null values for them.
        if (sale.getString("kod") != null) {
            text += "ZKI:" + sale.getString("kod") + "\n";
        }
        if (sale.getString("jir") != null) {
            text += "JIR:" + sale.getString("jir") + "\n";
        }

        text += "\n";
        text += commonFooterString();

        // dontCut suppresses the closing marker so several receipts can be joined, as
        // printDayChecks does; otherwise kasa.ladica picks @@CO over @@C.
        if (!dontCut) {
            if (UgoConfig.readBoolGlobal("kasa.ladica")) {
                text += "@@CO\n";
            } else {
                text += "@@C\n";
            }
        }

        return text;
    }

    private static String commonHeaderString() {
        // Opens most documents here: general.name framed by @@H1 and @@N, then invoice.header;
        // makeReceivingsLabels and makeArticleLabels start without it.
        return "@@H1\n" + UgoConfig.readGlobal("general.name") + "\n@@N\n"
                + UgoConfig.readGlobal("invoice.header") + "\n";
    }

    private static String commonFooterString() {
        // Called here only by getCheckString, after the payment and code lines.
        return UgoConfig.readGlobal("invoice.footer") + "\n";
    }

    public static String makeOffer(Integer id) {
        // Prints an offer: print timestamp, offer number and date, buyer name, a two-line entry
        // per item and the sum of price times amount.
        String text = commonHeaderString();

        text += "----------------------------------------\n";
        // The timestamp is the moment of printing; the offer's own date is printed separately
        // below.
        String timeStamp = new SimpleDateFormat("dd.MM.yyyy. HH:mm:ss").format(Calendar.getInstance().getTime());
        text += String.format("DATUM I VRIJEME: %s \n", timeStamp);
        text += "----------------------------------------\n";
        Offer offer = Offer.findById(id);
        if (offer.getString("number") != null) {
            text += String.format("Ponuda broj:  %s\n", offer.getString("number"));
        }
        text += String.format("Datum ponude: %s\n", new SimpleDateFormat("dd.MM.yyyy.").format(offer.getDate("date")));
        String ime = null;
        // An offer without a customer shows the buyer as nepoznat.
        if (offer.getInteger("customer_id") != null) {
            ime = Customer.findById(offer.getInteger("customer_id")).getString("name");
        } else {
            ime = "nepoznat";
        }
        text += String.format("Kupac:        %s\n", ime);
        text += "========================================\n\n";
        text += "Artikal  Kol.  Pop.   KC    PC    Ukupno \n";
        text += "----------------------------------------\n";
        BigDecimal sveUkupno = BigDecimal.ZERO;
        BigDecimal sto = new BigDecimal(100);
        List<OfferItem> offerItems = OfferItem.find("offer_id=" + offer.getId());
        for (int i = 0; i < offerItems.size(); i++) {
            String articleName = Article.findById(offerItems.get(i).getInteger("article_id")).getString("name");
            sto.subtract(offerItems.get(i).getBigDecimal("discount")).divide(sto).multiply(offerItems.get(i).getBigDecimal("price"));
            text += articleName + "\n";
            // Each item prints its name on one line and the figures on a second line starting with
            // the literal 88-: amount, discount, price_buy, price_sell and price times amount.
            text += String.format("  88-  %5.2f %5.2f %5.2f %6.2f %7.2f\n", offerItems.get(i).getBigDecimal("amount"), offerItems.get(i).getBigDecimal("discount"), offerItems.get(i).getBigDecimal("price_buy"), offerItems.get(i).getBigDecimal("price_sell"), offerItems.get(i).getBigDecimal("price").multiply(offerItems.get(i).getBigDecimal("amount")));
            // The sum adds the same price times amount shown on each line, so the discount is not
            // applied again here.
            sveUkupno = sveUkupno.add(offerItems.get(i).getBigDecimal("price").multiply(offerItems.get(i).getBigDecimal("amount")));
        }
        text += "========================================\n";
        text += String.format("%40.2f\n", sveUkupno);
        text += "\n";
        text += "@@C\n";

        return text;
    }

    public static String makeReceivingLabelsMini(Receiving r) {
        // Prints a stock document summary: type, numbers, supplier, document date, each item at
        // discounted buy price, then the buy total, the stored sell total and the margin total.
        String text = commonHeaderString();
        text += "----------------------------------------\n";

        String type = new String();
        String internalNumber = new String();
        // Types 0 to 4 each pick a label and the column holding that type's internal number; any
        // other value leaves both empty, so the lines below print with a blank type.
        switch (r.getInteger("type")) {
            case 0:
                type = "PRIMKA";
                internalNumber = r.getString("broj_primka");
                break;
            case 1:
                type = "OTPIS";
                internalNumber = r.getString("broj_otpis");
                break;
            case 2:
                type = "POVRATNICA";
                internalNumber = r.getString("broj_povratnica");
                break;
            case 3:
                type = "MEDJUSKLAD.";
                internalNumber = r.getString("broj_medjuskladisnica");
                break;
            case 4:
                type = "INVENTURA";
                internalNumber = r.getString("broj_inventura");
                break;
        }

        text += "@@H2\n";
        text += "BROJ DOKUMENTA: " + r.getInteger("id") + "\n";
        text += type + " KALKULACIJA BROJ: " + ((Utils.exists(r.getString("number"))) ? r.getString("number") : " ") + "\n";
        text += type + " INTERNI BROJ: " + ((Utils.exists(internalNumber)) ? internalNumber : " ") + "\n";
        // The DOBAVLJAČ label is written only when supplier_id is set, and the name follows,
        // wrapped at 28, when the supplier is found.
        if (r.getInteger("supplier_id") != null) {
            text += "DOBAVLJAČ: ";
        }
        // With no supplier_id the condition becomes id=null, which in SQL matches no row, so
        // supplier is null.
        Supplier supplier = Supplier.findFirst("id=" + r.getInteger("supplier_id"));
        String supplier_name = supplier != null ? supplier.getString("display") : null; // none on a write-off or inventory
        String[] lines = {null, null};
        if (Utils.exists(supplier_name)) {
            lines = splitInTwoLines(supplier_name, 28);
            text += lines[0] + "\n";
            if (Utils.exists(lines[1])) {
                text += lines[1] + "\n";
            }
        }
        text += "DATUM DOKUMENTA: " + ((r.getDate("document_date") != null) ? new SimpleDateFormat("dd.MM.yyyy.").format(r.getDate("document_date")) : " ") + "\n\n";

        text += "@@N\n";
        text += "Naziv              Kol     NC     UK_NC \n";
        text += "----------------------------------------\n";
        BigDecimal marza = BigDecimal.ZERO;
        List<ReceivingItem> recItems = ReceivingItem.find("receiving_id=" + r.getInteger("id"));
        BigDecimal correctsum = BigDecimal.ZERO;
        for (ReceivingItem ri : recItems) {
            Article a = Article.findById(ri.getInteger("article_id"));
            BigDecimal sto = new BigDecimal(100);
            // Discounted buy price is (100 - discount)/100, rounded to four places, times
            // price_buy: discount 10 on 20.00 gives 0.9000 * 20 = 18.0000.
            BigDecimal popusteno = sto.subtract(ri.getBigDecimal("discount")).divide(sto, 4, RoundingMode.HALF_UP).multiply(ri.getBigDecimal("price_buy"));
            // The margin total sums the stored per-item marza_per_receiving instead of deriving it
            // from prices.
            marza = marza.add(ri.getBigDecimal("marza_per_receiving"));
            text += String.format("%16s %6.2f %6.2f %8.2f\n", Utils.poravnaj(a.getString("name"), 16), ri.getBigDecimal("amount"), popusteno, popusteno.multiply(ri.getBigDecimal("amount")));
            correctsum = correctsum.add(popusteno.multiply(ri.getBigDecimal("amount")));
        }
        text += "========================================\n";
        text += "UK NC : " + String.format("%.2f", correctsum) + " Kn \n";
        // The sell total is the receiving's stored price_sell, not a sum over the items.
        text += "UK PC : " + String.format("%.2f", r.getBigDecimal("price_sell")) + " Kn \n";
        text += "UK Marze: " + String.format("%.2f", marza) + " Kn \n";
        text += "\n@@C\n";
        return text;
    }

    public static String makeReceivingsLabels(Receiving r, String num) {
        // Prints one label block per item of a stock document: upper-case name wrapped at 41, sell
        // price with refund fee, barcode, calculation and internal numbers and an optional note.
        String text = new String();
        List<ReceivingItem> recItems = ReceivingItem.find("receiving_id=" + r.getInteger("id"));
        for (ReceivingItem ri : recItems) {
            text += "@@H2\n";
            // The article is looked up again by id for each field read in this loop, one query per
            // lookup.
            String article_name = Article.findById(ri.getInteger("article_id")).getString("name").toUpperCase();
            String[] lines = {null, null};
            if (Utils.exists(article_name)) {
                lines = splitInTwoLines(article_name, 41);
                text += lines[0] + "\n";
                if (Utils.exists(lines[1])) {
                    text += lines[1] + "\n";
                }
            }

            text += "@@H1\n";
            BigDecimal povrNak = Article.findById(ri.getInteger("article_id")).getBigDecimal("feedback_compensation");
            // A null refund fee shows price_sell alone; otherwise the fee is added to it.
            if (povrNak == null) {
                text += ri.getBigDecimal("price_sell") + " Kn\n";
            } else {
                text += ri.getBigDecimal("price_sell").add(povrNak) + " Kn\n";
            }

            text += "@@N\n";
            if (Article.findById(ri.getInteger("article_id")).getString("barcode") != null) {
                text += "sifra : " + Article.findById(ri.getInteger("article_id")).getString("barcode") + "\n";
            }

            String type = new String();
            String internalNumber = new String();
            // The switch depends only on r and gives the same result for every item; only
            // internalNumber is printed, type is not.
            switch (r.getInteger("type")) {
                case 0:
                    type = "PRIMKA";
                    internalNumber = r.getString("broj_primka");
                    break;
                case 1:
                    type = "OTPIS";
                    internalNumber = r.getString("broj_otpis");
                    break;
                case 2:
                    type = "POVRATNICA";
                    internalNumber = r.getString("broj_povratnica");
                    break;
                case 3:
                    type = "MEDJUSKLAD.";
                    internalNumber = r.getString("broj_medjuskladisnica");
                    break;
                case 4:
                    type = "INVENTURA";
                    internalNumber = r.getString("broj_inventura");
                    break;
            }
            // A non-null num replaces the receiving's own number on every label.
            if (num != null) {
                text += "kalkulacija br: " + num + "\n";
            } else {
                text += "kalkulacija br: " + ((r.getString("number") != null) ? r.getString("number") : " ") + "\n";
            }

            if (Utils.exists(internalNumber)) {
                text += "interni br: " + internalNumber + "\n";
            }

            // getBoolean on print_note decides whether the note line is added; the note text is
            // appended as stored.
            if (Article.findById(ri.getInteger("article_id")).getBoolean("print_note")) {
                text += "Napomena:";
                text += Article.findById(ri.getInteger("article_id")).getString("note");
                text += "\n";
            }
            text += "----------------------------------------\n";
        }
        text += "\n@@C\n";
        return text;
    }

    public static String makeArticleLabels(Article ar) {
        // Prints a single label for one article, headed by the number of the most recent receiving
        // that contains it.
        String text = new String();
        // Receivings holding the article are joined through receiving_items and sorted by id
        // descending, so element 0 is the newest; with none, the document line is left out.
        String sql = "select * from receivings "
                + "  LEFT JOIN receiving_items ON receiving_items.receiving_id=receivings.id "
                + " LEFT JOIN articles ON articles.id=receiving_items.article_id "
                + " where articles.id = '" + ar.getInteger("id") + "' "
                + " order by receivings.id desc ";
        List<Receiving> receivings = Receiving.findBySQL(sql);
        if (!receivings.isEmpty()) {
            text += "Broj dokumenta: " + ((receivings.get(0).getString("number") != null) ? receivings.get(0).getString("number") : " - ") + "\n";
        }

        text += "@@H2\n";
        // This label uses the display name, where makeReceivingsLabels uses name.
        String article_name = ar.getString("display").toUpperCase();
        String[] lines = {null, null};
        if (Utils.exists(article_name)) {
            lines = splitInTwoLines(article_name, 41);
            text += lines[0] + "\n";
            if (Utils.exists(lines[1])) {
                text += lines[1] + "\n";
            }
        }

        text += "@@H1\n";
        BigDecimal povrNak = ar.getBigDecimal("feedback_compensation");
        if (povrNak == null) {
            text += ar.getBigDecimal("price_sell") + " Kn\n";
        } else {
            // The price on the label adds the refund fee when it is not null.
            text += ar.getBigDecimal("price_sell").add(povrNak) + " Kn\n";
        }

        text += "@@N\n";
        if (ar.getString("barcode") != null) {
            text += "sifra : " + ar.getString("barcode") + "\n";
        }

        if (ar.getBoolean("print_note")) {
            text += "Napomena:";
            text += ar.getString("note");
            text += "\n";
        }
        text += "----------------------------------------\n";
        text += "\n@@C\n";
        return text;
    }
}
