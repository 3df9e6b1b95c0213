package rs.nom.dev.ugo.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.awt.Window;
import java.lang.reflect.Field;
import java.math.BigDecimal;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.javalite.activejdbc.Base;
import org.junit.BeforeClass;
import org.junit.Test;

import rs.nom.dev.ugo.TestDB;
import rs.nom.dev.ugo.UgoConfig;
import rs.nom.dev.ugo.models.Product;
import rs.nom.dev.ugo.models.TaxGroup;
import rs.nom.dev.ugo.models.User;
import rs.nom.dev.ugo.util.Language;

// the shop's back-office dialogs (UgoRetail's Tools and Settings menus), driven through their own buttons
public class BackOfficeTest {

    @BeforeClass
    public static void setUp() throws Exception {
        TestDB.config();
        TestDB.reset();
    }

    private static double dec(String sql) {
        return ((Number) TestDB.cell(sql)).doubleValue();
    }

    @Test
    public void receivingPostedAndUnpostedMovesStockAndBuyPrice() throws Exception {
        Base.exec("INSERT INTO articles (id, name, tax_group_id, amount, price_buy, price_sell) VALUES (50, 'Sok', 1, 10, 5, 9)");
        Base.exec("INSERT INTO receivings (id, type, broj_primka, date) VALUES (60, 0, '2024/000001', NOW())");
        Base.exec("INSERT INTO receiving_items (receiving_id, article_id, amount, price_buy, price_sell, discount) VALUES (60, 50, 10, 8, 12, 12.5)");
        ReceivingSearch rs = new ReceivingSearch(null, false, null);
        button(rs, "jButtonPost").doClick();
        // stock 10 + 10; buy price averaged with 8 less 12.5 % = 7
        assertEquals(20, dec("SELECT amount FROM articles WHERE id = 50"), 1e-9);
        assertEquals(6, dec("SELECT price_buy FROM articles WHERE id = 50"), 1e-9);
        assertEquals(12, dec("SELECT price_sell FROM articles WHERE id = 50"), 1e-9);
        assertEquals(1L, ((Number) TestDB.cell("SELECT posted + 0 FROM receivings WHERE id = 60")).longValue());
        button(rs, "jButtonUnpost").doClick();
        assertEquals(10, dec("SELECT amount FROM articles WHERE id = 50"), 1e-9);
        assertEquals(6, dec("SELECT price_buy FROM articles WHERE id = 50"), 1e-9);
        assertEquals(0L, ((Number) TestDB.cell("SELECT posted + 0 FROM receivings WHERE id = 60")).longValue());
        rs.dispose();
    }

    @Test
    public void depositCashWritesPolog() {
        DepositCashForm dc = new DepositCashForm(null, false);
        dc.jTextAmount.setText("150,5");
        dc.ok.doClick();
        assertEquals("150.50", TestDB.cell("SELECT value FROM settings WHERE name = 'general.polog_blagajne'"));
        assertEquals("150.50", UgoConfig.readGlobal("general.polog_blagajne"));
    }

    @Test
    public void taxFormSavesGroupAndRefusesTakenName() {
        TaxForm tf = new TaxForm(null, false, null);
        tf.add.doClick();
        tf.jTextName.setText("PDV 25%");
        assertEquals(Language.get("Ime već postoji u bazi. Morate preimjenovati porez!"), tf.save());
        tf.jTextName.setText("PDV-USL 25%");
        tf.jTextTax1.setText("25");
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
        assertFalse(sd.fields.containsKey("webreports.password"));
        ((JCheckBox) sd.fields.get("loyality")).setSelected(true);
        ((JTextField) sd.fields.get("general.max_discount")).setText("30");
        sd.ok.doClick();
        assertEquals("yes", TestDB.cell("SELECT value FROM settings WHERE name = 'loyality'"));
        assertEquals(Integer.valueOf(30), UgoConfig.readIntGlobal("general.max_discount"));
        assertFalse(new SettingsDialog(null, false, true).fields.containsKey("loyality"));
    }

    @Test
    public void operatorWithReceiptsIsNotDeleted() throws Exception {
        Base.exec("INSERT INTO users (id, user_level_id, username, passkey, full_name) VALUES (7, 30, 'ana', '77', 'Ana'), (8, 30, 'ivo', '88', 'Ivo')");
        Base.exec("INSERT INTO sales (date, user_id, payment_type_id, price) VALUES (NOW(), 7, 2, 10)");
        SwingUtilities.invokeAndWait(TestDB::open); // the form's keys run on the EDT
        OperaterForm of = new OperaterForm(null, false);
        for (String name : new String[]{"Ana", "Ivo"}) {
            SwingUtilities.invokeAndWait(() -> { }); // the list is refreshed
            for (int r = 0; r < of.rezLista.getRowCount(); r++) {
                if (name.equals(of.rezLista.getValueAt(r, 2))) {
                    of.rezLista.setRowSelectionInterval(r, r);
                }
            }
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
        Base.exec("INSERT INTO products (id, product_group_id, tax_group_id, name, price, is_prilog) VALUES (70, 1, 1, 'Odrezak', 10, 0), (71, 1, 1, 'Pomfrit', 2, 1), (72, 1, 1, 'Riza', 2, 1)");
        PriloziSelectionDialog pd = new PriloziSelectionDialog(Product.findById(70), null, false);
        pd.rezLista.setValueAt(true, 0, 2);  // default Pomfrit (also chooses it)
        pd.rezLista.setValueAt(true, 1, 1);
        pd.rezLista.setValueAt(true, 1, 2);  // default moves to Riza
        pd.ok.doClick();
        assertEquals(2L, ((Number) TestDB.cell("SELECT COUNT(*) FROM product_prilozi WHERE product_id = 70")).longValue());
        assertEquals("72", TestDB.cell("SELECT prilog_id FROM product_prilozi WHERE product_id = 70 AND is_default = 1").toString());
    }

    // the question or message showing this text is answered with its first button
    private static void answer(String text) throws Exception {
        Window w = LoginMPTest.waitForWindow(x -> LoginMPTest.find(x, JLabel.class, l -> text.equals(l.getText())) != null);
        LoginMPTest.click(LoginMPTest.find(w, JButton.class, b -> true));
    }

    private static JButton button(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (JButton) f.get(o);
    }
}
