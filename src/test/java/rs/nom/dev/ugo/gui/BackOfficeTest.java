/*
 * Drives the shop's back-office forms against a freshly loaded test database: each test inserts
 * its own rows with raw SQL, sets fields or clicks buttons, then reads the outcome back with SQL
 * or ActiveJDBC counts. Modal messages are answered from the test thread through LoginMPTest's
 * window lookup, while the click that raised them runs later on the EDT. Forms that use the
 * database on the EDT get TestDB.open there first, because ActiveJDBC connections belong to one
 * thread. All tests share the one database, so each uses its own ids and some delete their rows so
 * other forms don't see them.
 */
package rs.nom.dev.ugo.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.javalite.activejdbc.Base;
import org.junit.BeforeClass;
import org.junit.Test;

import rs.nom.dev.ugo.TestDB;
import rs.nom.dev.ugo.UgoConfig;
import rs.nom.dev.ugo.models.Article;
import rs.nom.dev.ugo.models.Product;
import rs.nom.dev.ugo.models.TaxGroup;
import rs.nom.dev.ugo.models.User;
import rs.nom.dev.ugo.models.Zopc;
import rs.nom.dev.ugo.umodels.URetailItem;
import rs.nom.dev.ugo.util.Language;

// the shop's back-office dialogs (UgoRetail's Tools and Settings menus), driven through their own buttons
public class BackOfficeTest {

    @BeforeClass
    public static void setUp() throws Exception {
        // config rewrites config_local with no extra keys even if another test class left one, and
        // reset then reloads the schema and the globals.
        TestDB.config();
        TestDB.reset();
    }

    private static double dec(String sql) {
        // Any Number the driver returns, e.g. a BigDecimal for a decimal column, is read as a
        // double.
        return ((Number) TestDB.cell(sql)).doubleValue();
    }

    @Test
    public void receivingPostedAndUnpostedMovesStockAndBuyPrice() throws Exception {
        Base.exec("INSERT INTO articles (id, name, tax_group_id, amount, price_buy, price_sell) VALUES (50, 'Sok', 1, 10, 5, 9)");
        Base.exec("INSERT INTO receivings (id, type, broj_primka, date) VALUES (60, 0, '2024/000001', NOW())");
        Base.exec("INSERT INTO receiving_items (receiving_id, article_id, amount, price_buy, price_sell, discount) VALUES (60, 50, 10, 8, 12, 12.5)");
        ReceivingSearch rs = new ReceivingSearch(null, false, null);
        // button reaches the form's field by reflection, which works even when the field isn't
        // public.
        button(rs, "jButtonPost").doClick();
        // stock 10 + 10; buy price averaged with 8 less 12.5 % = 7
        assertEquals(20, dec("SELECT amount FROM articles WHERE id = 50"), 1e-9);
        // Weighted by quantity: (10 × 5 + 10 × 7) / 20 = 6.
        assertEquals(6, dec("SELECT price_buy FROM articles WHERE id = 50"), 1e-9);
        // The sell price takes the received 12 as it is.
        assertEquals(12, dec("SELECT price_sell FROM articles WHERE id = 50"), 1e-9);
        // Adding 0 makes MySQL return posted as a number that can be compared as a long.
        assertEquals(1L, ((Number) TestDB.cell("SELECT posted + 0 FROM receivings WHERE id = 60")).longValue());
        button(rs, "jButtonUnpost").doClick();
        // Unposting takes the 10 back out of stock but leaves the averaged buy price at 6.
        assertEquals(10, dec("SELECT amount FROM articles WHERE id = 50"), 1e-9);
        assertEquals(6, dec("SELECT price_buy FROM articles WHERE id = 50"), 1e-9);
        assertEquals(0L, ((Number) TestDB.cell("SELECT posted + 0 FROM receivings WHERE id = 60")).longValue());
        rs.dispose();
    }

