/*
 * Builds the rows of the point statement list from a balance and a statement. Row 0 shows the
 * balance with its per-date expirations, row 1 a fixed title, then each PointStatement held by the
 * ArrayAdapter, and a footer last. getCount adds these three extra rows to the ArrayAdapter's own
 * count, and every entry row is shifted by HEADER_COUNT when its entry is looked up. The screen
 * feeds data in through setBalance and setStatement. Row clicks are reported through
 * OnItemClickListener with the entry index, not the row index.
 */
package jp.co.dornevan.point.appopgw.ui.pointstatement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kenber.view.DoubleStickHeadersListAdapter;

import java.util.List;

import jp.co.dornevan.point.appopgw.R;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.ExpirationDate;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.PointStatement;
import jp.co.dornevan.point.appopgw.repository.Entity.DornevanPtBalance;
import jp.co.dornevan.point.appopgw.repository.Entity.DornevanPtStatement;
import jp.co.dornevan.point.appopgw.utils.Str;
import jp.co.dornevan.point.appopgw.utils.ViewUtils;

/**
 * Point balance and history. Row 0 is the balance header, row 1 the sticky title of the history,
 * then one row per history entry, and a footer that says when there is no history.
 */
public class PointStatementAdapter
        extends ArrayAdapter<PointStatement>
        implements DoubleStickHeadersListAdapter {
    public static final String TAG = "PointStatementAdapter";

    /** アイテムビュー種類カウント */
    private static final int LIST_ITEM_TYPE_COUNT = 4;
    /** ListViewのアイテムビュー種類：残高ヘッダ */
    private static final int LIST_ITEM_TYPE_HEADER_0 = 0;
    /** ListViewのアイテムビュー種類：明細タイトル（固定表示） */
    private static final int LIST_ITEM_TYPE_HEADER_1 = 1;
    /** ListViewのアイテムビュー種類：フッタ */
    private static final int LIST_ITEM_TYPE_FOOTER = 2;
    /** ListViewのアイテムビュー種類：アイテム */
    private static final int LIST_ITEM_TYPE_NORMAL = 3;

    /** Header rows before the first history entry. */
    private static final int HEADER_COUNT = 2;

    private final LayoutInflater mInflater;
    private final int mResource;
    private DornevanPtBalance mBalance;
    private DornevanPtStatement mStatement;
    private OnItemClickListener mItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }

    public PointStatementAdapter(Context context, int resource, List<PointStatement> objects,
                                 OnItemClickListener itemClickListener) {
        super(context, resource, objects);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mResource = resource;
        mItemClickListener = itemClickListener;
    }

    /**
     * The history title (row 1) sticks at level 0; no other row sticks.
     */
    @Override
    public int a(final int position) {
        return position == 1 ? 0 : 2;
    }

    public void setBalance(DornevanPtBalance balance) {
        // Only stored; nothing is redrawn here, so the header shows the new balance the next time
        // the list redraws.
        mBalance = balance;
    }

    /**
     * Replaces the history rows with those of the statement; null leaves none.
     */
    public void setStatement(DornevanPtStatement statement) {
        mStatement = statement;
        // ArrayAdapter's clear and addAll notify the list while notify-on-change is on, which is
        // its default.
        clear();
        // A statement with no entries leaves zero entry rows, which the footer then reports as
        // empty.
        if (statement != null && !statement.isPointStatementInfoEmpty()) {
            addAll(statement.pointStatementInfo);
        }
    }

    @Override
    public boolean isEnabled(int position) {
        // No row is selectable through the ListView; entry taps come only from the click listener
        // set on each row in bindItemView.
        return false;
    }

    @Override
    public int getCount() {
        // Example: three entries give 3 + 2 + 1 = 6 rows (0 balance, 1 title, 2 to 4 entries, 5
        // footer); no entries give 3 rows, so the footer never collides with the headers.
        return super.getCount() + HEADER_COUNT + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Each row kind gets its own view type, so recycled views are handed only to rows of the
        // same kind.
        if (position == 0) {
            return LIST_ITEM_TYPE_HEADER_0;
        } else if (position == 1) {
            return LIST_ITEM_TYPE_HEADER_1;
        } else if (position == getCount() - 1) {
            return LIST_ITEM_TYPE_FOOTER;
        }
        return LIST_ITEM_TYPE_NORMAL;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover the four values getItemViewType returns, 0 to 3.
        return LIST_ITEM_TYPE_COUNT;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            return bindBalanceView(convertView, parent);
        } else if (position == 1) {
            // The title holds no data, so a recycled title view is returned unchanged.
            return convertView != null ? convertView
                    : mInflater.inflate(R.layout.list_item_point_statement_title, parent, false);
        } else if (position == getCount() - 1) {
            View view = convertView != null ? convertView
                    : mInflater.inflate(R.layout.list_item_point_statement_footer, parent, false);
            // The empty note shows only when a statement has been set and it has no entries; while
            // mStatement is null it stays hidden.
            boolean empty = mStatement != null && super.getCount() == 0;
            view.findViewById(R.id.point_statement_empty).setVisibility(empty ? View.VISIBLE : View.GONE);
            return view;
        }
        return bindItemView(position, convertView, parent);
    }

    private View bindBalanceView(View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.list_item_point_statement_header, parent, false);
            ViewUtils.disableMotionSplitting(view);
        }
        // Placeholders for when no balance has been set: dashes for amounts and an empty nearest
        // expiration date.
        String total = "-";
        String nearest = "";
        String oneMonth = "-";
        String threeMonths = "-";
        LinearLayout expirations = (LinearLayout) view.findViewById(R.id.point_expiration_list);
        // A recycled header may still hold expiration rows from an earlier bind, so they are
        // removed before rows are added again.
        expirations.removeAllViews();
        if (mBalance != null) {
            total = Str.formatNumberOrDash(mBalance.balanceTotal);
            nearest = Str.formatJapaneseDateOrRaw(mBalance.nearestExpirationDate);
            oneMonth = Str.formatNumberOrDash(mBalance.amongOneMonthBalance);
            threeMonths = Str.formatNumberOrDash(mBalance.amongThreeMonthsBalance);
            if (!mBalance.isExpirationDateInfoEmpty()) {
                for (ExpirationDate e : mBalance.expirationDateInfo) {
                    TextView row = (TextView) mInflater.inflate(R.layout.list_item_point_expiration, expirations, false);
                    row.setText(getContext().getString(R.string.point_expiration_row,
                            Str.formatJapaneseDateOrRaw(e.getExpirationDate()),
                            Str.formatNumberOrDash(e.getBalance())));
                    expirations.addView(row);
                }
            }
        }
        ((TextView) view.findViewById(R.id.point_balance_total)).setText(total);
        ((TextView) view.findViewById(R.id.point_nearest_expiration_date)).setText(nearest);
        ((TextView) view.findViewById(R.id.point_one_month_balance)).setText(oneMonth);
        ((TextView) view.findViewById(R.id.point_three_months_balance)).setText(threeMonths);
        return view;
    }

    private View bindItemView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(mResource, parent, false);
            ViewUtils.disableMotionSplitting(view);
        }
        // Example: row 2 shows entry 0, and row 4 shows entry 2.
        PointStatement item = getItem(position - HEADER_COUNT);
        ((TextView) view.findViewById(R.id.point_statement_date)).setText(Str.formatJapaneseDateOrRaw(item.getCreateDate()));
        ((TextView) view.findViewById(R.id.point_statement_outline)).setText(item.getOutLine());
        ((TextView) view.findViewById(R.id.point_statement_type)).setText(item.getPointType());
        ((TextView) view.findViewById(R.id.point_statement_point)).setText(Str.formatNumberOrDash(item.getPoint()));
        ((TextView) view.findViewById(R.id.point_statement_expiration_date)).setText(Str.formatJapaneseDateOrRaw(item.getExpirationDate()));
        ((TextView) view.findViewById(R.id.point_statement_remaining)).setText(item.getRemainingOrLapse());
        ((TextView) view.findViewById(R.id.point_statement_balance)).setText(Str.formatNumberOrDash(item.getBalance()));
        // The listener is set on every bind because a recycled row's old listener captured the
        // position it was first bound to.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(position - HEADER_COUNT);
                }
            }
        });
        return view;
    }
}
