/*
 * Keyed store of view models. Replacing a key clears the old model, and clear notifies every model
 * before emptying the map.
 */
package app.theme;

import java.util.HashMap;

public class ViewModelStore {
    private final HashMap<String, ViewModelBase> store = new HashMap<>();

    final void put(String key, ViewModelBase viewModel) {
        ViewModelBase oldViewModel = store.get(key);
        // The previous model is cleared even when the same instance is stored again under its key.
        if (oldViewModel != null) {
            oldViewModel.onCleared();
        }
        store.put(key, viewModel);
    }

    final ViewModelBase get(String key) {
        return store.get(key);
    }

    /**
     *  Clears internal storage and notifies ViewModels that they are no longer used.
     */
    public final void clear() {
        for (ViewModelBase vm : store.values()) {
            vm.onCleared();
        }
        store.clear();
    }
}
