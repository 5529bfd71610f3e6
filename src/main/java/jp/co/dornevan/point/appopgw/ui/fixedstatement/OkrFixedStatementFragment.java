/*
 * Shows one contract's confirmed statement for one selected month in a list, and sends the user's
 * actions and any load errors to the host activity as FixedStatementEvent values. On each resume,
 * reloadData registers the use-case listener and requests the contract first; onContractLoaded
 * checks it and shows it, and onStatementLoaded shows a statement only if its keys match the
 * current contract and month. The month buttons, the year-month picker and the reload controls all
 * go through selectAmountym or reloadAmountym, and both end in a use-case request. onPause
 * releases the use case. mScheduledPopup limits the recommend popup to one showing per start.
 */
package jp.co.dornevan.point.appopgw.ui.fixedstatement;

import android.app.Activity;
import android.app.FragmentManager;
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
import java.util.List;

import jp.co.dornevan.point.appopgw.R;
import jp.co.dornevan.point.appopgw.app.App;
import jp.co.dornevan.point.appopgw.managers.rtoaster.RtoasterManager;
import jp.co.dornevan.point.appopgw.models.listeners.OnBackButtonListener;
import jp.co.dornevan.point.appopgw.models.types.UserInfoType;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.AmountymInfo;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.CommonInfo;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.ContractInfo;
import jp.co.dornevan.point.appopgw.repository.Entity.FixedContract;
import jp.co.dornevan.point.appopgw.repository.Entity.FixedStatement;
import jp.co.dornevan.point.appopgw.ui.base.OkrApiBaseFragment;
import jp.co.dornevan.point.appopgw.ui.dialog.OkrApiProgressDialog;
import jp.co.dornevan.point.appopgw.ui.error.OkrApiBodyErrorFragment;
import jp.co.dornevan.point.appopgw.utils.AppLog;
import jp.co.dornevan.point.appopgw.utils.Str;
import jp.co.dornevan.point.appopgw.utils.Utility;

public class OkrFixedStatementFragment extends OkrApiBaseFragment implements OnBackButtonListener {
    public static final String TAG = OkrFixedStatementFragment.class.getSimpleName();

    /**
     * Argument keys read in onActivityCreated; a value is only copied into a field that is still
     * empty.
     */
    public static final String KEY_ARGUMENTS_CONTRACT_INDEX = "key.arguments.fixedstatement.ci";
    public static final String KEY_ARGUMENTS_AMOUNTYM_INDEX = "key.arguments.fixedstatement.ai";

    private Activity mActivity = null;
    private OkrFixedStatementFragmentListener mFragmentListener = null;
    private View mView = null;

    private final String TITLE_STR = "ご利用明細照会（確定分）";
    private FixedStatementAdapter mAdapter;
    private ListView mListView;
    private View mHeaderReload;
    /**
     * Passed with every error event except the realm error, which passes 0.
     */
    private final int POP_LEVEL = 2;
    private OkrApiProgressDialog mProgress = null;

    private OkrFixedStatementUseCase mUseCase = null;
    /**
     * Blocks further cache API error reports until reloadData resets it.
     */
    private boolean mIsDialogErroring = false;
    /**
     * Set by onCreateView so that the next reloadData fetches the contract again, even if one is
     * already held.
     */
    private boolean mIsOnCreateView = false;

    /**
     * The contract key sent with every request and compared against each statement's primary-key
     * head; mAmountymIndex is compared against the tail, and mAmountymIndexNumber is that month's
     * position in the contract's month list.
     */
    public String mContractIndex = "";
    public String mAmountymIndex = "";
    public int mAmountymIndexNumber = 0;
    private FixedContract mFixedContract = null;
    private FixedStatement mFixedStatement = null;
    /**
     * Set true in onStart and false in onStop, and cleared when the popup is shown, so the popup
     * appears at most once per start.
     */
    private boolean mScheduledPopup = false;


    /**
     * The attached activity must implement this interface, or onAttach throws; every event and
     * back request from this screen goes through it.
     */
    public interface OkrFixedStatementFragmentListener {
        void onFixedStatementEvent(FixedStatementEvent event);

