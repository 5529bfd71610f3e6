/*
 * Gson target for an unfixed statement: card header, a single planned_payment_total in place of
 * the fixed statement's payment_info blocks, a list of payment detail rows and the debit account.
 */
package jp.co.dornevan.point.appopgw.models.types;

import java.util.ArrayList;

public class UnFixedStatementType {
    public String process_date;
    public String error;
    public String eorico_form_message;
    public ExtraType extra;
    public String card_no;
    public String family_member_flag;                   // 家族会員
    public String payment_update_date;                  // 今回請求情報
    public String planned_payment_total;                // 請求予定額
    public String payment_count;
    public String payment_count_over_flag;
    public String payment_data_count;
    /**
     * Each element wraps one payment_detail object; the counts above are separate strings, not
     * derived from the size of this list.
     */
    public ArrayList<PaymentList> payment_list;
    public AccountInfo account_info;                    // 口座情報

    public class PaymentList {
        public PaymentDetail payment_detail;
    }

    /**
     * Holds a subset of FixedStatementType's PaymentDetail, without payment_number, other,
     * payment_current, payment_forward or new_and_old.
     */
    public class PaymentDetail {
        public String row_number;               // 連番
        public String date;                     // 利用(月)日
        public String user_value;               // 利用者
        public String user_code;                // 利用者コード
        public String price;                    // 利用金額
        public String payment_type_value;       // 支払区分
        public String payment_type_code;        // 支払区分コード
        public String payment_to;               // 支払先
        public String payment_number_all;       // 総回数
        public String payment_start_date;       // 支払いの時期
        public String interest;                 // 利息
    }

    public class AccountInfo {
        public String bank_name;
        public String office_name;
        public String account_no;
    }
}
