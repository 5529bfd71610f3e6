/*
 * Displays the unfixed (not yet finalised) usage statement for one contract index, loading first
 * the contract list and then that contract's statement through OkrUnFixedStatementUseCase. The use
 * case is created in onCreate, and the view is inflated and wired in onCreateView and
 * onActivityCreated, where the contract index is taken from the arguments. Each onResume runs
 * reloadData, which registers the callback listener, checks cache expiry and starts or resumes
 * loading; onPause unregisters it. Callback results feed the list adapter, while failures are
 * turned into screen events passed to the hosting activity, which must implement
 * OkrUnFixedStatementFragmentListener. onStart schedules one recommendation popup, which is shown
 * after the next statement load or on resume, and onStop cancels it.
 */
package jp.co.dornevan.point.appopgw.ui.unfixedstatement;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.kenber.view.DoubleStickyHeaderListView;

import java.util.ArrayList;

import jp.co.dornevan.point.appopgw.R;
import jp.co.dornevan.point.appopgw.app.App;
import jp.co.dornevan.point.appopgw.managers.rtoaster.RtoasterManager;
import jp.co.dornevan.point.appopgw.models.types.UserInfoType;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.CommonInfo;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.UnContractInfo;
import jp.co.dornevan.point.appopgw.repository.Entity.UnFixedContract;
import jp.co.dornevan.point.appopgw.repository.Entity.UnFixedStatement;
import jp.co.dornevan.point.appopgw.ui.base.OkrApiBaseFragment;
import jp.co.dornevan.point.appopgw.ui.dialog.OkrApiProgressDialog;
import jp.co.dornevan.point.appopgw.ui.error.OkrApiRetryErrorFragment;
import jp.co.dornevan.point.appopgw.utils.AppLog;
import jp.co.dornevan.point.appopgw.utils.Utility;

public class OkrUnFixedStatementFragment extends OkrApiBaseFragment {

    /**
     * Argument key under which the caller passes the contract index, read in onActivityCreated.
     */
    public static final String KEY_ARGUMENTS_CONTRACT_INDEX = "key.arguments.fixedstatement.ci";

    private Activity mActivity = null;
    private OkrUnFixedStatementFragmentListener mFragmentListener = null;
    private View mView = null;

    private final String TITLE_STR = "ご利用明細照会（未確定分）";
    private final int POP_LEVEL = 2;
    private OkrApiProgressDialog mProgress = null;
    private OkrUnFixedStatementUseCase mUseCase = null;
    /**
     * Guards handleCacheApiError so that only one error screen is raised per reload; reloadData
     * resets it.
     */
    private boolean mIsDialogErroring = false;
    /**
     * Set in onCreateView so that the first reloadData after a new view always reloads the
     * contract instead of reusing kept data.
     */
    private boolean mIsOnCreateView = false;
    /**
     * Contract index this screen shows; responses for other indexes are ignored.
     */
    public String mContractIndex = "";
    private UnFixedContract mUnFixedContract = null;
    private UnFixedStatement mUnFixedStatement = null;

    private ListView mListView;
    private View mHeaderReload;
    private UnFixedStatementAdapter mAdapter;

    /**
     * True from onStart until the popup is shown or the screen stops, so the popup appears at most
     * once per start.
     */
    private boolean mScheduledPopup = false;

