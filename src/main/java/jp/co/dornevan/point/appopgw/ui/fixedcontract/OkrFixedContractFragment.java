/*
 * Loads a contract list through FixedContractRepository, then asks FixedStatementRepository for
 * every contract's statement for one month. Each answer fills its adapter row. Both repositories
 * are singletons with one listener each: reloadData installs this fragment's listeners and onPause
 * removes them, so the next resume has to request again. mFixedContract and mFirstAmountym are
 * shared by both callbacks and the retry path, and the statement callback ignores everything until
 * the contract callback has set them. A realm error wipes the request queues and cache; other API
 * errors go to the host once per reload.
 */
package jp.co.dornevan.point.appopgw.ui.fixedcontract;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.dornevan.point.appopgw.R;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.CommonInfo;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.ContractInfo;
import jp.co.dornevan.point.appopgw.repository.Entity.FixedContract;
import jp.co.dornevan.point.appopgw.repository.Entity.FixedStatement;
import jp.co.dornevan.point.appopgw.repository.FixedContractRepository;
import jp.co.dornevan.point.appopgw.repository.FixedStatementRepository;
import jp.co.dornevan.point.appopgw.repository.IndicatorRepository;
import jp.co.dornevan.point.appopgw.ui.base.OkrApiBaseFragment;
import jp.co.dornevan.point.appopgw.ui.base.OkrBaseUseCase;
import jp.co.dornevan.point.appopgw.ui.fixedstatement.FixedStatementEvent;
import jp.co.dornevan.point.appopgw.ui.fixedstatement.OkrFixedStatementFragment;
import jp.co.dornevan.point.appopgw.utils.AppLog;
import jp.co.dornevan.point.appopgw.utils.Str;
import jp.co.dornevan.point.appopgw.utils.Utility;
import jp.co.dornevan.point.appopgw.utils.ViewUtils;

/**
 * Shows each fixed contract with the payment total of its first month and a header total; the
 * statements load per contract after the contract list arrives. A row opens the fixed statement
 * screen for that contract. The twin of OkrUnFixedContractFragment; its events go through the
 * host's OkrFixedStatementFragmentListener.
 */
public class OkrFixedContractFragment extends OkrApiBaseFragment {
    private final String TITLE_STR = "契約リスト";
    /**
     * Sent with every API error event along with the title; the realm error sends 0 instead.
     */
    private final int POP_LEVEL = 1;

    /**
     * Set by the first API error and reset only in reloadData, so several statements failing
     * together raise one error event.
     */
    private boolean mIsDialogErroring = false;
    /**
     * True from inflating a new view until the next reloadData, forcing a full contract reload for
     * that view.
     */
    private boolean mIsOnCreateView = false;

    private final OkrBaseUseCase mUseCase = new OkrBaseUseCase();

    private FixedContractAdapter mAdapter;
    private View mHeaderView;
    /**
     * Kept across onCreateView calls, so returning to this screen reuses the same rows and header.
     */
    private View mView = null;

    /**
     * Set in onAttach; all navigation and error events go through it.
     */
    private OkrFixedStatementFragment.OkrFixedStatementFragmentListener mFragmentListener = null;
    private Activity mActivity = null;

    /**
     * Last contract list that loaded without error. While it is null, statement answers are
     * ignored and reloadData does a full reload.
     */
    private FixedContract mFixedContract = null;
    /** The first month's key; every row's statement is loaded for it. */
    private String mFirstAmountym = "";

