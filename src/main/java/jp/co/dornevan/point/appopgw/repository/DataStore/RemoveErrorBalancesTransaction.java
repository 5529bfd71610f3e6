/*
 * Inside a Realm write transaction, deletes each balance in the assigned results field whose
 * hasRealmError() is true. It walks from the last index down, so a deletion never shifts rows not
 * yet visited.
 */
package jp.co.dornevan.point.appopgw.repository.DataStore;

import io.realm.Realm;
import io.realm.RealmResults;

import jp.co.dornevan.point.appopgw.repository.Entity.DornevanPtBalance;

final class RemoveErrorBalancesTransaction implements Realm.Transaction {

    RealmResults<DornevanPtBalance> results;

    @Override
    public void execute(final Realm realm) {
        for (int i = results.size() - 1; i >= 0; i--) {
            DornevanPtBalance balance = results.get(i);
            if (balance.hasRealmError()) {
                results.deleteFromRealm(i);
            }
        }
    }
}
