/*
 * Serves the card frame for one id, read first from Realm and otherwise fetched from the server
 * and stored. loadCardFrame answers from the stored row before it returns, with isRefresh false.
 * When there is no row it queues a CardFrameRequest and answers later with isRefresh true, from
 * either the success or the error callback. Both kinds of reply are converted into a CardFrame,
 * given the id as primary key and saved; a failed save is marked on the delivered object. The
 * cache date under TAG is cleared before a fetch and set only after a successful save, and
 * clearCache removes every stored row.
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
import jp.co.dornevan.point.appopgw.models.requests.CardFrameRequest;
import jp.co.dornevan.point.appopgw.models.types.CardFrameType;
import jp.co.dornevan.point.appopgw.repository.Entity.CardFrame;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.CfAmeniInfo;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.CfContractInfo;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.CfCrestInfo;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.CfOnContractInfo;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.CommonInfo;
import jp.co.dornevan.point.appopgw.utils.AppLog;

/**
 * Loads the cached card frame for an id from Realm, or fetches it from the server when no row
 * exists, and reports the result through a listener.
 */
public class CardFrameDataStore extends BaseDataStore {

    /**
     * isRefresh is true when the data has just come from the network, whether as data or as an
     * error, and false when it was read from the stored row.
     */
    public interface OnCardFrameDataStoreListener {
        void onCardFrameLoaded(CardFrame data, boolean isRefresh);
    }

    /**
     * Also the key under which CacheManager keeps the cache date for card frames.
     */
    public static final String TAG = "CardFrameDataStore";

