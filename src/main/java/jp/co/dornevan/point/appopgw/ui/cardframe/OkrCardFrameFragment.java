/*
 * Shows the card's available-credit screen: it loads the data through OkrCardFrameUseCase, lists
 * it in a CardFrameAdapter, and turns load failures into events or error screens. Lifecycle order
 * drives the flow. onAttach requires the host activity to take events, onCreate builds the use
 * case, onCreateView inflates the layout once, onStart arms a recommendation popup, and onResume
 * calls reloadData, which registers the use-case listener and requests data. Results come back
 * through mListener, which either fills the list or sends the error to the realm or API error
 * handler; onPause unregisters the listener again.
 */
package jp.co.dornevan.point.appopgw.ui.cardframe;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.dornevan.point.appopgw.R;
import jp.co.dornevan.point.appopgw.app.App;
import jp.co.dornevan.point.appopgw.managers.rtoaster.RtoasterManager;
import jp.co.dornevan.point.appopgw.models.types.UserInfoType;
import jp.co.dornevan.point.appopgw.repository.Entity.CardFrame;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.CommonInfo;
import jp.co.dornevan.point.appopgw.ui.base.OkrApiBaseFragment;
import jp.co.dornevan.point.appopgw.ui.dialog.OkrApiProgressDialog;
import jp.co.dornevan.point.appopgw.ui.error.OkrApiCfGotoHomeErrorFragment;
import jp.co.dornevan.point.appopgw.ui.error.OkrApiRetryErrorFragment;
import jp.co.dornevan.point.appopgw.utils.AppLog;
import jp.co.dornevan.point.appopgw.utils.Utility;

public class OkrCardFrameFragment extends OkrApiBaseFragment {
    private final String TITLE_STR = "ご利用可能額照会";

    /**
     * Back-stack pop level passed to every error screen and error event from this fragment, except
     * the database error, which passes 0.
     */
    private final int POP_LEVEL = 1;
    /**
     * Argument key for the contract index; onActivityCreated copies it into mContractIndex only
     * while that field is still empty.
     */
    public static final String KEY_ARGUMENTS_CONTRACT_INDEX = "key.arguments.fixedstatement.ci";
    private OkrApiProgressDialog mProgress = null;
    private OkrCardFrameUseCase mUseCase = null;
    private Activity mActivity = null;
    /**
     * Set on the first API error so that later errors are ignored until reloadData clears it
     * again.
     */
    private boolean mIsDialogErroring = false;
    private OkrCardFrameFragmentListener mFragmentListener = null;
    private View mView = null;
    /**
     * True only between inflating a new view and the next reloadData, forcing a fresh request for
     * a newly built screen even if mCardFrame is set.
     */
    private boolean mIsOnCreateView = false;
    public String mContractIndex = "";
    public int mAmountymIndexNumber = 0;
    /**
     * Last frame shown on screen; it is nulled whenever a request starts, so a reload that finds
     * it null requests data again.
     */
    private CardFrame mCardFrame = null;
    private CardFrameAdapter mAdapter;
    private ListView mListView;
    private View mTopView;
    private View mHeaderReload;
    /**
     * Set in onStart and cleared once the popup is shown or in onStop, so the popup is shown at
     * most once per start: after data arrives, or on resume when cached data is reused.
     */
    private boolean mScheduledPopup = false;

    /**
     * for fragment listener
     */
    public interface OkrCardFrameFragmentListener {
        /**
         * Receives user actions and error conditions; the activity that implements it decides the
         * navigation.
         */
        void onCardFrameEvent(CardFrameEvent event);
    }

