/*
 * Drives several of the program's small dialogs by sending synthetic key and window events on the
 * event dispatch thread, then checks which buttons those keys clicked and whether the dialog
 * closed. Each test builds its dialog inside invokeAndWait and reaches private buttons and tables
 * by reflection through field and button. counter either replaces a button's listeners or adds one
 * beside them, so a press can be counted without its real effect. press and closeBox wait until
 * the EDT has handled the event, so an assertion right after them sees the result. The class setUp
 * resets and opens the test database once, before any dialog exists.
 */
package rs.nom.dev.ugo.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.javalite.activejdbc.Base;
import org.junit.BeforeClass;
import org.junit.Test;

import rs.nom.dev.ugo.TestDB;
import rs.nom.dev.ugo.models.User;
import rs.nom.dev.ugo.util.Language;

// the keys of the small dialogs (their KeyEventDispatchers), pressed as the focus manager hands them on
public class DialogsTest {

    @BeforeClass
    public static void setUp() throws Exception {
        TestDB.config();
        // Reset runs before open so the tests start from the reset contents they rely on, such as
        // a user with passkey 1234 and an empty supplier list.
        TestDB.reset();
        SwingUtilities.invokeAndWait(TestDB::open); // the dialogs run on the EDT
    }

    @Test
    public void billingSumPrintsOncePerKeyAndForgetsKeysWhenClosed() throws Exception {
        // A one-element array lets the lambda run on the EDT hand the dialog back to the test
        // thread, because a lambda can only capture effectively final locals.
        BillingSumForm[] f = new BillingSumForm[1];
        SwingUtilities.invokeAndWait(() -> f[0] = new BillingSumForm(null, false, null, true, User.findFirst("passkey = ?", "1234")));
        // press sends both KEY_PRESSED and KEY_RELEASED, so an expected count of exactly 1 shows
        // that only one of the two events triggers the print.
        AtomicInteger copies = counter(button(f[0], "jBtnPrintCopy"), true);
        press(f[0], KeyEvent.VK_F4);
        assertEquals(1, copies.get());
        // Here the real exit listeners stay and the counter is added beside them; once the close
        // box has run, Escape must not click exit at all.
        AtomicInteger exits = counter(button(f[0], "exit"), false);
        closeBox(f[0]);
        press(f[0], KeyEvent.VK_ESCAPE);
        assertEquals(0, exits.get());
    }

    @Test
    public void billingSumCustomerWithoutReceiptKeepsTheKeys() throws Exception {
        // Inserted after the class setUp, so the row stays for the rest of this class; none of the
        // other tests read customers.
        Base.exec("INSERT INTO customers (id, name) VALUES (9, 'Kupac Bez Racuna')");
        BillingSumForm[] f = new BillingSumForm[1];
        SwingUtilities.invokeAndWait(() -> {
            f[0] = new BillingSumForm(null, false, null, true, User.findFirst("passkey = ?", "1234"));
            // Shown, unlike the first test, because this path opens a further window that is found
            // below by isShowing.
            f[0].setVisible(true);
        });
        // invokeLater rather than invokeAndWait: if the click opens a modal window, an EDT call
        // would not return until it closed, and the test thread must stay free to press its ok.
        SwingUtilities.invokeLater(button(f[0], "jButtonKupac")::doClick); // no receipt today
        // A fixed half-second wait before the window list is scanned; if no search window is
        // showing by then, nothing is clicked and the test carries on.
        Thread.sleep(500);
        for (Window w : Window.getWindows()) {
            if (w instanceof FirmSupplierSearch && w.isShowing()) {
                SwingUtilities.invokeAndWait(((FirmSupplierSearch) w).ok::doClick); // the customer is chosen
            }
        }
        // An empty invokeAndWait returns only after every event queued before it, including the
        // effects of ok, has run.
        SwingUtilities.invokeAndWait(() -> { });
        press(f[0], KeyEvent.VK_ESCAPE);
        assertFalse(f[0].isDisplayable()); // Escape closed it
    }

    @Test
    public void kitchenOrdersForgetsKeysWhenClosed() throws Exception {
        ReportKitchenOrders[] f = new ReportKitchenOrders[1];
        SwingUtilities.invokeAndWait(() -> f[0] = new ReportKitchenOrders(null, false));
        AtomicInteger exits = counter(button(f[0], "jButtonExit"), false);
        closeBox(f[0]);
        press(f[0], KeyEvent.VK_ESCAPE);
        assertEquals(0, exits.get());
    }

