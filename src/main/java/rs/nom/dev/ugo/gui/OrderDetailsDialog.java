/*
 * Edits the kitchen details of one sale item and writes them back to its row. Each combo box is
 * paired with a list of ids, where combo index i holds ids.get(i). select() uses that pairing to
 * preselect the item's stored values, and the OK action uses it the other way round to store the
 * chosen ones. The way-of-preparation list can be extended in place: a new name is saved, the list
 * is rebuilt and the new entry is selected. An Esc dispatcher closes the dialog through the exit
 * button, which also removes it.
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
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;

import org.javalite.activejdbc.Base;

import rs.nom.dev.ugo.models.NacinPripreme;
import rs.nom.dev.ugo.models.Product;
import rs.nom.dev.ugo.models.ProductPrilog;
import rs.nom.dev.ugo.models.SaleItem;
import rs.nom.dev.ugo.models.Slijed;
import rs.nom.dev.ugo.util.Language;

/**
 * The details of one ordered item: course (slijed), way of preparation, side dish and comment,
 * which the kitchen order prints.
 */
public class OrderDetailsDialog extends JDialog {

    JLabel jLabelSlijed = new JLabel(Language.get("Slijed"));
    JLabel jLabelNacin = new JLabel(Language.get("Način pripreme"));
    JLabel jLabelPrilog = new JLabel(Language.get("Prilozi"));
    JLabel jLabelComment = new JLabel(Language.get("Komentar"));

    JComboBox<String> slijed = new JComboBox<String>();
    JComboBox<String> nacinPripreme = new JComboBox<String>();
    JComboBox<String> prilog = new JComboBox<String>();
    JTextField jTextComment = new JTextField();

    JButton exit = new JButton(Language.get("Izlaz"));
    JButton ok = new JButton(Language.get("OK"));
    JButton newNacin = new JButton("<html><center>" + Language.get("Novi način pripreme") + "</center></html>");

    // ids behind the combo items (null = none)
    final List<Integer> slijedIds = new ArrayList<Integer>();
    /**
     * Only nacinIds and prilogIds start with a null id for the empty none entry; slijedIds has
     * none, so OK stores a course id whenever any course exists.
     */
    final List<Integer> nacinIds = new ArrayList<Integer>();
    final List<Integer> prilogIds = new ArrayList<Integer>();

    /**
     * The row being edited; it is written to the database only when OK is pressed.
     */
    SaleItem saleItem;
    private KeyEventDispatcher dispi;

