/*
 * Exercises the shop window's bill model, receipt cancellation and a loyalty-card cash sale
 * against a reset test database, a local fiscal service on port 4435 and a VIRTUAL print server on
 * port 4434, whose output the checks read back from printer_output.txt. setUp runs once and
 * creates the two articles, the admin user and loyalty customer 7 that every test shares, so stock
 * and sales carry over between tests. The window tests build UgoRetail on the event thread and
 * drive its actions there. Meanwhile the test thread polls for dialogs, flags and printed text
 * through dialog, find, click and printed.
 */
package rs.nom.dev.ugo.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileWriter;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.javalite.activejdbc.Base;
import org.jdesktop.application.Application;
import org.junit.BeforeClass;
import org.junit.Test;

import rs.nom.dev.ugo.TestDB;
import rs.nom.dev.ugo.UgoConfig;
import rs.nom.dev.ugo.UgoConfiguration;
import rs.nom.dev.ugo.models.Article;
import rs.nom.dev.ugo.models.PaymentType;
import rs.nom.dev.ugo.models.Sale;
import rs.nom.dev.ugo.models.User;
import rs.nom.dev.ugo.print.UgoPrintClient;
import rs.nom.dev.ugo.print.UgoPrintServer;
import rs.nom.dev.ugo.umodels.URetailItem;
import stubs.cis.CisServer;

// the shop window's bill (TableModelRetail), storno of a receipt, and a loyalty sale through UgoRetail's actions
public class UgoRetailTest {

    /**
     * Shared fixtures: cola adds a 0.07 deposit (feedback_compensation) to each piece and accepts
     * discounts, while sir has no_discount set and no deposit.
     */
    static Article cola, sir;
    static User admin;

    @BeforeClass
    public static void setUp() throws Exception {
        // Sales in this class are fiscalised with this certificate against the local service
        // started on 4435 below.
        TestDB.config(TestDB.certificate("test_retail.p12"));
        TestDB.reset();
        CisServer.start(4435);
        UgoConfig.wsURL = "http://127.0.0.1:4435/FiskalizacijaService";
        cola = article("Coca Cola", "2.00", "0.07", 0);
        sir = article("Sir", "9.50", "0", 1);
        admin = User.findFirst("passkey = ?", "1234");
        // Customer 7 is matched by card code LOY1 and gives 10 % off; the loyalty test types that
        // code and expects that id.
        Base.exec("INSERT INTO customers (id, name, loyality_code, loyality_discount_percent, loyality_active) VALUES (7, 'Kupac Loyal', 'LOY1', 10, 1)");
        UgoConfig.writeGlobal("loyality", "yes");
        // Makes the print server VIRTUAL on port 4434, and the client is pointed at the same port
        // below, so printed() can find receipt text in printer_output.txt.
        try (FileWriter w = new FileWriter("virtual_kasa_test_retail")) {
            w.write("print_server.pos_device=VIRTUAL\nprint_server.pos_tcpport=4434\n");
        }
        Thread t = new Thread(new UgoPrintServer(new UgoConfiguration("virtual_kasa_test_retail"), null));
        // Daemon thread so the running print server does not keep the JVM alive after the tests
        // end.
        t.setDaemon(true);
        t.start();
        UgoPrintClient.SERVER_ADDR = "127.0.0.1";
        UgoPrintClient.SERVER_PORT = 4434;
    }

    /**
     * Saves an article with 50 in stock, tax group 1 and buy price 1; price and deposit come as
     * strings so BigDecimal keeps their exact scale, e.g. "2.00" stays 2.00.
     */
    static Article article(String name, String price, String povn, int noDiscount) {
        Article a = new Article();
        a.set("name", name, "display", name, "tax_group_id", 1, "price_sell", new BigDecimal(price), "price_buy", BigDecimal.ONE,
                "feedback_compensation", new BigDecimal(povn), "no_discount", noDiscount, "amount", 50);
        a.saveIt();
        return a;
    }

    @Test
    public void quantitiesPlusMinusAndAxB() {
        TableModelRetail m = new TableModelRetail();
        m.placeArticle(cola, BigDecimal.ONE);
        // Placing an article already on the bill adds to its line instead of making a new row, so
        // three placements give two rows.
        m.placeArticle(cola, BigDecimal.ONE);      // same article: one line of 2
        m.placeArticle(sir, BigDecimal.ONE);
        assertEquals(2, m.getRowCount());
        // Row 1 (sir) goes from 1 to 2 pieces; cola's 2.07 is its 2.00 price plus the 0.07
        // deposit.
        m.addOneArticle(1);
        assertEquals(new BigDecimal("23.14"), m.getFinallPrice()); // 2 x 2.07 + 2 x 9.50
        // Quantity and divider are kept apart: column 3 shows them as "3x2", while getAmount gives
        // their product.
        m.setNumArticles(0, new BigDecimal(3));
        m.setArticleValueDivider(0, new BigDecimal(2)); // 3 x 2 = 6 pieces
        assertEquals(0, new BigDecimal(6).compareTo(m.getBoughtItems().get(0).getAmount()));
        assertEquals("3x2", m.getValueAt(0, 3));
        // Each removeArticle takes one piece off row 1; at zero the row is dropped, leaving 6 x
        // 2.07 = 12.42.
        m.removeArticle(1);
        m.removeArticle(1);                       // nothing left: the line goes
        assertEquals(1, m.getRowCount());
        assertEquals(new BigDecimal("12.42"), m.getFinallPrice());
    }

