/*
 * Collects a quantity or a discount from a modal touch pad, checks it in ok() and hands the result
 * out through getters once the dialog is gone. The constructor decides from popust and a global
 * setting whether a second field appears, and initComponents then builds the fields, the optional
 * mode buttons, the 4x3 digit pad, OK and exit, and the window-wide key bindings. Digit buttons
 * append to whichever field last gained focus. The OK button, Enter and Enter inside a field all
 * end in ok(). Callers should read isInputSuccessfull() first, because the other getters keep
 * their defaults (null, 1, 1) when the dialog is left.
 */
package rs.nom.dev.tsk;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import rs.nom.dev.ugo.UgoConfig;
import rs.nom.dev.ugo.util.Language;

/**
 * Numeric touch pad for the shop window: a quantity (A, or A x B when the
 * setting dialog_kolicina_dva_reda is on) or a discount with its four modes
 * (1 percent on all, 2 percent on the selected line, 3 final price of the line,
 * 4 final price of one piece).
 */
public class KeyPadPanel extends javax.swing.JDialog {

    /**
     * True for discount input, which turns off the second field and turns on the mode choice and
     * the maximum-discount check.
     */
    private final boolean popust;
    /**
     * Can only be true in quantity mode; it decides whether field2 exists at all.
     */
    private final boolean twoRows;
    /**
     * Set to true only at the end of a valid ok(); exit and Escape set it back to false.
     */
    private boolean inputSuccessfull = false;
    /**
     * Stays null unless ok() accepts the input.
     */
    private BigDecimal inputBD = null;
    private BigDecimal value2 = BigDecimal.ONE;
    /**
     * Selected mode index plus one (1 to 4); stays 1 when the mode buttons are not shown.
     */
    private int rezCheckPopust = 1;

    private JTextField field1;
    private JTextField field2;
    /**
     * The field the pad buttons type into; it starts as field1 and follows focus through the
     * listener added in newField.
     */
    private JTextField active;
    /**
     * Null when the modes are not shown, so Page Up, Page Down and ok() test for null before using
     * it.
     */
    private JRadioButton[] modes;

    public KeyPadPanel(java.awt.Frame parent, boolean modal, boolean popust) {
        // Two-argument form: the modes are shown exactly when the input is a discount.
        this(parent, modal, popust, popust);
    }

    /**
     * @param popust discount input instead of quantity
     * @param showModes show the four discount modes to choose from
     */
    public KeyPadPanel(java.awt.Frame parent, boolean modal, boolean popust, boolean showModes) {
        super(parent, modal);
        this.popust = popust;
        // The && short-circuits, so the setting is read only for quantity input.
        this.twoRows = !popust && UgoConfig.readBoolGlobal("dialog_kolicina_dva_reda");
        setTitle(popust ? Language.get("Popust") : Language.get("Količina"));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Must run before pack() so the packed size takes in every component.
        initComponents(showModes);
        pack();
        setLocationRelativeTo(null);
    }

