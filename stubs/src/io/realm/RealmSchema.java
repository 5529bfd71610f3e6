// Stand-in for io.realm.RealmSchema (Realm Java): the in-memory store takes its schema from the classes, so this keeps none.
package io.realm;

public class RealmSchema {
    /**
     * Never null here, unlike Realm for unknown classes.
     */
    public RealmObjectSchema get(String className) {
        return new RealmObjectSchema();
    }

    public RealmObjectSchema create(String className) {
        return new RealmObjectSchema();
    }
}
