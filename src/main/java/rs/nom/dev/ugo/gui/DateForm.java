/*
 * Date dialog with two modes, fixed at construction. In pick mode only the day picker is shown,
 * and OK returns that day at midnight. In clock mode a time spinner is shown as well. The chosen
 * date and time are then checked against the newest sale in the sales table and, when not earlier,
 * passed to KasaSporednaClient.changeTime. The result is kept in retDate, which callers read
 * through getRetDate after the dialog closes; initComponents must run before the constructor
 * touches any widget.
 */
package rs.nom.dev.ugo.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerDateModel;
import javax.swing.WindowConstants;

import org.javalite.activejdbc.Base;
import org.jdesktop.swingx.JXDatePicker;

import rs.nom.dev.ugo.util.KasaSporednaClient;
import rs.nom.dev.ugo.util.Language;
import rs.nom.dev.ugo.util.MsgBox;

/**
 * Date dialog: with pickOnly a day is chosen (getRetDate), otherwise the user sets
 * today's date and time and the computer clock is set to it.
 */
public class DateForm extends JDialog {

    /**
     * Set only by a successful OK; it stays null if the dialog closes any other way.
     */
    private Date retDate = null;
    private final boolean pickOnly;

    public DateForm(Frame parent, boolean modal, boolean pickOnly) {
        super(parent, modal);
        this.pickOnly = pickOnly;
        // Creates the widgets; every later line in the constructor uses them, so this call must
        // come first.
        initComponents();

        getContentPane().setBackground(new Color(245, 244, 231));
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        jButtonOK.setText(Language.get("OK"));
        jButtonExit.setText(Language.get("Izlaz"));
        jLabelTime.setText(Language.get("Točno vrijeme:"));

        // The picker starts at today; the dd.MM.yyyy format is used both to show the date and to
        // read typed text.
        jXDatePicker.setDate(new Date());
        jXDatePicker.setFormats(new SimpleDateFormat("dd.MM.yyyy"));
        // The spinner edits only hours, minutes and seconds; getChosenDate ignores its date part.
        jSpinnerTime.setEditor(new JSpinner.DateEditor(jSpinnerTime, "HH:mm:ss"));

        if (pickOnly) {
            setTitle(Language.get("Izaberite dan za ispis"));
            jLabelTitle.setText(Language.get("Izaberite dan za ispis"));
            jLabelTime.setVisible(false);
            jSpinnerTime.setVisible(false);
        } else {
            setTitle(Language.get("Izaberite današnji datum"));
            jLabelTitle.setText(Language.get("Izaberite današnji datum"));
        }

        jButtonOK.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                // The picker returns null after its text is cleared; OK then does nothing and the
                // dialog stays open.
                if (jXDatePicker.getDate() == null) {
                    return; // the date field was cleared
                }
                Date chosen = getChosenDate();
                if (!DateForm.this.pickOnly) {
                    // the clock must not go back before the last receipt
                    Object last = Base.firstCell("SELECT MAX(`date`) FROM sales");
                    if (last != null && chosen.before((Date) last)) {
                        MsgBox.show(Language.get("Datum ne može unatrag!"), null);
                        return;
                    }
                    // The time is passed as epoch milliseconds, with the millisecond part already
                    // zeroed.
                    KasaSporednaClient.changeTime(chosen.getTime());
                }
                retDate = chosen;
                // retDate is set before dispose, so a modal caller finds it as soon as setVisible
                // returns.
                dispose();
            }
        });

        jButtonExit.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                dispose();
            }
        });

        // pack sizes the dialog from the GroupLayout preferred sizes, so it comes after the final
        // texts and the pick-mode hiding.
        pack();
        setLocationRelativeTo(null);
    }

    /** chosen day; with the time of day when the clock is set */
    private Date getChosenDate() {
        // The day comes from the picker and the time of day from the spinner, or midnight in pick
        // mode. Two Calendars are needed because the spinner's Date carries its own unrelated day.
        // Example: the picker on the 5th and the spinner at 13:45:20 give the 5th at 13:45:20.000.
        Calendar cal = Calendar.getInstance();
        cal.setTime(jXDatePicker.getDate());
        if (pickOnly) {
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
        } else {
            Calendar time = Calendar.getInstance();
            time.setTime((Date) jSpinnerTime.getValue());
            cal.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
            cal.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
            cal.set(Calendar.SECOND, time.get(Calendar.SECOND));
        }
        // Milliseconds are cleared in both modes, so pick mode yields exactly the start of the
        // day.
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /** @return the chosen date, null when the dialog was closed without OK */
    public Date getRetDate() {
        return retDate;
    }

    /**
     * Builds the six widgets and a GroupLayout. From top to bottom: the title, the picker, the
     * time label beside the spinner, then OK beside Izlaz. Only fonts are set here; the texts come
     * from the constructor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        jLabelTitle = new JLabel();
        jXDatePicker = new JXDatePicker();
        jLabelTime = new JLabel();
        jSpinnerTime = new JSpinner(new SpinnerDateModel());
        jButtonOK = new JButton();
        jButtonExit = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        jLabelTitle.setFont(new Font("Arial", Font.BOLD, 20));
        jXDatePicker.setFont(new Font("Arial", Font.PLAIN, 20));
        jLabelTime.setFont(new Font("Arial", Font.PLAIN, 18));
        jSpinnerTime.setFont(new Font("Arial", Font.PLAIN, 20));
        jButtonOK.setFont(new Font("Arial", Font.BOLD, 20));
        jButtonExit.setFont(new Font("Arial", Font.BOLD, 20));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Widths stretch up to Short.MAX_VALUE, so widening the dialog widens the fields and
        // buttons; 380, 150 and 180 are the preferred widths.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelTitle, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                    .addComponent(jXDatePicker, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabelTime)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jSpinnerTime, GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButtonOK, GroupLayout.DEFAULT_SIZE, 180, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonExit, GroupLayout.DEFAULT_SIZE, 180, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // Heights are fixed: 40 for the picker and the spinner, 60 for the buttons. The rows are
        // stacked with preferred gaps and an 18-pixel gap above the buttons.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelTitle)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jXDatePicker, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelTime)
                    .addComponent(jSpinnerTime, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonOK, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonExit, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
    }// </editor-fold>

    // Variables declaration
    private JButton jButtonExit;
    private JButton jButtonOK;
    private JLabel jLabelTime;
    private JLabel jLabelTitle;
    private JSpinner jSpinnerTime;
    private JXDatePicker jXDatePicker;
    // End of variables declaration
}
