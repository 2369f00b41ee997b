// Stand-in for Realm Java's io.realm.RealmObject (Realm is not served): the base class of stored
// model classes. Model objects are plain Java objects here; their non-transient fields are stored.
package io.realm;

public abstract class RealmObject {
}
