/*
 * Checks that the restaurant login will not go on when the clock reads earlier than the newest
 * sale. A sale dated tomorrow is inserted, the passkey is typed, and the test dismisses the
 * message and leaves the date form by its exit button. It then expects the login frame showing
 * again and not marked successful, reusing the keypad and window helpers of LoginMPTest.
 */
package rs.nom.dev.ugo.gui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static rs.nom.dev.ugo.gui.LoginMPTest.click;
import static rs.nom.dev.ugo.gui.LoginMPTest.find;
import static rs.nom.dev.ugo.gui.LoginMPTest.type;
import static rs.nom.dev.ugo.gui.LoginMPTest.waitForWindow;

import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.javalite.activejdbc.Base;
import org.jdesktop.application.Application;
import org.junit.Test;

import rs.nom.dev.ugo.Kasa;
import rs.nom.dev.ugo.TestDB;
import rs.nom.dev.ugo.util.Language;

// the restaurant login as UgoDesktop.startup opens it
public class LoginTest {

    @Test
    public void clockBeforeTheLastSaleKeepsTheLoginOpen() throws Exception {
        TestDB.reset();
        // DATE_ADD(NOW(), INTERVAL 1 DAY) puts the sale a day ahead, so the current time is before
        // the last sale.
        Base.exec("INSERT INTO sales (date, payment_type_id, price) VALUES (DATE_ADD(NOW(), INTERVAL 1 DAY), 2, 10)");
        Login[] l = new Login[1];
        SwingUtilities.invokeAndWait(() -> {
            TestDB.open(); // the login runs on the EDT
            try {
                l[0] = new Login(Application.getInstance(UgoDesktop.class), new Kasa(1));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            l[0].getFrame().setVisible(true);
        });
        type(l[0].getFrame(), "1234");
        String text = Language.get("Molimo Vas promijente datum i vrijeme!");
        // The message is matched on the option pane's message object, not on a label.
        Window msg = waitForWindow(w -> find(w, JOptionPane.class, p -> text.equals(p.getMessage())) != null);
        click(find(msg, AbstractButton.class, b -> true));
        Window date = waitForWindow(w -> w instanceof DateForm);
        click(find(date, AbstractButton.class, b -> Language.get("Izlaz").equals(b.getText())));
        // Polls for up to five seconds for the login frame to show again after the date form
        // closes.
        for (int i = 0; i < 50 && !l[0].getFrame().isShowing(); i++) {
            Thread.sleep(100);
        }
        assertTrue(l[0].getFrame().isShowing()); // the waiter can try again
        assertFalse(l[0].successful);
        SwingUtilities.invokeAndWait(() -> l[0].getFrame().dispose());
    }
}
