/*
 * Contract for subjects that register Observers and notify them.
 */
package rs.nom.dev.ugo.util;

public interface Observable {

    void addObserver(Observer o);

    void deleteObserver(Observer o);

    void notifyObservers();

    void notifyObservers(Object arg);

    void deleteObservers();
}
