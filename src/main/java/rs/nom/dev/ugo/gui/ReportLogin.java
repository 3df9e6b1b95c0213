/*
 * Shows a dialog that lists the logins between two picked days, newest first, with each user's
 * name and login time, and lets the user print or erase that log. The constructor builds the
 * widgets, registers a global Escape dispatcher, attaches refresh to both date pickers and runs
 * refresh once for today. refresh turns the day range into epoch seconds, queries log_login joined
 * to users, and writes a 40-column text list with a blank line between days. Print sends the
 * preview text, and clear log empties the whole table after a confirmation. Both then close
 * through the exit button, which unregisters the dispatcher.
 */
package rs.nom.dev.ugo.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

import org.javalite.activejdbc.Base;
import org.jdesktop.swingx.JXDatePicker;

import rs.nom.dev.ugo.UgoConfig;
import rs.nom.dev.ugo.print.UgoPrintClient;
import rs.nom.dev.ugo.util.Language;

public class ReportLogin extends JDialog {

    /**
     * Registered with the global KeyboardFocusManager, so it sees key events from every window
     * until the exit button or windowClosing removes it.
     */
    private KeyEventDispatcher dispi;

    String text = null;  

    /**
     * initComponents must run first, since every widget field is null before it; the localized
     * labels set next replace its fixed texts.
     */
    public ReportLogin(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
                
        jButtonPrint.setText(Language.get("Ispis"));
        jButtonClearLog.setText(Language.get("Brisi"));
        jButtonExit.setText(Language.get("Izlaz"));
        getContentPane().setBackground(new Color(245, 244, 231));
        setTitle(Language.get("Login log"));

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // custom key listener 
        dispi = new KeyEventDispatcher() {

            @Override
            public boolean dispatchKeyEvent(KeyEvent e) {

                // Only Escape acts, and only on KEY_PRESSED. Returning false passes every key on
                // to its usual target.
                switch (e.getKeyCode()) {
                    case KeyEvent.VK_ESCAPE:
                        if (e.getID() == KeyEvent.KEY_PRESSED) {
                            jButtonExit.doClick();
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        };

        KeyboardFocusManager.getCurrentKeyboardFocusManager()
                .addKeyEventDispatcher(dispi);
        // Removes the dispatcher when the window is closed from the title bar, since disposing the
        // dialog does not unregister it.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent we) {
                KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
            }
        });

        // A monospaced font keeps the name and time columns aligned; the text is read-only because
        // print sends it exactly as shown.
        TxtPreview.setFont(new Font("Monospaced", Font.PLAIN, 13));
        TxtPreview.setEditable(false);
        TxtPreview.setLineWrap(true);

        // Both pickers start at today, and each gets its own Refresh action, so a change to either
        // date rebuilds the list.
        jXDatePickerFrom.setDate(Calendar.getInstance().getTime());
        jXDatePickerFrom.setFormats(new SimpleDateFormat("dd.MM.yyyy"));
        jXDatePickerFrom.addActionListener(new Refresh());

        jXDatePickerTo.setDate(Calendar.getInstance().getTime());
        jXDatePickerTo.setFormats(new SimpleDateFormat("dd.MM.yyyy"));
        jXDatePickerTo.addActionListener(new Refresh());


        jButtonClearLog.addActionListener(new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                // Asks first because TRUNCATE removes every row of log_login, not just the range
                // shown; answering No or closing the prompt changes nothing. After truncating, the
                // dialog closes instead of refreshing.
                int reply = JOptionPane.showConfirmDialog(null, 
                        Language.get("Dali ste sigurni?"),
                        Language.get("Brisanje delete loga"), JOptionPane.YES_NO_OPTION);
                if (reply == JOptionPane.YES_OPTION) {
                    Base.exec("TRUNCATE TABLE log_login");
                    jButtonExit.doClick();
                }
            }
        });

        jButtonPrint.addActionListener(new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                // Prints the preview text with a fixed suffix line, then closes through exit so
                // the dispatcher is removed.
                UgoPrintClient.sendToPrint(TxtPreview.getText() + "@@C\n");

                jButtonExit.doClick();
            }
        });


        jButtonExit.addActionListener(new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                // The dispatcher is removed before dispose so Escape in other windows no longer
                // clicks this disposed dialog's button.
                KeyboardFocusManager.getCurrentKeyboardFocusManager()
                        .removeKeyEventDispatcher(dispi);
                dispose();
            }
        });

        // Fills the preview with today's logins before the dialog is shown.
        refresh();

    }

    /**
     * Rebuilds the preview for the picked days. If either date is cleared it returns early, and
     * the old text stays.
     */
    private void refresh() {
        if (jXDatePickerFrom.getDate() == null || jXDatePickerTo.getDate() == null) {
            return; // a cleared date: nothing to report
        }

        // cal from
        Calendar from = Calendar.getInstance();
        from.setTime(jXDatePickerFrom.getDate());
        // Start of the first day and end of the last day make both picked days inclusive, for
        // example 00:00:00 through 23:59:59 when both pickers hold the same day.
        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);

        // cal to
        Calendar to = Calendar.getInstance();
        to.setTime(jXDatePickerTo.getDate());
        to.set(Calendar.HOUR_OF_DAY, 23);
        to.set(Calendar.MINUTE, 59);
        to.set(Calendar.SECOND, 59);

        // timestamps in log_login are stored in seconds
        String sql = ""
                + " SELECT "
                + " *"
                + " FROM log_login"
                + " LEFT JOIN users ON log_login.user_id=users.id"
                + " WHERE "
                + " "
                + " `timestamp`>=" + from.getTimeInMillis()/1000 + ""
                + " AND `timestamp`<=" + to.getTimeInMillis()/1000 + ""
                + " ORDER BY `timestamp` DESC";


        // Integer division by 1000 drops the milliseconds, so 1,700,000,000,500 ms becomes
        // 1700000000 seconds. SELECT * merges the columns of both tables: timestamp is read from
        // log_login and name from users. A login with no matching user has a null name, which
        // String.format prints as null.
        List<Map> result = Base.findAll(sql);


        StringBuilder sb = new StringBuilder();
        sb.append(Language.get("Login log")).append("\n\n");
        sb.append(Language.get("Za period")).append(": ");
        sb.append(new SimpleDateFormat("dd.MM.yyyy").format(from.getTime())).append(" - ");
        sb.append(new SimpleDateFormat("dd.MM.yyyy").format(to.getTime())).append("\n\n");
        // Only HR and CZ get a column header; any other region has just the rule line.
        switch(UgoConfig.REGION) {
            case HR:
                sb.append("Korisnik                           Datum\n");
                break;

            case CZ:
                sb.append("Uživatel                           Datum\n");
                break;
        }

        sb.append("========================================\n");

        // The full format is 16 characters wide, and dayFormatter keeps only the date part for
        // detecting day changes.
        DateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        DateFormat dayFormatter = new SimpleDateFormat("dd.MM.yyyy");


        // oldDatum carries the previous row's time across iterations.
        Date datum = null;
        Date oldDatum = null;
        long time = 0;

        for (Map r : result) {

            // The stored seconds are multiplied back to milliseconds for Date. Parsing the
            // toString form accepts whatever numeric type the driver returns.
            time = Long.parseLong(r.get("timestamp").toString()) * 1000;

            // Seeding oldDatum with the first row's time keeps a blank line from appearing before
            // the first entry.
            if (oldDatum == null) {
                oldDatum = new Date(time);
            }

            datum = new Date(time);

            // blank line between days
            if (!dayFormatter.format(oldDatum).equals(dayFormatter.format(datum))) {
                // Rows come newest first, so a login at 08:00 that follows one at 20:00 of the
                // next day gets a blank line above it. Only the formatted day is compared, not the
                // time.
                sb.append("\n");
            }


            sb.append(String.format("%-23.23s ", r.get("name")));
            sb.append(formatter.format(datum));
            sb.append("\n");

            // Remembered so the next row's day can be compared against it.
            oldDatum = new Date(time);

        }

        sb.append("========================================\n");
        sb.append("\n");

        // Replaces the whole preview, so an empty range leaves only the title, period, header and
        // rules.
        TxtPreview.setText(sb.toString());
    }

    /**
     * Action shared by both pickers; it only calls refresh, and the name passed to super is just
     * its label.
     */
    class Refresh extends AbstractAction {

        public Refresh() {
            super("Refresh");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            refresh();
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        // Creates every widget before any property is set; the constructor relies on these fields
        // not being null after this method.
        jScrollPane2 = new JScrollPane();
        TxtPreview = new JTextArea();
        jXDatePickerFrom = new JXDatePicker();
        jXDatePickerTo = new JXDatePicker();
        jButtonPrint = new JButton();
        jButtonExit = new JButton();
        jButtonClearLog = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        jScrollPane2.setName("jScrollPane2"); // NOI18N

        TxtPreview.setColumns(20);
        TxtPreview.setRows(5);
        TxtPreview.setName("TxtPreview"); // NOI18N
        jScrollPane2.setViewportView(TxtPreview);

        jXDatePickerFrom.setName("jXDatePickerFrom"); // NOI18N

        jXDatePickerTo.setName("jXDatePickerTo"); // NOI18N

        jButtonPrint.setBackground(new Color(92, 151, 70));
        jButtonPrint.setFont(new Font("Dialog", 0, 18));
        jButtonPrint.setForeground(new Color(255, 255, 255));
        jButtonPrint.setText("Ispis");
        jButtonPrint.setName("jButtonPrint"); // NOI18N

        jButtonExit.setBackground(new Color(255, 72, 0));
        jButtonExit.setFont(new Font("Dialog", 0, 18));
        jButtonExit.setForeground(new Color(255, 255, 255));
        jButtonExit.setText("Izlaz");
        jButtonExit.setName("jButtonExit"); // NOI18N

        // Unlike print and exit, the clear button keeps the default colours, font and size; the
        // constructor replaces this label.
        jButtonClearLog.setText("Brisi");
        jButtonClearLog.setName("jButtonClearLog"); // NOI18N

        // The preview sits on the left at 354 by 471 pixels. To its right are the two 139-wide
        // pickers, then the 281-wide print button, the clear button indented 136 pixels, and exit
        // pushed to the bottom by a flexible gap.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane2, GroupLayout.PREFERRED_SIZE, 354, GroupLayout.PREFERRED_SIZE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(18, 18, 18)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jXDatePickerFrom, GroupLayout.PREFERRED_SIZE, 139, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jXDatePickerTo, GroupLayout.PREFERRED_SIZE, 139, GroupLayout.PREFERRED_SIZE))
                            .addComponent(jButtonPrint, GroupLayout.PREFERRED_SIZE, 281, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jButtonExit, GroupLayout.PREFERRED_SIZE, 281, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(136, 136, 136)
                        .addComponent(jButtonClearLog)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jXDatePickerFrom, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jXDatePickerTo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGap(51, 51, 51)
                        .addComponent(jButtonPrint, GroupLayout.PREFERRED_SIZE, 68, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(jButtonClearLog)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonExit, GroupLayout.PREFERRED_SIZE, 68, GroupLayout.PREFERRED_SIZE))
                    .addComponent(jScrollPane2, GroupLayout.PREFERRED_SIZE, 471, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // pack sizes the dialog to the preferred sizes of the layout.
        pack();
    }// </editor-fold>
    /**
     * These fields are assigned only in initComponents and stay null until it runs.
     */
    private JTextArea TxtPreview;
    private JButton jButtonClearLog;
    private JButton jButtonExit;
    private JButton jButtonPrint;
    private JScrollPane jScrollPane2;
    private JXDatePicker jXDatePickerFrom;
    private JXDatePicker jXDatePickerTo;
}
