/*
 * Lists archived yearly databases and starts a separate Java process on the one chosen. The
 * constructor asks the server, with SHOW DATABASES, for names that start with the current database
 * name plus an underscore. It keeps only names ending in exactly four digits, sorts them newest
 * first and shows the four-digit suffix in a one-column table. Enter, a double-click or OK pass
 * the full database name to open(). Escape or Izlaz close the dialog, and both close paths
 * unregister the global key dispatcher.
 */
package rs.nom.dev.ugo.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

import org.javalite.activejdbc.Base;

import rs.nom.dev.ugo.UgoConfig;
import rs.nom.dev.ugo.util.Language;

/**
 * The earlier years' databases ("<db>_<year>", made by Backup.dupDB); the chosen one is opened
 * read-only in a new program, which gets the database name as its argument.
 */
public class PreviousYearsForm extends JDialog {

    JButton exit = new JButton(Language.get("Izlaz (ESC)"));
    JButton ok = new JButton(Language.get("OK (Enter)"));

    JTable rezLista = new JTable();
    /**
     * Full database names, index-aligned with the table rows; the model reads this list live, so
     * it is filled before the table is shown.
     */
    final List<String> databases = new ArrayList<String>();
    private KeyEventDispatcher dispi;

    public PreviousYearsForm(Frame parent, boolean modal, String dbName) {
        super(parent, modal);
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(Language.get("Pregled starih godina"));
        getContentPane().setBackground(new Color(245, 244, 231));
        getContentPane().setLayout(null);

        // Without an explicit name, the configured db.name is used.
        if (dbName == null) {
            dbName = UgoConfig.read("db.name");
        }
        // In LIKE an underscore matches any single character, so the name's own underscores and
        // the separator are escaped to match literally. The pattern still accepts any tail, which
        // the regex below narrows.
        List<Map> rows = Base.findAll("SHOW DATABASES LIKE '" + dbName.replace("_", "\\_") + "\\_%'");
        for (Map m : rows) {
            // Each row holds a single column whose name is not fixed, so the value is taken
            // without naming the column.
            String name = (String) m.values().iterator().next();
            // Pattern.quote stops characters of dbName from acting as regex syntax. Example: for
            // shop, shop_2021 is kept, while shop_21 and shop_2021_x are dropped.
            if (name.matches(java.util.regex.Pattern.quote(dbName) + "_\\d{4}")) {
                databases.add(name);
            }
        }
        // Reverse string order equals newest year first, since every kept name shares the prefix
        // and ends in a four-digit year.
        java.util.Collections.sort(databases, java.util.Collections.reverseOrder());

        rezLista.setFont(new Font("Arial", Font.PLAIN, 18));
        rezLista.setRowHeight(rezLista.getRowHeight() + 16);
        rezLista.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        rezLista.setFillsViewportHeight(true);
        rezLista.setBackground(Color.WHITE);
        rezLista.setModel(new AbstractTableModel() {
            public int getRowCount() {
                return databases.size();
            }

            public int getColumnCount() {
                return 1;
            }

            @Override
            public String getColumnName(int c) {
                return Language.get("GODINA");
            }

            public Object getValueAt(int r, int c) {
                String db = databases.get(r);
                // Shows only the year: the last four characters, which the regex filter guarantees
                // are digits.
                return db.substring(db.length() - 4);
            }
        });
        // Preselecting the newest year lets Enter open it at once. With no archives, nothing is
        // selected and OK does nothing.
        if (rezLista.getRowCount() > 0) {
            rezLista.setRowSelectionInterval(0, 0);
        }
        JScrollPane scroll = new JScrollPane(rezLista);
        scroll.setBounds(10, 10, 360, 250);
        add(scroll);

        ok.setBounds(0, 5, 170, 70);
        ok.setBackground(new Color(92, 151, 70));
        ok.setFont(new Font("Arial", Font.BOLD, 18));
        ok.setForeground(Color.WHITE);
        exit.setBounds(190, 5, 170, 70);
        exit.setBackground(new Color(255, 72, 0));
        exit.setFont(new Font("Arial", Font.PLAIN, 18));
        exit.setForeground(Color.WHITE);

        JPanel jPanel1 = new JPanel(null);
        jPanel1.setBounds(10, 270, 360, 80);
        jPanel1.setBackground(new Color(245, 244, 231));
        jPanel1.add(ok);
        jPanel1.add(exit);
        add(jPanel1);

        setSize(395, 400);
        setLocationRelativeTo(null);

        // Global dispatcher: it sees keys from any focused window, and returning false lets each
        // key reach its normal target too.
        dispi = new KeyEventDispatcher() {
            public boolean dispatchKeyEvent(KeyEvent e) {
                if (e.getID() == KeyEvent.KEY_PRESSED) {
                    if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                        exit.doClick();
                    } else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                        ok.doClick();
                    }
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
        // A double-click on a row acts like OK; the first click of it has already selected that
        // row.
        rezLista.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    ok.doClick();
                }
            }
        });

        exit.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent ae) {
                // Removed before dispose, so the dispatcher stops acting once the dialog is gone.
                KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
                dispose();
            }
        });

        ok.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent ae) {
                // -1 when nothing is selected, including when the list is empty.
                int selektovana = rezLista.getSelectedRow();
                if (selektovana == -1) {
                    return;
                }
                try {
                    // open only starts the process and does not wait for it; a failure to start
                    // lands in the catch.
                    open(databases.get(selektovana));
                } catch (Exception ex) {
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi); // Enter closes the message, not OK again
                    // The exception's message is shown as is, and the dialog stays open for
                    // another choice.
                    JOptionPane.showMessageDialog(null, ex.getMessage(), Language.get("Greška"), JOptionPane.ERROR_MESSAGE);
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
                    return;
                }
                // After a successful start this dialog closes; the child program runs on by
                // itself.
                exit.doClick();
            }
        });
    }

    // starts this program again on the old database: main's argument switches on the read-only mode
    static Process open(String db) throws Exception {
        // Uses the same Java installation and the same class path as the running program, so the
        // child loads the same classes.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The main class follows UgoConfig.isUgo, so the child runs the same variant as this
        // program.
        String main = UgoConfig.isUgo ? UgoDesktop.class.getName() : Maloprodaja.class.getName();
        // inheritIO routes the child's console streams to this process's; the database name is the
        // only program argument.
        return new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), main, db).inheritIO().start();
    }
}