    private FixedContractRepository.OnFixedContractRepositoryListener mContractListener =
            new FixedContractRepository.OnFixedContractRepositoryListener() {
        @Override
        public void onFixedContractLoaded(FixedContract contract) {
            // Answers that arrive after the activity has gone are dropped without touching any
            // view.
            if (mActivity == null || mActivity.isFinishing()) return;

            // A common error on the contract list affects the whole screen; the rows are left as
            // they were.
            if (contract.hasCommonError()) {
                CommonInfo info = contract.getCommon();
                if (info != null && info.hasRealmError()) {
                    handleRealmError();
                } else {
                    handleApiError(info);
                }
                return;
            }

            mFixedContract = contract;
            mFirstAmountym = contract.hasNoAmountyms() ? "" : contract.getFirstAmountym().getAmountymIndex();
            // In both cases the header shows the message instead of the total, no rows are added
            // and no statements are requested.
            if (contract.hasNoContracts() || TextUtils.isEmpty(mFirstAmountym)) {
                TextView errorText = (TextView) mHeaderView.findViewById(R.id.header_error_text);
                errorText.setText("ご確認いただけるカード契約がございません。");
                errorText.setVisibility(View.VISIBLE);
                mHeaderView.findViewById(R.id.header_total_contents_container).setVisibility(View.GONE);
                return;
            }

            mHeaderView.findViewById(R.id.header_error_text).setVisibility(View.GONE);
            mHeaderView.findViewById(R.id.header_total_contents_container).setVisibility(View.VISIBLE);
            ((TextView) mHeaderView.findViewById(R.id.payment_total_text)).setText("-");
            // Clearing before refilling makes a repeated contract answer replace the rows instead
            // of appending to them; the header total was reset to "-" just above.
            mAdapter.clear();
            for (ContractInfo c : contract.getContractList()) {
                // Null entries are skipped, so there can be fewer rows than list entries.
                if (c == null) continue;
                // Every row starts unloaded and error-free; rows stay disabled until their
                // statement arrives.
                c.status = false;
                c.error = false;
                // The month key travels with the row, because onItemClick hands it to the
                // statement screen.
                c.amountymIndex = mFirstAmountym;
                mAdapter.add(c);
            }
            mAdapter.notifyDataSetChanged();
            // Statements are requested only after every row exists, since updateStatement ignores
            // indexes that have no row.
            requestStatements();
        }
    };

    private FixedStatementRepository.OnFixedStatementRepositoryListener mStatementListener =
            new FixedStatementRepository.OnFixedStatementRepositoryListener() {
        @Override
        public void onFixedStatementLoaded(FixedStatement statement) {
            if (mActivity == null || mActivity.isFinishing()) return;
            // Statements of other months (the statement screen's pages) are not rows here.
            if (mFixedContract == null || !mFirstAmountym.equals(statement.getPrimaryKeyTail())) return;

            // The key head is the contract index, which the adapter uses to find the row.
            String contractIndex = statement.getPrimaryKeyHead();
            if (statement.hasCommonError()) {
                CommonInfo info = statement.getCommon();
                if (info != null && info.hasRealmError()) {
                    handleRealmError();
                } else if (info == null || info.hasInvalidToken()) {
                    handleApiError(info);
                } else {
                    mAdapter.setItemError(contractIndex, true);
                    mAdapter.notifyDataSetChanged();
                }
                return;
            }
            // A statement without payment info stores an empty total; parsing it fails in
            // calculateTotal, so the header stays "-".
            String total = statement.getPaymentInfo() != null ? statement.getPaymentInfo().getPaymentTotal() : "";
            mAdapter.updateStatement(contractIndex, total);
            ((TextView) mHeaderView.findViewById(R.id.payment_total_text)).setText(mAdapter.calculateTotal());
            mAdapter.notifyDataSetChanged();
        }
    };

    private void requestStatements() {
        // Walks the stored list, not the adapter, and skips null contracts and those without an
        // index. Both callers guarantee mFixedContract is set.
        for (ContractInfo c : mFixedContract.getContractList()) {
            if (c == null || TextUtils.isEmpty(c.getContractIndex())) continue;
            // One request per contract, all for the same month; the answers come back one by one
            // through mStatementListener.
            FixedStatementRepository.INSTANCE.loadFixedStatement(c.getContractIndex(), mFirstAmountym);
        }
    }

    private void initViews() {
        ((TextView) mView.findViewById(R.id.toolbar_title)).setText(TITLE_STR);

        ListView listView = (ListView) mView.findViewById(R.id.listview);
        // The header is a view of the fragment layout found by id, not a list header view.
        mHeaderView = mView.findViewById(R.id.list_item_unfixed_contract_header);
        mHeaderView.findViewById(R.id.header_error_text).setVisibility(View.GONE);
        mAdapter = new FixedContractAdapter(mActivity.getApplicationContext());
        listView.setAdapter(mAdapter);
    }

