/*
 * Single-action enum that opens an in-app web view fragment above the message detail screen. Enum
 * constants are shared singletons, so the caller sets webUrl and targetFragment on DETAIL before
 * handing it to the activity. execute reads both fields, passes the target to the new fragment and
 * clears targetFragment.
 */
package jp.co.dornevan.point.appopgw.ui.messagedetail;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import jp.co.dornevan.point.appopgw.R;
import jp.co.dornevan.point.appopgw.ui.webview.OkrWebViewFragment;
import jp.co.dornevan.point.appopgw.utils.Utility;

public enum MessageDetailEvent {
    DETAIL {
        @Override
        public void execute(Activity context) {
            Bundle bundle = new Bundle();
            bundle.putString("url", webUrl);

            OkrWebViewFragment fragment = new OkrWebViewFragment();
            // The web view receives the detail fragment as its target fragment, with request code
            // 0.
            fragment.setTargetFragment(targetFragment, 0);
            // Dropped once handed on, so the shared constant does not keep the screen alive.
            targetFragment = null;
            fragment.setArguments(bundle);

            FragmentManager manager = context.getFragmentManager();
            // add rather than replace keeps the detail fragment in the container underneath.
            // OkrMessageDetailFragment looks the web view up by this tag.
            Utility.beginFragmentTransaction(manager)
                    .add(R.id.container, fragment, OkrWebViewFragment.TAG)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(null)
                    .commit();
        }
    };

    /**
     * Unlike targetFragment, this keeps its value until the next assignment.
     */
    public String webUrl;
    public Fragment targetFragment;

    public abstract void execute(Activity context);
}
