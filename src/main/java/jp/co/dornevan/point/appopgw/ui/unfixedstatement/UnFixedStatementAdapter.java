/*
 * Shows an unsettled card statement in a sticky-header list as four fixed header rows, one row per
 * payment detail, and a closing footer row. setUnFixedStatement fills the base list in its
 * original order. It also builds mSortTable, which holds three index orders: original, by amount
 * and by user. getView maps each item position through the row picked by mSortOrder, so sorting
 * never reorders the list itself. The header binders read the contract and statement to decide
 * which sections appear. The sort spinner and the expand toggles write adapter or item state that
 * later binds read back. Taps on several child views are passed to the OnItemClickListener as the
 * tapped view's id.
 */
package jp.co.dornevan.point.appopgw.ui.unfixedstatement;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.kenber.view.DoubleStickHeadersListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.dornevan.point.appopgw.R;
import jp.co.dornevan.point.appopgw.app.App;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.UnContractInfo;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.UnPaymentDetail;
import jp.co.dornevan.point.appopgw.repository.Entity.UnFixedContract;
import jp.co.dornevan.point.appopgw.repository.Entity.UnFixedStatement;
import jp.co.dornevan.point.appopgw.ui.fixedstatement.FixedStatementAdapter;
import jp.co.dornevan.point.appopgw.utils.AppLog;
import jp.co.dornevan.point.appopgw.utils.ExpandAnimator;
import jp.co.dornevan.point.appopgw.utils.Str;
import jp.co.dornevan.point.appopgw.utils.ViewUtils;

/**
 * Item positions are offset by the four headers, so item index i sits at position i + 4, and the
 * last position is always the footer.
 */
