/*
 * Runs UgoShadow's HTTP JSON endpoint on port 3644 in a daemon thread and drives it with POSTed
 * actions. The checks cover table orders, kitchen printing, cash bills and quantity rules against
 * the database, the local fiscal service on 4466 and two VIRTUAL print servers. setUp seeds a
 * kitchen printer, two products, a table and a waiter, then tees System.out into the printed
 * buffer, where the checks look for receipt text. post stores each response code in the shared
 * status field, so a check reads status right after the call it concerns. The database is reset
 * only once, so state persists between tests.
 */
package rs.nom.dev.ugo.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zaxxer.hikari.HikariDataSource;
import com.zaxxer.hikari.HikariPoolMXBean;

import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.TeeOutputStream;
import org.javalite.activejdbc.Base;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import rs.nom.dev.ugo.TestDB;
import rs.nom.dev.ugo.UgoConfig;
import rs.nom.dev.ugo.UgoConfiguration;
import rs.nom.dev.ugo.print.UgoPrintClient;
import rs.nom.dev.ugo.print.UgoPrintServer;
import rs.nom.dev.ugo.services.DBConnectionPool;
import stubs.cis.CisServer;

public class UgoShadowTest {

    /**
     * Collects everything written to System.out after setUp; waitPrinted decodes it as IBM852 to
     * find printed text.
     */
    static ByteArrayOutputStream printed = new ByteArrayOutputStream();
    static CisServer cis;
    static PrintStream out = System.out;

    @BeforeClass
    public static void setUp() throws Exception {
        TestDB.config(TestDB.certificate("test_allorder.p12"));
        TestDB.reset();
        cis = CisServer.start(4466);
        UgoConfig.wsURL = "http://127.0.0.1:4466/FiskalizacijaService";
        // Printer 1 points at the kitchen print server's port 4465; product 1 is routed to it
        // through printer_id, while product 2 has no printer.
        Base.exec("INSERT INTO printers (id, name, ip, port) VALUES (1, 'Kuhinja', '127.0.0.1', 4465)");
        Base.exec("INSERT INTO products (id, product_group_id, tax_group_id, printer_id, name, name_long, price) VALUES (1, 1, 1, 1, 'Gulas', 'Gulas od junetine', 9.00)");
        UgoConfig.writeGlobal("general.allorder_enabled", "yes");
        Base.exec("INSERT INTO products (id, product_group_id, tax_group_id, name, name_long, price) VALUES (2, 1, 1, 'Pivo', 'Pivo 0,5', 3.00)");
        Base.exec("INSERT INTO tables (table_group_id, name) VALUES (1, '2')");
        // A level-30 user with passkey 5555 acts as the waiter in quantityKeepsTheRegistersRules,
        // against the admin's 1234.
        Base.exec("INSERT INTO users (user_level_id, username, passkey, full_name) VALUES (30, 'konobar', '5555', 'Konobar')");
        // the register's and the kitchen's print servers, both VIRTUAL
        startPrintServer("virtual_kasa_test_allorder_register", 4464);
        startPrintServer("virtual_kasa_test_allorder_kitchen", 4465);
        UgoPrintClient.SERVER_ADDR = "127.0.0.1";
        // The register server on 4464 is the client's default target; kitchen output goes through
        // printer 1's own port.
        UgoPrintClient.SERVER_PORT = 4464;
        // Autoflush is on so each println reaches the buffer at once while still showing on the
        // console.
        System.setOut(new PrintStream(new TeeOutputStream(System.out, printed), true));

        Thread shadow = new Thread(() -> UgoShadow.main(new String[0]));
        shadow.setDaemon(true);
        shadow.start();
        // Waits up to 100 x 200 ms for the server to accept a TCP connection; if it never does,
        // setUp still returns and the first post fails.
        for (int i = 0; i < 100; i++) {
            try (Socket s = new Socket("127.0.0.1", 3644)) {
                return;
            } catch (Exception e) {
                Thread.sleep(200);
            }
        }
    }

    @AfterClass
    public static void tearDown() {
        cis.stop();
        // Restores the stream saved in out so later classes do not write into this buffer.
        System.setOut(out);
    }

    /**
     * Writes a one-server VIRTUAL config for the given port and runs that print server in a daemon
     * thread.
     */
    static void startPrintServer(String file, int port) throws Exception {
        try (FileWriter w = new FileWriter(file)) {
            w.write("print_server.pos_device=VIRTUAL\nprint_server.pos_tcpport=" + port + "\n");
        }
        Thread t = new Thread(new UgoPrintServer(new UgoConfiguration(file), null));
        t.setDaemon(true);
        t.start();
    }

    static int status;

