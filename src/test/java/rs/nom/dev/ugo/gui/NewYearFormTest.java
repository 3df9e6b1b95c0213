/*
 * Runs the new-year check for user 1 with two sales dated last year, answers its dialogs through
 * the window helpers, then checks both databases once the program has tried to exit. With
 * TestDB.trapExit in place, the exit is expected to reach the default uncaught exception handler
 * as a throwable whose message is "exit 0". The security manager is cleared in finally even when
 * an assertion fails, so it does not outlive this test.
 */
package rs.nom.dev.ugo.gui;

import static org.junit.Assert.assertEquals;
import static rs.nom.dev.ugo.gui.LoginMPTest.click;
import static rs.nom.dev.ugo.gui.LoginMPTest.find;
import static rs.nom.dev.ugo.gui.LoginMPTest.waitForWindow;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.javalite.activejdbc.Base;
import org.junit.Test;

import rs.nom.dev.ugo.TestDB;
import rs.nom.dev.ugo.UgoConfig;
import rs.nom.dev.ugo.models.User;
import rs.nom.dev.ugo.util.Language;

// the new-year transfer offered at login: last year is copied to <db>_<year>, its receipts cleared, the program closes
public class NewYearFormTest {

    @Test
    public void lastYearIsCopiedAndClearedThenProgramCloses() throws Exception {
        // Config entries given as key=value strings; the backup path is made absolute and ends
        // with a slash.
        TestDB.config("db.mysqlpath=/usr/bin/", "db.backuppath=" + new File("ny_backup").getAbsolutePath() + "/");
        TestDB.reset();
        int year = Calendar.getInstance().get(Calendar.YEAR) - 1;
        // Both sales fall inside last year, one of them on its final evening, so both belong in
        // the copy.
        Base.exec("INSERT INTO sales (date, payment_type_id, price) VALUES (?, 2, 10), (?, 2, 20)", year + "-06-01 10:00:00", year + "-12-31 20:00:00");
        SwingUtilities.invokeAndWait(TestDB::open); // the login, and so the check, run on the EDT
        AtomicReference<Throwable> exit = new AtomicReference<>();
        // Set before the check is queued, so a throwable from the exit on the EDT is captured
        // instead of only printed.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> exit.set(e));
        TestDB.trapExit();
        try {
            // invokeLater, because the check opens modal dialogs that the test thread must answer.
            SwingUtilities.invokeLater(() -> UgoConfig.newYearCheck(User.findById(1)));
            Window ask = waitForWindow(w -> w instanceof Dialog && Language.get("Sretna Nova godina!").equals(((Dialog) w).getTitle()));
            // The yes button's text is HTML, so it is matched by prefix.
            click(find(ask, AbstractButton.class, b -> b.getText().startsWith("<html>" + Language.get("DA"))));
            Window form = waitForWindow(w -> w instanceof NewYearForm);
            click(find(form, AbstractButton.class, b -> Language.get("Prijenos podataka").equals(b.getText())));
            String ok = Language.get("Prijenos je uspješno napravljen! Hvala sto se pridrzavate uputa!");
            Window msg = waitForWindow(w -> find(w, JOptionPane.class, p -> String.valueOf(p.getMessage()).startsWith(ok)) != null);
            click(find(msg, AbstractButton.class, b -> true));
            // Waits up to five seconds for the exit throwable; if it never comes, exit.get() is
            // null and the assertion below throws.
            for (int i = 0; i < 50 && exit.get() == null; i++) {
                Thread.sleep(100);
            }
            assertEquals("exit 0", exit.get().getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        // Last year's copy sits in a database named after the test database and the year and holds
        // both sales, while the live sales table is left empty.
        assertEquals(2L, ((Number) TestDB.cell("SELECT COUNT(*) FROM " + TestDB.NAME + "_" + year + ".sales")).longValue());
        assertEquals(0L, ((Number) TestDB.cell("SELECT COUNT(*) FROM sales")).longValue());
    }
}