    @Test
    public void depositCashWritesPolog() {
        DepositCashForm dc = new DepositCashForm(null, false);
        // A decimal comma is accepted; 150,5 is stored with a point and two decimals as 150.50.
        dc.jTextAmount.setText("150,5");
        dc.ok.doClick();
        assertEquals("150.50", TestDB.cell("SELECT value FROM settings WHERE name = 'general.polog_blagajne'"));
        // readGlobal returns the new value as well, not only the settings table.
        assertEquals("150.50", UgoConfig.readGlobal("general.polog_blagajne"));
    }

    @Test
    public void taxFormSavesGroupAndRefusesTakenName() {
        TaxForm tf = new TaxForm(null, false, null);
        tf.add.doClick();
        tf.jTextName.setText("PDV 25%");
        // PDV 25% already exists in the loaded schema, so save returns the localized
        // duplicate-name message instead of null.
        assertEquals(Language.get("Ime već postoji u bazi. Morate preimjenovati porez!"), tf.save());
        tf.jTextName.setText("PDV-USL 25%");
        tf.jTextTax1.setText("25");
        // Entered with a comma, 3,5 comes back from the column as 3.50.
        tf.jTextTax2.setText("3,5");
        assertNull(tf.save());
        TaxGroup t = TaxGroup.findFirst("name = ?", "PDV-USL 25%");
        assertEquals(new BigDecimal("3.50"), t.getBigDecimal("tax_2"));
        // the saved group stays selected: a second save updates it
        tf.jTextTax2.setText("0");
        assertNull(tf.save());
        assertEquals(1L, TaxGroup.count("name = ? AND tax_2 = 0", "PDV-USL 25%").longValue());
        tf.dispose();
    }

    @Test
    public void settingsDialogSavesChangedRowsAndHidesAdminOnes() {
        SettingsDialog sd = new SettingsDialog(null, false, false);
        // With false as the third argument the dialog has a field for loyality but none for
        // webreports.password.
        assertFalse(sd.fields.containsKey("webreports.password"));
        ((JCheckBox) sd.fields.get("loyality")).setSelected(true);
        ((JTextField) sd.fields.get("general.max_discount")).setText("30");
        // A ticked checkbox is saved as yes, and the text field's 30 reads back as an Integer.
        sd.ok.doClick();
        assertEquals("yes", TestDB.cell("SELECT value FROM settings WHERE name = 'loyality'"));
        assertEquals(Integer.valueOf(30), UgoConfig.readIntGlobal("general.max_discount"));
        // With true as the third argument, loyality has no field.
        assertFalse(new SettingsDialog(null, false, true).fields.containsKey("loyality"));
    }

    @Test
    public void operatorWithReceiptsIsNotDeleted() throws Exception {
        // Two operators at level 30; only Ana (7) gets a sale, and that sale is what keeps her
        // from being deleted.
        Base.exec("INSERT INTO users (id, user_level_id, username, passkey, full_name) VALUES (7, 30, 'ana', '77', 'Ana'), (8, 30, 'ivo', '88', 'Ivo')");
        Base.exec("INSERT INTO sales (date, user_id, payment_type_id, price) VALUES (NOW(), 7, 2, 10)");
        SwingUtilities.invokeAndWait(TestDB::open); // the form's keys run on the EDT
        OperaterForm of = new OperaterForm(null, false);
        for (String name : new String[]{"Ana", "Ivo"}) {
            // An empty task lets pending EDT work, such as the list refresh after the previous
            // delete, finish before the rows are searched.
            SwingUtilities.invokeAndWait(() -> { }); // the list is refreshed
            for (int r = 0; r < of.rezLista.getRowCount(); r++) {
                // Column 2 holds the operator's full name.
                if (name.equals(of.rezLista.getValueAt(r, 2))) {
                    of.rezLista.setRowSelectionInterval(r, r);
                }
            }
            // invokeLater because delete opens a modal question that would block invokeAndWait;
            // answer then presses its first button from the test thread.
            SwingUtilities.invokeLater(of.delete::doClick);
            answer(name); // "Stvarno želite obrisati" the operator: Da
            if ("Ana".equals(name)) {
                answer(Language.get("Brisanje podatka nije moguće, postoje izdani računi")); // OK
            }
        }
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(1L, User.count("id IN (7, 8)").longValue());
        assertEquals(1L, User.count("id = 7").longValue()); // Ana stays, Ivo is gone
        of.dispose();
    }

