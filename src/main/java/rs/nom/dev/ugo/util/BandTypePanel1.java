/*
 * Swing panel holding a text field, a label and two check boxes that callers reach through its
 * public fields; updateValue refills only the text field.
 */
package rs.nom.dev.ugo.util;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

class BandTypePanel1 extends JPanel {

    public final JTextField textField = new JTextField();
    public final JLabel slijed = new JLabel();
    public final JCheckBox np = new JCheckBox();
    public final JCheckBox p = new JCheckBox();

    public BandTypePanel1() {
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        add(textField);
        add(slijed);
        add(np);
        add(p);
    }

    public void updateValue(BandType bt) {
        // Joins state and value with one space, so state A with value 3 shows "A 3".
        textField.setText(bt.state + " " + bt.value);
    }
}