    @Test
    public void discountModes() {
        // The first argument of setDiscount picks the mode and the second the row; sir, marked
        // no_discount, stays at 9.50 in every mode, and cola's deposit 2 x 0.07 = 0.14 is never
        // reduced.
        TableModelRetail m = new TableModelRetail();
        m.placeArticle(cola, new BigDecimal(2));
        m.placeArticle(sir, BigDecimal.ONE);       // no_discount article
        m.setDiscount(1, 0, BigDecimal.TEN);       // all lines 10 %: 3.60 + 0.14 deposit, sir unchanged
        assertEquals(new BigDecimal("13.24"), m.getFinallPrice());
        // Mode 2 replaces the 10 % on row 0 rather than adding to it: 2 x 2.00 x 0.5 + 0.14 =
        // 2.14, plus 9.50 = 11.64.
        m.setDiscount(2, 0, new BigDecimal(50));   // selected line 50 %
        assertEquals(new BigDecimal("11.64"), m.getFinallPrice());
        // Mode 3 sets row 0's whole total, deposit included, to 3.00, so 3.00 + 9.50 = 12.50.
        m.setDiscount(3, 0, new BigDecimal(3));    // line's final total
        assertEquals(new BigDecimal("12.50"), m.getFinallPrice());
        // Mode 4 gives one piece's price with deposit: 1.57 - 0.07 = 1.50 is 25 % below 2.00, so
        // getPop reads 25 and the total is 2 x 1.57 + 9.50 = 12.64.
        m.setDiscount(4, 0, new BigDecimal("1.57")); // final price of one piece: 25 % off
        assertEquals(0, new BigDecimal(25).compareTo(m.getBoughtItems().get(0).getPop().setScale(2, java.math.RoundingMode.HALF_UP)));
        assertEquals(new BigDecimal("12.64"), m.getFinallPrice());
    }

    @Test
    public void stornoIssuesLinkedNegativeReceiptAndReturnsStock() throws Exception {
        // Math.abs keeps the id usable whichever sign sellRetail returns; selling two sir drops
        // stock from 50 to 48.
        long id = Math.abs(Sale.sellRetail(Arrays.asList(new URetailItem(sir, new BigDecimal(2))), PaymentType.ID_CASH, null, null, admin, null));
        assertEquals(0, new BigDecimal(48).compareTo(((Article) Article.findById(sir.getId())).getBigDecimal("amount")));
        // Lists today's sales, and the check expects this sale in row 0.
        SearchModelSales sm = new SearchModelSales(true, new Date());
        assertEquals(id, sm.sales.get(0).getLongId().longValue());
        // Cancelling row 0 as the admin makes a new sale linked by sale_id_storno with the negated
        // total -2 x 9.50 = -19.00, marks who cancelled the original, and returns the two pieces
        // to stock.
        sm.updateStorno(0, admin.getInteger("id"));

        Sale storno = Sale.findFirst("sale_id_storno = ?", id);
        assertEquals(new BigDecimal("-19.00"), storno.getBigDecimal("price"));
        assertEquals(admin.getId().toString(), Sale.findById(id).getString("canceled_by"));
        assertEquals(0, new BigDecimal(50).compareTo(((Article) Article.findById(sir.getId())).getBigDecimal("amount")));
        assertEquals("Storno", sm.getValueAt(0, 5));
        // The storno receipt is found by its "Veza storno" text and must show the negative total.
        assertTrue(printed("Veza storno").contains("-19.00"));
    }

