/*
 * Loads the point-statement record for an id. If Realm already holds a copy, that copy is
 * returned; if not, the record is fetched through the shared Volley request queue. Both the
 * success body and an error are converted to a DornevanPtStatement, keyed by the id, saved to
 * Realm and delivered with isRefresh true. A stored copy is delivered with isRefresh false. Saved
 * error records are served from Realm on later loads until clearStatements removes them. The cache
 * date under TAG is cleared before a fetch, set only after a successful save, and read by
 * getLastUpdateTime.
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
import jp.co.dornevan.point.appopgw.models.requests.DornevanPtStatementRequest;
import jp.co.dornevan.point.appopgw.models.types.DornevanPtStatementType;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.CommonInfo;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.PointStatement;
import jp.co.dornevan.point.appopgw.repository.Entity.DornevanPtStatement;
import jp.co.dornevan.point.appopgw.utils.AppLog;

public class DornevanPtStatementDataStore extends BaseDataStore {

    /**
     * isRefresh is true for a record built from a network callback and false for one read back
     * from Realm.
     */
    public interface OnDornevanPtStatementDataStoreListener {
        void onStatementLoaded(DornevanPtStatement dornevanPtStatement, boolean isRefresh);
    }

    /**
     * Key for this store's update time in CacheManager, also used as the log tag.
     */
    public static final String TAG = "DornevanPtStatementDataStore";


    /**
     * DornevanPtStatementをロードします。
     *
     * @param dornevanPtId     主キー
     * @param statementDataStoreListener DornevanPtStatementDataStoreListener
     */
    public static void loadStatement(final String dornevanPtId, final OnDornevanPtStatementDataStoreListener statementDataStoreListener) {

        final Realm realm = Realm.getDefaultInstance();
        // When no row matches the id, the network branch runs; otherwise the first matching row is
        // delivered.
        final RealmResults<DornevanPtStatement> result = realm.where(DornevanPtStatement.class)
                .equalTo("primaryKey", dornevanPtId)
                .sort("primaryKey", Sort.DESCENDING)
                .findAll();

        if (result.size() == 0) {

            final Context context = App.getInstance().getApplicationContext();
            // Clearing first means a failed request or a failed save leaves no update time behind.
            CacheManager.INSTANCE.clearCacheDate(context, TAG);
            String authToken = DornevanPtStatementDataStore.getAuthToken();
            // The request is queued and this method returns before the callbacks run. The Realm
            // opened above is closed by then, so the callbacks save through saveStatement, which
            // opens its own instance.
            DornevanPtStatementDataStore.getRequestQueue().add(DornevanPtStatementRequest.create(authToken, new BaseRequest.BaseRequestResponseListener<DornevanPtStatementType>() {
                @Override
                public void onResponse(DornevanPtStatementType dornevanPtStatementType) {
                    // A null body yields neither a record nor a listener call.
                    if (dornevanPtStatementType != null) {
                        final DornevanPtStatement statement = convertToStatement(dornevanPtStatementType);
                        statement.setKey(dornevanPtId);

                        // The update time is set only after the write succeeds. A failed write
                        // still delivers the statement, flagged with the Realm error flag.
                        if(saveStatement(statement)){
                            long currentTimeStamp = new Date().getTime();
                            CacheManager.INSTANCE.setCacheDate(context, TAG, currentTimeStamp);
                        } else {
                            statement.getCommonInfo().setRealmErrorFlag(true);
                        }

                        if (statementDataStoreListener != null) {
                            statementDataStoreListener.onStatementLoaded(statement, true);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(final VolleyError volleyError) {
                    // The error record is saved too, so a repeat loadStatement for this id reads
                    // it from Realm instead of fetching. The update time is not set here.
                    final DornevanPtStatement statement = errorToStatement(volleyError);
                    statement.setKey(dornevanPtId);

                    if(!saveStatement(statement)){
                        statement.getCommonInfo().setRealmErrorFlag(true);
                    }
                    if (statementDataStoreListener != null) {
                        statementDataStoreListener.onStatementLoaded(statement, true);
                    }
                }
            }));
        } else {
            // The detached copy stays readable after realm.close below.
            DornevanPtStatement unmanagedData = realm.copyFromRealm(result.get(0));
            AppLog.log(TAG, "XXX DB unmanagedData: " + unmanagedData);
            if (statementDataStoreListener != null) {
                statementDataStoreListener.onStatementLoaded(unmanagedData, false);
            }
        }

        // Closes the query instance on both branches, before any network callback has run.
        realm.close();
    }

    //--------Realmオブジェクトへ変換----------//
    private static DornevanPtStatement convertToStatement(final DornevanPtStatementType dornevanPtStatementType) {
        // Success records carry status 200 and a cleared JSON error flag, the same fields the
        // error path fills from the Volley error.
        final DornevanPtStatement statement = new DornevanPtStatement();
        statement.getCommonInfo().setHttpStatusCode(200);
        statement.getCommonInfo().setJsonErrorFlag(false);
        statement.setProcessDate(dornevanPtStatementType.process_date);
        statement.setTotalCount(dornevanPtStatementType.total_count);
        statement.getCommonInfo().setEoricoFormMessage(dornevanPtStatementType.eorico_form_message);

        //--------エラー情報----------//
        statement.getCommonInfo().setError(dornevanPtStatementType.error);
        // Extra values are copied only when present in the response.
        if (dornevanPtStatementType.extra != null) {
            statement.getCommonInfo().getExtra().setUserType(dornevanPtStatementType.extra.user_type);
            statement.getCommonInfo().getExtra().setOpgwError(dornevanPtStatementType.extra.opgw_error);
            statement.getCommonInfo().getExtra().setErrorMessage(dornevanPtStatementType.extra.error_message);
        }

        //--------ポイント明細----------//
        if (dornevanPtStatementType.point_statement_info != null) {
            // Null entries are skipped. Each remaining entry becomes one PointStatement, keeping
            // the response order and its row_number.
            for (DornevanPtStatementType.PointStatement element : dornevanPtStatementType.point_statement_info) {
                if (element == null) {
                    continue;
                }

                final PointStatement pointStatement = new PointStatement();
                pointStatement.setRowNumber(element.row_number);
                pointStatement.setCreateDate(element.create_date);
                pointStatement.setOutLine(element.out_line);
                pointStatement.setPointType(element.point_type);
                pointStatement.setPoint(element.point);
                pointStatement.setExpirationDate(element.expiration_date);
                pointStatement.setRemainingOrLapse(element.remaining_or_lapse);
                pointStatement.setBalance(element.balance);
                statement.getPointStatements().add(pointStatement);
            }
        }
        return statement;
    }

    //--------Realmオブジェクトへ保存----------//
    private static boolean saveStatement(final DornevanPtStatement statement) {
        // Any exception yields false, after the transaction is cancelled and the instance closed.
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(realm.copyToRealm(statement));
            realm.commitTransaction();
            realm.close();
            return true;
        } catch (Exception e) {
            cancelAndClose(realm);
            return false;
        }
    }


    private static DornevanPtStatement errorToStatement(final VolleyError volleyError) {
        final DornevanPtStatement dornevanPtStatement = new DornevanPtStatement();

        // getErrorInfo in BaseDataStore supplies the status, error, extra and JSON error. The
        // statement's own data fields and point list stay as the new entity created them.
        final CommonInfo commonInfo = BaseDataStore.getErrorInfo(volleyError);

        dornevanPtStatement.getCommonInfo().setError(commonInfo.getError());
        dornevanPtStatement.getCommonInfo().setHttpStatusCode(commonInfo.getHttpStatusCode());
        // The extra block is copied only when getErrorInfo produced one.
        if (commonInfo.getExtra() != null) {
            dornevanPtStatement.getCommonInfo().getExtra().setUserType(commonInfo.getExtra().getUserType());
            dornevanPtStatement.getCommonInfo().getExtra().setOpgwError(commonInfo.getExtra().getOpgwError());
            dornevanPtStatement.getCommonInfo().getExtra().setErrorMessage(commonInfo.getExtra().getErrorMessage());
        }
        dornevanPtStatement.getCommonInfo().setJsonError(commonInfo.getJsonError());
        return dornevanPtStatement;
    }

    //--------Realmレコードを削除----------//
    public static void clearStatements() {
        // Removes every stored statement for all ids in one transaction; the update time under TAG
        // is left as it is.
        final Realm realm = Realm.getDefaultInstance();
        final RealmResults<DornevanPtStatement> results = realm.where(DornevanPtStatement.class).findAll();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                results.deleteAllFromRealm();
            }
        });
        realm.close();
    }

    /**
     * Reads the update time stored under TAG by a successful load; a fetch in progress or a failed
     * one leaves it cleared.
     */
    public static long getLastUpdateTime(){
        final Context context = App.getInstance().getApplicationContext();
        return CacheManager.INSTANCE.getCacheDate(context, TAG);
    }
}