    private void initComponents(boolean showModes) {
        getContentPane().setBackground(new Color(245, 244, 231));
        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
        Font big = new Font("Arial", Font.BOLD, 24);

        JLabel label = new JLabel(popust ? Language.get("Unesite visinu popusta :") : Language.get("Unesite vrijednost"));
        label.setFont(new Font("Arial", Font.PLAIN, 18));
        JPanel top = new JPanel();
        top.setOpaque(false);
        top.add(label);
        getContentPane().add(top);

        JPanel fields = new JPanel();
        fields.setOpaque(false);
        field1 = newField(big);
        fields.add(field1);
        // field2 is created only here; otherwise it stays null, which ok() and its error path rely
        // on.
        if (twoRows) {
            JLabel x = new JLabel(" x ");
            x.setFont(big);
            fields.add(x);
            field2 = newField(big);
            fields.add(field2);
        }
        getContentPane().add(fields);
        active = field1;

        // showModes has no effect for quantity input; the radio buttons need both flags.
        if (popust && showModes) {
            String[] texts = {Language.get("Popust na sve") + " (PAGE UP)", Language.get("Popust na pojedinu") + " (PAGE DOWN)",
                Language.get("Krajnja  cijena (ukupno)"), Language.get("Krajnja  cijena (pojedino)")};
            JPanel modePanel = new JPanel(new GridLayout(0, 1));
            modePanel.setOpaque(false);
            ButtonGroup group = new ButtonGroup();
            modes = new JRadioButton[texts.length];
            for (int i = 0; i < texts.length; i++) {
                modes[i] = new JRadioButton(texts[i]);
                modes[i].setOpaque(false);
                modes[i].setFont(new Font("Arial", Font.PLAIN, 16));
                // Not focusable, so clicking a mode leaves focus, and with it the active field,
                // where it was.
                modes[i].setFocusable(false);
                group.add(modes[i]);
                modePanel.add(modes[i]);
            }
            // Mode 1 (percent on all) is preselected, which matches the default of rezCheckPopust.
            modes[0].setSelected(true);
            getContentPane().add(modePanel);
        }

        JPanel pad = new JPanel(new GridLayout(4, 3, 5, 5));
        pad.setOpaque(false);
        // "." is appended like a digit and "C" clears only the active field; whether the text is a
        // valid number is decided later in ok().
        String[] keys = {"7", "8", "9", "4", "5", "6", "1", "2", "3", "0", ".", "C"};
        for (final String k : keys) {
            JButton b = new JButton(k);
            b.setFont(big);
            // Pad buttons cannot take focus, so pressing one does not move focus or change which
            // field is active.
            b.setFocusable(false);
            b.setBackground(new Color(40, 84, 125));
            b.setForeground(Color.WHITE);
            b.addActionListener(new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if ("C".equals(k)) {
                        active.setText("");
                    } else {
                        active.setText(active.getText() + k);
                    }
                }
            });
            pad.add(b);
        }
        getContentPane().add(pad);

        JPanel buttons = new JPanel();
        buttons.setOpaque(false);
        JButton ok = new JButton(Language.get("OK"));
        ok.setFont(big);
        ok.setFocusable(false);
        ok.setBackground(new Color(92, 151, 70));
        ok.setForeground(Color.WHITE);
        ok.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ok();
            }
        });
        JButton exit = new JButton(Language.get("Izlaz"));
        exit.setFont(big);
        exit.setFocusable(false);
        exit.setBackground(new Color(255, 72, 0));
        exit.setForeground(Color.WHITE);
        exit.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                inputSuccessfull = false;
                dispose();
            }
        });
        buttons.add(ok);
        buttons.add(exit);
        getContentPane().add(buttons);

        // Bindings sit on the root pane with WHEN_IN_FOCUSED_WINDOW, so the keys act wherever the
        // focus is inside the dialog.
        bind(KeyEvent.VK_ENTER, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ok();
            }
        });
        bind(KeyEvent.VK_ESCAPE, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                inputSuccessfull = false;
                dispose();
            }
        });
        // Page Up picks mode 1 and Page Down picks mode 2; both are ignored when no modes are
        // shown.
        bind(KeyEvent.VK_PAGE_UP, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (modes != null) {
                    modes[0].setSelected(true);
                }
            }
        });
        bind(KeyEvent.VK_PAGE_DOWN, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (modes != null) {
                    modes[1].setSelected(true);
                }
            }
        });
    }

    private JTextField newField(Font font) {
        final JTextField f = new JTextField(8);
        f.setFont(font);
        f.setHorizontalAlignment(JTextField.RIGHT);
        // Keeps active in step with the focus, so after the user taps field2 the pad writes into
        // field2.
        f.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                active = f;
            }
        });
        // Enter pressed inside a text field fires its action listener and confirms the same way
        // the OK button does.
        f.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ok();
            }
        });
        return f;
    }

    private void bind(int key, AbstractAction action) {
        // The action name comes from the key code, so each key gets its own entry and binding the
        // same key again replaces the old one.
        String name = "key" + key;
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(key, 0), name);
        getRootPane().getActionMap().put(name, action);
    }

    // digits and one dot only
    private static BigDecimal parse(String s) {
        s = s.trim();
        // Accepts digits with at most one dot, such as "12", "1.5", ".5" or "5."; "", "-1", "1,5"
        // and "1.2.3" give null. For example ".5" parses to 0.5.
        if (!s.matches("[0-9]*\\.?[0-9]+|[0-9]+\\.")) {
            return null;
        }
        return new BigDecimal(s);
    }

    private void ok() {
        // An empty first field parses to null and is reported as an error.
        BigDecimal v1 = parse(field1.getText());
        BigDecimal v2 = BigDecimal.ONE;
        // An empty second field means B = 1, so "3" and "" give 3 x 1.
        if (twoRows && !field2.getText().trim().isEmpty()) {
            v2 = parse(field2.getText());
        }
        // On bad input both fields are cleared and the dialog stays open for another try.
        if (v1 == null || v2 == null) {
            JOptionPane.showMessageDialog(this, Language.get("Koristiti samo cifre i tačku! Pokusajte ponovo!"));
            field1.setText("");
            if (field2 != null) {
                field2.setText("");
            }
            return;
        }
        // The loop keeps the last selected index, and the ButtonGroup allows only one selected
        // button.
        int mode = 1;
        if (modes != null) {
            for (int i = 0; i < modes.length; i++) {
                if (modes[i].isSelected()) {
                    mode = i + 1;
                }
            }
        }
        // Only the percent modes 1 and 2 are capped. With a maximum of 20, an input of 25 shows
        // the message and the dialog stays open with the text kept; modes 3 and 4 are prices and
        // are not checked.
        if (popust && mode <= 2) {
            BigDecimal max = new BigDecimal(UgoConfig.readGlobal("general.max_discount").trim());
            if (v1.compareTo(max) > 0) {
                JOptionPane.showMessageDialog(this, Language.get("Popust je iznad maksimalno dozvoljeni popust od") + " " + max + "%");
                return;
            }
        }
        // The results are stored together, and only here, just before the dialog closes.
        inputBD = v1;
        value2 = v2;
        rezCheckPopust = mode;
        inputSuccessfull = true;
        dispose();
    }

    public boolean isInputSuccessfull() {
        return inputSuccessfull;
    }

    public BigDecimal getInputBD() {
        return inputBD;
    }

    // B of the quantity A x B (1 when there is no second field)
    public BigDecimal getValue2() {
        return value2;
    }

    /**
     * 1 whenever no modes were shown, including all quantity input.
     */
    public int getRezCheckPopust() {
        return rezCheckPopust;
    }
}
