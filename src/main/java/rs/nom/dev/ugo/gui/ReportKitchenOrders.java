/*
 * Shows a dialog that totals the kitchen quantities sent for a chosen range of days, per product
 * and unit price, and lets the user print that summary. The constructor builds the widgets,
 * registers a global key dispatcher, wires both date pickers to refresh, and calls refresh once so
 * the preview starts with today's figures. Each later date change queries the database again and
 * rewrites the preview text. The print button sends that preview text, while Alt+P runs
 * printAlternativeReport, which queries by item date and prints without touching the preview. Both
 * print paths then close the dialog through the exit button, which also unregisters the
 * dispatcher.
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
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

import org.javalite.activejdbc.Base;
import org.jdesktop.swingx.JXDatePicker;

import rs.nom.dev.ugo.UgoConfig;
import rs.nom.dev.ugo.print.UgoPrintClient;
import rs.nom.dev.ugo.util.Language;
import rs.nom.dev.ugo.util.Region;

public class ReportKitchenOrders extends JDialog {

    /**
     * Registered with the global KeyboardFocusManager, so it receives key events from every window
     * of the application until it is removed; both the exit button and windowClosing remove it.
     */
    private KeyEventDispatcher dispi;

    String text = null;  

    /**
     * initComponents must run first because every widget field is null until it has run; the
     * labels set next replace the fixed texts it assigns.
     */
    public ReportKitchenOrders(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
                
        jButtonPrint.setText(Language.get("Ispis"));
        jButtonExit.setText(Language.get("Izlaz"));
        getContentPane().setBackground(new Color(245, 244, 231));
        setTitle(Language.get("Naruceno u kuhinji"));

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // custom key listener 
        dispi = new KeyEventDispatcher() {

            @Override
            public boolean dispatchKeyEvent(KeyEvent e) {

                // Only KEY_PRESSED acts, so one press of Escape or Alt+P fires once and not again
                // on release. Returning false lets every key event continue to its normal target,
                // so typing in the date pickers still works.
                switch (e.getKeyCode()) {
                    case KeyEvent.VK_ESCAPE:
                        if (e.getID() == KeyEvent.KEY_PRESSED) {
                            jButtonExit.doClick();
                        }
                        break;
                    case KeyEvent.VK_P:
                        if (e.getID() == KeyEvent.KEY_PRESSED && e.isAltDown()) {
                            printAlternativeReport();
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        };

        // The dispatcher is added only once it exists. The listener below removes it when the
        // window is closed from the title bar, because disposing the dialog does not unregister a
        // global dispatcher.
        KeyboardFocusManager.getCurrentKeyboardFocusManager()
                .addKeyEventDispatcher(dispi);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent we) {
                KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
            }
        });

        // A monospaced font keeps the fixed-width columns built in refresh aligned. The area is
        // read-only because print sends its text exactly as shown.
        TxtPreview.setFont(new Font("Monospaced", Font.PLAIN, 13));
        TxtPreview.setEditable(false);
        TxtPreview.setLineWrap(true);

        // Both pickers start at today, so the first refresh covers a single day. Each picker gets
        // its own Refresh action, so a change to either date runs the query again.
        jXDatePickerFrom.setDate(Calendar.getInstance().getTime());
        jXDatePickerFrom.setFormats(new SimpleDateFormat("dd.MM.yyyy"));
        jXDatePickerFrom.addActionListener(new Refresh());

        jXDatePickerTo.setDate(Calendar.getInstance().getTime());
        jXDatePickerTo.setFormats(new SimpleDateFormat("dd.MM.yyyy"));
        jXDatePickerTo.addActionListener(new Refresh());

        jButtonPrint.addActionListener(new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                // The preview text is printed followed by a fixed suffix line. Clicking exit
                // afterwards reuses its cleanup, so the dispatcher is removed here too.
                UgoPrintClient.sendToPrint(TxtPreview.getText() + "@@C\n");

                jButtonExit.doClick();
            }
        });


        jButtonExit.addActionListener(new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                // The dispatcher is removed before dispose; otherwise Escape or Alt+P pressed in
                // another window would still call into this disposed dialog.
                KeyboardFocusManager.getCurrentKeyboardFocusManager()
                        .removeKeyEventDispatcher(dispi);
                dispose();
            }
        });

        // Fills the preview before the dialog is first shown.
        refresh();

    }

    /**
     * Rebuilds the whole preview from the database for the picked range. If either date is cleared
     * it returns early, and the previous preview text stays.
     */
    private void refresh() {
        if (jXDatePickerFrom.getDate() == null || jXDatePickerTo.getDate() == null) {
            return; // a cleared date: nothing to report
        }

        // cal from
        Calendar from = Calendar.getInstance();
        from.setTime(jXDatePickerFrom.getDate());
        // Moving from to the start of its day and to to the end of its day makes the range include
        // both picked days. Picking the same day twice therefore queries 00:00:00 through 23:59:59
        // of that day.
        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);

        // cal to
        Calendar to = Calendar.getInstance();
        to.setTime(jXDatePickerTo.getDate());
        to.set(Calendar.HOUR_OF_DAY, 23);
        to.set(Calendar.MINUTE, 59);
        to.set(Calendar.SECOND, 59);

        String dfrom = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(from.getTime());
        String dto = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(to.getTime());

        String sql = "";
        sql += " SELECT ";
        sql += "    products.`name` as pname, ";
        sql += "    SUM(amount_sent) as qty, ";
        // bprice is a unit price, because price holds the line amount: a price of 12.00 with
        // amount 3 gives 4.00. Grouping by product_id and bprice gives one product sold at two
        // unit prices two rows. If amount_sent sums to 5 at 4.00, total is 20.00.
        sql += "    (sale_items.price/sale_items.amount) as bprice, ";
        sql += "    SUM(amount_sent)*(sale_items.price/sale_items.amount) as total ";
        sql += " FROM sale_items ";
        sql += "    LEFT JOIN sales ON sales.id=sale_items.sale_id ";
        sql += "    LEFT JOIN products ON products.id=sale_items.product_id ";
        sql += " WHERE ";
        // Only items with something sent are counted, and the date filter uses the date of the
        // joined sale.
        sql += "    sale_items.amount_sent>0 ";
        sql += "    AND sales.date>='" + dfrom + "' ";
        sql += "    AND sales.date<='" + dto + "' ";
        sql += " GROUP BY product_id, bprice ";
        // Rows are sorted by name, and a name with several unit prices lists its higher price
        // first.
        sql += " ORDER BY pname ASC, bprice DESC ";

        List<Map> result = Base.findAll(sql);


        StringBuilder sb = new StringBuilder();
        sb.append(Language.get("Naruceno u kuhinji")).append("\n\n");
        sb.append(Language.get("Za period")).append(": ");
        sb.append(new SimpleDateFormat("dd.MM.yyyy").format(from.getTime())).append(" - ");
        sb.append(new SimpleDateFormat("dd.MM.yyyy").format(to.getTime())).append("\n\n");
        String header = "";
        String footer = "";
        // Only HR and CZ set a header and footer. For any other region both stay empty, so the
        // header adds nothing and the footer format yields an empty string.
        switch(UgoConfig.REGION) {
            case HR:
                header = "Opis                Kol.  Cijena  Ukupno\n";
                footer = "Ukupna potrosnja kn: %19.2f";
                break;
            case CZ:
                header = "Popis               Počet Cena    Total \n";
                footer = "Total czk: %29.2f";
                break;
        }
        sb.append(header);
        sb.append("========================================\n");

        BigDecimal total = BigDecimal.ZERO;
        for (Map r : result) {
            // Each row is 40 characters wide, matching the rule lines: the name padded or cut to
            // 17, a space, the quantity in 6, then unit price and total in 8 each.
            sb.append(String.format("%-17.17s %6.2f%8.2f%8.2f\n",
                    r.get("pname"), r.get("qty"), r.get("bprice"), r.get("total")));
            // The grand total sums the row totals. The cast requires the database driver to return
            // total as a BigDecimal, or a ClassCastException is thrown.
            total = total.add((BigDecimal) r.get("total"));
        }

        sb.append("========================================\n");
        // Each footer prefix plus its field width also comes to 40 characters, so the grand total
        // ends in the same column as the row totals.
        sb.append(String.format(footer, total)).append("\n");

        TxtPreview.setText(sb.toString());
    }


    /**
     * Prints the same layout as refresh straight to the printer, but filters on sale_items.date
     * instead of the sale's date, so the sales table is not joined. The preview is left unchanged
     * and the dialog closes afterwards. Nothing is printed if either date is cleared.
     */
    private void printAlternativeReport() {
        if (jXDatePickerFrom.getDate() == null || jXDatePickerTo.getDate() == null) {
            return; // a cleared date: nothing to report
        }

        // cal from
        Calendar from = Calendar.getInstance();
        from.setTime(jXDatePickerFrom.getDate());
        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);

        // cal to
        Calendar to = Calendar.getInstance();
        to.setTime(jXDatePickerTo.getDate());
        to.set(Calendar.HOUR_OF_DAY, 23);
        to.set(Calendar.MINUTE, 59);
        to.set(Calendar.SECOND, 59);

        String dfrom = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(from.getTime());
        String dto = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(to.getTime());

        String sql = "";
        sql += " SELECT ";
        sql += "    products.`name` as pname, ";
        sql += "    SUM(amount_sent) as qty, ";
        sql += "    (sale_items.price/sale_items.amount) as bprice, ";
        sql += "    SUM(amount_sent)*(sale_items.price/sale_items.amount) as total ";
        sql += " FROM sale_items ";
        sql += "    LEFT JOIN products ON products.id=sale_items.product_id ";
        sql += " WHERE ";
        sql += "    sale_items.amount_sent>0 ";
        sql += "    AND sale_items.date>='" + dfrom + "' ";
        sql += "    AND sale_items.date<='" + dto + "' ";
        sql += " GROUP BY product_id, bprice ";
        sql += " ORDER BY pname ASC, bprice DESC ";

        List<Map> result = Base.findAll(sql);

        StringBuilder sb = new StringBuilder();
        sb.append(Language.get("Naruceno u kuhinji")).append("\n\n");
        sb.append(Language.get("Za period")).append(": ");
        sb.append(new SimpleDateFormat("dd.MM.yyyy").format(from.getTime())).append(" - ");
        sb.append(new SimpleDateFormat("dd.MM.yyyy").format(to.getTime())).append("\n\n");
        // Here the header and footer depend on a CZ check alone, so every region other than CZ,
        // not only HR, gets the HR texts. In refresh, other regions get none.
        sb.append(Region.CZ.equals(UgoConfig.REGION) ? "Popis               Počet Cena    Total \n" : "Opis                Kol.  Cijena  Ukupno\n");
        sb.append("========================================\n");

        BigDecimal total = BigDecimal.ZERO;

        for (Map r : result) {

            sb.append(String.format("%-17.17s %6.2f%8.2f%8.2f\n",
                    r.get("pname"), r.get("qty"), r.get("bprice"), r.get("total")));

            total = total.add((BigDecimal) r.get("total"));

        }


        sb.append("========================================\n");
        sb.append(String.format(Region.CZ.equals(UgoConfig.REGION) ? "Total czk: %29.2f" : "Ukupna potrosnja kn: %19.2f", total)).append("\n");


        // Uses the same suffix as the print button, then closes the dialog through exit so the
        // dispatcher is removed.
        UgoPrintClient.sendToPrint(sb.toString() + "@@C\n");

        jButtonExit.doClick();

    }

    /**
     * Action shared by both pickers; it only calls refresh, and the name passed to super is just
     * the action's label.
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
        // not being null once this method returns.
        jScrollPane2 = new JScrollPane();
        TxtPreview = new JTextArea();
        jXDatePickerFrom = new JXDatePicker();
        jXDatePickerTo = new JXDatePicker();
        jButtonPrint = new JButton();
        jButtonExit = new JButton();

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

        // The preview sits on the left at 354 by 471 pixels. An 18-pixel gap follows, then a
        // column with the two 139-wide date pickers side by side above the 281-wide, 68-high print
        // and exit buttons. A flexible gap pushes exit to the bottom.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane2, GroupLayout.PREFERRED_SIZE, 354, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jXDatePickerFrom, GroupLayout.PREFERRED_SIZE, 139, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jXDatePickerTo, GroupLayout.PREFERRED_SIZE, 139, GroupLayout.PREFERRED_SIZE))
                    .addComponent(jButtonPrint, GroupLayout.PREFERRED_SIZE, 281, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonExit, GroupLayout.PREFERRED_SIZE, 281, GroupLayout.PREFERRED_SIZE))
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
    private JButton jButtonExit;
    private JButton jButtonPrint;
    private JScrollPane jScrollPane2;
    private JXDatePicker jXDatePickerFrom;
    private JXDatePicker jXDatePickerTo;
}
