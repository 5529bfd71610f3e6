/*
 * Navigation actions for the settings screen, one per row or control, each run against the host
 * activity. The passcode screens are added on top of R.id.container, terms and app info replace it
 * with a back-stack entry, the tutorial starts as a separate activity that returns a result, and
 * logout shows OkrLogoutDialog. Only the two passcode actions pass a launch mode argument, which
 * tells the passcode screen which flow to run.
 */
package jp.co.dornevan.point.appopgw.ui.setting;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import jp.co.dornevan.point.appopgw.R;
import jp.co.dornevan.point.appopgw.ui.dialog.OkrLogoutDialog;
import jp.co.dornevan.point.appopgw.ui.info.OkrAppInfoFragment;
import jp.co.dornevan.point.appopgw.ui.main.OkrMainActivity;
import jp.co.dornevan.point.appopgw.ui.passcode.OkrPassCodeFragment;
import jp.co.dornevan.point.appopgw.ui.terms.OkrTermsFragment;
import jp.co.dornevan.point.appopgw.ui.tutorial.OrkTutorialActivity;
import jp.co.dornevan.point.appopgw.utils.Utility;

public enum SettingEvent {

    BACK {
        @Override
        public void execute(Activity activity) {
            // 呼び出し元に戻る
            activity.onBackPressed();
        }
    },
    PASSCODE_REGIST {
        @Override
        public void execute(Activity activity) {
            // The transaction uses add without addToBackStack, so the settings fragment stays in
            // the container beneath, and a back press does not pop this transaction.
            OkrPassCodeFragment fragment = new OkrPassCodeFragment();
            Bundle args = new Bundle();
            // Launch mode for registering a new passcode from settings; PASSCODE_CHANGE differs
            // only in this value.
            args.putString("key.launch.mode", "val.launch.setting");
            fragment.setArguments(args);
            Utility.beginFragmentTransaction(activity)
                    .add(R.id.container, fragment, OkrPassCodeFragment.TAG)
                    .commit();
        }
    },
    PASSCODE_CHANGE {
        @Override
        public void execute(Activity activity) {
            OkrPassCodeFragment fragment = new OkrPassCodeFragment();
            Bundle args = new Bundle();
            args.putString("key.launch.mode", "val.launch.change");
            fragment.setArguments(args);
            Utility.beginFragmentTransaction(activity)
                    .add(R.id.container, fragment, OkrPassCodeFragment.TAG)
                    .commit();
        }
    },
    TERMS {
        @Override
        public void execute(Activity activity) {
            OkrTermsFragment fragment = new OkrTermsFragment();
            Bundle args = new Bundle();
            args.putString("key.launch.mode", "val.launch.setting");
            fragment.setArguments(args);
            // Replaced with a back-stack entry, so back returns to settings; the open transit
            // makes OkrSettingFragment.onCreateAnimator slide settings out to the left.
            Utility.beginFragmentTransaction(activity)
                    .replace(R.id.container, fragment, OkrTermsFragment.TAG)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(null)
                    .commit();
        }
    },
    APP_INFO {
        @Override
        public void execute(Activity activity) {
            OkrAppInfoFragment fragment = new OkrAppInfoFragment();
            // Same transaction pattern as TERMS, but the fragment gets no arguments.
            Utility.beginFragmentTransaction(activity)
                    .replace(R.id.container, fragment, OkrAppInfoFragment.TAG)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(null)
                    .commit();
        }
    },
    TUTORIAL {
        @Override
        public void execute(Activity activity) {
            Intent intent = new Intent(activity, OrkTutorialActivity.class);
            intent.putExtra("tutorial.intent.open.type", "tutorial.val.setting");
            // The result comes back to the activity's onActivityResult under
            // OkrMainActivity.REQUEST_CODE_TUTORIAL, and the extra marks this launch as coming
            // from settings.
            activity.startActivityForResult(intent, OkrMainActivity.REQUEST_CODE_TUTORIAL);
        }
    },
    LOGOUT {
        @Override
        public void execute(Activity activity) {
            android.app.FragmentManager fm = activity.getFragmentManager();
            OkrLogoutDialog okrLogoutDialog = new OkrLogoutDialog();
            // Only shows the dialog through the activity's fragment manager; nothing else happens
            // here.
            okrLogoutDialog.show(fm, OkrLogoutDialog.TAG);
        }
    };

    public abstract void execute(Activity activity);
}
