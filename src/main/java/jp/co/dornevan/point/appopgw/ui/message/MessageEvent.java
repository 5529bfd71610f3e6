/*
 * Enum of navigation actions that the host activity runs for the urgent-message screen; each
 * constant performs fragment transactions on the activity's fragment manager in the container
 * R.id.container. GO_HOME takes the message screen away and shows the top screen without a back
 * stack entry. CHECK_DETAIL opens a web view for the first urgent message's URL and adds a back
 * stack entry.
 */
package jp.co.dornevan.point.appopgw.ui.message;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import jp.co.dornevan.point.appopgw.R;
import jp.co.dornevan.point.appopgw.managers.message.MessageManager;
import jp.co.dornevan.point.appopgw.managers.message.UrgentMessage;
import jp.co.dornevan.point.appopgw.ui.top.OkrTopFragment;
import jp.co.dornevan.point.appopgw.ui.webview.OkrWebViewFragment;
import jp.co.dornevan.point.appopgw.utils.Utility;

public enum MessageEvent {
    GO_HOME {
        @Override
        public void execute(Activity context) {
            FragmentManager manager = context.getFragmentManager();
            // メッセージリストを削除
            Utility.beginFragmentTransaction(manager).remove(manager.findFragmentByTag(OkrMessageFragment.TAG)).commit();
            // TOPを起動する
            Utility.beginFragmentTransaction(manager).replace(R.id.container, new OkrTopFragment(), OkrTopFragment.TAG).commit();
        }
    },
    CHECK_DETAIL {
        @Override
        public void execute(Activity context) {
            // メッセージ詳細を起動する
            UrgentMessage message = MessageManager.INSTANCE.getUrgentMessages().get(0);

            Bundle bundle = new Bundle();
            bundle.putString("url", message.webUrl);

            OkrWebViewFragment fragment = new OkrWebViewFragment();
            fragment.setArguments(bundle);

            FragmentManager manager = context.getFragmentManager();
            // addToBackStack(null) lets the back button return to the replaced fragment, unlike
            // GO_HOME.
            Utility.beginFragmentTransaction(manager)
                    .replace(R.id.container, fragment, OkrWebViewFragment.TAG)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(null)
                    .commit();
        }
    };

    /**
     * The caller passes the activity whose fragment manager holds R.id.container.
     */
    public abstract void execute(Activity context);
}
