/*
 * Caches fixed statements in Realm under a composite key of contract index and amountYm, and
 * fetches a statement from the server through the Volley queue when none is stored. Responses and
 * server errors are both mapped to FixedStatement objects. When the caller passes cache_flag, they
 * are written to Realm, so a stored error is served from Realm until removeErrorFixedStatements
 * drops it. Fetching never touches the CacheManager date; in this class only clearFixedStatements
 * sets it, to the current time. Listeners receive detached objects on every path.
 */
package jp.co.dornevan.point.appopgw.repository.DataStore;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.Date;

import jp.co.dornevan.point.appopgw.R;
import jp.co.dornevan.point.appopgw.app.App;
import jp.co.dornevan.point.appopgw.managers.cache.CacheManager;
import jp.co.dornevan.point.appopgw.models.requests.BaseRequest;
import jp.co.dornevan.point.appopgw.models.requests.FixedStatementRequest;
import jp.co.dornevan.point.appopgw.models.types.FixedStatementType;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.CommonInfo;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.PaymentDetail;
import jp.co.dornevan.point.appopgw.repository.Entity.FixedStatement;
import jp.co.dornevan.point.appopgw.utils.AppLog;

public class FixedStatementDataStore extends BaseDataStore {
	/**
	 * TAG is also the CacheManager key for this data set's cache date.
	 */
	public static final String TAG = FixedStatementDataStore.class.getSimpleName();

	/**
	 * The flag is true for objects built from a server response or error, and false for objects
	 * read back from Realm.
	 */
	public interface OnFixedStatementDataStoreListener {
		void onFixedStatementLoaded(FixedStatement fs, boolean loadedFromServer);
	}

	/**
	 * Answers synchronously from Realm with flag false when a record exists for the key, otherwise
	 * queues a request and answers from its callbacks with flag true. A null response body reaches
	 * no listener.
	 */
	public static void fetchFixedStatement(String contractIndex, String amountYm, final boolean cache_flag, final OnFixedStatementDataStoreListener listener) {
		// For example contractIndex "c1" and amountYm "m1" give the key "c1:m1";
		// deleteFixedStatement builds the same key, so both must keep this format.
		final String primaryKey = contractIndex + ":" + amountYm;

		Realm realm =  Realm.getDefaultInstance();
		RealmResults<FixedStatement> fixedStatements = realm.where(FixedStatement.class)
				.equalTo("primaryKey", primaryKey)
				.sort("primaryKey", Sort.DESCENDING).findAll();

		if (fixedStatements.size() == 0) {
			String auth = getAuthToken();
			BaseRequest request = FixedStatementRequest.fetchFixedStatement(
					auth, contractIndex, amountYm,
					new BaseRequest.BaseRequestResponseListener<FixedStatementType>() {
						@Override
						public void onResponse(FixedStatementType object) {
							if (object != null) {
								FixedStatement fixedStatement = toFixedStatement(object);
								fixedStatement.setPrimaryKey(primaryKey);

								// With cache_flag false, the short-circuit skips the write and
								// leaves the realm error flag unset, and the next fetch for this
								// key asks the server again.
								if (cache_flag && !writeFixedStatement(fixedStatement)) {
									fixedStatement.getCommon().setRealmErrorFlag(true);
								}

								if (listener != null) {
									listener.onFixedStatementLoaded(fixedStatement, true);
								}
							}
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Timeouts are additionally reported through App.logEvent before the
							// error record is built; other errors are only mapped.
							if (error instanceof TimeoutError) {
								App.logEvent(R.string.ga_event_fixed_details_inquiry, R.string.ga_event_action_error, R.string.ga_event_label_timeout_error);
							}

							FixedStatement fixedStatement = toErrorFixedStatement(error);
							fixedStatement.setPrimaryKey(primaryKey);

							// Error records follow the same cache_flag rule, so with the flag true
							// later fetches for this key return the stored error instead of
							// retrying.
							if (cache_flag && !writeFixedStatement(fixedStatement)) {
								fixedStatement.getCommon().setRealmErrorFlag(true);
							}

							if (listener != null) {
								listener.onFixedStatementLoaded(fixedStatement, true);
							}
						}
					}
			);

			// The callbacks run after the request completes and open their own realm through
			// writeFixedStatement, independent of the realm closed below.
			getRequestQueue().add(request);
		} else {
			// The copy is detached so the listener can keep it after realm.close below.
			FixedStatement unmanagedStatement = realm.copyFromRealm(fixedStatements.get(0));
			AppLog.log(TAG, "XXX DB unmanagedFc: " + unmanagedStatement);
			if (listener != null) {
				listener.onFixedStatementLoaded(unmanagedStatement, false);
			}
		}

		realm.close();
	}

