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

import javax.swing.AbstractButton;
import javax.swing.JDialog;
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
        Object logins = TestDB.cell("SELECT COUNT(*) FROM log_login");
        JFrame frame = openLogin();
        type(frame, "9876");
        JDialog msg = (JDialog) waitFor(() -> find(Window.getWindows(), JDialog.class, Language.get("Pogrešan kod")));
        click(find(msg, AbstractButton.class, null));
        assertEquals(logins, TestDB.cell("SELECT COUNT(*) FROM log_login"));
        assertTrue(frame.isShowing());
        SwingUtilities.invokeAndWait(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
    }

    @Test
    public void seededPasskeyLogsInAndOpensRetail() throws Exception {
        JFrame frame = openLogin();
        type(frame, "1234");
        Frame retail = (Frame) waitFor(() -> find(Frame.getFrames(), Frame.class, Language.get("Kasa") + " 1" + UgoConfig.MALO_VER));
        SwingUtilities.invokeAndWait(() -> { }); // the login action has finished
        assertTrue(retail.isShowing());
        assertFalse(frame.isDisplayable());
        assertEquals("1", TestDB.cell("SELECT user_id FROM log_login").toString());
    }

    static JFrame openLogin() throws Exception {
        JFrame[] f = new JFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                LoginMP login = new LoginMP(Application.getInstance(Maloprodaja.class));
                login.getFrame().setVisible(true);
                f[0] = login.getFrame();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        return f[0];
    }

    // presses the keypad digits, then OK
    static void type(Container c, String passkey) {
        for (char d : passkey.toCharArray()) {
            click(find(c, AbstractButton.class, String.valueOf(d)));
        }
        click(find(c, AbstractButton.class, Language.get("OK")));
    }

    static void click(AbstractButton b) {
        assertNotNull(b);
        SwingUtilities.invokeLater(b::doClick);
    }

    // first showing window, or component, of the type whose own or whose labels' text holds the text
    @SuppressWarnings("unchecked")
    static <T> T find(Object where, Class<T> type, String text) {
        Component[] all = where instanceof Container ? ((Container) where).getComponents() : (Component[]) where;
        for (Component c : all) {
            if (type.isInstance(c) && (text == null || text.equals(textOf(c)) || (c instanceof Window && c.isShowing() && holds((Container) c, text)))) {
                return (T) c;
            }
            if (!(c instanceof Window) && c instanceof Container) {
                T in = find(c, type, text);
                if (in != null) {
                    return in;
                }
            }
        }
        return null;
    }

    static String textOf(Component c) {
        return c instanceof AbstractButton ? ((AbstractButton) c).getText()
                : c instanceof Frame ? ((Frame) c).getTitle() : null;
    }

    static boolean holds(Container c, String text) {
        if (c instanceof Frame && ((Frame) c).getTitle().contains(text)) {
            return true;
        }
        for (Component k : c.getComponents()) {
            if (k instanceof JLabel && String.valueOf(((JLabel) k).getText()).contains(text)
                    || k instanceof Container && holds((Container) k, text)) {
                return true;
            }
        }
        return false;
    }

    static Object waitFor(java.util.concurrent.Callable<Object> what) throws Exception {
        for (int i = 0; i < 100; i++) {
            Object o = what.call();
            if (o != null) {
                return o;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("window did not appear");
    }
}
