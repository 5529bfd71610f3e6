/*
 * Gson target for a point statement: total_count plus one PointStatement row per entry, each with
 * dates, type, point amount and balance, all as Strings.
 */
package jp.co.dornevan.point.appopgw.models.types;

import java.util.ArrayList;

public class DornevanPtStatementType {
    public String process_date;
    public String error;
    public String eorico_form_message;
    public ExtraType extra;
    public String total_count;
    public ArrayList<PointStatement> point_statement_info;

    public class PointStatement {
        public String row_number;
        public String create_date;
        public String expiration_date;
        public String point_type;
        public String out_line;
        public String point;
        public String remaining_or_lapse;
        public String balance;
    }
}