    /**
     * Needs mView and mActivity, so it runs from onCreateView after inflation and after onAttach.
     * The list view is cast to DoubleStickyHeaderListView, so the layout must declare that class
     * for R.id.listview.
     */
    private void initViews() {

        final TextView titleView = (TextView) mView.findViewById(R.id.toolbar_title);
        titleView.setText(TITLE_STR);

        mListView = (ListView) mView.findViewById(R.id.listview);
        LinearLayout topLinearLayout = (LinearLayout) mView.findViewById(R.id.listview2);

        ((DoubleStickyHeaderListView) mListView).setLinearLayout(topLinearLayout);
        ((DoubleStickyHeaderListView) mListView).mTopView = mView.findViewById(R.id.return_top_btn);

        mAdapter = new UnFixedStatementAdapter(mActivity.getApplicationContext(),
                R.layout.list_item_unfixed_statement_item,
                new ArrayList<>(),
                new UnFixedStatementAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int resId) {
                        // The tap guard is raised before every item tap is dispatched, including
                        // ids the switch ignores.
                        showTapGuardDefault();
                        switch (resId) {
                            case R.id.payment_day_text:
                                mFragmentListener.onPaymentDayClick();
                                break;
                            case R.id.error_body_btn:
                                // The error row's button retries only the statement, not the
                                // contract list.
                                refreshStatement();
                                break;
                            case R.id.ato_revo_1:
                                mFragmentListener.handleEvent(UnFixedStatementEvent.ATO_REVO_1);
                                break;
                            case R.id.ato_revo_2:
                                mFragmentListener.handleEvent(UnFixedStatementEvent.ATO_REVO_2);
                                break;
                            case R.id.ato_revo_3:
                                mFragmentListener.handleEvent(UnFixedStatementEvent.ATO_REVO_3);
                                break;
                            default:
                                break;
                        }
                    }
                });
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Clears the held statement before the request, so a later reloadData sees no statement and
     * fetches again. Unlike fetchStatement, it opens the progress dialog and calls the use case's
     * retry entry.
     */
    private void fetchStatementById(String contractId) {
        showProgress();
        mUnFixedStatement = null;
        mUseCase.retryRequestData(contractId);
    }

    private void handleUserInfo(UserInfoType userInfoType) {
    }

    /**
     * Once mIsDialogErroring is set, later errors are ignored until reloadData clears it, so two
     * failing responses cannot stack two error screens.
     */
    private synchronized void handleCacheApiError(CommonInfo commonInfo) {
        AppLog.log(TAG, "XXX cacheApiError: " + (commonInfo != null ? commonInfo.getHttpStatusCode() : ""));
        if (mIsDialogErroring) {
            return;
        }
        mIsDialogErroring = true;
        Integer err = -1;
        String errorCode = "";
        if (commonInfo != null) {
            if (commonInfo.getHttpStatusCode() != null) {
                err = commonInfo.getHttpStatusCode();
            }
            if (commonInfo.getError() != null) {
                errorCode = commonInfo.getError();
            }
            if (commonInfo.getExtra() != null
                    && commonInfo.getExtra().getErrorMessage() != null) {
                String msg = commonInfo.getExtra().getErrorMessage();
            }
        }
        // Checks run in this order and only the first match applies, so a response that is both a
        // server error and has an invalid token gets the congestion screen.
        if (commonInfo != null && commonInfo.isServerError()) {
            UnFixedStatementEvent.CACHE_API_NETWORK_CONGESTION_ERROR.setErrorCode(errorCode);
            UnFixedStatementEvent.CACHE_API_NETWORK_CONGESTION_ERROR.setTitleAndPopLevel(TITLE_STR, POP_LEVEL);
            mFragmentListener.handleEvent(UnFixedStatementEvent.CACHE_API_NETWORK_CONGESTION_ERROR);
        } else if (commonInfo != null && commonInfo.isInvalidRequest()) {
            UnFixedStatementEvent.CACHE_API_NETWORK_CONGESTION_ERROR400.setTitleAndPopLevel(TITLE_STR, POP_LEVEL);
            mFragmentListener.handleEvent(UnFixedStatementEvent.CACHE_API_NETWORK_CONGESTION_ERROR400);
        } else if (commonInfo != null && commonInfo.hasInvalidToken()) {
            UnFixedStatementEvent.CACHE_API_TOKEN_ERROR.setErrorCode(errorCode);
            UnFixedStatementEvent.CACHE_API_TOKEN_ERROR.setTitleAndPopLevel(TITLE_STR, POP_LEVEL);
            mFragmentListener.handleEvent(UnFixedStatementEvent.CACHE_API_TOKEN_ERROR);
        } else if (commonInfo != null && commonInfo.hasInvalidErrorCode()) {
            // This case builds the retry error screen directly instead of going through an event,
            // with the same arguments as the token error.
            FragmentManager fragmentManager = mActivity.getFragmentManager();
            Bundle bundle = new Bundle();
            bundle.putString("key.arguments.error.code", errorCode);
            bundle.putString("key.arguments.error.title", TITLE_STR);
            bundle.putInt("key.arguments.error.pop_level", POP_LEVEL);
            OkrApiRetryErrorFragment frag = new OkrApiRetryErrorFragment();
            frag.setArguments(bundle);
            Utility.beginFragmentTransaction(fragmentManager)
                    .replace(R.id.container, frag, OkrApiRetryErrorFragment.TAG)
                    .addToBackStack(null)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        } else {
            UnFixedStatementEvent.CACHE_API_NETWORK_ERROR_ADD.setTitleAndPopLevel(TITLE_STR, POP_LEVEL);
            mFragmentListener.handleEvent(UnFixedStatementEvent.CACHE_API_NETWORK_ERROR_ADD);
        }
    }

    /**
     * Both setters store the value, pass it to the adapter and refresh the list at once.
     */
    private void setUnFixedContract(UnFixedContract unFixedContract) {
        mUnFixedContract = unFixedContract;
        mAdapter.setUnFixedContract(mUnFixedContract);
        mAdapter.notifyDataSetChanged();
    }

    private void setUnFixedStatement(UnFixedStatement unFixedStatement) {
        mUnFixedStatement = unFixedStatement;
        mAdapter.setUnFixedStatement(mUnFixedStatement);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Clears the whole request queue and cache before raising the event, so nothing stale is
     * served afterwards. The pop level is 0 here, while the other errors use POP_LEVEL.
     */
    private synchronized void handleCacheApiRealmError(CommonInfo commonInfo) {
        AppLog.log(TAG, "XXX cacheApiRealmError: ");
        mUseCase.clearWholeRequestQueue();
        mUseCase.clearWholeCache(true);
        UnFixedStatementEvent.CACHE_API_REALM_ERROR.setTitleAndPopLevel(TITLE_STR, 0);
        mFragmentListener.handleEvent(UnFixedStatementEvent.CACHE_API_REALM_ERROR);
    }

    /**
     * Opens the progress dialog, which stays up through the following statement request until a
     * callback hides it.
     */
    private void loadContract() {
        showProgress();
        mUseCase.requestContract(mContractIndex);
    }

    /**
     * Does not open the progress dialog itself. After loadContract the dialog is already showing;
     * when called from reloadData the statement loads without one.
     */
    private void fetchStatement() {
        mUnFixedStatement = null;
        mUseCase.requestStatement(mContractIndex);
    }

    private void refreshStatement() {
        fetchStatementById(mContractIndex);
    }

    private void hideProgress() {
        if (mProgress != null) {
            mProgress.dismiss();
            mProgress = null;
        }
    }

    /**
     * A new dialog is created only when none exists or the existing one is not showing, so
     * repeated calls do not stack dialogs.
     */
    private void showProgress() {
        if (mProgress == null
                || mProgress.getDialog() == null
                || !mProgress.getDialog().isShowing()) {

            mProgress = new OkrApiProgressDialog();
            mProgress.show(mActivity.getFragmentManager(), OkrApiProgressDialog.TAG);
        }
    }

    /**
     * Receives use case results; it is registered in reloadData and unregistered in onPause.
     */
    private OkrUnFixedStatementUseCase.OnUseCaseListener mListener = new OkrUnFixedStatementUseCase.OnUseCaseListener() {
        @Override
        public void onContractLoaded(UnFixedContract unFixedContract) {
            AppLog.log(TAG, "XXX onUnFixedContractData: " + unFixedContract.hasCommonFailure());
            AppLog.log(TAG, "XXX onUnFixedContractData P: " + unFixedContract.getProcessDate());
            // When the contract request fails, the statement is requested directly by the
            // contract's own index. The failed contract is kept (the list shows "-" for the card
            // name), so the statement that comes back is shown and the progress closes.
            if (unFixedContract.hasCommonFailure()) {
                hideProgress();
                setUnFixedContract(unFixedContract);
                fetchStatementById(unFixedContract.getContractIndex());
                return;
            }
            // The contract is accepted only if its list contains mContractIndex. For example, if
            // the list holds indexes "1" and "2" and this screen was opened for "3", the contract
            // is dropped and the progress closes with nothing loaded.
            boolean validIndex = false;
            if (!unFixedContract.isContractListEmpty()) {
                for (UnContractInfo unContractInfo : unFixedContract.getUnContractInfoList()) {
                    if (mContractIndex.equals(unContractInfo.getContractIndex())) {
                        validIndex = true;
                        break;
                    }
                }
            }
            if (validIndex && !unFixedContract.isContractListEmpty()) {
                setUnFixedContract(unFixedContract);
                fetchStatement();
            } else {
                hideProgress();
            }
        }

        private int mItemCount = 0;

        @Override
        public void onStatementLoaded(UnFixedStatement unFixedStatement) {
            AppLog.log(TAG, "XXX onUnFixedStatementData: " + unFixedStatement.hasCommonFailure());
            AppLog.log(TAG, "XXX onUnFixedStatementData P: " + unFixedStatement.getProcessDate());
            // Statements arriving before a contract has been accepted are dropped.
            if (mUnFixedContract == null) {
                return;
            }
            String contractIndex = unFixedStatement.getKey();
            // Responses whose key differs from the current index are ignored and leave the
            // progress dialog open.
            if (!mContractIndex.equals(contractIndex)) {
                return;
            }
            hideProgress();
            if (unFixedStatement.hasCommonFailure()) {
                if (unFixedStatement.getCommonInfo() != null && unFixedStatement.getCommonInfo().hasRealmError()) {
                    AppLog.log(TAG, "XXX isRealmError: ");
                    handleCacheApiRealmError(unFixedStatement.getCommonInfo());
                } else {
                    // Clears the cached data for this index before showing the error, so the next
                    // load requests it again.
                    mUseCase.clearCacheInfo(contractIndex);
                    handleCacheApiError(unFixedStatement.getCommonInfo());
                }
            } else {
                setUnFixedStatement(unFixedStatement);
                // Stops any running fling before jumping back to the first row.
                mListView.smoothScrollBy(0, 0);
                mListView.setSelection(0);

                // The scheduled popup is shown only after a successful statement load and is then
                // cleared.
                if (mScheduledPopup) {
                    mScheduledPopup = false;
                    RtoasterManager.INSTANCE.presentRecommendPopup("popup_unfixedcontract", mView, mActivity);
                }
            }
        }
    };

    /**
     * Runs from onResume unless a passcode screen is showing.
     */
    @Override
    public void reloadData() {
        // Reopens the error guard so that failures in this reload can show an error screen again.
        mIsDialogErroring = false;
        mUseCase.registerListener(mListener);
        AppLog.log(TAG, "XXX onResume " + mUnFixedContract);
        AppLog.log(TAG, "XXX onResume " + mUnFixedStatement);
        // When the unfixed cache has expired, the pending requests and the cache are reset and the
        // expired-cache screen is raised instead of loading.
        if (mUseCase.shouldClearUnFixedCache()) {
            mUseCase.clearUnFixedApiRequestQueue();
            mUseCase.resetUnFixedCache();
            UnFixedStatementEvent.CACHE_API_EXPIRE_CAHCE_ERROR.setTitleAndPopLevel(TITLE_STR, POP_LEVEL);
            mFragmentListener.handleEvent(UnFixedStatementEvent.CACHE_API_EXPIRE_CAHCE_ERROR);
        } else {
            // Returning with the same view and a kept contract skips reloading the contract list;
            // only a missing statement is requested again.
            if (!mIsOnCreateView && mUnFixedContract != null) {
                if (mUnFixedStatement == null) {
                    setUnFixedContract(mUnFixedContract);
                    fetchStatement();
                } else {
                    // 予約済みのリコメンドポップアップを表示する
                    if (mScheduledPopup) {
                        mScheduledPopup = false;
                        RtoasterManager.INSTANCE.presentRecommendPopup("popup_unfixedcontract", mView, mActivity);
                    }
                }
            } else {
                // A newly created view, or no contract yet, starts the full load chain: contract
                // list, then statement.
                mIsOnCreateView = false;
                loadContract();
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final ImageView navImageView = mView.findViewById(R.id.toolbar_nav);
        navImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTapGuardDefault();
                mFragmentListener.handleEvent(UnFixedStatementEvent.BACK);
            }
        });

        mHeaderReload = mView.findViewById(R.id.toolbar_reload);
        mHeaderReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTapGuardDefault();
                App.logEvent(
                        R.string.ga_event_unfixed_details_inquiry,
                        R.string.ga_event_action_tap,
                        R.string.ga_event_label_update);
                refreshStatement();
            }
        });
        mHeaderReload.setVisibility(View.VISIBLE);

        // Arguments only fill an empty mContractIndex, so an index already held by the field is
        // not replaced.
        if (getArguments() != null) {
            String contractIndex = getArguments().getString(KEY_ARGUMENTS_CONTRACT_INDEX);
            if (!TextUtils.isEmpty(contractIndex) && TextUtils.isEmpty(mContractIndex)) {
                mContractIndex = contractIndex;
            }
        }

        handleUserInfo(App.getInstance().userInfo);

        View btn = mView.findViewById(R.id.return_top_btn);
        btn.setOnClickListener(mOnClickListener);
    }

    /**
     * Return-to-top button. At or above row 5 it scrolls smoothly to the top. Further down, for
     * example at row 40, it first jumps to row 5 and then, after 200 ms, animates from there to
     * row 0, so the animation stays short.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == null) return;
            showTapGuardDefault();

            int resId = v.getId();
            if (resId == R.id.return_top_btn) {
                mListView.smoothScrollBy(0, 0);
                if (mListView.getFirstVisiblePosition() <= 5) {
                    mListView.smoothScrollToPosition(0);
                } else {
                    mListView.setSelection(5);
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mListView.smoothScrollToPosition(0);
                        }
                    }, 200);
                }
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The hosting activity must implement OkrUnFixedStatementFragmentListener; any other
        // activity makes attach throw.
        if (!(activity instanceof OkrUnFixedStatementFragmentListener)) {
            throw new UnsupportedOperationException(TAG + ":Listener is not Implementation.");
        }
        mFragmentListener = (OkrUnFixedStatementFragmentListener) activity;
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The use case is created once per fragment instance with the saved state.
        mUseCase = new OkrUnFixedStatementUseCase(savedInstanceState, getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mIsOnCreateView = true;
        mView = inflater.inflate(R.layout.fragment_unfixed_statement, container, false);
        initViews();

        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Unregisters so that results arriving while paused do not reach the listener; reloadData
        // registers it again.
        mUseCase.unregisterListeners();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // While the passcode screen is showing, the reload is skipped.
        if (!isPasscodeShowing()) {
            reloadData();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Schedules one recommendation popup for each start. It is consumed after a statement load
        // or in reloadData when a statement is already held.
        mScheduledPopup = true;

        // リコメンド
        RtoasterManager.INSTANCE.trackScreen("unfixedcontract_screen");

        // ログ
        App.logScreenView(getString(R.string.ga_screen_unfixed_statement));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels a popup that has not been shown so that it does not appear after the screen
        // stops.
        mScheduledPopup = false;

        // リコメンド予約状態を解除
        RtoasterManager.INSTANCE.disposeRtoaster();
    }

    /**
     * Implemented by the hosting activity and checked in onAttach; it receives screen events and
     * payment-day taps.
     */
    public interface OkrUnFixedStatementFragmentListener {
        public void handleEvent(UnFixedStatementEvent event);

        public void onPaymentDayClick();
    }
}
