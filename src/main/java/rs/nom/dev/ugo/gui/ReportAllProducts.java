/*
 * A modal Swing dialog builds a plain-text report, shows a read-only preview of it, and on the
 * print button or F4 sends the same text to UgoPrintClient. The constructor chooses the mode from
 * tip: 0 lists all articles, 1 reports storage for a chosen day and time, and 2 builds a price
 * list, with the retail flag picking the generator. Every control change (calendar, time spinner,
 * tax-group combo, checkboxes) calls refresh, which regenerates text from AsciiDocMaker or
 * AsciiDocMakerRetail and re-renders the preview. In mode 1 calculateDates must run before refresh
 * so finDate and zaUpit are filled. A global key dispatcher maps Esc and F4 while the dialog is
 * open and is removed on each close path.
 */
package rs.nom.dev.ugo.gui;

import com.toedter.calendar.JCalendar;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import rs.nom.dev.ugo.models.TaxGroup;
import rs.nom.dev.ugo.print.AsciiDocMaker;
import rs.nom.dev.ugo.print.AsciiDocMakerRetail;
import rs.nom.dev.ugo.print.UgoPrintClient;
import rs.nom.dev.ugo.util.Language;

public class ReportAllProducts extends javax.swing.JDialog {

    /**
     * Last generated report, written only by refresh and read by the print action; it stays null
     * until the first refresh.
     */
    String text = null;
    /**
     * Report mode: 0, 1 or 2. Any other value matches no case in refresh, so text is left as it
     * was.
     */
    int tip = 0;
    /**
     * Read only in mode 2, where it selects both the title and which generator builds the price
     * list.
     */
    boolean retail;
    /**
     * Registered application-wide with KeyboardFocusManager. Each close path must remove it, or it
     * keeps seeing every key event in the application after the dialog is gone.
     */
    private KeyEventDispatcher dispi;
    /**
     * Day picker. It is added to the panel only in mode 1, though its property listener is
     * attached in every mode.
     */
    JCalendar date = new JCalendar();
    /**
     * Time-of-day picker. It gets a SpinnerDateModel and an HH:mm:ss editor only in mode 1.
     */
    final JSpinner spinner = new JSpinner();
    /**
     * Values filled by calculateDates. finDate is the dd.MM.yyyy. HH:mm:ss form passed for the
     * printed header, and zaUpit is the yyyy-MM-dd HH:mm:ss form passed for the query. Both end
     * with a newline.
     */
    Date spinnerDate = null;
    String finDate = null;
    String zaUpit = null;

    /**
     * Replaces the designer's placeholder texts with Language lookups. It needs initComponents to
     * have run, because every component it touches is created there.
     */
    private void translate() {
        jCheckBoxABC.setText(Language.get("Sortiraj po abecedi"));
        jLabelDate.setText(Language.get("Izaberite dan:"));
        jLabel2.setText(Language.get("Porezna grupa"));
        print.setText(Language.get("Ispis"));
        exit.setText(Language.get("Izlaz"));
        jLabel5.setText(Language.get("F4 - Ispis   Esc - Izlaz"));
    }