    private void onItemClick(ContractInfo c, boolean retry) {
        showTapGuardDefault();
        if (retry) {
            // Retry clears the row's error first, so the row is redrawn without the retry button.
            // It then removes the stored statement for that contract and month before loading it
            // again.
            mAdapter.setItemError(c.getContractIndex(), false);
            mAdapter.notifyDataSetChanged();
            FixedStatementRepository.INSTANCE.removeStatement(c.getContractIndex(), mFirstAmountym);
            FixedStatementRepository.INSTANCE.loadFixedStatement(c.getContractIndex(), mFirstAmountym);
            return;
        }
        // The statement screen accepts only statements of the month given here, and pops two
        // levels (itself and this list) on errors.
        Bundle bundle = new Bundle();
        bundle.putString(OkrFixedStatementFragment.KEY_ARGUMENTS_CONTRACT_INDEX, c.getContractIndex());
        bundle.putString(OkrFixedStatementFragment.KEY_ARGUMENTS_AMOUNTYM_INDEX, c.amountymIndex);
        OkrFixedStatementFragment frag = new OkrFixedStatementFragment();
        frag.setArguments(bundle);
        // Adding to the back stack lets Back return here. The kept view and rows then show again,
        // and onResume only requests statements anew.
        Utility.beginFragmentTransaction(mActivity.getFragmentManager())
                .replace(R.id.container, frag, OkrFixedStatementFragment.TAG)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit();
    }

    private synchronized void handleApiError(CommonInfo info) {
        AppLog.log(TAG, "XXX cacheApiError: " + (info != null ? info.getHttpStatusCode() : null));
        // Only the first error after each reloadData() is shown.
        if (mIsDialogErroring) return;
        mIsDialogErroring = true;

        // Server errors and invalid requests map to the congestion event and an invalid token to
        // the token event. Anything else, a null info included, maps to the generic network event.
        if (info != null && (info.isServerError() || info.isInvalidRequest())) {
            // The event constants are shared objects, so their error arguments are set just before
            // each send.
            FixedStatementEvent.CACHE_API_NETWORK_CONGESTION_ERROR.setErrorArgs(TITLE_STR, POP_LEVEL);
            mFragmentListener.onFixedStatementEvent(FixedStatementEvent.CACHE_API_NETWORK_CONGESTION_ERROR);
        } else if (info != null && info.hasInvalidToken()) {
            FixedStatementEvent.CACHE_API_TOKEN_ERROR.setErrorArgs(TITLE_STR, POP_LEVEL);
            mFragmentListener.onFixedStatementEvent(FixedStatementEvent.CACHE_API_TOKEN_ERROR);
        } else {
            FixedStatementEvent.CACHE_API_NETWORK_ERROR_ADD.setErrorArgs(TITLE_STR, POP_LEVEL);
            mFragmentListener.onFixedStatementEvent(FixedStatementEvent.CACHE_API_NETWORK_ERROR_ADD);
        }
    }

    private synchronized void handleRealmError() {
        // Clears every queued request and the whole cache before telling the host. This path does
        // not check mIsDialogErroring, so each realm-error answer repeats it.
        mUseCase.clearWholeRequestQueue();
        mUseCase.clearWholeCache(true);
        FixedStatementEvent.CACHE_API_REALM_ERROR.setErrorArgs(TITLE_STR, 0);
        mFragmentListener.onFixedStatementEvent(FixedStatementEvent.CACHE_API_REALM_ERROR);
    }

