// Stand-in for Realm Java's io.realm.RealmQuery (Realm is not served): filters the stored objects
// of one class by field equality.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<String> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        fields.add(fieldName);
        values.add(value);
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        fields.add(fieldName);
        values.add(value);
        return this;
    }

    private List<E> matches(int limit) {
        List<E> result = new ArrayList<>();
        for (E item : realm.objectsOf(clazz)) {
            boolean ok = true;
            for (int i = 0; i < fields.size(); i++) {
                Object v = Realm.readField(item, fields.get(i));
                Object want = values.get(i);
                if (want instanceof Long && v instanceof Number) {
                    ok = ((Number) v).longValue() == (Long) want;
                } else {
                    ok = want == null ? v == null : want.equals(v);
                }
                if (!ok) {
                    break;
                }
            }
            if (ok) {
                result.add(item);
                if (result.size() == limit) {
                    break;
                }
            }
        }
        return result;
    }

    public long count() {
        return matches(-1).size();
    }

    public RealmResults<E> findAll() {
        // findAll copies the matches found at call time into a fixed list. Realm's own
        // RealmResults is a live view that follows later writes to the Realm.
        return new RealmResults<>(matches(-1));
    }

    public E findFirst() {
        List<E> first = matches(1);
        return first.isEmpty() ? null : first.get(0);
    }
}
