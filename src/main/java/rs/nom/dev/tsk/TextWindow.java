/*
 * Dialog with a text area and OK and Cancel buttons that passes typed text to a text cell editor.
 * OK stores the text and stops editing, Cancel cancels, and both close the dialog.
 */
package rs.nom.dev.tsk;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextArea;

class TextWindow extends JDialog {
    JTextArea txt;
    JButton ok,cancel;
    public TextWindow(TSKTableTextCellEditor editor){
        txt = new JTextArea();
        ok = new JButton("OK");
        cancel = new JButton("Cancel");
        
        txt.setBounds(10, 10, 200, 200);
        ok.setBounds(20, 220, 50, 20);
        ok.setBackground(new Color(255,153,0));
        ok.setFont(new Font("Arial", Font.PLAIN, 15));
        ok.setForeground(new Color(255,255,255));
        
        cancel.setBounds(80, 220, 50, 20); 
        cancel.setBackground(new Color(255,153,0));
        cancel.setFont(new Font("Arial", Font.PLAIN, 15));
        cancel.setForeground(new Color(255,255,255));
        
        // With no layout manager, the setBounds calls above alone place the parts: a 200-pixel
        // square text area at (10,10), with 50 by 20 buttons below it at y 220.
        setLayout(null);
        add(txt);add(ok);add(cancel);
        
        ok.addActionListener(new AbstractAction(){
            @Override 
            public void actionPerformed(ActionEvent e){
                // The text is passed before stopping, so the editor holds it when the edit ends.
                editor.setCompText(txt.getText());
                editor.stopCellEditing();
                dispose();
            }
        });
        cancel.addActionListener(new AbstractAction(){
            @Override
             public void actionPerformed(ActionEvent e){
                editor.cancelCellEditing();
                dispose();
             }
        });
        
        
    }
    

}