	/**
	 * Removes the record stored under the same composite key that fetchFixedStatement uses; a key
	 * with no record just commits an empty transaction.
	 */
	public static void deleteFixedStatement(String contractIndex, String amountYm) {
		String primaryKey = contractIndex + ":" + amountYm;

		Realm realm =  Realm.getDefaultInstance();

		realm.beginTransaction();
		RealmResults<FixedStatement> results = realm.where(FixedStatement.class)
				.equalTo("primaryKey", primaryKey)
				.sort("primaryKey", Sort.DESCENDING).findAll();
		results.deleteAllFromRealm();
		realm.commitTransaction();

		realm.close();
	}

	/**
	 * Stores the result of realm.copyToRealm(fixedStatement) in one transaction and returns false on a null
	 * realm or any exception; on exception the transaction is cancelled and the realm closed.
	 */
	private static boolean writeFixedStatement(FixedStatement fixedStatement) {
		Realm realm = null;
		try {
			realm = Realm.getDefaultInstance();
			if (realm == null) {
				return false;
			}

			realm.beginTransaction();
			realm.copyToRealmOrUpdate(realm.copyToRealm(fixedStatement));
			realm.commitTransaction();

			realm.close();
			return true;

		} catch (Exception e) {
			cancelAndClose(realm);
			return false;
		}
	}

	/**
	 * Builds a record that carries only error data; without an extra block the extra fields keep a
	 * new FixedStatement's initial values.
	 */
	private static FixedStatement toErrorFixedStatement(VolleyError error) {
		FixedStatement fixedStatement = new FixedStatement();
		CommonInfo commonInfo = getErrorInfo(error);
		fixedStatement.getCommon().setError(commonInfo.getError());
		fixedStatement.getCommon().setHttpStatusCode(commonInfo.getHttpStatusCode());
		if (commonInfo.getExtra() != null) {
			fixedStatement.getCommon().getExtra().setUserType(commonInfo.getExtra().getUserType());
			fixedStatement.getCommon().getExtra().setOpgwError(commonInfo.getExtra().getOpgwError());
			fixedStatement.getCommon().getExtra().setErrorMessage(commonInfo.getExtra().getErrorMessage());
		}
		fixedStatement.getCommon().setJsonError(commonInfo.getJsonError());
		return fixedStatement;
	}

