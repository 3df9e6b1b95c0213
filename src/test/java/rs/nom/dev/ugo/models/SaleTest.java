/*
 * Checks how fiscalised sales are logged to files under Signer.LOG_DIR and how SalesDiffXmlDB
 * compares those logs with the database, using a local CIS service on port 4421. Each test starts
 * from an emptied log directory and a reset database, and log() reads a named log for the current
 * year. The tests cover a shop receipt, a table bill whose lost items are rebuilt from the stavke
 * log, an unreadable XML log, and a sale made while the service was unreachable and fiscalised
 * later.
 */
package rs.nom.dev.ugo.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Calendar;

import javax.swing.JProgressBar;

import org.apache.commons.io.FileUtils;
import org.javalite.activejdbc.Base;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import rs.nom.dev.ugo.TestDB;
import rs.nom.dev.ugo.UgoConfig;
import rs.nom.dev.ugo.services.SalesDiffXmlDB;
import rs.nom.dev.ugo.umodels.URetailItem;
import rs.nom.dev.ugo.util.Signer;
import stubs.cis.CisServer;

public class SaleTest {

    private static final String CIS = "http://127.0.0.1:4421/FiskalizacijaService";
    private static CisServer cis;
    private static User admin;

    @BeforeClass
    public static void setUp() throws Exception {
        TestDB.config(TestDB.certificate("test_fiskal.p12"));
        cis = CisServer.start(4421);
        // Gives the signer the kasa.xml_log path, which the first test reads for the receipt
        // number.
        Signer.initLog(UgoConfig.read("kasa.xml_log"));
    }

    @AfterClass
    public static void tearDown() {
        cis.stop();
    }

    @Before
    public void reset() throws Exception {
        // Emptying the log directory before each test keeps one test's entries out of the next
        // one's log checks.
        FileUtils.deleteDirectory(new File(Signer.LOG_DIR));
        TestDB.reset();
        // Some tests point wsURL at a dead port, so it is set back to the live service each time.
        UgoConfig.wsURL = CIS;
        UgoConfig.upURL = "http://127.0.0.1:4429";
        admin = User.findFirst("passkey = ?", "1234");
    }

    private static String log(String name) throws Exception {
        // For example, name "jir_log" reads LOG_DIR + "jir_log_" + current year + ".txt".
        return new String(Files.readAllBytes(Paths.get(Signer.LOG_DIR + name + "_" + Calendar.getInstance().get(Calendar.YEAR) + ".txt")), StandardCharsets.UTF_8);
    }

    @Test
    public void retailSaleIsLogged() throws Exception {
        Article a = new Article();
        // Two pieces at 2.50 each, with a 0.10 deposit per piece.
        a.set("name", "Sok", "tax_group_id", 1, "price_sell", new BigDecimal("2.50"), "price_buy", new BigDecimal("1.00"),
                "feedback_compensation", new BigDecimal("0.10"));
        a.saveIt();
        URetailItem item = new URetailItem(a, new BigDecimal(2));

        long id = Sale.sellRetail(Arrays.asList(item), PaymentType.ID_CASH, null, null, admin, null);

        Sale s = Sale.findById(id);
        // The signed request in xml_log carries the sale's kod as ZastKod.
        assertTrue(log("xml_log").contains("<ZastKod>" + s.getString("kod") + "</ZastKod>"));
        // a shop receipt has no items in the stavke log: the check passes it by
        Sale.update("price = 0", "id = ?", id);
        new SalesDiffXmlDB(true).run();
        Sale.update("price = ?", "id = ?", s.getBigDecimal("price"), id);
        // jir_log holds one line per receipt, in the form kod|id|jir.
        assertTrue(log("jir_log").contains(s.getString("kod") + "|" + id + "|" + s.getString("jir")));
        assertTrue(new String(Files.readAllBytes(Paths.get(UgoConfig.read("kasa.xml_log"))), StandardCharsets.UTF_8)
                .contains("<BrOznRac>" + id + "</BrOznRac>"));

        // the log's last receipt must be in the database
        long id2 = Sale.sellRetail(Arrays.asList(item), PaymentType.ID_CASH, null, null, admin, null);
        // The newest receipt in the XML log matches a sale in the database; deleting that sale and
        // its items in one transaction makes the same check fail.
        assertTrue(new SalesDiffXmlDB(true).isLastXMLReceiptValid());
        Base.openTransaction();
        RetailItem.delete("sale_id = ?", id2);
        Sale.delete("id = ?", id2);
        Base.commitTransaction();
        assertFalse(new SalesDiffXmlDB(true).isLastXMLReceiptValid());
    }

