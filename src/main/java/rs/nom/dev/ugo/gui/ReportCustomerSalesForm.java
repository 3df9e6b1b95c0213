/*
 * Shows a dialog that builds a text report of sales made to customers over a chosen date range and
 * can send that report to the printer. The constructor wires every control so that any change to
 * the dates, the customer choice or the loyalty filter calls refresh. refresh builds one SQL query
 * from the current control state, runs it through Base.findAll, formats the rows as fixed-width
 * text and writes the result into the preview area. The retail flag, fixed at construction,
 * decides which item, product and id columns the query uses.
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
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.WindowConstants;

import org.javalite.activejdbc.Base;
import org.jdesktop.swingx.JXDatePicker;

import rs.nom.dev.ugo.Kasa;
import rs.nom.dev.ugo.UgoConfig;
import rs.nom.dev.ugo.models.Customer;
import rs.nom.dev.ugo.models.User;
import rs.nom.dev.ugo.print.UgoPrintClient;
import rs.nom.dev.ugo.util.Language;

public class ReportCustomerSalesForm extends JDialog {

    /**
     * Kept in a field so the same instance can be removed later. It is registered with the
     * application-wide focus manager, so it stays active after the dialog closes unless it is
     * removed.
     */
    private KeyEventDispatcher dispi;
    Kasa kasa = null;
    boolean retail = false;
    User user = null;
    String text = null;

    /**
     * Loaded once, in the same order as the combo box items, so a combo index maps straight to a
     * list index in refresh.
     */
    List<Customer> customers;
    /**
     * Creates new form ReportCustomerSalesForm
     */
    public ReportCustomerSalesForm(Frame parent, boolean modal,Kasa kasa,boolean retail,User user) {
        super(parent, modal);
        // Must run first, because every control used below is created there.
        initComponents();
        // These texts replace the fixed labels set in initComponents.
        jCheckBoxAllCustomers.setText(Language.get("Svi kupci"));
        jButtonPrint.setText(Language.get("Ispis"));
        jButtonExit.setText(Language.get("Izlaz"));
        
        jCheckBoxLoyalityOnly.setText(Language.get("Samo Loyality"));
        // Only one of kasa and user is stored, depending on retail; the other stays null.
        this.retail = retail;
        if(!retail){
            this.kasa = kasa; 
        } else {
            this.user = user;
        }
        
        getContentPane().setBackground(new java.awt.Color(245,244,231));
        setTitle(Language.get("Promet po kupcima"));
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        
          dispi = new KeyEventDispatcher() {
           @Override
           public boolean dispatchKeyEvent(KeyEvent e) {
               switch ( e.getKeyCode() ) {
                 // Handle Escape
                 case KeyEvent.VK_ESCAPE:
                    // Escape arrives as both a pressed and a released event with the same key
                    // code, so checking the ID clicks Exit once per key press.
                    if ( e.getID() == KeyEvent.KEY_PRESSED ) {
                        jButtonExit.doClick();
                    }
                    break;
                 default:
                   break;
               }
               // Returning false lets the key event continue to the focused component as usual.
               return false;
           }
          };
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
        // Closing through the window frame skips jButtonExit, so the dispatcher is removed here as
        // well.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent we) {
                KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
            }
        });
        
        TxtPreview.setFont(new Font("Monospaced", Font.PLAIN, 13));
        TxtPreview.setEditable(false);
        TxtPreview.setLineWrap(true);
       
        // The combo is filled before its listener is attached, so adding items does not trigger a
        // refresh for each customer.
        customers = Customer.findAll();
        for(Customer c: customers){
            jComboBoxCustomers.addItem(c.getString("name"));
        }
        
        // Starts disabled because "all customers" is selected by default below.
        jComboBoxCustomers.setEnabled(false);
        jComboBoxCustomers.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // JComboBox uses this action command for selection changes, so edit events are
                // ignored.
                if ("comboBoxChanged".equals(e.getActionCommand())) {
                   refresh();
                }
            }
        });
        
        // Both pickers start on today, so the first report covers the current day.
        jXDatePickerFrom.setDate(Calendar.getInstance().getTime());
        jXDatePickerFrom.setFormats(new SimpleDateFormat("dd.MM.yyyy"));
        jXDatePickerFrom.addActionListener(new Refresh());

        jXDatePickerTo.setDate(Calendar.getInstance().getTime());
        jXDatePickerTo.setFormats(new SimpleDateFormat("dd.MM.yyyy"));
        jXDatePickerTo.addActionListener(new Refresh());

        jCheckBoxAllCustomers.setSelected(true);
        jCheckBoxAllCustomers.addActionListener(new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The combo is usable only when a single customer is wanted. The report is rebuilt
                // either way, because the query filter changes.
                jComboBoxCustomers.setEnabled(!jCheckBoxAllCustomers.isSelected());
                refresh();
            }
        });

        jButtonPrint.addActionListener(new AbstractAction(){
            public void actionPerformed(ActionEvent ae){
                // Prints exactly what the preview shows, followed by a fixed marker line, and then
                // closes the dialog.
                UgoPrintClient.sendToPrint(TxtPreview.getText()+ "@@C\n");
                jButtonExit.doClick();
                }
        });
        
        jButtonExit.addActionListener(new AbstractAction(){
            public void actionPerformed(ActionEvent ae){
                // Removing the dispatcher before dispose stops Escape from reaching a closed
                // dialog.
                KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
                dispose();
                }
        });
        
        jCheckBoxLoyalityOnly.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                refresh();
            }
        });
        
        // Hides the filter when loyalty is off globally. refresh checks the same flag, so a stale
        // checkbox state cannot filter the report.
        if(!UgoConfig.readBoolGlobal("loyality")){
            jCheckBoxLoyalityOnly.setVisible(false);
        }
                        
        // Builds the first report once all controls hold their initial values.
        refresh();
        
    }
   

    
    /**
     * Rebuilds the whole report from the current control state. It does nothing when either picker
     * has been cleared.
     */
    private void refresh(){
        if (jXDatePickerFrom.getDate() == null || jXDatePickerTo.getDate() == null) {
            return; // a cleared date: nothing to report
        }
        boolean allCustomers = jCheckBoxAllCustomers.isSelected();
        
        // The range covers whole days: from starts at 00:00:00 and to ends at 23:59:59. Picking
        // the same day in both pickers therefore reports that entire day.
        Calendar from = Calendar.getInstance();
        from.setTime(jXDatePickerFrom.getDate());
        from.set(Calendar.HOUR_OF_DAY,0);
        from.set(Calendar.MINUTE,0);
        from.set(Calendar.SECOND,0);

        Calendar to = Calendar.getInstance();
        to.setTime(jXDatePickerTo.getDate());
        to.set(Calendar.HOUR_OF_DAY,23);
        to.set(Calendar.MINUTE,59);
        to.set(Calendar.SECOND,59);
        
        // This is the text form that sales.date is compared against in the query.
        String dfrom = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(from.getTime());
        String dto = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(to.getTime());
        
        // No selection when there are no customers
        Customer customer = jComboBoxCustomers.getSelectedIndex() < 0 ? null : customers.get(jComboBoxCustomers.getSelectedIndex());
        
        String tableName="";
        String productsTable="";
        String idName = "";
        // Retail sales read retail_items joined to articles by article_id; other sales read
        // sale_items joined to products by product_id.
        if(retail){
            tableName = "retail_items";
            productsTable = "articles";
            idName = "article_id";
        } else {
            tableName = "sale_items";
            productsTable = "products";
            idName = "product_id";
        }
       
        String sql = "";

        sql = "SELECT ";
        sql += "  "+idName+", ";
        sql += "  name as product_name, ";
        sql += "  SUM("+tableName+".amount) as qty, ";
        // This is the unit price after discount. For example, a base_price of 200 with
        // discount_percent 10 gives 200*90/100 = 180.
        sql += "  base_price*(100-discount_percent)/100 as sold_at, ";
        sql += "  SUM("+tableName+".price) as total ";
        sql += " FROM "+tableName;
        sql += "  LEFT JOIN sales ON sales.id="+tableName+".sale_id ";
        sql += "  LEFT JOIN "+productsTable+" ON "+productsTable+".id="+tableName+"."+idName+" ";
        // 1=1 gives a fixed start, so each optional condition can be appended ending in AND, ahead
        // of the customer condition that follows.
        sql += " WHERE 1=1 AND ";
        
        if(UgoConfig.readBoolGlobal("loyality") && jCheckBoxLoyalityOnly.isSelected()){
             sql +=" "+tableName+".is_loyality=1 AND ";
        }
         
        // "All customers" means any sale linked to some customer. With no customers loaded, the
        // single-customer filter compares to NULL, which SQL treats as not true, so no rows match.
        if(allCustomers){
            sql += "  sales.`customer_id` IS NOT NULL ";
        } else {
            sql += "  sales.`customer_id`="+(customer == null ? "NULL" : customer.getInteger("id"));
        }
        sql += "  AND sales.date>='"+dfrom+"' ";
        sql += "  AND sales.date<='"+dto+"' ";
        // Grouping by both the id and sold_at gives one line per product and price. A product sold
        // at two discount levels therefore appears twice.
        sql += " GROUP BY "+idName+", sold_at ";
        // Drops product lines whose summed amount is zero.
        sql += " HAVING qty<>0";
        sql += " ORDER BY product_name ASC ";
        List<Map> result = Base.findAll(sql);
        
        String header = "";
        String footer = "";
        // Only HR and CZ set a header and footer. For any other region both stay empty, and the
        // footer line formats to an empty string.
        switch(UgoConfig.REGION){
            case HR:
                header = "Opis                Kol.  Cijena  Ukupno\n";
                footer = "Ukupna potrosnja kn: %19.2f";
                break;
            case CZ:
                header = "Popis               Počet Cena    Total \n";
                footer = "Total czk: %29.2f";
                break;
        }
        
        StringBuilder sb = new StringBuilder();
        
        if(allCustomers){
              sb.append(Language.get("Promet po Kupcima"));
        } else {
              // With no customer selected, only the label is printed, followed by an empty name.
              sb.append(Language.get("Promet po Kupcu")+":\n");
              sb.append(customer == null ? "" : customer.get("name"));
        }
        
        sb.append("\n\n");
        sb.append(Language.get("Za period")+": ");
        sb.append(new SimpleDateFormat("dd.MM.yyyy").format(from.getTime()));
        sb.append(" - ");
        sb.append(new SimpleDateFormat("dd.MM.yyyy").format(to.getTime()));
        sb.append("\n\n");
        sb.append(header);
        sb.append("========================================\n");
        // The grand total is summed in Java from the per-line totals rather than taken from the
        // query.
        BigDecimal total = BigDecimal.ZERO;
        for(Map r: result){
            // Each line is 40 characters wide: a name padded or cut to 17, one space, then qty in
            // 6, price in 8 and total in 8. This matches the 40-character separator lines.
            sb.append(String.format("%-17.17s %6.2f%8.2f%8.2f\n",r.get("product_name"),r.get("qty"),r.get("sold_at"),r.get("total")));
            // Assumes the database returns the total column as BigDecimal, because it is cast
            // directly.
            total = total.add((BigDecimal)r.get("total"));
        }
        
        sb.append("========================================\n");
        // Both footers also come to 40 characters. For example, "Ukupna potrosnja kn: " is 21
        // characters and %19.2f fills the remaining 19.
        sb.append(String.format(footer,total));
        sb.append("\n");
        
        TxtPreview.setText(sb.toString());
    }
        
    /**
     * Shared listener for both date pickers, so any date change rebuilds the report.
     */
    class Refresh extends AbstractAction{
        public Refresh() {
            super("Refresh");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
           refresh();
        }
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
   // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
   private void initComponents() {

      // Creates the controls and lays them out, with the preview on the left and the filters and
      // buttons stacked on the right.
      jScrollPane2 = new JScrollPane();
        TxtPreview = new JTextArea();
        jComboBoxCustomers = new JComboBox<String>();
        jXDatePickerFrom = new JXDatePicker();
        jXDatePickerTo = new JXDatePicker();
        jButtonExit = new JButton();
        jCheckBoxAllCustomers = new JCheckBox();
        jButtonPrint = new JButton();
        jCheckBoxLoyalityOnly = new JCheckBox();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        jScrollPane2.setName("jScrollPane2"); // NOI18N

        TxtPreview.setColumns(20);
        TxtPreview.setRows(5);
        TxtPreview.setName("TxtPreview"); // NOI18N
        jScrollPane2.setViewportView(TxtPreview);

        jComboBoxCustomers.setName("jComboBoxCustomers"); // NOI18N

        jXDatePickerFrom.setName("jXDatePickerFrom"); // NOI18N

        jXDatePickerTo.setName("jXDatePickerTo"); // NOI18N

        jButtonExit.setBackground(new Color(255, 72, 0, 255));
        jButtonExit.setFont(new Font("Dialog", 0, 18)); // NOI18N
        jButtonExit.setForeground(new Color(255, 255, 255, 255));
        jButtonExit.setText("Izlaz");
        jButtonExit.setName("jButtonExit"); // NOI18N

        jCheckBoxAllCustomers.setText("Svi kupci");
        jCheckBoxAllCustomers.setName("jCheckBoxAllCustomers"); // NOI18N

        jButtonPrint.setBackground(new Color(92, 151, 70, 255));
        jButtonPrint.setFont(new Font("Dialog", 0, 18)); // NOI18N
        jButtonPrint.setForeground(new Color(255, 255, 255, 255));
        jButtonPrint.setText("Ispis");
        jButtonPrint.setName("jButtonPrint"); // NOI18N

        jCheckBoxLoyalityOnly.setText("Samo Loyality");
        jCheckBoxLoyalityOnly.setName("jCheckBoxLoyalityOnly"); // NOI18N

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane2, GroupLayout.PREFERRED_SIZE, 354, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jButtonExit, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 281, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jCheckBoxAllCustomers)
                        .addPreferredGap(ComponentPlacement.RELATED, 123, Short.MAX_VALUE)
                        .addComponent(jCheckBoxLoyalityOnly))
                    .addComponent(jComboBoxCustomers, 0, 281, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jXDatePickerFrom, GroupLayout.PREFERRED_SIZE, 139, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(jXDatePickerTo, GroupLayout.DEFAULT_SIZE, 124, Short.MAX_VALUE))
                    .addComponent(jButtonPrint, GroupLayout.DEFAULT_SIZE, 281, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.TRAILING, false)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(jCheckBoxAllCustomers)
                            .addComponent(jCheckBoxLoyalityOnly))
                        .addGap(18, 18, 18)
                        .addComponent(jComboBoxCustomers, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(jXDatePickerFrom, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jXDatePickerTo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGap(45, 45, 45)
                        .addComponent(jButtonPrint, GroupLayout.PREFERRED_SIZE, 68, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonExit, GroupLayout.PREFERRED_SIZE, 68, GroupLayout.PREFERRED_SIZE))
                    .addComponent(jScrollPane2, Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 471, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Sizes the dialog from the layout's preferred sizes.
        pack();
    }// </editor-fold>//GEN-END:initComponents
    
   private JButton jButtonExit;
   private JButton jButtonPrint;
   private JCheckBox jCheckBoxAllCustomers;
   private JCheckBox jCheckBoxLoyalityOnly;
   /**
    * Holds customer names as plain strings. Selected indexes are resolved back to Customer objects
    * through the customers list.
    */
   private JComboBox jComboBoxCustomers;
   private JScrollPane jScrollPane2;
   private JTextArea TxtPreview;
   private JXDatePicker jXDatePickerFrom;
   private JXDatePicker jXDatePickerTo;
}
