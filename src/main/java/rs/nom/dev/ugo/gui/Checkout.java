/*
 * Offers the enabled payment types whose type bits match mask as one button each, with fields for
 * a paragon block number and a note. A type button stores its PaymentType in the public field and
 * disposes the dialog. Exit and Escape set the field to null. The caller reads paymentType,
 * getParagon() and getNote() after the modal dialog returns. initComponents() runs before the
 * buttons are added because it creates jPanelTypes.
 */
package rs.nom.dev.ugo.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import rs.nom.dev.ugo.models.Customer;
import rs.nom.dev.ugo.models.PaymentType;
import rs.nom.dev.ugo.util.Language;

/**
 * Choice of the payment type for a bill, with paragon block number and note.
 * mask selects the payment types shown by their type bits (3: card, cash, other; 7: also virman).
 * paymentType stays null when the dialog is left without a choice.
 */
public class Checkout extends javax.swing.JDialog {

    /**
     * Public result, read by the caller after the dialog closes; null means no type was chosen.
     */
    public PaymentType paymentType = null;
    private final Customer customer;

    public Checkout(java.awt.Frame parent, boolean modal, int mask, Customer customer) {
        super(parent, modal);
        // Must be set before initComponents(), which reads customer for the label.
        this.customer = customer;
        initComponents();
        setTitle(Language.get("Način plaćanja"));
        getContentPane().setBackground(new Color(245, 244, 231));
        jPanelTypes.setBackground(new Color(245, 244, 231));

        // mask is an int, so only digits are put into the condition. It keeps rows whose type
        // shares a bit with mask: with mask 3, types 1 and 2 match, while type 4 gives 3&4 = 0 and
        // is left out.
        List<PaymentType> types = PaymentType.find("enabled=1 and (type&" + mask + ")").orderBy("id");
        // Buttons are added in id order and fill the two-column grid row by row.
        for (final PaymentType pt : types) {
            JButton b = new JButton(pt.getString("name"));
            b.setFont(new Font("Arial", Font.BOLD, 20));
            b.setBackground(new Color(92, 151, 70));
            b.setForeground(Color.WHITE);
            b.addActionListener(new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    paymentType = pt;
                    dispose();
                }
            });
            jPanelTypes.add(b);
        }

        exit.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                paymentType = null;
                dispose();
            }
        });
        // Bound on the root pane for the whole window, so Escape works while the focus is in
        // either text field.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "exit");
        getRootPane().getActionMap().put("exit", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Escape goes through exit.doClick(), so it runs the same listener that clears
                // paymentType.
                exit.doClick();
            }
        });
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * Trimmed; empty when nothing was typed.
     */
    public String getParagon() {
        return jTextParagon.getText().trim();
    }

    public String getNote() {
        return jTextNote.getText().trim();
    }

    /**
     * Creates the components and lays them out; the buttons for the types are added to jPanelTypes
     * later by the constructor.
     */
    private void initComponents() {
        jLabelCustomer = new JLabel();
        jLabelParagon = new JLabel(Language.get("Broj paragon bloka"));
        jTextParagon = new JTextField();
        jLabelNote = new JLabel(Language.get("Napomena"));
        jTextNote = new JTextField();
        jPanelTypes = new JPanel(new GridLayout(0, 2, 10, 10));
        exit = new JButton(Language.get("Izlaz (ESC)"));

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        jLabelCustomer.setFont(new Font("Arial", Font.BOLD, 18));
        // No customer gives an empty label, which still keeps its row in the layout.
        jLabelCustomer.setText(customer == null ? "" : Language.get("Kupac") + ": " + customer.getString("name"));
        jLabelParagon.setFont(new Font("Arial", Font.PLAIN, 16));
        jTextParagon.setFont(new Font("Arial", Font.PLAIN, 18));
        jLabelNote.setFont(new Font("Arial", Font.PLAIN, 16));
        jTextNote.setFont(new Font("Arial", Font.PLAIN, 18));
        exit.setBackground(new Color(255, 72, 0));
        exit.setFont(new Font("Arial", Font.PLAIN, 18));
        exit.setForeground(Color.WHITE);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, the labels form one column and the text fields another. The customer label
        // and the types panel stretch to full width, and exit keeps 180 px at the trailing edge.
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                .addComponent(jLabelCustomer, javax.swing.GroupLayout.DEFAULT_SIZE, 420, Short.MAX_VALUE)
                                .addGroup(layout.createSequentialGroup()
                                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                .addComponent(jLabelParagon)
                                                .addComponent(jLabelNote))
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                .addComponent(jTextParagon, javax.swing.GroupLayout.DEFAULT_SIZE, 260, Short.MAX_VALUE)
                                                .addComponent(jTextNote, javax.swing.GroupLayout.DEFAULT_SIZE, 260, Short.MAX_VALUE)))
                                .addComponent(jPanelTypes, javax.swing.GroupLayout.DEFAULT_SIZE, 420, Short.MAX_VALUE)
                                .addComponent(exit, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, 180, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addContainerGap())
        );
        // Vertically, each label sits on the baseline of its 35 px field, the types panel starts
        // at 150 px and takes any extra height, and exit is fixed at 60 px.
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jLabelCustomer)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                .addComponent(jLabelParagon)
                                .addComponent(jTextParagon, javax.swing.GroupLayout.PREFERRED_SIZE, 35, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                .addComponent(jLabelNote)
                                .addComponent(jTextNote, javax.swing.GroupLayout.PREFERRED_SIZE, 35, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18)
                        .addComponent(jPanelTypes, javax.swing.GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE)
                        .addGap(18, 18, 18)
                        .addComponent(exit, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addContainerGap())
        );
    }

    private JLabel jLabelCustomer;
    private JLabel jLabelParagon;
    private JTextField jTextParagon;
    private JLabel jLabelNote;
    private JTextField jTextNote;
    /**
     * Two-column grid that gains rows as type buttons are added.
     */
    private JPanel jPanelTypes;
    private JButton exit;
}
