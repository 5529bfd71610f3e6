/*
 * Builds a ListView screen for one fixed-payment statement. The rows are four header rows (card,
 * payment totals, account and payment info, sort or error), then one row per payment detail, then
 * a footer. setFixedContract and setFixedStatement replace the shared data and clear the adapter's
 * items. setFixedStatement also reloads the details, rebuilds mSortTable with its three display
 * orders, and resets the sort and expand flags. getView sends each position to a builder. Each
 * builder reads mFixedStatement, mFixedContract and the expand flags. Their click handlers change
 * those flags or mSortOrder and often call notifyDataSetChanged, so the list redraws from that
 * state. Button taps are passed by view id to the outer OnItemClickListener, and some are also
 * logged as analytics events.
 */
package jp.co.dornevan.point.appopgw.ui.fixedstatement;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.kenber.view.DoubleStickHeadersListAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.dornevan.point.appopgw.R;
import jp.co.dornevan.point.appopgw.app.App;
import jp.co.dornevan.point.appopgw.managers.message.MessageManager;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.CommonInfo;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.ContractInfo;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.PaymentDetail;
import jp.co.dornevan.point.appopgw.repository.Entity.FixedContract;
import jp.co.dornevan.point.appopgw.repository.Entity.FixedStatement;
import jp.co.dornevan.point.appopgw.utils.AppLog;
import jp.co.dornevan.point.appopgw.utils.ExpandAnimator;
import jp.co.dornevan.point.appopgw.utils.Str;
import jp.co.dornevan.point.appopgw.utils.Utility;
import jp.co.dornevan.point.appopgw.utils.ViewUtils;

/**
 * 固定払いご利用明細画面 リストビューアダプタ
 */
public class FixedStatementAdapter extends ArrayAdapter<PaymentDetail> implements DoubleStickHeadersListAdapter {

    /**
     * View types: 0-3 are the header rows at list positions 0-3, 4 is the footer at the last
     * position, and 5 is every payment-detail row between them.
     */
    private static final int LIST_ITEM_TYPE_HEADER_0 = 0;
    private static final int LIST_ITEM_TYPE_HEADER_1 = 1;
    private static final int LIST_ITEM_TYPE_HEADER_2 = 2;
    private static final int LIST_ITEM_TYPE_HEADER_3 = 3;
    private static final int LIST_ITEM_TYPE_FOOTER = 4;
    private static final int LIST_ITEM_TYPE_NORMAL = 5;
    /**
     * Used in two places. getViewTypeCount returns it, and getCount adds it minus one, which is
     * the five non-data rows (four headers plus footer), to the number of details.
     */
    private static final int LIST_ITEM_TYPE_COUNT = 6;

    /**
     * Log tag used by the AppLog calls in the sort spinner and row click handlers.
     */
    public static final String TAG = FixedStatementAdapter.class.getSimpleName();

    /**
     * Held for the life of the adapter. Headers and footer inflate fixed layouts, while data rows
     * inflate the layout passed to the constructor, kept in mResource.
     */
    private final LayoutInflater mInflater;
    private final int mResource;

    /**
     * Selected month button in header 1. Values 0, 1 and 2 select the button at that index, and
     * any value of 3 or more selects the last "or earlier" button. For example, 5 selects
     * month_n_btn.
     */
    private int mAmountymIndex = 0;
    /**
     * Row of mSortTable used for data rows. 0 is the order the details arrived in, 1 is by amount
     * and 2 is by user, matching the spinner entries added in buildSortHeaderView.
     */
    private int mSortOrder = 0;
    private FixedContract mFixedContract;
    private FixedStatement mFixedStatement;
    /**
     * Expand states of the detail, account and about-payment panels. They live here rather than in
     * the views because views are recycled and every build reapplies them. setFixedStatement sets
     * all three back to false.
     */
    private boolean mIsDetailOpen = false;
    private boolean mIsAccountOpen = false;
    private boolean mIsPaymentOpen = false;
    /**
     * HTML loaded into the attention WebView. It is chosen again on each build of header 2,
     * according to isPaymentHidden.
     */
    private String mAttentionHtml;
    /**
     * A new WebView is created on each build of header 2. The previous one is removed from its
     * container first, except on JELLY_BEAN or older while the panel is open.
     */
    private AttentionWebview mAttentionWebview;
    /**
     * Kept in a field rather than a local so the detail button in header 1 can check, on API 16 or
     * lower, whether this panel is still animating.
     */
    private ExpandAnimator mAboutPaymentAnimator;

    /**
     * Array of three rows, each a permutation of 0..n-1 over the current details, where n is the
     * number of details. It is only rebuilt when the statement has details.
     */
    private int[][] mSortTable;

    /**
     * May be null. mClickListener checks it before forwarding.
     */
    private OnItemClickListener mItemClickListener;

    /**
     * Chooses which amount tab header 1 shows when payment is not hidden: true shows the
     * before-change figures, false the current ones. setFixedStatement does not reset it.
     */
    private boolean mIsBefore = true;

    //クリックイベントリスナ
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //ボタンなどをクリックした場合の処理
            if (mItemClickListener != null) {
                // Forwarded before the switch, so the outer listener gets every id routed here.
                // That includes month_0_btn, the error buttons, check_detail, the revolving
                // buttons, the over-max text and the before/after tabs.
                mItemClickListener.onButtonClick(v.getId());
            }

            // Only the three older-month buttons are logged here. Every other id falls to default
            // and is only forwarded above.
            switch (v.getId()) {
                case R.id.month_1_btn:
                    App.logEvent(getContext().getString(R.string.ga_event_fixed_details_inquiry),
                            getContext().getString(R.string.ga_event_action_tap),
                            getContext().getString(R.string.ga_event_label_1month_ago));
                    break;

                case R.id.month_2_btn:
                    App.logEvent(getContext().getString(R.string.ga_event_fixed_details_inquiry),
                            getContext().getString(R.string.ga_event_action_tap),
                            getContext().getString(R.string.ga_event_label_2months_ago));
                    break;

                case R.id.month_n_btn:
                    App.logEvent(getContext().getString(R.string.ga_event_fixed_details_inquiry),
                            getContext().getString(R.string.ga_event_action_tap),
                            getContext().getString(R.string.ga_event_label_over_2months_ago));
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * クリックイベントリスナつき
     *
     * @param context             コンテキスト
     * @param resource            リソース
     * @param objects             詳細一覧
     * @param onItemClickListener リスナ
     */
    public FixedStatementAdapter(Context context, int resource, List<PaymentDetail> objects,
                                 OnItemClickListener onItemClickListener) {
        // The list becomes the adapter's backing list. Both setters below call clear(), so it is
        // emptied straight away, and data rows only appear after a later setFixedStatement with
        // details.
        super(context, resource, objects);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mResource = resource;
        mItemClickListener = onItemClickListener;
        // An empty FixedContract lets header builders call mFixedContract methods without a null
        // check. A null statement makes the headers show their "-" and hidden states.
        setFixedContract(new FixedContract());
        setFixedStatement(null);
    }

    /**
     * 固定払いご利用明細のヘッダ部を０を構築する(カード名)
     *
     * @param position    位置
     * @param convertView VIEW
     * @param parent      親view
     * @return view
     */
    private View buildCardHeaderView(int position, View convertView, ViewGroup parent) {

        // A header is inflated only when convertView is null. Reusing the view is sound because
        // each header position has its own view type, so a recycled view always has this layout.
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.list_item_fixed_statement_header_0, parent, false);
            // フリックしても、姿勢が変わっても、リストのアニメーションが止まらないようにする
            ViewUtils.disableMotionSplitting(view);
        }

