package rs.nom.dev.ugo.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.javalite.activejdbc.Base;
import org.junit.BeforeClass;
import org.junit.Test;

import rs.nom.dev.ugo.Kasa;
import rs.nom.dev.ugo.TestDB;
import rs.nom.dev.ugo.UgoConfiguration;

public class UgoPrintServerTest {

    @BeforeClass
    public static void setUp() throws Exception {
        TestDB.config();
        TestDB.reset();
    }

    // a print server started the way UgoDesktop starts one per virtual_kasa_N file
    static void startServer(String file, int port, Kasa kasa, String... keys) throws Exception {
        try (FileWriter w = new FileWriter(file)) {
            w.write("print_server.pos_device=VIRTUAL\nprint_server.pos_tcpport=" + port + "\n");
            for (String k : keys) {
                w.write(k + "\n");
            }
        }
        Thread t = new Thread(new UgoPrintServer(new UgoConfiguration(file), kasa));
        t.setDaemon(true);
        t.start();
        Thread.sleep(300);
    }

    @Test
    public void controlLinesBecomePrinterBytes() throws Exception {
        startServer("virtual_kasa_test_receipt", 4461, null, "print_server.velika_slova=27 33 48",
                "print_server.normalna_slova=27 33 0", "print.server.srednja_slova=27 33 16",
                "print_server.sekac=29 86 66 0", "print_server.ladica=27 112 0 50 50");
        File out = new File("printer_output.txt");
        out.delete();
        UgoPrintClient.print("@@H1\nRačun\n@@H2\nČaša\n@@N\n@@L\n@@C\n@@O\n", "127.0.0.1", 4461);
        String sep = "\r\n----------\r\n";
        String got = "";
        for (int i = 0; i < 50 && !got.endsWith(sep); i++) {
            Thread.sleep(100);
            got = out.exists() ? new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8) : "";
        }
        // Croatian letters are decomposed while printer.prints_latin2 is off
        assertEquals("\u001b!0Racun\n\u001b!\u0010Casa\n\u001b!\u0000========================================\n"
                + "\u001dVB\u0000\u001bp\u000022" + sep, got);
    }

    @Test
    public void snnPlacesItemsAndSendsKitchenTicket() throws Exception {
        Base.exec("INSERT INTO printers (id, name, ip, port) VALUES (1, 'Kuhinja', '127.0.0.1', 4463)");
        Base.exec("INSERT INTO products (id, product_group_id, tax_group_id, printer_id, name, name_long, price) VALUES (1, 1, 1, NULL, 'Kava', 'Kava', 1.50)");
        Base.exec("INSERT INTO products (id, product_group_id, tax_group_id, printer_id, name, name_long, price) VALUES (2, 1, 1, 1, 'Pljeskavica', 'Pljeskavica velika', 8.00)");
        Kasa kasa = new Kasa(1);
        startServer("virtual_kasa_test_kitchen", 4463, null);
        startServer("virtual_kasa_test_register", 4462, kasa);

        PrintStream old = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        System.setOut(new PrintStream(new org.apache.commons.io.output.TeeOutputStream(old, seen), true));
        try {
            // @@@SNN~table~worker~product,qty,base64(comment)^...
            UgoPrintClient.print("@@@SNN~1~1~1,1,^2,2," + Base64.encodeBase64String("bez luka".getBytes("UTF-8")) + "\n", "127.0.0.1", 4462);
            for (int i = 0; i < 50 && !seen.toString("IBM852").contains("Pljeskavica velika"); i++) {
                Thread.sleep(100);
            }
        } finally {
            System.setOut(old);
        }
        String ticket = seen.toString("IBM852");
        assertTrue(ticket, ticket.contains("Pljeskavica velika") && ticket.contains("#bez luka") && !ticket.contains("Kava"));
        Map food = TestDB.row("SELECT amount, amount_sent, comment FROM sale_items WHERE product_id=2");
        assertEquals(0, new java.math.BigDecimal("2").compareTo((java.math.BigDecimal) food.get("amount_sent")));
        assertEquals("bez luka", food.get("comment"));
        assertEquals(2L, ((Number) TestDB.cell("SELECT COUNT(*) FROM sale_items WHERE sale_id IS NULL")).longValue());
    }
}
