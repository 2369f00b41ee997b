/*
 * Routes events by type to registered observers. A lazily created singleton maps each EventType to
 * a vector of observers, and notifyObservers calls every observer of that type in registration
 * order. All methods lock on the dispatcher, so add, remove and notify never overlap across
 * threads.
 */
package app.theme;

import com.baidu.simeji.ISimejiObserver;
import com.baidu.simeji.ISimejiObserver.EventType;

import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class SimejiEventDispatcher {

    public static SimejiEventDispatcher instance;
    private ConcurrentHashMap<EventType, Vector<ISimejiObserver>> observers;

    private SimejiEventDispatcher() {
    }

    public static synchronized SimejiEventDispatcher getInstance() {
        if (instance == null) {
            instance = new SimejiEventDispatcher();
            instance.init();
        }
        return instance;
    }

    private void init() {
        observers = new ConcurrentHashMap<>();
    }

    /**
     * A duplicate registration is ignored. The vector goes into the map only when something was
     * added.
     */
    public synchronized void addObserver(ISimejiObserver obj, EventType event) {
        Vector<ISimejiObserver> eventObserver = observers.get(event);
        if (eventObserver == null) {
            eventObserver = new Vector<>();
        }
        if (!eventObserver.contains(obj)) {
            eventObserver.add(obj);
            observers.put(event, eventObserver);
        }
    }

    public synchronized void removeObserver(ISimejiObserver obj, EventType event) {
        Vector<ISimejiObserver> eventObserver = observers.get(event);
        if (eventObserver != null && eventObserver.remove(obj)) {
            // All the observers have been removed.
            if (eventObserver.isEmpty()) {
                observers.remove(event);
            }
        }
    }

    public synchronized void notifyObservers(EventType event) {
        Vector<ISimejiObserver> eventObserver = observers.get(event);
        if (eventObserver == null || eventObserver.isEmpty()) {
            return;
        }

        // onEvent runs while the dispatcher lock is held. An observer that adds or removes for the
        // same event inside its callback changes the vector mid-iteration and gets
        // ConcurrentModificationException.
        for (ISimejiObserver obj : eventObserver) {
            if (obj != null) obj.onEvent(event);
        }
    }

}