        void onBackRequested();
    }

    private void applyUserInfo(UserInfoType info) {
    }

    /**
     * Needs mView and mActivity set, so it only runs from onCreateView. The list view is cast to
     * DoubleStickyHeaderListView, so the layout must use that class for R.id.listview.
     */
    private void initViews() {

        TextView titleView = (TextView) mView.findViewById(R.id.toolbar_title);
        titleView.setText(TITLE_STR);

        mListView = (ListView) mView.findViewById(R.id.listview);
        LinearLayout placeholderLayout = (LinearLayout) mView.findViewById(R.id.listview2);

        // The list view is given the placeholder layout and the return-to-top button.
        View returnTopBtn = mView.findViewById(R.id.return_top_btn);
        ((DoubleStickyHeaderListView) mListView).setLinearLayout(placeholderLayout);
        ((DoubleStickyHeaderListView) mListView).mTopView = returnTopBtn;

        // Register Adapter
        mAdapter = new FixedStatementAdapter(
                mActivity.getApplicationContext()
                , R.layout.list_item_fixed_statement_item
                , new ArrayList<>()
                , new FixedStatementAdapter.OnItemClickListener() {
            @Override
            public void onButtonClick(int resId) {
                // Each tap first calls showTapGuardDefault, then either forwards an event to the
                // activity or acts on the list here.
                showTapGuardDefault();
                switch (resId) {
                    case R.id.check_detail:
                        mFragmentListener.onFixedStatementEvent(FixedStatementEvent.CHECK_AMOUNT);
                        break;
                    case R.id.ato_revo_1:
                        mFragmentListener.onFixedStatementEvent(FixedStatementEvent.ATO_REVO_1);
                        break;
                    case R.id.ato_revo_2:
                        mFragmentListener.onFixedStatementEvent(FixedStatementEvent.ATO_REVO_2);
                        break;
                    case R.id.ato_revo_3:
                        mFragmentListener.onFixedStatementEvent(FixedStatementEvent.ATO_REVO_3);
                        break;
                    // Only rebinds the rows, because the adapter itself tracks which detail page
                    // is shown.
                    case R.id.detail_contents_before_btn:
                    case R.id.detail_contents_after_btn:
                        mAdapter.notifyDataSetChanged();
                        break;
                    // Forces a new layout pass so that the list picks up the changed height of
                    // this row.
                    case R.id.list_item_about_payment_contents_container:
                        mListView.requestLayout();
                        mListView.invalidate();
                        break;

                    // The three fixed buttons map to positions 0 to 2, which selectAmountym
                    // fetches with the cache enabled.
                    case R.id.month_0_btn:
                        selectAmountym(0);
                        break;
                    case R.id.month_1_btn:
                        selectAmountym(1);
                        break;
                    case R.id.month_2_btn:
                        selectAmountym(2);
                        break;

                    case R.id.month_n_btn:
                        openYmDialog();
                        break;

                    case R.id.over_max_text:
                        mFragmentListener.onBackRequested();
                        break;
                    case R.id.error_home_btn:
                        mFragmentListener.onFixedStatementEvent(FixedStatementEvent.CACHE_API_TOKEN_ERROR_STAT);
                        break;
                    // The error-row retry reloads the current month, or reloads the contract if
                    // none has arrived yet.
                    case R.id.error_body_btn:
                        reloadAmountym(mAmountymIndexNumber);
                        break;

                    default:
                        break;
                }
            }
        });

        // The adapter starts with an empty list; rows come from setFixedContract and
        // setFixedStatement.
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        // The year-month picker lives in the same layout and starts hidden until month_n_btn opens
        // it.
        View ymDialog = mView.findViewById(R.id.select_amountym_contents_container);
        ymDialog.setVisibility(View.GONE);
    }

    /**
     * The flag lets onBackPressed close the picker instead of popping the fragment.
     */
    private void openYmDialog() {
        mIsDispYmDialog = true;

        showYmSelectDialog(mFixedContract);
    }

