/*
 * Drives the main restaurant view without showing it: buttons are clicked and table cells set
 * directly on the test thread, and results are read from the database and from two local sockets
 * that collect printed text. setUp seeds tables, a kitchen printer on port 4452, two products and
 * a waiter, then points the print client at port 4451 and the fiscal service at a port where
 * nothing listens. It builds one view for admin that all the tests share. Each test orders on its
 * own table number, and tests that switch to the waiter restore admin in finally because the
 * others assume admin.
 */
package rs.nom.dev.ugo.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JMenuBar;
import javax.swing.JTable;

import org.apache.commons.io.IOUtils;
import org.jdesktop.application.SingleFrameApplication;
import org.junit.BeforeClass;
import org.junit.Test;

import rs.nom.dev.ugo.Kasa;
import rs.nom.dev.ugo.TestDB;
import rs.nom.dev.ugo.UgoConfig;
import rs.nom.dev.ugo.models.User;
import rs.nom.dev.ugo.print.UgoPrintClient;

public class UgoDesktopViewTest {

    /**
     * StringBuffer because listener threads append while the test thread reads.
     */
    static final StringBuffer register = new StringBuffer();
    static final StringBuffer kitchen = new StringBuffer();
    /**
     * The shared register; its current user decides what the view allows.
     */
    static Kasa kasa;
    static UgoDesktopView view;

    @BeforeClass
    public static void setUp() throws Exception {
        TestDB.config(TestDB.certificate("test_view.p12"));
        TestDB.reset();
        org.javalite.activejdbc.Base.exec("INSERT INTO tables (table_group_id, name) VALUES (1,'2'),(1,'3'),(1,'4'),(1,'5'),(1,'6')");
        // Tickets for this printer reach the socket opened by listen(4452, kitchen).
        org.javalite.activejdbc.Base.exec("INSERT INTO printers (id, name, ip, port) VALUES (1, 'Kuhinja', '127.0.0.1', 4452)");
        // Gulas has printer 1, so it goes to the kitchen; Pivo has none, so sending it prints no
        // ticket.
        org.javalite.activejdbc.Base.exec("INSERT INTO products (id, product_group_id, tax_group_id, printer_id, name, name_long, price) VALUES "
                + "(1, 1, 1, 1, 'Gulas', 'Gulas od junetine', 9.00), (2, 1, 1, NULL, 'Pivo', 'Pivo 0,5', 3.00)");
        org.javalite.activejdbc.Base.exec("INSERT INTO users (user_level_id, username, passkey, full_name) VALUES (30, 'konobar', '5555', 'Konobar')");
        UgoConfig.writeGlobal("general.order_control", "yes");
        UgoConfig.wsURL = "https://127.0.0.1:4459/FiskalizacijaService"; // nothing listens: kept without JIR
        // Listeners start before any view exists, so each print finds its port open.
        listen(4451, register);
        listen(4452, kitchen);
        UgoPrintClient.SERVER_ADDR = "127.0.0.1";
        UgoPrintClient.SERVER_PORT = 4451;

        kasa = new Kasa(1);
        kasa.setUser((User) User.findFirst("username='admin'"));
        // An anonymous SingleFrameApplication with an empty startup hands the view an application
        // without launching one.
        view = new UgoDesktopView(new SingleFrameApplication() {
            @Override
            protected void startup() {
            }
        }, kasa, "Administrator");
    }

    // a printer: collects what reaches the port
    static void listen(int port, StringBuffer into) throws Exception {
        // Bound on the caller's thread, so the port is open when listen returns; binding fails if
        // the port is taken.
        ServerSocket ss = new ServerSocket(port);
        Thread t = new Thread(() -> {
            while (true) {
                // One connection per print job: each is read to its end and appended whole,
                // decoded with the IBM852 code page.
                try (Socket s = ss.accept(); InputStream in = s.getInputStream()) {
                    into.append(IOUtils.toString(in, "IBM852"));
                } catch (Exception e) {
                    return;
                }
            }
        });
        // Daemon, so the accept loop does not keep the JVM alive after the tests.
        t.setDaemon(true);
        t.start();
    }

    static String waitFor(StringBuffer b, String text) throws Exception {
        // Up to five seconds; the buffer is returned either way and callers assert on it.
        for (int i = 0; i < 50 && !b.toString().contains(text); i++) {
            Thread.sleep(100);
        }
        return b.toString();
    }

    static void clickProduct(String name) {
        // Clicks every product button whose text contains the name; every child of the panel is
        // cast to JButton.
        for (Component c : view.jPanelProducts.getComponents()) {
            if (((JButton) c).getText().contains(name)) {
                ((JButton) c).doClick();
            }
        }
    }