    /**
     * Sends one JSON action and returns the reply body; for codes of 400 and up it reads the error
     * stream, since getInputStream throws on them.
     */
    static String post(String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:3644/").openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        try (OutputStream o = c.getOutputStream()) {
            o.write(json.getBytes(StandardCharsets.UTF_8));
        }
        status = c.getResponseCode();
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }

    static String waitPrinted(String text) throws Exception {
        // Decodes the whole buffer again each round, up to 5 s, and returns it even if the text
        // never shows, leaving the check to the caller.
        for (int i = 0; i < 50 && !printed.toString("IBM852").contains(text); i++) {
            Thread.sleep(100);
        }
        return printed.toString("IBM852");
    }

    @Test
    public void orderSendToKitchenAndBill() throws Exception {
        // Login resolves passkey 1234 to the admin; later actions carry the passkey in "user".
        JSONObject user = new JSONObject(post("{\"action\":\"LoginAction\",\"data\":{\"sifra\":\"1234\"}}"));
        assertEquals("admin", user.getString("username"));

        JSONObject table = new JSONObject(post("{\"action\":\"productAction\",\"user\":\"1234\",\"data\":{\"table_id\":1,\"product_id\":1}}"));
        assertEquals(200, status);
        assertEquals(1, table.getJSONArray("stavki").length());
        // Raises row 0 from 1 to 2 portions, so the kitchen gets 2 and the bill is 2 x 9.00 =
        // 18.00.
        post("{\"action\":\"kolicinaPlusAction\",\"user\":\"1234\",\"data\":{\"table_id\":1,\"selected_row\":0}}");

        // Sending to the kitchen prints the long name on the kitchen server and records 2 in
        // amount_sent.
        post("{\"action\":\"NNAction\",\"user\":\"1234\",\"data\":{\"table_id\":1}}");
        assertEquals(200, status);
        assertTrue(waitPrinted("Gulas od junetine").contains("Gulas od junetine"));
        assertEquals(2, ((Number) TestDB.cell("SELECT amount_sent FROM sale_items WHERE product_id=1")).intValue());

        // A cash bill must attach every positive item to a sale, send one receipt to the fiscal
        // service, and print that receipt's JIR with the total.
        post("{\"action\":\"RacunAction\",\"user\":\"1234\",\"data\":{\"table_id\":1,\"payment_type\":\"CASH\"}}");
        assertEquals(200, status);
        assertEquals(0, ((Number) TestDB.cell("SELECT COUNT(*) FROM sale_items WHERE sale_id IS NULL AND amount>0")).intValue());
        Object total = TestDB.cell("SELECT price FROM sales WHERE payment_type_id=2 ORDER BY id DESC LIMIT 1");
        assertEquals(0, new java.math.BigDecimal("18.00").compareTo(new java.math.BigDecimal(String.valueOf(total))));
        assertEquals(1, cis.racuni.size());
        assertEquals(cis.racuni.get(0).jir, TestDB.cell("SELECT jir FROM sales WHERE payment_type_id=2"));
        assertTrue(waitPrinted(cis.racuni.get(0).jir).contains("UKUPNO kn:     18.00"));
    }

    @Test
    public void quantityKeepsTheRegistersRules() throws Exception {
        // The waiter places product 2 on table 2 and raises it to 2.
        post("{\"action\":\"productAction\",\"user\":\"5555\",\"data\":{\"table_id\":2,\"product_id\":2}}");
        try {
            post("{\"action\":\"kolicinaPlusAction\",\"user\":\"5555\",\"data\":{\"table_id\":2,\"selected_row\":0}}");
            post("{\"action\":\"setKolicina\",\"user\":\"5555\",\"data\":{\"table_id\":2,\"selected_row\":0,\"kolicina\":1}}");
            assertEquals(400, status); // a waiter may not decrease
            // After the admin prints the pre-bill, neither setKolicina 5 nor a decrement changes
            // the line, which stays at 2.
            post("{\"action\":\"NSAction\",\"user\":\"1234\",\"data\":{\"table_id\":2}}");
            post("{\"action\":\"setKolicina\",\"user\":\"1234\",\"data\":{\"table_id\":2,\"selected_row\":0,\"kolicina\":5}}");
            post("{\"action\":\"KolicinaMinusAction\",\"user\":\"1234\",\"data\":{\"table_id\":2,\"selected_row\":0}}");
            assertEquals(400, status); // the pre-bill is printed
            assertEquals(2, ((Number) TestDB.cell("SELECT amount FROM sale_items WHERE product_id=2")).intValue());
        } finally {
            // Deletes the line as the admin even when an assertion fails, so table 2 is not left
            // with an open item.
            post("{\"action\":\"brisiStavka\",\"user\":\"1234\",\"data\":{\"table_id\":2,\"selected_row\":0}}");
        }
    }

    @Test
    public void requestWithoutBodyReleasesItsConnection() throws Exception {
        // Counts the pool's active connections before a bodiless GET, then polls up to 2 s for the
        // count to return, so a connection the request keeps shows up as a difference.
        HikariPoolMXBean pool = ((HikariDataSource) DBConnectionPool.INSTANCE.connectionPool).getHikariPoolMXBean();
        int active = pool.getActiveConnections();
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:3644/").openConnection();
        assertEquals(200, c.getResponseCode()); // a GET
        c.disconnect();
        for (int i = 0; i < 20 && pool.getActiveConnections() != active; i++) {
            Thread.sleep(100);
        }
        assertEquals(active, pool.getActiveConnections());
    }

    @Test
    public void requestWithoutPasskeyIsRefused() throws Exception {
        // With no "user" field the server answers 400, and its body names the missing key.
        String body = post("{\"action\":\"getStolovi\",\"data\":{}}");
        assertEquals(400, status); // JSONException: no "user"
        assertTrue(body, body.contains("user"));
    }
}
