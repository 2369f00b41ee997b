/*
 * Groups named child providers and forwards load and refresh only to the children that hold no
 * data yet, skipping those that already have data.
 */
package app.theme;

import java.util.HashMap;
import java.util.Map;

public abstract class CompositeProvider extends DataProvider {
    /**
     * A HashMap, so the order in which children load is unspecified.
     */
    private final Map<String, DataProvider> children = new HashMap();

    protected void addChild(String key, DataProvider provider) {
        children.put(key, provider);
    }

    public DataProvider getChild(String key) {
        return children.get(key);
    }

    @Override
    public void load() {
        for (DataProvider provider : children.values()) {
            if (provider.isEmpty()) {
                provider.load();
            }
        }
    }

    @Override
    public synchronized void refresh() {
        for (LoadableData l : children.values()) {
            if (l.isEmpty()) {
                l.refresh();
            }
        }
    }
}
