/*
 * Loads the point-balance record for an id. If Realm already holds a copy, that copy is returned;
 * if not, the record is fetched over the network through the shared Volley request queue. A
 * successful response and an error response are both turned into a DornevanPtBalance, saved to
 * Realm under the id, and passed to the listener with isRefresh true. A stored copy is passed with
 * isRefresh false. Error records are stored as well, so a later load returns them from Realm until
 * clearBalances deletes them. The cache date under TAG is cleared before each fetch and set only
 * after a successful save, and getLastUpdateTime reads it back.
 */
package jp.co.dornevan.point.appopgw.repository.DataStore;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.Date;

import jp.co.dornevan.point.appopgw.app.App;
import jp.co.dornevan.point.appopgw.managers.cache.CacheManager;
import jp.co.dornevan.point.appopgw.models.requests.BaseRequest;
import jp.co.dornevan.point.appopgw.models.requests.DornevanPtBalanceRequest;
import jp.co.dornevan.point.appopgw.models.types.DornevanPtBalanceType;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.CommonInfo;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.ExpirationDate;
import jp.co.dornevan.point.appopgw.repository.Entity.DornevanPtBalance;
import jp.co.dornevan.point.appopgw.utils.AppLog;

public class DornevanPtBalanceDataStore extends BaseDataStore {

    /**
     * Receives the loaded balance. isRefresh is true when the balance came from a network callback
     * and false when it was read from Realm.
     */
    public interface OnDornevanPtBalanceDataStoreListener {
        void onBalanceLoaded(DornevanPtBalance dornevanPtBalance, boolean isRefresh);
    }

    /**
     * Key under which CacheManager keeps this store's update time; it is also the log tag.
     */
    public static final String TAG = "DornevanPtBalanceDataStore";


