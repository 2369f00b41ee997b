package app.theme;

/**
 * Named event tracker: each tracked provider is counted and logged under the tracker's name.
 */
public class Tracker {
    private final String name;
    private int count;

    public Tracker(String name) {
        this.name = name;
    }

    public synchronized void track(DefaultProvider provider) {
        count++;
        KeyboardLog.logDebugTagged("Tracker", name + " #" + count + ": " + provider);
    }
}
