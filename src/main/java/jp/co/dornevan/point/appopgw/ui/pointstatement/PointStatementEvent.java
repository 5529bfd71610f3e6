/*
 * Actions for the point statement screen, each constant running one step against the activity it
 * is given: going back, showing a congestion dialog, or replacing R.id.container with one of three
 * error screens. Callers set the title, pop level and error code on a constant through the
 * setters, then call execute, which copies those values into the new fragment's arguments. Enum
 * constants are single shared instances, so these values stay on the constant until they are
 * overwritten, and every later caller sees them.
 */
package jp.co.dornevan.point.appopgw.ui.pointstatement;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import jp.co.dornevan.point.appopgw.R;
import jp.co.dornevan.point.appopgw.app.App;
import jp.co.dornevan.point.appopgw.ui.dialog.OkrApiNetworkCongestionDialog;
import jp.co.dornevan.point.appopgw.ui.error.OkrApiGotoHomeErrorFragment;
import jp.co.dornevan.point.appopgw.ui.error.OkrApiNetworkErrorFragment;
import jp.co.dornevan.point.appopgw.ui.error.OkrApiRealmErrorFragment;
import jp.co.dornevan.point.appopgw.utils.Utility;

public enum PointStatementEvent {

    BACK {
        @Override
        public void execute(Activity activity) {
            // Delegates to the activity's own back handling, which pops the fragment back stack
            // first if it holds an entry.
            activity.onBackPressed();
        }
    },
    CACHE_API_NETWORK_CONGESTION_ERROR {
        @Override
        public void execute(Activity activity) {
            Bundle args = new Bundle();
            // The error code goes in under this key here, while CACHE_API_TOKEN_ERROR uses a
            // different key for the same value.
            args.putString("key.arguments.error.400", errorCode);
            args.putString("key.arguments.error.title", titleStr);
            args.putInt("key.arguments.error.pop_level", popLevel);
            OkrApiNetworkCongestionDialog dialog = new OkrApiNetworkCongestionDialog();
            dialog.setArguments(args);
            // The dialog is shown without the foreground check that the three fragment-based
            // errors below apply.
            dialog.show(activity.getFragmentManager(), OkrApiNetworkCongestionDialog.TAG);
        }
    },
    CACHE_API_TOKEN_ERROR {
        @Override
        public void execute(Activity activity) {
            // The error screen is pushed only while the app is in the foreground; otherwise
            // execute does nothing and the event is not retried. Committing a transaction after
            // the activity has saved its state throws IllegalStateException.
            if (App.getInstance().isForeground) {
                Bundle args = new Bundle();
                args.putString("key.arguments.error.code", errorCode);
                args.putString("key.arguments.error.title", titleStr);
                args.putInt("key.arguments.error.pop_level", popLevel);
                FragmentManager fragmentManager = activity.getFragmentManager();
                OkrApiGotoHomeErrorFragment fragment = new OkrApiGotoHomeErrorFragment();
                fragment.setArguments(args);
                // replace plus addToBackStack means a back press pops the error screen and
                // restores whatever R.id.container held before.
                Utility.beginFragmentTransaction(fragmentManager)
                        .replace(R.id.container, fragment, OkrApiGotoHomeErrorFragment.TAG)
                        .addToBackStack(null)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .commit();
            }
        }
    },
    CACHE_API_REALM_ERROR {
        @Override
        public void execute(Activity activity) {
            if (App.getInstance().isForeground) {
                Bundle args = new Bundle();
                // Only the title is forwarded; popLevel and errorCode set on this constant are not
                // passed to this screen.
                args.putString("key.arguments.error.title", titleStr);
                FragmentManager fragmentManager = activity.getFragmentManager();
                OkrApiRealmErrorFragment fragment = new OkrApiRealmErrorFragment();
                fragment.setArguments(args);
                Utility.beginFragmentTransaction(fragmentManager)
                        .replace(R.id.container, fragment, OkrApiRealmErrorFragment.TAG)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .addToBackStack(null)
                        .commit();
            }
        }
    },
    CACHE_API_NETWORK_ERROR_ADD {
        @Override
        public void execute(Activity activity) {
            if (App.getInstance().isForeground) {
                Bundle args = new Bundle();
                // This screen receives the title and pop level but not the error code.
                args.putString("key.arguments.error.title", titleStr);
                args.putInt("key.arguments.error.pop_level", popLevel);
                FragmentManager fragmentManager = activity.getFragmentManager();
                OkrApiNetworkErrorFragment fragment = new OkrApiNetworkErrorFragment();
                fragment.setArguments(args);
                Utility.beginFragmentTransaction(fragmentManager)
                        .replace(R.id.container, fragment, OkrApiNetworkErrorFragment.TAG)
                        .addToBackStack(null)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .commit();
            }
        }
    };

    /**
     * Mutable per-constant state shared by all callers: titleStr and errorCode start as empty
     * strings and popLevel as 0 until a setter changes them.
     */
    public String titleStr = "";
    public int popLevel = 0;
    public String errorCode = "";
    public String url = null;

    public abstract void execute(Activity activity);

    /**
     * Sets both values in one call; they stay until the next call, even for an unrelated error
     * shown later with the same constant.
     */
    public void setTitleAndPopLevel(String title, int level) {
        this.titleStr = title;
        this.popLevel = level;
    }

    /**
     * Used by CACHE_API_NETWORK_CONGESTION_ERROR and CACHE_API_TOKEN_ERROR; the other constants
     * ignore the code.
     */
    public void setErrorCode(String code) {
        this.errorCode = code;
    }
}