    /**
     * Opens a Realm on the calling thread, so it must be called on a thread where Realm can be
     * used.
     */
    public static void loadCardFrame(final String id, final OnCardFrameDataStoreListener listener) {
        final Realm realm = Realm.getDefaultInstance();
        // Matches the row whose primaryKey equals id; a stored error reply matches too, so it is
        // served like data until clearCache runs.
        final RealmResults<CardFrame> result = realm.where(CardFrame.class)
                .equalTo("primaryKey", id)
                .sort("primaryKey", Sort.DESCENDING)
                .findAll();

        // No stored row means a fetch. clearCacheDate is called first, and setCacheDate is called
        // only once the new reply has been saved.
        if (result.size() == 0) {
            final Context context = App.getInstance().getApplicationContext();
            CacheManager.INSTANCE.clearCacheDate(context, TAG);
            getRequestQueue().add(CardFrameRequest.create(getAuthToken(), new BaseRequest.BaseRequestResponseListener<CardFrameType>() {
                @Override
                public void onResponse(CardFrameType cardFrameType) {
                    // A null object, as from an empty body, ends here: nothing is saved and the
                    // listener is never called.
                    if (cardFrameType != null) {
                        final CardFrame cardFrame = convertToCardFrame(cardFrameType);
                        // The id becomes the primary key, so the next load for this id finds the
                        // row.
                        cardFrame.setPrimaryKey(id);

                        // The cache date is stamped with the current time in milliseconds only
                        // when the row was written.
                        if (saveCardFrame(cardFrame)) {
                            CacheManager.INSTANCE.setCacheDate(context, TAG, new Date().getTime());
                        } else {
                            // The caller still gets the data but can see that it was not stored;
                            // with no row saved, the next load fetches again.
                            cardFrame.getCommon().setRealmErrorFlag(true);
                        }

                        // Called whether or not the save worked, so the listener always receives
                        // the fresh reply.
                        if (listener != null) {
                            listener.onCardFrameLoaded(cardFrame, true);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(final VolleyError volleyError) {
                    // An error reply is stored under the id as well, so later loads return it from
                    // Realm instead of sending the request again, while the cache date stays
                    // cleared.
                    final CardFrame cardFrame = errorToCardFrame(volleyError);
                    cardFrame.setPrimaryKey(id);

                    if (!saveCardFrame(cardFrame)) {
                        cardFrame.getCommon().setRealmErrorFlag(true);
                    }
                    if (listener != null) {
                        listener.onCardFrameLoaded(cardFrame, true);
                    }
                }
            }));
        } else {
            // A detached copy is handed out because the managed object becomes unusable once realm
            // is closed below.
            CardFrame unmanagedData = realm.copyFromRealm(result.get(0));
            AppLog.log(TAG, "XXX DB unmanagedData: " + unmanagedData);
            if (listener != null) {
                listener.onCardFrameLoaded(unmanagedData, false);
            }
        }

        // Closed on both paths; the network callbacks do not use this instance and open their own
        // in saveCardFrame.
        realm.close();
    }

    //--------Realmオブジェクトへ変換----------//
    private static CardFrame convertToCardFrame(final CardFrameType type) {
        final CardFrame cardFrame = new CardFrame();
        cardFrame.getCommon().setHttpStatusCode(200);
        cardFrame.getCommon().setJsonErrorFlag(false);
        cardFrame.setProcessDate(type.process_date);
        cardFrame.setMaintenanceFlag(type.maintenance_flag);
        // Records whether the contract area was present, because its fields below keep their
        // defaults when it is absent.
        cardFrame.setHasContractArea(type.contract_area != null);

        //--------エラー情報----------//
        cardFrame.getCommon().setError(type.error);
        if (type.extra != null) {
            cardFrame.getCommon().getExtra().setUserType(type.extra.user_type);
            cardFrame.getCommon().getExtra().setOpgwError(type.extra.opgw_error);
            cardFrame.getCommon().getExtra().setErrorMessage(type.extra.error_message);
        }

        //--------契約エリア----------//
        if (type.contract_area != null) {
            cardFrame.getContractArea().creditMessage = type.contract_area.credit_message;
            cardFrame.getContractArea().puropaYosin = type.contract_area.puropa_yosin;
            cardFrame.getContractArea().cardFrame = type.contract_area.card_frame;
            if (type.contract_area.contract_info != null) {
                // A missing list leaves the entity list empty, and null elements are skipped, so
                // the stored list can be shorter than the reply.
                for (CardFrameType.ContractInfo element : type.contract_area.contract_info) {
                    if (element == null) {
                        continue;
                    }
                    CfContractInfo info = new CfContractInfo();
                    info.rowNumber = element.row_number;
                    info.contractName = element.contract_name;
                    info.cardNo = element.card_no;
                    info.cardSpCellingFrame = element.card_sp_celling_frame;
                    info.balanceTl = element.balance_tl;
                    info.cardSpCellingAmount = element.card_sp_celling_amount;
                    info.balanceSp = element.balance_sp;
                    info.cardCsCellingFrame = element.card_cs_celling_frame;
                    info.balanceCs = element.balance_cs;
                    info.cardCsCellingAmount = element.card_cs_celling_amount;
                    cardFrame.getContractArea().getContractInfo().add(info);
                }
            }
        }

        //--------オンコール契約----------//
        if (type.on_contract_area != null && type.on_contract_area.on_contract_info != null) {
            for (CardFrameType.OnContractInfo element : type.on_contract_area.on_contract_info) {
                if (element == null) {
                    continue;
                }
                CfOnContractInfo info = new CfOnContractInfo();
                info.setRowNumber(element.on_row_number);
                info.setContractName(element.on_contract_name);
                info.setCardNo(element.on_card_no);
                info.setCardSpCellingFrame(element.on_card_sp_celling_frame);
                info.setBalanceTl(element.on_balance_tl);
                info.setCardSpCellingAmount(element.on_card_sp_celling_amount);
                info.setBalanceSp(element.on_balance_sp);
                info.setCardCsCellingFrame(element.on_card_cs_celling_frame);
                info.setBalanceCs(element.on_balance_cs);
                info.setCardCsCellingAmount(element.on_card_cs_celling_amount);
                cardFrame.getOnContractInfo().add(info);
            }
        }

        //--------アメニティキャッシング----------//
        if (type.ameni_area != null && type.ameni_area.ameni_info != null) {
            for (CardFrameType.AmeniInfo element : type.ameni_area.ameni_info) {
                if (element == null) {
                    continue;
                }
                CfAmeniInfo info = new CfAmeniInfo();
                info.rowNumber = element.ameni_row_number;
                info.contractName = element.ameni_contract_name;
                info.cardNo = element.ameni_card_no;
                info.cardSpCellingFrame = element.ameni_card_sp_celling_frame;
                info.balanceTl = element.ameni_balance_tl;
                info.cardSpCellingAmount = element.ameni_card_sp_celling_amount;
                cardFrame.getAmeniInfo().add(info);
            }
        }

        //--------クレストキャッシング----------//
        if (type.crest_area != null && type.crest_area.crest_info != null) {
            for (CardFrameType.CrestInfo element : type.crest_area.crest_info) {
                if (element == null) {
                    continue;
                }
                CfCrestInfo info = new CfCrestInfo();
                info.rowNumber = element.crest_row_number;
                info.contractName = element.crest_contract_name;
                info.cardNo = element.crest_card_no;
                info.cardSpCellingFrame = element.crest_sp_celling_frame;
                info.balanceTl = element.crest_balance_tl;
                info.cardSpCellingAmount = element.crest_sp_celling_amount;
                cardFrame.getCrestInfo().add(info);
            }
        }
        return cardFrame;
    }

    //--------Realmオブジェクトへ保存----------//
    private static boolean saveCardFrame(final CardFrame cardFrame) {
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(realm.copyToRealm(cardFrame));
            realm.commitTransaction();
            realm.close();
            return true;
        } catch (Exception e) {
            cancelAndClose(realm);
            return false;
        }
    }

    /**
     * Builds an entity holding only the error details from getErrorInfo: the status (0 when there
     * was no response), the error, the extra fields and the JSON error flag. No card data is set.
     */
    private static CardFrame errorToCardFrame(final VolleyError volleyError) {
        final CardFrame cardFrame = new CardFrame();
        final CommonInfo commonInfo = getErrorInfo(volleyError);

        cardFrame.getCommon().setError(commonInfo.getError());
        cardFrame.getCommon().setHttpStatusCode(commonInfo.getHttpStatusCode());
        if (commonInfo.getExtra() != null) {
            cardFrame.getCommon().getExtra().setUserType(commonInfo.getExtra().getUserType());
            cardFrame.getCommon().getExtra().setOpgwError(commonInfo.getExtra().getOpgwError());
            cardFrame.getCommon().getExtra().setErrorMessage(commonInfo.getExtra().getErrorMessage());
        }
        cardFrame.getCommon().setJsonError(commonInfo.getJsonError());
        return cardFrame;
    }

    //--------Realmレコードを削除----------//
    public static void clearCache() {
        final Realm realm = Realm.getDefaultInstance();
        // The rows are queried before the transaction and deleted inside it, because Realm allows
        // deletion only within a write transaction.
        final RealmResults<CardFrame> results = realm.where(CardFrame.class).findAll();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                results.deleteAllFromRealm();
            }
        });
        realm.close();
    }

    /**
     * Returns the value stamped after the last successful save; after a fetch has cleared it, the
     * result is whatever CacheManager reports for an unset date.
     */
    public static long getCacheTime() {
        final Context context = App.getInstance().getApplicationContext();
        return CacheManager.INSTANCE.getCacheDate(context, TAG);
    }
}
