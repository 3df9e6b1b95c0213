/*
 * Dialog that creates a new article group or renames the one passed in, storing only its trimmed
 * name. The two-argument constructor builds the fixed-position layout and wires the keys and
 * buttons. The ArticleGroup constructor runs it first, then preloads the name and switches the
 * title to editing. While the dialog is open, a global key dispatcher maps Escape to the exit
 * button and Enter to OK. The exit button and the window-close event each remove that dispatcher.
 * OK validates the name, saves it in a transaction and then closes through the exit button.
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

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;

import org.javalite.activejdbc.Base;

import rs.nom.dev.ugo.models.ArticleGroup;
import rs.nom.dev.ugo.util.Language;

/**
 * Adds a new article group or renames one (article_groups).
 */
public class ArticleGroupForm extends JDialog {

    JLabel jLabelName = new JLabel(Language.get("Naziv grupe"));
    JTextField jTextName = new JTextField();

    JButton exit = new JButton(Language.get("Izlaz"));
    JButton ok = new JButton(Language.get("OK"));

    /**
     * Group being edited; null means OK creates a new group.
     */
    ArticleGroup articleGroup = null;
    private KeyEventDispatcher dispi;

    /**
     * Editing constructor. It delegates first because the layout and fields must exist before the
     * name is put in. ag must not be null, since its name is read at once.
     */
    public ArticleGroupForm(ArticleGroup ag, Frame parent, boolean modal) {
        this(parent, modal);
        articleGroup = ag;
        jTextName.setText(ag.getString("name"));
        setTitle(Language.get("Ažuriranje grupe artikla"));
    }

    public ArticleGroupForm(Frame parent, boolean modal) {
        super(parent, modal);
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(Language.get("Dodavanje nove grupe artikla"));
        getContentPane().setBackground(new Color(245, 244, 231));
        // Null layout: every child below is placed by setBounds, so moving one means changing its
        // pixel rectangle.
        getContentPane().setLayout(null);

        JPanel myPanel1 = new JPanel(new GridLayout(0, 2, 10, 20));
        myPanel1.setBounds(20, 20, 420, 60);
        myPanel1.setBackground(new Color(245, 244, 231));
        myPanel1.setBorder(new CompoundBorder(BorderFactory.createEtchedBorder(),
                BorderFactory.createEmptyBorder(10, 10, 10, 10)));
        myPanel1.add(jLabelName);
        myPanel1.add(jTextName);
        add(myPanel1);

        ok.setBounds(270, 5, 150, 70);
        ok.setBackground(new Color(92, 151, 70));
        ok.setFont(new Font("Arial", Font.PLAIN, 18));
        ok.setForeground(Color.WHITE);
        exit.setBounds(0, 5, 150, 70);
        exit.setBackground(new Color(255, 72, 0));
        exit.setFont(new Font("Arial", Font.PLAIN, 18));
        exit.setForeground(Color.WHITE);

        JPanel myPanel2 = new JPanel(null);
        myPanel2.setBounds(20, 90, 420, 80);
        myPanel2.setBackground(new Color(245, 244, 231));
        myPanel2.add(ok);
        myPanel2.add(exit);
        add(myPanel2);

        setSize(470, 220);
        setLocationRelativeTo(null);

        // Registered with the global KeyboardFocusManager, so it sees key presses from any focused
        // window, not only from this dialog. Returning false lets each event still reach its
        // normal target.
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
                // Covers closing by the window's own close button, which does not pass through the
                // exit button's listener.
                KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
            }
        });

        exit.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent ae) {
                // Removal comes before dispose; otherwise the dispatcher would stay registered and
                // keep clicking these buttons after the dialog is gone.
                KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
                dispose();
            }
        });

        ok.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent ae) {
                // Trimmed, so a name of only spaces counts as empty and is rejected.
                String name = jTextName.getText().trim();
                if ("".equals(name)) {
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi); // Enter closes the message, not OK again
                    JOptionPane.showMessageDialog(null, Language.get("Polje ne sme biti prazno!"), Language.get("Greška"), JOptionPane.ERROR_MESSAGE);
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
                    return;
                }
                // A new group is made only when the form was opened without one; an edit reuses
                // the loaded row, so saveIt updates it.
                if (articleGroup == null) {
                    articleGroup = new ArticleGroup();
                }
                articleGroup.setString("name", name);
                // saveIt runs inside an explicit transaction that is committed before the dialog
                // closes.
                Base.openTransaction();
                articleGroup.saveIt();
                Base.commitTransaction();
                // Closing through the exit button reuses its cleanup, so the dispatcher is removed
                // before dispose.
                exit.doClick();
            }
        });
    }
}