    @Test
    public void loyaltyCardThenCashFromTheWindow() throws Exception {
        // One-element array lets the lambda that runs on the EDT hand the window back to the test
        // thread.
        UgoRetail[] w = new UgoRetail[1];
        SwingUtilities.invokeAndWait(() -> {
            TestDB.open(); // the window runs on the EDT with its own connection
            w[0] = new UgoRetail(Application.getInstance(Maloprodaja.class), admin);
            ((TableModelRetail) UgoRetail.table.getModel()).placeArticle(cola, new BigDecimal(2));
        });
        UgoRetail retail = w[0];
        // invokeLater, not invokeAndWait: the action opens a modal dialog, and waiting on it would
        // block the test thread before it could answer.
        SwingUtilities.invokeLater(() -> retail.new Loyality().actionPerformed(null));
        JDialog card = dialog("Povucite karticu:");
        SwingUtilities.invokeAndWait(() -> find(card, JPasswordField.class, null).setText("LOY1"));
        click(find(card, AbstractButton.class, "OK"));
        click(find(dialog("Kupac Loyal"), AbstractButton.class, null)); // the first button: Yes
        TableModelRetail m = (TableModelRetail) UgoRetail.table.getModel();
        // The Yes click is handled on the EDT later, so this polls up to 50 x 100 ms for the model
        // to switch to loyalty before checking customer 7.
        for (int i = 0; i < 50 && !m.is_loyality; i++) {
            Thread.sleep(100);
        }
        assertEquals(7L, m.customerID.longValue());

        // Cash sale: 2 x 2.00 less the 10 % loyalty discount plus the 0.14 deposit gives 3.74, and
        // MIN(is_loyality) = 1 means every line of that sale is flagged.
        SwingUtilities.invokeAndWait(() -> retail.new TableActionCash().actionPerformed(null));
        assertTrue(m.isListEmpty());
        assertEquals("3.74", TestDB.cell("SELECT price FROM sales WHERE customer_id = 7 AND payment_type_id = 2").toString());
        assertEquals("1", TestDB.cell("SELECT MIN(is_loyality) FROM retail_items ri JOIN sales s ON s.id = ri.sale_id WHERE s.customer_id = 7").toString());
        assertTrue(printed("Kupac Loyal").contains("3.74"));
        SwingUtilities.invokeAndWait(() -> {
            // The key dispatcher is held by the global focus manager, so without removing it, it
            // would outlive the disposed frame and keep receiving key events in later tests.
            KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(retail.dispi);
            retail.getFrame().dispose();
        });
    }

    @Test
    public void oldYearKeysStayOffAfterAReport() throws Exception {
        UgoRetail[] w = new UgoRetail[1];
        // Restricted mode is a static flag, so it is set before the window is built and cleared in
        // finally, or other tests would inherit it.
        Maloprodaja.restricted = true;
        try {
            SwingUtilities.invokeAndWait(() -> {
                TestDB.open();
                w[0] = new UgoRetail(Application.getInstance(Maloprodaja.class), admin);
                ((TableModelRetail) UgoRetail.table.getModel()).placeArticle(cola, BigDecimal.ONE);
                UgoRetail.table.setRowSelectionInterval(0, 0);
            });
            // The offers report opens a window; invokeLater leaves the test thread free to poll up
            // to 5 s for an OffersPreview to show.
            SwingUtilities.invokeLater(() -> w[0].new ReportActionOffers().actionPerformed(null));
            for (int i = 0; i < 50 && !Arrays.stream(Window.getWindows()).anyMatch(d -> d instanceof OffersPreview && d.isShowing()); i++) {
                Thread.sleep(100);
            }
            // Every OffersPreview is disposed before the key press is sent to the retail table.
            SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).filter(d -> d instanceof OffersPreview).forEach(Window::dispose));
            // A PAGE_UP press goes straight to the table; in restricted mode it must leave row 0's
            // quantity at 1 even after the report has run.
            SwingUtilities.invokeAndWait(() -> UgoRetail.table.dispatchEvent(
                    new KeyEvent(UgoRetail.table, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_PAGE_UP, KeyEvent.CHAR_UNDEFINED)));
            assertEquals(0, BigDecimal.ONE.compareTo(((TableModelRetail) UgoRetail.table.getModel()).getBoughtItems().get(0).getAmount()));
        } finally {
            Maloprodaja.restricted = false;
            SwingUtilities.invokeAndWait(() -> {
                KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(w[0].dispi);
                w[0].getFrame().dispose();
            });
        }
    }

    // a showing dialog with a label holding the text
    static JDialog dialog(String text) throws Exception {
        // Scans all open windows up to 50 times, 100 ms apart, so a dialog opened by an
        // invokeLater action has about 5 s to appear before the AssertionError.
        for (int i = 0; i < 50; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && find((JDialog) w, JLabel.class, text) != null) {
                    return (JDialog) w;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog " + text);
    }

    /**
     * Depth-first search returning the first match in component order. Text is compared only with
     * a JLabel's or AbstractButton's own text, so a non-null text never matches other component
     * types, and null matches the first component of the type.
     */
    static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (Component k : c.getComponents()) {
            String t = k instanceof JLabel ? ((JLabel) k).getText() : k instanceof AbstractButton ? ((AbstractButton) k).getText() : null;
            if (type.isInstance(k) && (text == null || text.equals(t))) {
                return type.cast(k);
            }
            T in = k instanceof Container ? find((Container) k, type, text) : null;
            if (in != null) {
                return in;
            }
        }
        return null;
    }

    static void click(AbstractButton b) {
        // Clicks later on the EDT, so a modal dialog opened by the button does not block the
        // caller.
        SwingUtilities.invokeLater(b::doClick);
    }

    // the VIRTUAL printer's last job, once it holds the text
    static String printed(String text) throws Exception {
        // Rereads the whole file each round, up to 50 x 100 ms, until the text appears; a missing
        // file counts as empty, and on timeout the assertion message shows what was printed.
        File f = new File("printer_output.txt");
        String s = "";
        for (int i = 0; i < 50 && !s.contains(text); i++) {
            Thread.sleep(100);
            s = f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
        }
        assertTrue(s, s.contains(text));
        return s;
    }
}
