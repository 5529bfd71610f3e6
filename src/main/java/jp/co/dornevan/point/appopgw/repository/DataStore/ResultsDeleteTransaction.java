/*
 * Realm transaction deleting every object in results, which must be assigned before execute runs.
 */
package jp.co.dornevan.point.appopgw.repository.DataStore;

import io.realm.Realm;
import io.realm.RealmResults;

final class ResultsDeleteTransaction implements Realm.Transaction {
	RealmResults results;

	@Override
	public void execute(Realm realm) {
		results.deleteAllFromRealm();
	}
}
