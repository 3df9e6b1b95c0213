/*
 * Edits a table cell through one shared text field while the numeric keypad is shown. When the
 * edit stops or is cancelled, it hides the keypad, refreshes kasa and puts the key dispatcher
 * back.
 */
package rs.nom.dev.tsk;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

import rs.nom.dev.ugo.Kasa;

public class TSKTableCellEditor extends AbstractCellEditor implements TableCellEditor, CellEditorListener {

    /**
     * Static, so every editor instance shares this field, and the keypad's focus moves and key
     * presses act on it.
     */
    public static JComponent component = new JTextField();
    /**
     * Static as well: each new editor replaces the keypad, and that keypad reports back only to
     * the editor that built it.
     */
    private static TSK tsk = null;
    private Kasa kasa;
    private KeyEventDispatcher dispi;

    public TSKTableCellEditor(Kasa kasa, KeyEventDispatcher dispi) {
        this.kasa = kasa;
        this.dispi = dispi;
        addCellEditorListener(this);
        try {
            tsk = new TSKNumeric(this);
        } catch (AWTException ex) {
            Logger.getLogger(TSKTableCellEditor.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public boolean isCellEditable(EventObject eo) {
        // Mouse clicks never start editing; key presses and a null event do.
        if (eo instanceof MouseEvent) {
            return false;
        }
        return true;
    }

    public void setComponentFocus() {
        component.requestFocus();
    }

    public void setComponentText(Object value) {
        ((JTextField) component).setText((String) value);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int rowIndex, int vColIndex) {
        // Text is set and selected before focus, so the first keypad key replaces the whole old
        // value; a non-String value fails the cast.
        setComponentText(value);
        ((JTextField) component).selectAll();
        // The dispatcher is removed while editing so that it does not see keys typed into the
        // field; both end handlers add it back.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
        tsk.setVisible(true);
        setComponentFocus();

        return component;
    }

    @Override
    public Object getCellEditorValue() {
        return ((JTextField) component).getText();
    }

    @Override
    public void editingStopped(ChangeEvent ce) {
        // Runs through the listener registered in the constructor whenever this editor stops.
        tsk.setVisible(false);
        kasa.notifyObservers();
        kasa.selectTable(kasa.selectedTable.id);
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
    }

    @Override
    public void editingCanceled(ChangeEvent ce) {
        tsk.setVisible(false);
        kasa.notifyObservers();
        kasa.selectTable(kasa.selectedTable.id);
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
    }
}
