/*
 * Sells table bills in the CZ region against a local EET service on port 4482. It checks the BKP
 * and FIK stored on the sale, the CZ receipt and daily Z report, and late fiscalisation after the
 * service could not be reached. setUp makes a fresh PKCS#12 key with the JDK's keytool, switches
 * the settings to CZ and swaps in that key, and tearDown writes the earlier certificate settings
 * back. Methods run in name order on one reset database, so the second test's single unfiscalised
 * sale depends on the first test's sale having got its FIK.
 */
package rs.nom.dev.ugo.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Date;

import javax.swing.JProgressBar;

import org.javalite.activejdbc.Base;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import rs.nom.dev.ugo.Kasa;
import rs.nom.dev.ugo.TestDB;
import rs.nom.dev.ugo.UgoConfig;
import rs.nom.dev.ugo.print.AsciiDocMakerCZ;
import rs.nom.dev.ugo.services.DBConnectionPool;
import rs.nom.dev.ugo.umodels.UTable;
import rs.nom.dev.ugo.util.Region;
import stubs.eet.EetService;

// Region CZ: a table's bill is registered at EET (stand-in service on this machine)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaleCZTest {

    static EetService eet;
    static Kasa kasa;
    static String oldFile, oldPass;

    @BeforeClass
    public static void setUp() throws Exception {
        // a throwaway PKCS#12 key made here, never a real one
        File p12 = new File("eet_test.p12");
        // The old file is removed first, since keytool will not generate a pair under an alias the
        // keystore already holds.
        p12.delete();
        Process k = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "eet", "-keyalg", "RSA",
                "-keysize", "2048", "-dname", "CN=CZ1234567890", "-validity", "2", "-storetype", "PKCS12", "-keystore", p12.getAbsolutePath(),
                "-storepass", "heslo123", "-keypass", "heslo123").inheritIO().start();
        // A nonzero exit code stops the class before any setting changes.
        assertEquals(0, k.waitFor());

        TestDB.config();
        TestDB.reset();
        // These settings, reloaded by loadGlobals, make the region CZ, as asserted right after.
        Base.exec("UPDATE settings SET value='6790420' WHERE name='general.rx'");
        Base.exec("UPDATE settings SET value='CZ1234567890' WHERE name='general.oib'");
        Base.exec("INSERT INTO products (id, product_group_id, tax_group_id, name, name_long, price) VALUES (1, 1, 1, 'Pivo', 'Pivo 0,5', 45.00)");
        UgoConfig.loadGlobals();
        assertTrue(Region.CZ.equals(UgoConfig.REGION));
        // the key for this class only (one test JVM): the old values come back after it
        oldFile = UgoConfig.read("certificate.filename");
        oldPass = UgoConfig.read("certificate.password");
        UgoConfig.write("certificate.filename", p12.getAbsolutePath());
        UgoConfig.write("certificate.password", "heslo123");
        eet = EetService.start(4482);
        UgoConfig.wsURL = eet.url();
        kasa = new Kasa(1);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        eet.stop();
        // A null earlier value is written back as an empty string.
        UgoConfig.write("certificate.filename", oldFile == null ? "" : oldFile);
        UgoConfig.write("certificate.password", oldPass == null ? "" : oldPass);
    }

    /**
     * Places qty of product 1 (45.00 each) on table key 1 and sells it in cash as user 1; the id
     * is negative when the sale stays unfiscalised.
     */
    private static long sellTable(int qty) {
        UTable tab = Kasa.allTables.get(1);
        tab.placeOrder(1, new BigDecimal(qty));
        return Sale.sell(tab.order, PaymentType.ID_CASH, null, User.findById(1), null, null, null);
    }

    // kod and jir as another connection of the pool sees them (not this thread's ActiveJDBC connection)
    private static String[] stored(long id) throws Exception {
        // Column 1 is kod (the BKP) and column 2 is jir (the FIK) of the given sale.
        try (Connection c = DBConnectionPool.INSTANCE.connectionPool.getConnection();
                ResultSet rs = c.createStatement().executeQuery("SELECT kod, jir FROM sales WHERE id=" + id)) {
            rs.next();
            return new String[]{rs.getString(1), rs.getString(2)};
        }
    }

    @Test
    public void czSaleGetsBkpAndFikOnReceiptAndDailyReport() throws Exception {
        Date from = new Date(System.currentTimeMillis() - 60000);
        long id = sellTable(2);
        assertTrue(id > 0);
        String[] kodJir = stored(id);
        // A BKP is five groups of eight uppercase hex digits joined by hyphens.
        assertTrue(kodJir[0], kodJir[0].matches("([0-9A-F]{8}-){4}[0-9A-F]{8}"));
        assertEquals(eet.lastFik, kodJir[1]);
        assertTrue(eet.lastPrvniZaslani);

        // The CZ receipt prints both codes on their own lines and 2 x 45.00 = 90.00 as the total.
        String receipt = new AsciiDocMakerCZ().getCheckString(id, false);
        assertTrue(receipt, receipt.contains("BKP:" + kodJir[0] + "\n"));
        assertTrue(receipt, receipt.contains("FIK:" + kodJir[1] + "\n"));
        assertTrue(receipt, receipt.contains("TOTAL czk:     90.00"));

        // The report window runs from a minute before the sale to a minute after, so it holds only
        // this sale, and its numbers run from id to id.
        String daily = new AsciiDocMakerCZ().makeDailyReport(from, new Date(System.currentTimeMillis() + 60000), null, false, 0, 0, true, 1, false);
        assertTrue(daily, daily.contains("Denní report (Z)"));
        assertTrue(daily, daily.contains("Čísla účtů od " + id + " do " + id));
        assertTrue(daily, daily.contains(String.format("T O T A L   ................ %11.2f", 90.0)));
    }

    @Test
    public void unreachableEetKeepsBkpAndLateFiscalisationGetsFik() throws Exception {
        // Nothing listens on 4483, so sell cannot fiscalise and returns the negated id; the URL is
        // restored straight after so the late run reaches the service.
        UgoConfig.wsURL = "http://127.0.0.1:4483/eet/services/EETServiceSOAP/v3";
        long id = -sellTable(1);
        UgoConfig.wsURL = eet.url();
        assertTrue(id > 0);
        String bkp = stored(id)[0];
        assertTrue(bkp != null);
        assertNull(stored(id)[1]);
        assertEquals(1, Sale.getNonFiscalized().size());

        // Late fiscalisation over all unfiscalised sales must report 1 in both counters, keep the
        // BKP and add the FIK.
        int[] res = Sale.naknadnoFiskalizujSve(new JProgressBar());
        assertEquals(1, res[0]);
        assertEquals(1, res[1]);
        assertEquals(bkp, stored(id)[0]);
        assertEquals(eet.lastFik, stored(id)[1]);
        assertFalse(eet.lastPrvniZaslani); // a late send is not the first
    }
}
