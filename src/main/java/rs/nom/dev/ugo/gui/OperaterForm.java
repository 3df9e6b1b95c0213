/*
 * Shows every operator in a table and drives add, edit and delete from buttons or from shortcut
 * keys. The users list is reloaded by refresh() after each change and read by row index, so table
 * row r is users.get(r). A dispatcher registered with the keyboard focus manager maps Esc, Insert,
 * F5 and Delete to the buttons. It is taken off while an OperaterItemForm is open, put back
 * afterwards, and removed when the dialog closes. Deletion goes through deleteUser, which refuses
 * the logged-in operator and any operator with sales.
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

import org.javalite.activejdbc.Base;

import rs.nom.dev.ugo.models.Sale;
import rs.nom.dev.ugo.models.User;
import rs.nom.dev.ugo.models.UserLevel;
import rs.nom.dev.ugo.util.Language;

/**
 * The list of operators (users); new and edit open OperaterItemForm.
 */
public class OperaterForm extends JDialog {

    /**
     * Button captions carry their shortcut keys, which the dispatcher below turns into doClick
     * calls.
     */
    JButton exit = new JButton(Language.get("Izlaz (ESC)"));
    JButton add = new JButton(Language.get("Dodaj novi (INS)"));
    JButton edit = new JButton(Language.get("Izmjena (F5)"));
    JButton delete = new JButton(Language.get("Briši (DEL)"));
    JLabel jLabelKeyboard = new JLabel(Language.get("F5-Izmjeni         INS-Dodaj          Esc-Izlaz"));

    JTable rezLista = new JTable();
    /**
     * Backing list of the table model, replaced on every refresh; edit and delete index it with
     * the selected row, which matches because the table has no sorter.
     */
    List<User> users;
    private KeyEventDispatcher dispi;

