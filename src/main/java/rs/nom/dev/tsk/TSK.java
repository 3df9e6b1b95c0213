package rs.nom.dev.tsk;

import java.awt.AWTException;
import java.awt.Robot;

import javax.swing.JDialog;

/**
 * Touch screen keyboard: a window that never takes the focus and types its
 * keys into the cell editor's component through a Robot.
 */
public abstract class TSK extends JDialog {

    protected TSKTableCellEditor cellEditor;
    protected Robot robot;

    protected TSK(TSKTableCellEditor cellEditor) throws AWTException {
        this.cellEditor = cellEditor;
        // keep the focus on the edited cell so the robot's keys reach it
        setFocusableWindowState(false);
        robot = new Robot();
        init();
    }

    // builds the keys
    protected abstract void init();
}