    @Test
    public void tableBillsItemsAreLoggedAndRestored() throws Exception {
        Product pr = new Product();
        pr.set("name", "Kava", "product_group_id", 1, "tax_group_id", 1, "price", new BigDecimal("1.50"));
        pr.saveIt();
        Order order = Order.getOrderForTable(Table.findById(1));
        order.placeOrder(pr.getInteger("id"), new BigDecimal(2));

        long id = Sale.sell(order, PaymentType.ID_CASH, null, admin, null, null, null);

        Sale s = Sale.findById(id);
        // The stavke log opens each bill with "@" + kod + "-" + id on its own line, followed by a
        // line starting with "^".
        assertTrue(log("stavke_log").startsWith("@" + s.getString("kod") + "-" + id + "\n^"));

        // SalesDiffXmlDB restores a lost item from the stavke log
        Base.openTransaction();
        // Removing the items and zeroing the price makes the database differ from the logs; run()
        // then restores the item at 2 x 1.50 = 3.00.
        SaleItem.delete("sale_id = ?", id);
        Sale.update("price = 0", "id = ?", id);
        Base.commitTransaction();
        new SalesDiffXmlDB(true).run();
        assertEquals(0, new BigDecimal("3.00").compareTo(SaleItem.findFirst("sale_id = ?", id).getBigDecimal("price")));

        // a log that can't be read is an error, not "DB = XML"
        Files.write(Paths.get(Signer.LOG_DIR + "xml_log_" + Calendar.getInstance().get(Calendar.YEAR) + ".txt"),
                "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n<RacunZahtjev>\n<Racun>\n</RacunZahtjev>\n".getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.APPEND);
        // The appended fragment leaves a Racun element unclosed, so the XML log cannot be parsed
        // and constructing SalesDiffXmlDB must throw.
        try {
            new SalesDiffXmlDB(false);
            fail();
        } catch (Exception expected) {
        }
    }

    @Test
    public void saleWithoutServiceIsFiscalisedLater() throws Exception {
        Product pr = new Product();
        pr.set("name", "Pivo", "product_group_id", 1, "tax_group_id", 1, "price", new BigDecimal("3.00"));
        pr.saveIt();
        Order order = Order.getOrderForTable(Table.findById(1));
        order.placeOrder(pr.getInteger("id"), BigDecimal.ONE);
        // Nothing answers on 4422, so sell keeps the sale unfiscalised and returns its negated id.
        UgoConfig.wsURL = "http://127.0.0.1:4422/FiskalizacijaService";

        long id = Sale.sell(order, PaymentType.ID_CASH, null, admin, null, null, null);

        assertTrue(id < 0);
        Sale s = Sale.findById(-id);
        assertNotNull(s.getString("kod"));
        assertNull(s.getString("jir"));
        assertEquals(1, Sale.getNonFiscalized().size());

        UgoConfig.wsURL = CIS;
        // Late fiscalisation reports 1 and 1; the CIS gets the receipt with nakDost set, and its
        // JIR is saved on the sale.
        assertTrue(Arrays.equals(new int[]{1, 1}, Sale.naknadnoFiskalizujSve(new JProgressBar())));
        s.refresh();
        assertEquals(cis.racuni.get(cis.racuni.size() - 1).jir, s.getString("jir"));
        assertTrue(cis.racuni.get(cis.racuni.size() - 1).nakDost);
        assertTrue(Sale.getNonFiscalized().isEmpty());
    }
}
