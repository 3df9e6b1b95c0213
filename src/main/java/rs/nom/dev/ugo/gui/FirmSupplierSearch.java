/*
 * Shows a dialog that lists customers (type 0) or suppliers (any other type) whose names start
 * with the text typed into the search field, and lets the user add or edit an entry or, in chooser
 * mode, pick one. A global key dispatcher maps INSERT, F5, ENTER and ESC to the buttons, moves the
 * table selection with the arrow keys, and sends every other key to the search field, rerunning
 * the search when that key is released. Each search replaces the table model with a fresh customer
 * or supplier model built from a SQL condition. The dispatcher is removed while a child form is
 * open and when the dialog closes, so keys reach only the window in use.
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
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

import rs.nom.dev.ugo.models.Customer;
import rs.nom.dev.ugo.models.Supplier;
import rs.nom.dev.ugo.models.User;
import rs.nom.dev.ugo.umodels.UCustomer;
import rs.nom.dev.ugo.util.Language;

public class FirmSupplierSearch extends javax.swing.JDialog {

    /**
     * Global keyboard hook registered with the focus manager in the constructor; every path that
     * closes this dialog or opens a child form removes it first.
     */
    private KeyEventDispatcher dispi;
    JButton exit = new JButton(Language.get("Izlaz (ESC)"));
    JButton add = new JButton(Language.get("Novi kupac (INS)"));
    JButton edit = new JButton(Language.get("Izmjena (F5)"));
    JButton ok = new JButton(Language.get("OK (Enter)"));
    /**
     * Result of chooser mode: set by the OK action just before dispose, so a caller reads it after
     * the dialog is gone; it stays null if the user leaves by ESC or without a selection.
     */
    public Customer selectedCustomer = null;
    public final Collection<UCustomer> customers;
    public Supplier selectedSupplier = null;
    public final List<Supplier> suppliers = null;
    String imeKonobara;
    /**
     * Chooser mode: the OK button is added to the panel and ENTER triggers it only when this is
     * true.
     */
    boolean birac = false;
    /**
     * 0 lists customers; any other value lists suppliers, and it also picks the title, the table
     * model and the form opened by add and edit.
     */
    int type = 0;

    public FirmSupplierSearch(java.awt.Frame parent, boolean modal, String ime, boolean birac, boolean retail, int type) {
        super(parent, modal);
        initComponents();
        getContentPane().setBackground(new Color(245, 244, 231));
        rezLista.setOpaque(true);
        rezLista.setFillsViewportHeight(true);
        rezLista.setBackground(Color.WHITE);
        this.birac = birac;
        this.type = type;
        // Titles: type 0 gives chooser or overview of customers depending on birac, and every
        // other type gives the supplier overview.
        if (type == 0) {
            if (birac) {
                setTitle(Language.get("Izbor kupca"));
            } else {
                setTitle(Language.get("Pregled kupaca"));
            }
        } else {
            setTitle(Language.get("Pregled dobavljača"));
        }
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        this.imeKonobara = ime;
        customers = null;
        dispi = new KeyEventDispatcher() {
            // Returning false at the end lets each key continue through normal dispatch, so the
            // focused component still receives it after the shortcut handling below.
            @Override
            public boolean dispatchKeyEvent(KeyEvent e) {
                switch (e.getKeyCode()) {
                    case KeyEvent.VK_INSERT:
                        // Only KEY_PRESSED clicks the button, so one key stroke, which also
                        // produces a release event, opens the form once.
                        if (e.getID() == KeyEvent.KEY_PRESSED) {
                            add.doClick();
                        }
                        break;
                    case KeyEvent.VK_F5:
                        if (e.getID() == KeyEvent.KEY_PRESSED) {
                            edit.doClick();
                        }
                        break;
                    case KeyEvent.VK_ENTER:
                        if (birac && e.getID() == KeyEvent.KEY_PRESSED) {
                            ok.doClick();
                        }
                        break;
                    case KeyEvent.VK_ESCAPE:
                        if (e.getID() == KeyEvent.KEY_PRESSED) {
                            exit.doClick();
                        }
                        break;
                    case KeyEvent.VK_UP:
                        // Runs only when the table is not focused and has rows; once the table is
                        // focused, its own arrow handling moves the selection.
                        if (!rezLista.hasFocus() && rezLista.getRowCount() > 0) {
                            if (e.getID() == KeyEvent.KEY_PRESSED) {
                                int i = rezLista.getSelectedRow();
                                i--;
                                // Adding the row count before the remainder wraps from the top to
                                // the bottom: with 5 rows and row 0 selected, i becomes -1 and (-1
                                // + 5) % 5 = 4, the last row.
                                i = (i + rezLista.getRowCount()) % rezLista.getRowCount();
                                rezLista.setRowSelectionInterval(i, i);
                                rezLista.requestFocus();
                            }
                        }
                        break;
                    case KeyEvent.VK_DOWN:
                        if (!rezLista.hasFocus() && rezLista.getRowCount() > 0) {
                            if (e.getID() == KeyEvent.KEY_PRESSED) {
                                int i = rezLista.getSelectedRow();
                                i++;
                                // Wraps from the bottom to the top: with 5 rows and row 4
                                // selected, i becomes 5 and 5 % 5 = 0.
                                i = i % rezLista.getRowCount();
                                rezLista.setRowSelectionInterval(i, i);
                                rezLista.requestFocus();
                            }
                        }
                        break;
                    default:
                        // any other key goes to the search field and refreshes the results on release
                        if (!jTextField1.hasFocus()) {
                            jTextField1.requestFocus();
                            // Redirects the event to the search field so the typed character lands
                            // there even though focus was elsewhere.
                            e.setSource(jTextField1);
                        }
                        // Searching on release instead of press means the field already holds the
                        // new character when the query is built.
                        if (e.getID() == KeyEvent.KEY_RELEASED) {
                            doSearch();
                        }
                }
                return false;
            }
        };
        add.setBounds(205, 5, 200, 80);
        add.setBackground(new Color(255, 153, 0));
        add.setFont(new Font("Arial", Font.PLAIN, 18));
        add.setForeground(new Color(255, 255, 255));
        edit.setBounds(0, 5, 200, 80);
        edit.setBackground(new Color(255, 153, 0));
        edit.setFont(new Font("Arial", Font.PLAIN, 18));
        edit.setForeground(new Color(255, 255, 255));
        exit.setBounds(410, 5, 180, 80);
        exit.setBackground(new Color(255, 72, 0));
        exit.setFont(new Font("Arial", Font.PLAIN, 18));
        exit.setForeground(new Color(255, 255, 255));
        ok.setBounds(620, 5, 200, 80);
        ok.setBackground(new Color(92, 151, 70));
        ok.setFont(new Font("Arial", Font.BOLD, 18));
        ok.setForeground(new Color(255, 255, 255));
        // Outside retail, editing is allowed only when a user whose full_name equals the given
        // name exists and isAdminOrGazda returns true for them; in retail it is always enabled.
        if (!retail) {
            User u = User.findFirst("full_name = ?", ime);
            edit.setEnabled(u != null ? u.isAdminOrGazda() : false);
        } else {
            edit.setEnabled(true);
        }
        jPanel1.setBounds(10, 300, 850, 150);
        jPanel1.setBackground(new Color(245, 244, 231));
        jPanel1.add(add);
        jPanel1.add(exit);
        jPanel1.add(edit);
        if (birac) {
            jPanel1.add(ok);
        }
        add(jPanel1);
        JTableHeader anHeader = rezLista.getTableHeader();
        anHeader.setBackground(new Color(245, 244, 231));
        // The dispatcher is global, so it affects every window while registered; the closing
        // listener and the exit and OK actions take it off again.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent we) {
                // Covers closing by the window frame; exit and OK call dispose directly, which
                // does not fire windowClosing, so they remove the dispatcher themselves.
                KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
            }
        });
        addWindowFocusListener(new WindowAdapter() {
            public void windowGainedFocus(WindowEvent e) {
                // Reruns the search whenever the dialog regains focus, so entries added or changed
                // in a child form show up once that form closes.
                doSearch();
            }
        });
        edit.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // With no row selected there is nothing to edit, so the click is ignored.
                if (rezLista.getSelectedRow() == -1) {
                    return;
                }
                // The dispatcher is taken off while the form is open so its keys do not also
                // trigger this dialog's buttons; it is added back right after setVisible returns.
                KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
                int selektovana = rezLista.getSelectedRow();
                if (type == 0) {
                    SearchModelCustomer sm = (SearchModelCustomer) rezLista.getModel();
                    // The selected table row is used directly as the index into the model's list,
                    // which matches only because the model's rows follow that list's order.
                    Customer c = sm.customers.get(selektovana);
                    FirmSupplierForm ff = new FirmSupplierForm(c, null, true, ime, 0, null);
                    ff.setVisible(true);
                } else {
                    SearchModelSuppliers sm = (SearchModelSuppliers) rezLista.getModel();
                    Supplier s = sm.suppliers.get(selektovana);
                    FirmSupplierForm ff = new FirmSupplierForm(null, null, true, ime, 1, s);
                    ff.setVisible(true);
                }
                KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
            }
        });
        exit.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
                dispose();
            }
        });
        ok.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                // OK without a selection does nothing and leaves the dialog open.
                if (rezLista.getSelectedRow() == -1) {
                    return;
                }
                if (type == 0) {
                    int selektovana = rezLista.getSelectedRow();
                    SearchModelCustomer sm = (SearchModelCustomer) rezLista.getModel();
                    selectedCustomer = sm.customers.get(selektovana);
                } else {
                    int selektovana = rezLista.getSelectedRow();
                    SearchModelSuppliers sm = (SearchModelSuppliers) rezLista.getModel();
                    selectedSupplier = sm.suppliers.get(selektovana);
                }
                KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
                dispose();
            }
        });
        add.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                // Same removal and re-adding of the dispatcher as in edit, around the form for a
                // new customer or supplier.
                KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
                if (type == 0) {
                    FirmSupplierForm ff = new FirmSupplierForm(null, true, ime, 0);
                    ff.setVisible(true);
                } else {
                    FirmSupplierForm ff = new FirmSupplierForm(null, true, ime, 1);
                    ff.setVisible(true);
                }

                KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
            }
        });

        // Fills the table once at start with an empty filter, which matches every name.
        doSearch();
    }

    private void doSearch() {
        // Builds a prefix match ordered by name. Doubling each single quote keeps the typed text
        // inside the SQL literal, for example O'Neil gives name like 'O''Neil%' order by name.
        String criteria = new String();
        criteria = "name like '";
        String text = new String();
        text = jTextField1.getText().replace("'", "''");
        criteria = criteria + text;
        criteria = criteria + "%' order by name";
        // A new model is built on every call, so the table always reflects the current field text
        // and the database at that moment.
        if (type == 0) {
            rezLista.setModel(new SearchModelCustomer(criteria));
            rezLista.setEnabled(true);
        } else {
            rezLista.setModel(new SearchModelSuppliers(criteria));
            rezLista.setEnabled(true);
        }
        // Selecting the first row gives ENTER, OK and edit a row to act on without any arrow key.
        if (rezLista.getRowCount() > 0) {
            rezLista.setRowSelectionInterval(0, 0);
        }
    }

    /**
     * Builds the search field, the result table in a scroll pane, and the button panel, stacked
     * vertically by GroupLayout: field 45 high, a 31 gap, table 217 high, then a stretching gap
     * above the panel.
     */
    private void initComponents() {

        jButton3 = new javax.swing.JButton();
        jTextField1 = new javax.swing.JTextField();
        jScrollPane1 = new javax.swing.JScrollPane();
        rezLista = new javax.swing.JTable();
        jPanel1 = new javax.swing.JPanel();

        jButton3.setText("jButton3");
        jButton3.setName("jButton3"); // NOI18N
        jButton3.addActionListener(new ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton3ActionPerformed(evt);
            }
        });

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        jTextField1.setFont(new java.awt.Font("Arial", 0, 18));
        jTextField1.setName("jTextField1"); // NOI18N
        jScrollPane1.setName("jScrollPane1"); // NOI18N

        rezLista.setBackground(new java.awt.Color(245, 244, 231));
        rezLista.setFont(new java.awt.Font("Arial", 0, 15));
        // An empty model until the first doSearch call in the constructor replaces it.
        rezLista.setModel(new DefaultTableModel());
        rezLista.setName("rezLista");
        jScrollPane1.setViewportView(rezLista);

        jPanel1.setName("jPanel1");

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 831, Short.MAX_VALUE)
                );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 100, Short.MAX_VALUE)
                );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 831, Short.MAX_VALUE)
                                .addComponent(jTextField1, GroupLayout.DEFAULT_SIZE, 831, Short.MAX_VALUE)
                                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addContainerGap())
                );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jTextField1, GroupLayout.PREFERRED_SIZE, 45, GroupLayout.PREFERRED_SIZE)
                        .addGap(31, 31, 31)
                        .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 217, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                );

        pack();
    }

    private void jButton3ActionPerformed(java.awt.event.ActionEvent evt) {
    }

    private javax.swing.JButton jButton3;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextField jTextField1;
    private javax.swing.JTable rezLista;

}
