/*
 * Shows a point balance and a statement list loaded through OkrPointStatementUseCase. When the
 * balance callback succeeds it triggers the next-page load, and the statement that comes back
 * completes the screen and closes the progress dialog. Any failed callback closes the dialogs. A
 * cache (realm) error then clears the use case cache, while other errors go to handleApiError,
 * which either sends a PointStatementEvent to the host Activity or pushes a retry-error fragment.
 * onResume calls reloadData, which loads again only after a fresh view or while either result is
 * missing. mScheduledPopup, set in onStart, lets the recommend popup appear at most once per
 * start.
 */
package jp.co.dornevan.point.appopgw.ui.pointstatement;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import jp.co.dornevan.point.appopgw.repository.Entity.DornevanPtBalance;
import jp.co.dornevan.point.appopgw.repository.Entity.DornevanPtStatement;
import jp.co.dornevan.point.appopgw.ui.base.OkrApiBaseFragment;
import jp.co.dornevan.point.appopgw.ui.dialog.OkrApiDoneDialog;
import jp.co.dornevan.point.appopgw.ui.dialog.OkrApiProgressDialog;
import jp.co.dornevan.point.appopgw.ui.error.OkrApiRetryErrorFragment;
import jp.co.dornevan.point.appopgw.utils.AppLog;
import jp.co.dornevan.point.appopgw.utils.Utility;

    /**
     * The host Activity must implement OkrPointStatementFragmentListener, or onAttach throws.
     */
    public class OkrPointStatementFragment extends OkrApiBaseFragment {
        public static final String KEY_ARGUMENTS_CONTRACT_INDEX = "key.arguments.fixedstatement.ci";
        private Activity mActivity = null;
        private OkrPointStatementFragmentListener mFragmentListener = null;
        private View mView = null;
        private final String TITLE_STR = "オリコポイント照会";
        private final int POP_LEVEL = 1;
        private OkrApiProgressDialog mProgress = null;
        private OkrApiDoneDialog mDone = null;
        private OkrPointStatementUseCase mUseCase = null;
        /**
         * This flag is set by the first API error so that later errors in the same load are
         * ignored. reloadData clears it.
         */
        private boolean mIsDialogErroring = false;
        /**
         * This flag is true after onCreateView so the next reloadData loads again, even if both
         * results are already held.
         */
        private boolean mIsOnCreateView = false;
        /**
         * This flag marks a toolbar reload, so a successful statement shows the done dialog
         * instead of the recommend popup.
         */
        private boolean mIsManualReload = false;
        private DornevanPtBalance mDornevanPtBalance = null;

        private ListView mListView;
        private PointStatementAdapter mAdapter;

        private DornevanPtStatement mDornevanPtStatement = null;

        private View mHeaderReload;
        /**
         * Set in onStart and cleared in onStop, this flag is consumed by whichever comes first: a
         * successful statement load or reloadData with data already present.
         */
        private boolean mScheduledPopup = false;
        private View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (v == null) return;
                showTapGuardDefault();
                if (v.getId() == R.id.return_top_btn) {//トップへ戻るボタン
                    // A zero-distance smooth scroll stops any scroll in progress before the new
                    // one starts.
                    mListView.smoothScrollBy(0, 0);
                    // Near the top, the list scrolls smoothly all the way. From position 120, for
                    // example, it jumps to row 5 and then scrolls smoothly over the last five
                    // rows.
                    if (mListView.getFirstVisiblePosition() <= 5) {
                        mListView.smoothScrollToPosition(0);
                    } else {
                        // jump close to the top first, then scroll the rest smoothly
                        mListView.setSelection(5);
                        // The second scroll is posted after 200 ms so that the setSelection jump
                        // takes effect before it starts.
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mListView.smoothScrollToPosition(0);
                            }
                        }, 200);
                    }
                    return;
                }

            }
        };

        /**
         * The balance is kept in a field so reloadData can tell the data is loaded, then it is
         * handed to the adapter and the list is redrawn.
         */
        private void showBalance(DornevanPtBalance balance) {
            mDornevanPtBalance = balance;
            mAdapter.setBalance(balance);
            mAdapter.notifyDataSetChanged();
        }

        /**
         * The statement is stored the same way as the balance, and both fields must be non-null
         * for reloadData to skip reloading.
         */
        private void showStatement(DornevanPtStatement statement) {
            mDornevanPtStatement = statement;
            mAdapter.setStatement(statement);
            mAdapter.notifyDataSetChanged();
        }

        /**
         * The balance arrives first, and only its success requests the statement page, so the
         * statement callback follows a good balance.
         */
        private OkrPointStatementUseCase.OnUseCaseListener mListener = new OkrPointStatementUseCase.OnUseCaseListener() {
            @Override
            public void onDornevanPtBalanceData(DornevanPtBalance balance) {
                AppLog.log(TAG, "XXX onDornevanPtBalanceData: " + balance.hasCommonFailure());
                AppLog.log(TAG, "XXX onDornevanPtBalanceData P: " + balance.getPoints());
                // On a failed load both dialogs are closed before the error
                // is handled.
                if (balance.hasCommonFailure()) {//エラー発生
                    dismissDialogs();
                    // A realm error is checked before any API error. A null CommonInfo goes to
                    // handleApiError, which treats it as a network error.
                    if (balance.getCommonInfo() != null && balance.getCommonInfo().hasRealmError()) {//キャッシュエラー
                        AppLog.log(TAG, "XXX isRealmError: ");
                        handleRealmError(balance.getCommonInfo());
                    } else {
                        handleApiError(balance.getCommonInfo());
                    }
                } else {//データ取得完了
                    showBalance(balance);
                    // The progress dialog stays open here and closes only when the statement
                    // callback arrives.
                    requestNextPage();
                }
            }

            @Override
            public void onDornevanPtStatementData(DornevanPtStatement statement) {
                AppLog.log(TAG, "XXX onDornevanPtStatementData: " + statement.hasCommonFailure());
                AppLog.log(TAG, "XXX onDornevanPtStatementData P: " + statement.getTotalCount());
                if (statement.hasCommonFailure()) {//エラー発生
                    dismissDialogs();
                    if (statement.getCommonInfo() != null && statement.getCommonInfo().hasRealmError()) {//キャッシュエラー
                        AppLog.log(TAG, "XXX isRealmError: ");
                        handleRealmError(statement.getCommonInfo());
                    } else {
                        handleApiError(statement.getCommonInfo());
                    }
                } else {//データ取得完了

                    dismissDialogs();
                    // After a manual reload the done dialog replaces the popup. Because of the
                    // else-if, a still-scheduled popup is kept for a later load.
                    if (mIsManualReload) {
                        mIsManualReload = false;
                        // A new done dialog is created only when none is showing, so dialogs do
                        // not stack.
                        if (mDone == null || mDone.getDialog() == null
                                || !mDone.getDialog().isShowing()) {
                            mDone = new OkrApiDoneDialog();
                            mDone.show(mActivity.getFragmentManager(),
                                    OkrApiDoneDialog.TAG);
                        }

                    }else if (mScheduledPopup) {
                        mScheduledPopup = false;
                        RtoasterManager.INSTANCE.presentRecommendPopup("popup_oricopoint", mView, mActivity);
                    }

                    showStatement(statement);

                }
            }
        };

        private void applyUserInfo(UserInfoType info) {
        }

        /**
         * The error guard is reset and the use case listener is registered again, then the method
         * decides between showing what is held and loading. With no fresh view and both results
         * held, no request is made and only a scheduled popup is shown. Otherwise the fresh-view
         * flag is cleared and a full reload starts.
         */
        @Override
        public void reloadData() {
            mIsDialogErroring = false;
            mUseCase.setListener(mListener);
            AppLog.log(TAG, "XXX onResume " + mDornevanPtBalance);
            AppLog.log(TAG, "XXX onResume " + mDornevanPtStatement);
            if (!mIsOnCreateView
                    && mDornevanPtBalance != null
                    && mDornevanPtStatement != null) {

                if (mScheduledPopup) {
                    mScheduledPopup = false;
                    RtoasterManager.INSTANCE.presentRecommendPopup("popup_oricopoint", mView, mActivity);
                }

            } else {
                mIsOnCreateView = false;
                reload();
            }
        }

        /**
         * Only the first error per load gets through, and it cancels the use case's pending
         * requests. A missing error string becomes an empty string.
         */
        private synchronized void handleApiError(CommonInfo info) {
            AppLog.log(TAG, "XXX cacheApiError: " + (info != null ? info.getHttpStatusCode() : null));
            if (mIsDialogErroring == true) {
                return;
            }
            mIsDialogErroring = true;
            mUseCase.cancelRequests();

            // API異常系
            int code = 0;
            String errorCode = "";
            String errorMessage = "";
            if (info != null) {
                if (info.getHttpStatusCode() != null) {
                    code = info.getHttpStatusCode();
                }
                if (info.getError() != null) {
                    errorCode = info.getError();
                }
                if (info.getExtra() != null && info.getExtra().getErrorMessage() != null) {
                    errorMessage = info.getExtra().getErrorMessage();
                }
            }
            // The branches are checked in order: server error, invalid token, invalid error code,
            // then everything else including a null info. The first three each use one error type;
            // the last sends the generic network error.
            if (info != null && info.isServerError()) {
                // The event constants are shared, so the error code, title and pop level are set
                // on them just before they are passed to the listener.
                PointStatementEvent.CACHE_API_NETWORK_CONGESTION_ERROR.setErrorCode(errorCode);
                PointStatementEvent.CACHE_API_NETWORK_CONGESTION_ERROR.setTitleAndPopLevel(
                        TITLE_STR, POP_LEVEL);
                mFragmentListener
                        .onPointStatementEvent(PointStatementEvent.CACHE_API_NETWORK_CONGESTION_ERROR);
            } else if (info != null && info.hasInvalidToken()) {
                PointStatementEvent.CACHE_API_TOKEN_ERROR.setErrorCode(errorCode);
                PointStatementEvent.CACHE_API_TOKEN_ERROR.setTitleAndPopLevel(TITLE_STR,
                        POP_LEVEL);
                mFragmentListener.onPointStatementEvent(PointStatementEvent.CACHE_API_TOKEN_ERROR);
            } else if (info != null && info.hasInvalidErrorCode()) {
                // An invalid error code opens the retry-error fragment with the code, title and
                // pop level as arguments.
                FragmentManager fm = mActivity.getFragmentManager();
                Bundle bundle = new Bundle();
                bundle.putString("key.arguments.error.code", errorCode);
                bundle.putString("key.arguments.error.title", TITLE_STR);
                bundle.putInt("key.arguments.error.pop_level", POP_LEVEL);
                OkrApiRetryErrorFragment fragment = new OkrApiRetryErrorFragment();
                fragment.setArguments(bundle);
                FragmentTransaction ft = Utility.beginFragmentTransaction(fm);
                // Adding this step to the back stack lets Back return to this screen.
                ft.replace(R.id.container, fragment, OkrApiRetryErrorFragment.TAG)
                        .addToBackStack(null)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .commit();
            } else {
                PointStatementEvent.CACHE_API_NETWORK_ERROR_ADD.setTitleAndPopLevel(TITLE_STR,
                        POP_LEVEL);
                mFragmentListener.onPointStatementEvent(PointStatementEvent.CACHE_API_NETWORK_ERROR_ADD);
            }
        }

        /**
         * The cache is cleared and the realm-error flag is set on the use case before the event is
         * sent. This path passes pop level 0, while API errors pass POP_LEVEL, and it is not
         * guarded by mIsDialogErroring.
         */
        private synchronized void handleRealmError(CommonInfo info) {
            AppLog.log(TAG, "XXX cacheApiRealmError: ");
            mUseCase.clearCache();
            mUseCase.setRealmError(true);
            PointStatementEvent.CACHE_API_REALM_ERROR.setTitleAndPopLevel(TITLE_STR, 0);
            mFragmentListener.onPointStatementEvent(PointStatementEvent.CACHE_API_REALM_ERROR);
        }

        /**
         * The held results are cleared before loading starts, so a later reloadData with partial
         * results still reloads.
         */
        private void reload() {
            mIsManualReload = false;
            showProgressDialog();
            mDornevanPtBalance = null;
            mDornevanPtStatement = null;
            mUseCase.startLoading();
        }

        private void requestNextPage() {
            mUseCase.loadNextPage();
        }

        /**
         * Same as reload, but it calls loadManually and sets the manual flag so the done dialog
         * appears on success.
         */
        private void reloadManually() {
            mIsManualReload = true;
            showProgressDialog();
            mDornevanPtBalance = null;
            mDornevanPtStatement = null;
            mUseCase.loadManually();
        }

        /**
         * The references are set to null after dismissing so the show methods build new dialogs
         * next time.
         */
        private void dismissDialogs() {
            if (mProgress != null) {
                mProgress.dismiss();
                mProgress = null;
            }
            if (mDone != null) {
                mDone.dismiss();
                mDone = null;
            }
        }

        /**
         * A new progress dialog is shown only when none is on screen, so repeated reloads do not
         * stack dialogs.
         */
        private void showProgressDialog() {
            if (mProgress == null || mProgress.getDialog() == null
                    || !mProgress.getDialog().isShowing()) {
                mProgress = new OkrApiProgressDialog();
                mProgress.show(mActivity.getFragmentManager(), OkrApiProgressDialog.TAG);
            }
        }

        private void initViews() {
            TextView toolbarTitle = (TextView) mView.findViewById(R.id.toolbar_title);
            toolbarTitle.setText("オリコポイント照会");

            // The layout's listview must be a DoubleStickyHeaderListView, because the casts below
            // depend on it. It receives the second list layout and the return-to-top button.
            mListView = (ListView) mView.findViewById(R.id.listview);

            ((DoubleStickyHeaderListView) mListView).setLinearLayout((LinearLayout) mView.findViewById(R.id.listview2));

            ((DoubleStickyHeaderListView) mListView).mTopView =  mView.findViewById(R.id.return_top_btn);

            // The adapter starts with an empty list; the balance and statement are set on it later
            // by the show methods.
            mAdapter = new PointStatementAdapter(
                mActivity.getApplicationContext(),
                R.layout.list_item_point_statement_item,
                new ArrayList<>(),
                new PointStatementAdapter.OnItemClickListener() {
                  @Override
                  public void onItemClick(int pos) {
                  }
                });
            mListView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // The navigation button sends BACK to the host, and the reload button starts a manual
            // reload and logs an analytics event.
            ImageView navButton = (ImageView) mView.findViewById(R.id.toolbar_nav);
            navButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTapGuardDefault();
                    mFragmentListener.onPointStatementEvent(PointStatementEvent.BACK);
                }
            });

            mHeaderReload = mView.findViewById(R.id.toolbar_reload);
            mHeaderReload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTapGuardDefault();
                    reloadManually();
                    App.logEvent(getString(R.string.ga_event_dornevan_pt_inquiry), getString(R.string.ga_event_action_tap), getString(R.string.ga_event_label_update));
                }
            });
            mHeaderReload.setVisibility(View.VISIBLE);

            applyUserInfo(App.getInstance().userInfo);

            mView.findViewById(R.id.return_top_btn).setOnClickListener(mOnClickListener);
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // The cast below needs the listener interface, so attaching to any other Activity
            // fails right away.
            if (!(activity instanceof OkrPointStatementFragmentListener)) {
                throw new UnsupportedOperationException(TAG
                        + ":Listener is not Implementation.");
            }
            mFragmentListener = (OkrPointStatementFragmentListener) activity;
            mActivity = activity;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The use case is built from the saved state, so it exists before onResume calls
            // reloadData.
            mUseCase = new OkrPointStatementUseCase(savedInstanceState, getActivity());
        }

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            // This flag makes the first onResume after inflating load fresh data.
            mIsOnCreateView = true;
            mView = inflater.inflate(R.layout.fragment_point_statement, container, false);
            initViews();
            return mView;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        @Override
        public void onPause() {
            // The use case is paused before super.onPause.
            mUseCase.pause();
            super.onPause();
        }

        @Override
        public void onResume() {
            super.onResume();
            // No reload runs while the passcode screen is showing.
            if (!isPasscodeShowing()) {
                reloadData();
            }
        }

        @Override
        public void onStart() {
            super.onStart();

            // The recommend popup is scheduled again on every start.
            mScheduledPopup = true;
            RtoasterManager.INSTANCE.trackScreen("oricopoint_screen");
            App.logScreenView(getString(R.string.ga_screen_dornevan_point));
        }

        @Override
        public void onStop() {
            super.onStop();
            // The popup flag is cleared and the recommend service released when the screen stops,
            // so no popup appears while stopped.
            mScheduledPopup = false;
            RtoasterManager.INSTANCE.disposeRtoaster();
        }

        /**
         * Fragment からイベントを通知する Activity 側に実装する Listener インターフェイスです。
         *
         */
        public interface OkrPointStatementFragmentListener {
            /**
             * The host receives each navigation or error event the fragment raises.
             */
            void onPointStatementEvent(PointStatementEvent event);
        }
    }
