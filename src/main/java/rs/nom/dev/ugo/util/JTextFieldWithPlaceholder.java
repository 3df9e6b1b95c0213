/*
 * Draws a grey hint over a standard text field after its normal painting, and only while the field
 * holds no text, so the hint never enters the document.
 */
package rs.nom.dev.ugo.util;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import javax.swing.JTextField;

/**
 * Text field that paints a grey hint while it is empty; getText() returns only what was typed.
 */
public class JTextFieldWithPlaceholder extends JTextField {

    private final String placeholder;

    public JTextFieldWithPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // A null or empty hint, or any typed text, skips the extra painting.
        if (placeholder == null || placeholder.isEmpty() || !getText().isEmpty()) {
            return;
        }
        // Works on a copy of the Graphics so the colour, font and hint set here don't carry into
        // later painting; dispose releases the copy.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setColor(Color.GRAY);
        g2.setFont(getFont());
        Insets in = getInsets();
        // Centres the font's line height inside the insets, then adds the ascent to reach the
        // baseline; e.g. height 30, insets 2 and 2, line height 16: y = 2 + 5 + ascent.
        int y = in.top + (getHeight() - in.top - in.bottom - g2.getFontMetrics().getHeight()) / 2 + g2.getFontMetrics().getAscent();
        g2.drawString(placeholder, in.left, y);
        g2.dispose();
    }
}
