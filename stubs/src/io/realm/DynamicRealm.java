// Stand-in for io.realm.DynamicRealm (Realm Java): hands the schema to a migration.
package io.realm;

public class DynamicRealm {
    private final RealmSchema schema = new RealmSchema();

    public RealmSchema getSchema() {
        return schema;
    }
}
