package jp.co.dornevan.point.appopgw;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class HomeTest extends AppTestBase {

    @Test
    public void homeShowsTheUsersData() {
        reachHome("user01", "pass1234");
        assertEquals("12,345", text(R.id.top_dornevan_point_val));
        assertEquals("500", text(R.id.top_smile_point_val));
        assertEquals("54,321", text(R.id.top_total_money_val));
        assertEquals("04月ご請求総額", text(R.id.top_total_amount));
        assertEquals("お支払日 2024/04/27", text(R.id.top_payment_date));
        assertEquals("2024/03/20", text(R.id.top_history_date));
        assertEquals("テストストア", text(R.id.top_history_name));
        assertEquals("3,240", text(R.id.top_history_val));
    }
}
