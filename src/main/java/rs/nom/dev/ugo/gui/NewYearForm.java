/*
 * Runs the year-end transfer from a dialog. The constructor reads the year of the newest sale, and
 * the start button hands the copy to a SwingWorker so the window stays responsive. When the worker
 * finishes, done() compares the count of sales rows in the archive schema with the live count.
 * Only when they match does it call Backup.doNY and end the program. Otherwise it reports the
 * archive name and lets the user retry or leave.
 */
package rs.nom.dev.ugo.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Calendar;

import javax.swing.AbstractAction;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;

import org.javalite.activejdbc.Base;

import rs.nom.dev.ugo.UgoConfig;
import rs.nom.dev.ugo.util.Backup;
import rs.nom.dev.ugo.util.Language;

/**
 * Transfer into the new year: the database is copied to <db.name>_<old year>
 * (opened later in restricted mode), then NovaGodina() clears the old receipts.
 */
public class NewYearForm extends JDialog {

    /**
     * Year of the newest sale, used as the archive suffix; it is 0 when sales is empty, so the
     * archive name then ends in _0.
     */
    private final long staraGodina;
    /**
     * Taken from the system clock when the dialog is built and used only in the title and label
     * text; it plays no part in the transfer itself.
     */
    private final int novaGodina = Calendar.getInstance().get(Calendar.YEAR);

    public NewYearForm(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();

        // COALESCE turns the NULL that MAX returns on an empty table into 0, and going through
        // Number avoids depending on the exact numeric type the driver returns.
        staraGodina = ((Number) Base.firstCell("SELECT COALESCE(MAX(YEAR(`date`)),0) FROM sales")).longValue();

        getContentPane().setBackground(new Color(92, 151, 70));
        setTitle(Language.get("Prijelaz u Novu") + " " + novaGodina + Language.get(". godinu"));
        jLabelTitle.setText(Language.get("SRETNA NOVA") + " " + novaGodina + Language.get(". godinu"));
        jButtonStart.setText(Language.get("Prijenos podataka"));
        jButtonExit.setText(Language.get("Izlaz"));
        // An empty string keeps the painted progress text blank instead of showing a percentage
        // before the transfer starts.
        jProgressBar.setString("");

        jButtonStart.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                prijenos();
            }
        });

        jButtonExit.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                dispose();
            }
        });

        pack();
        setLocationRelativeTo(null);
    }

    private void prijenos() {
        // Both buttons are disabled before the worker starts so the transfer cannot be started
        // twice and the exit button cannot close the dialog mid-copy; only the failure path turns
        // them back on.
        jButtonStart.setEnabled(false);
        jButtonExit.setEnabled(false);
        jProgressBar.setIndeterminate(true);
        jProgressBar.setString(Language.get("Molimo pricekajte!"));
        // Built on the event thread before the worker starts: with db.name X and year Y it is X_Y,
        // the same suffix passed to dupDB, so the check in done() reads the schema the copy was
        // written to.
        final String archive = UgoConfig.read("db.name") + "_" + staraGodina;

        new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                // 1. archive copy of the old year
                new Backup().dupDB("_" + staraGodina);
                return null;
            }

            @Override
            protected void done() {
                // done() runs on the event dispatch thread, so the progress bar can be updated
                // here; get() is never called, so an exception thrown in doInBackground does not
                // surface here and the row-count check alone decides success.
                jProgressBar.setIndeterminate(false);
                jProgressBar.setString("");
                // 2. clear the old year only when its copy holds all receipts
                Object archived = null;
                try {
                    // The schema name is wrapped in backticks because it is assembled from
                    // configuration text and a year; if the schema does not exist the query
                    // throws, the message is printed and archived stays null.
                    archived = Base.firstCell("SELECT COUNT(*) FROM `" + archive + "`.sales");
                } catch (Exception ex) {
                    System.out.println("New year archive: " + ex.getMessage());
                }
                Object current = Base.firstCell("SELECT COUNT(*) FROM sales");
                // Example: 1520 sales live and 1520 in the archive passes; 1400 in the archive, or
                // a failed archive query, shows the error and leaves the live data untouched.
                if (archived == null || ((Number) archived).longValue() != ((Number) current).longValue()) {
                    JOptionPane.showMessageDialog(NewYearForm.this, Language.get("Pogreška za vrijeme backup-a:") + " " + archive,
                            Language.get("Error"), JOptionPane.ERROR_MESSAGE);
                    jButtonStart.setEnabled(true);
                    jButtonExit.setEnabled(true);
                    return;
                }
                // Reached only after the counts matched, so doNY runs only when the archive holds
                // as many sales rows as the live table.
                new Backup().doNY();
                JOptionPane.showMessageDialog(NewYearForm.this, Language.get("Prijenos je uspješno napravljen! Hvala sto se pridrzavate uputa!")
                        + "\n" + Language.get("Program se gasi te ga pokrenite PONOVNO. Hvala !"));
                // The process ends instead of returning to the main window, matching the message
                // that asks the user to start the program again.
                System.exit(0);
            }
        }.execute();
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        jLabelTitle = new JLabel();
        jProgressBar = new JProgressBar();
        jButtonStart = new JButton();
        jButtonExit = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);

        jLabelTitle.setFont(new Font("Arial", Font.BOLD, 30));
        jLabelTitle.setForeground(Color.WHITE);
        jLabelTitle.setHorizontalAlignment(SwingConstants.CENTER);
        jProgressBar.setStringPainted(true);
        jProgressBar.setFont(new Font("Arial", Font.BOLD, 14));
        jButtonStart.setFont(new Font("Arial", Font.BOLD, 20));
        jButtonExit.setFont(new Font("Arial", Font.BOLD, 20));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Label, progress bar and the button row share one column between container gaps; the
        // start button prefers 300 and exit 200 pixels, and both may grow.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelTitle, GroupLayout.DEFAULT_SIZE, 520, Short.MAX_VALUE)
                    .addComponent(jProgressBar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButtonStart, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonExit, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // Vertical order is label, then the bar fixed at 30 pixels, then both buttons at 70 pixels
        // aligned on their baseline.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(20, 20, 20)
                .addComponent(jLabelTitle)
                .addGap(20, 20, 20)
                .addComponent(jProgressBar, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonStart, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonExit, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
    }// </editor-fold>

    // Variables declaration
    private JButton jButtonExit;
    private JButton jButtonStart;
    private JLabel jLabelTitle;
    private JProgressBar jProgressBar;
    // End of variables declaration
}
