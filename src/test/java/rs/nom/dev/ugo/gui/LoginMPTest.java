/*
 * Opens the shop login frame on the EDT and types passkeys on its on-screen keypad, checking that
 * a wrong key is refused without a login record and that the key 1234 logs in and opens the retail
 * window. openLogin, type, click, find and waitForWindow are static and package visible, and the
 * other GUI tests in this package reuse them. click only queues doClick with invokeLater, so the
 * tests wait with waitForWindow or an empty invokeAndWait before they assert.
 */
package rs.nom.dev.ugo.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;
import org.junit.BeforeClass;
import org.junit.Test;

import rs.nom.dev.ugo.TestDB;
import rs.nom.dev.ugo.UgoConfig;
import rs.nom.dev.ugo.util.Language;

// the shop login as Maloprodaja.startup opens it after the licence check
public class LoginMPTest {

    @BeforeClass
    public static void setUp() throws Exception {
        TestDB.config();
        TestDB.reset();
        SwingUtilities.invokeAndWait(TestDB::open); // the login runs on the EDT
    }

    @Test
    public void wrongPasskeyIsRefused() throws Exception {
        // Login rows counted before typing; a refused key must leave the count unchanged.
        Object logins = TestDB.cell("SELECT COUNT(*) FROM log_login");
        JFrame frame = openLogin();
        type(frame, "9876");
        Window msg = waitForWindow(w -> find(w, JLabel.class, l -> Language.get("Pogrešan kod").equals(l.getText())) != null);
        click(find(msg, AbstractButton.class, b -> true)); // the message's OK
        // The empty invokeAndWait waits until the queued clicks, the message's OK among them, have
        // been handled.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(logins, TestDB.cell("SELECT COUNT(*) FROM log_login"));
        assertTrue(frame.isShowing());
        SwingUtilities.invokeAndWait(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
    }

    @Test
    public void seededPasskeyLogsInAndOpensRetail() throws Exception {
        JFrame frame = openLogin();
        type(frame, "1234");
        // The retail title is the translated word, a space, the register number 1 and the version,
        // with nothing between the 1 and the version.
        String retailTitle = Language.get("Kasa") + " 1" + UgoConfig.MALO_VER;
        waitForWindow(w -> w instanceof Frame && retailTitle.equals(((Frame) w).getTitle()));
        SwingUtilities.invokeAndWait(() -> { }); // the login action has finished
        assertFalse(frame.isDisplayable());
        assertEquals("1", TestDB.cell("SELECT user_id FROM log_login").toString());
    }

    static JFrame openLogin() throws Exception {
        JFrame[] f = new JFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                // The checked exceptions the frame's construction may throw are rewrapped, because
                // a Runnable cannot throw them.
                f[0] = new LoginMP(Application.getInstance(Maloprodaja.class)).getFrame();
                f[0].setVisible(true);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        return f[0];
    }

    // presses the keypad's digits, then OK
    static void type(Container c, String passkey) {
        // Appending K marks the final OK press; split("") yields one string per character, so
        // "1234" becomes 1, 2, 3, 4, K.
        for (String key : (passkey + "K").split("")) {
            String text = "K".equals(key) ? Language.get("OK") : key;
            // Buttons are matched by exact text; a missing one fails the assertNotNull in click.
            click(find(c, AbstractButton.class, b -> text.equals(b.getText())));
        }
    }

    static void click(AbstractButton b) {
        assertNotNull(b);
        // invokeLater keeps the test thread free when a click opens a modal message.
        SwingUtilities.invokeLater(b::doClick);
    }

    static <T extends Component> T find(Container c, Class<T> type, Predicate<T> p) {
        for (Component k : c.getComponents()) {
            // Depth-first in component order, checking a component before its children; the first
            // match wins.
            if (type.isInstance(k) && p.test(type.cast(k))) {
                return type.cast(k);
            }
            T in = k instanceof Container ? find((Container) k, type, p) : null;
            if (in != null) {
                return in;
            }
        }
        return null;
    }

    static Window waitForWindow(Predicate<Window> p) throws Exception {
        // Polls every 100 ms for up to 100 rounds, so it gives up after about ten seconds.
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                // Only showing windows count, so hidden or disposed windows left by earlier tests
                // are skipped.
                if (w.isShowing() && p.test(w)) {
                    return w;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("window did not appear");
    }
}
