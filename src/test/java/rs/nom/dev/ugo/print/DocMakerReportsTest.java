/*
 * Renders the retail and hospitality document makers' reports, labels and kitchen tickets as text,
 * then checks them against lines built with the same String.format patterns. The tests read rows
 * that they insert into the test database. setUp seeds three articles once for the whole class,
 * and no test clears its rows, so sales pile up from test to test. For that reason most report
 * calls pass the id range of only the sales their own test made. Tests that switch the global
 * duty.free setting write "yes" back in a finally block, so the next test starts from the same
 * value.
 */
package rs.nom.dev.ugo.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.javalite.activejdbc.Base;
import org.junit.BeforeClass;
import org.junit.Test;

import rs.nom.dev.ugo.Kasa;
import rs.nom.dev.ugo.TestDB;
import rs.nom.dev.ugo.UgoConfig;
import rs.nom.dev.ugo.models.Printer;
import rs.nom.dev.ugo.models.Receiving;
import rs.nom.dev.ugo.models.User;
import rs.nom.dev.ugo.umodels.UTable;

// the document makers' reports and tickets on rows of the test database
public class DocMakerReportsTest {

    @BeforeClass
    public static void setUp() throws Exception {
        TestDB.config();
        TestDB.reset();
        // Article 3 has buy price 0. It is the case in detailedArticleReportPurchaseValue where an
        // article has no purchase value.
        Base.exec("INSERT INTO articles (id, name, display, tax_group_id, price_buy, price_sell) VALUES (1, 'Sok', 'Sok', 1, 6, 10), (2, 'Voda', 'Voda', 2, 6, 10), (3, 'Poklon', 'Poklon', 1, 0, 5)");
    }

    /**
     * Inserts a sale dated NOW() and returns MAX(id) as its id. That is the new row only as long
     * as nothing else inserts sales at the same moment.
     */
    static long sale(int userId, String creator, int paymentTypeId) {
        Base.exec("INSERT INTO sales (date, user_id, created_by, payment_type_id) VALUES (NOW(), ?, ?, ?)", userId, creator, paymentTypeId);
        return ((Number) TestDB.cell("SELECT MAX(id) FROM sales")).longValue();
    }

    /**
     * Amounts are passed as strings and turned into BigDecimal so that values such as "10.50" stay
     * exact. The tax rate tax_1 is always 25 here.
     */
    static void retailItem(long saleId, int articleId, String amount, String price, String priceBuy, String feedback) {
        Base.exec("INSERT INTO retail_items (sale_id, article_id, amount, price, tax_1, price_buy, feedback_compensation) VALUES (?, ?, ?, ?, 25, ?, ?)",
                saleId, articleId, new BigDecimal(amount), new BigDecimal(price), new BigDecimal(priceBuy), new BigDecimal(feedback));
    }

    @Test
    public void feedbackCompensationTotalIsTheSumOfTheRows() {
        long id = sale(1, "Ana", 2);
        retailItem(id, 1, "1", "10.50", "6", "0.50");
        retailItem(id, 2, "1", "10.50", "6", "0.50");
        // two tax groups paid in cash: 0.50 + 0.50
        String daily = AsciiDocMakerRetail.makeDailyReport(new Date(), new Date(), (int) id, (int) id, false, 0, false);
        // The expected total is 0.50 + 0.50 = 1.00 from two articles in tax groups 1 and 2. %11.2f
        // right-aligns "1.00" in 11 characters, so the whole padded line has to match.
        assertTrue(daily, daily.contains(String.format("UK POVRATNA NAKNADA ........ %11.2f\n", new BigDecimal("1.00"))));
        String payTypes = AsciiDocMakerRetail.makePayTypeReport(new Date(), new Date());
        assertTrue(payTypes, payTypes.contains(String.format("POVRATNA NAKNADA............ %11.2f\n", new BigDecimal("1.00"))));
    }

    @Test
    public void dailyReportOfARangeWithoutSales() {
        UgoConfig.writeGlobal("duty.free", "no");
        try {
            // Ids 9000 to 9001 lie above every sale these tests insert, so the report has no rows.
            // The assertion only checks that the feedback line still appears.
            String daily = AsciiDocMakerRetail.makeDailyReport(new Date(), new Date(), 9000, 9001, false, 0, false);
            assertTrue(daily, daily.contains("UK POVRATNA NAKNADA"));
        } finally {
            UgoConfig.writeGlobal("duty.free", "yes");
        }
    }

