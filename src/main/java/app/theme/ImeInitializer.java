package app.theme;

/**
 * Process-wide setup that SimejiIME runs once when its class is loaded.
 */
public final class ImeInitializer {

    private static boolean initialized;

    private ImeInitializer() {
    }

    /**
     * Nothing has to be prepared before the first service instance yet: the keyboard resources and
     * settings are loaded by the service itself. Repeated calls do nothing.
     */
    public static synchronized void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
    }
}
