/*
 * Holds the passkey state and buttons that a login window embeds: setup() resets the typed
 * passkey, builds a panel with a keypad and program buttons, and registers a global key
 * dispatcher. Digits, whether typed or tapped, go to password, and hidden gets one asterisk per
 * digit for display. The buttons are public so the owning window can attach its own handling. Here
 * only exit and changeDate get listeners, and the window's own close handling decides what happens
 * after exit. Nothing in this class removes dispi except around the date dialog, so whoever owns
 * it takes it off.
 */
package rs.nom.dev.ugo.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import rs.nom.dev.ugo.Kasa;
import rs.nom.dev.ugo.util.Language;

/**
 * The passkey panel of the login windows (Login, LoginMP, LoginModal):
 * a touch keypad and the keyboard fill in the passkey, the owner window listens on the buttons.
 */
public class LoginHLP {

    /**
     * The digits typed so far; hidden always has the same length, which Backspace relies on when
     * it trims both.
     */
    public String password = "";
    public String hidden = "";
    public String ime = "";
    public Kasa kasa;
    /**
     * Public so the owning window can remove it from the focus manager.
     */
    public KeyEventDispatcher dispi;
    public JLabel passShow = new JLabel("", SwingConstants.CENTER);
    public JButton ok = new JButton(Language.get("OK"));
    public JButton exit = new JButton(Language.get("Izlaz"));
    public JButton changeDate = new JButton(Language.get("Promijeni Datum"));
    /**
     * HTML text lets the label break onto two centred lines.
     */
    public JButton backToTable = new JButton("<html><center>" + Language.get("Nazad <br/>na stol") + "</center></html>");

    private final Font bigFont = new Font("Arial", Font.BOLD, 34);
    private final Color background = new Color(28, 45, 61);

    /**
     * Builds the panel and registers the key dispatcher.
     *
     * @param k register the user logs into (null in the shop program)
     * @param mainLogin true: program login with exit and date change, false: waiter change before payment
     */
    public Component setup(Kasa k, final boolean mainLogin) {
        kasa = k;
        // Reset on each setup so a reused object starts with an empty passkey.
        password = "";
        hidden = "";

        JPanel panel = new JPanel(new BorderLayout(10, 10));
        panel.setBackground(background);
        panel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));

        // title and the masked passkey
        JPanel top = new JPanel(new GridLayout(0, 1));
        top.setOpaque(false);
        JLabel title = new JLabel(Language.get("Unesite šifru"), SwingConstants.CENTER);
        title.setFont(new Font("Arial", Font.BOLD, 24));
        title.setForeground(Color.WHITE);
        top.add(title);
        passShow.setFont(bigFont);
        passShow.setOpaque(true);
        passShow.setBackground(Color.WHITE);
        passShow.setPreferredSize(new java.awt.Dimension(300, 60));
        top.add(passShow);
        panel.add(top, BorderLayout.NORTH);

        // touch keypad
        JPanel keys = new JPanel(new GridLayout(4, 3, 8, 8));
        keys.setOpaque(false);
        // Digits 1 to 9 fill the first three rows of the 4x3 grid; the last row is clear, 0 and
        // OK.
        for (int i = 1; i <= 9; i++) {
            keys.add(digitButton(String.valueOf(i)));
        }
        JButton clear = new JButton(Language.get("Poništi"));
        clear.setFont(new Font("Arial", Font.BOLD, 20));
        clear.setFocusable(false);
        clear.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Clear empties both strings together so they stay the same length.
                password = "";
                hidden = "";
                passShow.setText(hidden);
            }
        });
        keys.add(clear);
        keys.add(digitButton("0"));
        ok.setFont(bigFont);
        ok.setFocusable(false);
        keys.add(ok);
        panel.add(keys, BorderLayout.CENTER);

        // program buttons
        JPanel bottom = new JPanel(new GridLayout(1, 0, 8, 8));
        bottom.setOpaque(false);
        // All three program buttons are styled, but only those for the chosen mode are added
        // below.
        for (JButton b : new JButton[]{exit, changeDate, backToTable}) {
            b.setFont(new Font("Arial", Font.BOLD, 20));
            b.setFocusable(false);
            b.setPreferredSize(new java.awt.Dimension(150, 70));
        }
        if (mainLogin) {
            bottom.add(changeDate);
            bottom.add(exit);
        } else {
            bottom.add(backToTable);
        }
        panel.add(bottom, BorderLayout.SOUTH);

        changeDate.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The dispatcher is off while the modal date dialog is open, so digits typed there
                // do not end up in the passkey. It comes back after setVisible returns.
                KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
                DateForm df = new DateForm(null, true, false);
                df.setVisible(true);
                KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
            }
        });

        // exit closes the login window (its close operation decides what follows)
        exit.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Sends a closing event instead of disposing, so the window's own close handling
                // runs just as it does for the title bar.
                Window w = SwingUtilities.getWindowAncestor(exit);
                if (w != null) {
                    w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
                }
            }
        });

        // keyboard: digits, Backspace, Enter = OK, Escape = back/exit
        dispi = new KeyEventDispatcher() {
            @Override
            public boolean dispatchKeyEvent(KeyEvent e) {
                if (e.getID() != KeyEvent.KEY_PRESSED) {
                    return false;
                }
                // The digit is read from the key character, so both the top-row digits and the
                // numeric keypad are taken in.
                char c = e.getKeyChar();
                if (c >= '0' && c <= '9') {
                    addDigit(String.valueOf(c));
                    // Returning true consumes the key, so the focused component does not receive
                    // the digit as well.
                    return true;
                }
                switch (e.getKeyCode()) {
                    case KeyEvent.VK_ENTER:
                        ok.doClick();
                        return true;
                    case KeyEvent.VK_BACK_SPACE:
                        // Backspace on an empty passkey changes nothing but is still consumed.
                        if (password.length() > 0) {
                            password = password.substring(0, password.length() - 1);
                            hidden = hidden.substring(0, hidden.length() - 1);
                            passShow.setText(hidden);
                        }
                        return true;
                    case KeyEvent.VK_ESCAPE:
                        // Escape acts only when changing waiters; at the main login it is passed
                        // on unhandled.
                        if (!mainLogin) {
                            backToTable.doClick();
                            return true;
                        }
                        return false;
                    default:
                        return false;
                }
            }
        };
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);

        return panel;
    }

    private JButton digitButton(final String digit) {
        JButton b = new JButton(digit);
        b.setFont(bigFont);
        b.setFocusable(false);
        b.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                addDigit(digit);
            }
        });
        return b;
    }

    private void addDigit(String digit) {
        // Shared by the keypad buttons and the keyboard, so both ways of entering a digit update
        // password, hidden and the display together.
        password += digit;
        hidden += "*";
        passShow.setText(hidden);
    }
}
