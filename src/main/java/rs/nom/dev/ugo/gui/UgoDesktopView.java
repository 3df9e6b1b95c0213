/*
 * Runs one register's main Swing window around a shared Kasa: a table chooser, product group and
 * product touch buttons, an order JTable whose model is the selected UTable, and a grid of action
 * buttons that function keys can also press. Each change to an order line goes through a public
 * method (naruci, promijeniKolicinu, postaviKolicinu, obrisi, popust, postaviSlijed). That method
 * checks configuration flags and rights, changes the UTable, then notifies the Kasa observers, and
 * update redraws everything through showTable. Modal dialogs are wrapped in removeDispi and
 * addDispi so the global key dispatcher does not press buttons while a dialog is open. Billing
 * runs mozeNaplata and then prodaj, and the report menu asks for a period and a waiter before
 * showing the text in a preview dialog. The kasa field is static, so getUser and the static
 * helpers see the register of the most recently built view.
 */
package rs.nom.dev.ugo.gui;

import com.melvinix.tables.TableSelector;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.table.DefaultTableModel;

import org.javalite.activejdbc.Base;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.SingleFrameApplication;

import rs.nom.dev.tsk.TSKTableCellEditor;
import rs.nom.dev.tsk.TSKTableTextCellEditor;
import rs.nom.dev.ugo.Kasa;
import rs.nom.dev.ugo.UgoConfig;
import rs.nom.dev.ugo.models.ControlNs;
import rs.nom.dev.ugo.models.PaymentType;
import rs.nom.dev.ugo.models.Printer;
import rs.nom.dev.ugo.models.Product;
import rs.nom.dev.ugo.models.ProductPrilog;
import rs.nom.dev.ugo.models.Sale;
import rs.nom.dev.ugo.models.SaleItem;
import rs.nom.dev.ugo.models.Slijed;
import rs.nom.dev.ugo.models.User;
import rs.nom.dev.ugo.print.AsciiDocMaker;
import rs.nom.dev.ugo.print.UgoPrintClient;
import rs.nom.dev.ugo.umodels.UProductGroup;
import rs.nom.dev.ugo.umodels.UTable;
import rs.nom.dev.ugo.util.Language;
import rs.nom.dev.ugo.util.MsgBox;
import rs.nom.dev.ugo.util.Observable;
import rs.nom.dev.ugo.util.Observer;
import rs.nom.dev.ugo.util.Utils;
import rs.nom.dev.ugo.util.WrapLayout;

/**
 * The restaurant's main window: tables, touch buttons of the products, the
 * selected table's order, kitchen tickets, pre-bills and bills.
 */
public class UgoDesktopView extends FrameView implements Observer {

    /**
     * Static and public; initComponents creates it and logout sets it back to null, so any code
     * reaching it after a logout finds null.
     */
    public static JLabel jLabelAkcijskeCene;

    /**
     * Static, so every instance shares one register; each constructor call replaces it, and
     * getUser reads it without needing a view.
     */
    private static Kasa kasa;

    private final SingleFrameApplication app;
    /**
     * The operator name shown in the top label; it is also passed to the product forms and to the
     * supplier search of the R1 payment.
     */
    private final String imeKonobara;
    /**
     * Read once from the application.silent system property. When it is set, the view installs no
     * key dispatcher, starts no clock, shows no report dialogs, skips the payment notice and opens
     * no Login window after logout.
     */
    private final boolean silent;

    /**
     * Installed on the global KeyboardFocusManager, so it sees key presses from every window; it
     * is also handed to the numeric cell editor and to MsgBox.
     */
    KeyEventDispatcher dispi;
    Timer clockTimer;
    /**
     * Blinks the OFFLINE label while offline mode is on; it is created in initMenus and started or
     * stopped by the offline menu item.
     */
    Timer offlineBlinkTimer;
    /**
     * Numeric touch pad editor for the quantity column (index 1); its value comes back through the
     * table's setValueAt override.
     */
    private TSKTableCellEditor numEditor;
    /**
     * Text editor for the comment column (index 6).
     */
    private TSKTableTextCellEditor textEditor;

    public JTable jTableOrders;
    private JLabel jLabelStol;
    JLabel jLabelSumPrice;
    private JLabel jLabelUser;
    private JLabel jLabelTime;
    JLabel jLabelWarrning;
    private JLabel jLabelOffline;
    private JLabel jLabelLastSaleAmount;
    private JPanel jPanelGroups;
    JPanel jPanelProducts;
    private JPanel mainPanel;
    private JMenuBar menuBar;
    private JCheckBoxMenuItem jCheckBoxMenuItemOffline;

    JButton jButtonStol;
    JButton jButtonPlus;
    JButton jButtonMinus;
    JButton jButtonKolicina;
    JButton jButtonDel;
    JButton jButtonPopust;
    JButton jButtonSlijed;
    JButton jButtonDetalji;
    JButton jButtonKomentar;
    JButton jButtonNN;
    JButton jButtonNS;
    JButton jButtonCash;
    JButton jButtonCards;
    JButton jButtonR1;
    JButton jButtonPR;
    JButton jButtonLadica;
    JButton jButtonLogout;

    /**
     * Returns null when no view has been constructed yet, because kasa starts out null.
     */
    public static User getUser() {
        return kasa == null ? null : kasa.getUser();
    }