    /**
     * Stores the contract, which month selection needs later, and passes it to the adapter.
     */
    private void showFixedContract(FixedContract fixedContract) {
        mFixedContract = fixedContract;
        mAdapter.setFixedContract(fixedContract);
        mAdapter.notifyDataSetChanged();
    }

    private void showFixedStatement(FixedStatement fixedStatement) {
        mFixedStatement = fixedStatement;
        mAdapter.setFixedStatement(fixedStatement);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Needs mFixedContract loaded and amountymIndex within its month list. The position and key
     * are stored before the request, so the statement response can be checked against them.
     */
    private void selectAmountym(int amountymIndex) {
        mAdapter.setAmountymIndex(amountymIndex);

        // Only positions 0 to 2, the ones with fixed buttons, may be served from the cache; picker
        // months (3 and above) are always fetched.
        boolean shouldUseCache = amountymIndex <= 2;
        mAmountymIndex = mFixedContract.getAmountymList().get(amountymIndex).getAmountymIndex();
        mAmountymIndexNumber = amountymIndex;

        requestFixedStatement(mContractIndex, mAmountymIndex, shouldUseCache);
    }

    /**
     * True while the year-month picker is visible.
     */
    private boolean mIsDispYmDialog = false;

    // 年月選択画面で指定の年月を表示する
    private void bindYearMonthPicker(final View ymDialog, final List<AmountymInfo> amountymList, String displayYear) {

        // 年が同じものを表示対象にする
        List<AmountymInfo> updateList = new ArrayList<>();

        // Example: the list holds years Y1, Y1, Y2, Y2, Y3 and Y2 is shown; the Y1 entries set
        // prev to Y1, the Y2 entries fill updateList, and the first Y3 sets next to Y3.
        String prevDisplayYear = "";
        String nextDisplayYear = "";
        boolean hasNext = false;
        boolean hasPrev = false;

        // The list runs from the oldest month to the newest. A different year before the shown
        // year's months enables prev, which goes to the last such year, the one just before; a
        // different year after them enables next, which goes to the first such year, the one just
        // after.
        int size = amountymList.size();
        for(int i = 0; i< size; i++) {
            AmountymInfo amountymInfo = amountymList.get(i);
            String currentYear = Str.extractYear(amountymInfo.getAmountymIndex());
            if (!currentYear.equals(displayYear)) {
                // 現状年が違う
                if (updateList.isEmpty()) {
                    // 表示年より前の年
                    hasPrev = true;
                    // This is overwritten on each earlier entry, so prev ends at the last
                    // differing year seen before the shown year.
                    prevDisplayYear = currentYear;
                } else if (!hasNext) {
                    // 表示年の直後の年
                    hasNext = true;
                    nextDisplayYear = currentYear;
                }
            } else {
                updateList.add(amountymInfo);
            }
        }

        // There are twelve month slots, so one year may hold at most twelve entries, or resIds[i]
        // goes out of range.
        int[] resIds = {R.id.ym_0, R.id.ym_1, R.id.ym_2, R.id.ym_3, R.id.ym_4, R.id.ym_5, R.id.ym_6, R.id.ym_7, R.id.ym_8, R.id.ym_9, R.id.ym_10, R.id.ym_11};

        // 月表示のリロードを一括で設定
        int next = updateList.size();
        for (int i = 0; i < next; i++) {
            final AmountymInfo info = updateList.get(i);
            TextView btn = (TextView) ymDialog.findViewById(resIds[i]);

            String month = Str.extractMonth(info.getAmountymIndex());
            String monthText = month + "月";
            btn.setText(monthText);
            btn.setVisibility(View.VISIBLE);

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTapGuardDefault();

                    // 選択した時は該当のamountymをもって、selectAmountym()に移譲する
                    final String amountymIndex = info.getAmountymIndex();
                    // The picker entry's key is mapped back to its position in the contract's own
                    // list, so selectAmountym gets a position that matches the adapter.
                    selectAmountymByKey(amountymIndex);
                    // ダイアログを閉じる
                    ymDialog.setVisibility(View.GONE);
                    mIsDispYmDialog = false;
                }
            });
        }

        // Unused slots are INVISIBLE, not GONE, so the grid keeps its twelve positions.
        for (; next < 12; next++) {
            TextView btn = (TextView) ymDialog.findViewById(resIds[next]);
            btn.setVisibility(View.INVISIBLE);
        }

        TextView ymText = (TextView) ymDialog.findViewById(R.id.ym_year_text);
        ymText.setText(displayYear);

        // Copied to final locals because the anonymous listeners below capture them.
        final String prevTargetYear = prevDisplayYear;
        final String nextTargetYear = nextDisplayYear;

        View ymPrevBtn = ymDialog.findViewById(R.id.ym_prev_btn);
        ymPrevBtn.setEnabled(hasPrev);
        // Prev and next rebind this same dialog for the other year, using the unchanged full list.
        ymPrevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // リロード
                bindYearMonthPicker(ymDialog, amountymList, prevTargetYear);
            }
        });

        View ymNextBtn = ymDialog.findViewById(R.id.ym_next_btn);
        ymNextBtn.setEnabled(hasNext);
        ymNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTapGuardDefault();
                // リロード
                bindYearMonthPicker(ymDialog, amountymList, nextTargetYear);
            }
        });
    }

    /**
     * Finds the position of key by a linear scan; if no entry matches, nothing is selected or
     * requested.
     */
    private void selectAmountymByKey(String key) {

        int index = 0;
        for (AmountymInfo info : mFixedContract.getAmountymList()) {
            // 選択できる年月
            if (key.equals(info.getAmountymIndex())) {
                selectAmountym(index);
                break;
            }
            index++;
        }
    }

    /**
     * Clearing mFixedStatement marks the month as not yet loaded; reloadData and onContractLoaded
     * check this.
     */
    private void requestFixedStatement(String contractIndex, String amountymIndex, boolean isUseCache) {
        showProgress();
        mFixedStatement = null;
        mUseCase.requestStatementData(contractIndex, amountymIndex, isUseCache);
    }
    /**
     * Same as requestFixedStatement, but goes through the use case's retry path.
     */
    private void retryFixedStatement(String contractIndex, String amountymIndex, boolean isUseCache) {
        showProgress();
        mFixedStatement = null;
        mUseCase.retryRequestData(contractIndex, amountymIndex, isUseCache);
    }

    private void requestFixedContract() {
        showProgress();
        mUseCase.requestData(mContractIndex);
    }

    /**
     * Header reload and the error-row retry both go through here with the current position.
     */
    private void reloadAmountym(int amountymIndex) {
        // Before the contract has loaded there is no month to reload; the contract is requested again.
        if (mFixedContract == null) {
            requestFixedContract();
            return;
        }
        // Same cache rule as selectAmountym: only positions 0 to 2 may use the cache.
        boolean shouldUseCache = amountymIndex <= 2;
        mAmountymIndex = mFixedContract.getAmountymList().get(amountymIndex).getAmountymIndex();
        mAmountymIndexNumber = amountymIndex;

        retryFixedStatement(mContractIndex, mAmountymIndex, shouldUseCache);
    }

    /**
     * Gets the use case's results once reloadData has registered it; registration is dropped again
     * when onPause releases the use case.
     */
    private OkrFixedStatementUseCase.OnUseCaseListener mListener = new OkrFixedStatementUseCase.OnUseCaseListener() {

        @Override
        public void onContractLoaded(FixedContract contract) {
            AppLog.log(TAG, "XXX onFixedContractData: " + contract.hasCommonError());
            AppLog.log(TAG, "XXX onFixedContractData P: " + contract.getPrimaryKeyValue());
            // A common error ends the load here. The progress dialog is closed and the error goes
            // to handleCacheApiError, which reports at most one error per reloadData.
            if (contract.hasCommonError()) {

                // リクエストエラー
                dismissProgress();
                CommonInfo commonInfo = contract.getCommon();
                handleCacheApiError(commonInfo);
                return;
            }

            // The contract's first month is read before the checks below and becomes the current
            // key when the position is 0.
            String displayAmountymIndex = contract.getFirstAmountym().getAmountymIndex();
            boolean hasSpecifyContract = false;

            // 指定の契約Idがrealmの契約一覧にあるか確認する
            if (!contract.hasNoContracts()) {
                // The requested contract must be in the returned contract list, or nothing is
                // shown.
                for (ContractInfo info : contract.getContractList()) {
                    if (mContractIndex.equals(info.getContractIndex())) {
                        hasSpecifyContract = true;
                        break;
                    }
                }
            }

            // With no matching contract, no contracts or no first month, only the progress dialog
            // is closed and the list stays as it was.
            if (!hasSpecifyContract || contract.hasNoContracts() || TextUtils.isEmpty(displayAmountymIndex)) {
                // 表示できる契約がない場合はプログレスを閉じるだけ
                dismissProgress();
                return;
            }

            showFixedContract(contract);
            // At position 0 the key becomes the contract's first month, which replaces any key
            // taken from the arguments, since onActivityCreated resets the position to 0.
            if (mAmountymIndexNumber == 0) {
                mAmountymIndex = displayAmountymIndex;
            }
            // Positions 1 and 2 only update the adapter here. Only position 3 or above requests a
            // statement, or shows the one already held.
            if (mAmountymIndexNumber != 0) {
                mAdapter.setAmountymIndex(mAmountymIndexNumber);


                // amountymIndex で直接指定された場合はそれを表示する
                if (mAmountymIndexNumber >= 3) {
                    if (mFixedStatement == null) {
                        selectAmountym(mAmountymIndexNumber);
                    } else {
                        dismissProgress();
                        showFixedStatement(mFixedStatement);
                    }
                }
            }
        }

        @Override
        public void onStatementLoaded(FixedStatement statement) {
            AppLog.log(TAG, "XXX onFixedStatementData: " + statement.hasCommonError());
            AppLog.log(TAG, "XXX onFixedStatementData P: " + statement.getPrimaryKeyValue());
            // Statements that arrive before any contract are dropped.
            if (mFixedContract == null) {
                // 契約情報がまだない場合は何もしない
                return;
            }

            // 現在指定中のidと一致するか比較する
            String contractIndex = statement.getPrimaryKeyHead();
            // Results for an earlier contract or month no longer match the current keys and are
            // dropped without closing the progress dialog.
            String amountymIndex = statement.getPrimaryKeyTail();

            if (!(mContractIndex.equals(contractIndex))) {
                return;
            }

            if (!(mAmountymIndex.equals(amountymIndex))) {
                return;
            }

            // From here on the statement belongs to the current selection, so loading is over.
            dismissProgress();

            if (statement.hasCommonError()) {
                // A realm error clears all queued requests and cached data. A server error or an
                // invalid request still shows the statement and then reports congestion. Any other
                // error only shows the statement.
                if (statement.getCommon() != null
                  && statement.getCommon().hasRealmError()) {
                    AppLog.log(TAG, "XXX isRealmError: ");
                    CommonInfo commonInfo = statement.getCommon();
                    handleRealmError(commonInfo);
                } else if (statement.getCommon() != null
                  && (statement.getCommon().isServerError()
                  || statement.getCommon().isInvalidRequest())) {

                    // とりあえずキャッシュを表示させておく
                    showFixedStatement(statement);

                    FixedStatementEvent.CACHE_API_NETWORK_CONGESTION_ERROR.setErrorArgs(TITLE_STR, POP_LEVEL);
                    mFragmentListener.onFixedStatementEvent(FixedStatementEvent.CACHE_API_NETWORK_CONGESTION_ERROR);

                } else {
                    // リクエストエラーだったときはキャッシュを表示させる
                    showFixedStatement(statement);
                }
                return;
            }

            // Uses the stored position, so mFixedContract must still hold that many months.
            String intendedAmountym = mFixedContract.getAmountymList().get(mAmountymIndexNumber).getAmountymIndex();
            String receivedAmountym = statement.getProcessDate();

            // The check only runs when the key has 6 characters and the process date has 8.
            // Example: key "abcdef" with a date starting "abcdeg" raises the mismatch event and
            // shows nothing; a 7-character key skips the check and shows the statement.
            if (!TextUtils.isEmpty(intendedAmountym) && !TextUtils.isEmpty(receivedAmountym)
                    && intendedAmountym.length() == 6 && receivedAmountym.length() == 8
                    && !intendedAmountym.equals(receivedAmountym.substring(0, 6))) {
                // 差がある
                FixedStatementEvent.CACHE_API_AMOUNTYM_MISMATCH.setErrorArgs(TITLE_STR, POP_LEVEL);
                mFragmentListener.onFixedStatementEvent(FixedStatementEvent.CACHE_API_AMOUNTYM_MISMATCH);
                return;
            }

            showFixedStatement(statement);
            // smoothScrollBy(0, 0) stops any fling in progress, so setSelection(0) does put the
            // new statement at the top.
            mListView.smoothScrollBy(0, 0);
            mListView.setSelection(0);

            // The first successful statement after a start shows the popup and clears the flag.
            if (mScheduledPopup) {
                mScheduledPopup = false;
                RtoasterManager.INSTANCE.presentRecommendPopup("popup_fixedcontract", mView, mActivity);
            }
        }
    };


    /**
     * Empties the request queue before clearing the cache, so no queued request runs against data
     * that has just been cleared.
     */
    private synchronized void handleRealmError(CommonInfo commonInfo) {
        AppLog.log(TAG, "XXX cacheApiRealmError: ");
        mUseCase.clearWholeRequestQueue();
        mUseCase.clearWholeCache(true);
        FixedStatementEvent.CACHE_API_REALM_ERROR.setErrorArgs(TITLE_STR, 0);
        mFragmentListener.onFixedStatementEvent(FixedStatementEvent.CACHE_API_REALM_ERROR);
    }

    /**
     * The contract's month list is copied in reverse order. Its first three entries, which have
     * their own buttons, are dropped, and the picker opens on the year of its fourth entry.
     */
    private void showYmSelectDialog(FixedContract fixedContract) {

        final View ymDialog = mView.findViewById(R.id.select_amountym_contents_container);
        ymDialog.setVisibility(View.VISIBLE);

        // 閉じるボタンで閉じる
        final View closeBtn = ymDialog.findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ymDialog.setVisibility(View.GONE);
                mIsDispYmDialog = false;
            }
        });

        List<AmountymInfo> amountymList = new ArrayList<>();
        for (AmountymInfo info : mFixedContract.getAmountymList()) {
            amountymList.add(0, info);
        }
        // 末尾の3件を除く
        int size = amountymList.size();
        // Each call removes the current last element: after the first removal the last index is
        // size-2, and then size-3. The contract's list must therefore hold at least four months.
        amountymList.remove(size - 1);
        amountymList.remove(size - 2);
        amountymList.remove(size - 3);

        // After three removals, size-4 is the last index. Example: the contract list A0..A5
        // reverses to A5..A0, trims to A5, A4, A3, and index 2 gives A3.
        String lastAmountym = amountymList.get(size - 4).getAmountymIndex();
        String defaultYear = Str.extractYear(lastAmountym);

        bindYearMonthPicker(ymDialog, amountymList, defaultYear);
    }


    private void showProgress() {
        // A new dialog is created only when none is showing, so repeated requests do not stack
        // dialogs.
        if (mProgress == null || mProgress.getDialog() == null || !mProgress.getDialog().isShowing()) {
            mProgress = new OkrApiProgressDialog();
            mProgress.show(mActivity.getFragmentManager(), OkrApiProgressDialog.TAG);
        }
    }

    /**
     * Nulling the field lets the next showProgress create a fresh dialog.
     */
    private void dismissProgress() {
        if (mProgress != null) {
            mProgress.dismiss();
            mProgress = null;
        }
    }

    /**
     * mIsDialogErroring allows only one error report until reloadData() resets it.
     */
    private synchronized void handleCacheApiError(CommonInfo commonInfo) {
        // The first error since the last reloadData sets the flag; every later error returns early
        // without a dialog.
        AppLog.log(TAG, "XXX cacheApiError: " + (commonInfo != null ? commonInfo.getHttpStatusCode() : null));
        if (mIsDialogErroring) {
            return;
        }
        mIsDialogErroring = true;
        // If commonInfo is null, or is neither a server error nor an invalid request, it reports
        // an invalid token, opens a body-error screen for an invalid error code, or otherwise a
        // network error. Server errors and invalid requests report congestion.
        if (commonInfo == null || !commonInfo.isServerError() && !commonInfo.isInvalidRequest()) {

            if (commonInfo != null && commonInfo.hasInvalidToken()) {

                FixedStatementEvent.CACHE_API_TOKEN_ERROR.setErrorArgs(TITLE_STR, POP_LEVEL);
                mFragmentListener.onFixedStatementEvent(FixedStatementEvent.CACHE_API_TOKEN_ERROR);
            } else if (commonInfo != null && commonInfo.hasInvalidErrorCode()) {

                // This case replaces the main container with the error fragment instead of sending
                // an event to the activity.
                FragmentManager fm = mActivity.getFragmentManager();
                Bundle args = new Bundle();

                args.putString("key.arguments.error.title", "ご利用明細照会（確定分）");
                args.putInt("key.arguments.error.pop_level", POP_LEVEL);

                OkrApiBodyErrorFragment fragment = new OkrApiBodyErrorFragment();
                fragment.setArguments(args);

                Utility.beginFragmentTransaction(fm)
                        .replace(R.id.container, fragment, OkrApiBodyErrorFragment.TAG)
                        .commit();
            } else {
                FixedStatementEvent.CACHE_API_NETWORK_ERROR_ADD.setErrorArgs(TITLE_STR, POP_LEVEL);
                mFragmentListener.onFixedStatementEvent(FixedStatementEvent.CACHE_API_NETWORK_ERROR_ADD);
            }
        } else {
            FixedStatementEvent.CACHE_API_NETWORK_CONGESTION_ERROR.setErrorArgs(TITLE_STR, POP_LEVEL);
            mFragmentListener.onFixedStatementEvent(FixedStatementEvent.CACHE_API_NETWORK_CONGESTION_ERROR);
        }
    }
    /**
     * Handles the return-to-top button, which is wired in onActivityCreated.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View view) {

            if (view == null)
                return;

            showTapGuardDefault();

            if (view.getId() == R.id.return_top_btn) {

                // Stops the current fling, so the position read next is stable.
                mListView.smoothScrollBy(0, 0);
                int first = mListView.getFirstVisiblePosition();

                // When row 5 or an earlier one is on top, the list scrolls smoothly. Example: at
                // row 40 it jumps to row 5 and, 200 ms later, animates the last five rows.
                if (first <= 5) {
                    // 6以内の時には、スクロールするものは短いので
                    // 直接移動させる
                    mListView.smoothScrollToPosition(0);
                } else {

                    // 一旦適切な位置まで移動させる
                    mListView.setSelection(5);

                    // なめらかに0まで移動させる
                    view.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mListView.smoothScrollToPosition(0);
                        }
                    }, 200);
                }
            }
        }
    };

    /**
     * Releasing the use case here pairs with registerListeners in reloadData on the next resume.
     */
    @Override
    public void onPause() {
        mUseCase.release();
        super.onPause();
    }


    /**
     * An open picker takes the back press first; only when it is closed does back pop the
     * fragment.
     */
    @Override
    public void onBackPressed() {
        if (mIsDispYmDialog) {
            View ymDialog = mView.findViewById(R.id.select_amountym_contents_container);
            ymDialog.setVisibility(View.GONE);
            mIsDispYmDialog = false;
        } else {
            FragmentManager fm = mActivity.getFragmentManager();
            fm.popBackStack();
        }
    }

    /**
     * Runs from onResume unless the passcode screen is showing; until it runs, no listener is
     * registered and nothing is requested.
     */
    @Override
    public void reloadData() {
        mIsDialogErroring = false;
        mUseCase.registerListeners(mListener);

        AppLog.log(TAG, "XXX onResume " + mIsOnCreateView + ", " + mFixedContract);
        AppLog.log(TAG, "XXX onResume " + mFixedStatement);
        AppLog.log(TAG, "XXX onResume AmIdx " + mAmountymIndexNumber);
        // After a fresh view, or with no contract, the load starts from the contract. Otherwise a
        // held contract without a statement is shown again and its month is requested again, and a
        // held statement is only followed by the popup.
        if (mIsOnCreateView || mFixedContract == null) {
            mIsOnCreateView = false;
            requestFixedContract();
        } else {
            if (mFixedStatement == null) {
                showFixedContract(mFixedContract);
                selectAmountym(mAmountymIndexNumber);
            } else {
                if (mScheduledPopup) {
                    mScheduledPopup = false;
                    RtoasterManager.INSTANCE.presentRecommendPopup("popup_fixedcontract", mView, mActivity);
                }
            }
        }
    }


    /**
     * Needs mView, so it relies on onCreateView having run first, as the fragment lifecycle orders
     * it.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ImageView backBtn = (ImageView) mView.findViewById(R.id.toolbar_nav);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTapGuardDefault();
                mFragmentListener.onFixedStatementEvent(FixedStatementEvent.BACK);
            }
        });

        mHeaderReload = mView.findViewById(R.id.toolbar_reload);
        mHeaderReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTapGuardDefault();
                App.logEvent(
                        R.string.ga_event_fixed_details_inquiry,
                        R.string.ga_event_action_tap,
                        R.string.ga_event_label_update);
                reloadAmountym(mAmountymIndexNumber);
            }
        });
        mHeaderReload.setVisibility(View.VISIBLE);

        // Fields that already hold a value win over the arguments, so a contract or month chosen
        // earlier survives when the view is recreated.
        if (getArguments() != null) {
            String contractIndex = getArguments().getString(KEY_ARGUMENTS_CONTRACT_INDEX);
            if (!TextUtils.isEmpty(contractIndex) && TextUtils.isEmpty(mContractIndex)) {
                mContractIndex = contractIndex;
            }
            String amountymIndex = getArguments().getString(KEY_ARGUMENTS_AMOUNTYM_INDEX);
            if (!TextUtils.isEmpty(amountymIndex) && TextUtils.isEmpty(mAmountymIndex)) {
                mAmountymIndex = amountymIndex;
                // The position is reset to 0, so onContractLoaded treats the first month as
                // current.
                mAmountymIndexNumber = 0;
            }
        }

        applyUserInfo(App.getInstance().userInfo);

        View returnTopBtn = mView.findViewById(R.id.return_top_btn);
        returnTopBtn.setOnClickListener(mOnClickListener);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast, because every event and back request goes through this listener.
        if (!(activity instanceof OkrFixedStatementFragmentListener)) {
            throw new UnsupportedOperationException(TAG + ":Listener is not Implementation.");
        }
        mFragmentListener = (OkrFixedStatementFragmentListener) activity;
        mActivity = activity;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The use case is built once per fragment instance from the saved state, and it outlives
        // view recreation.
        mUseCase = new OkrFixedStatementUseCase(savedInstanceState, getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Tells the next reloadData to fetch the contract again for the new view.
        mIsOnCreateView = true;
        mView = inflater.inflate(R.layout.fragment_fixed_statement, container, false);
        initViews();
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Skipped while the passcode screen is showing, so no request starts behind it.
        if (!isPasscodeShowing()) {
            reloadData();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Arms the popup for this start; the first loaded statement or the next reloadData shows
        // it.
        mScheduledPopup = true;
        RtoasterManager.INSTANCE.trackScreen("fixedcontract_screen");
        App.logScreenView(getString(R.string.ga_screen_fixed_statement));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Disarms the popup so that a response arriving after stop cannot show it.
        mScheduledPopup = false;
        RtoasterManager.INSTANCE.disposeRtoaster();
    }
}
