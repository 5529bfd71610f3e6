// Stand-in for io.realm.RealmList (Realm Java): a plain list; the in-memory store copies its elements.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
    public RealmList() {
        super();
    }
}