    @Test
    public void priloziSelectionKeepsOneDefaultAmongChosen() {
        // Pomfrit and Riza are side dishes (is_prilog = 1); Odrezak is the product they are
        // attached to.
        Base.exec("INSERT INTO products (id, product_group_id, tax_group_id, name, price, is_prilog) VALUES (70, 1, 1, 'Odrezak', 10, 0), (71, 1, 1, 'Pomfrit', 2, 1), (72, 1, 1, 'Riza', 2, 1)");
        PriloziSelectionDialog pd = new PriloziSelectionDialog(Product.findById(70), null, false);
        pd.rezLista.setValueAt(true, 0, 2);  // default Pomfrit (also chooses it)
        // Column 1 chooses Riza; setting column 2 on the next line makes it the default as well.
        pd.rezLista.setValueAt(true, 1, 1);
        pd.rezLista.setValueAt(true, 1, 2);  // default moves to Riza
        pd.ok.doClick();
        // Both chosen side dishes are stored, with the default flag only on Riza (72).
        assertEquals(2L, ((Number) TestDB.cell("SELECT COUNT(*) FROM product_prilozi WHERE product_id = 70")).longValue());
        assertEquals("72", TestDB.cell("SELECT prilog_id FROM product_prilozi WHERE product_id = 70 AND is_default = 1").toString());
    }

