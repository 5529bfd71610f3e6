/*
 * Deletes every row held in the results field inside one Realm write transaction, so results must
 * be assigned before execute runs.
 */
package jp.co.dornevan.point.appopgw.repository.DataStore;

import io.realm.Realm;
import io.realm.RealmResults;

import jp.co.dornevan.point.appopgw.repository.Entity.DornevanPtStatement;

final class ClearStatementsTransaction implements Realm.Transaction {

    RealmResults<DornevanPtStatement> results;

    @Override
    public void execute(final Realm realm) {
        results.deleteAllFromRealm();
    }
}
