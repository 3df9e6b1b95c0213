/*
 * Shows an always-on-top numeric keypad window whose buttons type into the table cell editor by
 * sending key events. One shared action serves all thirteen buttons. It maps the button's action
 * command to a key code and moves focus to the editor's text field. It then presses and releases
 * that key through the inherited robot or, for OK, ends the edit through the inherited editor
 * reference.
 */
package rs.nom.dev.tsk;

import java.awt.AWTException;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.LayoutStyle;

public class TSKNumeric extends TSK{

    /**
     * Buttons are numbered by creation order, not label: jButton1 shows 9 down to jButton9 showing
     * 1, jButton10 is the decimal point, jButton11 is 0, jButton12 backspace and jButton13 OK.
     */
    private JButton jButton1;
    private JButton jButton10;
    private JButton jButton11;
    private JButton jButton12;
    private JButton jButton13;
    private JButton jButton2;
    private JButton jButton3;
    private JButton jButton4;
    private JButton jButton5;
    private JButton jButton6;
    private JButton jButton7;
    private JButton jButton8;
    private JButton jButton9;

    
    public TSKNumeric(TSKTableCellEditor cellEditor) throws AWTException{
        super(cellEditor);
    }
    
    @Override
    protected void init() {
        // Buttons are told apart only by the action command each one sets below, so a new button
        // needs a command matched in this chain.
        Action btnAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {      
                System.out.println("gumiflex "+e.getID());
                String cmd = e.getActionCommand();
                // Zero means no match: an unknown command types nothing, though focus is still
                // moved below.
                int cmdKey = 0;
                if ("0".equals(cmd)) {
                    cmdKey = KeyEvent.VK_0;
                } else if ("1".equals(cmd)) {
                    cmdKey = KeyEvent.VK_1;
                } else if ("2".equals(cmd)) {
                    cmdKey = KeyEvent.VK_2;
                } else if ("3".equals(cmd)) {
                    cmdKey = KeyEvent.VK_3;
                } else if ("4".equals(cmd)) {
                    cmdKey = KeyEvent.VK_4;
                } else if ("5".equals(cmd)) {
                    cmdKey = KeyEvent.VK_5;
                } else if ("6".equals(cmd)) {
                    cmdKey = KeyEvent.VK_6;
                } else if ("7".equals(cmd)) {
                    cmdKey = KeyEvent.VK_7;
                } else if ("8".equals(cmd)) {
                    cmdKey = KeyEvent.VK_8;
                } else if ("9".equals(cmd)) {
                    cmdKey = KeyEvent.VK_9;
                } else if ("Bckspc".equals(cmd)) {
                    cmdKey = KeyEvent.VK_BACK_SPACE;
                } else if ("Comma".equals(cmd)) {
                    cmdKey = KeyEvent.VK_PERIOD;
                } else if ("Done".equals(cmd)) {
                    cmdKey = KeyEvent.VK_ENTER;
                }
                // Focus must reach the text field before the robot fires, because its key events
                // go to whichever component holds keyboard focus, which after a click may be this
                // keypad.
                if(cellEditor != null){        
                    cellEditor.setComponentFocus();
                }                
                if (cmdKey != 0) {
                    // Enter is never typed; stopping the edit directly makes the editor notify its
                    // listeners, which hide this keypad and end the edit.
                    if(cmdKey==KeyEvent.VK_ENTER){
                        cellEditor.stopCellEditing();
                    }else{
                        // Press then release sends one keystroke; e.g. "7" gives VK_7 down and up,
                        // which replaces the whole old value, since the editor selects all text
                        // when editing starts.
                        robot.keyPress(cmdKey);         
                        robot.keyRelease(cmdKey);   
                    }    
                }                 
            }
        };
        jButton1 = new JButton(btnAction);
        jButton2 = new JButton(btnAction);
        jButton3 = new JButton(btnAction);
        jButton4 = new JButton(btnAction);
        jButton5 = new JButton(btnAction);
        jButton6 = new JButton(btnAction);
        jButton7 = new JButton(btnAction);
        jButton8 = new JButton(btnAction);
        jButton9 = new JButton(btnAction);
        jButton10 = new JButton(btnAction);
        jButton11 = new JButton(btnAction);
        jButton12 = new JButton(btnAction);
        jButton13 = new JButton(btnAction);