    @Test
    public void supplierEditWithEmptyListKeepsTheKeys() throws Exception {
        FirmSupplierSearch[] f = new FirmSupplierSearch[1];
        SwingUtilities.invokeAndWait(() -> f[0] = new FirmSupplierSearch(null, false, "admin", false, true, 1));
        // An empty table is the precondition that makes the edit below fail.
        assertEquals(0, ((JTable) field(f[0], "rezLista")).getRowCount()); // no suppliers in the seed
        // Any exception from the F5 handler reaches the test thread wrapped by invokeAndWait and
        // is swallowed here, since only the Escape that follows is under test.
        try {
            press(f[0], KeyEvent.VK_F5);
        } catch (Exception e) {
            // without a row the edit fails; the keys must still work
        }
        press(f[0], KeyEvent.VK_ESCAPE);
        assertFalse(f[0].isDisplayable()); // Escape closed it
    }

    @Test
    public void enterDismissesTheEmptyGroupNameMessage() throws Exception {
        ArticleGroupForm[] f = new ArticleGroupForm[1];
        SwingUtilities.invokeAndWait(() -> {
            f[0] = new ArticleGroupForm(null, false);
            f[0].setVisible(true);
        });
        String text = Language.get("Polje ne sme biti prazno!");
        // invokeLater, because a modal message would block an invokeAndWait until it was closed.
        SwingUtilities.invokeLater(f[0].ok::doClick);
        // waitForWindow polls for about ten seconds for a showing window holding a label with
        // exactly this text.
        Window box = LoginMPTest.waitForWindow(w -> LoginMPTest.find(w, JLabel.class, l -> text.equals(l.getText())) != null);
        // The first JButton found in the message box is taken as its OK.
        JButton ok = LoginMPTest.find(box, JButton.class, b -> true);
        SwingUtilities.invokeLater(() -> {
            // The Enter events go straight to the button, with '\n' as the key char, as a real key
            // press would reach the focused OK.
            ok.dispatchEvent(new KeyEvent(ok, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
            ok.dispatchEvent(new KeyEvent(ok, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
        });
        Thread.sleep(1500);
        // After the pause, count the showing windows other than the form that still hold the
        // message; 0 means Enter closed it.
        long open = Arrays.stream(Window.getWindows()).filter(w -> w.isShowing() && w != f[0]
                && LoginMPTest.find(w, JLabel.class, l -> text.equals(l.getText())) != null).count();
        // Any option pane still open is disposed before the assertion, so a failure leaves no
        // window behind for later tests.
        SwingUtilities.invokeLater(() -> Arrays.stream(Window.getWindows())
                .filter(w -> LoginMPTest.find(w, JOptionPane.class, p -> true) != null).forEach(Window::dispose));
        assertEquals(0, open);
        SwingUtilities.invokeAndWait(f[0].exit::doClick);
    }

    // presses and releases the key on the dialog, as the focus manager hands it on; a failure in a handler is thrown here
    private static void press(Component c, int key) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // CHAR_UNDEFINED because the keys pressed here are function and control keys that
            // carry no character.
            c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, key, KeyEvent.CHAR_UNDEFINED));
            c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, key, KeyEvent.CHAR_UNDEFINED));
        });
    }

    // the window's close control
    private static void closeBox(Window w) throws Exception {
        // WINDOW_CLOSING runs the window's own close handling, as the title-bar control would,
        // instead of calling dispose directly.
        SwingUtilities.invokeAndWait(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
    }

    // counts the button's clicks; only counts them (no printing) when instead is set
    private static AtomicInteger counter(AbstractButton b, boolean instead) {
        AtomicInteger n = new AtomicInteger();
        // Removing every existing listener first leaves the button doing nothing but counting.
        if (instead) {
            for (ActionListener l : b.getActionListeners()) {
                b.removeActionListener(l);
            }
        }
        b.addActionListener(e -> n.incrementAndGet());
        return n;
    }

    private static JButton button(Object o, String name) throws Exception {
        return (JButton) field(o, name);
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the runtime class, not its superclasses, so the field
        // must be declared there or NoSuchFieldException is thrown.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
