/*
 * Keeps the unfixed-contract record for an id in Realm and fetches it through the shared Volley
 * queue. loadContract returns a stored copy when one exists; otherwise it fetches, saves and
 * delivers either the response or the error. refreshContract always fetches and delivers without
 * writing to Realm. getContract and hasValidContract read the stored row synchronously.
 * clearContracts deletes all rows, and clearContractErrors deletes only the failed ones. The cache
 * date under TAG is cleared before each fetch and by clearContracts. It is set after a successful
 * load save or any non-null refresh response.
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
import jp.co.dornevan.point.appopgw.models.requests.UnFixedContractRequest;
import jp.co.dornevan.point.appopgw.models.types.UnFixedContractType;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.CommonInfo;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.UnContractInfo;
import jp.co.dornevan.point.appopgw.repository.Entity.UnFixedContract;
import jp.co.dornevan.point.appopgw.utils.AppLog;

public class UnFixedContractDataStore extends BaseDataStore {

    /**
     * isRefresh is true for records built from a network callback and false for a row read back
     * from Realm.
     */
    public interface OnUnFixedContractDataStoreListener {
        void onContractLoaded(UnFixedContract unFixedContract, boolean isRefresh);
    }

    /**
     * Key for this store's update time in CacheManager; also the log tag.
     */
    public static final String TAG = "UnFixedContractDataStore";


    /**
     * Returns a detached copy of the stored row for the id, or null when there is none. The copy
     * stays usable after the realm is closed, and nothing is fetched.
     */
    public static UnFixedContract getContract(final String dornevanPtId) {
        final Realm realm = Realm.getDefaultInstance();
        final RealmResults<UnFixedContract> result = realm.where(UnFixedContract.class).equalTo("primaryKey", dornevanPtId).sort("primaryKey", Sort.DESCENDING).findAll();
        final UnFixedContract unmanagedFc = (result.size() == 0) ? null : realm.copyFromRealm(result.get(0));
        realm.close();
        AppLog.log(TAG, "XXX DB unmanagedFc: " + unmanagedFc);
        return unmanagedFc;
    }

    /**
     * When no row is stored, follows the same flow as refreshContract, but each result, whether
     * success or error, is saved to Realm before delivery. A stored row is delivered with
     * isRefresh false.
     */
    public static void loadContract(final String dornevanPtId, final OnUnFixedContractDataStoreListener listener) {
        final Realm realm = Realm.getDefaultInstance();
        final RealmResults<UnFixedContract> result = realm.where(UnFixedContract.class).equalTo("primaryKey", dornevanPtId).sort("primaryKey", Sort.DESCENDING).findAll();
        if (result.size() == 0) {
            final Context context = App.getInstance().getApplicationContext();
            // Clearing before the request leaves the update time cleared if the fetch or the save
            // fails.
            CacheManager.INSTANCE.clearCacheDate(context, TAG);
            String authToken = UnFixedContractDataStore.getAuthToken();
            // Only queues the request. The callbacks run after realm.close at the end of this
            // method, so they save through saveManagedContract with a fresh instance.
            UnFixedContractDataStore.getRequestQueue()
                    .add(UnFixedContractRequest.create(authToken, new BaseRequest.BaseRequestResponseListener<UnFixedContractType>() {
                        @Override
                        public void onResponse(UnFixedContractType response) {
                            // A null body produces no record and no listener call.
                            if (response != null) {
                                UnFixedContract contract = convertToContract(response);
                                contract.setKey(dornevanPtId);

                                // The update time is set only after a successful Realm write.
                                // Otherwise the contract is still delivered, marked with the Realm
                                // error flag.
                                if(saveManagedContract(contract)){
                                    long currentTimeStamp = new Date().getTime();
                                    CacheManager.INSTANCE.setCacheDate(context, TAG, currentTimeStamp);
                                } else {
                                    contract.getCommonInfo().setRealmErrorFlag(true);
                                }

                                if (listener != null) {
                                    listener.onContractLoaded(contract, true);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(final VolleyError volleyError) {
                                    // The error record is stored, so loadContract returns it from
                                    // Realm until clearContractErrors or clearContracts deletes
                                    // it. hasValidContract reports false for it.
                                    UnFixedContract contract = errorToContract(volleyError);
                                    contract.setKey(dornevanPtId);

                                    if(!saveManagedContract(contract)){
                                        contract.getCommonInfo().setRealmErrorFlag(true);
                                    }
                                    if (listener != null) {
                                        listener.onContractLoaded(contract, true);
                                    }
                                }
                            }
                    ));
        } else {
            // copyFromRealm detaches the row so the listener can use it after the close below.
            final UnFixedContract unmanagedData = realm.copyFromRealm(result.get(0));
            AppLog.log(TAG, "XXX DB unmanagedFc: " + unmanagedData);
            if (listener != null) {
                listener.onContractLoaded(unmanagedData, false);
            }
        }
        // Runs on both branches; in the fetch branch the response has not arrived yet.
        realm.close();
    }

    /**
     * Public save path: writes the given object with copyToRealmOrUpdate alone, without the
     * copyToRealm step that the load callbacks use.
     */
    public static boolean saveContract(final UnFixedContract unfixedContract) {
        return saveContractInternal(unfixedContract, false);
    }

    /**
     * toManagedObject true passes the object through realm.copyToRealm before saving; any exception
     * cancels the transaction, closes the realm and returns false.
     */
    private static boolean saveContractInternal(final UnFixedContract unfixedContract, boolean toManagedObject) {
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            if (realm == null)
                return false;
            realm.beginTransaction();
            // The flag chooses whether the object is first copied into Realm before the
            // insert-or-update.
            realm.copyToRealmOrUpdate(toManagedObject ? realm.copyToRealm(unfixedContract) : unfixedContract);
            realm.commitTransaction();
            realm.close();
            return true;
        } catch (Exception e) {
            cancelAndClose(realm);
            return false;
        }
    }

    /**
     * Builds a success record: status 200, no JSON error, process date, message, error fields and
     * one UnContractInfo per usable list entry.
     */
    private static UnFixedContract convertToContract(final UnFixedContractType response) {
        UnFixedContract unFixedContract = new UnFixedContract();

        //--------HTTP応答----------//
        unFixedContract.getCommonInfo().setHttpStatusCode(200);
        unFixedContract.getCommonInfo().setJsonErrorFlag(false);

        //--------レスポンス----------//
        unFixedContract.setProcessDate(response.process_date);
        unFixedContract.getCommonInfo().setEoricoFormMessage(response.eorico_form_message);

        //--------エラー情報----------//
        unFixedContract.getCommonInfo().setError(response.error);
        // The extra fields are copied only when the response includes them.
        if (response.extra != null) {
            unFixedContract.getCommonInfo().getExtra().setUserType(response.extra.user_type);
            unFixedContract.getCommonInfo().getExtra().setOpgwError(response.extra.opgw_error);
            unFixedContract.getCommonInfo().getExtra().setErrorMessage(response.extra.error_message);
        }

        //--------契約情報----------//
        if (response.contract_list != null) {
            for (UnFixedContractType.ContractInfo element : response.contract_list) {
                // An entry is skipped when it or its nested contract_info is null. For example, a
                // list of three entries with one null contract_info yields two UnContractInfo
                // rows.
                if (element == null || element.contract_info == null) {
                    continue;
                }

                UnContractInfo contractInfo = new UnContractInfo();
                contractInfo.setContractIndex(element.contract_info.contract_index);
                contractInfo.setContractName(element.contract_info.contract_name);
                unFixedContract.getUnContractInfoList().add(contractInfo);
            }
        }
        return unFixedContract;
    }

    /**
     * Always fetches, without looking in Realm first. Unlike loadContract, neither the response
     * nor the error is saved, so stored rows and hasValidContract are unchanged.
     */
    public static void refreshContract(final String dornevanPtId, final OnUnFixedContractDataStoreListener listener) {
        final Context context = App.getInstance().getApplicationContext();
        CacheManager.INSTANCE.clearCacheDate(context, TAG);
        String authToken = UnFixedContractDataStore.getAuthToken();
        UnFixedContractDataStore.getRequestQueue()
                .add(UnFixedContractRequest.create(authToken, new BaseRequest.BaseRequestResponseListener<UnFixedContractType>() {
                            @Override
                            public void onResponse(UnFixedContractType response) {
                                if (response != null) {
                                    final UnFixedContract contract = convertToContract(response);
                                    contract.setKey(dornevanPtId);

                                    // The update time is set even though nothing is written to
                                    // Realm here, so getLastUpdateTime can be newer than the
                                    // stored row.
                                    long currentTimeStamp = new Date().getTime();
                                    CacheManager.INSTANCE.setCacheDate(context, TAG, currentTimeStamp);

                                    if (listener != null) {
                                        listener.onContractLoaded(contract, true);
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(final VolleyError volleyError) {
                                // Errors are delivered without saving, and the update time stays
                                // cleared from the call at the top of this method.
                                UnFixedContract contract = errorToContract(volleyError);
                                contract.setKey(dornevanPtId);

                                if (listener != null) {
                                    listener.onContractLoaded(contract, true);
                                }
                            }
                        }
                ));
    }

    /**
     * True only if the first row for the id has HTTP 200 and no JSON error.
     */
    public static boolean hasValidContract(final String dornevanPtId) {
        final Realm realm = Realm.getDefaultInstance();
        // The row is read while the realm is still open, and the instance is closed on both return
        // paths. A stored error record whose status is not 200 makes this false, as does an empty
        // result.
        final RealmResults<UnFixedContract> results = realm.where(UnFixedContract.class).equalTo("primaryKey", dornevanPtId).findAll();
        if (results.size() > 0) {
            final UnFixedContract contract = results.get(0);
            if (200 == contract.getCommonInfo().getHttpStatusCode() && !contract.getCommonInfo().hasJsonError()) {
                realm.close();
                return true;
            }
        }
        realm.close();
        return false;
    }

    /**
     * Copies the fields that getErrorInfo derives from the Volley error onto a fresh contract,
     * leaving its process date and contract list unset.
     */
    private static UnFixedContract errorToContract(final VolleyError volleyError) {
        UnFixedContract unFixedContract = new UnFixedContract();

        final CommonInfo commonInfo = BaseDataStore.getErrorInfo(volleyError);

        unFixedContract.getCommonInfo().setError(commonInfo.getError());
        unFixedContract.getCommonInfo().setHttpStatusCode(commonInfo.getHttpStatusCode());
        if (commonInfo.getExtra() != null) {
            unFixedContract.getCommonInfo().getExtra().setUserType(commonInfo.getExtra().getUserType());
            unFixedContract.getCommonInfo().getExtra().setOpgwError(commonInfo.getExtra().getOpgwError());
            unFixedContract.getCommonInfo().getExtra().setErrorMessage(commonInfo.getExtra().getErrorMessage());
        }
        unFixedContract.getCommonInfo().setJsonError(commonInfo.getJsonError());
        return unFixedContract;
    }


    /**
     * Unlike the balance and statement clears, this one also clears the cache date after deleting
     * every row, so getLastUpdateTime then reads the cleared value.
     */
    public static void clearContracts() {
        final Realm realm = Realm.getDefaultInstance();
        final RealmResults<UnFixedContract> results = realm.where(UnFixedContract.class).findAll();
        final Realm.Transaction clearTransaction = new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                results.deleteAllFromRealm();
            }
        };

        realm.executeTransaction(clearTransaction);
        realm.close();

        final Context context = App.getInstance().getApplicationContext();
        CacheManager.INSTANCE.clearCacheDate(context, TAG);
    }

    /**
     * Load-path save that passes the object through copyToRealm before copyToRealmOrUpdate.
     */
    private static boolean saveManagedContract(final UnFixedContract contract) {
        return saveContractInternal(contract, true);
    }

    /**
     * Deletes only rows whose hasCommonFailure() is true, so the next loadContract for such an id
     * finds no row and fetches again. Successful rows and the cache date are kept.
     */
    public static void clearContractErrors() {
        final Realm realm = Realm.getDefaultInstance();
        final RealmResults<UnFixedContract> results = realm.where(UnFixedContract.class).findAll();
        final Realm.Transaction clearTransaction = new Realm.Transaction() {
            @Override
            public void execute(final Realm realm) {
                int size = results.size();
                AppLog.log(TAG, "XXX DB clearErrorInfo FS: " + size);
                // Iterates from the last index down, so deleting row i does not shift rows that
                // are still to be checked.
                for (int i = size - 1; i >= 0; i--) {
                    UnFixedContract contract = results.get(i);
                    AppLog.log(TAG, "XXX DB clearErrorInfo FS: idx " + i + ", " + contract.hasCommonFailure());
                    if (contract.hasCommonFailure()) {
                        // エラー情報を持つレコードは削除
                        results.deleteFromRealm(i);
                    }
                }
            }
        };

        realm.executeTransaction(clearTransaction);
        realm.close();
    }

    /**
     * Reads the value stored under TAG by a successful load save or a refresh response; a pending
     * fetch or clearContracts leaves it cleared.
     */
    public static long getLastUpdateTime(){
        final Context context = App.getInstance().getApplicationContext();
        return CacheManager.INSTANCE.getCacheDate(context, TAG);
    }

}
