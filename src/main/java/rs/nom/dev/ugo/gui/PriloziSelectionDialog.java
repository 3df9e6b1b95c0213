/*
 * Lets the user tick which side-dish products go with one product and which of them is the
 * default, then replaces that product's links in one transaction. The candidates are loaded once
 * into prilozi. odabrani holds one tick per row, and zadani holds the row index of the default or
 * -1. The table model reads and writes these fields directly and keeps the default on a ticked
 * row. OK saves the ticks and closes through the exit button, which also removes the Esc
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
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import org.javalite.activejdbc.Base;

import rs.nom.dev.ugo.models.Product;
import rs.nom.dev.ugo.models.ProductPrilog;
import rs.nom.dev.ugo.util.Language;

/**
 * Chooses the side dishes (products with is_prilog) offered with a product, and the default one
 * that is added when the product is ordered (product_prilozi).
 */
public class PriloziSelectionDialog extends JDialog {

    JLabel jLabelTitle = new JLabel();
    JButton exit = new JButton(Language.get("Izlaz"));
    JButton ok = new JButton(Language.get("OK"));

    JTable rezLista = new JTable();
    final List<Product> prilozi;
    /**
     * odabrani[i] belongs to prilozi.get(i); the array is sized once, so prilozi must not change
     * after construction.
     */
    final boolean[] odabrani;
    /**
     * Row index of the default side dish, or -1 when there is none.
     */
    int zadani = -1;

    Product product;
    private KeyEventDispatcher dispi;

    public PriloziSelectionDialog(Product p, Frame parent, boolean modal) {
        super(parent, modal);
        product = p;
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(Language.get("Prilozi"));
        getContentPane().setBackground(new Color(245, 244, 231));
        getContentPane().setLayout(null);

        prilozi = Product.find("is_prilog = 1").orderBy("name");
        odabrani = new boolean[prilozi.size()];
        // Each stored link ticks the matching row; if more than one link is marked default, the
        // last one read becomes zadani. Links to products no longer flagged is_prilog find no row
        // and are dropped on the next save.
        for (ProductPrilog pp : ProductPrilog.<ProductPrilog>find("product_id = ?", p.getId())) {
            for (int i = 0; i < prilozi.size(); i++) {
                if (prilozi.get(i).getId().equals(pp.get("prilog_id"))) {
                    odabrani[i] = true;
                    if (pp.getBoolean("is_default")) {
                        zadani = i;
                    }
                }
            }
        }

        jLabelTitle.setText(Language.get("Prilozi za:") + " " + p.getString("name"));
        jLabelTitle.setFont(new Font("Arial", Font.BOLD, 18));
        jLabelTitle.setBounds(10, 5, 500, 30);
        add(jLabelTitle);

        rezLista.setFont(new Font("Arial", Font.PLAIN, 15));
        rezLista.setRowHeight(rezLista.getRowHeight() + 10);
        rezLista.setFillsViewportHeight(true);
        rezLista.setBackground(Color.WHITE);
        rezLista.setModel(new AbstractTableModel() {
            String[] cols = {Language.get("Naziv"), Language.get("Odabrani"), Language.get("Zadani")};

            public int getRowCount() {
                return prilozi.size();
            }

            public int getColumnCount() {
                return 3;
            }

            @Override
            public String getColumnName(int c) {
                return cols[c];
            }

            @Override
            public Class<?> getColumnClass(int c) {
                // Reporting Boolean for columns 1 and 2 makes the table render and edit them as
                // check boxes.
                return c == 0 ? String.class : Boolean.class;
            }

            @Override
            public boolean isCellEditable(int r, int c) {
                // The name column is read-only; only the two check box columns can be edited.
                return c > 0;
            }

            public Object getValueAt(int r, int c) {
                return c == 0 ? prilozi.get(r).getString("name") : c == 1 ? odabrani[r] : zadani == r;
            }

            @Override
            public void setValueAt(Object v, int r, int c) {
                // The cast holds because only the Boolean columns are editable.
                boolean b = (Boolean) v;
                if (c == 1) {
                    odabrani[r] = b;
                    // Unticking the default row also clears the default, so zadani never points at
                    // an unticked row.
                    if (!b && zadani == r) {
                        zadani = -1;
                    }
                } else {
                    // only one default, and it must be one of the chosen
                    zadani = b ? r : -1;
                    if (b) {
                        odabrani[r] = true;
                    }
                }
                // The whole table is refreshed because a change in one row can clear the default
                // mark shown in another.
                fireTableDataChanged();
            }
        });
        rezLista.getColumnModel().getColumn(0).setPreferredWidth(300);
        JScrollPane scroll = new JScrollPane(rezLista);
        scroll.setBounds(10, 40, 500, 300);
        add(scroll);

        ok.setBounds(350, 5, 150, 70);
        ok.setBackground(new Color(92, 151, 70));
        ok.setFont(new Font("Arial", Font.PLAIN, 18));
        ok.setForeground(Color.WHITE);
        exit.setBounds(0, 5, 150, 70);
        exit.setBackground(new Color(255, 72, 0));
        exit.setFont(new Font("Arial", Font.PLAIN, 18));
        exit.setForeground(Color.WHITE);

        JPanel jPanel1 = new JPanel(null);
        jPanel1.setBounds(10, 350, 500, 80);
        jPanel1.setBackground(new Color(245, 244, 231));
        jPanel1.add(ok);
        jPanel1.add(exit);
        add(jPanel1);

        setSize(535, 480);
        setLocationRelativeTo(null);

        dispi = new KeyEventDispatcher() {
            public boolean dispatchKeyEvent(KeyEvent e) {
                if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    exit.doClick();
                }
                return false;
            }
        };
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent we) {
                KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
            }
        });

        exit.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent ae) {
                KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
                dispose();
            }
        });

        ok.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent ae) {
                // A check box still being edited is committed first so its value reaches odabrani
                // and zadani before they are saved.
                if (rezLista.isEditing()) {
                    rezLista.getCellEditor().stopCellEditing();
                }
                Base.openTransaction();
                // All links of the product are deleted and the ticked ones re-created inside one
                // transaction, so the stored set matches the ticks.
                ProductPrilog.delete("product_id = ?", product.getId());
                for (int i = 0; i < prilozi.size(); i++) {
                    if (odabrani[i]) {
                        ProductPrilog pp = new ProductPrilog();
                        pp.set("product_id", product.getId());
                        pp.set("prilog_id", prilozi.get(i).getId());
                        // is_default is true only for the zadani row.
                        pp.setBoolean("is_default", zadani == i);
                        pp.saveIt();
                    }
                }
                Base.commitTransaction();
                // Closing through exit removes the dispatcher and disposes the dialog.
                exit.doClick();
            }
        });
    }
}
