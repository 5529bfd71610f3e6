package jp.co.dornevan.point.appopgw;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.co.dornevan.point.appopgw.app.App;
import jp.co.dornevan.point.appopgw.ui.dialog.OkrApiDoneDialog;
import jp.co.dornevan.point.appopgw.ui.pointstatement.OkrPointStatementFragment;
import jp.co.dornevan.point.appopgw.ui.top.OkrTopFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Point statement, fixed and unfixed statements, card frame and cashing, driven from home. */
// A tall screen, so that list rows are laid out and can be read.
@Config(qualifiers = "w360dp-h3000dp")
public class StatementsTest extends AppTestBase {

    @Before
    public void cleanStore() {
        App.clearRealmData();
    }

    @Test
    public void pointStatementShowsBalanceAndHistoryReloadsAndServesTheStore() {
        reachHome("user01", "pass1234");
        tap(R.id.top_dornevan_point_btn);
        await("point balance", () -> current() instanceof OkrPointStatementFragment && texts(R.id.point_balance_total).contains("12,345"));
        assertEquals("100", text(R.id.point_one_month_balance));
        assertEquals("600", text(R.id.point_three_months_balance));
        assertEquals(3, ((ViewGroup) view(R.id.point_expiration_list)).getChildCount());
        assertEquals(List.of("ショッピング利用", "ショッピング利用", "有効期限切れ"), texts(R.id.point_statement_outline));

        // The server's points change: a second opening still shows the stored figures, reload fetches them.
        synchronized (server) {
            server.user("user01").addProperty("points", 20000);
        }
        activity.onBackPressed();
        await("home", () -> current() instanceof OkrTopFragment);
        tap(R.id.top_dornevan_point_btn);
        await("stored balance", () -> current() instanceof OkrPointStatementFragment && texts(R.id.point_balance_total).contains("12,345"));
        tap(R.id.toolbar_reload);
        await("reloaded balance", () -> texts(R.id.point_balance_total).contains("20,000"));
        assertNotNull(dialog(OkrApiDoneDialog.TAG));
    }

    /** Clicks as a user does, after the screen's tap guard (a delayed runnable) has lapsed. */
    private void tap(int id) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        click(id);
    }

    /** The texts of every shown view with this id, in layout order (list rows included). */
    private List<String> texts(int id) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), id, out);
        return out;
    }

    private static void collect(View v, int id, List<String> out) {
        if (v.getId() == id && v instanceof TextView && v.isShown()) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }
}
