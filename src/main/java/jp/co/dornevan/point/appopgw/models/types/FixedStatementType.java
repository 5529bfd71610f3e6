/*
 * Gson target for a fixed statement: card and product header and the current payment_info with
 * total, day and four item slots. It also holds the previous period in payment_info_before, a list
 * of payment detail rows and the debit account.
 */
package jp.co.dornevan.point.appopgw.models.types;

import java.util.ArrayList;

public class FixedStatementType {
    public String process_date;
    public String error;
    public String eorico_form_message;
    /**
     * The only int here: Gson leaves it 0 when the key is missing and rejects a non-numeric value
     * with JsonSyntaxException.
     */
    public int upty_flag;
    public ExtraType extra;
    public String card_no;
    public String product_name;
    public String family_member_flag;                   // 家族会員
    public String payment_update_date;                  // 今回請求情報
    public PaymentInfo payment_info;
    public String payment_count;
    public String payment_count_over_flag;
    public String payment_data_count;
    /**
     * payment_count, payment_count_over_flag and payment_data_count are separate strings; nothing
     * here ties them to the size of payment_list.
     */
    public ArrayList<PaymentList> payment_list;
    public PaymentInfoBefore payment_info_before;       // 前回請求情報
    public AccountInfo account_info;                    // 口座情報

    public class PaymentInfo {
        public String payment_total;
        public String payment_day;
        public PaymentItem payment_item;
    }

    public class PaymentInfoBefore {
        public String payment_total;
        public PaymentItem payment_item;
    }

    /**
     * Shared by the current and previous periods, so both expose the same A to D slots.
     */
    public class PaymentItem {
        public String payment_item_A;
        public String payment_item_B;
        public String payment_item_C;
        public String payment_item_D;
    }

    public class PaymentList {
        /**
         * Each list element is an object wrapping payment_detail, not the detail itself.
         */
        public PaymentDetail payment_detail;
    }

    public class PaymentDetail {
        public String row_number;               // 連番
        public String date;                     // 利用(月)日
        public String user_value;               // 利用者
        public String user_code;                // 利用者コード
        public String price;                    // 利用金額
        public String payment_type_value;       // 支払区分
        public String payment_type_code;        // 支払区分コード
        public String payment_to;               // 支払先
        public String payment_number;           // 回数
        public String payment_number_all;       // 総回数
        public String payment_start_date;       // 支払いの時期
        public String other;                    // その他の情報
        public String payment_current;          // 支払済
        public String payment_forward;          // 未返済
        public String interest;                 // 利息
        public String new_and_old;              // 新規・既存
    }

    public class AccountInfo {
        public String bank_name;
        public String office_name;
        public String account_no;
    }
}