    public OrderDetailsDialog(Frame parent, boolean modal, SaleItem si) {
        super(parent, modal);
        saleItem = si;
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        Product p = Product.findById(si.get("product_id"));
        setTitle(Language.get("Detalji") + (p == null ? "" : ": " + p.getString("name")));
        getContentPane().setBackground(new Color(245, 244, 231));
        getContentPane().setLayout(null);

        // Courses are listed in id order, and the slijed column stores the course id itself.
        List<Slijed> slijedovi = Slijed.findAll().orderBy("id");
        for (Slijed s : slijedovi) {
            slijedIds.add(s.getInteger("id"));
            slijed.addItem(s.getString("name"));
        }
        // When the stored course is not in the list, select() changes nothing and the first
        // course, which JComboBox selects when the first item is added, stays chosen and is what
        // OK will save.
        select(slijed, slijedIds, si.getInteger("slijed"));

        loadNacini();
        select(nacinPripreme, nacinIds, si.getInteger("nacin_pripreme_id"));

        // Side dishes are limited to those linked to this product in ProductPrilog, after an empty
        // none entry; links whose product no longer exists are skipped.
        prilogIds.add(null);
        prilog.addItem("");
        for (ProductPrilog pp : ProductPrilog.<ProductPrilog>find("product_id = ?", si.get("product_id"))) {
            Product pr = Product.findById(pp.get("prilog_id"));
            if (pr != null) {
                prilogIds.add(pr.getInteger("id"));
                prilog.addItem(pr.getString("name"));
            }
        }
        select(prilog, prilogIds, si.getInteger("prilog_id"));

        jTextComment.setText(si.getString("comment"));

        JPanel myPanel1 = new JPanel(new GridLayout(0, 2, 10, 20));
        myPanel1.setBounds(20, 20, 460, 220);
        myPanel1.setBackground(new Color(245, 244, 231));
        myPanel1.setBorder(new CompoundBorder(BorderFactory.createEtchedBorder(),
                BorderFactory.createEmptyBorder(10, 10, 10, 10)));
        myPanel1.add(jLabelSlijed);
        myPanel1.add(slijed);
        myPanel1.add(jLabelNacin);
        myPanel1.add(nacinPripreme);
        myPanel1.add(jLabelPrilog);
        myPanel1.add(prilog);
        myPanel1.add(jLabelComment);
        myPanel1.add(jTextComment);
        add(myPanel1);

        ok.setBounds(310, 5, 150, 70);
        ok.setBackground(new Color(92, 151, 70));
        ok.setFont(new Font("Arial", Font.PLAIN, 18));
        ok.setForeground(Color.WHITE);
        newNacin.setBounds(155, 5, 150, 70);
        newNacin.setBackground(new Color(255, 153, 0));
        newNacin.setFont(new Font("Arial", Font.PLAIN, 12));
        newNacin.setForeground(Color.WHITE);
        exit.setBounds(0, 5, 150, 70);
        exit.setBackground(new Color(255, 72, 0));
        exit.setFont(new Font("Arial", Font.PLAIN, 18));
        exit.setForeground(Color.WHITE);

        JPanel myPanel2 = new JPanel(null);
        myPanel2.setBounds(20, 250, 460, 80);
        myPanel2.setBackground(new Color(245, 244, 231));
        myPanel2.add(ok);
        myPanel2.add(newNacin);
        myPanel2.add(exit);
        add(myPanel2);

        setSize(510, 380);
        setLocationRelativeTo(null);

        // Only Esc is handled; returning false lets every key reach the focused field as usual.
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

        newNacin.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent ae) {
                String name = JOptionPane.showInputDialog(null, Language.get("Naziv"), Language.get("Novi način pripreme"), JOptionPane.PLAIN_MESSAGE);
                // Cancel gives null and a blank name is ignored, so no empty entry is saved; the
                // stored name is trimmed.
                if (name == null || "".equals(name.trim())) {
                    return;
                }
                NacinPripreme np = new NacinPripreme();
                np.setString("name", name.trim());
                Base.openTransaction();
                np.saveIt();
                Base.commitTransaction();
                // The list is rebuilt from the database so the new entry lands in name order, then
                // it is selected by its new id; the earlier selection is lost in the rebuild.
                loadNacini();
                select(nacinPripreme, nacinIds, np.getInteger("id"));
            }
        });

        ok.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent ae) {
                // Index 0 of the nacin and prilog lists maps to null, so choosing the empty entry
                // clears that field. Example: nacinIds [null, 4, 7] with index 2 selected stores
                // 7.
                saleItem.setInteger("slijed", slijedIds.get(slijed.getSelectedIndex()));
                saleItem.setInteger("nacin_pripreme_id", nacinIds.get(nacinPripreme.getSelectedIndex()));
                saleItem.setInteger("prilog_id", prilogIds.get(prilog.getSelectedIndex()));
                saleItem.setString("comment", jTextComment.getText().trim());
                Base.openTransaction();
                saleItem.saveIt();
                Base.commitTransaction();
                // Closing goes through the exit button so the dispatcher removal and dispose are
                // done in one place.
                exit.doClick();
            }
        });
    }

    /**
     * Clears both the ids and the combo first so repeated calls do not pile up duplicates, then
     * re-adds the none entry so index 0 stays null.
     */
    private void loadNacini() {
        nacinIds.clear();
        nacinPripreme.removeAllItems();
        nacinIds.add(null);
        nacinPripreme.addItem("");
        List<NacinPripreme> nacini = NacinPripreme.findAll().orderBy("name");
        for (NacinPripreme np : nacini) {
            nacinIds.add(np.getInteger("id"));
            nacinPripreme.addItem(np.getString("name"));
        }
    }

    /**
     * indexOf compares with equals, so a null id finds the none entry; when the id is absent the
     * current selection is left as it is. Example: ids [null, 4, 7] and id 7 select index 2.
     */
    private static void select(JComboBox<String> cb, List<Integer> ids, Integer id) {
        int i = ids.indexOf(id);
        if (i >= 0) {
            cb.setSelectedIndex(i);
        }
    }
}