    @Test
    public void receivingNumberStartsAgainInANewYear() {
        Base.exec("INSERT INTO receivings (id, type, broj_primka, date) VALUES (61, 0, '2020/000007', NOW())");
        // The 2020 number is not continued; the expected result is the first number of the current
        // year.
        String number = ReceivingForm.findMaxP1(0);
        // Removed before the assert so a failure still leaves the receivings search with only its
        // own receiving.
        Base.exec("DELETE FROM receivings WHERE id = 61"); // the receivings search shows only receiving 60
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) + "/000001", number);
    }

    @Test
    public void receivingItemKeepsItsMarginsUnderACommaLocale() throws Exception {
        Locale before = Locale.getDefault();
        // hr_HR uses a decimal comma, while the fields below are filled with points.
        Locale.setDefault(new Locale("hr", "HR"));
        try {
            Base.exec("INSERT INTO articles (id, barcode, name, tax_group_id, unit) VALUES (54, '3850054', 'Kava', 1, 'kom')");
            Base.exec("INSERT INTO receivings (id, type, broj_primka, date) VALUES (62, 0, '2024/000002', NOW())");
            ReceivingItemForm rf = new ReceivingItemForm(null, false, 62, null);
            rf.article = Article.findById(54);
            rf.jTextAmount.setText("2.00");
            rf.jTextPriceBuy.setText("10.00");
            rf.jTextPriceSell.setText("15.00");
            rf.jTextMarza.setText("50.00");
            rf.jTextMarzaPU.setText("5.00");
            rf.jTextMarzaPR.setText("10.00");
            rf.ok.doClick();
            // The margins come back as 50, 5 and 10, so the point-formatted text is read correctly
            // under the comma locale.
            assertEquals(50, dec("SELECT marza_percent FROM receiving_items WHERE receiving_id = 62"), 1e-9);
            assertEquals(5, dec("SELECT marza_per_unit FROM receiving_items WHERE receiving_id = 62"), 1e-9);
            assertEquals(10, dec("SELECT marza_per_receiving FROM receiving_items WHERE receiving_id = 62"), 1e-9);
        } finally {
            // Restores the default locale and deletes receiving 62 even when an assert fails.
            Locale.setDefault(before);
            Base.exec("DELETE FROM receivings WHERE id = 62");
        }
    }

    @Test
    public void receivingItemMarginPerUnitOnAZeroBuyPriceKeepsCalculating() throws Exception {
        Base.exec("INSERT INTO articles (id, barcode, name, tax_group_id, unit) VALUES (55, '3850055', 'Caj', 1, 'kom')");
        ReceivingItemForm[] f = new ReceivingItemForm[1];
        // Created, shown and given a connection on the EDT, where the form's listeners run.
        SwingUtilities.invokeAndWait(() -> {
            TestDB.open();
            f[0] = new ReceivingItemForm(null, false, 0, null);
            f[0].article = Article.findById(55);
            f[0].setVisible(true);
        });
        ReceivingItemForm rf = f[0];
        try {
            // Polls up to 5 seconds (50 × 100 ms) for the shown form to hand focus to the amount
            // field.
            for (int i = 0; i < 50 && !rf.jTextAmount.isFocusOwner(); i++) {
                Thread.sleep(100);
            }
            SwingUtilities.invokeAndWait(() -> {
                rf.jTextPriceBuy.setText("0.00");
                // With the buy price at 0.00, focus moves to the per-unit margin field.
                rf.jTextMarzaPU.requestFocusInWindow();
            });
            for (int i = 0; i < 50 && !rf.jTextMarzaPU.isFocusOwner(); i++) {
                Thread.sleep(100);
            }
            assertTrue(rf.jTextMarzaPU.isFocusOwner());
            try {
                SwingUtilities.invokeAndWait(() -> rf.jTextMarzaPU.setText("5.00")); // nothing to divide by yet
            } catch (Exception e) {
            }
            SwingUtilities.invokeAndWait(() -> {
                try {
                    // Inserting 1 at the front of 0.00 goes through the document as typing would,
                    // so the field's document listeners fire.
                    rf.jTextPriceBuy.getDocument().insertString(0, "1", null); // typed: 10.00
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            SwingUtilities.invokeAndWait(() -> { }); // the calculated fields are set
            assertEquals("10.00", rf.jTextNCR.getText()); // buy price less the discount
        } finally {
            // exit is clicked on the EDT even when an assert failed, so the form closes.
            SwingUtilities.invokeAndWait(rf.exit::doClick);
        }
    }

    @Test
    public void enterClosesTheReceivingItemMessageWithoutPressingOkAgain() throws Exception {
        ReceivingItemForm[] f = new ReceivingItemForm[1];
        SwingUtilities.invokeAndWait(() -> {
            TestDB.open();
            f[0] = new ReceivingItemForm(null, false, 63, null);
            f[0].setVisible(true);
        });
        // Waits up to 5 seconds for the form to become the active window so the key events reach
        // it.
        for (int i = 0; i < 50 && !f[0].isActive(); i++) {
            Thread.sleep(100);
        }
        String text = Language.get("Morate prvo izabrati artikal!");
        long open;
        try {
            // invokeLater keeps the test thread free to find the modal message that this Enter
            // raises.
            SwingUtilities.invokeLater(() -> enter(f[0].jTextAmount)); // no article chosen
            Window box = LoginMPTest.waitForWindow(w -> LoginMPTest.find(w, JLabel.class, l -> text.equals(l.getText())) != null);
            for (int i = 0; i < 50 && !box.isActive(); i++) {
                Thread.sleep(100);
            }
            // Enter on the message's first button, sent the same way, should close it with one
            // press.
            SwingUtilities.invokeLater(() -> enter(LoginMPTest.find(box, JButton.class, b -> true)));
            Thread.sleep(1500);
            // After 1.5 seconds, any window still showing with that text counts; the assert
            // expects none.
            open = Arrays.stream(Window.getWindows()).filter(w -> w.isShowing()
                    && LoginMPTest.find(w, JLabel.class, l -> text.equals(l.getText())) != null).count();
        } finally {
            // Disposes every window that holds a JOptionPane, then closes the form, so a timed-out
            // lookup leaves nothing open.
            SwingUtilities.invokeLater(() -> Arrays.stream(Window.getWindows())
                    .filter(w -> LoginMPTest.find(w, JOptionPane.class, p -> true) != null).forEach(Window::dispose));
            SwingUtilities.invokeLater(f[0].exit::doClick);
        }
        assertEquals(0, open);
    }

    @Test
    public void operatorSavedWithoutPasskeyAndItsKeysForgotten() throws Exception {
        // The user whose passkey is 1234 in the loaded data acts as the logged-in user while the
        // form saves.
        UgoRetail.user = User.findFirst("passkey = ?", "1234");
        try {
            OperaterItemForm oif = new OperaterItemForm(null, false);
            oif.jTextUsername.setText("marko");
            oif.jTextFullName.setText("Marko");
            oif.jTextOib.setText("12345678903");
            // No passkey is set, yet the operator is saved.
            oif.ok.doClick();
            assertEquals(1L, User.count("username = ?", "marko").longValue());
            AtomicInteger exits = new AtomicInteger();
            // Counts exit presses so the Escape key below can be checked.
            oif.exit.addActionListener(e -> exits.incrementAndGet());
            // Escape is sent to the form after OK has closed it.
            SwingUtilities.invokeAndWait(() -> oif.dispatchEvent(new KeyEvent(oif, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED)));
            assertEquals(0, exits.get()); // the closed form no longer takes keys
        } finally {
            UgoRetail.user = null;
        }
    }

    @Test
    public void articleSavedAfterARefusedBarcodeReadsDecimalCommasAndLogsThePriceOnce() throws Exception {
        // Voda (52) is the article being edited; Mlijeko (53) owns the barcode typed first.
        Base.exec("INSERT INTO articles (id, barcode, name, tax_group_id, unit, amount, price_buy, price_sell) VALUES (52, '3850052', 'Voda', 1, 'kom', 4, 1, 2), (53, '3850053', 'Mlijeko', 1, 'kom', 0, 1, 2)");
        SwingUtilities.invokeAndWait(TestDB::open); // the form's messages run on the EDT
        ProductForm pf = new ProductForm(new URetailItem(Article.findById(52)), null, false, "admin", true);
        pf.jTextFieldPrice.setText("2,50");
        pf.jTextPriceBuy.setText("1,20");
        pf.jTextPovn.setText("0,10");
        pf.jTextFieldBarcode.setText("3850053"); // Mlijeko's barcode
        JButton ok = button(pf, "ok");
        // invokeLater because the duplicate-barcode message is modal; answer closes it from the
        // test thread.
        SwingUtilities.invokeLater(ok::doClick);
        answer(Language.get("Taj barcode je već unet za artikal") + " Mlijeko!");
        pf.jTextFieldBarcode.setText("3850052");
        // With its own barcode back, the second OK saves; invokeAndWait returns only after the
        // save has run.
        SwingUtilities.invokeAndWait(ok::doClick);
        // One zopcs row for the article although OK was pressed twice, holding the new sell price
        // 2.5.
        assertEquals(1L, Zopc.count("article_id = 52").longValue());
        assertEquals(2.5, dec("SELECT price_sell_new FROM zopcs WHERE article_id = 52"), 1e-9);
        assertEquals(2.5, dec("SELECT price_sell FROM articles WHERE id = 52"), 1e-9);
        assertEquals(1.2, dec("SELECT price_buy FROM articles WHERE id = 52"), 1e-9);
        // The comma-typed buy price and feedback_compensation are stored as 1.2 and 0.1.
        assertEquals(0.1, dec("SELECT feedback_compensation FROM articles WHERE id = 52"), 1e-9);
    }

    // Enter pressed and released on the component, as the focus manager hands it on
    private static void enter(java.awt.Component c) {
        c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
        c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
    }

    // the question or message showing this text is answered with its first button
    private static void answer(String text) throws Exception {
        // Waits for a window with a label whose text matches exactly, so messages with other text
        // are passed over.
        Window w = LoginMPTest.waitForWindow(x -> LoginMPTest.find(x, JLabel.class, l -> text.equals(l.getText())) != null);
        LoginMPTest.click(LoginMPTest.find(w, JButton.class, b -> true));
    }

    private static JButton button(Object o, String name) throws Exception {
        // getDeclaredField searches only the object's own class, not its superclasses;
        // setAccessible lets a non-public field be read.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (JButton) f.get(o);
    }
}