    /**
     * DornevanPtBalanceをロードします。
     *
     * @param dornevanPtId     主キー
     * @param balanceDataStoreListener DornevanPtBalanceDataStoreListener
     */
    public static void loadBalance(final String dornevanPtId, final OnDornevanPtBalanceDataStoreListener balanceDataStoreListener) {

        final Realm realm = Realm.getDefaultInstance();
        // An empty result sends the load to the network branch; otherwise the first matching row
        // is handed out.
        final RealmResults<DornevanPtBalance> result = realm.where(DornevanPtBalance.class)
                .equalTo("primaryKey", dornevanPtId)
                .sort("primaryKey", Sort.DESCENDING)
                .findAll();

        if (result.size() == 0) {

            final Context context = App.getInstance().getApplicationContext();
            // The update time is cleared before fetching, so it stays cleared if the request fails
            // or the save below does not succeed.
            CacheManager.INSTANCE.clearCacheDate(context, TAG);
            String authToken = DornevanPtBalanceDataStore.getAuthToken();
            // The request is only queued here. Its callbacks run later, after realm.close at the
            // end of this method, which is why they write through saveBalance with their own Realm
            // instance and not through this one.
            DornevanPtBalanceDataStore.getRequestQueue().add(DornevanPtBalanceRequest
                    .fetchDornevanPtBalance(authToken, new BaseRequest.BaseRequestResponseListener<DornevanPtBalanceType>() {
                        @Override
                        public void onResponse(DornevanPtBalanceType dornevanPtBalanceType) {
                            // A null body produces no record and no listener call, so the listener
                            // hears nothing for that request.
                            if (dornevanPtBalanceType != null) {
                                final DornevanPtBalance balance = convertToBalance(dornevanPtBalanceType);
                                balance.setKey(dornevanPtId);

                                // The timestamp is recorded only when the Realm write succeeds. On
                                // failure the record is still delivered, but with the Realm error
                                // flag set, so the listener can tell it was not stored.
                                if(saveBalance(balance)){
                                    long currentTimeStamp = new Date().getTime();
                                    CacheManager.INSTANCE.setCacheDate(context, TAG, currentTimeStamp);
                                } else {
                                    balance.getCommonInfo().setRealmErrorFlag(true);
                                }

                                if (balanceDataStoreListener != null) {
                                    balanceDataStoreListener.onBalanceLoaded(balance, true);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(final VolleyError volleyError) {
                            // Error responses are stored like successes, so the next loadBalance
                            // for this id returns this record from Realm without fetching. The
                            // cache date is not set on this path and keeps its cleared value.
                            final DornevanPtBalance balance = errorToBalance(volleyError);
                            balance.setKey(dornevanPtId);

                            if(!saveBalance(balance)){
                                balance.getCommonInfo().setRealmErrorFlag(true);
                            }
                            if (balanceDataStoreListener != null) {
                                balanceDataStoreListener.onBalanceLoaded(balance, true);
                            }
                        }
                    })
            );
        } else {
            // copyFromRealm detaches the row, so the listener can keep using it after realm.close
            // below.
            DornevanPtBalance unmanagedData = realm.copyFromRealm(result.get(0));
            AppLog.log(TAG, "XXX DB unmanagedData: " + unmanagedData);
            if (balanceDataStoreListener != null) {
                balanceDataStoreListener.onBalanceLoaded(unmanagedData, false);
            }
        }

        // Runs on both branches; in the network branch only the request has been queued by this
        // point.
        realm.close();
    }

    //--------Realmオブジェクトへ変換----------//
    private static DornevanPtBalance convertToBalance(final DornevanPtBalanceType dornevanPtBalanceType) {
        // A converted response is marked HTTP 200 with no JSON error, the same pair the contract
        // store's hasValidContract tests for.
        final DornevanPtBalance balance = new DornevanPtBalance();
        balance.getCommonInfo().setHttpStatusCode(200);
        balance.getCommonInfo().setJsonErrorFlag(false);
        balance.setProcessDate(dornevanPtBalanceType.process_date);
        balance.setProcessDate(dornevanPtBalanceType.process_date);
        balance.setBalanceTotal(dornevanPtBalanceType.balance_total);
        balance.setNearestExpirationDate(dornevanPtBalanceType.nearest_expiration_date);
        balance.setAmongOneMonthBalance(dornevanPtBalanceType.among_one_month_balance);
        balance.setAmongThreeMonthsBalance(dornevanPtBalanceType.among_three_months_balance);
        balance.getCommonInfo().setEoricoFormMessage(dornevanPtBalanceType.eorico_form_message);

        //--------エラー情報----------//
        balance.getCommonInfo().setError(dornevanPtBalanceType.error);
        // Extra fields are copied only when the response carries them; otherwise the entity's
        // Extra is left as the new entity created it.
        if (dornevanPtBalanceType.extra != null) {
            balance.getCommonInfo().getExtra().setUserType(dornevanPtBalanceType.extra.user_type);
            balance.getCommonInfo().getExtra().setOpgwError(dornevanPtBalanceType.extra.opgw_error);
            balance.getCommonInfo().getExtra().setErrorMessage(dornevanPtBalanceType.extra.error_message);
        }

        //--------期限別残高----------//
        if (dornevanPtBalanceType.balance_by_expiration_date != null) {
            // Null entries are skipped, so the stored expiration list can be shorter than the
            // response list. A null list adds nothing.
            for (DornevanPtBalanceType.ExpirationDate element : dornevanPtBalanceType.balance_by_expiration_date) {
                if (element == null) {
                    continue;
                }

                final ExpirationDate expirationDate = new ExpirationDate();
                expirationDate.setExpirationDate(element.expiration_date);
                expirationDate.setBalance(element.balance);
                balance.getExpirationDates().add(expirationDate);
            }
        }
        return balance;
    }

    //--------Realmオブジェクトへ保存----------//
    private static boolean saveBalance(final DornevanPtBalance balance) {
        // Any exception during the write yields false, after the transaction is cancelled and the
        // instance closed.
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(realm.copyToRealm(balance));
            realm.commitTransaction();
            realm.close();
            return true;
        } catch (Exception e) {
            cancelAndClose(realm);
            return false;
        }
    }


    private static DornevanPtBalance errorToBalance(final VolleyError volleyError) {
        final DornevanPtBalance dornevanPtBalance = new DornevanPtBalance();

        // getErrorInfo in BaseDataStore turns the Volley error into a CommonInfo. Its fields are
        // copied onto a fresh entity, so the balance fields such as total and process date stay
        // unset.
        final CommonInfo commonInfo = BaseDataStore.getErrorInfo(volleyError);

        dornevanPtBalance.getCommonInfo().setError(commonInfo.getError());
        dornevanPtBalance.getCommonInfo().setHttpStatusCode(commonInfo.getHttpStatusCode());
        // The extra block is copied only when getErrorInfo produced one.
        if (commonInfo.getExtra() != null) {
            dornevanPtBalance.getCommonInfo().getExtra().setUserType(commonInfo.getExtra().getUserType());
            dornevanPtBalance.getCommonInfo().getExtra().setOpgwError(commonInfo.getExtra().getOpgwError());
            dornevanPtBalance.getCommonInfo().getExtra().setErrorMessage(commonInfo.getExtra().getErrorMessage());
        }
        dornevanPtBalance.getCommonInfo().setJsonError(commonInfo.getJsonError());
        return dornevanPtBalance;
    }

    //--------Realmレコードを削除----------//
    public static void clearBalances() {
        // Deletes every stored balance for all ids in one transaction. The cache date under TAG is
        // not touched here; the next loadBalance clears it when it finds no row.
        final Realm realm = Realm.getDefaultInstance();
        final RealmResults<DornevanPtBalance> results = realm.where(DornevanPtBalance.class).findAll();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                results.deleteAllFromRealm();
            }
        });
        realm.close();
    }

    /**
     * Returns the value stored under TAG. It is written after each successful save and cleared
     * before each fetch.
     */
    public static long getLastUpdateTime(){
        final Context context = App.getInstance().getApplicationContext();
        return CacheManager.INSTANCE.getCacheDate(context, TAG);
    }

}