        // Staying on top keeps the keypad over the table window while the text field holds focus.
        setTitle("Touchscreen Keyboard");
        setAlwaysOnTop(true);

        // The text is the visible label and the action command is what the handler matches; digits
        // use the digit for both, the others use Comma, Bckspc and Done.
        jButton1.setText("9");
        jButton1.setActionCommand("9");
        jButton1.setName("jButton1"); // NOI18N
  
        jButton2.setText("8");
        jButton2.setActionCommand("8");
        jButton2.setName("jButton2"); // NOI18N
   
        jButton3.setText("7");
        jButton3.setActionCommand("7");
        jButton3.setName("jButton3"); // NOI18N
        
        jButton4.setText("6");
        jButton4.setActionCommand("6");
        jButton4.setName("jButton4"); // NOI18N

        jButton5.setText("5");
        jButton5.setActionCommand("5");
        jButton5.setName("jButton5"); // NOI18N
    

        jButton6.setText("4");
        jButton6.setActionCommand("4");
        jButton6.setName("jButton6"); // NOI18N

        jButton7.setText("3");
        jButton7.setActionCommand("3");
        jButton7.setName("jButton7"); // NOI18N
   

        jButton8.setText("2");
        jButton8.setActionCommand("2");
        jButton8.setName("jButton8"); // NOI18N


        jButton9.setText("1");
        jButton9.setActionCommand("1");
        jButton9.setName("jButton9"); // NOI18N
    

        jButton10.setText(".");
        jButton10.setActionCommand("Comma");
        jButton10.setName("jButton10"); // NOI18N
 

        jButton11.setText("0");
        jButton11.setActionCommand("0");
        jButton11.setName("jButton11"); // NOI18N
   

        jButton12.setText("<<<");
        jButton12.setActionCommand("Bckspc");
        jButton12.setName("jButton12"); // NOI18N


        jButton13.setText("OK");
        jButton13.setActionCommand("Done");
        jButton13.setName("jButton13"); // NOI18N

        // GroupLayout needs every button in both the horizontal and the vertical group, or layout
        // fails with an IllegalStateException.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Four rows of three 60-pixel buttons sit in one non-resizable parallel group; OK's
        // Short.MAX_VALUE maximum stretches it to the width of a row, and the trailing gap absorbs
        // extra window width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButton3, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButton2, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButton1, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButton6, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButton5, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButton4, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButton9, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButton8, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButton7, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButton10, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButton11, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButton12, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE))
                    .addComponent(jButton13, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Rows run top to bottom as jButton1 to 3, then 4 to 6, 7 to 9, 10 to 12, then OK, so
        // together with the horizontal order they read 7 8 9, 4 5 6, 1 2 3, then ". 0 <<<".
        // Heights are 61 pixels, except 60 for jButton1 and jButton2.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButton1, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButton2, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButton3, GroupLayout.PREFERRED_SIZE, 61, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButton4, GroupLayout.PREFERRED_SIZE, 61, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButton5, GroupLayout.PREFERRED_SIZE, 61, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButton6, GroupLayout.PREFERRED_SIZE, 61, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButton7, GroupLayout.PREFERRED_SIZE, 61, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButton8, GroupLayout.PREFERRED_SIZE, 61, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButton9, GroupLayout.PREFERRED_SIZE, 61, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButton10, GroupLayout.PREFERRED_SIZE, 61, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButton11, GroupLayout.PREFERRED_SIZE, 61, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButton12, GroupLayout.PREFERRED_SIZE, 61, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButton13, GroupLayout.PREFERRED_SIZE, 61, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Sizes the window to the preferred sizes above, just fitting the grid.
        pack();
     
    }

}
