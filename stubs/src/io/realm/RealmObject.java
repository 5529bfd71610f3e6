// Stand-in for io.realm.RealmObject (Realm Java): the superclass of stored classes.
package io.realm;

public abstract class RealmObject implements RealmModel {
}
