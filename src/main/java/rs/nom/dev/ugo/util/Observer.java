package rs.nom.dev.ugo.util;

/**
 * Callback that receives the notifying Observable and an accompanying argument.
 */
public interface Observer {

    void update(Observable o, Object arg);
}
