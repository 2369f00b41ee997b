// Stand-in for Realm Java's io.realm.RealmConfiguration (Realm is not served): names the file a
// Realm keeps its objects in. Only the builder members the app calls exist.
package io.realm;

public class RealmConfiguration {

    final String name;
    /**
     * schemaVersion and deleteIfMigrationNeeded are kept but Realm never reads them, so nothing is
     * migrated or deleted, unlike Realm Java.
     */
    final long schemaVersion;
    final boolean deleteIfMigrationNeeded;

    private RealmConfiguration(Builder b) {
        name = b.name;
        schemaVersion = b.schemaVersion;
        deleteIfMigrationNeeded = b.deleteIfMigrationNeeded;
    }

    public String getRealmFileName() {
        return name;
    }

    public static class Builder {
        private String name = "default.realm";
        private long schemaVersion;
        private boolean deleteIfMigrationNeeded;

        public Builder() {
        }

        public Builder name(String name) {
            if (name == null || name.isEmpty()) {
                throw new IllegalArgumentException("A non-empty filename must be provided");
            }
            this.name = name;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) {
                throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher. Yours was: " + schemaVersion);
            }
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            this.deleteIfMigrationNeeded = true;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
