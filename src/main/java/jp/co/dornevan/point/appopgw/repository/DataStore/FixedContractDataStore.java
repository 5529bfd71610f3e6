/*
 * Caches the fixed-contract record in Realm under an index string, and fetches it from the server
 * through the Volley request queue when no record is stored. Server responses and server errors
 * are both mapped to FixedContract objects. fetchFixedContract stores them and stamps the
 * CacheManager date under TAG after a successful save, while refreshFixedContract only notifies.
 * Listeners always receive detached objects, so they stay usable after each method closes its
 * realm. Stored error records are removed by removeErrorFixedContracts, and clearFixedContracts
 * drops every record and clears the cache date.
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
import jp.co.dornevan.point.appopgw.models.requests.FixedContractRequest;
import jp.co.dornevan.point.appopgw.models.types.FixedContractType;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.AmountymInfo;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.CommonInfo;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.ContractInfo;
import jp.co.dornevan.point.appopgw.repository.Entity.FixedContract;
import jp.co.dornevan.point.appopgw.utils.AppLog;

public class FixedContractDataStore extends BaseDataStore {
	/**
	 * TAG doubles as the CacheManager key for this data set's cache date, so renaming the class
	 * changes where that date is stored.
	 */
	public static final String TAG = FixedContractDataStore.class.getSimpleName();

	/**
	 * The flag is true when the object was built from a server response or error, and false when
	 * it was read back from Realm.
	 */
	public interface OnFixedContractDataStoreListener {
		void onFixedContractLoaded(FixedContract fc, boolean isLoadedFromServer);
	}

	/**
	 * Returns a detached copy of the stored record whose primaryKey equals index, or null when
	 * there is none; the copy stays usable after the realm is closed below.
	 */
	public static FixedContract getFixedContract(String index) {
		Realm realm =  Realm.getDefaultInstance();

		RealmResults<FixedContract> fixedContracts = realm.where(FixedContract.class)
				.equalTo("primaryKey", index)
				.sort("primaryKey", Sort.DESCENDING).findAll();

		FixedContract unmanagedFc = null;
		if (fixedContracts.size() != 0) {
			unmanagedFc = realm.copyFromRealm(fixedContracts.get(0));

		}

		realm.close();
		AppLog.log(TAG, "XXX DB unmanagedFc: " + unmanagedFc);
		return unmanagedFc;
	}

	/**
	 * Answers synchronously from Realm with flag false when a record exists for index, otherwise
	 * queues a request and answers later from its callbacks with flag true. A null response body
	 * reaches no listener at all.
	 */
	public static void fetchFixedContract(String index, final OnFixedContractDataStoreListener listener) {
		Realm realm =  Realm.getDefaultInstance();
		RealmResults<FixedContract> fixedContracts = realm
				.where(FixedContract.class)
				.equalTo("primaryKey", index)
				.sort("primaryKey", Sort.DESCENDING).findAll();

		if (fixedContracts.size() == 0) {
			final Context context = App.getInstance().getApplicationContext();
			// Clearing the date first means a failed or unsaved fetch leaves it unset; only a
			// response that is saved sets it again below.
			CacheManager.INSTANCE.clearCacheDate(context, TAG);

			String auth = getAuthToken();
			BaseRequest request = FixedContractRequest.fetchFixedContract(
					auth,
					new BaseRequest.BaseRequestResponseListener<FixedContractType>() {
						@Override
						public void onResponse(FixedContractType object) {
							if (object != null) {
								FixedContract fc = toFixedContract(object);
								// The key comes from the caller's index, not from the response, so
								// later getFixedContract(index) and fetchFixedContract(index)
								// calls find this record.
								fc.setPrimaryKey(index);

								// The listener still receives fc when the save fails; the realm
								// error flag marks that it was not stored, and the cache date
								// stays cleared.
								if (saveFixedContractCopy(fc)) {
									long cacheTime = (new Date()).getTime();
									CacheManager.INSTANCE.setCacheDate(context, TAG, cacheTime);
								} else {
									fc.getCommon().setRealmErrorFlag(true);
								}

								if (listener != null) {
									listener.onFixedContractLoaded(fc, true);
								}
							}
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Errors are stored too, so the next fetch for index returns this
							// error record from Realm instead of asking the server, until
							// removeErrorFixedContracts deletes it; the cache date is not set on
							// this path.
							FixedContract fixedContract = toErrorFixedContract(error);
							fixedContract.setPrimaryKey(index);

							if (!saveFixedContractCopy(fixedContract)) {
								fixedContract.getCommon().setRealmErrorFlag(true);
							}

							if (listener != null) {
								listener.onFixedContractLoaded(fixedContract, true);
							}
						}
					}
			);

			// The callbacks run after the request completes, when the realm closed below is no
			// longer open; they open their own realm through persistFixedContract.
			getRequestQueue().add(request);
		} else {
			// A detached copy is needed because the managed result becomes unusable once
			// realm.close runs below.
			FixedContract unmanagedFc = realm.copyFromRealm(fixedContracts.get(0));
			AppLog.log(TAG, "XXX DB unmanagedFc: " + unmanagedFc);
			if (listener != null) {
				listener.onFixedContractLoaded(unmanagedFc, false);
			}
		}

		realm.close();
	}

	/**
	 * Writes the argument itself with copyToRealmOrUpdate, with no copyToRealm step first; false
	 * means nothing was stored.
	 */
	public static boolean saveFixedContract(FixedContract fixedContract) {
		return persistFixedContract(fixedContract, false);
	}

	/**
	 * Writes in one transaction and returns false when no realm is obtained or any step throws; a
	 * step that throws cancels the transaction and closes the realm. With fetchCopy, the object passed to the final write is the result of realm.copyToRealm(fixedContract)
	 * rather than the argument itself.
	 */
	private static boolean persistFixedContract(FixedContract fixedContract, boolean fetchCopy) {
		Realm realm = null;
		try {
			realm = Realm.getDefaultInstance();
			// Returning here happens before beginTransaction, so there is no transaction to
			// cancel.
			if (realm == null) {
				return false;
			}

			realm.beginTransaction();
			if (fetchCopy) {
				fixedContract = realm.copyToRealm(fixedContract);
			}
			realm.copyToRealmOrUpdate(fixedContract);
			realm.commitTransaction();

			realm.close();
			return true;

		} catch (Exception e) {
			cancelAndClose(realm);
			return false;
		}
	}

	/**
	 * The callers' object stays unmanaged, because persistFixedContract reassigns only its own
	 * parameter to the managed copy.
	 */
	private static boolean saveFixedContractCopy(FixedContract fixedContract) {
		return persistFixedContract(fixedContract, true);
	}

	/**
	 * Builds a record that carries only error data from getErrorInfo; when the info has no extra,
	 * the extra fields keep the values a new FixedContract starts with.
	 */
	private static FixedContract toErrorFixedContract(VolleyError error) {
		FixedContract fixedContract = new FixedContract();

		CommonInfo info = getErrorInfo(error);
		fixedContract.getCommon().setError(info.getError());
		fixedContract.getCommon().setHttpStatusCode(info.getHttpStatusCode());

		if (info.getExtra() != null) {
			fixedContract.getCommon().getExtra().setUserType(info.getExtra().getUserType());
			fixedContract.getCommon().getExtra().setOpgwError(info.getExtra().getOpgwError());
			fixedContract.getCommon().getExtra().setErrorMessage(info.getExtra().getErrorMessage());
		}

		fixedContract.getCommon().setJsonError(info.getJsonError());
		return fixedContract;
	}

	/**
	 * Always marks the result as status 200 with the JSON error flag off, yet still copies the
	 * server's error and extra fields into it.
	 */
	private static FixedContract toFixedContract(FixedContractType fixedContractType) {
		FixedContract fc = new FixedContract();
		fc.getCommon().setHttpStatusCode(200);
		fc.getCommon().setJsonErrorFlag(false);
		fc.setProcessDate(fixedContractType.process_date);
		fc.setAmountymText(fixedContractType.amountym_text);
		fc.getCommon().setEoricoFormMessage(fixedContractType.eorico_form_message);
		fc.getCommon().setError(fixedContractType.error);

		if (fixedContractType.extra != null) {
			fc.getCommon().getExtra().setUserType(fixedContractType.extra.user_type);
			fc.getCommon().getExtra().setOpgwError(fixedContractType.extra.opgw_error);
			fc.getCommon().getExtra().setErrorMessage(fixedContractType.extra.error_message);
		}

		// Null entries and entries without inner contract_info are skipped and order is kept; for
		// example entries [a, null, b] give two ContractInfo items, a then b.
		if (fixedContractType.contract_list != null) {
			for (FixedContractType.ContractInfo contractInfo : fixedContractType.contract_list) {
				if (contractInfo != null && contractInfo.contract_info != null) {
					ContractInfo ci = new ContractInfo();
					ci.setContractIndex(contractInfo.contract_info.contract_index);
					ci.setContractName(contractInfo.contract_info.contract_name);
					fc.getContractList().add(ci);
				}
			}
		}

		// Amount entries follow the same skip rule as the contract list above.
		if (fixedContractType.amountym_list != null) {
			for (FixedContractType.AmountymInfo amountymInfo : fixedContractType.amountym_list) {
				if (amountymInfo != null && amountymInfo.amountym_info != null) {
					AmountymInfo ai = new AmountymInfo();
					ai.setAmountymIndex(amountymInfo.amountym_info.amountym_index);
					ai.setAmountymName(amountymInfo.amountym_info.amountym_name);
					fc.getAmountymList().add(ai);
				}
			}
		}

		return fc;
	}

	/**
	 * Deleting every stored FixedContract makes the next fetchFixedContract go to the server; the
	 * cache date is cleared as well.
	 */
	public static void clearFixedContracts() {
		Realm realm = Realm.getDefaultInstance();
		final RealmResults<FixedContract> results = realm.where(FixedContract.class).findAll();
		realm.executeTransaction(new Realm.Transaction() {
			@Override
			public void execute(Realm realm) {
				results.deleteAllFromRealm();
			}
		});
		realm.close();

		Context context = App.getInstance().getApplicationContext();
		CacheManager.INSTANCE.clearCacheDate(context, FixedContractDataStore.TAG);
	}

	public static void removeErrorFixedContracts() {
		Realm realm = Realm.getDefaultInstance();
		final RealmResults<FixedContract> results = realm.where(FixedContract.class).findAll();
		realm.executeTransaction(new Realm.Transaction() {
			@Override
			public void execute(Realm realm) {
				// Walking down from the last index means deleteFromRealm(i) only shifts entries
				// already visited. With 3 records and errors at 0 and 2, i=2 deletes, i=1 keeps,
				// i=0 deletes; walking up would skip whichever entry slides into a deleted slot.
				int fcSize = results.size();
				AppLog.log(FixedContractDataStore.TAG, "XXX DB clearErrorInfo FC: " + fcSize);

				// start from higher index
				for (int i = fcSize - 1 ; i >= 0 ; i--) {
					FixedContract fc = results.get(i);
					AppLog.log(FixedContractDataStore.TAG, "XXX DB clearErrorInfo FC: idx " + i + ", " + fc.hasCommonError());
					if (fc.hasCommonError()) {
						results.deleteFromRealm(i);
					}
				}
			}
		});
		realm.close();
	}

	/**
	 * Always asks the server and never reads or writes Realm. A response sets the cache date to
	 * now, an error leaves it cleared, and both reach the listener with flag true; a null response
	 * body reaches no listener.
	 */
	public static void refreshFixedContract(String index, final OnFixedContractDataStoreListener listener) {
		Context context = App.getInstance().getApplicationContext();
		CacheManager.INSTANCE.clearCacheDate(context, TAG);

		String auth = getAuthToken();
		BaseRequest request = FixedContractRequest.fetchFixedContract(
				auth,
				new BaseRequest.BaseRequestResponseListener<FixedContractType>() {
					@Override
					public void onResponse(FixedContractType object) {
						if (object != null) {
							FixedContract fixedContract = toFixedContract(object);
							fixedContract.setPrimaryKey(index);

							long cacheTime = (new Date()).getTime();
							CacheManager.INSTANCE.setCacheDate(context, FixedContractDataStore.TAG, cacheTime);

							if (listener != null) {
								listener.onFixedContractLoaded(fixedContract, true);
							}
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						FixedContract fixedContract = toErrorFixedContract(error);
						fixedContract.setPrimaryKey(index);

						if (listener != null) {
							listener.onFixedContractLoaded(fixedContract, true);
						}
					}
				}
		);

		getRequestQueue().add(request);
	}

	/**
	 * Reads the date under TAG, which fetchFixedContract and refreshFixedContract clear at the
	 * start of each request and set after success, and which clearFixedContracts clears.
	 */
	public static long getFixedContractCacheTime() {
		final Context context = App.getInstance().getApplicationContext();
		return CacheManager.INSTANCE.getCacheDate(context, TAG);
	}

	/**
	 * True only when a record exists for index with status 200 and no JSON error; an error record
	 * or a missing record gives false.
	 */
	public static boolean isValidFixedContract(String index) {
		Realm realm =  Realm.getDefaultInstance();

		RealmResults<FixedContract> fixedContracts = realm.where(FixedContract.class)
				.equalTo("primaryKey", index)
				.findAll();

		if (fixedContracts.size() > 0) {
			// Only the first matching record is checked.
			FixedContract fixedContract = fixedContracts.get(0);
			if (fixedContract.getCommon().getHttpStatusCode() == 200 && !fixedContract.getCommon().hasJsonError()) {
				realm.close();
				return true;
			}
		}

		realm.close();
		return false;
	}
}
