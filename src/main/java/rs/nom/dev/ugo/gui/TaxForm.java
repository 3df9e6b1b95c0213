/*
 * Dialog for listing, adding and editing tax groups, each with a name and two percentages, tax_1
 * and tax_2. refresh reloads all groups into taxGroups, installs a new table model over them,
 * clears the fields and reselects a given group. Selecting a row calls show, which copies that
 * group into the fields and remembers it in taxGroup. The add button clears the selection and the
 * fields, so that OK creates a new group. OK runs save, which validates, writes in a transaction
 * and calls refresh with the saved group. Escape and Insert act through a global key dispatcher.
 */
package rs.nom.dev.ugo.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.CompoundBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import org.javalite.activejdbc.Base;
import org.javalite.activejdbc.DBException;

import rs.nom.dev.ugo.models.TaxGroup;
import rs.nom.dev.ugo.util.Language;

/**
 * Tax groups (tax_groups): the list on top, the selected (or a new) group's fields below.
 */
public class TaxForm extends JDialog {

    JLabel jLabelName = new JLabel(Language.get("Naziv"));
    JLabel jLabelTax1 = new JLabel("PDV %");
    JLabel jLabelTax2 = new JLabel(Language.get("PNP") + " %");

    JTextField jTextName = new JTextField();
    JTextField jTextTax1 = new JTextField();
    JTextField jTextTax2 = new JTextField();

    JButton exit = new JButton(Language.get("Izlaz (ESC)"));
    JButton add = new JButton(Language.get("Dodaj nov(INS)"));
    JButton ok = new JButton(Language.get("OK"));

    JTable rezLista = new JTable();
    /**
     * Reloaded by refresh; the table model and the selection listener index into it by row number.
     */
    List<TaxGroup> taxGroups;
    /**
     * Group the fields belong to; null means save inserts a new one.
     */
    TaxGroup taxGroup = null;

    private KeyEventDispatcher dispi;

