// Stand-in for io.realm.RealmMigration (Realm Java): the in-memory store has no file to migrate, so it is never run.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