    public UgoDesktopView(SingleFrameApplication app, Kasa kasa, String imeKonobara) {
        // The steps run in a set order: initComponents builds every button before the dispatcher
        // is defined (the dispatcher clicks them). The editors need dispi, so they come after it,
        // and installEditors and showTable need the editors.
        super(app);
        this.app = app;
        UgoDesktopView.kasa = kasa;
        this.imeKonobara = imeKonobara;
        // Any value other than "yes", in any letter case, leaves silent false, including a missing
        // property.
        silent = "yes".equalsIgnoreCase(System.getProperty("application.silent"));

        // The frame title joins the translated word, the register number and the UGO_VER constant.
        setFrame(new JFrame(Language.get("Kasa") + " " + kasa.broj + UgoConfig.UGO_VER));
        // DISPOSE_ON_CLOSE disposes only this frame; the windowClosing listener below routes every
        // close through logout.
        getFrame().setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        initComponents();

        dispi = new KeyEventDispatcher() {
            @Override
            public boolean dispatchKeyEvent(KeyEvent e) {
                // Only key presses are handled, and only while this frame is active, no table cell
                // is being edited (so typed keys reach the cell editor) and the database is not in
                // restricted mode; anything else returns false and passes the event on.
                if (e.getID() != KeyEvent.KEY_PRESSED || !getFrame().isActive() || jTableOrders.isEditing() || UgoDesktop.restricted) {
                    return false;
                }
                JButton b = null;
                switch (e.getKeyCode()) {
                    case KeyEvent.VK_F1: b = jButtonLadica; break;
                    case KeyEvent.VK_F5: b = jButtonR1; break;
                    case KeyEvent.VK_F7: b = jButtonPopust; break;
                    case KeyEvent.VK_F8: b = jButtonCash; break;
                    case KeyEvent.VK_F10: b = jButtonPR; break;
                    // INSERT is the one key not tied to a button: it runs the search action
                    // directly and consumes the event.
                    case KeyEvent.VK_INSERT:
                        new SearchOrderAction().actionPerformed(null);
                        e.consume();
                        return true;
                    case KeyEvent.VK_DELETE: b = jButtonDel; break;
                    case KeyEvent.VK_HOME: b = jButtonKomentar; break;
                    case KeyEvent.VK_END: b = jButtonCards; break;
                    case KeyEvent.VK_ADD: b = jButtonPlus; break;
                    case KeyEvent.VK_SUBTRACT: b = jButtonMinus; break;
                    // Keys without a mapping return false, so normal focus handling still receives
                    // them.
                    default:
                        return false;
                }
                // doClick runs the same action as a touch on the button; a disabled button's model
                // ignores the press, so a key does nothing while its button is disabled.
                b.doClick();
                e.consume();
                return true;
            }
        };

        // the order table: its model is the selected table, edited on the touch pads
        numEditor = new TSKTableCellEditor(kasa, dispi);
        // Both editors are created once and re-installed by installEditors each time the table
        // model changes.
        textEditor = new TSKTableTextCellEditor(kasa);
        installEditors();
        // Shows the empty layout or the table the register already has selected.
        showTable();

        // Registers on the register and on its tables, so every notifyObservers call made by the
        // methods below reaches update and redraws the view.
        kasa.addObserver(this);
        kasa.addTablesObserver(this);

        // Closing the window by any route (title bar, menu item, logout button) ends in logout.
        getFrame().addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent we) {
                logout();
            }
        });

        // The label shows the total of the newest sale by date; with no sales at all the label
        // stays empty.
        Sale lastSale = Sale.first("ORDER BY `date` DESC");
        if (lastSale != null) {
            jLabelLastSaleAmount.setText(Language.get("Zadnji račun") + ": " + String.format("%.2f", lastSale.getBigDecimal("price")));
        }

        // In silent mode no keys are caught and no clock runs.
        if (!silent) {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
            // Ticks every 1000 ms and writes the current time as day.month.year
            // hours:minutes:seconds.
            clockTimer = new Timer(1000, new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    jLabelTime.setText(new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date()));
                }
            });
            clockTimer.start();
        }
    }

    /**
     * JTable rebuilds its columns whenever setModel is called, which drops custom editors and
     * widths, so this must run after every model change. Column 1 is the quantity, column 6 the
     * comment, and column 0 gets the widest width.
     */
    private void installEditors() {
        jTableOrders.getColumnModel().getColumn(1).setCellEditor(numEditor);
        jTableOrders.getColumnModel().getColumn(6).setCellEditor(textEditor);
        jTableOrders.getColumnModel().getColumn(0).setPreferredWidth(260);
        jTableOrders.getColumnModel().getColumn(6).setPreferredWidth(160);
    }

    // shows the selected table's order (or an empty list)
    private void showTable() {
        // The selected UTable is itself the table model, so the JTable shows the table's lines
        // directly.
        UTable t = kasa.selectedTable;
        if (t == null) {
            // With no table selected, the model is replaced only when it is not already a
            // DefaultTableModel, so repeated updates do not rebuild the columns.
            if (!(jTableOrders.getModel() instanceof DefaultTableModel)) {
                jTableOrders.setModel(new DefaultTableModel(new Object[][]{}, new UTable().tableModelColumnNames));
                installEditors();
            }
            jLabelStol.setText(Language.get("IZABERI STOL"));
            jLabelStol.setBackground(new Color(28, 45, 61));
            jLabelSumPrice.setText(String.format("%.2f", BigDecimal.ZERO));
            return;
        }
        // An identity check: a different table swaps the model and reinstalls the editors, while
        // the same table only fires a data change so the JTable repaints the new rows.
        if (jTableOrders.getModel() != t) {
            jTableOrders.setModel(t);
            installEditors();
        } else {
            t.fireTableDataChanged();
        }
        // For example, a table whose order has is_ns set gets "  (NS)" added after its hall name.
        jLabelStol.setText(Language.get("Stol") + ": " + t.toString() + " / " + t.sala
                + (t.order.getBoolean("is_ns") ? "  (NS)" : ""));
        // The stored color integer is used as a packed RGB value for the label background.
        jLabelStol.setBackground(new Color(t.model.getInteger("color")));
        // The total is formatted to two decimals; for example 12.5 becomes 12.50.
        jLabelSumPrice.setText(String.format("%.2f", t.getPrice()));
    }

    @Override
    public void update(Observable o, Object arg) {
        showTable();
    }

    /**
     * Shows a message in the top bar; an empty string clears it, and most successful actions do
     * so.
     */
    private void warn(String text) {
        jLabelWarrning.setText(text);
    }

    /**
     * Returns -1 when no row is selected.
     */
    private int selectedRow() {
        return jTableOrders.getSelectedRow();
    }

    /**
     * Out-of-range values are ignored. For example, after deleting the only line, the caller
     * passes min(0, -1) = -1 and nothing is selected.
     */
    private void selectRow(int row) {
        if (row >= 0 && row < jTableOrders.getRowCount()) {
            jTableOrders.setRowSelectionInterval(row, row);
        }
    }

    /**
     * False when nobody is logged in.
     */
    private boolean isAdmin() {
        return kasa.getUser() != null && kasa.getUser().isAdminOrGazda();
    }

    // ---------------------------------------------------------------- tables
    /** Selects a table; refuses one that is open on another register. */
    public boolean odaberiStol(int tableId) {
        // Tables come from the static cache; an unknown id returns false and shows no message.
        UTable t = Kasa.allTables.get(tableId);
        if (t == null) {
            return false;
        }
        // The row is refreshed from the database so that opened reflects what other registers have
        // written.
        t.model.refresh();
        // opened holds the number of the register that has the table open; 0 means free. For
        // example, opened 3 on register 2 refuses with a message naming register 3.
        int opened = t.model.getInteger("opened");
        if (opened > 0 && opened != UgoConfig.readInt("comp.broj")) {
            warn(Language.get("Stol je otvoren na kasa broj") + " " + opened);
            return false;
        }
        // The view is removed from every table first and then re-registered through
        // addTablesObserver, so switching tables does not leave it registered on the previous
        // table.
        for (UTable ut : Kasa.allTables.values()) {
            ut.deleteObserver(this);
        }
        kasa.addTablesObserver(this);
        // The table is selected first and its order reloaded from the database before the view
        // redraws.
        kasa.selectTable(tableId);
        kasa.selectedTable.reloadOrder();
        showTable();
        warn("");
        return true;
    }

    class TableAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            // The dispatcher is off while the modal chooser is open and goes back on once it
            // closes.
            removeDispi();
            TableSelector ts = new TableSelector(getFrame(), Language.get("Odabir stola"), kasa.getAllTablesSel());
            ts.setVisible(true);
            addDispi();
            // A selectedID of 0 or more means a table was picked; a negative id means the chooser
            // was closed without a choice.
            if (ts.selectedID >= 0) {
                odaberiStol(ts.selectedID);
            } else if (kasa.selectedTable != null) {
                // the chooser reloaded every table: pick up the fresh one
                odaberiStol(kasa.selectedTable.id);
            }
        }
    }

    // ---------------------------------------------------------------- products
    private void buildProductGroups() {
        // Rebuilds the group bar from scratch, sorted by name ignoring letter case, then opens the
        // first group's products.
        jPanelGroups.removeAll();
        List<UProductGroup> groups = new ArrayList<UProductGroup>(Kasa.allProductGroups.values());
        Collections.sort(groups, new Comparator<UProductGroup>() {
            @Override
            public int compare(UProductGroup a, UProductGroup b) {
                return a.model.getString("name").compareToIgnoreCase(b.model.getString("name"));
            }
        });
        for (final UProductGroup g : groups) {
            // Each button captures its own group, so a click shows that group's products.
            JButton btn = new JButton(new AbstractAction(g.model.getString("name")) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    showProducts(g);
                }
            });
            btn.setFont(new Font("Arial", Font.BOLD, 16));
            btn.setBackground(new Color(40, 84, 125));
            btn.setForeground(Color.WHITE);
            // Button sizes come from the register's configuration, as do all the touch buttons
            // below.
            btn.setPreferredSize(new Dimension(UgoConfig.readInt("button_width"), UgoConfig.readInt("button_height_small")));
            jPanelGroups.add(btn);
        }
        // With no groups the product panel is left as it was.
        if (!groups.isEmpty()) {
            showProducts(groups.get(0));
        }
    }

    /**
     * Rebuilds the product panel for one group, sorted by the product.sort setting. The group's
     * product list is cleared before getProducts is read.
     */
    void showProducts(UProductGroup g) {
        jPanelProducts.removeAll();
        g.clearProducts();
        List<Product> products = new ArrayList<Product>(g.getProducts());
        Collections.sort(products, new ProductComparator(UgoConfig.readGlobal("product.sort")));
        for (Product p : products) {
            // Products with is_visible false get no button.
            if (!p.getBoolean("is_visible")) {
                continue;
            }
            JButton btn = new JButton(new ProductAction(p.getInteger("id")));
            // HTML text lets long names wrap and center inside the fixed-size button.
            btn.setText("<html><center>" + p.getString("name") + "</center></html>");
            btn.setFont(new Font("Arial", Font.PLAIN, 15));
            // Button and text colors come from the product's stored integers, used as packed RGB
            // values.
            btn.setBackground(new Color(p.getInteger("touch_button_color")));
            btn.setForeground(new Color(p.getInteger("touch_button_font_color")));
            btn.setPreferredSize(new Dimension(UgoConfig.readInt("button_width"), UgoConfig.readInt("button_height_large")));
            // In restricted mode the buttons are shown but cannot be pressed.
            btn.setEnabled(!UgoDesktop.restricted);
            jPanelProducts.add(btn);
        }
        // Needed after removeAll and add, otherwise the panel keeps its old layout until something
        // else repaints it.
        jPanelProducts.revalidate();
        jPanelProducts.repaint();
    }

    /** Orders one piece of the product on the selected table. */
    public SaleItem naruci(int productId) {
        // Nothing is ordered without a selected table or on a table that already had its pre-bill
        // (NS) printed; each case shows a warning and returns null.
        if (kasa.selectedTable == null) {
            warn(Language.get("Izaberite Stol!"));
            return null;
        }
        if (kasa.selectedTable.order.getBoolean("is_ns")) {
            warn(Language.get("Stol je NS!"));
            return null;
        }
        // Places one piece of the product on the selected table.
        SaleItem si = kasa.selectedTable.placeOrder(productId, BigDecimal.ONE, true);
        // the product's default side dish
        for (ProductPrilog pp : ProductPrilog.<ProductPrilog>find("product_id=?", productId)) {
            if (pp.getBoolean("is_default")) {
                si.setInteger("prilog_id", pp.getInteger("prilog_id"));
                si.saveIt();
                Base.commitTransaction();
                break;
            }
        }
        // Observers redraw first, so the row lookup below sees the current rows.
        kasa.notifyObservers(kasa.selectedTable);
        int row = kasa.selectedTable.order.orders.indexOf(si);
        // Selects the new line, or the last row when the line is not found in the order list.
        selectRow(row >= 0 ? row : jTableOrders.getRowCount() - 1);
        warn("");
        return si;
    }

    class ProductAction extends AbstractAction {

        /**
         * Only the id is kept; the product row is read again on each click.
         */
        private final int productId;

        ProductAction(int productId) {
            this.productId = productId;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            SaleItem si = naruci(productId);
            // Products flagged is_detalji_auto open the details dialog straight after ordering,
            // except in silent mode. The selected row is saved and restored because the dialog's
            // reload redraws the table.
            if (si != null && !silent && Product.findById(productId).getBoolean("is_detalji_auto")) {
                int row = selectedRow();
                openDetails(si);
                selectRow(row);
            }
        }
    }

    class SearchOrderAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            // Searching needs a selected table, since the search dialog receives it.
            if (kasa.selectedTable == null) {
                warn(Language.get("Izaberite Stol!"));
                return;
            }
            removeDispi();
            Search s = new Search(kasa.selectedTable, null, true, true, 0, Kasa.allProductGroups.values(), kasa, true, false);
            s.setVisible(true);
            addDispi();
            // The dialog may have changed the order in the database, so it is reloaded and redrawn
            // after closing.
            kasa.selectedTable.reloadOrder();
            showTable();
        }
    }

    // ---------------------------------------------------------------- order lines
    /** Changes the amount of a line by delta; below the sent amount only with the rights. */
    public boolean promijeniKolicinu(int row, BigDecimal delta) {
        // Returns false with no warning when there is no table or no line at that row.
        UTable t = kasa.selectedTable;
        SaleItem si = t == null ? null : t.getSaleItem(row);
        if (si == null) {
            return false;
        }
        // Lines on an NS table cannot change amount at all.
        if (t.order.getBoolean("is_ns")) {
            warn(Language.get("Stol je NS!"));
            return false;
        }
        // Only decreases are checked; an increase passes once the NS check is done.
        if (delta.signum() < 0) {
            // Decreasing needs the barman_can_decrease_amount setting or an admin/owner user.
            if (!UgoConfig.readBoolGlobal("security.barman_can_decrease_amount") && !isAdmin()) {
                warn(Language.get("Brisanje nije moguće!"));
                return false;
            }
            // The amount may not drop below what was already sent to the kitchen. For example,
            // amount 3, sent 2: delta -1 gives 2 and is allowed, but delta -2 gives 1 < 2 and is
            // refused, unless the setting allows it or the user is an admin.
            if (!UgoConfig.readBoolGlobal("security.konobar_brise_naruceno_u_kuhinji") && !isAdmin()
                    && si.getBigDecimal("amount_sent").compareTo(si.getBigDecimal("amount").add(delta)) > 0) {
                warn(Language.get("Brisanje nije moguce ispod NN kolicina."));
                return false;
            }
        }
        t.addQty(row, delta);
        kasa.notifyObservers(t);
        // The selection is clamped to the last row in case the row count shrank.
        selectRow(Math.min(row, jTableOrders.getRowCount() - 1));
        warn("");
        return true;
    }

    /** Sets the amount of a line (the numeric pad of the quantity cell ends here). */
    public boolean postaviKolicinu(int row, BigDecimal qty) {
        // Sets an absolute amount rather than a delta; called from the quantity cell's setValueAt.
        UTable t = kasa.selectedTable;
        SaleItem si = t == null ? null : t.getSaleItem(row);
        // Zero and negative amounts are refused silently, so the pad cannot be used to delete a
        // line.
        if (si == null || qty.signum() <= 0) {
            return false;
        }
        if (t.order.getBoolean("is_ns")) {
            warn(Language.get("Stol je NS!"));
            return false;
        }
        // Lowering the amount needs the same right as the minus button. For example, amount 4 set
        // to 2 is a decrease; 4 set to 6 skips this check.
        if (qty.compareTo(si.getBigDecimal("amount")) < 0 && !UgoConfig.readBoolGlobal("security.barman_can_decrease_amount") && !isAdmin()) {
            warn(Language.get("Brisanje nije moguće!"));
            return false;
        }
        // The new amount may not be below the sent amount. For example, with 3 sent, setting 2 is
        // refused unless the kitchen-delete setting or an admin allows it.
        if (!UgoConfig.readBoolGlobal("security.konobar_brise_naruceno_u_kuhinji") && !isAdmin()
                && si.getBigDecimal("amount_sent").compareTo(qty) > 0) {
            warn(Language.get("Brisanje nije moguce ispod NN kolicina."));
            return false;
        }
        t.setQty(row, qty);
        kasa.notifyObservers(t);
        warn("");
        return true;
    }

    /** Deletes a line (UTable writes it to log_delete). */
    public boolean obrisi(int row) {
        // Removes a whole line and reports whether a row really disappeared.
        UTable t = kasa.selectedTable;
        SaleItem si = t == null ? null : t.getSaleItem(row);
        if (si == null) {
            return false;
        }
        // A line with a sent amount above zero is deletable only when the kitchen-delete setting
        // is on, or the table is NS and barman_can_delete_ns is on, or the user is an admin. Lines
        // with nothing sent pass this check.
        if (!UgoConfig.readBoolGlobal("security.konobar_brise_naruceno_u_kuhinji")
                && !(t.order.getBoolean("is_ns") && UgoConfig.readBoolGlobal("security.barman_can_delete_ns"))
                && !isAdmin()
                && si.getBigDecimal("amount_sent").compareTo(BigDecimal.ZERO) > 0) {
            warn(Language.get("Brisanje nije moguce ispod NN kolicina."));
            return false;
        }
        // The row count is compared before and after because removeOrder returns nothing; an
        // unchanged count means the line stayed and the warning is shown.
        int before = t.getRowCount();
        t.removeOrder(row);
        kasa.notifyObservers(t);
        selectRow(Math.min(row, jTableOrders.getRowCount() - 1));
        if (t.getRowCount() == before) {
            warn(Language.get("Brisanje nije moguće!"));
            return false;
        }
        warn("");
        return true;
    }

    /** Discount in percent on one line, or on every line when row is -1. */
    public boolean popust(int row, BigDecimal pct) {
        // A row of -1 applies the discount to every line; any other value applies it only to the
        // line at that index.
        UTable t = kasa.selectedTable;
        if (t == null || t.order.orders.isEmpty()) {
            return false;
        }
        // Discounts can be switched off entirely in the global configuration.
        if (!UgoConfig.readBoolGlobal("general.discount")) {
            warn(Language.get("Popust nije dozvoljen!"));
            return false;
        }
        // A null maximum means no upper limit.
        Integer max = UgoConfig.readIntGlobal("general.max_discount");
        // Negative values and values above the maximum are refused with the same message. For
        // example, with a maximum of 20, 25 is refused and 20 is accepted.
        if (pct.signum() < 0 || (max != null && pct.compareTo(new BigDecimal(max)) > 0)) {
            warn(Language.get("Popust je iznad maksimalno dozvoljeni popust od") + " " + max + "%");
            return false;
        }
        // All line updates share one transaction, committed once after the loop.
        Base.openTransaction();
        for (int i = 0; i < t.getRowCount(); i++) {
            if (row == -1 || row == i) {
                SaleItem si = t.getSaleItem(i);
                // Each line's product is read again, and lines whose product is marked no_discount
                // keep their price.
                if (!Product.findById(si.get("product_id")).getBoolean("no_discount")) {
                    si.updateDisc(pct);
                }
            }
        }
        Base.commitTransaction();
        // Reloads after the commit so the redrawn lines and total show the discounted prices.
        t.reloadOrder();
        kasa.notifyObservers(t);
        // For a discount on all lines the row is -1 and selectRow ignores it.
        selectRow(row);
        warn("");
        return true;
    }

    /** Puts a line into a course (slijed). */
    public void postaviSlijed(int row, int slijedId) {
        // Assigns the course without the NS or rights checks used for amounts; it quietly does
        // nothing when there is no line at that row.
        SaleItem si = kasa.selectedTable == null ? null : kasa.selectedTable.getSaleItem(row);
        if (si == null) {
            return;
        }
        si.setInteger("slijed", slijedId);
        si.saveIt();
        Base.commitTransaction();
        kasa.notifyObservers(kasa.selectedTable);
        selectRow(row);
    }

    /**
     * Opens the details dialog modally with the keys off, then reloads and redraws the selected
     * table, since the dialog may have changed the line.
     */
    private void openDetails(SaleItem si) {
        removeDispi();
        OrderDetailsDialog odd = new OrderDetailsDialog(getFrame(), true, si);
        odd.setVisible(true);
        addDispi();
        kasa.selectedTable.reloadOrder();
        kasa.notifyObservers(kasa.selectedTable);
    }

    class PlusAction extends AbstractAction {

        PlusAction() {
            super(Language.get("Kol +"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // selectedRow may be -1, which promijeniKolicinu turns into a silent false.
            promijeniKolicinu(selectedRow(), BigDecimal.ONE);
        }
    }

    class MinusAction extends AbstractAction {

        MinusAction() {
            super(Language.get("Kol") + " -");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            promijeniKolicinu(selectedRow(), BigDecimal.ONE.negate());
        }
    }

    class QtyAction extends AbstractAction {

        QtyAction() {
            super(Language.get("Količina"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Needs a selected row and table; editCellAt on column 1 opens the numeric pad
            // installed by installEditors.
            int row = selectedRow();
            if (row > -1 && kasa.selectedTable != null) {
                // numeric touch pad on the quantity cell
                jTableOrders.editCellAt(row, 1);
            }
        }
    }

    class DeleteAction extends AbstractAction {

        DeleteAction() {
            super(Language.get("Briši"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Deletes the selected line; all rules and warnings are in obrisi.
            obrisi(selectedRow());
        }
    }

    class DiscountAction extends AbstractAction {

        DiscountAction() {
            super(Language.get("Popust"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Repeats the discount-enabled check of popust so no dialog appears when discounts are
            // off.
            if (kasa.selectedTable == null || kasa.selectedTable.order.orders.isEmpty()) {
                return;
            }
            if (!UgoConfig.readBoolGlobal("general.discount")) {
                warn(Language.get("Popust nije dozvoljen!"));
                return;
            }
            int row = selectedRow();
            removeDispi();
            Object[] options = {Language.get("Popust na pojedinu"), Language.get("Popust na sve")};
            // With no row selected the choice dialog is skipped and mode 1 (all lines) is used;
            // otherwise index 0 means the selected line and 1 means every line.
            int mode = row == -1 ? 1 : JOptionPane.showOptionDialog(getFrame(), Language.get("Unesite visinu popusta :"),
                    Language.get("Popust"), JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
            // Closing the choice dialog gives a negative mode, and the amount dialog is skipped; a
            // cancelled amount dialog gives null. Both end in the return below.
            String val = mode < 0 ? null : JOptionPane.showInputDialog(getFrame(), Language.get("Unesite visinu popusta :"), "0");
            addDispi();
            if (val == null) {
                return;
            }
            try {
                // A comma is accepted as the decimal separator; for example " 12,5 " becomes 12.5.
                // Text that is not a number ends in the catch and shows a warning.
                popust(mode == 1 ? -1 : row, new BigDecimal(val.trim().replace(',', '.')));
            } catch (NumberFormatException ex) {
                warn(Language.get("Koristiti samo cifre i tačku! Pokusajte ponovo!"));
            }
        }
    }

    class SlijedAction extends AbstractAction {

        SlijedAction() {
            super(Language.get("Slijed"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            int row = selectedRow();
            // A course needs a selected row on a selected table.
            if (row < 0 || kasa.selectedTable == null) {
                return;
            }
            // Courses are listed in id order; names[i] matches slijedovi[i], so the chosen name
            // maps back to its id.
            List<Slijed> slijedovi = Slijed.<Slijed>findAll().orderBy("id");
            if (slijedovi.isEmpty()) {
                return;
            }
            String[] names = new String[slijedovi.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = slijedovi.get(i).getString("name");
            }
            removeDispi();
            Object s = JOptionPane.showInputDialog(getFrame(), Language.get("Slijed"), Language.get("Slijed"),
                    JOptionPane.QUESTION_MESSAGE, null, names, names[0]);
            addDispi();
            // A cancelled dialog returns null and matches nothing. With duplicate names every
            // match is applied in turn, so the one later in id order is saved last.
            for (int i = 0; i < names.length; i++) {
                if (names[i].equals(s)) {
                    postaviSlijed(row, slijedovi.get(i).getInteger("id"));
                }
            }
        }
    }

    class DetailsAction extends AbstractAction {

        DetailsAction() {
            super(Language.get("Detalji"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            int row = selectedRow();
            // Uses the line at the selected row; nothing happens when there is none.
            SaleItem si = kasa.selectedTable == null ? null : kasa.selectedTable.getSaleItem(row);
            if (si != null) {
                openDetails(si);
                // The selection is restored because openDetails redraws the table.
                selectRow(row);
            }
        }
    }

    class CommentAction extends AbstractAction {

        CommentAction() {
            super(Language.get("Komentar"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            int row = selectedRow();
            // Opens the text editor on the comment column (6) of the selected row.
            if (row > -1 && kasa.selectedTable != null) {
                jTableOrders.editCellAt(row, 6);
            }
        }
    }

    // ---------------------------------------------------------------- kitchen and pre-bill
    /** NN: sends what was not sent yet to the kitchen and bar printers. */
    public void posaljiNN() {
        // Without a selected table nothing is printed.
        UTable t = kasa.selectedTable;
        if (t == null) {
            warn(Language.get("Izaberite Stol!"));
            return;
        }
        // The map groups the lines by printer id; the false flag and null argument are what this
        // NN path passes, while NS passes true and 0.
        HashMap<Integer, List<String[]>> mapa = t.makeOrderMap(false, null);
        // Kitchen tickets use the bell and no prices. The waiter is the logged-in user's full
        // name, so a user must be logged in.
        sendPrintersHelpFunc(kasa.getUser().getString("full_name"), t.model.getString("name"), mapa, true, true);
        // Reloads and redraws so the view shows the amounts now recorded as sent.
        t.reloadOrder();
        kasa.notifyObservers(t);
    }

    /** NS: the pre-bill of the whole table on the register's printer. */
    public void posaljiNS() {
        UTable t = kasa.selectedTable;
        if (t == null) {
            warn(Language.get("Izaberite Stol!"));
            return;
        }
        // Does nothing when NS printing is disabled or the order has no lines.
        if (!UgoConfig.readBoolGlobal("general.ns_enabled") || t.order.orders.isEmpty()) {
            return;
        }
        // Marks the order NS, saves it and re-reads it before the map is built. From then on
        // naruci and the amount methods refuse changes on this table.
        t.order.setBoolean("is_ns", true);
        t.order.saveIt();
        t.order.refresh();
        // Printed without the bell, so lists with no printer row go to the register's own printer
        // instead of being skipped.
        HashMap<Integer, List<String[]>> mapa = t.makeOrderMap(true, 0);
        sendPrintersHelpFunc(kasa.getUser().getString("full_name"), t.model.getString("name"), mapa, false);
        // With order control on, each pre-bill leaves a ControlNs record with time, user, table
        // and the current total, in its own transaction.
        if (UgoConfig.readBoolGlobal("general.order_control")) {
            Base.openTransaction();
            ControlNs ctrlNS = new ControlNs();
            ctrlNS.setTimestamp("created", new Date());
            ctrlNS.set("user_id", kasa.getUser().getId());
            ctrlNS.setInteger("table_id", t.model.getInteger("id"));
            ctrlNS.set("price", t.getPrice());
            ctrlNS.saveIt();
            Base.commitTransaction();
        }
        t.reloadOrder();
        kasa.notifyObservers(t);
    }

    /**
     * Short form that prints with prices (noPrices false).
     */
    public static void sendPrintersHelpFunc(String waiter, String table, HashMap<Integer, List<String[]>> mapa, boolean bell) {
        sendPrintersHelpFunc(waiter, table, mapa, bell, false);
    }

    /**
     * Prints the lists of the map, one ticket per printer id: kitchen tickets
     * (bell) go to the printer's ip and port, a list without a printer row
     * (the pre-bill) to the register's printer.
     */
    public static void sendPrintersHelpFunc(String waiter, String table, HashMap<Integer, List<String[]>> mapa, boolean bell, boolean noPrices) {
        // A null map prints nothing; empty or null lists are skipped.
        if (mapa == null) {
            return;
        }
        for (Map.Entry<Integer, List<String[]>> e : mapa.entrySet()) {
            if (e.getValue() == null || e.getValue().isEmpty()) {
                continue;
            }
            // A null key, or an id with no Printer row, leaves printer null.
            Printer printer = e.getKey() == null ? null : Printer.findById(e.getKey());
            // Kitchen tickets (bell) need a real printer; lists without one are dropped.
            if (bell && printer == null) {
                continue;
            }
            // The ticket text is the first element of the array makeOrderCook returns.
            final String text = AsciiDocMaker.makeOrderCook(table, e.getValue(), waiter, UgoConfig.readBoolGlobal("order.ukupno"), bell, noPrices, printer)[0];
            if (printer == null) {
                // Lists without a printer go to the register's print client on the calling thread.
                UgoPrintClient.sendToPrint(text);
            } else {
                // The ip and port are read now into finals so the thread needs no database access.
                final String ip = printer.getString("ip");
                final Integer port = printer.getInteger("port");
                // Each network printer gets its own thread, so a slow or unreachable printer does
                // not block the window or the other tickets.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        UgoPrintClient.print(text, ip, port);
                    }
                }).start();
            }
        }
    }

    class NNAction extends AbstractAction {

        NNAction() {
            super(Language.get("NN"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            posaljiNN();
        }
    }

    class NSAction extends AbstractAction {

        NSAction() {
            super("NS");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            posaljiNS();
        }
    }

    // ---------------------------------------------------------------- billing
    /**
     * True when no receipt may be issued: the register does not issue them
     * (izdaje_racun) or the new-year transfer has not been made yet.
     */
    public static Boolean noBilling() {
        // Returns true and shows an error dialog (unless silent) when billing must stop; returns
        // false otherwise.
        String msg = null;
        // The izdaje_racun setting turns receipts off for this register altogether.
        if (!UgoConfig.readBool("izdaje_racun")) {
            msg = "<html>" + Language.get("IZDAVANJE RAČUNA JE ONEMOGUĆENO.") + "</html>";
        } else {
            // COALESCE makes an empty sales table yield 0 instead of NULL.
            Object godina = Base.firstCell("SELECT COALESCE(MAX(YEAR(`date`)),0) FROM sales");
            // The driver's numeric type varies, so the value is read through Number.
            long g = godina == null ? 0 : ((Number) godina).longValue();
            // A year of 0 (no sales) passes. If the newest sale is dated in any calendar year
            // before the current one, billing is blocked with the longer message.
            if (g > 0 && g < Calendar.getInstance().get(Calendar.YEAR)) {
                msg = "<html>" + Language.get("IZDAVANJE RAČUNA JE ONEMOGUĆENO.") + "<br/>"
                        + Language.get("MOLIMO VAS DA ISPRINTATE SVE POTREBNE IZVJEŠTAJE IZ OVE GODINE,") + "<br/>"
                        + Language.get("JER NAKNADNE RADNJE SA ROBOM (ULAZ/IZLAZ) NEĆE BITI MOGUĆE.") + "<br/>"
                        + Language.get("NAKON TOGA IZIĐITE IZ PROGRAMA TE GA PONOVNO POKRENITE.") + "<br/><br/>"
                        + Language.get("HVALA ŠTO SE PRIDRŽAVATE UPUTA!") + "</html>";
            }
        }
        if (msg == null) {
            return false;
        }
        // Silent mode still blocks billing, but without the dialog.
        if (!"yes".equalsIgnoreCase(System.getProperty("application.silent"))) {
            JOptionPane.showMessageDialog(null, msg, Language.get("Greska"), JOptionPane.ERROR_MESSAGE);
        }
        return true;
    }

    /**
     * Bills the selected table and prints the receipt. With nonInteractive
     * set no dialog is opened (remote requests).
     */
    public synchronized void prodaj(long paymentTypeId, Long customerId, String paragon, String note, boolean nonInteractive) {
        // Synchronized, so concurrent calls on this view bill one at a time.
        UTable t = kasa.selectedTable;
        if (t == null) {
            return;
        }
        // Reloads first so the sale uses the order as stored in the database; an empty order bills
        // nothing.
        t.reloadOrder();
        if (t.order.orders.isEmpty()) {
            return;
        }
        // Sale.sell returns the sale id; a negative value marks a sale that still went through but
        // needs the notice below.
        long sellId = Sale.sell(t.order, paymentTypeId, customerId, kasa.getUser(), paragon, note, null);
        if (sellId < 0) {
            // The notice appears only for interactive calls, outside silent mode, when
            // application.offline is exactly "no", and for payment types whose type is not 4.
            if (!nonInteractive && !silent && "no".equalsIgnoreCase(System.getProperty("application.offline"))) {
                PaymentType pt = PaymentType.findById(paymentTypeId);
                if (pt == null || pt.getInteger("type").intValue() != 4) {
                    MsgBox.show("<html><center>" + Language.get("Zbog greške u Internet komunikacji račun će biti izdan bez JIR-a.") + "<br/>"
                            + Language.get("Fiskalizirajte ga kasnije!") + "</center></html>", dispi);
                }
            }
            // The sign is flipped so the receipt is still printed; for example -57 becomes 57.
            sellId = -sellId;
        }
        // A result of 0 prints nothing and leaves the last-sale label unchanged.
        if (sellId > 0) {
            UgoPrintClient.sendToPrint(AsciiDocMaker.getCheckString(sellId, false));
            Sale lastSale = Sale.findById(sellId);
            if (lastSale != null) {
                jLabelLastSaleAmount.setText(Language.get("Zadnji račun") + ": " + String.format("%.2f", lastSale.getBigDecimal("price")));
            }
        }
        // Reloads after the sale so the emptied table is redrawn.
        t.reloadOrder();
        kasa.notifyObservers(t);
    }

    // checks shared by the pay buttons; false stops the payment
    private boolean mozeNaplata() {
        // Checks run in order: a non-empty order, billing allowed, a successful login when several
        // waiters share the register, then NN to the kitchen if configured. Any false stops before
        // the sale.
        if (kasa.selectedTable == null || kasa.selectedTable.order.orders.isEmpty()) {
            return false;
        }
        if (noBilling()) {
            return false;
        }
        if (UgoConfig.readBoolGlobal("kasa.vise_konobara")) {
            removeDispi();
            LoginModal login = null;
            try {
                // When the login dialog cannot be built, the exception is only logged.
                login = new LoginModal(getFrame(), kasa);
            } catch (Exception ex) {
                Logger.getLogger(UgoDesktopView.class.getName()).log(Level.SEVERE, null, ex);
            }
            login.setVisible(true);
            addDispi();
            // A failed or cancelled login stops the payment.
            if (!login.successful) {
                return false;
            }
        }
        if (UgoConfig.readBoolGlobal("general.nn_prije_gotovina")) {
            // With nn_prije_gotovina set, unsent lines go to the kitchen before every payment
            // type, not only cash.
            posaljiNN();
        }
        return true;
    }

    class CashAction extends AbstractAction {

        CashAction() {
            super(Language.get("Gotovina"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (mozeNaplata()) {
                // Cash needs no further dialog; the payment type id is the PaymentType constant.
                prodaj(PaymentType.ID_CASH, null, null, null, false);
            }
        }
    }

    class CheckoutAction extends AbstractAction {

        CheckoutAction() {
            super(Language.get("RK"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (!mozeNaplata()) {
                return;
            }
            removeDispi();
            // The payment type comes from the Checkout dialog; no payment type means it was
            // cancelled and nothing is billed.
            Checkout c = new Checkout(null, true, 3, null);
            c.setVisible(true);
            addDispi();
            if (c.paymentType != null) {
                prodaj(c.paymentType.getLongId(), null, c.getParagon(), c.getNote(), false);
            }
        }
    }

    class R1Action extends AbstractAction {

        R1Action() {
            super(Language.get("R1"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (!mozeNaplata()) {
                return;
            }
            removeDispi();
            // The dispatcher stays off across both the customer search and the Checkout dialog and
            // comes back only at the end.
            FirmSupplierSearch fs = new FirmSupplierSearch(null, true, imeKonobara, true, false, 0);
            fs.setVisible(true);
            // Billing happens only when a customer was chosen and a payment type confirmed; the
            // customer's id goes into the sale.
            if (fs.selectedCustomer != null) {
                Checkout c = new Checkout(null, true, 7, fs.selectedCustomer);
                c.setVisible(true);
                if (c.paymentType != null) {
                    prodaj(c.paymentType.getLongId(), fs.selectedCustomer.getLongId(), c.getParagon(), c.getNote(), false);
                }
            }
            addDispi();
        }
    }

    class PartialBillAction extends AbstractAction {

        PartialBillAction() {
            super(Language.get("PR"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (kasa.selectedTable == null) {
                warn(Language.get("Izaberite Stol!"));
                return;
            }
            // The id is kept before the form opens, because the form may reload the tables.
            int id = kasa.selectedTable.id;
            removeDispi();
            PartialBillForm pbf = new PartialBillForm(getFrame(), true, kasa);
            pbf.setVisible(true);
            addDispi();
            // the form reloaded every table
            odaberiStol(id);
        }
    }

    // ---------------------------------------------------------------- logout
    void logout() {
        // Order matters: keys and timers stop, the view leaves every observer list, the table is
        // freed, then the frame is disposed and a new Login window opens unless silent.
        removeDispi();
        if (clockTimer != null) {
            clockTimer.stop();
        }
        if (offlineBlinkTimer != null) {
            offlineBlinkTimer.stop();
        }
        kasa.deleteObserver(this);
        for (UTable t : Kasa.allTables.values()) {
            t.deleteObserver(this);
        }
        // frees the table for the other registers
        kasa.selectTable(0);
        // Cleared so nothing keeps writing to a label of the disposed window.
        jLabelAkcijskeCene = null;
        getFrame().dispose();
        if (!silent) {
            try {
                // Login failures are only logged; the register is then left with no window.
                new Login(app, kasa).getFrame().setVisible(true);
            } catch (Exception ex) {
                Logger.getLogger(UgoDesktopView.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    void removeDispi() {
        // Removing a dispatcher that is not registered has no effect, so this may be called any
        // number of times.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
    }

    /**
     * Removing before adding keeps the dispatcher registered at most once, even when calls to
     * addDispi are not matched by removeDispi.
     */
    void addDispi() {
        if (!silent) {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
        }
    }

    // ---------------------------------------------------------------- reports
    /** Start (or end with endOfDay) of the day of d. */
    static Date dan(Date d, boolean endOfDay) {
        // Moves a date to 00:00:00.000 or to 23:59:59.000 of the same day in the default time
        // zone; for example 14:37 becomes 00:00:00 or 23:59:59.
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.set(Calendar.HOUR_OF_DAY, endOfDay ? 23 : 0);
        c.set(Calendar.MINUTE, endOfDay ? 59 : 0);
        c.set(Calendar.SECOND, endOfDay ? 59 : 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    // asks a day through DateForm; null when cancelled
    private Date pitajDan(String title) {
        DateForm df = new DateForm(getFrame(), true, true);
        df.setTitle(title);
        df.setVisible(true);
        return df.getRetDate();
    }

    // asks a period (one day when oneDay); null when cancelled
    private Date[] pitajPeriod(boolean oneDay) {
        // In one-day mode a single date is asked and used for both ends.
        Date od = pitajDan(oneDay ? Language.get("Izaberite dan za ispis") : Language.get("Datum OD"));
        if (od == null) {
            return null;
        }
        Date doo = oneDay ? od : pitajDan(Language.get("Datum DO"));
        if (doo == null) {
            return null;
        }
        // A reversed period is refused with a message and returns null, the same as a cancel.
        if (doo.before(od)) {
            JOptionPane.showMessageDialog(getFrame(), Language.get("Proverite da li ste dobro odabrali datume"));
            return null;
        }
        // The result spans from the start of the first day to the end of the last.
        return new Date[]{dan(od, false), dan(doo, true)};
    }

    /**
     * Set by pitajKonobara; callers read it right after the call to tell "all waiters" (null,
     * false) from a cancel (null, true).
     */
    private boolean odustao; // the waiter choice was cancelled

    // the waiter of a report: admins choose (or all, null), a waiter gets his own
    private User pitajKonobara() {
        // Reset on every call so an earlier cancel does not linger.
        odustao = false;
        if (!isAdmin()) {
            // Non-admins get their own user with no dialog, so their reports cover only
            // themselves.
            return kasa.getUser();
        }
        List<User> users = User.findAll();
        Object[] options = new Object[users.size() + 1];
        // Option 0 means all users; picking it reaches the final return null with odustao still
        // false.
        options[0] = Language.get("Svi");
        for (int i = 0; i < users.size(); i++) {
            options[i + 1] = users.get(i).getString("full_name");
        }
        Object sel = JOptionPane.showInputDialog(getFrame(), Language.get("Izaberite korisnika za koga želite pregled"),
                Language.get("Pregled"), JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
        if (sel == null) {
            odustao = true;
            return null;
        }
        // The choice is matched back by full name; when two users share a name, the first in the
        // list wins.
        for (int i = 0; i < users.size(); i++) {
            if (sel.equals(options[i + 1])) {
                return users.get(i);
            }
        }
        return null;
    }

    /** Shows a report's text with a print button. */
    void prikaziIzvjestaj(String title, final String text) {
        // Silent mode shows nothing.
        if (silent) {
            return;
        }
        final JDialog d = new JDialog(getFrame(), title, true);
        // The dialog shows a preview made from the text, while the print button sends the
        // unchanged text.
        JTextArea ta = new JTextArea(AsciiDocMaker.mkPreview(text));
        ta.setFont(new Font("Courier New", Font.PLAIN, 13));
        ta.setEditable(false);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton print = new JButton(new AbstractAction(Language.get("Ispis")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                UgoPrintClient.sendToPrint(text);
            }
        });
        JButton exit = new JButton(new AbstractAction(Language.get("Izlaz")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                d.dispose();
            }
        });
        print.setPreferredSize(new Dimension(130, 50));
        exit.setPreferredSize(new Dimension(130, 50));
        buttons.add(print);
        buttons.add(exit);
        d.add(new JScrollPane(ta), BorderLayout.CENTER);
        d.add(buttons, BorderLayout.SOUTH);
        d.setSize(480, 700);
        d.setLocationRelativeTo(getFrame());
        // The modal setVisible blocks until Izlaz disposes the dialog; the keys stay off for that
        // time.
        removeDispi();
        d.setVisible(true);
        addDispi();
    }

    class DailyReportAction extends AbstractAction {

        /**
         * Passed to makeDailyReport; the menu creates 0 for the X report and 1 for the Z report.
         */
        private final int xz;

        DailyReportAction(int xz) {
            this.xz = xz;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            removeDispi();
            Date[] p = pitajPeriod(true);
            // The waiter is asked only when a day was chosen, and the keys come back before the
            // report is built.
            User u = p == null ? null : pitajKonobara();
            addDispi();
            if (p == null || odustao) {
                return;
            }
            prikaziIzvjestaj(Language.get("Dnevni Izvještaj"), AsciiDocMaker.makeDailyReport(p[0], p[1], u, false, 0, 0, true, xz, false));
        }
    }

    class PeriodReportAction extends AbstractAction {

        /**
         * Chooses the report in the switch (0 to 6); only types 1 and 2 ask for a waiter.
         */
        private final int tip;

        PeriodReportAction(int tip) {
            this.tip = tip;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            removeDispi();
            Date[] p = pitajPeriod(false);
            User u = null;
            // Reset here because types other than 1 and 2 never call pitajKonobara, so an old
            // cancel would otherwise block them.
            odustao = false;
            if (p != null && (tip == 1 || tip == 2)) {
                u = pitajKonobara();
            }
            addDispi();
            if (p == null || odustao) {
                return;
            }
            String text = null;
            // The dialog title is the clicked menu item's text, or empty when the event came from
            // elsewhere.
            String title = e != null && e.getSource() instanceof JMenuItem ? ((JMenuItem) e.getSource()).getText() : "";
            switch (tip) {
                case 0: text = AsciiDocMaker.makePayTypeReport(p[0], p[1]); break;
                case 1: text = AsciiDocMaker.makeNormativReport(p[0], p[1], u, 0, 0, true, false, false, 0); break;
                case 2: text = AsciiDocMaker.makeArticleReport(p[0], p[1], u, 0, 0, true); break;
                case 3: text = AsciiDocMaker.makeRekapit(p[0], p[1], true); break;
                case 4: text = AsciiDocMaker.makePNP(p[0], p[1]); break;
                case 5: text = AsciiDocMaker.makeOrderControl(p[0], p[1], true); break;
                case 6: text = AsciiDocMaker.makeOrderControlShort(p[0], p[1]); break;
            }
            // A tip outside 0 to 6 leaves text null, and it is passed on as is.
            prikaziIzvjestaj(title, text);
        }
    }

    class StorageAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            // Stock report shown in the preview dialog with no questions asked.
            prikaziIzvjestaj(Language.get("Stanje skladišta"), AsciiDocMaker.makeStorage(0, false));
        }
    }

    class IzdatnicaAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            // Needs a table with lines; otherwise it only warns.
            if (kasa.selectedTable == null || kasa.selectedTable.order.orders.isEmpty()) {
                warn(Language.get("Izaberite Stol!"));
                return;
            }
            removeDispi();
            // The buyer name defaults to the table's name; cancel returns null and nothing is
            // shown.
            String kupac = JOptionPane.showInputDialog(getFrame(), Language.get("Kupac"), kasa.selectedTable.toString());
            addDispi();
            if (kupac == null) {
                return;
            }
            prikaziIzvjestaj(Language.get("Izdatnice"), AsciiDocMaker.makeIzdatnicaString(kasa.selectedTable.order.orders, null, kupac));
        }
    }

    // opens a dialog built by the factory, with the window's keys off meanwhile
    abstract class DialogAction extends AbstractAction {

        DialogAction(String name) {
            super(name);
        }

        abstract JDialog dialog();

        @Override
        public void actionPerformed(ActionEvent e) {
            removeDispi();
            JDialog d = dialog();
            if (d != null) {
                d.setVisible(true);
            }
            addDispi();
            // After any such dialog, product groups are re-read and the buttons rebuilt, and the
            // order is reloaded and redrawn, so whatever the dialog changed in the database shows.
            kasa.initProductGroups();
            buildProductGroups();
            if (kasa.selectedTable != null) {
                kasa.selectedTable.reloadOrder();
            }
            showTable();
        }
    }

    /**
     * Actions are built with an empty name, so the menu text is set here and overrides it.
     */
    private JMenuItem item(JMenu menu, AbstractAction a, String text) {
        JMenuItem mi = new JMenuItem(a);
        mi.setText(text);
        mi.setFont(new Font("Arial", Font.PLAIN, 16));
        menu.add(mi);
        return mi;
    }

    /**
     * Called from initComponents after the bottom buttons exist, because restricted mode disables
     * them here.
     */
    private void initMenus() {
        menuBar = new JMenuBar();
        Font menuFont = new Font("Arial", Font.BOLD, 18);

        JMenu fileMenu = new JMenu(Language.get("File"));
        JMenu menuTools = new JMenu(Language.get("Alati"));
        JMenu menuReceivings = new JMenu(Language.get("Primke"));
        JMenu reportsMenu = new JMenu(Language.get("Izvještaji"));
        JMenu menuSettings = new JMenu(Language.get("Postavke"));
        for (JMenu m : new JMenu[]{fileMenu, menuTools, menuReceivings, reportsMenu, menuSettings}) {
            m.setFont(menuFont);
            menuBar.add(m);
        }

        // File
        jCheckBoxMenuItemOffline = new JCheckBoxMenuItem(Language.get("Offline rad"));
        // Starts checked when application.offline is "yes".
        jCheckBoxMenuItemOffline.setSelected("yes".equalsIgnoreCase(System.getProperty("application.offline")));
        jCheckBoxMenuItemOffline.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The toggle rewrites the application.offline property that prodaj reads, and
                // starts or stops the blink. Stopping also hides the label, which the timer may
                // have left visible.
                if (jCheckBoxMenuItemOffline.isSelected()) {
                    System.setProperty("application.offline", "yes");
                    // offlineBlinkTimer is created further down in this method, before the menu
                    // can be used.
                    offlineBlinkTimer.start();
                } else {
                    System.setProperty("application.offline", "no");
                    offlineBlinkTimer.stop();
                    jLabelOffline.setVisible(false);
                }
            }
        });
        fileMenu.add(jCheckBoxMenuItemOffline);
        item(fileMenu, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Posts a closing event, so logging out from the menu follows the same path as
                // closing the window.
                getFrame().dispatchEvent(new WindowEvent(getFrame(), WindowEvent.WINDOW_CLOSING));
            }
        }, Language.get("Odjava korisnika"));
        item(fileMenu, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Exits the whole application without going through logout.
                app.exit();
            }
        }, Language.get("Izlaz"));

        // Tools
        final String ime = imeKonobara;
        item(menuTools, new SearchOrderAction(), Language.get("Pretraga po nazivu"));
        menuTools.addSeparator();
        item(menuTools, new DialogAction("") {
            JDialog dialog() {
                return new Search(kasa.selectedTable, null, true, true, 0, Kasa.allProductGroups.values(), kasa, false, false);
            }
        }, Language.get("Pretraga normativa"));
        item(menuTools, new DialogAction("") {
            JDialog dialog() {
                ProductForm pf = new ProductForm(null, true, ime, false);
                pf.setTitle(Language.get("Dodavanje novog Normativa"));
                return pf;
            }
        }, Language.get("Dodaj normativ"));
        item(menuTools, new DialogAction("") {
            JDialog dialog() {
                return new Search(kasa.selectedTable, null, true, true, 0, Kasa.allProductGroups.values(), kasa, false, false, true);
            }
        }, Language.get("Pretraga artikala"));
        item(menuTools, new DialogAction("") {
            JDialog dialog() {
                ProductForm pf = new ProductForm(null, true, ime, true);
                pf.setTitle(Language.get("Dodavanje novog Artikla"));
                return pf;
            }
        }, Language.get("Dodaj artikal"));
        item(menuTools, new DialogAction("") {
            JDialog dialog() {
                return new Search(kasa, true);
            }
        }, Language.get("Prilozi"));
        item(menuTools, new DialogAction("") {
            JDialog dialog() {
                return new SlijedoviDialog(null, true);
            }
        }, Language.get("Naziv slijedova"));
        menuTools.addSeparator();
        item(menuTools, new DialogAction("") {
            JDialog dialog() {
                return new FirmSupplierForm(null, true, kasa.getUser().getString("full_name"), 1);
            }
        }, Language.get("Dodaj novog dobavljača"));
        // Kept so restricted mode can leave this one tools entry enabled.
        JMenuItem billingSummary = item(menuTools, new DialogAction("") {
            JDialog dialog() {
                return new BillingSumForm(null, true, kasa, false, kasa.getUser());
            }
        }, Language.get("Pregled Računa"));
        item(menuTools, new DialogAction("") {
            JDialog dialog() {
                return new OfficeSettingsForm(null, true);
            }
        }, Language.get("Podaci poslovnog prostora"));
        item(menuTools, new DialogAction("") {
            JDialog dialog() {
                return new DepositCashForm(null, true);
            }
        }, Language.get("Polog blagajne"));
        item(menuTools, new PartialBillAction(), Language.get("Parcijalni račun (PR)"));
        item(menuTools, new IzdatnicaAction(), Language.get("Izdatnice"));

        // Receivings
        item(menuReceivings, new DialogAction("") {
            JDialog dialog() {
                return new ReceivingForm(null, true, kasa, 5);
            }
        }, Language.get("Unos nove primke"));
        item(menuReceivings, new DialogAction("") {
            JDialog dialog() {
                return new ReceivingSearch(null, true, kasa);
            }
        }, Language.get("Popis primki"));
        // Receivings are open to admins, or to everyone when operater_gleda_primke is set.
        menuReceivings.setEnabled(isAdmin() || UgoConfig.readBoolGlobal("general.operater_gleda_primke"));

        // Reports
        item(reportsMenu, new DailyReportAction(0), Language.get("Dnevni Izvještaj") + " (X)");
        // The Z report is enabled for admins only.
        item(reportsMenu, new DailyReportAction(1), Language.get("Dnevni Izvještaj") + " (Z)").setEnabled(isAdmin());
        item(reportsMenu, new PeriodReportAction(0), Language.get("Pregled prodaje po načinu plaćanja"));
        item(reportsMenu, new PeriodReportAction(1), Language.get("Pregled prodaje po normativu"));
        item(reportsMenu, new PeriodReportAction(2), Language.get("Pregled prodaje po artiklu"));
        item(reportsMenu, new PeriodReportAction(3), Language.get("Rekapitulacija prometa"));
        item(reportsMenu, new PeriodReportAction(4), Language.get("Mjesecno izvješće o obračunu i uplati poreza na potrošnju"));
        item(reportsMenu, new PeriodReportAction(5), Language.get("Kontrola narudzbi"));
        item(reportsMenu, new PeriodReportAction(6), Language.get("Kontrola narudzbi") + " - " + Language.get("Ukupno"));
        reportsMenu.addSeparator();
        item(reportsMenu, new StorageAction(), Language.get("Stanje skladišta"));
        item(reportsMenu, new DialogAction("") {
            JDialog dialog() {
                return new ReportAllProducts(null, true, 1, false);
            }
        }, Language.get("Ispis stanja skladišta"));
        item(reportsMenu, new DialogAction("") {
            JDialog dialog() {
                return new ReportAllProducts(null, true, 0, false);
            }
        }, Language.get("Svi normativi"));
        item(reportsMenu, new DialogAction("") {
            JDialog dialog() {
                return new ReportAllProducts(null, true, 2, false);
            }
        }, Language.get("Normativi sa cijenama"));
        reportsMenu.addSeparator();
        item(reportsMenu, new DialogAction("") {
            JDialog dialog() {
                return new ReportKitchenOrders(null, true);
            }
        }, Language.get("Izvjestaj Naruceno u kuhinji"));
        item(reportsMenu, new DialogAction("") {
            JDialog dialog() {
                return new ReportDeleteLog(null, true);
            }
        }, Language.get("Log brisanja"));
        item(reportsMenu, new DialogAction("") {
            JDialog dialog() {
                return new ReportLogin(null, true);
            }
        }, Language.get("Login - Kasa"));
        item(reportsMenu, new DialogAction("") {
            JDialog dialog() {
                return new ReportCustomerSalesForm(null, true, kasa, false, kasa.getUser());
            }
        }, Language.get("Promet po Kupcima"));
        item(reportsMenu, new DialogAction("") {
            JDialog dialog() {
                return new OffersPreview(null, true, kasa);
            }
        }, Language.get("Lista ponuda"));
        // Without a licence every report entry is disabled; with one, entries keep their state, so
        // the Z report stays off for non-admins.
        for (Component c : reportsMenu.getMenuComponents()) {
            c.setEnabled(c.isEnabled() && UgoConfig.licence);
        }

        // Settings (admins)
        item(menuSettings, new DialogAction("") {
            JDialog dialog() {
                return new TaxForm(null, true, null);
            }
        }, Language.get("Porezi"));
        item(menuSettings, new DialogAction("") {
            JDialog dialog() {
                return new OperaterForm(null, true);
            }
        }, Language.get("Operateri"));
        item(menuSettings, new DialogAction("") {
            JDialog dialog() {
                return new SettingsDialog(null, true, false);
            }
        }, Language.get("Podešavanja"));
        item(menuSettings, new DialogAction("") {
            JDialog dialog() {
                // The admin settings open only after the password check; a failed check returns
                // null and only the refresh runs.
                return Utils.checkAdminPassword() ? new SettingsDialog(null, true, true) : null;
            }
        }, Language.get("Podešavanja - Admin"));
        // The whole settings menu is enabled for admins only.
        menuSettings.setEnabled(isAdmin());

        // Toggling visibility every 500 ms makes the OFFLINE label blink once a second.
        offlineBlinkTimer = new Timer(500, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                jLabelOffline.setVisible(!jLabelOffline.isVisible());
            }
        });
        // Starts blinking at once when the register starts in offline mode, except in silent mode.
        if (!silent && "yes".equalsIgnoreCase(System.getProperty("application.offline"))) {
            offlineBlinkTimer.start();
        }

        // an old year's database is read-only: reports and the receipt overview stay
        if (UgoDesktop.restricted) {
            for (Component c : menuTools.getMenuComponents()) {
                // Among the tools only the receipt overview stays enabled.
                c.setEnabled(c == billingSummary);
            }
            menuReceivings.setEnabled(false);
            menuSettings.setEnabled(false);
            // Every action button is disabled, including logout and the cash drawer; only the
            // table chooser stays enabled, and showProducts disables the product buttons.
            for (JButton b : new JButton[]{jButtonPlus, jButtonMinus, jButtonKolicina, jButtonDel, jButtonPopust, jButtonSlijed, jButtonDetalji, jButtonKomentar,
                jButtonNN, jButtonNS, jButtonCash, jButtonCards, jButtonR1, jButtonPR, jButtonLadica, jButtonLogout}) {
                b.setEnabled(false);
            }
            // A disabled table cannot be selected or edited, so the line actions have nothing to
            // work on.
            jTableOrders.setEnabled(false);
        }
    }

    /**
     * Shared style for the action buttons, sized from configuration. setFocusable(false) means
     * touching them leaves keyboard focus where it was.
     */
    private JButton button(AbstractAction a, Color bg) {
        JButton b = new JButton(a);
        b.setFont(new Font("Arial", Font.BOLD, 16));
        b.setBackground(bg);
        b.setForeground(Color.WHITE);
        b.setPreferredSize(new Dimension(UgoConfig.readInt("button_width"), UgoConfig.readInt("button_height_large")));
        b.setFocusable(false);
        return b;
    }

    /**
     * Builds the window: top bar, order table and total on the left, groups and products on the
     * right, actions at the bottom. initMenus must follow the buttons, and buildProductGroups
     * needs the panels.
     */
    private void initComponents() {
        Color dark = new Color(28, 45, 61);
        Color orange = new Color(255, 153, 0);
        Color green = new Color(92, 151, 70);
        Color red = new Color(255, 72, 0);
        Color blue = new Color(40, 84, 125);

        mainPanel = new JPanel(new BorderLayout(5, 5));
        mainPanel.setBackground(new Color(245, 244, 231));

        // top: table, waiter, clock, warnings
        JPanel top = new JPanel(new GridLayout(1, 0, 10, 0));
        top.setBackground(dark);
        top.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
        jButtonStol = button(new TableAction(), blue);
        jButtonStol.setText(Language.get("IZABERI STOL"));
        jButtonStol.setPreferredSize(new Dimension(180, UgoConfig.readInt("button_height_large")));
        jLabelStol = new JLabel(Language.get("IZABERI STOL"));
        jLabelStol.setOpaque(true);
        jLabelStol.setFont(new Font("Arial", Font.BOLD, 22));
        jLabelStol.setForeground(Color.WHITE);
        jLabelUser = new JLabel(Language.get("Operater") + ": " + imeKonobara);
        jLabelTime = new JLabel();
        jLabelAkcijskeCene = new JLabel("");
        jLabelOffline = new JLabel(Language.get("OFFLINE"));
        // Starts visible only when the register starts offline; the blink timer toggles it
        // afterwards.
        jLabelOffline.setVisible("yes".equalsIgnoreCase(System.getProperty("application.offline")));
        jLabelWarrning = new JLabel("");
        jLabelLastSaleAmount = new JLabel("");
        for (JLabel l : new JLabel[]{jLabelUser, jLabelTime, jLabelAkcijskeCene, jLabelOffline, jLabelWarrning, jLabelLastSaleAmount}) {
            l.setFont(new Font("Arial", Font.BOLD, 15));
            l.setForeground(Color.WHITE);
        }
        jLabelAkcijskeCene.setForeground(Color.YELLOW);
        jLabelOffline.setForeground(Color.RED);
        jLabelWarrning.setForeground(orange);
        // Two-column grid, so the six labels fill three rows in the order they are added.
        JPanel info = new JPanel(new GridLayout(0, 2));
        info.setOpaque(false);
        info.add(jLabelUser);
        info.add(jLabelTime);
        info.add(jLabelAkcijskeCene);
        info.add(jLabelOffline);
        info.add(jLabelWarrning);
        info.add(jLabelLastSaleAmount);
        JPanel stol = new JPanel(new BorderLayout(10, 0));
        stol.setOpaque(false);
        stol.add(jButtonStol, BorderLayout.WEST);
        stol.add(jLabelStol, BorderLayout.CENTER);
        top.add(stol);
        top.add(info);
        mainPanel.add(top, BorderLayout.NORTH);

        // left: the order and its total
        jTableOrders = new JTable() {
            // Column 1 is editable whenever the model is a UTable; every other column follows the
            // model's own rules.
            @Override
            public boolean isCellEditable(int row, int col) {
                // the quantity goes through the numeric pad too
                return col == 1 && getModel() instanceof UTable || super.isCellEditable(row, col);
            }

            @Override
            public void setValueAt(Object val, int row, int col) {
                // A quantity edit is not written to the model; it goes through postaviKolicinu so
                // the rights and sent-amount rules apply. A comma is accepted as decimal
                // separator, and text that is not a number only warns.
                if (col == 1 && getModel() instanceof UTable) {
                    try {
                        postaviKolicinu(row, new BigDecimal(((String) val).trim().replace(',', '.')));
                    } catch (NumberFormatException e) {
                        warn(Language.get("Greska: nevalidan broj!"));
                    }
                    return;
                }
                super.setValueAt(val, row, col);
            }
        };
        jTableOrders.setRowHeight(34);
        jTableOrders.setFont(new Font("Arial", Font.PLAIN, 16));
        jTableOrders.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jTableOrders.setFillsViewportHeight(true);
        jTableOrders.setBackground(Color.WHITE);
        // An empty model with the UTable column names, so the column indexes used by
        // installEditors exist before any table is chosen.
        jTableOrders.setModel(new DefaultTableModel(new Object[][]{}, new UTable().tableModelColumnNames));
        jTableOrders.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // the "Detalji" cell opens the line's details
                if (jTableOrders.columnAtPoint(e.getPoint()) == 4 && jTableOrders.getModel() instanceof UTable) {
                    jButtonDetalji.doClick();
                }
            }
        });
        jLabelSumPrice = new JLabel("0.00", SwingConstants.RIGHT);
        jLabelSumPrice.setOpaque(true);
        jLabelSumPrice.setBackground(Color.BLACK);
        jLabelSumPrice.setForeground(Color.WHITE);
        jLabelSumPrice.setFont(new Font("Arial", Font.BOLD, 42));
        JPanel left = new JPanel(new BorderLayout(0, 5));
        left.add(new JScrollPane(jTableOrders), BorderLayout.CENTER);
        left.add(jLabelSumPrice, BorderLayout.SOUTH);

        // right: product groups and their products
        jPanelGroups = new JPanel(new WrapLayout(FlowLayout.LEFT));
        jPanelGroups.setBackground(dark);
        jPanelProducts = new JPanel(new WrapLayout(FlowLayout.LEFT));
        jPanelProducts.setBackground(dark);
        JSplitPane right = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(jPanelGroups), new JScrollPane(jPanelProducts));
        // The group and product panes are split at half the configured divider value.
        right.setDividerLocation(UgoConfig.readInt("divider_location") / 2);
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, right);
        // The order side starts 700 pixels wide.
        split.setDividerLocation(700);
        mainPanel.add(split, BorderLayout.CENTER);

        // bottom: the actions
        JPanel bottom = new JPanel(new GridLayout(2, 0, 4, 4));
        bottom.setBackground(dark);
        bottom.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        jButtonPlus = button(new PlusAction(), blue);
        jButtonMinus = button(new MinusAction(), blue);
        jButtonKolicina = button(new QtyAction(), blue);
        jButtonDel = button(new DeleteAction(), red);
        jButtonPopust = button(new DiscountAction(), orange);
        jButtonSlijed = button(new SlijedAction(), orange);
        jButtonDetalji = button(new DetailsAction(), orange);
        jButtonKomentar = button(new CommentAction(), orange);
        jButtonNN = button(new NNAction(), green);
        jButtonNS = button(new NSAction(), green);
        jButtonCash = button(new CashAction(), green);
        jButtonCards = button(new CheckoutAction(), green);
        jButtonR1 = button(new R1Action(), green);
        jButtonPR = button(new PartialBillAction(), blue);
        jButtonLadica = button(new AbstractAction(Language.get("Ladica")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Sends a fixed command string to the register's print client.
                UgoPrintClient.sendToPrint("@@O\n");
            }
        }, blue);
        jButtonLogout = button(new AbstractAction(Language.get("Izloguj se")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Logs out through the window-closing path, like the File menu item.
                getFrame().dispatchEvent(new WindowEvent(getFrame(), WindowEvent.WINDOW_CLOSING));
            }
        }, red);
        for (JButton b : new JButton[]{jButtonPlus, jButtonMinus, jButtonKolicina, jButtonDel, jButtonPopust, jButtonSlijed, jButtonDetalji, jButtonKomentar,
            jButtonNN, jButtonNS, jButtonCash, jButtonCards, jButtonR1, jButtonPR, jButtonLadica, jButtonLogout}) {
            bottom.add(b);
        }
        // The NS and discount buttons follow their configuration flags; the actions check the same
        // flags again.
        jButtonNS.setEnabled(UgoConfig.readBoolGlobal("general.ns_enabled"));
        jButtonPopust.setEnabled(UgoConfig.readBoolGlobal("general.discount"));
        // Legend of the function keys handled by the dispatcher.
        JLabel legend = new JLabel(Language.get("F1 - Ladica   F5 - Kupac R1  F7 - Popust  F8 - Gotovina   F9 - Loyality    F10 - Parc. Rac.   INS - Pret. po nazivu   DEL - Briši  HOME - Komentar   END - Račun"));
        legend.setForeground(Color.WHITE);
        JPanel south = new JPanel(new BorderLayout());
        south.setBackground(dark);
        south.add(bottom, BorderLayout.CENTER);
        south.add(legend, BorderLayout.SOUTH);
        mainPanel.add(south, BorderLayout.SOUTH);

        // Runs after all the buttons exist; the product groups are built last, once the panels are
        // in place.
        initMenus();
        buildProductGroups();

        // Hands the finished panel and menu bar to the FrameView.
        setComponent(mainPanel);
        setMenuBar(menuBar);
    }

    /** Orders products by the product.sort setting. */
    public class ProductComparator implements Comparator<Product> {

        /**
         * A null setting is treated as an empty string, which sorts by name only.
         */
        private final String mode;

        public ProductComparator(String mode) {
            this.mode = mode == null ? "" : mode;
        }

        @Override
        public int compare(Product a, Product b) {
            int res = 0;
            // Either the raw key or its translated label selects the mode; id order returns
            // immediately with no tie-break.
            if ("id".equals(mode) || Language.get("Redosljed unosa").equals(mode)) {
                return a.getInteger("id").compareTo(b.getInteger("id"));
            }
            // Sorts by sort_order, and ties fall through to the name. For example, two products
            // with sort_order 2 are ordered by name, so "Cola" comes before "juice" because case
            // is ignored.
            if ("sort_order".equals(mode) || Language.get("Zelji korisnika").equals(mode)) {
                res = a.getInteger("sort_order").compareTo(b.getInteger("sort_order"));
            }
            // Any other mode, and any sort_order tie, compares names ignoring letter case.
            if (res == 0) {
                res = a.getString("name").compareToIgnoreCase(b.getString("name"));
            }
            return res;
        }
    }
}
