/*
 * Turns a CardFrame into a flat list of typed rows and renders each row for a ListView.
 * setCardFrame rebuilds the rows in a fixed order: a contract-area header, the contract rows, the
 * first footer, then optional header-plus-rows groups for on-contract, amenity and crest data, and
 * two closing footers. getItemViewType and getView dispatch on each row's itemType to a bind
 * method, which inflates the matching layout when no recycled view is given. The held frame and
 * two open/closed flags are shared by every bind, so rebuilt views keep their expanded state until
 * setCardFrame resets it. Button taps are forwarded to the item click listener, and some are also
 * logged to Google Analytics.
 */
package jp.co.dornevan.point.appopgw.ui.cardframe;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.dornevan.point.appopgw.R;
import jp.co.dornevan.point.appopgw.app.App;
import jp.co.dornevan.point.appopgw.repository.Entity.CardFrame;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.CfAmeniInfo;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.CfContractInfo;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.CfCrestInfo;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.CfListItem;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.CfOnContractInfo;
import jp.co.dornevan.point.appopgw.utils.ExpandAnimator;
import jp.co.dornevan.point.appopgw.utils.Str;
import jp.co.dornevan.point.appopgw.utils.ViewUtils;

/**
 * カード枠情報を表示するためのAdapter
 */
public class CardFrameAdapter extends ArrayAdapter<CfListItem> {
    public static final String TAG = CardFrameAdapter.class.getSimpleName();

    /* ヘッダ 0 */
    private static final int LIST_ITEM_TYPE_HEADER_0 = 0;
    /* ヘッダ 1 */
    private static final int LIST_ITEM_TYPE_HEADER_1 = 1;
    /* ヘッダ 2 */
    private static final int LIST_ITEM_TYPE_HEADER_2 = 2;
    /* ヘッダ 3 */
    private static final int LIST_ITEM_TYPE_HEADER_3 = 3;
    /* フッター　１ */
    private static final int LIST_ITEM_TYPE_FOOTER_1 = 4;
    /* フッター　２ */
    private static final int LIST_ITEM_TYPE_FOOTER_2 = 5;
    /* フッター　３ */
    private static final int LIST_ITEM_TYPE_FOOTER_3 = 6;
    /* 一般 */
    private static final int LIST_ITEM_TYPE_NORMAL = 7;
    /* 項目タイプ数 */
    private static final int LIST_ITEM_TYPE_COUNT = 8;

    /**
     * Frame last passed to setCardFrame. It is null until one is given, and in that case the list
     * holds no rows.
     */
    private CardFrame mCardFrame;
    private final LayoutInflater mInflater;
    /**
     * Layout used for every NORMAL row. getView inflates it, so it must contain the card name,
     * card number and cf_ amount views that getView looks up.
     */
    private final int mResource;
    /**
     * Expanded state of footer 1's explanation panel. It lives on the adapter rather than the row
     * view because views are recycled. Each bind reads it and each tap flips it.
     */
    private boolean mIsAccountOpen = false;
    /**
     * Expanded state of footer 3's explanation panel, handled the same way as mIsAccountOpen.
     */
    private boolean mIsPaymentOpen = false;

    /**
     * 項目クリックリスナー
     */
    private OnItemClickListener mItemClickListener;
    /**
     * ボタンクリックリスナー
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // The id is forwarded before the switch, so the listener receives every tapped button,
            // including ids that get no analytics label below.
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(view.getId());
            }

            // Only the two footer 2 buttons have a label. Any other id returns here, so nothing is
            // logged for it.
            int labelId;
            switch (view.getId()) {
                case R.id.change_use_frame_btn:
                    labelId = R.string.ga_event_label_change_available_frame_apply;
                    break;

                case R.id.advance_cash_btn:
                    labelId = R.string.ga_event_label_cahing_apply;
                    break;

                default:
                    return;
            }

            // Google Analytics
            App.logEvent(R.string.ga_event_card_frame,
                    R.string.ga_event_action_tap,
                    labelId);
        }
    };

    /**
     * 項目クリックリスナーインターフェイス
     */
    public interface OnItemClickListener {
        /**
         * Receives the id of the tapped view. Footer 2 sends change_use_frame_btn or
         * advance_cash_btn.
         */
        public void onItemClick(int viewId);
    }

