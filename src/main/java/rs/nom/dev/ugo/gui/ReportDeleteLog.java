/*
 * Shows a dialog that reports rows of the log_delete table where an amount went down, for a chosen
 * date range and optionally one user, as fixed-width text that can be printed. The constructor
 * builds the components, sets localized labels, loads users into the combo box and wires listeners
 * so that any change to either date picker or the user selection calls refresh(). refresh() builds
 * an SQL query, runs it through ActiveJDBC's Base, formats the rows and replaces the preview text.
 * Escape is caught by a dispatcher on the global KeyboardFocusManager, which both close paths must
 * remove.
 */
package rs.nom.dev.ugo.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.WindowConstants;

import org.javalite.activejdbc.Base;
import org.jdesktop.swingx.JXDatePicker;

import rs.nom.dev.ugo.UgoConfig;
import rs.nom.dev.ugo.models.User;
import rs.nom.dev.ugo.print.UgoPrintClient;
import rs.nom.dev.ugo.util.Language;

public class ReportDeleteLog extends JDialog {

    /**
     * Kept in a field so the Exit action and windowClosing can remove this same instance; removing
     * any other instance would leave this one registered after the dialog closes.
     */
    private KeyEventDispatcher dispi;
    String text = null;

    /**
     * Creates the delete log report dialog.
     *
     * @param parent the owning frame
     * @param modal whether the dialog is modal
     */
    public ReportDeleteLog(Frame parent, boolean modal) {
        super(parent, modal);
        // Must run first: every component field is null until initComponents creates it, and the
        // setText calls below replace the labels it sets.
        initComponents();
        jButtonPrint.setText(Language.get("Ispis"));
        jButtonClearLog.setText(Language.get("Brisi"));
        jButtonExit.setText(Language.get("Izlaz"));
        getContentPane().setBackground(new Color(245, 244, 231));
        this.setTitle(Language.get("Delete log"));
        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        dispi = new KeyEventDispatcher() {

            @Override
            public boolean dispatchKeyEvent(KeyEvent e) {
                switch (e.getKeyCode()) {
                    case KeyEvent.VK_ESCAPE:
                        // Acting only on KEY_PRESSED makes one Escape stroke click Exit once, not
                        // again on its release.
                        if (e.getID() == KeyEvent.KEY_PRESSED) {
                            jButtonExit.doClick();
                        }
                        break;
                }

                // Returning false lets the event continue to normal dispatch, so focused
                // components still get every key, Escape included.
                return false;
            }
        };
        KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        // The focus manager is application-wide, so this dispatcher sees key events for every
        // window until it is removed.
        kfm.addKeyEventDispatcher(dispi);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent we) {
                // Covers closing from the title bar; the Exit button removes the dispatcher
                // itself.
                KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
            }
        });

        TxtPreview.setFont(new Font("Monospaced", Font.PLAIN, 13));
        TxtPreview.setEditable(false);
        TxtPreview.setLineWrap(true);

        // Both pickers start on the current day, so the first report covers today only.
        jXDatePickerFrom.setDate(Calendar.getInstance().getTime());
        jXDatePickerFrom.setFormats(new SimpleDateFormat("dd.MM.yyyy"));
        jXDatePickerFrom.addActionListener(new Refresh());

        jXDatePickerTo.setDate(Calendar.getInstance().getTime());
        jXDatePickerTo.setFormats(new SimpleDateFormat("dd.MM.yyyy"));
        jXDatePickerTo.addActionListener(new Refresh());

        // Users are added after the single entry that initComponents puts at index 0; refresh()
        // treats index 0 as "no user filter" and casts to User only for later indexes.
        List<User> users = User.findAll();
        for (User l : users) {
            jComboBoxChooseUser.addItem(l);
        }

        
        jComboBoxChooseUser.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // JComboBox fires "comboBoxChanged" when the selection changes; other action
                // commands are ignored.
                if ("comboBoxChanged".equals(e.getActionCommand())) {
                    refresh();
                }
            }
        });

        jButtonClearLog.addActionListener(new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                int reply = JOptionPane.showConfirmDialog(null,
                        Language.get("Dali ste sigurni?"),
                        Language.get("Brisanje delete loga"),
                        JOptionPane.YES_NO_OPTION);
                if (reply == JOptionPane.YES_OPTION) {
                    // Removes every row of log_delete, not only the rows in the current report,
                    // then closes the dialog.
                    Base.exec("TRUNCATE TABLE log_delete");
                    jButtonExit.doClick();
                }
            }
        });

        jButtonPrint.addActionListener(new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                // Sends the preview text exactly as shown, followed by a trailing "@@C" line, then
                // closes the dialog.
                UgoPrintClient.sendToPrint(TxtPreview.getText() + "@@C\n");
                jButtonExit.doClick();
            }
        });

        jButtonExit.addActionListener(new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
                // Removed before dispose so Escape can no longer click a button on the disposed
                // dialog.
                kfm.removeKeyEventDispatcher(dispi);
                dispose();
            }
        });
        // Fills the preview once at startup, before any picker or combo event has fired.
        refresh();


    }

    private void refresh() {
        // A picker whose date has been cleared returns null; the preview then keeps its previous
        // text.
        if (jXDatePickerFrom.getDate() == null || jXDatePickerTo.getDate() == null) {
            return; // a cleared date: nothing to report
        }

        // The start is moved to 00:00:00 of the chosen day. Milliseconds are not reset, but the
        // division by 1000 below drops them, so the bound is a whole second.
        Calendar from = Calendar.getInstance();
        from.setTime(jXDatePickerFrom.getDate());
        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);

        Calendar to = Calendar.getInstance();
        to.setTime(jXDatePickerTo.getDate());
        // The end is 23:59:59 of its day and is compared with <=, so the whole last day is
        // included; equal pickers give a one-day range.
        to.set(Calendar.HOUR_OF_DAY, 23);
        to.set(Calendar.MINUTE, 59);
        to.set(Calendar.SECOND, 59);

        // The timestamp column holds Unix seconds. Only rows with new_amount < old_amount are
        // kept, so diff is always positive; for example old 3 and new 1 give diff 2. The LEFT
        // JOINs keep log rows that have no matching user, sale item or product, and those rows
        // have null username or name.
        String sql = "SELECT (old_amount-new_amount) as diff, log_delete.*, users.`username`, products.`name`  FROM log_delete"
                + " LEFT JOIN users"
                + " ON log_delete.user_id=users.id"
                + " LEFT JOIN sale_items"
                + " ON sale_items.id=log_delete.sale_item_id"
                + " LEFT JOIN products"
                + " ON sale_items.product_id=products.id"
                + " WHERE "
                + " `timestamp`>=" + from.getTimeInMillis() / 1000
                + " AND `timestamp`<=" + to.getTimeInMillis() / 1000
                + " AND new_amount<old_amount"
                + (jComboBoxChooseUser.getSelectedIndex() != 0 ? " AND user_id='" + ((User) jComboBoxChooseUser.getSelectedItem()).getId() + "'" : "")
                + " ORDER BY `timestamp` DESC";

        // Each row comes back as a Map keyed by column label; the loop below reads the "diff"
        // alias and the joined "name" and "username" by those keys.
        List<Map> result = Base.findAll(sql);

        StringBuilder sb = new StringBuilder();
        sb.append("Delete log");
        sb.append("\n\n");
        sb.append(Language.get("Za period") + ": ");
        sb.append(new SimpleDateFormat("dd.MM.yyyy").format(from.getTime()));
        sb.append(" - ");
        sb.append(new SimpleDateFormat("dd.MM.yyyy").format(to.getTime()));
        sb.append("\n");
        sb.append(Language.get("Korisnik") + ": ");
        // Prints the selected item's toString(), either the index-0 entry or a User.
        sb.append(jComboBoxChooseUser.getSelectedItem());
        sb.append("\n\n");


        // Only the HR and CZ regions get a column header line; for any other region none is
        // written.
        switch (UgoConfig.REGION) {
            case HR:
                sb.append("Opis       Kol  Posl Korisnik      Datum\n");
                break;
            case CZ:
                sb.append("Popis     Množ  Posl Korisnik      Datum\n");
                break;
        }

        // Forty characters, matching one row: 8 + 1 + 5 + 1 + 5 + 1 + 7 + 1 for the formatted
        // fields plus 11 for "dd.MM HH:mm".
        sb.append("========================================\n");

        DateFormat formatter = new SimpleDateFormat("dd.MM HH:mm");

        for (Map r : result) {
            // %-8.8s pads or cuts the product name to exactly 8 characters (a 10-letter name loses
            // its last 2), %7.7s does the same with 7 for the username, and %s writes "null" for a
            // missing join.
            sb.append(String.format("%-8.8s %5.2f %5.2f %7.7s ",
                    r.get("name"),
                    r.get("diff"),
                    r.get("amount_sent"),
                    r.get("username")));
            // The stored value is in seconds, so it is multiplied by 1000 to get the milliseconds
            // Date expects.
            sb.append(formatter.format(new Date(Long.parseLong(r.get("timestamp").toString()) * 1000)));
            sb.append("\n");
        }
        sb.append("========================================\n");
        sb.append("\n");

        // Replaces the whole preview; nothing from an earlier refresh is kept.
        TxtPreview.setText(sb.toString());

    }

    /**
     * Turns each date picker's action event into a refresh() call; each picker gets its own
     * instance.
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

    /**
     * Creates the components and lays them out; called from the constructor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane2 = new JScrollPane();
        TxtPreview = new JTextArea();
        jXDatePickerFrom = new JXDatePicker();
        jXDatePickerTo = new JXDatePicker();
        jButtonPrint = new JButton();
        jButtonExit = new JButton();
        jComboBoxChooseUser = new JComboBox();
        jButtonClearLog = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        jScrollPane2.setName("jScrollPane2"); // NOI18N

        TxtPreview.setColumns(20);
        TxtPreview.setRows(5);
        TxtPreview.setName("TxtPreview"); // NOI18N
        jScrollPane2.setViewportView(TxtPreview);

        jXDatePickerFrom.setName("jXDatePickerFrom"); // NOI18N

        jXDatePickerTo.setName("jXDatePickerTo"); // NOI18N

        jButtonPrint.setBackground(new Color(-10709178, true));
        jButtonPrint.setFont(new Font("Dialog", 0, 18));
        jButtonPrint.setForeground(new Color(255, 255, 255));
        jButtonPrint.setText("Ispis");
        jButtonPrint.setName("jButtonPrint"); // NOI18N

        jButtonExit.setBackground(new Color(-47104, true));
        jButtonExit.setFont(new Font("Dialog", 0, 18));
        jButtonExit.setForeground(new Color(255, 255, 255));
        jButtonExit.setText("Izlaz");
        jButtonExit.setName("jButtonExit"); // NOI18N

        // The model starts with one String entry, so the combo box holds a String at index 0 and
        // User objects after it.
        jComboBoxChooseUser.setModel(new DefaultComboBoxModel(new String[]{Language.get("Svi")}));
        jComboBoxChooseUser.setName("jComboBoxChooseUser"); // NOI18N

        jButtonClearLog.setText("Brisi");
        jButtonClearLog.setName("jButtonClearLog"); // NOI18N

        // The preview's scroll pane is fixed at 354 by 471 on the left. The date pickers, user
        // combo box and buttons are stacked to its right at widths of 281 to 284.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane2, GroupLayout.PREFERRED_SIZE, 354, GroupLayout.PREFERRED_SIZE)
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(18, 18, 18)
                        .addGroup(layout.createParallelGroup(Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jXDatePickerFrom, GroupLayout.PREFERRED_SIZE, 139, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(jXDatePickerTo, GroupLayout.PREFERRED_SIZE, 139, GroupLayout.PREFERRED_SIZE))
                            .addComponent(jButtonExit, GroupLayout.PREFERRED_SIZE, 281, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jComboBoxChooseUser, 0, 284, Short.MAX_VALUE)
                            .addComponent(jButtonPrint, GroupLayout.PREFERRED_SIZE, 281, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(136, 136, 136)
                        .addComponent(jButtonClearLog)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.LEADING, false)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(jXDatePickerFrom, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jXDatePickerTo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18)
                        .addComponent(jComboBoxChooseUser, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE)
                        .addGap(56, 56, 56)
                        .addComponent(jButtonPrint, GroupLayout.PREFERRED_SIZE, 68, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(jButtonClearLog)
                        .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonExit, GroupLayout.PREFERRED_SIZE, 68, GroupLayout.PREFERRED_SIZE))
                    .addComponent(jScrollPane2, GroupLayout.PREFERRED_SIZE, 471, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Sizes the dialog from the preferred sizes set above, before the constructor changes the
        // labels.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JTextArea TxtPreview;
    private JButton jButtonClearLog;
    private JButton jButtonExit;
    private JButton jButtonPrint;
    private JComboBox jComboBoxChooseUser;
    private JScrollPane jScrollPane2;
    private JXDatePicker jXDatePickerFrom;
    private JXDatePicker jXDatePickerTo;
    // End of variables declaration//GEN-END:variables
}
