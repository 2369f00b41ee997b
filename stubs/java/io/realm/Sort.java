// Stand-in for Realm Java's io.realm.Sort (Realm is not served): the two sort orders.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