    @Test
    public void detailedArticleReportPurchaseValue() {
        UgoConfig.writeGlobal("duty.free", "no");
        try {
            long id = sale(1, "Ana", 2);
            retailItem(id, 1, "2", "20.00", "6", "0");
            // purchase value 2 x 6, margin 2 x 4
            String report = AsciiDocMakerRetail.makeArticleReport(new Date(), new Date(), (int) id, (int) id, false, false, null);
            // %25.2f pads 12.00 to 25 characters.
            assertTrue(report, report.contains(String.format("Ukupno kn NC:  %25.2f\n", new BigDecimal("12.00"))));
            assertTrue(report, report.contains(String.format("Ukupna Marza kn:  %22.2f\n", new BigDecimal("8.00"))));

            // an article with no buy price still gets the totals
            long gift = sale(1, "Ana", 2);
            retailItem(gift, 3, "1", "5.00", "0", "0");
            // The range id..gift covers both sales, so the sale-price total is 20.00 + 5.00 =
            // 25.00. This holds even though article 3 adds nothing to the purchase value.
            report = AsciiDocMakerRetail.makeArticleReport(new Date(), new Date(), (int) id, (int) gift, false, false, null);
            assertTrue(report, report.contains(String.format("Ukupno kn PC:  %25.2f\n", new BigDecimal("25.00"))));
        } finally {
            UgoConfig.writeGlobal("duty.free", "yes");
        }
    }

    @Test
    public void writeOffLabelsWithoutSupplier() {
        // A receiving of type 1 with a write-off number (broj_otpis) and no supplier_id. Its
        // labels must show that number and the purchase value 2 x 6 = 12.00.
        Base.exec("INSERT INTO receivings (id, type, broj_otpis, date, document_date) VALUES (1, 1, '2026/000001', NOW(), NOW())");
        Base.exec("INSERT INTO receiving_items (receiving_id, article_id, amount, price_buy) VALUES (1, 1, 2, 6)");
        String text = AsciiDocMakerRetail.makeReceivingLabelsMini(Receiving.findById(1));
        assertTrue(text, text.contains("OTPIS INTERNI BROJ: 2026/000001") && text.contains("UK NC : 12.00"));
    }

    @Test
    public void dailyReportOfOneWaiterRecapsOnlyHisSales() {
        Base.exec("INSERT INTO users (id, user_level_id, username, passkey, full_name) VALUES (7, 30, 'konobar', '7777', 'Konobar')");
        long[] ids = new long[3];
        int[] users = {1, 7, 1};
        for (int i = 0; i < 3; i++) {
            // Sales go to users 1, 7 and 1, with created_by null. Each has one item at 12.50 with
            // 25% tax included, so its tax is 12.50 - 12.50 / 1.25 = 2.50.
            ids[i] = sale(users[i], null, 2);
            Base.exec("INSERT INTO sale_items (sale_id, product_id, amount, base_price, price, tax_1) VALUES (?, 1, 1, 12.50, 12.50, 25)", ids[i]);
        }
        // the administrator's two receipts: 2 x 2.50 PDV
        String text = new AsciiDocMakerHR().makeDailyReport(new Date(), new Date(), User.findById(1), false, (int) ids[0], (int) ids[2], false, 0, false);
        // The range ids[0]..ids[2] also holds user 7's sale in the middle. The 5.00 therefore
        // shows it is left out for user 1. "PDV %5.2f%%" prints "PDV 25.00%", and %-20.2f
        // left-aligns the amount.
        assertTrue(text, text.contains(String.format("PDV %5.2f%%:  %-20.2f\n", new BigDecimal("25.00"), new BigDecimal("5.00"))));
    }

    @Test
    public void kitchenTicketPrintsFoodFirst() {
        Base.exec("INSERT INTO product_groups (id, name) VALUES (2, 'HRANA')");
        Base.exec("INSERT INTO printers (id, name, ip, port) VALUES (1, 'Kuhinja', '127.0.0.1', 4500)");
        // All three products go to printer 1. Gulas and Juha are in group 2 (HRANA), and Pivo is
        // in group 1.
        Base.exec("INSERT INTO products (id, product_group_id, tax_group_id, printer_id, name, name_long, price) VALUES (11, 1, 1, 1, 'Pivo', 'Pivo', 3.00), (12, 2, 1, 1, 'Gulas', 'Gulas', 9.00), (13, 2, 1, 1, 'Juha', 'Juha', 4.00)");
        // Building a Kasa fills the static Kasa.allTables, which is where table 1 is looked up.
        new Kasa(1);
        UTable tab = Kasa.allTables.get(1);
        tab.placeOrder(11, BigDecimal.ONE, true);
        tab.placeOrder(12, BigDecimal.ONE, true);
        tab.placeOrder(13, BigDecimal.ONE, true);
        // Takes the order list stored under key 1 of the order map.
        List<String[]> lista = tab.makeOrderMap(false, null).get(1);
        Printer printer = Printer.findById(1);
        for (IDocMaker maker : new IDocMaker[]{new AsciiDocMakerHR(), new AsciiDocMakerCZ()}) {
            // Each maker gets its own ArrayList copy, so changes one maker makes to the list don't
            // reach the next.
            String[] ticket = maker.makeOrderCook("1", new ArrayList<String[]>(lista), "Konobar", true, true, false, printer);
            String text = ticket[0];
            assertTrue(text, text.indexOf("Gulas") < text.indexOf("Juha") && text.indexOf("Juha") < text.indexOf("Pivo"));
            // The ticket total must be 3.00 + 9.00 + 4.00 = 16.00. compareTo ignores scale, so
            // "16" and "16.00" both pass.
            assertEquals(0, new BigDecimal("16.00").compareTo(new BigDecimal(ticket[1])));
        }
    }
}
