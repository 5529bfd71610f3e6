/*
 * Loads card-frame data through CardFrameDataStore and passes each result to a single registered
 * listener. refresh() posts the load onto the Handler, while inRequestList, guarded by the static
 * lockObj, holds the key of a load in flight so repeat calls are dropped until the data store
 * answers. cancelRequests() cancels network requests tagged CardFrameRequest.TAG and empties the
 * list, so the next refresh() starts a new load.
 */
package jp.co.dornevan.point.appopgw.repository;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import jp.co.dornevan.point.appopgw.app.App;
import jp.co.dornevan.point.appopgw.models.requests.CardFrameRequest;
import jp.co.dornevan.point.appopgw.repository.DataStore.CardFrameDataStore;
import jp.co.dornevan.point.appopgw.repository.Entity.CardFrame;
import jp.co.dornevan.point.appopgw.utils.AppLog;

public class CardFrameRepository {
    public static final String TAG = "CardFrameRepository";
    private static final Object lockObj = new Object();
    public static final CardFrameRepository INSTANCE = new CardFrameRepository();

    private Handler mHandler = new Handler();
    private List<String> inRequestList = new ArrayList<>();
    private OnCardFrameRepositoryListener listener;

    public interface OnCardFrameRepositoryListener {
        public void onCardFrameLoaded(CardFrame data);
    }

    private void loadCardFrame(final String index) {
        synchronized (lockObj){
            // A key already in the list means a load is in flight; this caller gets no callback of
            // its own and relies on that load's notification.
            if (inRequestList.contains(index)) {
                return; // DO Nothing
            }
            inRequestList.add(index);
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                CardFrameDataStore.loadCardFrame(index, new CardFrameDataStore.OnCardFrameDataStoreListener() {

                    @Override
                    public void onCardFrameLoaded(CardFrame data, boolean isRefresh) {
                        AppLog.log(TAG, "XXX data isErr: " + data.hasCommonError());
                        AppLog.log(TAG, "XXX PrimaryKey: " + data.getPrimaryKey());
                        AppLog.log(TAG, "XXX processDate: " + data.getProcessDate());
                        AppLog.log(TAG, "XXX eoricoFormMessage: " + data.getCommon().getEoricoFormMessage());

                        // 通知
                        if (listener != null) {
                            listener.onCardFrameLoaded(data);
                        }

                        // The key is removed only after the listener returns, so a refresh() made
                        // from inside onCardFrameLoaded still finds it and is ignored.
                        synchronized (lockObj){
                            inRequestList.remove(index);
                        }
                    }
                });
            }
        });
    }

    public void refresh() {
        // Every refresh shares one key, so overlapping calls collapse into one load.
        loadCardFrame("index_dummy");
    }

    public void setListener(OnCardFrameRepositoryListener listener) {
        this.listener = listener;
    }

    public void clearCache() {
        CardFrameDataStore.clearCache();
    }

    public long getCacheTime() {
        return CardFrameDataStore.getCacheTime();
    }

    public void cancelRequests() {
        synchronized (lockObj){
            App.getInstance().cancelRequestsByTag(CardFrameRequest.TAG);
            inRequestList.clear();
        }
    }

}