        // カード名の部分
        String cardName = "";
        // Walks the contracts and takes the name of the first one whose index equals
        // targetContractIndex. If no contract matches, cardName stays empty and becomes "-" below.
        // targetContractIndex is dereferenced, so it must be non-null whenever contracts exist.
        if (!mFixedContract.hasNoContracts()) {
            for (ContractInfo info : mFixedContract.getContractList()) {
                if (mFixedContract.targetContractIndex.equals(info.getContractIndex())) {
                    cardName = info.getContractName();
                    break;
                }
            }
        }

        // This second caution appears only when a statement exists, it is not marked updated on
        // the 10th, and it is marked updated on the 18th.
        view.findViewById(R.id.header_caution_area2).setVisibility(
                mFixedStatement != null
                        && !mFixedStatement.isUpdateDay10()
                        && mFixedStatement.isUpdateDay18()
                        ? View.VISIBLE : View.GONE);

        if (TextUtils.isEmpty(cardName)) {
            cardName = "-";
        }
        ((TextView) view.findViewById(R.id.card_name_text)).setText(cardName);

        // カード番号
        String cardNum = "";

        if (null != mFixedStatement) {
            mFixedStatement.getCardNo();
        }

        // The card number comes from the statement only, and shows "-" when the statement is null
        // or its number is empty.
        if (null != mFixedStatement) {
            cardNum = mFixedStatement.getCardNo();
        }

        if (TextUtils.isEmpty(cardNum)) {
            cardNum = "-";
        }

        ((TextView) view.findViewById(R.id.header_card_no_text)).setText(cardNum);

        // 商品名
        String productName = "";
        if (mFixedStatement != null) {
            productName = mFixedStatement.getProductName();
        }

        // 商品名 有効の場合
        if (!TextUtils.isEmpty(productName)) {
            // The product name row collapses completely (GONE) when there is no name. The text is
            // still set below, so a recycled view never shows a stale name.
            view.findViewById(R.id.product_name_text).setVisibility(View.VISIBLE);
        }
        // 商品名 無効の場合
        else {
            view.findViewById(R.id.product_name_text).setVisibility(View.GONE);
        }
        ((TextView) view.findViewById(R.id.product_name_text)).setText(productName);

        String cautionText = "";
        // The "no details" caution appears only for a loaded statement with no common error. A
        // statement with an error shows its message in header 3 instead.
        if (mFixedStatement != null && !mFixedStatement.hasCommonError()
                && mFixedStatement.hasNoPaymentDetails()) {
            cautionText = getContext().getString(R.string.fixed_statement_empty);
        }

        TextView cautionTextView = (TextView) view.findViewById(R.id.header_caution_text);

        if (!TextUtils.isEmpty(cautionText)) {
            cautionTextView.setText(cautionText);
            view.findViewById(R.id.header_caution_area).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.header_caution_area).setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * 金額
     */
    public static String formatAmount(String value) {

        // value must be non-null. Text that parses as an int goes through Str.formatThousands.
        // Non-numeric text, text beyond int range, or an empty formatted result falls through to
        // return the input unchanged. For example, "abc" or an already formatted "1,000" comes
        // back as given.
        if (!value.isEmpty()) {
            try {
                int amount = Integer.parseInt(value);
                String formatted = Str.formatThousands(amount);
                if (!formatted.isEmpty()) {
                    return formatted;
                }
            } catch (NumberFormatException ignored) {
            }
        }

        return value;
    }

    /**
     * Returns false only when the statement is updated on the 18th and has no UPTY flag. A null
     * statement gives true. The result switches header 1 between one and two amount views and
     * picks the attention HTML in header 2.
     */
    private boolean isPaymentHidden() {
        //18日確定フラグ、UPTYフラグ
        boolean isUpdateDay18 = false;
        boolean setUptyFlag = false;

        if (mFixedStatement != null) {
            isUpdateDay18 = mFixedStatement.isUpdateDay18();
            setUptyFlag = mFixedStatement.hasUptyFlag();
        }

        return !isUpdateDay18 || setUptyFlag;
    }