	/**
	 * Marks the result as status 200 with the JSON error flag off, and copies each nested block
	 * only when the response contains it.
	 */
	private static FixedStatement toFixedStatement(FixedStatementType fixedStatement) {
		FixedStatement fs = new FixedStatement();
		fs.getCommon().setHttpStatusCode(200);
		fs.getCommon().setJsonErrorFlag(false);
		fs.setProcessDate(fixedStatement.process_date);
		fs.setCardNo(fixedStatement.card_no);
		fs.setUptyFlg(fixedStatement.upty_flag);
		fs.setProductName(fixedStatement.product_name);
		fs.getCommon().setEoricoFormMessage(fixedStatement.eorico_form_message);
		fs.getCommon().setError(fixedStatement.error);

		if (fixedStatement.extra != null) {
			fs.getCommon().getExtra().setUserType(fixedStatement.extra.user_type);
			fs.getCommon().getExtra().setOpgwError(fixedStatement.extra.opgw_error);
			fs.getCommon().getExtra().setErrorMessage(fixedStatement.extra.error_message);
		}

		// Payment items are copied only when both payment_info and its payment_item exist;
		// otherwise those fields keep their initial values.
		if (fixedStatement.payment_info != null) {
			fs.getPaymentInfo().setPaymentDay(fixedStatement.payment_info.payment_day);
			fs.getPaymentInfo().setPaymentTotal(fixedStatement.payment_info.payment_total);
			if (fixedStatement.payment_info.payment_item != null) {
				fs.getPaymentInfo().setPaymentItemA(fixedStatement.payment_info.payment_item.payment_item_A);
				fs.getPaymentInfo().setPaymentItemB(fixedStatement.payment_info.payment_item.payment_item_B);
				fs.getPaymentInfo().setPaymentItemC(fixedStatement.payment_info.payment_item.payment_item_C);
				fs.getPaymentInfo().setPaymentItemD(fixedStatement.payment_info.payment_item.payment_item_D);
			}
		}

		// Unlike payment_info, this block copies the total and the items but no payment day.
		if (fixedStatement.payment_info_before != null) {
			fs.getPaymentInfoBefore().setPaymentTotal(fixedStatement.payment_info_before.payment_total);
			if (fixedStatement.payment_info_before.payment_item != null) {
				fs.getPaymentInfoBefore().setPaymentItemA(fixedStatement.payment_info_before.payment_item.payment_item_A);
				fs.getPaymentInfoBefore().setPaymentItemB(fixedStatement.payment_info_before.payment_item.payment_item_B);
				fs.getPaymentInfoBefore().setPaymentItemC(fixedStatement.payment_info_before.payment_item.payment_item_C);
				fs.getPaymentInfoBefore().setPaymentItemD(fixedStatement.payment_info_before.payment_item.payment_item_D);
			}
		}

		// A missing account_info is stored as "-" in all three fields instead of leaving them
		// unset.
		if (fixedStatement.account_info != null) {
			fs.getAccountInfo().setBankName(fixedStatement.account_info.bank_name);
			fs.getAccountInfo().setOfficeName(fixedStatement.account_info.office_name);
			fs.getAccountInfo().setAccountNo(fixedStatement.account_info.account_no);
		} else {
			fs.getAccountInfo().setBankName("-");
			fs.getAccountInfo().setOfficeName("-");
			fs.getAccountInfo().setAccountNo("-");
		}

		// These top-level values are copied as received, whether or not the optional blocks above
		// were present.
		fs.setPaymentUpdateDate(fixedStatement.payment_update_date);
		fs.setPaymentCount(fixedStatement.payment_count);
		fs.setPaymentDataCount(fixedStatement.payment_data_count);
		fs.setPaymentCountOverFlag(fixedStatement.payment_count_over_flag);
		fs.setFamilyMemberFlag(fixedStatement.family_member_flag);

		// Null entries and entries without payment_detail are skipped and order is kept; for
		// example [p, null, q] gives two PaymentDetail items, p then q.
		if (fixedStatement.payment_list != null) {
			for (FixedStatementType.PaymentList paymentList : fixedStatement.payment_list) {
				if (paymentList != null && paymentList.payment_detail != null) {
					PaymentDetail pd = new PaymentDetail();
					pd.setRowNumber(paymentList.payment_detail.row_number);
					pd.setDate(paymentList.payment_detail.date);
					pd.setPaymentTo(paymentList.payment_detail.payment_to);
					pd.setNewAndOld(paymentList.payment_detail.new_and_old);
					pd.setUserCode(paymentList.payment_detail.user_code);
					pd.setUserValue(paymentList.payment_detail.user_value);
					pd.setPaymentStartDate(paymentList.payment_detail.payment_start_date);
					pd.setPaymentTypeCode(paymentList.payment_detail.payment_type_code);
					pd.setPaymentTypeValue(paymentList.payment_detail.payment_type_value);
					pd.setPaymentNumberAll(paymentList.payment_detail.payment_number_all);
					pd.setPaymentNumber(paymentList.payment_detail.payment_number);
					pd.setPrice(paymentList.payment_detail.price);
					pd.setInterest(paymentList.payment_detail.interest);
					pd.setOther(paymentList.payment_detail.other);
					pd.setPaymentCurrent(paymentList.payment_detail.payment_current);
					pd.setPaymentForward(paymentList.payment_detail.payment_forward);

					fs.getPaymentDetailList().add(pd);
				}
			}
		}

		return fs;
	}

	/**
	 * Deletes every stored statement, so each later fetch goes to the server.
	 */
	public static void clearFixedStatements() {
		Realm realm = Realm.getDefaultInstance();
		final RealmResults<FixedStatement> realmResults = realm.where(FixedStatement.class).findAll();
		realm.executeTransaction(new Realm.Transaction() {
			@Override
			public void execute(Realm realm) {
				realmResults.deleteAllFromRealm();
			}
		});
		realm.close();

		// After the delete, the current time is recorded as the cache date under TAG; the contract
		// store clears its date at this point instead.
		long cacheTime = (new Date()).getTime();
		Context context = App.getInstance().getApplicationContext();
		CacheManager.INSTANCE.setCacheDate(context, TAG, cacheTime);
	}

	public static void removeErrorFixedStatements() {
		Realm realm = Realm.getDefaultInstance();
		final RealmResults<FixedStatement> results = realm.where(FixedStatement.class).findAll();
		realm.executeTransaction(new Realm.Transaction() {
			@Override
			public void execute(Realm realm) {
				// start from higher index
				for (int i = results.size() - 1 ; i >= 0 ; i--) {
					FixedStatement fs = results.get(i);
					if (fs.hasCommonError()) {
						results.deleteFromRealm(i);
					}
				}
			}
		});
		realm.close();
	}

	/**
	 * Reads the date stored under TAG, which this class sets only in clearFixedStatements.
	 */
	public static long getFixedStatementCacheTime() {
		final Context context = App.getInstance().getApplicationContext();
		return CacheManager.INSTANCE.getCacheDate(context, TAG);
	}
}
