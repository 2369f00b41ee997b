// Stand-in for Realm Java's io.realm.Realm (Realm is not served). Keeps the objects of each
// configuration in memory and in one JSON file (Gson) under the app's files dir, named as the
// configuration names it. A transaction's changes are written to the file when it ends; a
// transaction that throws is undone by reading the file back. An instance is let go when each
// getInstance has its close. Only the members the app calls exist.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Realm {

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    private static File filesDir;
    private static final Map<String, Realm> INSTANCES = new HashMap<>();
    private static final ExecutorService ASYNC = Executors.newSingleThreadExecutor();

    private final File file;
    private final Gson gson = new Gson();
    /** getInstance calls not yet matched by close; at zero the instance is let go. */
    private int references;
    /** Objects by class name, in insertion order. Guarded by itself. */
    private final Map<String, List<Object>> store = new LinkedHashMap<>();

    private Realm(File file) {
        this.file = file;
        load();
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        filesDir = context.getApplicationContext() != null
                ? context.getApplicationContext().getFilesDir() : context.getFilesDir();
    }

    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        if (filesDir == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        // Every thread shares the one instance per configuration name; Realm Java gives each
        // thread its own instance and throws when one is used from another thread.
        Realm realm = INSTANCES.get(configuration.name);
        if (realm == null) {
            realm = new Realm(new File(filesDir, configuration.name));
            INSTANCES.put(configuration.name, realm);
        }
        realm.references++;
        return realm;
    }

    public void close() {
        synchronized (Realm.class) {
            // Extra closes are ignored, and an instance whose count reached zero keeps working for
            // whoever holds it, while Realm Java throws IllegalStateException on a closed
            // instance.
            if (references > 0 && --references == 0) {
                INSTANCES.values().remove(this);
            }
        }
    }

    /** Unmanaged copies of the objects, which stay readable after close. */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        synchronized (store) {
            for (E object : objects) {
                // Any object is copied by a Gson round trip, unmanaged ones included, which Realm
                // Java rejects.
                copies.add((E) gson.fromJson(gson.toJsonTree(object), object.getClass()));
            }
        }
        return copies;
    }

    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        synchronized (store) {
            try {
                // Nothing stops a nested transaction, which Realm Java refuses, or writes outside
                // one: createObject, deleteAll and field changes made outside a transaction stay
                // in memory and are saved by the next transaction.
                transaction.execute(this);
            } catch (RuntimeException e) {
                // The undo reloads the file, so it also drops changes made outside transactions,
                // and objects read before it are no longer the ones in the store.
                load();
                throw e;
            }
            save();
        }
    }

    /** Runs the transaction on a background thread; the callbacks run on the calling thread's looper. */
    public void executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess,
                                        final Transaction.OnError onError) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        final Handler handler = new Handler(looper);
        ASYNC.execute(new Runnable() {
            @Override
            public void run() {
                Throwable failure = null;
                try {
                    executeTransaction(transaction);
                } catch (Throwable t) {
                    failure = t;
                }
                final Throwable error = failure;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (error == null) {
                            if (onSuccess != null) {
                                onSuccess.onSuccess();
                            }
                        } else if (onError != null) {
                            onError.onError(error);
                        } else {
                            throw new RuntimeException("Async transaction failed", error);
                        }
                    }
                });
            }
        });
    }

    /** A new object of the class with its @PrimaryKey field (or field "id") set to the key. */
    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        E object;
        try {
            object = clazz.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Could not create " + clazz.getName(), e);
        }
        Field key = primaryKeyField(clazz);
        // A second object with the same key is simply added, and a key given to a class with
        // neither a @PrimaryKey nor an id field is dropped; Realm Java throws in both cases.
        if (key != null) {
            try {
                Object value = primaryKeyValue;
                if (value instanceof Number) {
                    Class<?> t = key.getType();
                    Number n = (Number) value;
                    if (t == long.class || t == Long.class) {
                        value = n.longValue();
                    } else if (t == int.class || t == Integer.class) {
                        value = n.intValue();
                    }
                }
                key.set(object, value);
            } catch (IllegalAccessException e) {
                throw new IllegalArgumentException(e);
            }
        }
        synchronized (store) {
            List<Object> list = store.get(clazz.getName());
            if (list == null) {
                list = new ArrayList<>();
                store.put(clazz.getName(), list);
            }
            list.add(object);
        }
        return object;
    }

    public void deleteAll() {
        synchronized (store) {
            store.clear();
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    @SuppressWarnings("unchecked")
    <E> List<E> objectsOf(Class<E> clazz) {
        synchronized (store) {
            List<Object> list = store.get(clazz.getName());
            return list == null ? new ArrayList<E>() : new ArrayList<>((List<E>) (List<?>) list);
        }
    }

    static Object readField(Object object, String name) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalArgumentException(e);
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + object.getClass().getName());
    }

    private static Field primaryKeyField(Class<?> clazz) {
        Field byName = null;
        for (Field f : clazz.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers())) {
                continue;
            }
            if (f.isAnnotationPresent(io.realm.annotations.PrimaryKey.class)) {
                f.setAccessible(true);
                return f;
            }
            if ("id".equals(f.getName())) {
                byName = f;
            }
        }
        if (byName != null) {
            byName.setAccessible(true);
        }
        return byName;
    }

    private void load() {
        synchronized (store) {
            store.clear();
            if (!file.exists()) {
                return;
            }
            try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                    Class<?> clazz = Class.forName(entry.getKey());
                    List<Object> list = new ArrayList<>();
                    for (JsonElement e : entry.getValue().getAsJsonArray()) {
                        list.add(gson.fromJson(e, clazz));
                    }
                    store.put(entry.getKey(), list);
                }
            } catch (Exception e) {
                // An unreadable file counts as empty, as a deleted realm would be.
                store.clear();
            }
        }
    }

    private void save() {
        JsonObject root = new JsonObject();
        synchronized (store) {
            for (Map.Entry<String, List<Object>> entry : store.entrySet()) {
                JsonArray array = new JsonArray();
                for (Object o : entry.getValue()) {
                    array.add(gson.toJsonTree(o));
                }
                root.add(entry.getKey(), array);
            }
        }
        File tmp = new File(file.getPath() + ".tmp");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8)) {
            gson.toJson(root, writer);
        } catch (IOException e) {
            throw new IllegalStateException("Could not write " + file, e);
        }
        if (!tmp.renameTo(file)) {
            throw new IllegalStateException("Could not write " + file);
        }
    }
}