    /**
     * Must run after mView is inflated and mActivity is set, because it reads views from the
     * layout and takes the adapter's context from the activity.
     */
    private void initViews() {
        ((TextView) mView.findViewById(R.id.toolbar_title)).setText(TITLE_STR);
        mListView = (ListView) mView.findViewById(R.id.listview);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The return-to-top button shows only when the list is scrolled: for example,
                // first item visible with its top at -40 px gives VISIBLE, top at 0 gives
                // INVISIBLE, and any first visible position above 0 gives VISIBLE.
                if (mTopView != null) {
                    boolean isScrolled = false;
                    if (visibleItemCount > 0) {
                        if (firstVisibleItem == 0) {
                            isScrolled = (view.getChildAt(0).getTop() != 0);
                        } else if (firstVisibleItem > 0) {
                            isScrolled = true;
                        }
                    }
                    mTopView.setVisibility(isScrolled ? View.VISIBLE : View.INVISIBLE);
                }
            }
        });
        // Found after the scroll listener is attached, which is why the listener checks it for
        // null.
        mTopView = mView.findViewById(R.id.return_top_btn);
        // Starts with an empty list; setCardFrame supplies the data later. Button taps inside rows
        // are passed up by view id and mapped to activity events.
        mAdapter = new CardFrameAdapter(mActivity.getApplicationContext(), R.layout.list_item_card_frame_item, new ArrayList<>(), new CardFrameAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int viewId) {
                showTapGuardDefault();
                switch (viewId) {
                    case R.id.advance_cash_btn:
                        mFragmentListener.onCardFrameEvent(CardFrameEvent.ADVANCE_CASH);
                        break;
                    case R.id.change_use_frame_btn:
                        mFragmentListener.onCardFrameEvent(CardFrameEvent.CHANGE_USE_FRAME);
                        break;
                }
            }
        });
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Unlike requestData, always drops the repository cache before fetching, so a manual reload
     * never shows stale cached data.
     */
    private void retryRequest(final String contractIndex) {
        showProgress();
        mCardFrame = null;
        mUseCase.retryRequest();
    }

    private void applyUserInfo(UserInfoType user) {

    }

    /**
     * 取得したデータをリストに反映する。
     */
    private void setCardFrame(CardFrame frame) {
        // キャッシュの設定
        mCardFrame = frame;
        // The adapter holds its own reference to the frame, so notifyDataSetChanged is needed for
        // the rows to redraw.
        mAdapter.setCardFrame(frame);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * APIエラーの種類に応じてエラー画面の表示またはイベント通知を行う。
     */
    private synchronized void handleCacheApiError(final CommonInfo error) {
        // Logs the HTTP status, or null when no error info came with the frame.
        AppLog.log(TAG, "XXX cacheApiError: " + (error != null ? error.getHttpStatusCode() : null));

        // Only one error is handled per load; the flag stays set until reloadData runs again.
        if (mIsDialogErroring) {
            return;
        }
        mIsDialogErroring = true;

        boolean showError = false;
        String errorMessage = "";
        // Server and token errors go to the activity as events. The error code and title are
        // stored on the shared enum constant before it is sent, so the listener reads them from
        // the event itself.
        if (error != null && error.isServerError()) {
            String errorCode = error.getError() != null ? error.getError() : "";
            CardFrameEvent.CACHE_API_NETWORK_CONGESTION_ERROR.setErrorCode(errorCode);
            CardFrameEvent.CACHE_API_NETWORK_CONGESTION_ERROR.setTitleAndPopLevel(TITLE_STR, POP_LEVEL);
            mFragmentListener.onCardFrameEvent(CardFrameEvent.CACHE_API_NETWORK_CONGESTION_ERROR);
            return;
        } else if (error != null && error.hasInvalidToken()) {
            String errorCode = error.getError() != null ? error.getError() : "";
            CardFrameEvent.CACHE_API_TOKEN_ERROR.setErrorCode(errorCode);
            CardFrameEvent.CACHE_API_TOKEN_ERROR.setTitleAndPopLevel(TITLE_STR, POP_LEVEL);
            mFragmentListener.onCardFrameEvent(CardFrameEvent.CACHE_API_TOKEN_ERROR);
            return;

        } else if (error != null && error.isMemberMismatch()) {
            // Member, contract, deleted-account and timeout errors each choose a message and lead
            // to the go-home error screen below; only the timeout also sends an analytics event.
            showError = true;
            errorMessage = getString(R.string.card_frame_error_e4);
        } else if (error != null && error.isContractMismatch()) {
            showError = true;
            errorMessage = getString(R.string.card_frame_error_e5);
        } else if (error != null && error.isDeletedAccount()) {
            showError = true;
            errorMessage = getString(R.string.card_frame_error_e6);
        } else if (error != null && error.isTimeoutError()) {
            // HTTP通信タイムアウト時
            showError = true;
            App.logEvent(R.string.ga_event_card_frame, R.string.ga_event_action_error, R.string.ga_event_label_http_timeout);
            errorMessage = "ご利用可能額情報の取得ができませんでした。\n" +
                    "会員サイトよりご確認ください。";
        }

        // Error fragments go into the activity's manager and the shared container, replacing
        // whatever screen is shown there.
        FragmentManager manager = mActivity.getFragmentManager();
        Bundle extras = new Bundle();
        if (showError) {
            extras.putString("key.arguments.error.title", TITLE_STR);
            extras.putInt("key.arguments.error.pop_level", POP_LEVEL);
            extras.putString("key.arguments.error.message", errorMessage);
            // The boolean extra is true only for a timeout, so the error screen can tell a timeout
            // apart from the other go-home cases.
            if (error.isTimeoutError()) {
                extras.putBoolean("key.arguments.error.6contract", true);
            } else {
                extras.putBoolean("key.arguments.error.6contract", false);
            }
            OkrApiCfGotoHomeErrorFragment errorFragment = new OkrApiCfGotoHomeErrorFragment();
            errorFragment.setArguments(extras);

            // Pops the whole back stack, including this screen, so the go-home error screen
            // becomes the only entry above the root.
            manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            Utility.beginFragmentTransaction(manager)
                    .replace(R.id.container, errorFragment, OkrApiCfGotoHomeErrorFragment.TAG)
                    .addToBackStack(null)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
            return;
        } else if (error != null && error.hasInvalidErrorCode()) {
            String errorCode = error.getError() != null ? error.getError() : "";
            extras.putString("key.arguments.error.code", errorCode);
            extras.putString("key.arguments.error.title", TITLE_STR);
            extras.putInt("key.arguments.error.pop_level", POP_LEVEL);

            OkrApiRetryErrorFragment errorFragment = new OkrApiRetryErrorFragment();
            errorFragment.setArguments(extras);

            Utility.beginFragmentTransaction(manager)
                    .replace(R.id.container, errorFragment, OkrApiRetryErrorFragment.TAG)
                    .addToBackStack(null)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
            return;
        }

        // Any other case, including a null error, is reported as a network error event.
        CardFrameEvent.CACHE_API_NETWORK_ERROR_ADD.setTitleAndPopLevel(TITLE_STR, POP_LEVEL);
        mFragmentListener.onCardFrameEvent(CardFrameEvent.CACHE_API_NETWORK_ERROR_ADD);
    }

    private void reloadByIndex(final int index) {
        // Reloads through retryRequest, so the repository cache is always cleared before the new
        // fetch.
        retryRequest(mContractIndex);
    }

    /**
     * DBエラー発生時の処理
     */
    private synchronized void handleCacheApiRealmError(final CommonInfo error) {
        AppLog.log(TAG, "XXX cacheApiRealmError: ");

        // After a database error, pending requests and every cached entry are dropped before the
        // activity is told, so the next load starts from empty storage.
        mUseCase.clearWholeRequestQueue();
        mUseCase.clearWholeCache(true);

        // Pop level 0 here, unlike POP_LEVEL used for the API errors.
        CardFrameEvent.CACHE_API_REALM_ERROR.setTitleAndPopLevel(TITLE_STR, 0);
        mFragmentListener.onCardFrameEvent(CardFrameEvent.CACHE_API_REALM_ERROR);
    }

    /**
     * プログレスを表示してデータを要求する。
     */
    private void requestData() {
        // The progress dialog is shown before the request, because the use case reports its result
        // asynchronously through mListener, which dismisses it.
        showProgress();
        mCardFrame = null;
        mUseCase.requestData();
    }

    //-----------------------------------------------------------------
    // 共通処理
    //-----------------------------------------------------------------
    private void dismissProgress() {
        if (mProgress != null) {
            mProgress.dismiss();
            mProgress = null;
        }
    }

    private void showProgress() {
        // Creates a new dialog only when none exists or the current one is not showing, so
        // repeated calls never stack two dialogs.
        if (mProgress == null || mProgress.getDialog() == null || !mProgress.getDialog().isShowing()) {
            mProgress = new OkrApiProgressDialog();
            mProgress.show(mActivity.getFragmentManager(), OkrApiProgressDialog.TAG);
        }
    }

    @Override
    public void reloadData() {
        // Clears the error guard and re-registers the listener that onPause removed; both must
        // happen before requestData so the result and any error are handled.
        mIsDialogErroring = false;
        mUseCase.registerListener(mListener);
        AppLog.log(TAG, "XXX onResume " + mCardFrame);
        // Fetches for a newly inflated view or when no frame is held; otherwise the existing list
        // is kept and only the pending popup is shown.
        if (mIsOnCreateView || mCardFrame == null) {
            mIsOnCreateView = false;
            requestData();
        } else {
            if (mScheduledPopup) {
                mScheduledPopup = false;
                // Rtoaster ポップアップ制御
                RtoasterManager.INSTANCE.presentRecommendPopup("popup_cardframe", mView, mActivity);
            }
        }
    }

    /**
     * ユースケースからデータを受け取るリスナー
     */
    private OkrCardFrameUseCase.OnUseCaseListener mListener = new OkrCardFrameUseCase.OnUseCaseListener() {
        @Override
        public void onCardFrameData(final CardFrame frame) {
            // Every result, success or error, first closes the progress dialog.
            AppLog.log(TAG, "XXX onCardFrameData: " + frame.hasCommonError());
            AppLog.log(TAG, "XXX onCardFrameData P: " + frame.getPrimaryKeyValue());
            dismissProgress();
            if (frame.hasCommonError()) {
                // A database error in the common info takes its own path, which clears all cache
                // and the request queue; other errors clear only the repository cache.
                if (frame.getCommon() != null && frame.getCommon().hasRealmError()) {
                    AppLog.log(TAG, "XXX isRealmError: ");
                    handleCacheApiRealmError(frame.getCommon());
                } else {
                    mUseCase.clearRepositoryCaches();
                    handleCacheApiError(frame.getCommon());
                }
            } else {
                setCardFrame(frame);
                // A zero-distance smooth scroll stops any scroll in progress, so setSelection(0)
                // shows the refreshed list from the top.
                mListView.smoothScrollBy(0, 0);
                mListView.setSelection(0);
                // The popup waits for data so that it appears over a filled screen.
                if (mScheduledPopup) {
                    mScheduledPopup = false;
                    // Rtoaster ポップアップ制御
                    RtoasterManager.INSTANCE.presentRecommendPopup("popup_cardframe", mView, mActivity);
                }
            }
        }
    };

    //-----------------------------------------------------------------
    // ライフサイクル
    //-----------------------------------------------------------------

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Toolbar listeners are attached here and not in initViews, so they are set again each
        // time the activity is created, while the view itself is reused.
        super.onActivityCreated(savedInstanceState);

        ((ImageView) mView.findViewById(R.id.toolbar_nav)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTapGuardDefault();
                mFragmentListener.onCardFrameEvent(CardFrameEvent.BACK);
            }
        });

        mHeaderReload = mView.findViewById(R.id.toolbar_reload);
        mHeaderReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTapGuardDefault();
                App.logEvent(R.string.ga_event_card_frame, R.string.ga_event_action_tap, R.string.ga_event_label_update);
                reloadByIndex(mAmountymIndexNumber);
            }
        });
        mHeaderReload.setVisibility(View.VISIBLE);

        if (getArguments() != null) {
            final String contractIndex = getArguments().getString(KEY_ARGUMENTS_CONTRACT_INDEX);

            // A contract index already held by this instance is not replaced by the argument.
            if (!TextUtils.isEmpty(contractIndex) && TextUtils.isEmpty(mContractIndex)) {
                mContractIndex = contractIndex;
            }
        }

        applyUserInfo(App.getInstance().userInfo);

        mView.findViewById(R.id.return_top_btn).setOnClickListener(mOnClickListener);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement the listener interface; any other host fails at once.
        if (activity instanceof OkrCardFrameFragmentListener) {
            mFragmentListener = (OkrCardFrameFragmentListener) activity;
        } else {
            throw new UnsupportedOperationException(TAG + ":Listener is not Implementation.");
        }
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The use case needs the activity to check whether it is finishing before it forwards
        // results.
        mUseCase = new OkrCardFrameUseCase(savedInstanceState, getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // mView is kept across view recreation, so inflation and initViews run only once per
        // fragment instance.
        if (mView == null) {
            mIsOnCreateView = true;
            mView = inflater.inflate(R.layout.fragment_card_frame, container, false);
            initViews();
        }

        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Unregistering stops repository results from reaching this fragment while it is paused.
        mUseCase.release();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // While the passcode screen is showing, the reload is skipped.
        if(!isPasscodeShowing()) reloadData();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Arms the popup for this start; reloadData or the data callback consumes it.
        mScheduledPopup = true;
        // Rtoaster スクリーンID送信
        RtoasterManager.INSTANCE.trackScreen("cardframe_screen");
        App.logScreenView(getString(R.string.ga_screen_Card_frame));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Disarms the popup, then shuts down the recommendation service for the stopped screen.
        mScheduledPopup = false;

        // Rtoaster サービス終了処理
        RtoasterManager.INSTANCE.disposeRtoaster();
    }

    private View.OnClickListener mOnClickListener =new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only the return-to-top button is handled; other ids do nothing beyond the tap guard.
            if (view == null) return;
            showTapGuardDefault();
            int id =view.getId();
            if(id ==R.id.return_top_btn){
                mListView.smoothScrollBy(0,0);
                // Near the top, for example at position 3, the list scrolls smoothly straight to
                // 0. From further down, for example at position 40, it first jumps to position 5
                // and scrolls smoothly from there 200 ms later, so the animation stays short.
                if(mListView.getFirstVisiblePosition() <=5){
                    mListView.smoothScrollToPosition(0);
                }else {
                    mListView.setSelection(5);
                    view.postDelayed(new Runnable() {
                        @Override public void run() {
                            mListView.smoothScrollToPosition(0);
                        }
                    },200);
                }
            }
        }
    };
}