    @Override
    public void reloadData() {
        // The toolbar indicator is attached here and detached in onPause.
        IndicatorRepository.INSTANCE.setView(mView.findViewById(R.id.toolbar_progress));
        IndicatorRepository.INSTANCE.refreshIndicator();

        // Reset so that the first error of this reload is shown again.
        mIsDialogErroring = false;
        // Installed on every reload because onPause removes them.
        FixedContractRepository.INSTANCE.setListener(mContractListener);
        FixedStatementRepository.INSTANCE.setListener(mStatementListener);

        // A new view or no stored contract list means a full reload; otherwise only the
        // statements for the known contracts are requested again.
        if (mIsOnCreateView || mFixedContract == null) {
            mIsOnCreateView = false;
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
            FixedContractRepository.INSTANCE.refresh();
            return;
        }
        // Rows keep their previous totals on screen while their statements are requested again.
        requestStatements();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This screen offers no reload button.
        mView.findViewById(R.id.toolbar_reload).setVisibility(View.GONE);
        ((ImageView) mView.findViewById(R.id.toolbar_nav)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTapGuardDefault();
                mFragmentListener.onFixedStatementEvent(FixedStatementEvent.BACK);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host without the listener fails at attach instead of at the first event.
        if (activity instanceof OkrFixedStatementFragment.OkrFixedStatementFragmentListener) {
            this.mFragmentListener = (OkrFixedStatementFragment.OkrFixedStatementFragmentListener) activity;
        } else {
            throw new UnsupportedOperationException(TAG + ":Listener is not Implementation.");
        }
        this.mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is inflated once and reused, so the rows survive going back to this screen.
        if (mView == null) {
            mIsOnCreateView = true;
            // Uses the layout and row ids named for the unfixed screen.
            mView = inflater.inflate(R.layout.fragment_unfixed_contract, container, false);
            initViews();
        }
        return mView;
    }

    @Override
    public void onPause() {
        // Removing the indicator view and both listeners keeps callbacks off this fragment's views
        // while it is not resumed.
        IndicatorRepository.INSTANCE.setView(null);
        FixedStatementRepository.INSTANCE.setListener(null);
        FixedContractRepository.INSTANCE.setListener(null);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // No reload while the passcode screen is over this one.
        if (isPasscodeShowing()) return;

        reloadData();
    }

    /**
     * One row per contract: its name and the payment total of the first month; a failed row
     * offers a retry.
     */
    private class FixedContractAdapter extends ArrayAdapter<ContractInfo> {
        private final LayoutInflater mInflater;
        /**
         * Maps a contract index to the raw total string of its statement. ArrayAdapter.clear does
         * not touch it, so a reloaded row shows its last total until the new one arrives.
         */
        private final Map<String, String> mTotals = new HashMap<>();

        FixedContractAdapter(Context context) {
            super(context, R.layout.list_item_unfixed_contract_item, new ArrayList<ContractInfo>());
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Linear search where the first match wins, so with duplicate indexes only the first row
         * is ever updated.
         */
        private ContractInfo findItem(String contractIndex) {
            for (int i = 0; i < getCount(); i++) {
                if (contractIndex.equals(getItem(i).getContractIndex())) {
                    return getItem(i);
                }
            }
            return null;
        }

        /**
         * Marks the row loaded and error-free; an unknown index is ignored.
         */
        void updateStatement(String contractIndex, String total) {
            ContractInfo c = findItem(contractIndex);
            if (c == null) return;
            c.status = true;
            c.error = false;
            mTotals.put(contractIndex, total);
        }

        void setItemError(String contractIndex, boolean error) {
            ContractInfo c = findItem(contractIndex);
            if (c == null) return;
            c.error = error;
        }

        /** Sums the rows' totals; any row without a numeric total gives "-". */
        String calculateTotal() {
            // Example: totals "1200" and "800" sum to 2000, which is then formatted. If any row's
            // total is empty, missing or not numeric, the result is "-", and no rows at all gives
            // a formatted 0.
            int total = 0;
            for (int i = 0; i < getCount(); i++) {
                try {
                    // parseInt throws NumberFormatException for a null string too, so a row whose
                    // statement has not arrived also yields "-".
                    total += Integer.parseInt(mTotals.get(getItem(i).getContractIndex()));
                } catch (NumberFormatException nfe) {
                    return "-";
                }
            }
            return Str.formatThousands(total);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every view property below is set on each call, not only when a
            // row is first inflated.
            final ContractInfo c = getItem(position);
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_unfixed_contract_item, parent, false);
                ViewUtils.disableMotionSplitting(convertView);
            }
            ((TextView) convertView.findViewById(R.id.statement_name)).setText(c.getContractName());
            ((TextView) convertView.findViewById(R.id.planned_payment_text)).setText(
                    Str.formatNumberOrDash(mTotals.get(c.getContractIndex())));

            // A row is clickable only when its statement has loaded without error.
            boolean enabled = c.status && !c.error;
            View disabledView = convertView.findViewById(R.id.statement_disable);
            disabledView.setEnabled(enabled);
            disabledView.setAlpha(enabled ? 1.0f : 0.5f);
            // A null listener is set explicitly so that a recycled view does not keep the click
            // listener of another row.
            disabledView.setOnClickListener(enabled ? new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(c, false);
                }
            } : null);

            View errorContainer = convertView.findViewById(R.id.list_item_error_contents_container);
            // An error row is never enabled, by the rule above, and shows its retry button
            // instead.
            if (c.error) {
                errorContainer.setVisibility(View.VISIBLE);
                ((TextView) convertView.findViewById(R.id.statement_error)).setText(c.getContractName() + " の明細取得に失敗しました。");
                convertView.findViewById(R.id.retry_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClick(c, true);
                    }
                });
            } else {
                errorContainer.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public boolean isEnabled(int position) {
            // Uses status alone, so the list's own enabled state ignores errors; taps go only
            // through the listeners set in getView.
            return getItem(position).status;
        }
    }
}