    static BigDecimal amount(int productId, int tableId) {
        // Open quantity of a product on a table: items of that table's orders not yet billed or
        // canceled; SUM yields null when none remain.
        return (BigDecimal) TestDB.cell("SELECT SUM(si.amount) FROM sale_items si JOIN orders o ON o.id=si.order_id "
                + "WHERE si.product_id=? AND o.table_id=? AND si.sale_id IS NULL AND si.canceled_by IS NULL", productId, tableId);
    }

    @Test
    public void orderChangeQuantityAndSendToKitchen() throws Exception {
        assertTrue(view.odaberiStol(1));
        clickProduct("Gulas");
        clickProduct("Pivo");
        assertEquals(2, view.jTableOrders.getRowCount());

        // Row 0 is Gulas, added first: plus, plus, minus takes it from 1 to 2.
        view.jTableOrders.setRowSelectionInterval(0, 0);
        view.jButtonPlus.doClick();
        view.jButtonPlus.doClick();
        view.jButtonMinus.doClick();
        assertEquals(0, amount(1, 1).compareTo(new BigDecimal(2)));
        view.jTableOrders.setValueAt("4", 1, 1); // the numeric pad's end on the Pivo line
        assertEquals(0, amount(2, 1).compareTo(new BigDecimal(4)));
        // 2 × 9.00 + 4 × 3.00 = 30.00; the dot is replaced so the check holds with either decimal
        // separator.
        assertEquals("30,00", view.jLabelSumPrice.getText().replace('.', ','));

        view.jButtonNN.doClick();
        assertTrue(waitFor(kitchen, "Gulas od junetine").contains("Gulas od junetine"));
        assertTrue(!kitchen.toString().contains("Pivo")); // no printer row: no ticket
        // amount_sent of 2 equals the amount ordered, so all of it counts as sent.
        assertEquals(2, ((Number) TestDB.cell("SELECT si.amount_sent FROM sale_items si JOIN orders o ON o.id=si.order_id WHERE si.product_id=1 AND o.table_id=1")).intValue());
    }

    @Test
    public void waiterCannotGoBelowSentAmount() throws Exception {
        assertTrue(view.odaberiStol(2));
        clickProduct("Gulas");
        view.jButtonNN.doClick();
        // Switched to the waiter only after the send, so the single Gulas is already sent when the
        // delete is tried.
        kasa.setUser((User) User.findFirst("username='konobar'"));
        try {
            view.jTableOrders.setRowSelectionInterval(0, 0);
            view.jButtonDel.doClick();
            assertEquals(0, amount(1, 2).compareTo(BigDecimal.ONE));
            assertTrue(view.jLabelWarrning.getText().contains("NN"));
        } finally {
            kasa.setUser((User) User.findFirst("username='admin'"));
        }
        view.jButtonDel.doClick(); // the admin may
        // null rather than 0, because SUM finds no open rows once the admin has deleted the item.
        assertEquals(null, amount(1, 2));
        assertEquals(1, ((Number) TestDB.cell("SELECT COUNT(*) FROM log_delete WHERE table_id=2")).intValue());
    }

    @Test
    public void preBillAndPayCash() throws Exception {
        assertTrue(view.odaberiStol(3));
        clickProduct("Pivo");
        clickProduct("Pivo");
        view.jButtonNS.doClick();
        assertTrue(waitFor(register, "Pivo 0,5").contains("Pivo 0,5"));
        // is_ns set and one control_ns row show that the pre-bill was recorded for table 3.
        assertEquals(Boolean.TRUE, TestDB.cell("SELECT is_ns FROM orders WHERE table_id=3"));
        assertEquals(1, ((Number) TestDB.cell("SELECT COUNT(*) FROM control_ns WHERE table_id=3")).intValue());

        view.jButtonCash.doClick();
        // Newest cash sale, payment type 2; 2 × 3.00 = 6.00, compared through its string form so
        // the column's Java type does not matter.
        Object total = TestDB.cell("SELECT price FROM sales WHERE payment_type_id=2 ORDER BY id DESC LIMIT 1");
        assertEquals(0, new BigDecimal("6.00").compareTo(new BigDecimal(String.valueOf(total))));
        String printed = waitFor(register, "Račun br");
        // (?s) lets .* cross the receipt's line breaks; the total may print with a dot or a comma.
        assertTrue(printed, printed.matches("(?s).*Račun br.*UKUPNO kn:\\s+6[.,]00.*"));
        assertEquals(0, view.jTableOrders.getRowCount());
    }

