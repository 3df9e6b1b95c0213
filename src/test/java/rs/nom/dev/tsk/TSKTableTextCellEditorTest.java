/*
 * Opens the comment column's cell editor on each of two rows in a plain table and checks that the
 * editor's window starts with that cell's text and that pressing OK writes the window's text back
 * into the cell. The connection is opened on the EDT and all editing happens there through
 * invokeAndWait.
 */
package rs.nom.dev.tsk;

import static org.junit.Assert.assertEquals;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

import rs.nom.dev.ugo.Kasa;
import rs.nom.dev.ugo.TestDB;

// the comment cell's touch text window (column 6 of the order table)
public class TSKTableTextCellEditorTest {

    @Test
    public void editingACommentStartsFromTheCellsText() throws Exception {
        TestDB.reset();
        Kasa kasa = new Kasa(1);
        kasa.selectTable(1);
        SwingUtilities.invokeAndWait(TestDB::open); // the program edits on the EDT, with its connection
        SwingUtilities.invokeAndWait(() -> {
            TSKTableTextCellEditor editor = new TSKTableTextCellEditor(kasa);
            JTable table = new JTable(new DefaultTableModel(new Object[][]{
                {"Kava", "1", "", "", "", "", "bez šećera"}, {"Sok", "1", "", "", "", "", "s ledom"}}, new Object[7]));
            table.getColumnModel().getColumn(6).setCellEditor(editor);
            try {
                table.editCellAt(0, 6);
                // The window opens with the cell's current text.
                assertEquals("bez šećera", editor.tw.txt.getText());
                editor.tw.txt.setText("bez šećera, vruće");
                editor.tw.ok.doClick();
                assertEquals("bez šećera, vruće", table.getValueAt(0, 6));
                // The second row shows the window reloads from the new cell instead of keeping the
                // first row's edited text.
                table.editCellAt(1, 6);
                assertEquals("s ledom", editor.tw.txt.getText());
                editor.tw.ok.doClick();
                assertEquals("s ledom", table.getValueAt(1, 6));
            } finally {
                // Disposed in finally so a failed assert does not leave the window open.
                editor.tw.dispose();
            }
        });
    }
}
