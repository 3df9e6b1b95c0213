package rs.nom.dev.ugo.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import com.zaxxer.hikari.HikariDataSource;
import com.zaxxer.hikari.HikariPoolMXBean;
import org.apache.commons.io.FileUtils;
import org.javalite.activejdbc.Base;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import rs.nom.dev.ugo.TestDB;
import rs.nom.dev.ugo.UgoConfig;
import rs.nom.dev.ugo.util.JARUpdater;
import rs.nom.dev.ugo.util.Language;
import stubs.web.WebStandIn;

// The vendor's web services, against the stand-in in stubs/ on 127.0.0.1:4471.
public class WebServicesTest {

    private static final String OIB = "00000000000";
    private File dir;
    private WebStandIn web;

    @BeforeClass
    public static void setUpClass() throws Exception {
        TestDB.config();
    }

    @Before
    public void setUp() throws Exception {
        TestDB.reset();
        dir = Files.createTempDirectory("web-standin").toFile();
        Files.write(new File(dir, "partners.properties").toPath(), (OIB + ".can_update=1").getBytes());
        web = new WebStandIn(4471, dir);
        String base = "http://127.0.0.1:4471";
        UgoConfig.webReportsURL = base + "/webreporti/";
        UgoConfig.primkeRemoteURL = base + "/primke/index.php";
        UgoConfig.updatesURL = base + "/ugo_update/";
        UgoConfig.upURL = base + "/xpos";
    }

    @After
    public void tearDown() throws Exception {
        web.stop();
        FileUtils.deleteDirectory(dir);
    }

    @Test
    public void webReportsSendTheDaysSales() throws Exception {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        Base.exec("INSERT INTO products (product_group_id, tax_group_id, name, price) VALUES (1, 1, 'Kava', 1.50)");
        // One sale is today and one is two days back. A normal run should send only today's sale,
        // and runRetroactive adds the earlier day.
        Base.exec("INSERT INTO sales (date, payment_type_id, price) VALUES (NOW(), 2, 3.00), (NOW() - INTERVAL 2 DAY, 1, 1.50)");
        Base.exec("INSERT INTO sale_items (sale_id, product_id, amount, base_price, price) VALUES (1, 1, 2, 1.50, 3.00)");
        UgoConfig.writeGlobal("webreports.enabled", "yes");

        // nothing goes out while the password is the default one
        runOnTimerThread();
        assertTrue(web.reports.isEmpty());

        // the password dialog: registered with the server first, saved only then
        WebReportsTimerTask.changePassword("tajna", 1);
        // The new password is stored only after changePassword has returned without an exception.
        UgoConfig.writeGlobal("webreports.password", "tajna");
        runOnTimerThread();
        // Reports are nested by OIB, then password, then date, then that day's JSON.
        JSONObject day = web.reports.get(OIB).get("tajna").get(today);
        assertEquals(1, day.getJSONArray("sales").length());
        assertEquals("Kava", day.getJSONArray("sale_items").getJSONObject(0).getString("name"));

        WebReportsTimerTask.runRetroactive(1);
        // There are now two dates under the password: today and the day two days back.
        assertEquals(2, web.reports.get(OIB).get("tajna").size());
        assertTrue(UgoConfig.readBoolGlobal("webreports.retroactive_sent"));

        // a password the server does not know is refused with a message
        UgoConfig.writeGlobal("webreports.password", "kriva");
        // The stored password "kriva" is unknown to the server, so changePassword must throw the
        // server's message. fail() throws an AssertionError, which the catch of Exception does not
        // swallow.
        try {
            WebReportsTimerTask.changePassword("nova", 1);
            fail();
        } catch (Exception e) {
            assertEquals("Pogresni password.", e.getMessage());
        }
    }