    /**
     * Creates new form ReportAllProducts
     */
    public ReportAllProducts(java.awt.Frame parent, boolean modal, int tip, final boolean retail) {
        super(parent, modal);
        // Must come first: every component field is null until initComponents creates it, and
        // translate and all the styling below dereference them.
        initComponents();

        translate();

        // Stored before the final refresh call, which switches on this field rather than on the
        // parameter.
        this.tip = tip;
        this.retail = retail;
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // Uses the same cream background for the content pane and both panels, so the panels don't
        // show as separate boxes.
        this.getContentPane().setBackground(new java.awt.Color(245, 244, 231));
        jPanel1.setBackground(new java.awt.Color(245, 244, 231));
        jPanel2.setBackground(new java.awt.Color(245, 244, 231));
        print.setBackground(new java.awt.Color(92, 151, 70));
        print.setFont(new java.awt.Font("Arial", 1, 18));
        print.setForeground(new java.awt.Color(255, 255, 255));
        print.setText(Language.get("Ispis"));
        exit.setBackground(new java.awt.Color(255, 72, 0));
        exit.setFont(new java.awt.Font("Arial", 0, 18));
        exit.setForeground(new java.awt.Color(255, 255, 255));
        exit.setText(Language.get("Izlaz"));
        jCheckBoxTax.setText(Language.get("Sortiraj po poreznoj grupi"));
        jCheckBoxTax.setVisible(true);
        jCheckBoxTax.setBackground(new java.awt.Color(255, 72, 0));
        jCheckBoxTax.setFont(new java.awt.Font("Tahoma", 0, 14));
        jCheckBoxDetailed.setText(Language.get("Detaljan prikaz"));
        // The detailed-view option is hidden by default and shown just below only for mode 1, the
        // only mode whose generator takes that flag.
        jCheckBoxDetailed.setVisible(false);
        jCheckBoxDetailed.setBackground(new java.awt.Color(255, 72, 0));
        jCheckBoxDetailed.setFont(new java.awt.Font("Tahoma", 0, 14));

        if (tip == 1) {
            jCheckBoxDetailed.setVisible(true);
        }

        // The preview is read-only and uses a monospaced font, so the ASCII report's columns line
        // up as they will on paper.
        TxtPreview.setColumns(20);
        TxtPreview.setFont(new java.awt.Font("Courier New", 0, 13));
        TxtPreview.setRows(5);
        TxtPreview.setVisible(true);
        TxtPreview.setEditable(false);
        TxtPreview.setLineWrap(true);

        //Setting keyevent dispatcher
        dispi = new KeyEventDispatcher() {
            @Override
            public boolean dispatchKeyEvent(KeyEvent e) {
                switch (e.getKeyCode()) {
                    case KeyEvent.VK_ESCAPE:
                        if (e.getID() == KeyEvent.KEY_PRESSED) {
                            exit.doClick();
                        }
                        break;
                    case KeyEvent.VK_F4:
                        if (e.getID() == KeyEvent.KEY_PRESSED) {
                            print.doClick();
                        }
                        break;
                }

               // not modify the event
                return false;
            }
        };

        // Registered on the current KeyboardFocusManager, so the shortcuts work whichever
        // component has focus.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().
                addKeyEventDispatcher(dispi);

        // Covers closing from the title bar. The print and exit actions remove the dispatcher
        // themselves, because dispose alone does not fire windowClosing.
        this.addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent we) {
                //Remove manager after window closing.
                KeyboardFocusManager.getCurrentKeyboardFocusManager().
                removeKeyEventDispatcher(dispi);
            }
        });

        // Fills the combo after its initial "all" entry from initComponents. Index 0 therefore
        // means every tax group, and each later index holds a TaxGroup. The combo's listener is
        // attached later, so filling it here triggers no refresh.
        if (tip == 1 || tip == 2) {
            jComboSort.setVisible(true);
            jLabel2.setVisible(true);
            List<TaxGroup> taxGroups = TaxGroup.findAll();
            for (TaxGroup l : taxGroups) {
                jComboSort.addItem(l);
            }
            jCheckBoxTax.setVisible(true);

            // Alphabetical sorting is offered only for the price list; the storage report's
            // generator takes no such flag.
            if(tip == 2){
                jCheckBoxABC.setVisible(true);
            }else{
                jCheckBoxABC.setVisible(false);
            }
        }

        // The all-articles report takes no filter, so every filter control is hidden.
        if (tip == 0) {
            jComboSort.setVisible(false);
            jLabel2.setVisible(false);
            jCheckBoxABC.setVisible(false);
            jCheckBoxTax.setVisible(false);
        }

        // Mode 1 is sized wider and gets the extra day and time pickers. The other modes hide the
        // day label.
        if (tip != 1) {
            this.setSize(860, 700);
            jLabelDate.setVisible(false);
            jCheckBoxTax.setBounds(10, 220, 200, 20);
        } else {
            this.setSize(880, 700);
            jLabelDate.setVisible(true);
            jCheckBoxABC.setBounds(30, 300, 240, 20);
            jCheckBoxTax.setBounds(30, 280, 240, 20);
            jCheckBoxTax.setVisible(true);
            jCheckBoxDetailed.setBounds(20, 230, 130, 20);
            date.setBounds(20, 30, 385, 305);
            date.setEnabled(true);
            date.setOpaque(false);
            date.setBackground(new java.awt.Color(245, 244, 231));
            jPanel1.add(date);
            // A default SpinnerDateModel starts at the current moment, so the report time defaults
            // to now. The editor shows only the time; the day comes from the calendar.
            spinner.setModel(new SpinnerDateModel());
            spinner.setEditor(new JSpinner.DateEditor(spinner, "HH:mm:ss"));
            spinner.setFont(new java.awt.Font("Arial", 0, 20));
            spinner.setVisible(true);
            spinner.setBounds(20, 370, 150, 40);

            JLabel jLabelTime = new JLabel(Language.get("Izaberite vrijeme:"));
            jLabelTime.setVisible(true);
            jLabelTime.setFont(new java.awt.Font("Tahoma", 0, 14));
            jLabelTime.setBounds(20, 340, 130, 20);
            jLabelTime.setHorizontalAlignment(SwingConstants.CENTER);
            jLabelTime.setVerticalAlignment(SwingConstants.CENTER);
            jLabelTime.setBackground(new java.awt.Color(245, 244, 231));

            // This editor replaces the identical one set above. It is what the spinner ends up
            // using.
            JSpinner.DateEditor editor = new JSpinner.DateEditor(spinner, "HH:mm:ss");
            spinner.setEditor(editor);

            // Fills finDate and zaUpit before the final refresh in the constructor. Without this,
            // the first storage report would get null date strings.
            calculateDates();

            jPanel1.add(spinner);

            jPanel1.add(jLabelTime);
        }

        // JCalendar reports a day change through the "calendar" property; other property events
        // are ignored. The dates are recomputed before refresh so the report uses the new day.
        date.addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if ("calendar".equals(evt.getPropertyName())) {
                    calculateDates();
                    refresh();
                }

            }
        });

        // Each time step recomputes both date strings and then regenerates the report.
        spinner.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                calculateDates();
                refresh();
            }
        });

        // Regenerates first so the printed text matches the current controls even if no change
        // event has run since. It then unregisters the key dispatcher and closes.
        print.addActionListener(new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                refresh();
                UgoPrintClient.sendToPrint(text);
                KeyboardFocusManager.getCurrentKeyboardFocusManager().
                removeKeyEventDispatcher(dispi);
                dispose();

            }

        });

        // Closes without printing. The dispatcher is removed here because dispose does not trigger
        // the windowClosing handler.
        exit.addActionListener(new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                KeyboardFocusManager.getCurrentKeyboardFocusManager().
                removeKeyEventDispatcher(dispi);

                dispose();

            }

        });

        // JComboBox sends "comboBoxChanged" when the selection changes. Filtering on it ignores
        // other commands such as "comboBoxEdited".
        jComboSort.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                String cmd = e.getActionCommand();

                if ("comboBoxChanged".equals(cmd)) {
                    refresh();
                }
            }
        });

        // A ChangeListener on a checkbox fires for every button-model change (armed, pressed,
        // rollover), not only for selection. One click can therefore run refresh several times.
        jCheckBoxTax.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                refresh();
            }
        });

        jCheckBoxDetailed.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                refresh();
            }
        });

        jCheckBoxABC.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                refresh();
            }
        });

        // Fills the preview once at startup. It runs after every listener and the mode-specific
        // setup, so the preview reflects the initial state.
        refresh();
    }

    /**
     * Combines the calendar's day with only the time part of the spinner value. Calendar.MONTH is
     * zero-based, hence the +1: month index 2 prints as 03. Date's hour, minute and second getters
     * read local time, so a spinner at 9:05:00 gives "09:05:00" in both strings.
     */
    private void calculateDates() {
        spinnerDate = (Date) spinner.getValue();
        finDate = null;
        zaUpit = null;

        //Vracamo format za tampanje
        finDate = String.format("%02d.%02d.%d. %02d:%02d:%02d\n", date.getCalendar().get(Calendar.DATE), date.getCalendar().get(Calendar.MONTH) + 1, date.getCalendar().get(Calendar.YEAR), spinnerDate.getHours(), spinnerDate.getMinutes(), spinnerDate.getSeconds());
        //Vracamo format za upit
        zaUpit = String.format("%d-%02d-%02d %02d:%02d:%02d\n", date.getCalendar().get(Calendar.YEAR), date.getCalendar().get(Calendar.MONTH) + 1, date.getCalendar().get(Calendar.DATE), spinnerDate.getHours(), spinnerDate.getMinutes(), spinnerDate.getSeconds());

    }

    /**
     * Rebuilds text from the current mode and controls, then updates the preview. It has no return
     * value; callers read the text field.
     */
    private void refresh() {
        switch (tip) {
            case 0: {
                this.setTitle(Language.get("Svi normativi"));
                text = AsciiDocMaker.makeAllArticles();
                jComboSort.setVisible(false);
                break;
            }
            case 1: {
                this.setTitle(Language.get("Ispis stanja skladišta"));
                // Index 0 is the "all" entry: the tax id is 0 and grouping follows the checkbox.
                // Picking a specific group forces grouping on, whatever the checkbox says.
                if (jComboSort.getSelectedIndex() == 0) {
                    text = AsciiDocMaker.makeStorageOnDay(0, jCheckBoxTax.isSelected(), finDate, zaUpit, jCheckBoxDetailed.isSelected());
                } else {
                    // Items past index 0 are the TaxGroup objects added in the constructor, so the
                    // cast matches them, and their "id" attribute is passed as the filter.
                    int tax_id = ((TaxGroup) jComboSort.getSelectedItem()).getInteger("id");
                    text = AsciiDocMaker.makeStorageOnDay(tax_id, true, finDate, zaUpit, jCheckBoxDetailed.isSelected());
                }
                break;
            }
            case 2: {
               if(!retail){
                this.setTitle(Language.get("Ispis normativa sa cijenama"));
               }else{
                this.setTitle(Language.get("Lista artikala sa cijenama"));
               }
                int tax_id;
                    
                // Same index-0 rule as mode 1, but here both checkbox states are passed through
                // unchanged, even when a specific group is chosen.
                if (jComboSort.getSelectedIndex() != 0) {
                    tax_id = ((TaxGroup) jComboSort.getSelectedItem()).getInteger("id");
                }
                else
                {
                    tax_id = 0;
                    }
                    if(!retail){
                    text = AsciiDocMaker.makePriceList(tax_id, jCheckBoxTax.isSelected(), jCheckBoxABC.isSelected());
                } else {
                    text = AsciiDocMakerRetail.makeArticlePriceList(tax_id, jCheckBoxTax.isSelected(), jCheckBoxABC.isSelected());
                }
                break;
            }
        }

        // The printed text and the preview come from the same string; mkPreview only adapts it for
        // display.
        TxtPreview.setText(AsciiDocMaker.mkPreview(text));
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Every component is created before any is configured or laid out. The groups below refer
        // to all of them.
        jScrollPane1 = new JScrollPane();
        TxtPreview = new JTextArea();
        jLabel1 = new JLabel();
        jPanel1 = new JPanel();
        jLabelDate = new JLabel();
        jPanel2 = new JPanel();
        exit = new JButton();
        jCheckBoxTax = new JCheckBox();
        jCheckBoxDetailed = new JCheckBox();
        jLabel2 = new JLabel();
        jCheckBoxABC = new JCheckBox();
        print = new JButton();
        jComboSort = new JComboBox<>();
        jLabel5 = new JLabel();

        // Closing disposes the dialog. The constructor sets the same policy again.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        TxtPreview.setColumns(20);
        TxtPreview.setRows(5);
        TxtPreview.setName("TxtPreview"); // NOI18N
        jScrollPane1.setViewportView(TxtPreview);

        jLabel1.setFont(new Font("Tahoma", 0, 14)); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N

        jPanel1.setName("jPanel1"); // NOI18N

        jLabelDate.setFont(new Font("Tahoma", 0, 14)); // NOI18N
        jLabelDate.setText("Izaberite dan:");
        jLabelDate.setName("jLabelDate"); // NOI18N

        jPanel2.setName("jPanel2"); // NOI18N

        exit.setText("jButton2");
        exit.setName("exit"); // NOI18N

        jCheckBoxTax.setText("jCheckBoxTax");
        jCheckBoxTax.setName("jCheckBoxTax"); // NOI18N

        jCheckBoxDetailed.setText("jCheckBoxDetailed");
        jCheckBoxDetailed.setName("jCheckBoxDetailed"); // NOI18N

        jLabel2.setFont(new Font("Tahoma", 0, 14)); // NOI18N
        jLabel2.setText("Porezna grupa");
        jLabel2.setName("jLabel2"); // NOI18N

        jCheckBoxABC.setFont(new Font("Tahoma", 0, 14)); // NOI18N
        jCheckBoxABC.setText("Sortiraj po abecedi");
        jCheckBoxABC.setName("jCheckBoxABC"); // NOI18N

        print.setText("jButton1");
        print.setName("print"); // NOI18N

        // The single starting entry is the "all" choice that refresh treats as index 0. The
        // constructor appends tax groups after it.
        jComboSort.setModel(new DefaultComboBoxModel<>(new String[] { Language.get("Svi") }));
        // Caps the combo's maximum width at 73 while leaving its height unbounded.
        jComboSort.setMaximumSize(new Dimension(73, 32767));
        jComboSort.setName("jComboSort"); // NOI18N

        // jPanel2 stacks the three checkboxes, then a row with the tax-group label and combo, then
        // a row with the print and exit buttons. Only the exit button stretches horizontally.
        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jCheckBoxTax)
                    .addComponent(jCheckBoxABC, GroupLayout.PREFERRED_SIZE, 218, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jCheckBoxDetailed)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addComponent(print, GroupLayout.PREFERRED_SIZE, 219, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(exit, GroupLayout.DEFAULT_SIZE, 214, Short.MAX_VALUE))
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 116, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jComboSort, GroupLayout.PREFERRED_SIZE, 319, GroupLayout.PREFERRED_SIZE)))
                .addGap(14, 14, 14))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jCheckBoxDetailed)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(jCheckBoxTax)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(jCheckBoxABC)
                .addGap(18, 18, 18)
                .addGroup(jPanel2Layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jComboSort, GroupLayout.PREFERRED_SIZE, 38, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(jPanel2Layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(print, GroupLayout.PREFERRED_SIZE, 63, GroupLayout.PREFERRED_SIZE)
                    .addComponent(exit, GroupLayout.PREFERRED_SIZE, 66, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // jPanel1 places the day label at the top and jPanel2 at the bottom, with a stretchable
        // gap of at least 419 between them.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addContainerGap())
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabelDate)
                        .addGap(366, 366, 366))))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelDate)
                .addPreferredGap(ComponentPlacement.RELATED, 419, Short.MAX_VALUE)
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // Hint for the Esc and F4 shortcuts handled by the key dispatcher. Its text is replaced by
        // translate.
        jLabel5.setForeground(new java.awt.Color(102, 0, 51));
        jLabel5.setText("F4 - Ispis   Esc - Izlaz");
        jLabel5.setName("jLabel5"); // NOI18N

        // The content pane puts the preview scroll pane, at a fixed 367 width, on the left.
        // jPanel1 takes the remaining width, and the shortcut hint sits bottom-right.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 166, GroupLayout.PREFERRED_SIZE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 367, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addComponent(jLabel5, Alignment.TRAILING))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                    .addComponent(jPanel1, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jScrollPane1, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 693, Short.MAX_VALUE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jLabel5))
        );

        // Sizes the dialog to its preferred layout. The constructor then overrides this with
        // setSize according to the mode.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JTextArea TxtPreview;
    /**
     * Every click path ends in dispose. It is also clicked by the Esc key through the dispatcher.
     */
    private JButton exit;
    private JCheckBox jCheckBoxABC;
    private JCheckBox jCheckBoxDetailed;
    private JCheckBox jCheckBoxTax;
    /**
     * Raw type because it holds a String at index 0 and TaxGroup objects after it.
     */
    private JComboBox jComboSort;
    /**
     * Gets a font and a layout slot but no text in the code here.
     */
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel5;
    private JLabel jLabelDate;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JScrollPane jScrollPane1;
    /**
     * Triggers regenerate, send to print and close. F4 clicks it through the dispatcher.
     */
    private JButton print;
    // End of variables declaration//GEN-END:variables
}
