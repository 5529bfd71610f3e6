// Stand-in for io.realm.RealmResults (Realm Java): a snapshot list of stored rows that can delete them from the store.
package io.realm;

import java.util.ArrayList;

public class RealmResults<E> extends ArrayList<E> {
    RealmResults() {
        super();
    }

    /**
     * Unlike Realm, which throws outside a write transaction, this stub deletes without one.
     */
    public boolean deleteAllFromRealm() {
        if (isEmpty()) {
            return false;
        }
        synchronized (Realm.LOCK) {
            for (E row : this) {
                Realm.remove(row);
            }
        }
        clear();
        return true;
    }

    public void deleteFromRealm(int location) {
        synchronized (Realm.LOCK) {
            Realm.remove(get(location));
        }
        remove(location);
    }
}
