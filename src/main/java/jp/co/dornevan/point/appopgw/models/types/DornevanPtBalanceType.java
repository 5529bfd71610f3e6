/*
 * Gson target for a point-balance reply: a total, one-month and three-month figures, the nearest
 * expiration date, and one balance per expiration date in balance_by_expiration_date.
 */
package jp.co.dornevan.point.appopgw.models.types;

import java.util.ArrayList;

public class DornevanPtBalanceType {
    public String process_date;
    public String error;
    public String eorico_form_message;
    public ExtraType extra;
    public String balance_total;
    public String among_one_month_balance;
    public String among_three_months_balance;
    public String nearest_expiration_date;
    public ArrayList<ExpirationDate> balance_by_expiration_date;

    public class ExpirationDate {
        public String expiration_date;
        public String balance;
    }
}
