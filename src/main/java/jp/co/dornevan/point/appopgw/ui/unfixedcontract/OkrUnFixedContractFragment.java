/*
 * Shows the card contracts, each with its planned payment, under a header that holds either the
 * sum of those payments or a no-contracts message. On each resume, reloadData attaches mListener
 * to the use case. The use case then reports the contract list through onContractData and each
 * contract's statement through onStatementData. Rows start dimmed and are enabled, or flagged for
 * retry, as their statements arrive. Navigation and every error go out as UnFixedContractEvent
 * values to the host activity, which onAttach requires to implement the listener. Between pause
 * and the next resume the use case listeners are detached, so no data callbacks reach the
 * fragment.
 */
package jp.co.dornevan.point.appopgw.ui.unfixedcontract;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.dornevan.point.appopgw.R;
import jp.co.dornevan.point.appopgw.app.App;
import jp.co.dornevan.point.appopgw.models.types.UserInfoType;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.CommonInfo;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.UnContractInfo;
import jp.co.dornevan.point.appopgw.repository.Entity.UnFixedContract;
import jp.co.dornevan.point.appopgw.repository.Entity.UnFixedStatement;
import jp.co.dornevan.point.appopgw.repository.IndicatorRepository;
import jp.co.dornevan.point.appopgw.ui.base.OkrApiBaseFragment;
import jp.co.dornevan.point.appopgw.utils.AppLog;

public class OkrUnFixedContractFragment extends OkrApiBaseFragment {
    private final String TITLE_STR = "契約リスト";
    private final int POP_LEVEL = 1;

    /**
     * Set by the first API error and cleared only in reloadData, so at most one error event is
     * sent per resume however many requests fail.
     */
    private boolean mIsDialogErroring = false;
    /**
     * True after the first inflate until the next reloadData, which then does a full refresh
     * instead of only re-requesting statements.
     */
    private boolean mIsOnCreateView = false;
    /**
     * Set when a statement fails with a missing info, an invalid token or a server error; the next
     * reloadData clears the use case's error caches before loading.
     */
    private boolean mIsClearError = false;

    private OkrUnFixedContractUseCase mUseCase = null;

    private UnFixedContractAdapter mAdapter;
    private ListView mListView;
    private View mHeaderView;

    private OkrUnFixedContractFragmentListener mFragmentListener = null;
    private Activity mActivity = null;

    /**
     * Inflated once and kept, so onCreateView hands back the same view tree if the fragment's view
     * is requested again.
     */
    private View mView = null;

    public interface OkrUnFixedContractFragmentListener {
        void handleEvent(UnFixedContractEvent event);
    }

    /**
     * 変数
     */
    private int inputSmile;

    /**
     * constructor
     */
    public OkrUnFixedContractFragment() {
        this.mActivity = null;
        this.mFragmentListener = null;
        this.mView = null;

        this.inputSmile = 0;
        this.mIsDialogErroring = false;
    }

    /**
     * Last contract list that loaded without failure. Statements arriving while it is null are
     * ignored, and reloadData re-requests statements for it instead of reloading everything.
     */
    private UnFixedContract mUnFixedContract = null;