    /**
     * 固定払いご利用明細のヘッダ部１を構築する(詳細、残高、合計部分)
     *
     * @param position    位置
     * @param convertView view
     * @param parent      親のview
     * @return view
     */
    private View buildDetailHeaderView(int position,
                                       View convertView,
                                       ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.list_item_fixed_statement_header_1, parent, false);
            // フリックしても、姿勢が変わっても、リストのアニメーションが止まらないようにする
            ViewUtils.disableMotionSplitting(view);
        }

        // Computed once, then used both for visibility and for the total label and amount branch
        // below.
        final boolean isPaymentHidden = isPaymentHidden();

        if (isPaymentHidden) {
            view.findViewById(R.id.list_payment_area).setVisibility(View.GONE);
            view.findViewById(R.id.change_button_field).setVisibility(View.GONE);
            view.findViewById(R.id.line_straight).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.list_payment_area).setVisibility(View.VISIBLE);
            view.findViewById(R.id.change_button_field).setVisibility(View.VISIBLE);
            view.findViewById(R.id.line_straight).setVisibility(View.VISIBLE);
        }

        final View detailContentsBtn = view.findViewById(R.id.detail_contents_btn);

        final View detailContentsContainer = view.findViewById(R.id.detail_contents_container);

        // A fresh animator is bound to this view on every build. The open state is kept in
        // mIsDetailOpen, not in the animator.
        final ExpandAnimator animator = new ExpandAnimator(detailContentsContainer, new ExpandAnimator.OnAnimationListener() {
            @Override
            public void onAnimationStart(ExpandAnimator animator) {
                App.logEvent(getContext().getString(R.string.ga_event_fixed_details_inquiry),
                        getContext().getString(R.string.ga_event_action_tap),
                        getContext().getString(R.string.ga_event_label_detail_contents));
            }

            @Override
            public void onAnimationEnd(ExpandAnimator animator) {
                //useless
            }

            @Override
            public void onExpanded(ExpandAnimator animator) {
                detailContentsBtn .setSelected(true);
                // Called once the expand or collapse finishes, so the list measures this header
                // again at its new height.
                notifyDataSetChanged();
            }

            @Override
            public void onCollapsed(ExpandAnimator animator) {
                detailContentsBtn.setSelected(false);
                notifyDataSetChanged();
            }
        });

        detailContentsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignoring taps mid-animation keeps mIsDetailOpen in step with what the animator
                // is doing.
                if (animator.isAnimating()) {
                    return;
                }

                // On API 16 or lower, a tap is also ignored while header 2's about-payment panel
                // is still animating.
                if (Build.VERSION.SDK_INT <= 16 &&
                        mAboutPaymentAnimator != null &&
                        mAboutPaymentAnimator.isAnimating()) {
                    return;
                }

                // The flag is flipped before animating, so the redraw that notifyDataSetChanged
                // triggers when the animation ends reapplies the same state.
                mIsDetailOpen = !mIsDetailOpen;

                if (mIsDetailOpen) {
                    animator.expand();
                } else {
                    animator.collapse();
                }
            }
        });

        // The saved state is applied without animation, because a recycled view may hold the
        // opposite state.
        if (mIsDetailOpen) {
            animator.expandImmediately();
        } else {
            animator.collapseImmediately();
        }
        detailContentsBtn.setSelected(mIsDetailOpen);
        // The detail button appears only for a loaded statement with no common error.
        detailContentsBtn.setVisibility(
                ((mFixedStatement != null) && (!mFixedStatement.hasCommonError()))
                        ? View.VISIBLE : View.GONE);

        // 年月ボタン
        TextView btn0 = (TextView) view.findViewById(R.id.month_0_btn);
        TextView btn1 = (TextView) view.findViewById(R.id.month_1_btn);
        TextView btn2 = (TextView) view.findViewById(R.id.month_2_btn);
        TextView btn3 = (TextView) view.findViewById(R.id.month_n_btn);

        // All four month buttons go through mClickListener. Only buttons 1, 2 and n are logged
        // there.
        btn0.setOnClickListener(mClickListener);
        btn1.setOnClickListener(mClickListener);
        btn2.setOnClickListener(mClickListener);
        btn3.setOnClickListener(mClickListener);

        // Exactly one button is selected for any index of 0 or more. A negative index selects
        // none.
        int index = mAmountymIndex;
        btn0.setSelected(index == 0);
        btn1.setSelected(index == 1);
        btn2.setSelected(index == 2);
        btn3.setSelected(index >= 3);

        // Labels come from the first four entries of getAmountymList. With two entries, for
        // example, buttons 2 and n become INVISIBLE, which keeps their layout space, unlike GONE.
        // The fourth label reads "月以前" ("or earlier") instead of "月" ("month").
        int len = mFixedContract.getAmountymList().size();
        if (1 <= len) {
            btn0.setText(Str.extractMonth(mFixedContract.getAmountymList().get(0).getAmountymIndex()) + "月");
            btn0.setVisibility(View.VISIBLE);
        } else {
            btn0.setVisibility(View.INVISIBLE);
        }
        if (2 <= len) {
            btn1.setText(Str.extractMonth(mFixedContract.getAmountymList().get(1).getAmountymIndex()) + "月");
            btn1.setVisibility(View.VISIBLE);
        } else {
            btn1.setVisibility(View.INVISIBLE);
        }
        if (3 <= len) {
            btn2.setText(Str.extractMonth(mFixedContract.getAmountymList().get(2).getAmountymIndex()) + "月");
            btn2.setVisibility(View.VISIBLE);
        } else {
            btn2.setVisibility(View.INVISIBLE);
        }
        if (4 <= len) {
            btn3.setText(Str.extractMonth(mFixedContract.getAmountymList().get(3).getAmountymIndex()) + "月以前");
            btn3.setVisibility(View.VISIBLE);
        } else {
            btn3.setVisibility(View.INVISIBLE);
        }

        // For family members, the two amount areas are replaced by area 2 and no amounts are
        // filled in. All code after this branch applies only to other members.
        if (mFixedStatement != null && mFixedStatement.isFamilyMemberFlagSet()) {
            view.findViewById(R.id.list_item_area_1_1).setVisibility(View.GONE);
            view.findViewById(R.id.list_item_area_1_2).setVisibility(View.GONE);
            view.findViewById(R.id.list_item_area_2).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.list_item_area_1_1).setVisibility(View.VISIBLE);
            view.findViewById(R.id.list_item_area_1_2).setVisibility(View.VISIBLE);
            view.findViewById(R.id.list_item_area_2).setVisibility(View.GONE);

            // 表示する文字列
            String paymentTotal = "";
            String paymentTotalBefore = "";
            String payDeadline = "";
            String payDeadlineRaw = "";
            String priceA = "";
            String priceB = "";
            String priceC = "";
            String priceD = "";

            String priceABefore = "";
            String priceBBefore = "";
            String priceCBefore = "";
            String priceDBefore = "";

            // Current and before-change payment info are read separately. If either is null, its
            // strings stay "".
            if (mFixedStatement != null && mFixedStatement.getPaymentInfo() != null) {
                paymentTotal = formatAmount(mFixedStatement.getPaymentInfo().getPaymentTotal());
                payDeadlineRaw = mFixedStatement.getPaymentInfo().getPaymentDay();
            }
            if (mFixedStatement != null && mFixedStatement.getPaymentInfoBefore() != null) {
                paymentTotalBefore = formatAmount(mFixedStatement.getPaymentInfoBefore().getPaymentTotal());
            }

            // If Str.formatJapaneseDate returns empty, the raw date is shown instead. With no
            // payment info, both are empty and only the "お支払い日：" (payment date) label prefix
            // shows.
            payDeadline = Str.formatJapaneseDate(payDeadlineRaw);

            if (TextUtils.isEmpty(payDeadline)) {
                payDeadline = payDeadlineRaw;
            }

            if (mFixedStatement != null && mFixedStatement.getPaymentInfo() != null) {
                priceA = mFixedStatement.getPaymentInfo().getPaymentItemA();
                priceB = mFixedStatement.getPaymentInfo().getPaymentItemB();
                priceC = mFixedStatement.getPaymentInfo().getPaymentItemC();
                priceD = mFixedStatement.getPaymentInfo().getPaymentItemD();
            }
            if (mFixedStatement != null && mFixedStatement.getPaymentInfoBefore() != null) {
                priceABefore = mFixedStatement.getPaymentInfoBefore().getPaymentItemA();
                priceBBefore = mFixedStatement.getPaymentInfoBefore().getPaymentItemB();
                priceCBefore = mFixedStatement.getPaymentInfoBefore().getPaymentItemC();
                priceDBefore = mFixedStatement.getPaymentInfoBefore().getPaymentItemD();
            }

            //もう一つの金額
            TextView payment_total_text2 = (TextView) view.findViewById(R.id.payment_total_text2);
            // detail_contents_before_btn
            TextView detailContentsBefore = (TextView) view.findViewById(R.id.detail_contents_before_btn);
            // The two tab buttons have their text cleared on every build.
            detailContentsBefore.setText("");

            // detail_contents_after_btn
            TextView detailContentsAfter = (TextView) view.findViewById(R.id.detail_contents_after_btn);
            detailContentsAfter.setText("");

            //お支払い金額
            TextView payment_total_text = (TextView) view.findViewById(R.id.payment_total_text);
            payment_total_text.setText(paymentTotal);

            TextView payment_day_text = (TextView) view.findViewById(R.id.payment_day_text);
            payment_day_text.setText("お支払い日：" + payDeadline);

            TextView a = (TextView) view.findViewById(R.id.payment_a_text);
            TextView b = (TextView) view.findViewById(R.id.payment_b_text);
            TextView c = (TextView) view.findViewById(R.id.payment_c_text);
            TextView d = (TextView) view.findViewById(R.id.payment_d_text);

            String totalLabelStr;
            String aLabelStr;
            String bLabelStr;
            String cLabelStr;
            String dLabelStr;

            // The total label reads "変更後 ご請求金額" (billed amount after change) only when the
            // before/after tabs are in use. The before tab overrides it below.
            if (isPaymentHidden) {
                totalLabelStr = "ご請求金額";
            } else {
                totalLabelStr = "変更後 ご請求金額";
            }
            aLabelStr = "一括払い分割払い";
            bLabelStr = "リボルビング払い（ショッピング）";
            cLabelStr = "リボルビング払い（キャッシング）";
            dLabelStr = "調整額";

            ((TextView) view.findViewById(R.id.payment_total_label)).setText(totalLabelStr);

            ((TextView) view.findViewById(R.id.payment_a_label)).setText(aLabelStr);
            ((TextView) view.findViewById(R.id.payment_b_label)).setText(bLabelStr);
            ((TextView) view.findViewById(R.id.payment_c_label)).setText(cLabelStr);
            ((TextView) view.findViewById(R.id.payment_d_label)).setText(dLabelStr);

            if (isPaymentHidden) {
                //従来の一括払い分割払い or リボルビング払い（ショッピング）
                //or リボルビング払い（キャッシング）
                //金額

                ((TextView) view.findViewById(R.id.payment_total_text2)).setText(formatAmount(paymentTotal));
                // When payment is hidden, only the current figures are shown, each through
                // formatAmount.
                a.setText(formatAmount(priceA));
                b.setText(formatAmount(priceB));
                c.setText(formatAmount(priceC));
                d.setText(formatAmount(priceD));

            } else {

                // The before and after tabs only act when they change mIsBefore, and then forward
                // the tap to mClickListener. They do not call notifyDataSetChanged, so the figures
                // change on the next build of this row.
                detailContentsBefore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (!mIsBefore) {
                            mIsBefore = true;
                            mClickListener.onClick(v);
                        }
                    }
                });

                detailContentsAfter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (mIsBefore) {
                            mIsBefore = false;
                            mClickListener.onClick(v);
                        }
                    }
                });

                //画面構築
                if (mIsBefore) {

                    // When the before tab is active, the label, total and items A-D all come from
                    // getPaymentInfoBefore.
                    detailContentsBefore.setSelected(true);
                    detailContentsAfter.setSelected(false);

                    //前の
                    ((TextView) view.findViewById(R.id.payment_total_label)).setText("変更前 ご請求金額");

                    payment_total_text2.setText(formatAmount(paymentTotalBefore));
                    a.setText(formatAmount(priceABefore));
                    b.setText(formatAmount(priceBBefore));
                    c.setText(formatAmount(priceCBefore));
                    d.setText(formatAmount(priceDBefore));

                } else {
                    //後
                    detailContentsBefore.setSelected(false);
                    // When the after tab is active, the common label and the current figures are
                    // used, the same as in the hidden branch.
                    detailContentsAfter.setSelected(true);

                    ((TextView) view.findViewById(R.id.payment_total_label)).setText(totalLabelStr);

                    payment_total_text2.setText(formatAmount(paymentTotal));
                    a.setText(formatAmount(priceA));
                    b.setText(formatAmount(priceB));
                    c.setText(formatAmount(priceC));
                    d.setText(formatAmount(priceD));
                }
            }
        }
        return view;
    }


    /**
     * @return 毎月13日12時から18日21時前までの間、Trueを返す
     */
    private boolean isWithinRevolvingPeriod() {

        // Uses the Tokyo-zone calendar from Utility, so the result depends on Tokyo day and hour,
        // not on the device's time zone.
        final Calendar cal = Utility.getTokyoCalendar();
        final int day = cal.get(Calendar.DAY_OF_MONTH);
        final int hour = cal.get(Calendar.HOUR_OF_DAY);

        // Examples: the 13th at 11:00 gives false, the 13th at 12:00 true, the 15th at any hour
        // true, the 18th at 20:59 true, the 18th at 21:00 false, and the 12th or the 19th false.
        return (13 == day && 12 <= hour || 14 <= day) && (day <= 17 || day == 18 && hour < 21);
    }

    /**
     * 固定払いご利用明細のヘッダ部２を構築する(ご利用代金口座について、他)
     *
     * @param position    位置
     * @param convertView view
     * @param parent      親view
     * @return view
     */
    private View buildAccountHeaderView(int position,
                                        View convertView,
                                        ViewGroup parent) {


        View view = convertView;
        int atoRevoVisibility = View.GONE;

        if (view == null) {
            view = mInflater.inflate(R.layout.list_item_fixed_statement_header_2, parent, false);
            // フリックしても、姿勢が変わっても、リストのアニメーションが止まらないようにする
            ViewUtils.disableMotionSplitting(view);
        }

        // カード情報が取れいてないときはボタンを表示しない
        if (null == mFixedStatement || mFixedStatement.hasCommonError()) {
            // The early return leaves the WebView, mAttentionHtml and mAboutPaymentAnimator as set
            // by an earlier build, because none of the code below runs.
            view.findViewById(R.id.list_item_button_contents_container).setVisibility(View.GONE);
            view.findViewById(R.id.list_item_normal_contents_container).setVisibility(View.GONE);
            return view;
        } else {
            view.findViewById(R.id.list_item_button_contents_container).setVisibility(View.VISIBLE);
        }

        final View accountInfo = view.findViewById(R.id.list_item_account_info_contents_container);
        final View accountInfoSub = view.findViewById(R.id.list_item_account_info_sub_container);

        // For family members, the account button is hidden and no animator or account text is set
        // up.
        if (null != mFixedStatement && mFixedStatement.isFamilyMemberFlagSet()) {
            //家族会員の場合、ご利用口座のボタンを消す
            accountInfo.setVisibility(View.GONE);
        } else {

            //ご利用代金口座タップ時の処理
            final ExpandAnimator animator = new ExpandAnimator(accountInfoSub, new ExpandAnimator.OnAnimationListener() {
                @Override
                public void onAnimationStart(ExpandAnimator animator) {
                    //useless
                }

                @Override
                public void onAnimationEnd(ExpandAnimator animator) {
                    //useless
                }

                @Override
                public void onExpanded(ExpandAnimator animator) {
                    accountInfo.setSelected(true);
                }

                @Override
                public void onCollapsed(ExpandAnimator animator) {
                    accountInfo.setSelected(false);
                }
            });

            accountInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap flips the flag, animates to match, and logs an event.
                    mIsAccountOpen = !mIsAccountOpen;

                    if (mIsAccountOpen) {
                        animator.expand();
                    } else {
                        animator.collapse();
                    }
                    App.logEvent(getContext().getString(R.string.ga_event_fixed_details_inquiry),
                            getContext().getString(R.string.ga_event_action_tap),
                            getContext().getString(R.string.ga_event_label_account_info));
                }
            });

            // Selected state and panel height are restored from mIsAccountOpen on every build.
            accountInfo.setSelected(mIsAccountOpen);

            if (mIsAccountOpen) {
                animator.expandImmediately();
            } else {
                animator.collapseImmediately();
            }

            String bankName = "";
            String branch = "";
            String account = "";

            // Bank, branch and account number stay "" when the statement has no account info.
            if (null != mFixedStatement.getAccountInfo()) {
                bankName = mFixedStatement.getAccountInfo().getBankName();
                branch = mFixedStatement.getAccountInfo().getOfficeName();
                account = mFixedStatement.getAccountInfo().getAccountNumber();
            }
            ((TextView) view.findViewById(R.id.account_bank_name)).setText(bankName);
            ((TextView) view.findViewById(R.id.account_office_name)).setText(branch);
            ((TextView) view.findViewById(R.id.account_account_no)).setText(account);

            // Set back to VISIBLE because a recycled view may have been built for a family member.
            accountInfo.setVisibility(View.VISIBLE);
        }

        //　「お支払いについて」ボタン処理

        final View paymentInfo = view.findViewById(R.id.list_item_about_payment_contents_container);
        final LinearLayout aboutPaymentSub = (LinearLayout) view.findViewById(R.id.list_item_about_payment_sub_container);

        // Uses the 10th-closing message when payment is hidden and the 18th-closing one otherwise.
        mAttentionHtml = isPaymentHidden() ? MessageManager.INSTANCE.getAttention10Closing()
                : MessageManager.INSTANCE.getAttention18Closing();


        // removeAllViews clears every child of the container. On JELLY_BEAN or older an open panel
        // keeps its current WebView, because in that case the WebView is only added when the panel
        // expands.
        if (mAttentionWebview != null && (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN || !mIsPaymentOpen)) {
            aboutPaymentSub.removeAllViews();
        }

        // Built with the application context and replaced on every build of this header.
        mAttentionWebview = new AttentionWebview(App.getInstance().getApplicationContext());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // evaluateJavascript exists only from KITKAT, so older versions skip this call.
            mAttentionWebview.evaluateJavascript("document.body.style.webkitTextSizeAdjust=none", null);
        }

        // JELLY_BEAN以下では展開時にWebViewを追加する
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            // On newer versions the WebView is added and loaded straight away, so the content is
            // ready before the panel opens.
            aboutPaymentSub.addView(mAttentionWebview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            mAttentionWebview.loadDataWithBaseURL(null, mAttentionHtml, "text/html", "UTF8", null);
        }


        //ボタンタップ時の処理
        mAboutPaymentAnimator = new ExpandAnimator(aboutPaymentSub, new ExpandAnimator.OnAnimationListener() {
            @Override
            public void onAnimationStart(ExpandAnimator animator) {
                //useless
            }
            @Override
            public void onAnimationEnd(ExpandAnimator animator) {
                //useless
            }
            @Override
            public void onExpanded(ExpandAnimator animator) {

                // On JELLY_BEAN or older, every expand adds the current WebView, loads the HTML,
                // and forwards a tap with paymentInfo's id to mClickListener.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                    aboutPaymentSub.addView(mAttentionWebview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    mAttentionWebview.loadDataWithBaseURL(null, mAttentionHtml, "text/html", "UTF8", null);
                    mClickListener.onClick(paymentInfo);
                }
                paymentInfo.setSelected(true);
            }

            @Override
            public void onCollapsed(ExpandAnimator animator) {
                paymentInfo.setSelected(false);

                // Only collapsing redraws the list here; expanding just marks the button as
                // selected.
                notifyDataSetChanged();
            }
        });

        //「お支払いについて」タップ時の処理
        paymentInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Taps are ignored while this panel is moving. The same animator is also checked
                // by header 1's detail button on old versions.
                if (mAboutPaymentAnimator.isAnimating()) {
                    return;
                }

                // The flag is flipped and logged before the animation starts.
                mIsPaymentOpen = !mIsPaymentOpen;
                App.logEvent(getContext().getString(R.string.ga_event_fixed_details_inquiry),
                        getContext().getString(R.string.ga_event_action_tap),
                        getContext().getString(R.string.ga_event_label_about_payment));

                if (mIsPaymentOpen) {
                    mAboutPaymentAnimator.expand();
                } else {
                    mAboutPaymentAnimator.collapse();
                }
            }
        });

        // The saved open state is reapplied on rebuild: showExpanded when open,
        // collapseImmediately when closed.
        paymentInfo.setSelected(mIsPaymentOpen);

        if (mIsPaymentOpen) {
            mAboutPaymentAnimator.showExpanded();
        } else {
            mAboutPaymentAnimator.collapseImmediately();
        }

        // 算定状況を確認する
        if (null != mFixedStatement && mFixedStatement.isFamilyMemberFlagSet()) {
            // For family members check_detail is hidden. Otherwise it is shown and forwards its id
            // through mClickListener.
            view.findViewById(R.id.check_detail).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.check_detail).setVisibility(View.VISIBLE);
            view.findViewById(R.id.check_detail).setOnClickListener(mClickListener);
        }

        // リボ払い情報			−−－家族会員の場合　＝　非表示
        if (null != mFixedStatement && mFixedStatement.isFamilyMemberFlagSet()) {
            // The revolving block is shown only for non-family members with no UPTY flag inside
            // the window from isWithinRevolvingPeriod. In all other cases atoRevoVisibility stays
            // GONE.
            view.findViewById(R.id.ato_revo_contents_container).setVisibility(View.GONE);
        }
        //毎月１３日１２時から１８日２１時前まで表示
        //リボルビング払い詳細
        else if (!mFixedStatement.hasUptyFlag() && isWithinRevolvingPeriod())
        {
            //リボ払い情報
            if (!mFixedStatement.isFamilyMemberFlagSet()) {
                // Each revolving button only forwards its id, and mClickListener does not log it.
                view.findViewById(R.id.ato_revo_1).setOnClickListener(mClickListener);
                view.findViewById(R.id.ato_revo_2).setOnClickListener(mClickListener);
                view.findViewById(R.id.ato_revo_3).setOnClickListener(mClickListener);

                //リボ払い情報を表示する
                atoRevoVisibility = View.VISIBLE;
            }
        }

        // atoRevoVisibility stays GONE unless the revolving period applies and the UPTY flag is not set, so the
        // revolving section is hidden by default.
        view.findViewById(R.id.ato_revo_contents_container).setVisibility(atoRevoVisibility);

        // Set back to VISIBLE because the early return above may have hidden it on this recycled
        // view.
        view.findViewById(R.id.list_item_normal_contents_container).setVisibility(View.VISIBLE);

        // 「※YY現在」 部分
        {
            String date = "";
            // Shows "-" when there is no update date. Otherwise it shows "※" + the formatted date
            // + "現在" (as of).
            if (TextUtils.isEmpty(mFixedStatement.getPaymentUpdateDate())) {
                date = "-";
            } else {
                date = "※" + Str.formatJapaneseDate(mFixedStatement.getPaymentUpdateDate()) + "現在";
            }
            ((TextView) view.findViewById(R.id.payment_update_date_text)).setText(date);
        }
        // 表示件数の上限を超えた場合の表示
        {
            // The over-max notice shows only when the statement's count-over flag is set. Its tap
            // goes through mClickListener.
            int overMaxVisible = (mFixedStatement != null && mFixedStatement.isPaymentCountOverFlagSet()) ? View.VISIBLE : View.GONE;
            TextView overMaxText = (TextView) view.findViewById(R.id.over_max_text);
            overMaxText.setVisibility(overMaxVisible);
            if (overMaxVisible == View.VISIBLE) {
                String text = getContext().getString(R.string.fixed_statement_over);
                SpannableString spannableString = new SpannableString(text);
                // The underline and blue colour cover a fixed character range of
                // R.string.fixed_statement_over, so that text must be at least 47 characters long,
                // or setSpan throws.
                spannableString.setSpan(new UnderlineSpan(), 39, 47, 0);
                spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), 39, 47, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                overMaxText.setText(spannableString);
                overMaxText.setOnClickListener(mClickListener);
            }
        }

        return view;
    }

    /**
     * 固定払いご利用明細のヘッダ部３を構築する(分割払い,他)
     *
     * @param position    ポジジション
     * @param convertView view
     * @param parent      親view
     * @return view
     */
    private View buildSortHeaderView(int position,
                                     View convertView,
                                     ViewGroup parent) {

        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.list_item_fixed_statement_header_3, parent, false);
            // フリックしても、姿勢が変わっても、リストのアニメーションが止まらないようにする
            ViewUtils.disableMotionSplitting(view);

            // 並び替えボタン
            Spinner sortOrderSelector = (Spinner) view.findViewById(R.id.sort_order_btn);
            // The spinner adapter and error-button listeners are set up only when the view is
            // inflated, so recycled views keep them. The entry order must match the rows of
            // mSortTable.
            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item);
            spinnerAdapter.setDropDownViewResource(R.layout.spinner_drop_down_item);
            spinnerAdapter.add("ご利用日");
            spinnerAdapter.add("ご利用金額");
            spinnerAdapter.add("ご利用者");
            sortOrderSelector.setAdapter(spinnerAdapter);

            view.findViewById(R.id.error_body_btn).setOnClickListener(mClickListener);
            view.findViewById(R.id.error_home_btn).setOnClickListener(mClickListener);
        }

        // With no statement, neither the sort area nor the error area is shown.
        if (null == mFixedStatement) {
            view.findViewById(R.id.list_item_normal_contents_container).setVisibility(View.GONE);
            view.findViewById(R.id.list_item_error_contents_container).setVisibility(View.GONE);
            return view;
        } else if (mFixedStatement.hasCommonError()) {
            view.findViewById(R.id.list_item_normal_contents_container).setVisibility(View.GONE);
            view.findViewById(R.id.list_item_error_contents_container).setVisibility(View.VISIBLE);

            // The error code is mapped to an HTTP-style status that is appended to the message.
            // For example, "invalid_token" gives "401". Unknown or missing codes leave status "",
            // so the message has no number.
            CommonInfo info = mFixedStatement.getCommon();

            String errorMessage = "";

            String status = "";
            String code = "";
            if (null != info) {
                if (info.getHttpStatusCode() != null) {
                    info.getHttpStatusCode().intValue();
                }
                code = info.getError() != null ? info.getError() : code;

                switch (code) {
                    case "invalid_request":
                    case "invalid_result":
                    case "invalid_schema":
                        status = "400";
                        break;

                    case "invalid_token":
                        status = "401";
                        break;

                    case "insufficient_scope":
                        status = "403";
                        break;

                    case "server_error":
                        status = "500";
                        break;

                    case "temporarily_unavailable":
                        status = "503";
                        break;

                    default:
                        break;
                }
            }

            // Checked in order: server error, then invalid token (the only case that shows the
            // home button), then invalid error code. Anything else, including a null info, gets
            // the network error text with no status.
            if (null != info && info.isServerError()) {
                view.findViewById(R.id.error_body_btn).setVisibility(View.VISIBLE);
                view.findViewById(R.id.error_home_btn).setVisibility(View.GONE);
                errorMessage = getContext().getString(R.string.fixed_statement_error) + status;
            } else if (null != info && info.hasInvalidToken()) {
                view.findViewById(R.id.error_body_btn).setVisibility(View.GONE);
                view.findViewById(R.id.error_home_btn).setVisibility(View.VISIBLE);
                errorMessage = getContext().getString(R.string.fixed_statement_home_error) + status;
            } else if (null != info && info.hasInvalidErrorCode()) {
                view.findViewById(R.id.error_body_btn).setVisibility(View.VISIBLE);
                view.findViewById(R.id.error_home_btn).setVisibility(View.GONE);
                errorMessage = getContext().getString(R.string.fixed_statement_error) + status;
            } else {
                view.findViewById(R.id.error_body_btn).setVisibility(View.VISIBLE);
                view.findViewById(R.id.error_home_btn).setVisibility(View.GONE);
                errorMessage = getContext().getString(R.string.fixed_statement_network_error);
            }

            ((TextView) (view.findViewById(R.id.error_message))).setText(errorMessage);

            return view;
        } else {
            view.findViewById(R.id.list_item_normal_contents_container).setVisibility(View.VISIBLE);
            view.findViewById(R.id.list_item_error_contents_container).setVisibility(View.GONE);
        }


        // ご請求の件数
        String count = !TextUtils.isEmpty(mFixedStatement.getPaymentCount()) ? mFixedStatement.getPaymentCount() : "0";
        ((TextView) view.findViewById(R.id.payment_count_text)).setText("全" + count + "件");


        AppLog.log(TAG, "SXXX setSelection " + mSortOrder);
        // The spinner is the one created at inflate time, so only its selection and listener are
        // refreshed here.
        Spinner sortOrderSelector = (Spinner) view.findViewById(R.id.sort_order_btn);
        // The selection is set before the listener is attached. When the spinner then reports the
        // selection, the mSortOrder != position check stops an extra redraw and event log.
        sortOrderSelector.setSelection(mSortOrder);
        sortOrderSelector.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Spinner spnr = (Spinner) parent;
                AppLog.log(TAG, "SXXX onItemSelected " + position);
                String item = (String) spnr.getSelectedItem();
                AppLog.log(TAG, "SXXX onItemSelected " + item);

                // Logs, stores the new order and redraws only for a real change, so the callback
                // fired by setSelection above does nothing.
                if (mSortOrder != position) {
                    App.logEvent(getContext().getString(R.string.ga_event_fixed_details_inquiry),
                            getContext().getString(R.string.ga_event_action_tap),
                            getContext().getString(R.string.ga_event_label_sort));
                    mSortOrder = position;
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
     * メインリストの下にある余白の高さ設定を構築する
     *
     * @param position    位置
     * @param convertView view
     * @param parent      親view
     * @return view
     */
    private View buildFooterView(int position,
                                 View convertView,
                                 ViewGroup parent) {

        // The footer has no data and is only inflated once per recycled view.
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.list_item_fixed_statement_footer, parent, false);
            // フリックしても、姿勢が変わっても、リストのアニメーションが止まらないようにする
            ViewUtils.disableMotionSplitting(view);
        }
        return view;
    }


    @Override
    public int a(int position) {
        // Position 1 maps to type 0, position 3 to type 1, and every other position to type 2.
        if (position == 1) {
            return LIST_ITEM_TYPE_HEADER_0;
        } else if (position == 3) {
            return LIST_ITEM_TYPE_HEADER_1;
        }

        return LIST_ITEM_TYPE_HEADER_2;
    }

    /**
     * 固定払い契約状況を設定する
     *
     * @param fixedContract 契約状況
     */
    public void setFixedContract(FixedContract fixedContract) {
        // Replaces the contract and clears the data rows. mSortTable and mFixedStatement are kept,
        // but no detail rows show until setFixedStatement adds them again. The caller must redraw.
        mFixedContract = fixedContract;

        clear();
    }

    /**
     * 固定払い明細を設定する
     *
     * @param fixedStatement 明細
     */
    public void setFixedStatement(FixedStatement fixedStatement) {
        mFixedStatement = fixedStatement;

        // Clearing before adding means the items always match the new statement's detail list. A
        // null statement, or one with no details, leaves no data rows.
        clear();

        // mSortTable is rebuilt only when details exist. With none, getView never reaches a normal
        // row, because getCount() leaves only headers and the footer.
        if (null != mFixedStatement && !mFixedStatement.hasNoPaymentDetails()) {
            for (PaymentDetail detail : mFixedStatement.getPaymentDetailList()) {
                // Collapses every detail row, because the open state is stored on each
                // PaymentDetail.
                detail.isOpen = false;
            }
            // addAll keeps the list order, so mSortTable row 0 (identity) shows details in the
            // order they arrived.
            addAll(mFixedStatement.getPaymentDetailList());

            // Example with amounts 500, 1200, 500 and user codes "1", "2", "1". Row 0 is [0,1,2].
            // Row 1 is [1,0,2], by amount descending with ties by index. Row 2 is [0,2,1], with
            // code "1" first.
            int length = mFixedStatement.getPaymentDetailList().size();
            // 並び順(ご利用日、ご利用金額、ご利用者)ごとの表示順
            mSortTable = new int[3][length];
            //それぞれのソートリスト
            List<Integer> amountOrder = new ArrayList<>();
            List<Integer> userOrder = new ArrayList<>();

            for (int i = 0; i < length; ++i) {
                mSortTable[0][i] = i;
                amountOrder.add(i);
                userOrder.add(i);
            }

            Collections.sort(amountOrder, new AmountComparator(mFixedStatement));
            Collections.sort(userOrder, new UserComparator(mFixedStatement));

            for (int i = 0; i < length; ++i) {
                mSortTable[1][i] = amountOrder.get(i);
                mSortTable[2][i] = userOrder.get(i);
            }
        }

        // The sort choice and all expand states reset with each new statement. The spinner is set
        // from mSortOrder on the next build of header 3.
        mSortOrder = 0;
        // The open flags are reset here, but mAmountymIndex and mIsBefore are not.
        mIsDetailOpen = false;
        mIsAccountOpen = false;
        mIsPaymentOpen = false;
    }

    /**
     * Only stores the index. Header 1 shows it on its next build, so the caller must trigger a
     * redraw.
     */
    public void setAmountymIndex(int index) {
        mAmountymIndex = index;
    }

    @Override
    public int getCount() {
        // Example: three details give 3+6-1 = 8 rows, which are headers at 0-3, data at 4-6 and
        // the footer at 7. With no details the count is 5.
        return super.getCount() + LIST_ITEM_TYPE_COUNT - 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer check comes first, so with no details position 4 is the footer, not a data
        // row.
        if (position >= 4) {
            if (position == getCount() - 1) {
                return LIST_ITEM_TYPE_FOOTER;
            } else {
                return LIST_ITEM_TYPE_NORMAL;
            }
        } else if (position == 0) {
            return LIST_ITEM_TYPE_HEADER_0;
        } else if (position == 1) {
            return LIST_ITEM_TYPE_HEADER_1;
        } else if (position == 2) {
            return LIST_ITEM_TYPE_HEADER_2;
        } else {
            return LIST_ITEM_TYPE_HEADER_3;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The order of these checks matches getItemViewType, so each position always gets the
        // layout of its view type.
        if (position == 0) {
            return buildCardHeaderView(position, convertView, parent);
        } else if (position == 1) {
            return buildDetailHeaderView(position, convertView, parent);
        } else if (position == 2) {
            return buildAccountHeaderView(position, convertView, parent);
        } else if (position == 3) {
            return buildSortHeaderView(position, convertView, parent);
        } else if (position == getCount() - 1) {
            return buildFooterView(position, convertView, parent);
        }

        // getCount must stay in step with mSortTable. Each itemIndex from 0 to the item count
        // minus one has to exist in mSortTable[mSortOrder].
        final int itemIndex = position - 4;
        // Rows 0-3 are the four headers, so data row N is at list position N+4.
        // mSortTable[mSortOrder] maps that display slot to an index into the adapter's items, so
        // the same items can be shown in any of three orders without re-adding them.
        final PaymentDetail item = getItem(mSortTable[mSortOrder][itemIndex]);

        View view = convertView;

        if (view == null) {
            view = mInflater.inflate(mResource, parent, false);
            // フリックしても、姿勢が変わっても、リストのアニメーションが止まらないようにする
            ViewUtils.disableMotionSplitting(view);
        }

        // 利用日。表示用にフォーマットする
        ((TextView) view.findViewById(R.id.statement_date)).setText(
                Str.formatJapaneseDateOrRaw(item.getDate()));
        // 支払い先
        ((TextView) view.findViewById(R.id.statement_payment_to)).setText(
                item.getPaymentTo());
        // 請求金額
        ((TextView) view.findViewById(R.id.statement_price)).setText(
                Str.formatNumberOrDash(item.getPrice()));
        // 支払い額（分割払いの場合）
        ((TextView) view.findViewById(R.id.statement_price2)).setText(
                Str.formatNumberOrDash(item.getPaymentCurrent()) + "円");
        // 手数料
        ((TextView) view.findViewById(R.id.statement_interest)).setText(
                item.getInterest());
        // その他
        ((TextView) view.findViewById(R.id.statement_other)).setText(
                item.getOther());
        // 繰り越し残高
        ((TextView) view.findViewById(R.id.statement_payment_forward)).setText(
                TextUtils.isEmpty(item.getPaymentForward()) ? "" : Str.formatNumberOrDash(item.getPaymentForward()) + "円");
        // 分割開始年月
        ((TextView) view.findViewById(R.id.statement_payment_start_date)).setText(
                Str.formatJapaneseYearMonth(item.getPaymentStartDate()));
        // お支払回数
        ((TextView) view.findViewById(R.id.statement_payment_number)).setText(
                (!TextUtils.isEmpty(item.getPaymentNumber()) && !TextUtils.isEmpty(item.getPaymentNumberAll())) ?
                        item.getPaymentNumber() + "/" + item.getPaymentNumberAll() : "-");

        // お支払方式
        ((TextView) view.findViewById(R.id.statement_payment_type_code)).setText(
                item.getPaymentTypeCode());
        // ご利用区分
        ((TextView) view.findViewById(R.id.statement_user_value)).setText(
                item.getUserValue());
        // 新 or 旧
        ((TextView) view.findViewById(R.id.statement_new_old_text)).setText(
                item.getNewAndOld());

        // statement_disable is the tap target that expands or collapses this row.
        final View itemView = view.findViewById(R.id.statement_disable);
        final View subContentArea = view.findViewById(R.id.sub_content_area);
        final View closeBtn = view.findViewById(R.id.close_btn);
        final View openBtn = view.findViewById(R.id.open_btn);

        // A new animator is built for each getView. The row's open state lives in item.isOpen, so
        // a recycled view shows the state of the item now bound to it.
        final ExpandAnimator expandAnimator = new ExpandAnimator(subContentArea, new ExpandAnimator.OnAnimationListener() {
            @Override
            public void onAnimationStart(ExpandAnimator animator) {
                //useless
            }
            @Override
            public void onAnimationEnd(ExpandAnimator animator) {
                //useless
            }
            @Override
            public void onExpanded(ExpandAnimator animator) {
                closeBtn.setVisibility(View.VISIBLE);
                openBtn.setVisibility(View.GONE);
            }

            @Override
            public void onCollapsed(ExpandAnimator animator) {
                closeBtn.setVisibility(View.GONE);
                openBtn.setVisibility(View.VISIBLE);
            }
        });

        // The panel height and both buttons are set directly from item.isOpen without animating.
        if (item.isOpen) {
            expandAnimator.expandImmediately();
            closeBtn.setVisibility(View.VISIBLE);
            openBtn.setVisibility(View.GONE);
        } else {
            expandAnimator.collapseImmediately();
            closeBtn.setVisibility(View.GONE);
            openBtn.setVisibility(View.VISIBLE);
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps during an animation are ignored. The handler changes the item captured at
                // this build, so it always toggles the row the view currently shows.
                if (expandAnimator.isAnimating()) {
                    return;
                }

                AppLog.log(TAG, "XXX onItemClick N " + itemIndex);
                item.isOpen = !item.isOpen;
                if (item.isOpen) {
                    expandAnimator.expand();
                } else {
                    expandAnimator.collapse();
                }
            }
        });

        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every type value 0-5 returned by getItemViewType, or the ListView's recycler
        // will fail.
        return LIST_ITEM_TYPE_COUNT;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every position is disabled, so the ListView's own item clicks and selection are never
        // used. All taps go to the per-view listeners set in the builders.
        return false;
    }

    /**
     * Orders detail indexes by getPaymentCurrent, largest first. An empty value counts as 0, and a
     * value that does not parse as an int becomes Integer.MIN_VALUE, so it sorts last.
     */
    class AmountComparator implements Comparator {
        private FixedStatement mData;

        public AmountComparator(FixedStatement mData) {
            this.mData = mData;
        }

        public int compareByAmount(Integer i1, Integer i2) {
            PaymentDetail item1 = mFixedStatement.getPaymentDetailList().get(i1);
            PaymentDetail item2 = mFixedStatement.getPaymentDetailList().get(i2);

            String s1 = item1.getPaymentCurrent();
            if (TextUtils.isEmpty(s1)) s1 = "0";
            String s2 = item2.getPaymentCurrent();
            if (TextUtils.isEmpty(s2)) s2 = "0";

            // Integer.MIN_VALUE stays in place only when parsing fails. Empty strings were already
            // turned into "0" above.
            int amount1 = Integer.MIN_VALUE;
            int amount2 = Integer.MIN_VALUE;

            try {
                amount1 = Integer.parseInt(s1);
            } catch (NumberFormatException ignored) {
            }

            try {
                amount2 = Integer.parseInt(s2);
            } catch (NumberFormatException ignored) {
            }


            // Values are compared rather than subtracted, so MIN_VALUE cannot overflow. Equal
            // amounts fall back to index order, which keeps the arrival order among ties.
            if (amount1 == amount2) {
                return i1.compareTo(i2);
            } else if (amount1 < amount2) {
                return 1;
            } else {
                return -1;
            }
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareByAmount((Integer) o1, (Integer) o2);
        }

    }

    /**
     * Orders detail indexes so that entries with user code "1" come before all others. Both groups
     * keep their index order.
     */
    class UserComparator implements Comparator {
        private FixedStatement mData;

        public UserComparator(FixedStatement mData) {
            this.mData = mData;
        }

        public int compareByFlag(Integer i1, Integer i2) {
            PaymentDetail item1 = mData.getPaymentDetailList().get(i1);
            PaymentDetail item2 = mData.getPaymentDetailList().get(i2);

            // A null or any other code counts as not "1", so that detail goes into the second
            // group.
            boolean isMe1 = "1".equals(item1.getUserCode());
            boolean isMe2 = "1".equals(item2.getUserCode());

            if (isMe1 == isMe2) {
                return i1.compareTo(i2);
            } else if (isMe1) {
                return -1;
            } else {
                return 1;
            }
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareByFlag((Integer) o1, (Integer) o2);
        }

    }

    /**
     * タップイベントリスナーインターフェース
     */
    public interface OnItemClickListener {
        /**
         * タップイベント
         *
         * @param viewId View id
         */
        void onButtonClick(int viewId);
    }
}