    /**
     * コンストラクタ.
     *
     * @param context コンテキスト
     * @param textViewResourceId ArrayAdapter用リソースID
     * @param objects Object List
     * @param itemClickListener 項目クリックリスナー
     */
    public CardFrameAdapter(Context context, int textViewResourceId, List<CfListItem> objects,
                            OnItemClickListener itemClickListener) {
        // ArrayAdapter keeps the given list as its backing store, so the clear and add calls in
        // setCardFrame edit that same list.
        super(context, textViewResourceId, objects);
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Kept for getView, which inflates it for NORMAL rows.
        this.mResource = textViewResourceId;
        // クリックリスナーセット
        mItemClickListener = itemClickListener;
        // Empties whatever the passed list held and resets both panel flags, so the adapter starts
        // with no rows until setCardFrame is called with a frame.
        setCardFrame(null);
    }

    /**
     * ヘッダービュー作成（契約エリア）
     */
    private View bindHeader0View(final int position, View convertView, final ViewGroup parent) {
        // 項目View判定
        if (convertView == null) {
            // リストアイテム生成
            convertView = mInflater.inflate(R.layout.list_item_card_frame_header_0, parent, false);
            ViewUtils.disableMotionSplitting(convertView);
        }

        // The HEADER_0 row is the only row that setCardFrame gives a contractArea. The other rows
        // leave that field unset.
        CfListItem item = getItem(position);
        String cautionMsg = item.contractArea.getCreditMessage();
        // When the credit message is empty, the caution text is built from up to three messages,
        // joined by newlines and shown in order m1, m2, m3. Example: placeholder values plus
        // masked values gives m1 + "\n" + m2, with no leading or trailing newline. With no frame,
        // or none of the flags set, the caution area is hidden.
        if (mCardFrame != null && TextUtils.isEmpty(cautionMsg)) {
            // Starting from an empty string means the later += appends onto real text, because
            // cautionMsg may be null when it comes back from the contract area.
            cautionMsg = "";
            if (mCardFrame.hasPlaceholderValues()) {
                cautionMsg = getContext().getString(R.string.card_frame_m1);
            }
            if (mCardFrame.hasMaskedValues()) {
                if (!TextUtils.isEmpty(cautionMsg)) {
                    cautionMsg += "\n";
                }
                cautionMsg += getContext().getString(R.string.card_frame_m2);
            }
            if (mCardFrame.isContractAreaMasked()) {
                if (!TextUtils.isEmpty(cautionMsg)) {
                    cautionMsg += "\n";
                }
                cautionMsg += getContext().getString(R.string.card_frame_m3);
            }
        }
        TextView cautionMsgTx = (TextView) convertView
                .findViewById(R.id.header_caution_text); // 注意文言
        // When the text is empty, the old text of a recycled view is left in place, but the whole
        // area is hidden below.
        int cautionVisible;
        if (!TextUtils.isEmpty(cautionMsg)) {
            cautionVisible = View.VISIBLE;
            cautionMsgTx.setText(cautionMsg);
        } else {
            cautionVisible = View.GONE;
        }
        // Visibility is set on every bind, because a recycled view may still carry the state of an
        // earlier bind.
        convertView.findViewById(R.id.header_caution_area)
                .setVisibility(cautionVisible);

        // カードフレーム（基本）
        TextView cardFrameTx = (TextView) convertView
                .findViewById(R.id.cf_card_frame);
        cardFrameTx.setText(Str.formatNumberOrDash(item.contractArea.getCardFrame()));
        // プロパー与信
        TextView puropaYosinTx = (TextView) convertView
                .findViewById(R.id.cf_puropa_yosin);
        puropaYosinTx.setText(Str.formatNumberOrDash(item.contractArea.getPuropaYosin()));

        // ヘッダー部表示
        int midashiAreaVisible;
        // The midashi area follows the contract area's hidden flag on each bind, in both
        // directions.
        if (!item.contractArea.isMidashiHidden()) {
            midashiAreaVisible = View.VISIBLE;
        } else {
            midashiAreaVisible = View.GONE;
        }
        convertView.findViewById(R.id.header_midashi_area).setVisibility(midashiAreaVisible);

        return convertView;
    }