    @Test
    public void moveOneItemToAnotherTable() throws Exception {
        assertTrue(view.odaberiStol(4));
        clickProduct("Gulas");
        clickProduct("Gulas");
        // Built without being shown; the clicks below run synchronously on the test thread.
        PartialBillForm pbf = new PartialBillForm(null, false, kasa);
        // the table chooser answers table 5 as a waiter's click would
        new Thread(() -> {
            for (int i = 0; i < 100; i++) {
                for (java.awt.Window w : java.awt.Window.getWindows()) {
                    // selectedID is set before dispose, so the caller of the chooser reads table 5
                    // once it returns.
                    if (w instanceof com.melvinix.tables.TableSelector && w.isShowing()) {
                        ((com.melvinix.tables.TableSelector) w).selectedID = 5;
                        w.dispose();
                        return;
                    }
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }).start();
                ((AbstractButton) field(pbf, "btnSelTable")).doClick();
        ((JTable) field(pbf, "jTableLeft")).setRowSelectionInterval(0, 0);
        ((AbstractButton) field(pbf, "jButtonOneToR")).doClick();
        pbf.dispose();

        // Reselecting table 4 reloads it after the form changed the database: 2 Gulas split into 1
        // here and 1 on table 5, leaving a single row.
        view.odaberiStol(4);
        assertEquals(0, amount(1, 4).compareTo(BigDecimal.ONE));
        assertEquals(0, amount(1, 5).compareTo(BigDecimal.ONE));
        assertEquals(1, view.jTableOrders.getRowCount());
    }

    @Test
    public void padKeepsTheMinusButtonsRules() throws Exception {
        assertTrue(view.odaberiStol(6));
        clickProduct("Pivo");
        clickProduct("Pivo");
        kasa.setUser((User) User.findFirst("username='konobar'"));
        try {
            // As waiter, lowering 2 to 1 through the cell is refused just as the minus button is.
            view.jTableOrders.setValueAt("1", 0, 1); // no right to decrease, as with Kol -
            assertEquals(0, amount(2, 6).compareTo(new BigDecimal(2)));
        } finally {
            kasa.setUser((User) User.findFirst("username='admin'"));
        }
        view.jButtonNS.doClick();
        // After the pre-bill even admin cannot raise 2 to 5.
        view.jTableOrders.setValueAt("5", 0, 1); // no change after the pre-bill
        assertEquals(0, amount(2, 6).compareTo(new BigDecimal(2)));
    }

    @Test
    public void articlesDialogEnterAndNoAddOns() throws Exception {
        org.javalite.activejdbc.Base.exec("INSERT INTO articles (name, display, tax_group_id, price_sell, price_buy, amount) VALUES ('Brasno', 'Brasno', 1, 1, 1, 10)");
        // The private dispatcher dispi is called directly with an Enter, so no focus or visible
        // window is needed.
        Search s = new Search(kasa.selectedTable, null, false, true, 0, Kasa.allProductGroups.values(), kasa, false, false, true);
        ((java.awt.KeyEventDispatcher) field(s, "dispi")).dispatchKeyEvent(
                new java.awt.event.KeyEvent(s, java.awt.event.KeyEvent.KEY_PRESSED, 0, 0, java.awt.event.KeyEvent.VK_ENTER, '\n'));
        assertTrue(s.isDisplayable()); // Enter orders nothing outside the picker
        assertEquals(null, s.btnPrilozi.getParent()); // articles have no side dishes
        s.exit.doClick();
    }

    @Test
    public void noLicenceAndOldYearTurnOff() throws Exception {
        // Licence off and restricted on hold only while the second view is built; finally restores
        // them for the other tests, which share these statics.
        UgoConfig.licence = false;
        UgoDesktop.restricted = true;
        UgoDesktopView old;
        try {
            old = new UgoDesktopView(new SingleFrameApplication() {
                @Override
                protected void startup() {
                }
            }, kasa, "Administrator");
        } finally {
            UgoConfig.licence = true;
            UgoDesktop.restricted = false;
        }
        JMenuBar mb = old.getMenuBar();
        assertFalse(mb.getMenu(3).getItem(0).isEnabled()); // Izvještaji: daily X
        assertFalse(mb.getMenu(2).isEnabled() || mb.getMenu(4).isEnabled()); // Primke, Postavke
        assertFalse(mb.getMenu(1).getItem(0).isEnabled()); // Alati: search and order
        // Table selection still works in the restricted view, yet clicking every product adds no
        // rows and all four order buttons stay disabled.
        assertTrue(old.odaberiStol(5));
        int rows = old.jTableOrders.getRowCount();
        for (Component c : old.jPanelProducts.getComponents()) {
            ((JButton) c).doClick();
        }
        assertEquals(rows, old.jTableOrders.getRowCount());
        assertFalse(old.jButtonNN.isEnabled() || old.jButtonNS.isEnabled() || old.jButtonDel.isEnabled() || old.jButtonCash.isEnabled());
    }

    static Object field(Object o, String name) throws Exception {
        // Looks only at fields declared on the runtime class itself, as in DialogsTest.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