    public OperaterForm(Frame parent, boolean modal) {
        super(parent, modal);
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(Language.get("Operateri"));
        getContentPane().setBackground(new Color(245, 244, 231));
        // With a null layout every component is placed by setBounds, so the bounds here and the
        // size set below must be kept in step by hand.
        getContentPane().setLayout(null);

        rezLista.setFont(new Font("Arial", Font.PLAIN, 15));
        // Rows are ten pixels taller than the font-based default.
        rezLista.setRowHeight(rezLista.getRowHeight() + 10);
        rezLista.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        rezLista.setFillsViewportHeight(true);
        rezLista.setBackground(Color.WHITE);
        JScrollPane scroll = new JScrollPane(rezLista);
        scroll.setBounds(10, 10, 800, 300);
        add(scroll);

        edit.setBounds(0, 5, 190, 70);
        edit.setBackground(new Color(255, 153, 0));
        edit.setFont(new Font("Arial", Font.PLAIN, 18));
        edit.setForeground(Color.WHITE);
        add.setBounds(205, 5, 190, 70);
        add.setBackground(new Color(92, 151, 70));
        add.setFont(new Font("Arial", Font.PLAIN, 18));
        add.setForeground(Color.WHITE);
        delete.setBounds(410, 5, 190, 70);
        delete.setBackground(new Color(255, 72, 0));
        delete.setFont(new Font("Arial", Font.PLAIN, 18));
        delete.setForeground(Color.WHITE);
        exit.setBounds(615, 5, 185, 70);
        exit.setBackground(new Color(0, 72, 255));
        exit.setFont(new Font("Arial", Font.PLAIN, 18));
        exit.setForeground(Color.WHITE);

        JPanel jPanel1 = new JPanel(null);
        jPanel1.setBounds(10, 320, 800, 80);
        jPanel1.setBackground(new Color(245, 244, 231));
        jPanel1.add(edit);
        jPanel1.add(add);
        jPanel1.add(delete);
        jPanel1.add(exit);
        add(jPanel1);

        jLabelKeyboard.setBounds(10, 405, 800, 25);
        add(jLabelKeyboard);

        setSize(830, 480);
        setLocationRelativeTo(null);

        // The dispatcher sees key events before the focused component does, so the shortcuts work
        // whatever has focus; returning false lets each event continue on to that component.
        dispi = new KeyEventDispatcher() {
            public boolean dispatchKeyEvent(KeyEvent e) {
                // Only KEY_PRESSED is acted on, so a key clicks its button once and not again on
                // the typed or released event.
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
                    case KeyEvent.VK_F5:
                        edit.doClick();
                        break;
                    case KeyEvent.VK_DELETE:
                        delete.doClick();
                        break;
                }
                return false;
            }
        };
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent we) {
                // Closing by the window's close button bypasses exit, so the dispatcher is removed
                // here as well; left registered, it would keep clicking this dialog's buttons
                // after disposal.
                KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
            }
        });

        exit.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent ae) {
                KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
                dispose();
            }
        });

        add.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent ae) {
                // Removed while the child form is open so Esc or Delete typed there does not also
                // click this dialog's buttons; it is re-added and the list reloaded once
                // setVisible returns.
                KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
                OperaterItemForm oif = new OperaterItemForm(null, true);
                oif.setVisible(true);
                KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
                refresh();
            }
        });

        edit.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent ae) {
                int selektovana = rezLista.getSelectedRow();
                // With no selected row there is nothing to edit; since refresh() selects row 0
                // whenever the list has rows, this case mainly arises on an empty list.
                if (selektovana == -1) {
                    return;
                }
                KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
                OperaterItemForm oif = new OperaterItemForm(users.get(selektovana), null, true);
                oif.setVisible(true);
                KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
                refresh();
            }
        });

        delete.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent ae) {
                int selektovana = rezLista.getSelectedRow();
                if (selektovana == -1) {
                    return;
                }
                User u = users.get(selektovana);
                // The options are custom Da/Ne buttons, so the result is 0 for Da, 1 for Ne and -1
                // if the dialog is closed; only 0 leads to a delete.
                int confirm = JOptionPane.showOptionDialog(null,
                        Language.get("Stvarno želite obrisati") + "\n" + u.getString("full_name"),
                        Language.get("Brisanje"), JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE, null, new String[]{Language.get("Da"), Language.get("Ne")}, null);
                if (confirm == 0) {
                    String err = deleteUser(u);
                    // A non-null result is the refusal text; the list is reloaded in both cases.
                    if (err != null) {
                        JOptionPane.showMessageDialog(null, err);
                    }
                    refresh();
                }
            }
        });

        refresh();
    }

    /**
     * Deletes an operator unless it is the one logged in or it has issued receipts; returns the refusal text or null.
     */
    static String deleteUser(User u) {
        // The logged-in operator is taken from UgoRetail, or from UgoDesktopView when that gives
        // null; if both are null the self-delete check is skipped.
        User current = UgoRetail.getUser();
        if (current == null) {
            current = UgoDesktopView.getUser();
        }
        // Ids are compared as strings so the same number held in different numeric types, such as
        // 5 and 5L, still counts as equal.
        if (current != null && current.getId().toString().equals(u.getId().toString())) {
            return Language.get("Brisanje podatka nije moguće, izbrisali biste sebe!!!");
        }
        // Any sale row with this user_id blocks the delete, so operators who have issued receipts
        // stay in the table.
        if (Sale.count("user_id = ?", u.getId()) > 0) {
            return Language.get("Brisanje podatka nije moguće, postoje izdani računi");
        }
        // The delete runs inside an explicit transaction that is committed right after it.
        Base.openTransaction();
        u.delete();
        Base.commitTransaction();
        return null;
    }

    private void refresh() {
        // Ordered by level first, then by full name within each level.
        users = User.findAll().orderBy("user_level_id, full_name");
        // A new model is installed on each refresh and reads the users field, so it always shows
        // the list just loaded.
        rezLista.setModel(new AbstractTableModel() {
            String[] cols = {Language.get("Nivo"), Language.get("Korisnicko ime"), Language.get("Ime i prezime"), Language.get("Oib"), Language.get("Telefon")};

            public int getRowCount() {
                return users.size();
            }

            public int getColumnCount() {
                return cols.length;
            }

            @Override
            public String getColumnName(int c) {
                return cols[c];
            }

            public Object getValueAt(int r, int c) {
                User u = users.get(r);
                switch (c) {
                    case 0:
                        // The level is looked up on every cell read; if that level row no longer
                        // exists the raw user_level_id is shown in place of its name.
                        UserLevel ul = UserLevel.findById(u.get("user_level_id"));
                        return ul == null ? u.get("user_level_id") : ul.getString("name");
                    case 1:
                        return u.getString("username");
                    case 2:
                        return u.getString("full_name");
                    case 3:
                        return u.getString("oib");
                    // Column 4, and any higher index, falls through to the phone number.
                    default:
                        return u.getString("phone");
                }
            }
        });
        // Selecting the first row lets F5 and Delete act straight away without a mouse click.
        if (rezLista.getRowCount() > 0) {
            rezLista.setRowSelectionInterval(0, 0);
        }
    }
}