    /**
     * ヘッダービュー作成
     */
    private View bindHeader1View(final int position, View convertView, final ViewGroup parent) {
        // 項目View判定
        if (convertView == null) {
            // リストアイテム生成
            convertView = mInflater.inflate(R.layout.list_item_card_frame_header_1, parent, false);
            ViewUtils.disableMotionSplitting(convertView);
        }

        // Header 1 binds no data, so its layout is shown as inflated.
        return convertView;
    }


    /**
     * ヘッダービュー作成
     */
    private View bindHeader2View(final int position, View convertView, final ViewGroup parent) {
        // 項目View判定
        if (convertView == null) {
            // リストアイテム生成
            convertView = mInflater.inflate(R.layout.list_item_card_frame_header_2, parent, false);
            ViewUtils.disableMotionSplitting(convertView);
        }

        if (mCardFrame != null && mCardFrame.hasCommonError()) {
        }

        return convertView;
    }


    /**
     * ヘッダービュー作成
     */
    private View bindHeader3View(final int position, View convertView, final ViewGroup parent) {
        // 項目View判定
        if (convertView == null) {
            // リストアイテム生成
            convertView = mInflater.inflate(R.layout.list_item_card_frame_header_3, parent, false);
            ViewUtils.disableMotionSplitting(convertView);
        }

        if (mCardFrame == null) {
            return convertView;
        }

        if (mCardFrame.hasCommonError()) {
        }

        return convertView;
    }

