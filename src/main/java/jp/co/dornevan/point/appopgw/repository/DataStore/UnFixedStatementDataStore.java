/*
 * Loads one unfixed statement by key, serving it from the local Realm cache when a row with that
 * key exists and otherwise fetching it over the network with the base class's auth token and
 * request queue. A successful response is converted by toStatement and a Volley error by
 * toErrorStatement. Either result is keyed with the requested index, saved through saveStatement
 * and handed to the listener. Because error results are saved too, later fetches for the same key
 * return the stored error from the cache without a new request, until one of the delete methods
 * removes it. Each public method opens the default Realm instance itself and closes it before
 * returning.
 */
package jp.co.dornevan.point.appopgw.repository.DataStore;

import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import jp.co.dornevan.point.appopgw.R;
import jp.co.dornevan.point.appopgw.app.App;
import jp.co.dornevan.point.appopgw.models.requests.BaseRequest;
import jp.co.dornevan.point.appopgw.models.requests.UnFixedStatementRequest;
import jp.co.dornevan.point.appopgw.models.types.UnFixedStatementType;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.CommonInfo;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.UnPaymentDetail;
import jp.co.dornevan.point.appopgw.repository.Entity.UnFixedStatement;
import jp.co.dornevan.point.appopgw.utils.AppLog;

public class UnFixedStatementDataStore extends BaseDataStore {

    /**
     * Log tag used when reporting a statement served from the cache.
     */
    public static final String TAG = UnFixedStatementDataStore.class.getSimpleName();

    /**
     * The isUpdated argument is true when the statement came from the network path (success or
     * error) and false when it was read from the cache.
     */
    public interface OnUnFixedStatementDataStoreListener {
        void onStatementLoaded(UnFixedStatement unFixedStatement, boolean isUpdated);
    }