    private OkrUnFixedContractUseCase.OnUseCaseListener mListener = new OkrUnFixedContractUseCase.OnUseCaseListener() {

        @Override
        public void onContractData(UnFixedContract contract) {
            AppLog.log(TAG, "XXX onUnFixedContractData: " + contract.hasCommonFailure());
            AppLog.log(TAG, "XXX onUnFixedContractData P: " + contract.isProcessing());

            // A failed contract load returns here, so mUnFixedContract keeps its previous value.
            if (contract.hasCommonFailure()) {
                hideProgress();
                handleApiError(contract.getCommonInfo());
                return;
            }

            mUnFixedContract = contract;
            // With no contracts the header shows a message in place of the total, and no rows are
            // added.
            if (contract.isContractListEmpty()) {
                hideProgress();
                TextView errorText = (TextView) mHeaderView.findViewById(R.id.header_error_text);
                errorText.setText("ご確認いただけるカード契約がございません。");
                errorText.setVisibility(View.VISIBLE);
                mHeaderView.findViewById(R.id.header_total_contents_container).setVisibility(View.GONE);
                return;
            }

            mHeaderView.findViewById(R.id.header_error_text).setVisibility(View.GONE);
            mHeaderView.findViewById(R.id.header_total_contents_container).setVisibility(View.VISIBLE);

            TextView payTotal = (TextView) mHeaderView.findViewById(R.id.payment_total_text);
            payTotal.setText("-");
            // Each row starts with no statement and no error, which getView draws as a dimmed,
            // untappable row until its statement arrives; refreshData empties the adapter before
            // each contract request.
            for (UnContractInfo c : contract.getUnContractInfoList()) {
                c.status = false;
                c.error = false;
                mAdapter.add(c);
            }
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onStatementData(UnFixedStatement statement) {
            AppLog.log(TAG, "XXX onUnFixedStatementData: " + statement.hasCommonFailure());
            AppLog.log(TAG, "XXX onUnFixedStatementData P: " + statement.isProcessing());
            if (mUnFixedContract == null) return;

            // The statement key is the contract index used to find its row in the adapter.
            String contractIndex = statement.getKey();

            // The header is reset to show the total, displayed as a dash until a successful
            // statement lets the sum be recomputed.
            mHeaderView.findViewById(R.id.header_error_text).setVisibility(View.GONE);
            mHeaderView.findViewById(R.id.header_total_contents_container).setVisibility(View.VISIBLE);

            TextView payTotal = (TextView) mHeaderView.findViewById(R.id.payment_total_text);
            payTotal.setText("-");

            // A realm error clears every queue and cache. A missing info, invalid token or server
            // error raises one error event and marks caches for clearing on the next reload. Any
            // other failure only flags that contract's row, which then shows a retry button.
            if (statement.hasCommonFailure()) {
                if (statement.getCommonInfo() != null && statement.getCommonInfo().hasRealmError()) {
                    AppLog.log(TAG, "XXX isRealmError: ");
                    handleRealmError(statement.getCommonInfo());
                } else if (statement.getCommonInfo() == null || statement.getCommonInfo().hasInvalidToken()
                        || statement.getCommonInfo().isServerError()) {
                    mIsClearError = true;
                    handleApiError(statement.getCommonInfo());
                } else {
                    mAdapter.setItemError(contractIndex, true);
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                mAdapter.updateStatement(contractIndex, statement);
                // calculateTotal sums every row, so the total stays a dash until all rows hold an
                // amount that parses as an int.
                payTotal.setText(mAdapter.calculateTotal());
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Viewを初期化
     */
    private void initViews() {
        ((TextView) mView.findViewById(R.id.toolbar_title)).setText(TITLE_STR);

        mListView = (ListView) mView.findViewById(R.id.listview);

        // The header is a view found in the fragment layout, not one added to the ListView.
        mHeaderView = mView.findViewById(R.id.list_item_unfixed_contract_header);
        mHeaderView.findViewById(R.id.header_error_text).setVisibility(View.GONE);
        mHeaderView.findViewById(R.id.header_total_contents_container).setVisibility(View.VISIBLE);
        // The adapter starts with an empty list that onContractData fills, and it inflates rows
        // with the application context.
        mAdapter = new UnFixedContractAdapter(mActivity.getApplicationContext(),
                R.layout.list_item_unfixed_contract_item, new ArrayList<>(),
                new UnFixedContractAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, UnContractInfo c, boolean retry) {
                AppLog.log(TAG, "XXX onItemClick " + c.getContractName());

                showTapGuardDefault();
                // Retry clears the row's error flag first so the row redraws without the error
                // box, then re-requests only that contract's statement.
                if (retry) {
                    mAdapter.setItemError(c.getContractIndex(), false);
                    mAdapter.notifyDataSetChanged();
                    retryStatement(c.getContractIndex());
                } else {
                    // The event is a shared constant, so the tapped contract's index is written
                    // into it right before it is handed to the activity.
                    UnFixedContractEvent.UNFIXED_STATEMENT.setContractIndex(c.getContractIndex());
                    mFragmentListener.handleEvent(UnFixedContractEvent.UNFIXED_STATEMENT);
                }
            }
        });
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    private void retryStatement(String contractIndex) {
        mUseCase.retryRequest(contractIndex);
    }

    private void handleUserInfo(UserInfoType userInfoType) {
    }

    /**
     * Synchronized together with the flag check, so two failures in one resume cycle cannot both
     * raise an error event.
     */
    private synchronized void handleApiError(CommonInfo info) {
        AppLog.log(TAG, "XXX cacheApiError: " + (info != null ? info.getHttpStatusCode() : null));
        if (mIsDialogErroring) return ;
        mIsDialogErroring = true;

        int statusCode = 0;
        String errorCode = "";
        if (info != null) {
            if (info.getHttpStatusCode() != null) {
                statusCode = info.getHttpStatusCode();
            }
            if (info.getError() != null) {
                errorCode = info.getError();
            }
        }

        // An invalid token sends the token-error event with the server's error code, or an empty
        // string if none. Every other case, including a null info, sends the network-error event.
        if (info != null && info.hasInvalidToken()) {
            UnFixedContractEvent.CACHE_API_TOKEN_ERROR.setErrorCode(errorCode);
            UnFixedContractEvent.CACHE_API_TOKEN_ERROR.setTitleAndPopLevel(TITLE_STR, POP_LEVEL);
            mFragmentListener.handleEvent(UnFixedContractEvent.CACHE_API_TOKEN_ERROR);
        } else {
            UnFixedContractEvent.CACHE_API_NETWORK_ERROR_ADD.setTitleAndPopLevel(TITLE_STR, POP_LEVEL);
            mFragmentListener.handleEvent(UnFixedContractEvent.CACHE_API_NETWORK_ERROR_ADD);
        }
    }

    private void requestStatements(UnFixedContract contract) {
        mUseCase.requestStatements(contract);
    }

    /**
     * Drops all pending requests and the whole cache before asking the activity to handle the
     * error, with a pop level of 0 rather than POP_LEVEL.
     */
    private synchronized void handleRealmError(CommonInfo info) {
        AppLog.log(TAG, "XXX cacheApiRealmError: ");
        mUseCase.clearWholeRequestQueue();
        mUseCase.clearWholeCache(true);

        UnFixedContractEvent.CACHE_API_REALM_ERROR.setTitleAndPopLevel(TITLE_STR, 0);
        mFragmentListener.handleEvent(UnFixedContractEvent.CACHE_API_REALM_ERROR);
    }

    /**
     * Full reload: the list is emptied and redrawn before the contract list is requested again,
     * and rows come back through onContractData.
     */
    private void refreshData() {
        resetState();
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
        mUseCase.requestData();
    }

    /**
     * リセット
     */
    private void resetState() {
    }

    private void hideProgress() {

    }

    /**
     * データロード
     */
    @Override
    public void reloadData() {
        // Points the shared progress indicator at this toolbar; onPause sets it back to null.
        IndicatorRepository.INSTANCE.setView(mView.findViewById(R.id.toolbar_progress));
        IndicatorRepository.INSTANCE.refreshIndicator();

        // Re-arms error events and re-attaches the use case listener that onPause removed.
        mIsDialogErroring = false;
        mUseCase.setListener(mListener);

        AppLog.log(TAG, "XXX onResume mIsClearError " + mUnFixedContract + ", " + mIsClearError);

        if (mIsClearError) {
            mIsClearError = false;
            mUseCase.clearAllCaches();
        }

        // When the use case reports the cached data as due for clearing, the queue and cache are
        // reset and the expiry event is sent instead of loading.
        if (mUseCase.shouldClearUnFixedCache()) {
            mUseCase.clearUnFixedApiRequestQueue();
            mUseCase.resetUnFixedCache();
            // キャッシュ期限切れ
            UnFixedContractEvent.CACHE_API_EXPIRE_CAHCE_ERROR.setTitleAndPopLevel(TITLE_STR, POP_LEVEL);
            mFragmentListener.handleEvent(UnFixedContractEvent.CACHE_API_EXPIRE_CAHCE_ERROR);
            return;
        }

        AppLog.log(TAG, "XXX onResume ApiRequestData ");
        // A freshly inflated view or a missing contract list needs the full contract request;
        // otherwise only the statements for the known contracts are fetched again.
        if (mIsOnCreateView || mUnFixedContract == null) {
            mIsOnCreateView = false;
            refreshData();
            return;
        }
        requestStatements(mUnFixedContract);
    }

    /**
     * アクティビティが生成された
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mView.findViewById(R.id.toolbar_reload).setVisibility(View.GONE);
        ((ImageView) mView.findViewById(R.id.toolbar_nav)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTapGuardDefault();
                mFragmentListener.handleEvent(UnFixedContractEvent.BACK);
            }
        });

        handleUserInfo(App.getInstance().userInfo);
    }

    /**
     * アクティビティがアタッチされた
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement the listener; any other host fails at attach time.
        if (activity instanceof OkrUnFixedContractFragmentListener) {
            this.mFragmentListener = (OkrUnFixedContractFragmentListener) activity;
        } else {
            throw new UnsupportedOperationException(TAG + ":Listener is not Implementation.");
        }
        this.mActivity = activity;
    }

    /**
     * フラグメントが生成された
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The use case is made once per fragment instance and keeps the activity for its finishing
        // checks.
        mUseCase = new OkrUnFixedContractUseCase(savedInstanceState, getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Only the first call inflates; later calls return the kept view, and mIsOnCreateView
        // tells the next reloadData to do a full refresh.
        if (mView == null) {
            mIsOnCreateView = true;
            mView = inflater.inflate(R.layout.fragment_unfixed_contract, container, false);
            initViews();
        }

        return mView;
    }

    /**
     * フラグメントが破棄された
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Unhooking the indicator view and the repository listeners stops callbacks from touching
        // this fragment's views while it is paused.
        IndicatorRepository.INSTANCE.setView(null);
        mUseCase.detachListeners();
        super.onPause();
    }

    /**
     * フラグメントが再開された
     */
    @Override
    public void onResume() {
        super.onResume();
        // No data is loaded while isPasscodeShowing() reports true.
        if (isPasscodeShowing()) return;

        reloadData();
    }

    /**
     * フラグメントが開始された
     */
    @Override
    public void onStart() {
        super.onStart();
        // Logs one analytics screen view each time the fragment starts.
        App.logScreenView(getString(R.string.ga_screen_unfixed_contract));
    }

}
