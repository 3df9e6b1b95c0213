/*
 * Attaches a delayed modal progress dialog to a ProgressMonitor. createModalProgressMonitor
 * registers a MonitorListener. Its first change with current differing from total starts a
 * one-shot Swing timer of milliSecondsToWait. If the monitor reaches its total before the timer
 * fires, the listener stops the timer and detaches, and no dialog appears. Otherwise the timer
 * opens a ProgressDialog, which listens to the monitor itself, mirrors title, status and bar, and
 * disposes when current equals total.
 */
package rs.nom.dev.ugo.gui.progressmonitor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Opens a modal progress dialog for a ProgressMonitor once the task runs longer than msToWait.
 */
public class ProgressUtil {

    /**
     * Decides whether a dialog is needed at all: it listens to the monitor for completion and to
     * its own timer for the deadline.
     */
    static class MonitorListener implements ChangeListener, ActionListener {

        ProgressMonitor monitor;
        Window owner;
        Timer timer;

        public MonitorListener(Window owner, ProgressMonitor monitor) {
            this.owner = owner;
            this.monitor = monitor;
        }

        @Override
        public void stateChanged(ChangeEvent ce) {
            ProgressMonitor monitor = (ProgressMonitor) ce.getSource();
            if (monitor.getCurrent() != monitor.getTotal()) {
                // Only the first unfinished change creates the timer, so later progress updates do
                // not push the deadline back.
                if (timer == null) {
                    timer = new Timer(monitor.getMilliSecondsToWait(), this);
                    timer.setRepeats(false);
                    timer.start();
                }
            } else {
                if (timer != null && timer.isRunning()) {
                    timer.stop();
                }
                // Stopping the timer here means no dialog is built for a task that ended in time.
                monitor.removeChangeListener(this);
            }
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Detaches first: from here on the dialog does the listening, so this listener's work
            // is done either way.
            monitor.removeChangeListener(this);
            if (monitor.getCurrent() == monitor.getTotal()) {
                return; // finished before the dialog was due
            }
            // A Dialog owner uses the Dialog constructor; any other owner goes to the Frame one.
            ProgressDialog dlg = owner instanceof Dialog
                    ? new ProgressDialog((Dialog) owner, monitor)
                    : new ProgressDialog((Frame) owner, monitor);
            dlg.pack();
            dlg.setLocationRelativeTo(null);
            // For this modal dialog setVisible returns only after it is hidden or disposed, which
            // update does when the monitor reaches its total.
            dlg.setVisible(true);
        }
    }

    /** The splash dialog: a status line over a progress bar, closed when the monitor reaches its total.
     *  Modal to its owner's window only: a question the task asks meanwhile (JOptionPane without parent) stays usable. */
    static class ProgressDialog extends JDialog implements ChangeListener {

        JLabel statusLabel = new JLabel();
        JProgressBar progressBar;
        ProgressMonitor monitor;

        ProgressDialog(Frame owner, ProgressMonitor monitor) {
            super(owner, monitor.getTitle(), ModalityType.DOCUMENT_MODAL);
            init(monitor);
        }

        ProgressDialog(Dialog owner, ProgressMonitor monitor) {
            super(owner, monitor.getTitle(), ModalityType.DOCUMENT_MODAL);
            init(monitor);
        }

        private void init(ProgressMonitor monitor) {
            this.monitor = monitor;
            // The bar spans 0 to total; for an indeterminate monitor the value is never set, here
            // or in update.
            progressBar = new JProgressBar(0, monitor.getTotal());
            if (monitor.isIndeterminate()) {
                progressBar.setIndeterminate(true);
            } else {
                progressBar.setValue(monitor.getCurrent());
            }
            progressBar.setPreferredSize(new Dimension(450, 25));
            statusLabel.setText(monitor.getStatus());
            JPanel contents = (JPanel) getContentPane();
            contents.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            contents.add(statusLabel, BorderLayout.NORTH);
            contents.add(progressBar);
            setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
            monitor.addChangeListener(this);
            // If the task finished between the timer and this constructor, an update is queued at
            // once so the dialog disposes right after it is shown.
            if (monitor.getCurrent() == monitor.getTotal()) {
                stateChanged(null);
            }
        }

        @Override
        public void stateChanged(final ChangeEvent ce) {
            // calls come from the worker thread: update on the EDT
            if (!SwingUtilities.isEventDispatchThread() || !isVisible()) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        update();
                    }
                });
                return;
            }
            update();
        }

        private void update() {
            if (monitor.getCurrent() != monitor.getTotal()) {
                setTitle(monitor.getTitle());
                statusLabel.setText(monitor.getStatus());
                if (!monitor.isIndeterminate()) {
                    progressBar.setValue(monitor.getCurrent());
                }
            } else {
                // Detaching before dispose keeps further worker updates from reaching a closed
                // dialog.
                monitor.removeChangeListener(this);
                dispose();
            }
        }
    }

    public static ProgressMonitor createModalProgressMonitor(Component owner, int total, boolean indeterminate, int milliSecondsToWait) {
        ProgressMonitor monitor = new ProgressMonitor(total, indeterminate, milliSecondsToWait);
        Window window = owner instanceof Window ? (Window) owner : SwingUtilities.getWindowAncestor(owner);
        monitor.addChangeListener(new MonitorListener(window, monitor));
        return monitor;
    }
}
