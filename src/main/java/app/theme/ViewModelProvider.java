/*
 * Returns a view model stored under a string key in a ViewModelStore, creating it with the factory
 * and storing it when the key holds nothing of the requested class.
 */
package app.theme;

public class ViewModelProvider {

    private final ViewModelFactory factory;
    private final ViewModelStore store;

    public ViewModelProvider(ViewModelStore store, ViewModelFactory factory) {
        this.factory = factory;
        this.store = store;
    }

    public <T extends ViewModelBase> T get(Class<T> modelClass) {
        String canonicalName = modelClass.getCanonicalName();
        if (canonicalName == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        }
        // Local and anonymous classes have no canonical name, which is why the exception above is
        // thrown; every other class gets one key per class name.
        return get("android.arch.lifecycle.ViewModelProvider.DefaultKey:" + canonicalName, modelClass);
    }

    public <T extends ViewModelBase> T get(String key, Class<T> modelClass) {
        ViewModelBase viewModel = store.get(key);
        // isInstance is false for null, so a missing entry and an entry of another class are
        // handled alike. If the key holds a ModelA and ModelB is requested, a new ModelB replaces
        // it under that key.
        if (modelClass.isInstance(viewModel)) {
            return (T) viewModel;
        } else {
            viewModel = factory.create(modelClass);
            store.put(key, viewModel);
            return (T) viewModel;
        }
    }

    public interface ViewModelFactory {

        <T extends ViewModelBase> T create(Class<T> modelClass);
    }
}
