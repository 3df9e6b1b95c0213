/*
 * Edits a table cell through a separate 500×500 text window holding the cell's text, while the
 * table gets a text field whose text becomes the edited value. The editor listens to its own stop
 * and cancel events to hide the window and reselect the current table in the Kasa object.
 * Observers are notified only after a stop. Mouse events never start editing.
 */
package rs.nom.dev.tsk;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

import rs.nom.dev.ugo.Kasa;

public class TSKTableTextCellEditor extends AbstractCellEditor implements TableCellEditor,CellEditorListener{

    /**
     * Static, so every editor instance hands out and reads this same field.
     */
    static JComponent component = new JTextField();
    static TSK tsk = null;
    Kasa kasa;
    TextWindow tw;
    
    public TSKTableTextCellEditor(Kasa kasa){
        this.kasa = kasa;
        addCellEditorListener(this);
        tw = new TextWindow(this);
    }
    
   @Override
    public boolean isCellEditable(EventObject eo) {
        // Rejects clicks of any count; only non-mouse events start editing.
        if(eo instanceof MouseEvent ){
            return false;
        }
        return true;
   }
   
    public void setComponentFocus(){
        component.requestFocus();          
    }
    
    public void setComponentText(Object value){
        ((JTextField)component).setText((String)value);
    }
    
    @Override
    public Component getTableCellEditorComponent(JTable table,Object value, boolean isSelected,int rowIndex, int vColIndex) {
        tw.txt.setText((String)value); // the cell's text, not the last edit's
        tw.setVisible(true);
        tw.setSize(500, 500);
        setComponentFocus();
        return component;
    }
    
    @Override
    public Object getCellEditorValue(){
        // Reads the shared field, not the window's text.
        return ((JTextField)component).getText();
    }

    @Override
    public void editingStopped(ChangeEvent ce) {
       tw.setVisible(false);
       kasa.notifyObservers();
       kasa.selectTable(kasa.selectedTable.id);
    }

    @Override
    public void editingCanceled(ChangeEvent ce) {
        tw.setVisible(false);
        kasa.selectTable(kasa.selectedTable.id);
    }
    
    public void setCompText(String text){
        ((JTextField)component).setText(text);
    }
}