public class UnFixedStatementAdapter
        extends ArrayAdapter<UnPaymentDetail>
        implements DoubleStickHeadersListAdapter {
    public static final String TAG = "UnFixedStatementAdapter";

    /** アイテムビュー種類カウント */
    private static final int LIST_ITEM_TYPE_COUNT = 6;

    /** ListViewのアイテムビュー種類：ヘッダ0 */
    private static final int LIST_ITEM_TYPE_HEADER_0 = 0;

    /** ListViewのアイテムビュー種類：ヘッダ1 */
    private static final int LIST_ITEM_TYPE_HEADER_1 = 1;

    /** ListViewのアイテムビュー種類：ヘッダ2 */
    private static final int LIST_ITEM_TYPE_HEADER_2 = 2;

    /** ListViewのアイテムビュー種類：ヘッダ3 */
    private static final int LIST_ITEM_TYPE_HEADER_3 = 3;

    /** ListViewのアイテムビュー種類：フッタ */
    private static final int LIST_ITEM_TYPE_FOOTER = 4;

    /** ListViewのアイテムビュー種類：アイテム */
    private static final int LIST_ITEM_TYPE_NORMAL = 5;

    /**
     * Inflater reused by every binder; header and footer layouts are fixed, only item rows use
     * mResource.
     */
    private final LayoutInflater mInflater;
    /**
     * Layout inflated for payment item rows only.
     */
    private final int mResource;
    /**
     * Used only to find the card name in headers 0 and 2, by matching targetContractIndex against
     * each contract info.
     */
    private UnFixedContract mUnFixedContract;
    /**
     * Null means no statement yet; every header then hides its content sections.
     */
    private UnFixedStatement mUnFixedStatement;

    private int mAmountymIndex = 0;

    /**
     * Row of mSortTable in use: 0 is original order, 1 is by amount, 2 is by user, matching the
     * spinner entry positions.
     */
    private int mSortOrder = 0;
    private boolean mIsDetailOpen = false;
    /**
     * Whether the account sub-panel in header 2 is expanded; kept here so a rebound or recycled
     * header restores it.
     */
    private boolean mIsAccountOpen = false;
    private boolean mIsPaymentOpen = false;
    /**
     * Three rows, each a permutation of item indices 0..n-1. For prices 500, 2000, 1000, row 1 is
     * {1, 2, 0}.
     */
    private int[][] mSortTable;

    private OnItemClickListener mItemClickListener;

    /**
     * Shared by several child views; it passes on only the view id, so the receiver tells taps
     * apart by id. With no listener set, taps do nothing.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(v.getId());
            }
        }
    };


    /**
     * Constructor
     * @param context the current context
     * @param resource the layout resource used to display each payment item
     * @param objects The fixed data array, should not be null
     */
    public UnFixedStatementAdapter(Context context,
                                   int resource,
                                   List<UnPaymentDetail> objects,
                                   OnItemClickListener itemClickListener) {
        // ArrayAdapter keeps the given list as its backing list, so the clear() and addAll() calls
        // in the setters act on it.
        super(context, resource, objects);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mResource = resource;
        mItemClickListener = itemClickListener;
        // Starts with an empty contract and no statement, so only the four headers and the footer
        // are listed until a statement is set.
        setUnFixedContract(new UnFixedContract());
        setUnFixedStatement(null);
    }

    @Override
    public int a(final int position) {
        if (position == LIST_ITEM_TYPE_HEADER_1) {
            return LIST_ITEM_TYPE_HEADER_0;
        } else if (position == LIST_ITEM_TYPE_HEADER_3) {
            return LIST_ITEM_TYPE_HEADER_1;
        } else {
            return LIST_ITEM_TYPE_HEADER_2;
        }
    }

    /**
     * Replaces the contract and empties the item list; the statement, mSortTable and mSortOrder
     * are left as they were.
     */
    public void setUnFixedContract(UnFixedContract unFixedContract) {
        mUnFixedContract = unFixedContract;

        clear();
    }

    public void setUnFixedStatement(UnFixedStatement unFixedStatement) {
        // Replaces the statement, empties the items, and for a non-empty list re-adds them and
        // rebuilds the sort tables; all view state is reset at the end.
        mUnFixedStatement = unFixedStatement;

        clear();

        if (mUnFixedStatement != null) {
            if (!mUnFixedStatement.isPaymentDetailListEmpty()) {
                for (UnPaymentDetail unPaymentDetail : mUnFixedStatement.getPaymentDetailList()) {
                    // isOpen lives on each detail object, so resetting it makes every row start
                    // collapsed. Toggles then persist across scrolling for this statement.
                    unPaymentDetail.isOpen = false;
                }

                // Items are added in their original order; the amount and user orders exist only
                // as index tables.
                addAll(mUnFixedStatement.getPaymentDetailList());


                int totalItemCount = mUnFixedStatement.getPaymentDetailList().size();

                // Allocated only for a non-empty list; for a null or empty statement the previous
                // table is kept but no item row reads it.
                mSortTable = new int[3][totalItemCount];

                List<Object> amountOrder = new ArrayList<Object>();
                List<Object> userOrder = new ArrayList<Object>();

                for (int index = 0; index < totalItemCount; index++) {
                    mSortTable[0][index] = index;

                    // The indices themselves are sorted, not the details, so each sorted list
                    // gives positions into the original order.
                    amountOrder.add(new Integer(index));
                    userOrder.add(new Integer(index));
                }

                // Both comparators break ties by index, so each resulting order is fully
                // determined by the data.
                Collections.sort(amountOrder, new AmountComparator(mUnFixedStatement));
                Collections.sort(userOrder, new UserComparator(mUnFixedStatement));

                for (int index = 0; index < totalItemCount; index++) {
                    // Unboxes the sorted indices into the table. For user codes "2","1","2","1",
                    // row 2 becomes {1, 3, 0, 2}.
                    mSortTable[1][index] = (Integer) amountOrder.get(index);
                    mSortTable[2][index] = (Integer) userOrder.get(index);
                }
            }
        }

        // A new statement always opens in original order with all panels closed; the sort header's
        // spinner picks up the reset on its next bind.
        mSortOrder = 0;
        mIsDetailOpen = false;
        mIsAccountOpen = false;
        mIsPaymentOpen = false;
    }

    @Override
    public boolean isEnabled (int position) {
        // No row is selectable as a ListView item, so the list's own item clicks never fire; taps
        // reach only the listeners set on child views.
        return false;
    }

    @Override
    public int getCount() {
        // Four headers plus one footer. With 3 items the count is 8: positions 0-3 are headers,
        // 4-6 are items, 7 is the footer.
        return super.getCount() + 5;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer check comes first, so with no items position 4 is the footer, not an item.
        if (position >= 4) {
            if (position == getCount() - 1) {
                // フッター
                return LIST_ITEM_TYPE_FOOTER;
            } else {
                // アイテム
                return LIST_ITEM_TYPE_NORMAL;
            }
        } else {
            if (position == 0) {
                // Header0
                return LIST_ITEM_TYPE_HEADER_0;
            } else if (position == 1) {
                // Header1
                return LIST_ITEM_TYPE_HEADER_1;
            } else if (position == 2) {
                // Header2
                return LIST_ITEM_TYPE_HEADER_2;
            } else {
                // Header3
                return LIST_ITEM_TYPE_HEADER_3;
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        // Six distinct types keep ListView from handing one binder a recycled view built by
        // another, which the findViewById calls depend on.
        return LIST_ITEM_TYPE_COUNT;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The four header positions and the footer each have their own binder; everything else is
        // a payment item.
        if (position == 0) {
            return bindCardHeaderView(position, convertView, parent);
        } else if (position == 1) {
            return bindStatusHeaderView(position, convertView, parent);
        } else if (position == 2) {
            return bindAccountHeaderView(position, convertView, parent);
        } else if (position == 3) {
            return bindSortHeaderView(position, convertView, parent);
        } else if (position == getCount() - 1) {
           return bindFooterView(position, convertView, parent);
        }

        final View view;
        if (convertView == null) {
            view = mInflater.inflate(mResource, parent, false);
            ViewUtils.disableMotionSplitting(view);
        } else {
            view = convertView;
        }

        // The position is shifted past the four headers, then mapped through the current sort row
        // to the real item index. mSortTable is only built for a non-empty statement, which is the
        // only case in which item rows exist.
        UnPaymentDetail item = getItem(mSortTable[mSortOrder][position - 4]);

        ((TextView) view.findViewById(R.id.statement_date)).setText(Str.formatJapaneseDate(item.getDate()));
        ((TextView) view.findViewById(R.id.statement_payment_to)).setText(item.getPaymentTo());
        ((TextView) view.findViewById(R.id.statement_price)).setText(FixedStatementAdapter.formatAmount(item.getPrice()));
        ((TextView) view.findViewById(R.id.statement_interest)).setText(item.getInterest());
        ((TextView) view.findViewById(R.id.statement_payment_start_date)).setText(Str.formatJapaneseYearMonth(item.getPaymentStartDate()));
        ((TextView) view.findViewById(R.id.statement_payment_number)).setText(item.getPaymentNumberAll());
        ((TextView) view.findViewById(R.id.statement_payment_type_code)).setText(item.getPaymentTypeCode());
        ((TextView) view.findViewById(R.id.statement_user_value)).setText(item.getUserValue());

        // Tapping statementDisable toggles the row's detail area.
        final View statementDisable = view.findViewById(R.id.statement_disable);
        final View sub_content_area = view.findViewById(R.id.sub_content_area);
        final View closeView = view.findViewById(R.id.close_btn);
        final View openView = view.findViewById(R.id.open_btn);

        // A new animator is built on each bind for this row's sub area; once an animation ends,
        // its callbacks swap the open and close buttons.
        final ExpandAnimator animator = new ExpandAnimator(sub_content_area, new ExpandAnimator.OnAnimationListener() {
            @Override
            public void onExpandStart(ExpandAnimator animator) {

            }

            @Override
            public void onCollapseStart(ExpandAnimator animator) {

            }

            @Override
            public void onExpandEnd(ExpandAnimator animator) {
                closeView.setVisibility(View.VISIBLE);
                openView.setVisibility(View.GONE);
            }

            @Override
            public void onCollapseEnd(ExpandAnimator animator) {
                closeView.setVisibility(View.GONE);
                openView.setVisibility(View.VISIBLE);
            }
        });

        // The saved state is applied without animation because a recycled view may still show
        // another item's expanded or collapsed state.
        if (item.isOpen) {
            animator.expandWithoutAnimation();
            closeView.setVisibility(View.VISIBLE);
            openView.setVisibility(View.GONE);
        } else {
            animator.collapseWithoutAnimation();
            closeView.setVisibility(View.GONE);
            openView.setVisibility(View.VISIBLE);
        }

        // The listener is replaced on every bind, so it always acts on the item and animator of
        // the current bind.
        statementDisable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps during an animation are dropped, so isOpen and the animation direction stay
                // in step.
                if (animator.isAnimating()) {
                    return;
                }

                AppLog.log(TAG, "XXX onItemClick N " + (position - 4));

                // The flag flips before animating and is stored on the item, so scrolling away and
                // back keeps the new state.
                item.isOpen = !item.isOpen;

                if (item.isOpen) {
                    animator.expand();
                } else {
                    animator.collapse();
                }
            }
        });

        return view;
    }

    /**
     * Header 0 shows the card name, the card number and a caution line.
     */
    private View bindCardHeaderView(final int position, View convertView, ViewGroup parent) {
        View view;

        if (convertView == null) {
            view = mInflater.inflate(R.layout.list_item_unfixed_statement_header_0, parent, false);
            ViewUtils.disableMotionSplitting(view);
        } else {
            view = convertView;
        }

        String cardName = "";
        // The first contract info whose index matches is used. On a common failure or no match the
        // name stays empty and shows as "-".
        if (!mUnFixedContract.hasCommonFailure()) {
            for (UnContractInfo unContractInfo : mUnFixedContract.getUnContractInfoList()) {
                if (mUnFixedContract.targetContractIndex.equals(unContractInfo.getContractIndex())) {
                    cardName = unContractInfo.getContractName();
                    break;
                }
            }
        }
        if (TextUtils.isEmpty(cardName)) { cardName = "-"; }

        ((TextView) view.findViewById(R.id.card_name_text)).setText(cardName);

        String cardNo = "";
        // Without a statement the card number shows as "-".
        if (mUnFixedStatement != null) {
            cardNo = mUnFixedStatement.getCardNo();
        }
        if (TextUtils.isEmpty(cardNo)) { cardNo = "-"; }

        ((TextView) view.findViewById(R.id.header_card_no_text)).setText(cardNo);

        // エラー文言
        String errMessage = "";

        // The caution appears only for a loaded statement without common failure whose detail list
        // is empty; a null or failed statement leaves it hidden.
        if (mUnFixedStatement != null) {
            if (!mUnFixedStatement.hasCommonFailure()) {
                if (mUnFixedStatement.isPaymentDetailListEmpty()) {
                    // データなし
                    errMessage = getContext().getString(R.string.unfixed_statement_empty);
                }
            }
        }

        TextView headerCautionText = (TextView)view.findViewById(R.id.header_caution_text);

        if (!TextUtils.isEmpty(errMessage)) {
            headerCautionText.setText(errMessage);
            view.findViewById(R.id.header_caution_area).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.header_caution_area).setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Header 1 shows either the planned payment total or a notice when the payment count is over.
     */
    private View bindStatusHeaderView(final int position, View convertView, ViewGroup parent) {
        View view;

        if (convertView == null) {
            view = mInflater.inflate(R.layout.list_item_unfixed_statement_header_1, parent, false);
            ViewUtils.disableMotionSplitting(view);
        } else {
            view = convertView;
        }

        // The whole section is hidden for no statement, a common failure, or no details; headers 2
        // and 3 make the same three-way check.
        if (mUnFixedStatement == null || mUnFixedStatement.hasCommonFailure() || mUnFixedStatement.isPaymentDetailListEmpty()) {
            view.findViewById(R.id.list_item_menu_contents_container).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.list_item_menu_contents_container).setVisibility(View.VISIBLE);

            // When the count-over flag is set, the notice text replaces the total area.
            if (mUnFixedStatement != null && mUnFixedStatement.isPaymentCountOverFlag()) {
                view.findViewById(R.id.list_item_area_1_1).setVisibility(View.GONE);
                view.findViewById(R.id.list_item_area_2    ).setVisibility(View.VISIBLE);

                final TextView paymentDayText = (TextView) view.findViewById(R.id.list_item_area_2).findViewById(R.id.payment_day_text);
                String overdue = getContext().getString(R.string.unfixed_statement_over);

                SpannableString ss = new SpannableString(overdue);
                // Underline and blue are applied to characters 40 to 48 of the resource string;
                // setSpan throws IndexOutOfBoundsException if the string is shorter than 48
                // characters.
                ss.setSpan(new UnderlineSpan(), 40, 48, 0);
                ss.setSpan(new ForegroundColorSpan(Color.BLUE), 40, 48, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                paymentDayText.setText(ss);
                // Tapping the notice passes payment_day_text's id to the item listener.
                paymentDayText.setOnClickListener(mClickListener);
            } else {
                view.findViewById(R.id.list_item_area_1_1).setVisibility(View.VISIBLE);
                view.findViewById(R.id.list_item_area_2    ).setVisibility(View.GONE);

                String paymentTotal = "";

                if (mUnFixedStatement != null) {
                    // The total is formatted with the same helper the item rows use for prices.
                    paymentTotal = FixedStatementAdapter.formatAmount(mUnFixedStatement.getPlannedPaymentTotal());
                }

                ((TextView) view.findViewById(R.id.payment_total_text)).setText(paymentTotal);
            }
        }

        return view;
    }

    /**
     * Header 2 shows the payment account panel, a set of promotional links and the data update
     * date.
     */
    private View bindAccountHeaderView(final int position, View convertView, ViewGroup parent) {
        View view;

        if (convertView == null) {
            view = mInflater.inflate(R.layout.list_item_unfixed_statement_header_2, parent, false);
            ViewUtils.disableMotionSplitting(view);
        } else {
            view = convertView;
        }

        if (mUnFixedStatement == null || mUnFixedStatement.hasCommonFailure() || mUnFixedStatement.isPaymentDetailListEmpty()) {
            view.findViewById(R.id.list_item_button_contents_container).setVisibility(View.GONE);
            view.findViewById(R.id.list_item_normal_contents_container).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.list_item_button_contents_container).setVisibility(View.VISIBLE);

            final View account_info_contents_container = view.findViewById(R.id.list_item_account_info_contents_container);

            final View sub_container = view.findViewById(R.id.list_item_account_info_sub_container);
            int containerVisibility = View.GONE;

            // Family members get no account panel; containerVisibility then stays GONE and the
            // panel is hidden below.
            if (!mUnFixedStatement.isFamilyMember()) {
                // A new animator is built per bind; its end callbacks mirror the expanded state
                // onto the container's selected state.
                final ExpandAnimator animator = new ExpandAnimator(sub_container, new ExpandAnimator.OnAnimationListener() {
                    @Override
                    public void onExpandStart(ExpandAnimator animator) {

                    }

                    @Override
                    public void onCollapseStart(ExpandAnimator animator) {

                    }

                    @Override
                    public void onExpandEnd(ExpandAnimator expander) {
                        account_info_contents_container.setSelected(true);
                    }

                    @Override
                    public void onCollapseEnd(ExpandAnimator expander) {
                        account_info_contents_container.setSelected(false);
                    }
                });

                account_info_contents_container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The open flag flips on every tap, but the analytics event is logged only
                        // when opening.
                        mIsAccountOpen = !mIsAccountOpen;

                        if (mIsAccountOpen) {
                            App.logEvent(R.string.ga_event_unfixed_details_inquiry,
                                    R.string.ga_event_action_tap, R.string.ga_event_label_account_info);
                            animator.expand();
                        } else {
                            animator.collapse();
                        }
                    }
                });

                // Selected state and expansion are restored from mIsAccountOpen without animation
                // before the panel is shown.
                account_info_contents_container.setSelected(mIsAccountOpen);

                if (mIsAccountOpen) {
                    animator.expandWithoutAnimation();
                } else {
                    animator.collapseWithoutAnimation();
                }

                containerVisibility = View.VISIBLE;

                String bankName = "";
                String officeName = "";
                String accountNumber = "";
                // With no account info the three fields are set to empty strings.
                if (mUnFixedStatement.getAccountInfo() != null) {
                    bankName = mUnFixedStatement.getAccountInfo().getBankName();
                    officeName = mUnFixedStatement.getAccountInfo().getOfficeName();
                    accountNumber = mUnFixedStatement.getAccountInfo().getAccountNumber();
                }

                ((TextView) view.findViewById(R.id.account_bank_name)).setText(bankName);
                ((TextView) view.findViewById(R.id.account_office_name)).setText(officeName);
                ((TextView) view.findViewById(R.id.account_account_no)).setText(accountNumber);
            }

            account_info_contents_container.setVisibility(containerVisibility);

            // Same card name lookup as header 0, repeated so this header can check the name for
            // the marker text.
            String cardName = "";
            if (!mUnFixedContract.hasCommonFailure()) {
                for (UnContractInfo unContractInfo : mUnFixedContract.getUnContractInfoList()) {
                    if (mUnFixedContract.targetContractIndex.equals(unContractInfo.getContractIndex())) {
                        cardName = unContractInfo.getContractName();
                        break;
                    }
                }
            }
            if (TextUtils.isEmpty(cardName)) { cardName = "-"; }

            // half-width or full-width card name marker
            boolean isAtoRevolution = cardName.contains("UPty") || cardName.contains("ＵＰｔｙ");

            // The ato_revo section is hidden when the card name holds the marker or the member is
            // family; otherwise its three views pass their ids to the item listener.
            if (isAtoRevolution || mUnFixedStatement.isFamilyMember()) {
                view.findViewById(R.id.ato_revo_contents_container).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.ato_revo_contents_container).setVisibility(View.VISIBLE);

                view.findViewById(R.id.ato_revo_1).setOnClickListener(mClickListener);
                view.findViewById(R.id.ato_revo_2).setOnClickListener(mClickListener);
                view.findViewById(R.id.ato_revo_3).setOnClickListener(mClickListener);
            }

            // The normal contents are shown for every non-empty statement, family member or not.
            view.findViewById(R.id.list_item_normal_contents_container).setVisibility(View.VISIBLE);

            ((TextView) view.findViewById(R.id.payment_update_date_text))
                    .setText(TextUtils.isEmpty(mUnFixedStatement.getUpdateDate()) ? "-"
                                                                   : "※" + Str.formatJapaneseDate(mUnFixedStatement.getUpdateDate()) + "現在");
        }

        return view;
    }

    /**
     * Header 3 shows the payment count and the sort spinner.
     */
    private View bindSortHeaderView(final int position, View convertView, ViewGroup parent) {
        View view;

        // The spinner's adapter is built only when the view is first inflated. Recycled views keep
        // the same three entries, in the same order as the rows of mSortTable.
        if (convertView == null) {
            view = mInflater.inflate(R.layout.list_item_unfixed_statement_header_3, parent, false);
            ViewUtils.disableMotionSplitting(view);

            Spinner spinner = (Spinner) view.findViewById(R.id.sort_order_btn);

            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item);
            spinnerAdapter.setDropDownViewResource(R.layout.spinner_drop_down_item);
            spinnerAdapter.add("ご利用日");
            spinnerAdapter.add("ご利用金額");
            spinnerAdapter.add("ご利用者");

            spinner.setAdapter(spinnerAdapter);
        } else {
            view = convertView;
        }

        // The three early returns hide both sections and leave the spinner without a new listener.
        if (mUnFixedStatement == null) {
            view.findViewById(R.id.list_item_normal_contents_container).setVisibility(View.GONE);
            view.findViewById(R.id.list_item_error_contents_container ).setVisibility(View.GONE);
            return view;
        }

        if (mUnFixedStatement.hasCommonFailure()) {
            view.findViewById(R.id.list_item_normal_contents_container).setVisibility(View.GONE);
            view.findViewById(R.id.list_item_error_contents_container ).setVisibility(View.GONE);
            return view;
        }

        if (mUnFixedStatement.isPaymentDetailListEmpty()) {
            view.findViewById(R.id.list_item_normal_contents_container).setVisibility(View.GONE);
            view.findViewById(R.id.list_item_error_contents_container).setVisibility(View.GONE);

            return view;
        }

        // The error button also passes its id to the item listener.
        view.findViewById(R.id.error_body_btn).setOnClickListener(mClickListener);

        view.findViewById(R.id.list_item_normal_contents_container).setVisibility(View.VISIBLE);
        view.findViewById(R.id.list_item_error_contents_container ).setVisibility(View.GONE);

        ((TextView) view.findViewById(R.id.payment_count_text)).setText("全" + mUnFixedStatement.getPaymentCount() + "件");

        AppLog.log(TAG, "SXXX setSelection " + mSortOrder);

        final Spinner spinner = (Spinner) view.findViewById(R.id.sort_order_btn);

        // The selection is pushed from mSortOrder on every bind, so a recycled header shows the
        // current order, for example 0 after a new statement.
        spinner.setSelection(mSortOrder);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                Spinner thisSpinner = (Spinner) parent;

                AppLog.log(TAG, "SXXX onItemSelected " + pos);

                // The selected label is used only for logging.
                String type = (String) thisSpinner.getSelectedItem();

                AppLog.log(TAG, "SXXX onItemSelected " + type);

                // Only a real change logs the event and refreshes the list. getView() then reads
                // the new mSortTable row.
                if (mSortOrder != pos) {
                    App.logEvent(getContext().getString(R.string.ga_event_unfixed_details_inquiry),
                                 getContext().getString(R.string.ga_event_action_tap),
                                 getContext().getString(R.string.ga_event_label_sort));

                    // pos indexes mSortTable directly, so the spinner entries must stay in the
                    // same order as the table rows.
                    mSortOrder = pos;

                    notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return view;
    }

    /**
     * The footer has no data to bind; it is inflated once and reused as it is.
     */
    private View bindFooterView(final int position, View convertView, ViewGroup parent) {
        View view;

        if (convertView == null) {
            view = mInflater.inflate(R.layout.list_item_unfixed_statement_footer, parent, false);
            ViewUtils.disableMotionSplitting(view);
        } else {
            view = convertView;
        }

        return view;
    }

    /**
     * Receives the id of the tapped child view.
     */
    public interface OnItemClickListener {
        public void onItemClick(int id);
    }

    /**
     * Orders item indices by price, highest first, breaking ties by original index. An empty price
     * counts as 0, and an unparseable one counts as Integer.MIN_VALUE, so it sorts last. For
     * prices "1200", "", "abc" at indices 0, 1, 2, the order is {0, 1, 2}.
     */
    class AmountComparator implements Comparator {
        private UnFixedStatement mData;

        public AmountComparator(UnFixedStatement data) {
            mData = data;
        }

        public int compareByAmount(Integer idx1, Integer idx2) {
            // Details are read from the adapter's current statement list.
            UnPaymentDetail d1 = mUnFixedStatement.getPaymentDetailList().get(idx1);
            UnPaymentDetail d2 = mUnFixedStatement.getPaymentDetailList().get(idx2);

            String s1 = d1.getPrice();
            if (TextUtils.isEmpty(s1)) { s1 = "0"; }

            String s2 = d2.getPrice();
            if (TextUtils.isEmpty(s2)) { s2 = "0"; }

            int result = 0;

            int price1 = Integer.MIN_VALUE;
            try { price1 = Integer.parseInt(s1); } catch (NumberFormatException ignore) { }

            int price2 = Integer.MIN_VALUE;
            try { price2 = Integer.parseInt(s2); } catch (NumberFormatException ignore) { }

            if (price1 != price2) {
                // Returning 1 when price1 is smaller places idx1 after idx2, giving descending
                // order. For 500 against 2000 the result is 1.
                if (price1 < price2) {
                    result = 1;
                } else {
                    result = -1;
                }
            } else {
                // Equal prices, including two unparseable ones, fall back to index order, which
                // keeps the sort stable.
                result = idx1.compareTo(idx2);
            }

            return result;
        }

        @Override
        public int compare(Object o1, Object o2) {
            // The raw Comparator casts to Integer; the lists sorted here hold only boxed indices.
            return compareByAmount((Integer) o1, (Integer) o2);
        }
    }

    /**
     * Places details whose user code is exactly "1" first and all others after, keeping original
     * order within each group. A null or other code counts as not "1".
     */
    class UserComparator implements Comparator {
        private UnFixedStatement mData;

        public UserComparator(UnFixedStatement data) {
            mData = data;
        }

        public int compareByFlag(Integer idx1, Integer idx2) {
            UnPaymentDetail d1 = mData.getPaymentDetailList().get(idx1);
            UnPaymentDetail d2 = mData.getPaymentDetailList().get(idx2);

            int result = 0;

            boolean isMe1 = "1".equals(d1.getUserCode());
            boolean isMe2 = "1".equals(d2.getUserCode());

            if (isMe1 != isMe2) {
                // Only one of the two is "1" here; that one sorts first.
                if (isMe1 && !isMe2) {
                    result = -1;
                } else {
                    result = 1;
                }
            } else {
                result = idx1.compareTo(idx2);
            }

            return result;
        }

        @Override
        public int compare(Object o1, Object o2) {
            // The raw Comparator casts to Integer; the lists sorted here hold only boxed indices.
            return compareByFlag((Integer) o1, (Integer) o2);
        }
    }
}
