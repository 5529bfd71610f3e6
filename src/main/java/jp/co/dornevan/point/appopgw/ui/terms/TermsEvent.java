/*
 * Each constant carries its own perform action for the terms screen: BACK hands the press to the
 * Activity's own back handling, while AGREE first stores the read flag through TermsManager and
 * then puts a new OkrLoginFragment, under its TAG, into R.id.container in place of the current
 * fragment.
 */
package jp.co.dornevan.point.appopgw.ui.terms;

import android.app.Activity;

import jp.co.dornevan.point.appopgw.R;
import jp.co.dornevan.point.appopgw.managers.terms.TermsManager;
import jp.co.dornevan.point.appopgw.ui.login.OkrLoginFragment;
import jp.co.dornevan.point.appopgw.utils.Utility;

/**
 * Termsイベント
 *
 */

public enum TermsEvent {

    BACK() {
        @Override
        public void perform(final Activity activity) {
            activity.onBackPressed();
        }
    },

    AGREE() {
        @Override
        public void perform(final Activity activity) {
            TermsManager.INSTANCE.setReadFlag(activity, true);

            Utility.beginFragmentTransaction(activity.getFragmentManager())
                    .replace(R.id.container, new OkrLoginFragment(), OkrLoginFragment.TAG)
                    .commit();
        }
    };

    public abstract void perform(final Activity activity);
}
