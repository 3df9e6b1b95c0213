/*
 * Lists every article group in a single-selection table ordered by name, with buttons and keys to
 * add a group or edit the selected one in a modal ArticleGroupForm. A global KeyEventDispatcher
 * turns Escape, Insert and F5 into clicks on the three buttons. It is removed while the form is
 * open and added again afterwards. After each form closes, refresh() reloads the list and rebuilds
 * the table model. The dispatcher is removed when the dialog closes through the exit button or the
 * title bar.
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
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

import rs.nom.dev.ugo.models.ArticleGroup;
import rs.nom.dev.ugo.util.Language;

/**
 * The list of article groups; new (INS) and edit (F5) open ArticleGroupForm.
 */
public class ArticleGroupsReview extends JDialog {

    JButton exit = new JButton(Language.get("Izlaz (ESC)"));
    JButton add = new JButton(Language.get("Nova grupa (INS)"));
    JButton edit = new JButton(Language.get("Izmjena (F5)"));

    JTable rezLista = new JTable();
    /**
     * Backing list of the table model: row r shows groups.get(r), and refresh() replaces the list.
     */
    List<ArticleGroup> groups;
    private KeyEventDispatcher dispi;

    public ArticleGroupsReview(Frame parent, boolean modal) {
        super(parent, modal);
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(Language.get("Pregled grupa artikala"));
        getContentPane().setBackground(new Color(245, 244, 231));
        // Null layout: every component is placed by the setBounds calls below.
        getContentPane().setLayout(null);

        rezLista.setFont(new Font("Arial", Font.PLAIN, 15));
        rezLista.setRowHeight(rezLista.getRowHeight() + 10);
        rezLista.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        rezLista.setFillsViewportHeight(true);
        rezLista.setBackground(Color.WHITE);
        JScrollPane scroll = new JScrollPane(rezLista);
        scroll.setBounds(10, 10, 600, 300);
        add(scroll);

        edit.setBounds(0, 5, 190, 70);
        edit.setBackground(new Color(255, 153, 0));
        edit.setFont(new Font("Arial", Font.PLAIN, 18));
        edit.setForeground(Color.WHITE);
        add.setBounds(205, 5, 190, 70);
        add.setBackground(new Color(92, 151, 70));
        add.setFont(new Font("Arial", Font.PLAIN, 18));
        add.setForeground(Color.WHITE);
        exit.setBounds(410, 5, 190, 70);
        exit.setBackground(new Color(255, 72, 0));
        exit.setFont(new Font("Arial", Font.PLAIN, 18));
        exit.setForeground(Color.WHITE);

        JPanel jPanel1 = new JPanel(null);
        jPanel1.setBounds(10, 320, 600, 80);
        jPanel1.setBackground(new Color(245, 244, 231));
        jPanel1.add(edit);
        jPanel1.add(add);
        jPanel1.add(exit);
        add(jPanel1);

        setSize(630, 450);
        setLocationRelativeTo(null);

        // The dispatcher sees key events before the focused component. It always returns false, so
        // the events still go on to their normal targets.
        dispi = new KeyEventDispatcher() {
            public boolean dispatchKeyEvent(KeyEvent e) {
                // Only presses count, so one keystroke gives one click and not one each for press,
                // typed and release.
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
                }
                return false;
            }
        };
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
        // Covers closing from the title bar; the exit button removes the dispatcher itself,
        // because dispose() does not fire windowClosing.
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

        add.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent ae) {
                // The dispatcher is removed while the modal form is open, so Escape, Insert or F5
                // pressed there does not also click this dialog's buttons. setVisible blocks until
                // the form closes, and then the dispatcher is added back and the list reloaded.
                KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
                ArticleGroupForm agf = new ArticleGroupForm(null, true);
                agf.setVisible(true);
                KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
                refresh();
            }
        });

        edit.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent ae) {
                // Without a selected row, F5 and the edit button do nothing.
                int selektovana = rezLista.getSelectedRow();
                if (selektovana == -1) {
                    return;
                }
                KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
                // The selected row index is used directly as the list index; this works because
                // the table has no sorter and the rows are in list order.
                ArticleGroupForm agf = new ArticleGroupForm(groups.get(selektovana), null, true);
                agf.setVisible(true);
                KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
                refresh();
            }
        });

        refresh();
    }

    private void refresh() {
        groups = ArticleGroup.findAll().orderBy("name");
        // A new model is built each time, so the table shows the freshly loaded list.
        rezLista.setModel(new AbstractTableModel() {
            String[] cols = {Language.get("Šifra grupe"), Language.get("Naziv grupe")};

            public int getRowCount() {
                return groups.size();
            }

            public int getColumnCount() {
                return 2;
            }

            @Override
            public String getColumnName(int c) {
                return cols[c];
            }

            public Object getValueAt(int r, int c) {
                // Column 0 shows the group id and column 1 shows its name.
                return c == 0 ? groups.get(r).getId() : groups.get(r).getString("name");
            }
        });
        rezLista.getColumnModel().getColumn(0).setPreferredWidth(100);
        rezLista.getColumnModel().getColumn(1).setPreferredWidth(500);
        // Selecting the first row lets F5 edit straight away; an empty list leaves no selection,
        // so edit does nothing.
        if (rezLista.getRowCount() > 0) {
            rezLista.setRowSelectionInterval(0, 0);
        }
    }
}
