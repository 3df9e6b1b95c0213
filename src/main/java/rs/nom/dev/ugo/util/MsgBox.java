/*
 * Shows modal Swing message dialogs through JOptionPane. The two show overloads take a key event
 * dispatcher, unregister it from the current KeyboardFocusManager before the dialog opens and
 * register it again after the dialog closes, so that dispatcher does not receive the dialog's
 * keystrokes.
 */
package rs.nom.dev.ugo.util;

import java.awt.Color;
import java.awt.Font;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

import rs.nom.dev.ugo.UgoConfig;

public class MsgBox {

    /**
     * Built once, when the class is initialized, from Language.get texts and the
     * general.servis_info global config value; the html wrapper and br tags make a label render it
     * on several lines.
     */
    public static String DIGITAL_CERTIFICATE_ERROR="<html>"+Language.get("Problem sa digitalnim certifikatom !!!") 
    +"<br><br>"+Language.get("Molimo Vas da ne nastavljate s radom !!!")
    +"<br><br>"+Language.get("Nazovite HITNO servis:")+"<br/>"
    +UgoConfig.readGlobal("general.servis_info")+"<br></html>";    
    
    /**
     * A null dispatcher skips both the removal and the re-adding.
     */
    public static void show(String msg, KeyEventDispatcher dispi) {
        if (dispi != null) {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
        }
        JLabel lbl = new JLabel(msg);
        lbl.setFont(new Font("Arial", Font.BOLD, 18));
        lbl.setHorizontalAlignment(SwingConstants.CENTER);
        // Blocks until the user dismisses the dialog, so the dispatcher is re-added only after
        // that.
        JOptionPane.showMessageDialog(null, lbl);
        if (dispi != null) {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
        }
    }

    public static void show(String msg, KeyEventDispatcher dispi, int messageType) {
        if (dispi != null) {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
        }
        // messageType takes a JOptionPane constant such as ERROR_MESSAGE, which chooses the icon;
        // the title is empty.
        JOptionPane.showMessageDialog(null, msg, "", messageType);
        if (dispi != null) {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
        }
    }
    
    /**
     * Leaves key event dispatchers untouched; shows a red 40 point label under the Language.get
     * title.
     */
    public static void showLargeErrorMessage(String message) {
        JLabel label;
        label = new JLabel(message);
        label.setFont(new Font("Arial", Font.BOLD, 40));
        label.setForeground(Color.RED);
        JOptionPane.showMessageDialog(null, label, Language.get("Greska"), JOptionPane.ERROR_MESSAGE);
    }
}