    @Test
    public void receivingsArePushedAndPulled() throws Exception {
        Base.exec("INSERT INTO suppliers (name) VALUES ('Dobavljac')");
        Base.exec("INSERT INTO articles (name, tax_group_id) VALUES ('Mlijeko', 1)");
        String year = new SimpleDateFormat("yyyy").format(new Date()); // receiving numbers run per year
        // The local receiving is number 000007 of the current year, so the receiving pulled from
        // the web must get 000008.
        Base.exec("INSERT INTO receivings (supplier_id, type, number, broj_primka) VALUES (1, 0, 'R-1', ?)", year + "/000007");
        UgoConfig.writeGlobal("webprimke.enabled", "yes");
        // Queues one receiving with one item for this OIB, to be pulled by the next sync.
        web.enter(OIB, new JSONObject("{supplier_id:1, price_buy:10, price_sell:12, date:'2024-05-02 10:00:00', created:'2024-05-02 10:00:00',"
                + " document_date:'2024-05-01 00:00:00', created_by:'web', note:'', number:'W-9', type:0, posted:0,"
                + " stavki:[{article_id:1, amount:10, price:1, price_buy:1, price_sell:1.2, price_sell_ukup:12, discount:0,"
                + " marza_percent:20, marza_per_unit:0.2, marza_per_receiving:2}]}"));

        // invokeAndWait runs the sync on the Swing event thread and blocks until it ends, so the
        // checks below see its results.
        SwingUtilities.invokeAndWait(RemoteSync::sync);

        Map pulled = TestDB.row("SELECT * FROM receivings WHERE number = 'W-9'");
        assertEquals(year + "/000008", pulled.get("broj_primka"));
        assertEquals(1L, ((Number) TestDB.cell("SELECT COUNT(*) FROM receiving_items WHERE receiving_id = ?", pulled.get("id"))).longValue());
        JSONArray pushed = web.pushed.get(OIB).getJSONArray("receivings");
        assertEquals(2, pushed.length());
        assertEquals("R-1", pushed.getJSONObject(0).getString("number"));
        assertTrue(web.entered.isEmpty());

        // the service can't be reached: the sync's connection still goes back to the pool
        HikariPoolMXBean pool = ((HikariDataSource) DBConnectionPool.INSTANCE.connectionPool).getHikariPoolMXBean();
        int active = pool.getActiveConnections();
        UgoConfig.primkeRemoteURL = "http://127.0.0.1:4519/primke/index.php";
        SwingUtilities.invokeAndWait(RemoteSync::sync);
        assertEquals(active, pool.getActiveConnections());
    }

    @Test
    public void updateIsDownloadedAndSwitchedByTheStandaloneUpdater() throws Exception {
        byte[] jar = "new program".getBytes();
        Files.write(new File(dir, "malo_999.jar").toPath(), jar);
        // cur is malo.jar, old is where the running version is kept as malo_<ver>.jar, and got is
        // the downloaded malo_999.jar. Any real malo.jar is moved to keep and put back in finally.
        File cur = new File("malo.jar"), old = new File("malo_" + UgoConfig.ver + ".jar"), got = new File("malo_999.jar");
        File keep = new File("malo.jar.keep");
        cur.renameTo(keep);
        try {
            Files.write(cur.toPath(), "old program".getBytes());
            JARUpdater ju = new JARUpdater(2, true); // as started from ugo_temp_update.jar
            // With the trap in place, the updater's exit arrives as a SecurityException, and the
            // test reads its message.
            TestDB.trapExit();
            try {
                ju.run();
                fail();
            } catch (SecurityException e) {
                assertEquals("exit 0", e.getMessage()); // after starting the new malo.jar
            }
            assertArrayEquals(jar, Files.readAllBytes(got.toPath()));
            // malo.jar now holds the downloaded bytes, and the previous content survives under the
            // versioned name.
            assertArrayEquals(jar, Files.readAllBytes(cur.toPath()));
            assertArrayEquals("old program".getBytes(), Files.readAllBytes(old.toPath()));
        } finally {
            // Removes the security manager that trapExit installed, so later code can exit
            // normally.
            System.setSecurityManager(null);
            got.delete();
            old.delete();
            cur.delete();
            keep.renameTo(cur);
        }
    }

    @Test
    public void closingTheUpdateQuestionIsNo() throws Exception {
        Files.write(new File(dir, "malo_999.jar").toPath(), "new program".getBytes());
        File cur = new File("malo.jar"), keep = new File("malo.jar.keep");
        cur.renameTo(keep);
        try {
            JARUpdater ju = new JARUpdater(2, false); // as in the program's start
            AtomicReference<Exception> failed = new AtomicReference<>();
            // ju.run waits on the dialog, so it runs on its own thread while this thread looks for
            // the window.
            Thread t = new Thread(() -> {
                try {
                    ju.run();
                } catch (Exception e) {
                    failed.set(e); // copying the (here missing) malo.jar: the update went on
                }
            });
            t.start();
            Window ask = null;
            // Polls up to 100 times at 100 ms for a showing Dialog whose title is the localised
            // "NOVA VERZIJA APLIKACIJE".
            for (int i = 0; i < 100 && ask == null; i++) {
                Thread.sleep(100);
                for (Window w : Window.getWindows()) {
                    if (w.isShowing() && w instanceof Dialog && Language.get("NOVA VERZIJA APLIKACIJE").equals(((Dialog) w).getTitle())) {
                        ask = w;
                    }
                }
            }
            Window closed = ask;
            // Sends WINDOW_CLOSING on the event thread, the same as pressing the window's close
            // button.
            SwingUtilities.invokeAndWait(() -> closed.dispatchEvent(new WindowEvent(closed, WindowEvent.WINDOW_CLOSING)));
            t.join(10000);
            assertEquals(null, failed.get());
            // The downloaded jar must not be left behind after the answer counts as no.
            assertFalse(new File("malo_999.jar").exists());
        } finally {
            keep.renameTo(cur);
        }
    }

    /**
     * Runs the timer task on a new thread and joins it, so web.reports is complete when this
     * returns.
     */
    private static void runOnTimerThread() throws InterruptedException {
        Thread t = new Thread(new WebReportsTimerTask(1));
        t.start();
        t.join();
    }
}