    /**
     * The index is both the query key and the key stamped onto a fetched statement, so the next
     * call with the same index finds the saved row. On a cache miss the listener is called later
     * from a Volley callback, not before this method returns. The listener may be null.
     */
    public static void fetchStatement(final String index, final OnUnFixedStatementDataStoreListener listener) {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<UnFixedStatement> results = realm.where(UnFixedStatement.class)
                .equalTo("primaryKey", index)
                .sort("primaryKey", Sort.DESCENDING)
                .findAll();
        // An empty result is the only trigger for a network request; a single matching row is
        // enough to skip it.
        if (results.size() == 0) {
            final String authToken = getAuthToken();
            UnFixedStatementRequest request = UnFixedStatementRequest.create(authToken, index, new BaseRequest.BaseRequestResponseListener<UnFixedStatementType>() {
                @Override
                public void onResponse(UnFixedStatementType response) {
                    // A null response saves nothing and never calls the listener, so the caller
                    // gets no callback at all for that request.
                    if (response != null) {

                        UnFixedStatement unFixedStatement = toStatement(response);
                        unFixedStatement.setKey(index);
                        // A failed save does not stop delivery: the listener still receives the
                        // statement, marked by the flag below.
                        boolean isSaved = saveStatement(unFixedStatement);

                        // DBに入らなかった場合はエラーフラグを立てる
                        if (!isSaved) {
                            unFixedStatement.getCommonInfo().setRealmErrorFlag(true);
                        }

                        if (listener != null) {
                            listener.onStatementLoaded(unFixedStatement, true);
                        }
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    //GA: タイムアウトエラー
                    if (error instanceof TimeoutError) {
                        // Only timeouts are logged to analytics; every other error is still
                        // converted, saved and delivered below.
                        App.logEvent(R.string.ga_event_unfixed_details_inquiry, R.string.ga_event_action_error, R.string.ga_event_label_timeout_error);
                    }

                    // The error is stored under the same key as a real statement would be, so it
                    // is what the cache returns for this index afterwards.
                    UnFixedStatement unFixedStatement = toErrorStatement(error);
                    unFixedStatement.setKey(index);
                    boolean isSaved = saveStatement(unFixedStatement);

                    // DBに入らなかった場合はエラーフラグを立てる
                    if (!isSaved) {
                        unFixedStatement.getCommonInfo().setRealmErrorFlag(true);
                    }

                    if (listener != null) {
                        listener.onStatementLoaded(unFixedStatement, true);
                    }
                }
            });

            // Nothing is sent until the request is queued; the callbacks above run after this
            // method has returned and closed its Realm.
            getRequestQueue().add(request);

        } else {

            // copyFromRealm detaches the row so the listener can keep using it after realm.close()
            // below.
            UnFixedStatement unmanagedStatement = realm.copyFromRealm(results.get(0));
            AppLog.log(TAG, "XXX DB unmanagedFc: " + unmanagedStatement);

            if (listener != null) {
                listener.onStatementLoaded(unmanagedStatement, false);
            }
        }
        // On a cache miss this instance is not used by the callbacks; saveStatement opens its own.
        realm.close();
    }

    public static void deleteAll() {
        final Realm realm = Realm.getDefaultInstance();

        // The results are queried outside the transaction and deleted inside it, clearing every
        // cached statement.
        final RealmResults<UnFixedStatement> results = realm.where(UnFixedStatement.class).findAll();

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                results.deleteAllFromRealm();
            }
        });

        realm.close();
    }

    /**
     * Returns false if anything in the write throws; the transaction is then cancelled and the
     * realm closed, and the caller only sees the flag.
     */
    private static boolean saveStatement(UnFixedStatement unFixedStatement) {
        // Stays false unless every step through the commit and close completes.
        boolean isSaved = false;
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            // The object is inserted with copyToRealm, and the managed copy it returns is passed
            // to copyToRealmOrUpdate. An exception from either call goes to the catch below and
            // yields false.
            realm.copyToRealmOrUpdate(realm.copyToRealm(unFixedStatement));
            realm.commitTransaction();
            realm.close();
            isSaved = true;
        } catch (Exception e) {
            cancelAndClose(realm);
        }
        return isSaved;
    }

    /**
     * A response that arrived and parsed is recorded as HTTP 200 with the JSON error flag off, and
     * the server's error fields are still copied. Fields that are absent in the response are
     * filled as follows: a null extra leaves the constructor defaults, and a null account_info
     * sets all three account fields to "-".
     */
    private static UnFixedStatement toStatement(UnFixedStatementType unFixedStatementType) {

        UnFixedStatement unFixedStatement = new UnFixedStatement();

        // HTTP Status OK / エラーフラグ OFF
        unFixedStatement.getCommonInfo().setHttpStatusCode(200);
        unFixedStatement.getCommonInfo().setJsonErrorFlag(false);

        // 処理日、カード番号、支払予定額合計
        unFixedStatement.setProcessDate(unFixedStatementType.process_date);
        unFixedStatement.setCardNo(unFixedStatementType.card_no);
        unFixedStatement.setPlannedPaymentTotal(unFixedStatementType.planned_payment_total);

        // エラー系
        unFixedStatement.getCommonInfo().setEoricoFormMessage(unFixedStatementType.eorico_form_message);
        unFixedStatement.getCommonInfo().setError(unFixedStatementType.error);

        if (unFixedStatementType.extra != null) {
            unFixedStatement.getCommonInfo().getExtra().setUserType(unFixedStatementType.extra.user_type);
            unFixedStatement.getCommonInfo().getExtra().setOpgwError(unFixedStatementType.extra.opgw_error);
            unFixedStatement.getCommonInfo().getExtra().setErrorMessage(unFixedStatementType.extra.error_message);
        }

        // アカウント情報
        if (unFixedStatementType.account_info != null) {
            unFixedStatement.getAccountInfo().setBankName(unFixedStatementType.account_info.bank_name);
            unFixedStatement.getAccountInfo().setOfficeName(unFixedStatementType.account_info.office_name);
            unFixedStatement.getAccountInfo().setAccountNo(unFixedStatementType.account_info.account_no);
        } else {
            unFixedStatement.getAccountInfo().setBankName("-");
            unFixedStatement.getAccountInfo().setOfficeName("-");
            unFixedStatement.getAccountInfo().setAccountNo("-");
        }

        unFixedStatement.setPaymentUpdateDate(unFixedStatementType.payment_update_date);
        unFixedStatement.setPaymentCount(unFixedStatementType.payment_count);
        unFixedStatement.setPaymentDataCount(unFixedStatementType.payment_data_count);
        unFixedStatement.setPaymentCountOverFlag(unFixedStatementType.payment_count_over_flag);
        unFixedStatement.setFamilyMemberFlag(unFixedStatementType.family_member_flag);

        // P注明細
        if (unFixedStatementType.payment_list != null) {
            // Null entries, and entries whose payment_detail is null, are skipped. For example, a
            // list of three where the second entry has no detail yields two details, kept in
            // response order.
            for (UnFixedStatementType.PaymentList paymentList : unFixedStatementType.payment_list) {
                if (paymentList != null && paymentList.payment_detail != null) {
                    UnPaymentDetail unPaymentInfo = new UnPaymentDetail();
                    unPaymentInfo.setRowNumber(paymentList.payment_detail.row_number);
                    unPaymentInfo.setDate(paymentList.payment_detail.date);
                    unPaymentInfo.setPaymentTo(paymentList.payment_detail.payment_to);
                    unPaymentInfo.setUserCode(paymentList.payment_detail.user_code);
                    unPaymentInfo.setUserValue(paymentList.payment_detail.user_value);
                    unPaymentInfo.setPaymentStartDate(paymentList.payment_detail.payment_start_date);
                    unPaymentInfo.setPaymentTypeCode(paymentList.payment_detail.payment_type_code);
                    unPaymentInfo.setPaymentTypeValue(paymentList.payment_detail.payment_type_value);
                    unPaymentInfo.setPaymentNumberAll(paymentList.payment_detail.payment_number_all);
                    unPaymentInfo.setPrice(paymentList.payment_detail.price);
                    unPaymentInfo.setInterest(paymentList.payment_detail.interest);
                    unFixedStatement.getPaymentDetailList().add(unPaymentInfo);
                }
            }
        }

        return unFixedStatement;
    }

	/**
	 * Builds a statement carrying only the error details from getErrorInfo; content fields keep
	 * their constructor defaults.
	 */
	private static UnFixedStatement toErrorStatement(VolleyError error) {
        UnFixedStatement errorStatement = new UnFixedStatement();
        // Only the error text, status code, extra fields and JSON error are copied from the
        // derived info; the content fields are left empty.
        CommonInfo errorInfo = getErrorInfo(error);

		errorStatement.getCommonInfo().setError(errorInfo.getError());
		errorStatement.getCommonInfo().setHttpStatusCode(errorInfo.getHttpStatusCode());

		// A null extra leaves the statement's default extra values in place.
		if (errorInfo.getExtra() != null) {
			errorStatement.getCommonInfo().getExtra().setUserType(errorInfo.getExtra().getUserType());
			errorStatement.getCommonInfo().getExtra().setOpgwError(errorInfo.getExtra().getOpgwError());
			errorStatement.getCommonInfo().getExtra().setErrorMessage(errorInfo.getExtra().getErrorMessage());
		}

		errorStatement.getCommonInfo().setJsonError(errorInfo.getJsonError());

		return errorStatement;
	}

    /**
     * P注明細がないUnFixedStatementをDBから削除する
     * */
	public static void deleteWithoutPayments() {
        // Runs inside one transaction, so either every statement with an empty detail list is
        // removed or none is.
        final Realm realm = Realm.getDefaultInstance();

        final RealmResults<UnFixedStatement> results = realm.where(UnFixedStatement.class).findAll();

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Walking from the end means a deletion at i never shifts the indexes below i that
                // are still to be checked.
                for (int i = results.size() - 1; i >= 0; i--) {
                    if (results.get(i).isPaymentDetailListEmpty()) {
                        results.deleteFromRealm(i);
                    }
                }
            }
        });

        realm.close();
	}

    /**
     * Removes every row whose key equals index; an index with no match deletes nothing. A later
     * fetchStatement for that index then goes to the network again.
     */
    public static void deleteStatement(final String index) {
        Realm realm = Realm.getDefaultInstance();

        realm.beginTransaction();
        RealmResults<UnFixedStatement> results = realm.where(UnFixedStatement.class)
                .equalTo("primaryKey", index)
                .sort("primaryKey", Sort.DESCENDING)
                .findAll();
        results.deleteAllFromRealm();

        realm.commitTransaction();
        realm.close();
    }
}
