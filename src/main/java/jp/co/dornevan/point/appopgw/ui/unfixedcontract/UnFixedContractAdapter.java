/*
 * Draws one row per contract with its name, its planned payment and, after a failed statement, an
 * error message with a retry button. Rows are keyed by contract index: updateStatement and
 * setItemError look a row up and change its status, error and amount fields in place. The caller
 * must therefore call notifyDataSetChanged afterwards to redraw. A row opens its statement only
 * once that statement has loaded without error, and taps and retries go to the OnItemClickListener
 * given at construction.
 */
package jp.co.dornevan.point.appopgw.ui.unfixedcontract;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.dornevan.point.appopgw.R;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.UnContractInfo;
import jp.co.dornevan.point.appopgw.repository.Entity.UnFixedStatement;
import jp.co.dornevan.point.appopgw.utils.AppLog;
import jp.co.dornevan.point.appopgw.utils.Str;
import jp.co.dornevan.point.appopgw.utils.ViewUtils;

public class UnFixedContractAdapter extends ArrayAdapter<UnContractInfo> {
    public static final String TAG = "UnFixedContractAdapter";

    private final LayoutInflater mInflater;
    private final int mResource;
    private OnItemClickListener mClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position, UnContractInfo c, boolean retry);
    }

    public UnFixedContractAdapter(Context context, int resource, List<UnContractInfo> infos,
                                  OnItemClickListener clickListener) {
        super(context, resource, infos);

        mInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        mResource = resource;
        mClickListener = clickListener;
    }

    /**
     * Linear scan returning the first row with the same contract index, or null; contractIndex
     * must not be null, since equals is called on it.
     */
    private UnContractInfo findItem(String contractIndex) {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            UnContractInfo c = getItem(i);
            if (contractIndex.equals(c.getContractIndex())) {
                return c;
            }
        }
        return null;
    }

    /**
     * Sums every row's amount as an int. For example, amounts "1200" and "3400" give 4600, which
     * is passed to Str.formatThousands. Any value that parseInt rejects, such as the empty string
     * updateStatement stores, makes the whole total a dash.
     */
    public String calculateTotal() {
        int total = 0;
        String planned;

        int count = getCount();
        for (int i = 0; i < count; i++) {
            UnContractInfo c = getItem(i);
            planned = c.plannedPaymentTotal;
            try {
                total += Integer.parseInt(planned);
            } catch (NumberFormatException nfe) {
                return "-";
            }
        }
        return Str.formatThousands(total);
    }

    /**
     * Marks the row as loaded and clears its error. A statement with no payment details stores an
     * empty amount, which getView shows through Str.formatNumberOrDash.
     */
    public void updateStatement(String contractIndex, UnFixedStatement statement) {
        UnContractInfo c = findItem(contractIndex);
        if (c == null) return;

        c.status = true;
        c.error = false;
        if (statement.isPaymentDetailListEmpty()) {
            c.plannedPaymentTotal = "";
        } else {
            c.plannedPaymentTotal = statement.getPlannedPaymentTotal();
        }
    }

    /**
     * Flags or unflags one row; an unknown index is ignored.
     */
    public void setItemError(String contractIndex, boolean error) {
        UnContractInfo c = findItem(contractIndex);
        if (c == null) return;

        c.error = error;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final UnContractInfo c = getItem(position);

        if (convertView == null) {
            convertView = mInflater.inflate(mResource, parent, false);
            ViewUtils.disableMotionSplitting(convertView);
        }

        TextView statementName = (TextView) convertView.findViewById(R.id.statement_name);
        statementName.setText(c.getContractName());

        TextView paymentTotal = (TextView) convertView.findViewById(R.id.planned_payment_text);
        paymentTotal.setText(Str.formatNumberOrDash(c.plannedPaymentTotal));

        // A row opens its statement only when loaded and not in error; otherwise it is drawn at
        // half alpha.
        boolean enabled = c.status && !c.error;
        final View disabledView = convertView.findViewById(R.id.statement_disable);
        disabledView.setEnabled(enabled);
        if (enabled) {
            disabledView.setAlpha(1.0f);
            // The click listener is set on every bind because rows are recycled and must report
            // their current position and item.
            disabledView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppLog.log(TAG, "XXX onItemClick N " + position);
                    if (mClickListener != null) {
                        mClickListener.onItemClick(position, c, false);
                    }
                }
            });
        } else {
            // Disabling the view keeps it from firing a listener left over from an earlier binding
            // of this recycled row.
            disabledView.setAlpha(0.5f);
        }

        // The error box and its retry button show only for a failed row, and a retry tap reports
        // retry as true.
        View errorContainer = convertView.findViewById(R.id.list_item_error_contents_container);
        if (c.error) {
            errorContainer.setVisibility(View.VISIBLE);

            TextView errorHeader = (TextView)convertView.findViewById(R.id.statement_error);
            errorHeader.setText(c.getContractName() + " の明細取得に失敗しました。");

            View retryBtn = convertView.findViewById(R.id.retry_btn);
            retryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppLog.log(TAG, "XXX onItemClick R " + position);
                    if (mClickListener != null) {
                        mClickListener.onItemClick(position, c, true);
                    }
                }
            });
        } else {
            errorContainer.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * A row counts as enabled once its statement has loaded, even if it is flagged as an error.
     */
    @Override
    public boolean isEnabled(int position) {
        return getItem(position).status;
    }
}