    /**
     * Inflates footer 1 when needed and makes a new ExpandAnimator over the sub container. It
     * wires a tap that toggles mIsAccountOpen, reapplies the stored state, and hides the container
     * when there is no frame or no contract area.
     */
    private View bindFooter1View(final int position, View convertView, final ViewGroup parent) {
        // 項目View判定
        if (convertView == null) {
            // リストアイテム生成
            convertView = mInflater.inflate(R.layout.list_item_card_frame_footer_1, parent, false);
            ViewUtils.disableMotionSplitting(convertView);
        }

        // 支払い説明View取得
        final View contentsCont = convertView
                .findViewById(R.id.list_item_about_payment_contents_container);
        View contentsSubCont = convertView
                .findViewById(R.id.list_item_about_payment_sub_container);
        // A new animator is built on every bind, and the click listener set below captures it. A
        // recycled view therefore always drives the animator for its current bind.
        final ExpandAnimator animator = new ExpandAnimator(contentsSubCont,
                new ExpandAnimator.OnAnimationListener() {
                    @Override
                    public void onAnimationStart(ExpandAnimator expandAnimator) {
                        // Nothing to do.
                    }

                    @Override
                    public void onAnimationEnd(ExpandAnimator expandAnimator) {
                        // Nothing to do.
                    }

                    @Override
                    public void onExpandEnd(ExpandAnimator expandAnimator) {
                        // The container's selected state changes only when the animation finishes,
                        // so its selected look matches the final expanded or collapsed position.
                        contentsCont.setSelected(true);
                    }

                    @Override
                    public void onCollapseEnd(ExpandAnimator expandAnimator) {
                        contentsCont.setSelected(false);
                    }
                });
        // タップリスナー設定
        contentsCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View unused) {
                // The flag flips first, and the analytics event is logged only on the open
                // transition. Tapping open, closed and open logs two events.
                mIsAccountOpen = !mIsAccountOpen;
                if (mIsAccountOpen) {
                    // Google Analytics
                    App.logEvent(R.string.ga_event_card_frame,
                            R.string.ga_event_action_tap,
                            R.string.ga_event_label_top_attention);

                    animator.expand();
                } else {
                    animator.collapse();
                }
            }
        });
        // The stored state is reapplied through showExpanded and hideExpanded, not through the
        // expand and collapse calls the tap uses. A view rebuilt after scrolling therefore matches
        // the last toggle.
        contentsCont.setSelected(mIsAccountOpen);
        if (mIsAccountOpen) {
            animator.showExpanded();
        } else {
            animator.hideExpanded();
        }

        // フッター処理①
        int existInfoVisible;
        // setCardFrame adds this row only when the contract area is present. This check also
        // covers a null frame, where the container is hidden.
        if (mCardFrame == null || mCardFrame.isContractAreaMissing()) {
            existInfoVisible = View.GONE;
        } else {
            existInfoVisible = View.VISIBLE;
        }
        contentsCont.setVisibility(existInfoVisible);

        return convertView;
    }

    /**
     * Inflates footer 2 and gives both buttons the shared mClickListener. A tap on either one goes
     * to the item click listener and is then logged with its own label.
     */
    private View bindFooter2View(final int position, View convertView, final ViewGroup parent) {
        // 項目View判定
        if (convertView == null) {
            // リストアイテム生成
            convertView = mInflater.inflate(R.layout.list_item_card_frame_footer_2, parent, false);
            ViewUtils.disableMotionSplitting(convertView);
        }

        convertView.findViewById(R.id.change_use_frame_btn)
                .setOnClickListener(mClickListener);
        convertView.findViewById(R.id.advance_cash_btn)
                .setOnClickListener(mClickListener);

        return convertView;
    }

    /**
     * Works like footer 1 but uses mIsPaymentOpen and a different analytics label. Its container's
     * visibility is never changed here.
     */
    private View bindFooter3View(final int position, View convertView, final ViewGroup parent) {
        // 項目View判定
        if (convertView == null) {
            // リストアイテム生成
            convertView = mInflater.inflate(R.layout.list_item_card_frame_footer_3, parent, false);
            ViewUtils.disableMotionSplitting(convertView);
        }

        // 支払い説明View取得
        final View contentsCont = convertView
                .findViewById(R.id.list_item_about_payment_contents_container);
        View contentsSubCont = convertView.findViewById(
                R.id.list_item_about_payment_sub_container);
        final ExpandAnimator animator = new ExpandAnimator(contentsSubCont,
                new ExpandAnimator.OnAnimationListener() {
                    @Override
                    public void onAnimationStart(ExpandAnimator expandAnimator) {
                        // Nothing to do.
                    }

                    @Override
                    public void onAnimationEnd(ExpandAnimator expandAnimator) {
                        // Nothing to do.
                    }

                    @Override
                    public void onExpandEnd(ExpandAnimator expandAnimator) {
                        contentsCont.setSelected(true);
                    }

                    @Override
                    public void onCollapseEnd(ExpandAnimator expandAnimator) {
                        contentsCont.setSelected(false);
                    }
                });
        // タップリスナー設定
        contentsCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View unused) {
                // The flag flips before the animation, and analytics is logged only when the panel
                // opens.
                mIsPaymentOpen = !mIsPaymentOpen;
                if (mIsPaymentOpen) {

                    // Google Analytics
                    App.logEvent(R.string.ga_event_card_frame,
                            R.string.ga_event_action_tap,
                            R.string.ga_event_label_bottom_attention);

                    animator.expand();
                } else {
                    animator.collapse();
                }
            }
        });
        // The stored payment-panel state is reapplied on every bind, so a recycled view shows this
        // adapter's state rather than whatever it last displayed.
        contentsCont.setSelected(mIsPaymentOpen);
        if (mIsPaymentOpen) {
            animator.showExpanded();
        } else {
            animator.hideExpanded();
        }

        return convertView;
    }

    /**
     * カードフレーム表示内容設定
     *
     * @param cardFrame カードフレーム情報
     */
    public void setCardFrame(CardFrame cardFrame) {
        // Example: a frame with a contract area, two contract infos, no on-contracts, one amenity
        // and no crests gives eight rows: HEADER_0, NORMAL, NORMAL, FOOTER_1, HEADER_2, NORMAL,
        // FOOTER_2, FOOTER_3.
        mCardFrame = cardFrame;
        // The old rows are removed first. With a null frame, nothing is added afterwards and the
        // list stays empty.
        clear();
        if (mCardFrame != null) {
            // 契約エリア
            CfListItem item = new CfListItem();
            item.contractArea = mCardFrame.getContractArea();
            item.itemType = LIST_ITEM_TYPE_HEADER_0;
            // When a frame is present, the contract-area header is always the first row.
            add(item);

            // 契約情報
            if (!mCardFrame.hasNoContractInfos()) {
                // Contract infos are read from the contract area, not from the frame itself, and
                // each one becomes a NORMAL row.
                for (CfContractInfo contractInfo
                        : mCardFrame.getContractArea().getContractInfo()) {
                    item = new CfListItem();
                    item.contractInfo = contractInfo;
                    item.itemType = LIST_ITEM_TYPE_NORMAL;
                    add(item);
                }
            }
            // フッターインデックス１
            if (!mCardFrame.isContractAreaMissing()) {
                item = new CfListItem();
                item.itemType = LIST_ITEM_TYPE_FOOTER_1;
                add(item);
            }

            // OnContract情報
            if (!mCardFrame.hasNoOnContracts()) {
                // ヘッダーインデックス１
                item = new CfListItem();
                // Each optional group gets its header row only when it has entries, so an empty
                // group adds no rows at all.
                item.itemType = LIST_ITEM_TYPE_HEADER_1;
                add(item);

                for (CfOnContractInfo onContractInfo
                        : mCardFrame.getOnContractInfo()) {
                    item = new CfListItem();
                    item.onContractInfo = onContractInfo;
                    item.itemType = LIST_ITEM_TYPE_NORMAL;
                    add(item);
                }
            }
            // アメニティ
            if (!mCardFrame.hasNoAmenities()) {
                item = new CfListItem();
                item.itemType = LIST_ITEM_TYPE_HEADER_2;
                add(item);

                for (CfAmeniInfo ameniInfo : mCardFrame.getAmeniInfo()) {
                    item = new CfListItem();
                    item.ameniInfo = ameniInfo;
                    item.itemType = LIST_ITEM_TYPE_NORMAL;
                    add(item);
                }
            }
            // クレスト
            if (!mCardFrame.hasNoCrests()) {
                item = new CfListItem();
                item.itemType = LIST_ITEM_TYPE_HEADER_3;
                add(item);

                for (CfCrestInfo crestInfo : mCardFrame.getCrestInfo()) {
                    item = new CfListItem();
                    item.crestInfo = crestInfo;
                    item.itemType = LIST_ITEM_TYPE_NORMAL;
                    add(item);
                }
            }
            // フッターインデックス２
            item = new CfListItem();
            item.itemType = LIST_ITEM_TYPE_FOOTER_2;
            add(item);

            // フッターインデックス３
            item = new CfListItem();
            item.itemType = LIST_ITEM_TYPE_FOOTER_3;
            add(item);
        }
        // Both panels start closed after every rebuild, including a rebuild to an empty list.
        mIsAccountOpen = false;
        mIsPaymentOpen = false;
    }

    @Override
    public int getCount() {
        // Delegates to ArrayAdapter, so the count equals the number of rows setCardFrame added.
        return super.getCount();
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row reports itself as disabled, so the ListView's own item clicks do not fire.
        // Taps reach only the listeners set on child views.
        return false;
    }

    @Override
    public int getViewTypeCount() {
        // Eight types, matching the constants 0 to 7. ListView expects each value from
        // getItemViewType to be within that range.
        return LIST_ITEM_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // Each type id equals the row's itemType, so any convertView that ListView passes to
        // getView was built by the same bind method or layout.
        final CfListItem item = getItem(position);

        int itemType = item.itemType;
        if (itemType == LIST_ITEM_TYPE_NORMAL) {
            // リストアイテム生成
            type = LIST_ITEM_TYPE_NORMAL;

        } else if (itemType == LIST_ITEM_TYPE_HEADER_0) {
            // リストアイテム生成
            type = LIST_ITEM_TYPE_HEADER_0;

        } else if (itemType == LIST_ITEM_TYPE_HEADER_1) {
            // リストアイテム生成
            type = LIST_ITEM_TYPE_HEADER_1;

        } else if (itemType == LIST_ITEM_TYPE_HEADER_2) {
            // リストアイテム生成
            type = LIST_ITEM_TYPE_HEADER_2;
        } else if (itemType == LIST_ITEM_TYPE_HEADER_3) {
        // リストアイテム生成
        type = LIST_ITEM_TYPE_HEADER_3;
        } else if (itemType == LIST_ITEM_TYPE_FOOTER_1) {
            // リストアイテム生成
            type = LIST_ITEM_TYPE_FOOTER_1;

        } else if (itemType == LIST_ITEM_TYPE_FOOTER_2) {
            // リストアイテム生成
            type = LIST_ITEM_TYPE_FOOTER_2;

        } else {
            // リストアイテム生成
            type = LIST_ITEM_TYPE_FOOTER_3;

        }

        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CfListItem item = getItem(position);

        View targetView = null;
        // This dispatch uses the same itemType values as getItemViewType, which is what makes
        // reusing convertView valid.
        int targetViewType = item.itemType;
        if (targetViewType == LIST_ITEM_TYPE_HEADER_0) {
            // ヘッダービュー作成
            targetView = bindHeader0View(position, convertView, parent);
        } else if (targetViewType == LIST_ITEM_TYPE_HEADER_1) {
            // ヘッダービュー作成
            targetView = bindHeader1View(position, convertView, parent);
        } else if (targetViewType == LIST_ITEM_TYPE_HEADER_2) {
            // ヘッダービュー作成
            targetView = bindHeader2View(position, convertView, parent);
        } else if (targetViewType == LIST_ITEM_TYPE_HEADER_3) {
            // ヘッダービュー作成
            targetView = bindHeader3View(position, convertView, parent);
        } else if (targetViewType == LIST_ITEM_TYPE_FOOTER_1) {
            // フッタービュー１作成
            targetView = bindFooter1View(position, convertView, parent);
        } else if (targetViewType == LIST_ITEM_TYPE_FOOTER_2) {
            // フッタービュー２作成
            targetView = bindFooter2View(position, convertView, parent);
        } else if (targetViewType == LIST_ITEM_TYPE_FOOTER_3) {
            // フッタービュー３作成
            targetView = bindFooter3View(position, convertView, parent);
        } else {
            // リストアイテム生成
            View contractInfoView = convertView;

            // 項目View判定
            if (contractInfoView == null) {
                // リストアイテム生成
                contractInfoView = mInflater.inflate(mResource, parent, false);

                ViewUtils.disableMotionSplitting(contractInfoView);
            }

            // カード名
            String cardName = "";
            // カード番号
            String cardNo = "";
            // Name and number come from the first info field that is set, checked in the order
            // contract, on-contract, amenity, crest. setCardFrame sets exactly one of these on
            // each NORMAL row.
            if (item.hasContractInfo()) {
                cardName = item.contractInfo.getContractName();
                cardNo = item.contractInfo.getCardNo();
            } else if (item.hasOnContractInfo()) {
                cardName = item.onContractInfo.getContractName();
                cardNo = item.onContractInfo.getCardNo();
            } else if (item.hasAmeniInfo()) {
                cardName = item.ameniInfo.getContractName();
                cardNo = item.ameniInfo.getCardNo();
            } else if (item.hasCrestInfo()) {
                cardName = item.crestInfo.getContractName();
                cardNo = item.crestInfo.getCardNo();
            }

            // A null or empty name is shown as "-". The card number is handled the same way below.
            if (TextUtils.isEmpty(cardName)) {
                cardName = "-";
            }
            TextView nameTx = (TextView) contractInfoView
                    .findViewById(R.id.card_name_text);
            nameTx.setText(cardName);

            // カード番号
            if (TextUtils.isEmpty(cardNo)) {
                cardNo = "-";
            }
            TextView cardNoTx = (TextView) contractInfoView
                    .findViewById(R.id.header_card_no_text);
            cardNoTx.setText(cardNo);

            // 各項目表示設定
            TextView cfCardSpCellingAmountTx
                    = (TextView) contractInfoView.findViewById(R.id.cf_card_sp_celling_amount);
            TextView cfCardCsCellingAmountTx
                    = (TextView) contractInfoView.findViewById(R.id.cf_card_cs_celling_amount);

            TextView cfCardBalanceTlTx
                    = (TextView) contractInfoView.findViewById(R.id.cf_balance_tl);
            TextView cfCardBalanceCsTx
                    = (TextView) contractInfoView.findViewById(R.id.cf_balance_cs);
            TextView cfCardBalanceSpTx
                    = (TextView) contractInfoView.findViewById(R.id.cf_balance_sp);

            TextView cfCardSpCellingFrameTx
                    = (TextView) contractInfoView.findViewById(R.id.cf_card_sp_celling_frame);
            TextView cfCardCsCellingFrameTx
                    = (TextView) contractInfoView.findViewById(R.id.cf_card_cs_celling_frame);

            // Contract and on-contract rows fill all seven amounts and show every area. Amenity
            // and crest rows fill only three amounts and hide the other four areas.
            int infoAreaVisible = View.VISIBLE;
            if (item.hasContractInfo()) {
                // 通常項目
                CfContractInfo contractInfo = item.contractInfo;
                cfCardSpCellingAmountTx.setText(Str.formatNumberOrDash(
                        contractInfo.getCardSpCellingAmount()));
                cfCardCsCellingAmountTx.setText(Str.formatNumberOrDash(
                        contractInfo.getCardCsCellingAmount()));
                cfCardBalanceTlTx.setText(Str.formatNumberOrDash(contractInfo.getBalanceTl()));
                cfCardBalanceCsTx.setText(Str.formatNumberOrDash(contractInfo.getBalanceCs()));
                cfCardBalanceSpTx.setText(Str.formatNumberOrDash(contractInfo.getBalanceSp()));

                cfCardSpCellingFrameTx.setText(Str.formatNumberOrDash(
                        contractInfo.getCardSpCellingFrame()));
                cfCardCsCellingFrameTx.setText(Str.formatNumberOrDash(
                        contractInfo.getCardCsCellingFrame()));
            } else if (item.hasOnContractInfo()) {
                // 通常項目
                CfOnContractInfo onContractInfo = item.onContractInfo;
                cfCardSpCellingAmountTx.setText(Str.formatNumberOrDash(
                        onContractInfo.getCardSpCellingAmount()));
                cfCardCsCellingAmountTx.setText(Str.formatNumberOrDash(
                        onContractInfo.getCardCsCellingAmount()));
                cfCardBalanceTlTx.setText(Str.formatNumberOrDash(onContractInfo.getBalanceTl()));
                cfCardBalanceCsTx.setText(Str.formatNumberOrDash(onContractInfo.getBalanceCs()));
                cfCardBalanceSpTx.setText(Str.formatNumberOrDash(onContractInfo.getBalanceSp()));

                cfCardSpCellingFrameTx.setText(Str.formatNumberOrDash(
                        onContractInfo.getCardSpCellingFrame()));
                cfCardCsCellingFrameTx.setText(Str.formatNumberOrDash(
                        onContractInfo.getCardCsCellingFrame()));
            } else {
                if (item.hasAmeniInfo()) {
                    // アメニティ
                    CfAmeniInfo ameniInfo = item.ameniInfo;
                    cfCardSpCellingAmountTx.setText(Str.formatNumberOrDash(
                            ameniInfo.getCardSpCellingAmount()));

                    cfCardBalanceTlTx.setText(Str.formatNumberOrDash(
                            ameniInfo.getBalanceTl()));
                    cfCardSpCellingFrameTx.setText(Str.formatNumberOrDash(
                            ameniInfo.getCardSpCellingFrame()));
                } else if (item.hasCrestInfo()) {
                    // クレスト
                    CfCrestInfo crestInfo = item.crestInfo;
                    cfCardSpCellingAmountTx.setText(Str.formatNumberOrDash(
                            crestInfo.getCardSpCellingAmount()));

                    cfCardBalanceTlTx.setText(Str.formatNumberOrDash(
                            crestInfo.getBalanceTl()));
                    cfCardSpCellingFrameTx.setText(Str.formatNumberOrDash(
                            crestInfo.getCardSpCellingFrame()));
                }
                // Hiding these areas also covers the four text views that were not filled for
                // amenity and crest rows, so stale text from a recycled view is not seen.
                infoAreaVisible = View.GONE;
            }

            // 項目の表示非表示を行う
            contractInfoView.findViewById(R.id.cf_card_cs_celling_amount_area)
                    .setVisibility(infoAreaVisible);
            // Visibility is set in both directions on every bind. A view recycled from an amenity
            // or crest row therefore shows these areas again when reused for a contract row.
            contractInfoView.findViewById(R.id.cf_balance_sp_area)
                    .setVisibility(infoAreaVisible);
            contractInfoView.findViewById(R.id.cf_balance_cs_area)
                    .setVisibility(infoAreaVisible);
            contractInfoView.findViewById(R.id.cf_cs_celling_frame_area)
                    .setVisibility(infoAreaVisible);

            targetView = contractInfoView;
        }
        return targetView;
    }
}
