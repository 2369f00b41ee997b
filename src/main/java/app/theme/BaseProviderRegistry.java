/*
 * Maps string keys to provider classes and creates each provider lazily by reflection the first
 * time it is asked for. register records the class. get then instantiates it with its no-argument
 * constructor, caches the instance in values and returns that same instance on later calls.
 */
package app.theme;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseProviderRegistry {
    public static final String TAG = BaseProviderRegistry.class.getSimpleName();
    private final Map<String, Class<? extends LoadableData>> providers = new HashMap<>();
    private final Map<String, Object> values = new HashMap<>();


    /**
     * A later register for the same key replaces the class, but not an instance that get has
     * already created and cached.
     */
    public void register(String key, Class<? extends LoadableData> clazz) {
        if (key == null) {
            throw new NullPointerException("The key cannot be null.");
        }
        if (clazz == null) {
            throw new NullPointerException("The provider class cannot be null");
        }
        providers.put(key, clazz);
    }

    /**
     * The provider registered under the key, created on first use and kept for later calls; null
     * for a key nothing registered.
     */
    public synchronized LoadableData get(String key) {
        Object value = values.get(key);
        if (value == null && providers.containsKey(key)) {
            try {
                // Needs an accessible no-argument constructor; reflection failures come back as an
                // unchecked RuntimeException.
                value = providers.get(key).newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new RuntimeException(e);
            }
            values.put(key, value);
        }
        return (LoadableData) value;
    }
}