    public TaxForm(Frame parent, boolean modal, TaxGroup tg) {
        super(parent, modal);
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(Language.get("Porezi"));
        getContentPane().setBackground(new Color(245, 244, 231));
        getContentPane().setLayout(null);

        rezLista.setFont(new Font("Arial", Font.PLAIN, 15));
        rezLista.setRowHeight(rezLista.getRowHeight() + 10);
        rezLista.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        rezLista.setFillsViewportHeight(true);
        rezLista.setBackground(Color.WHITE);
        JScrollPane scroll = new JScrollPane(rezLista);
        scroll.setBounds(10, 10, 480, 200);
        add(scroll);

        JPanel myPanel1 = new JPanel(new GridLayout(0, 2, 10, 10));
        myPanel1.setBounds(10, 220, 480, 140);
        myPanel1.setBackground(new Color(245, 244, 231));
        myPanel1.setBorder(new CompoundBorder(BorderFactory.createEtchedBorder(),
                BorderFactory.createEmptyBorder(10, 10, 10, 10)));
        myPanel1.add(jLabelName);
        myPanel1.add(jTextName);
        myPanel1.add(jLabelTax1);
        myPanel1.add(jTextTax1);
        myPanel1.add(jLabelTax2);
        myPanel1.add(jTextTax2);
        add(myPanel1);

        add.setBounds(0, 5, 150, 70);
        add.setBackground(new Color(255, 153, 0));
        add.setFont(new Font("Arial", Font.PLAIN, 14));
        add.setForeground(Color.WHITE);
        ok.setBounds(165, 5, 150, 70);
        ok.setBackground(new Color(92, 151, 70));
        ok.setFont(new Font("Arial", Font.BOLD, 18));
        ok.setForeground(Color.WHITE);
        exit.setBounds(330, 5, 150, 70);
        exit.setBackground(new Color(255, 72, 0));
        exit.setFont(new Font("Arial", Font.PLAIN, 18));
        exit.setForeground(Color.WHITE);

        JPanel myPanel2 = new JPanel(null);
        myPanel2.setBounds(10, 370, 480, 80);
        myPanel2.setBackground(new Color(245, 244, 231));
        myPanel2.add(add);
        myPanel2.add(ok);
        myPanel2.add(exit);
        add(myPanel2);

        setSize(510, 500);
        setLocationRelativeTo(null);

        // Events are skipped while getValueIsAdjusting is true, and i is -1 after clearSelection,
        // so only a settled selection loads a group.
        rezLista.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                int i = rezLista.getSelectedRow();
                if (!e.getValueIsAdjusting() && i >= 0) {
                    show(taxGroups.get(i));
                }
            }
        });

        add.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // Clearing first fires the listener with -1, which it ignores; show(null) then
                // empties the fields and sets the rates to 0.
                rezLista.clearSelection();
                show(null);
                jTextName.requestFocusInWindow();
            }
        });

        // Errors are shown in a message box and the dialog stays open. On success it also stays
        // open, with the saved group selected.
        ok.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                String err = save();
                if (err != null) {
                    JOptionPane.showMessageDialog(null, err);
                }
            }
        });

        exit.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
                dispose();
            }
        });

        dispi = new KeyEventDispatcher() {
            public boolean dispatchKeyEvent(KeyEvent e) {
                // Only key presses count. Returning false also lets the key reach the focused
                // component, so Insert typed in a field still triggers add.
                if (e.getID() != KeyEvent.KEY_PRESSED) {
                    return false;
                }
                switch (e.getKeyCode()) {
                    case KeyEvent.VK_ESCAPE:
                        exit.doClick();
                        break;
                    case KeyEvent.VK_INSERT:
                        add.doClick();
                        break;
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

        // The list is loaded last, once every listener exists, so selecting tg at startup fills
        // the fields through the listener.
        refresh(tg);
    }

    // reload the list and select tg (or nothing)
    private void refresh(TaxGroup tg) {
        // Ordered by id, so rows keep a stable order across reloads.
        taxGroups = TaxGroup.findAll().orderBy("id");
        // A fresh model each time; it reads the taxGroups field, so it follows the list as
        // replaced by the latest refresh.
        rezLista.setModel(new AbstractTableModel() {
            String[] cols = {Language.get("Naziv"), "PDV %", Language.get("PNP") + " %"};

            public int getRowCount() {
                return taxGroups.size();
            }

            public int getColumnCount() {
                return 3;
            }

            @Override
            public String getColumnName(int c) {
                return cols[c];
            }

            public Object getValueAt(int r, int c) {
                TaxGroup t = taxGroups.get(r);
                // Column 0 is the name, column 1 tax_1 and column 2 tax_2.
                return c == 0 ? t.getString("name") : t.getBigDecimal(c == 1 ? "tax_1" : "tax_2");
            }
        });
        // Fields are reset before the selection; if tg is null or not found, the form is left
        // ready to add a new group.
        show(null);
        for (int i = 0; tg != null && i < taxGroups.size(); i++) {
            // Comparing ids as strings makes, for example, a Long and an Integer with the same
            // value equal.
            if (taxGroups.get(i).getId().toString().equals(tg.getId().toString())) {
                // Selecting the row fires the listener, which calls show, so taxGroup becomes the
                // freshly loaded instance.
                rezLista.setRowSelectionInterval(i, i);
            }
        }
    }

    private void show(TaxGroup t) {
        taxGroup = t;
        jTextName.setText(t == null ? "" : t.getString("name"));
        // A new group starts at 0 for both rates; toPlainString writes the value without exponent
        // notation.
        jTextTax1.setText(t == null ? "0" : t.getBigDecimal("tax_1").toPlainString());
        jTextTax2.setText(t == null ? "0" : t.getBigDecimal("tax_2").toPlainString());
        setTitle(Language.get(t == null ? "Dodavanje novog poreza" : "Ažuriranje poreza"));
    }

    /**
     * Saves the fields into the selected group, or into a new one; returns the error text or null.
     */
    String save() {
        String name = jTextName.getText().trim();
        if ("".equals(name)) {
            return Language.get("Morate imjenovati porez!");
        }
        // Names must be unique. A match on another row blocks the save, but a match on the edited
        // group itself is allowed. Example: renaming group 3 to its own name passes, while
        // renaming it to group 5's name fails.
        TaxGroup same = TaxGroup.findFirst("name = ?", name);
        if (same != null && (taxGroup == null || !same.getId().toString().equals(taxGroup.getId().toString()))) {
            return Language.get("Ime već postoji u bazi. Morate preimjenovati porez!");
        }
        BigDecimal tax1, tax2;
        try {
            // A comma is accepted as the decimal separator, so "20,5" becomes 20.5. An empty field
            // fails parsing and returns the invalid-number message.
            tax1 = new BigDecimal(jTextTax1.getText().trim().replace(',', '.'));
            tax2 = new BigDecimal(jTextTax2.getText().trim().replace(',', '.'));
        } catch (NumberFormatException ex) {
            return Language.get("Greska: nevalidan broj!");
        }
        TaxGroup t = taxGroup == null ? new TaxGroup() : taxGroup;
        t.setString("name", name);
        t.setBigDecimal("tax_1", tax1);
        t.setBigDecimal("tax_2", tax2);
        // On a DBException the transaction is rolled back and its message returned; the list is
        // not reloaded, since refresh runs only on success.
        Base.openTransaction();
        try {
            t.saveIt();
        } catch (DBException ex) {
            Base.rollbackTransaction();
            return ex.getMessage();
        }
        Base.commitTransaction();
        // Reloads the list and reselects the saved group; for a new group, the id comes from
        // saveIt.
        refresh(t);
        return null;
    }
}
