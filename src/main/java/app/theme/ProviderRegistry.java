/*
 * Single process-wide BaseProviderRegistry, created lazily with double-checked locking; the
 * volatile field lets other threads see the fully built instance.
 */
package app.theme;

public class ProviderRegistry extends BaseProviderRegistry {

    private static volatile ProviderRegistry instance;

    private ProviderRegistry() {
    }

    public static ProviderRegistry getInstance() {
        if (instance == null) {
            synchronized (ProviderRegistry.class) {
                if (instance == null) {
                    instance = new ProviderRegistry();
                }
            }
        }
        return instance;
    }
}
