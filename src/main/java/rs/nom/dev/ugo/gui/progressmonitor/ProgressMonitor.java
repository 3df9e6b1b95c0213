/*
 * Holds the state of one long task (total, current step, status text and title) and notifies
 * change listeners after start, setCurrent and setTitle. current is -1 until start runs. start may
 * be called only once, and setCurrent only after it; each breach throws IllegalStateException.
 * ProgressUtil's listeners treat the task as finished when current equals total.
 */
package rs.nom.dev.ugo.gui.progressmonitor;

import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Progress of a long task; may be set from any thread. Listeners (the splash dialog) are told of each change.
 */
public class ProgressMonitor {

    /**
     * -1 means "not started", so even a task with total 0 does not count as finished until start
     * sets current to 0.
     */
    int total, current = -1;
    boolean indeterminate;
    int milliSecondsToWait = 500;
    String status;
    String title = "";

    public ProgressMonitor(int total, boolean indeterminate, int milliSecondsToWait) {
        this.total = total;
        this.indeterminate = indeterminate;
        this.milliSecondsToWait = milliSecondsToWait;
    }

    public int getTotal() {
        return total;
    }

    public void start(String status) {
        if (current != -1) {
            throw new IllegalStateException("already started");
        }
        this.status = status;
        current = 0;
        fireChangeEvent();
    }

    public int getMilliSecondsToWait() {
        return milliSecondsToWait;
    }

    public int getCurrent() {
        return current;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public boolean isIndeterminate() {
        return indeterminate;
    }

    public void setCurrent(String status, int current) {
        if (this.current == -1) {
            throw new IllegalStateException("not started yet");
        }
        this.current = current;
        if (status != null) {
            this.status = status;
        }
        fireChangeEvent();
    }

    public void setTitle(String title) {
        this.title = title == null ? "" : title;
        fireChangeEvent();
    }

    /*--------------------------------[ ListenerSupport ]--------------------------------*/
    private final Vector<ChangeListener> listeners = new Vector<ChangeListener>();
    /**
     * One event object is reused for every notification; its source is this monitor, which
     * listeners cast back to read the state.
     */
    private final ChangeEvent ce = new ChangeEvent(this);

    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    private void fireChangeEvent() {
        // Iterates over a snapshot, so a listener may remove itself during the callback
        // (ProgressUtil's listeners do) without disturbing the loop. Listeners run on whichever
        // thread made the change.
        ChangeListener[] listener = listeners.toArray(new ChangeListener[0]);
        for (ChangeListener l : listener) {
            l.stateChanged(ce);
        }
    }
}
