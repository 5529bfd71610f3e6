/*
 * Enumerates the screen changes that can be fired from the unfixed-contract screen, each constant
 * carrying its own navigate implementation. BACK hands control to the activity's back handling.
 * Every other constant builds an argument Bundle, creates one fragment, swaps it into
 * R.id.container with an open transition and adds the change to the back stack. The four error
 * constants change the screen only while App reports the app as foreground. Their arguments come
 * from public fields on the constant itself, so callers must run the matching setter before
 * navigate.
 */
package jp.co.dornevan.point.appopgw.ui.unfixedcontract;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import jp.co.dornevan.point.appopgw.R;
import jp.co.dornevan.point.appopgw.app.App;
import jp.co.dornevan.point.appopgw.ui.error.OkrApiExpireCacheErrorFragment;
import jp.co.dornevan.point.appopgw.ui.error.OkrApiGotoHomeErrorFragment;
import jp.co.dornevan.point.appopgw.ui.error.OkrApiNetworkErrorFragment;
import jp.co.dornevan.point.appopgw.ui.error.OkrApiRealmErrorFragment;
import jp.co.dornevan.point.appopgw.ui.unfixedstatement.OkrUnFixedStatementFragment;
import jp.co.dornevan.point.appopgw.utils.Utility;

/**
 * 画面イベント.
 */
public enum UnFixedContractEvent {
    BACK {
        @Override
        public void navigate(Activity activity) {
            // The activity's own back handling decides the result, such as popping the top
            // back-stack entry.
            activity.onBackPressed();
        }
    },

    /**
     * Opens the statement screen for contractIndex, which setContractIndex must have set
     * beforehand. OkrUnFixedStatementFragment reads this key in onActivityCreated, and the
     * back-stack entry lets BACK return here.
     */
    UNFIXED_STATEMENT {
        @Override
        public void navigate(Activity activity) {
            Bundle bundle = new Bundle();
            bundle.putString(OkrUnFixedStatementFragment.KEY_ARGUMENTS_CONTRACT_INDEX, contractIndex);
            OkrUnFixedStatementFragment frag = new OkrUnFixedStatementFragment();
            frag.setArguments(bundle);
            Utility.beginFragmentTransaction(activity.getFragmentManager())
                    .replace(R.id.container, frag, frag.TAG)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(null)
                    .commit();
        }
    },

    CACHE_API_TOKEN_ERROR {
        @Override
        public void navigate(Activity activity) {
            // While the app is in the background the event is dropped, not queued, so no error
            // screen appears later.
            if (App.getInstance().isForeground) {
                Bundle bundle = new Bundle();
                // The token error is the only screen here that receives the error code, together
                // with the title and pop level.
                bundle.putString("key.arguments.error.code", errorCode);
                bundle.putString("key.arguments.error.title", titleStr);
                bundle.putInt("key.arguments.error.pop_level", popLevel);
                FragmentManager fragmentManager = activity.getFragmentManager();
                OkrApiGotoHomeErrorFragment frag = new OkrApiGotoHomeErrorFragment();
                frag.setArguments(bundle);
                Utility.beginFragmentTransaction(fragmentManager)
                        .replace(R.id.container, frag, OkrApiGotoHomeErrorFragment.TAG)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .addToBackStack(null)
                        .commit();
            }
        }
    },

    CACHE_API_REALM_ERROR {
        @Override
        public void navigate(Activity activity) {
            if (App.getInstance().isForeground) {
                Bundle bundle = new Bundle();
                // The realm error screen receives only the title and no pop level.
                bundle.putString("key.arguments.error.title", titleStr);
                FragmentManager fragmentManager = activity.getFragmentManager();
                OkrApiRealmErrorFragment frag = new OkrApiRealmErrorFragment();
                frag.setArguments(bundle);
                Utility.beginFragmentTransaction(fragmentManager)
                        .replace(R.id.container, frag, OkrApiRealmErrorFragment.TAG)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .addToBackStack(null)
                        .commit();
            }
        }
    },

    CACHE_API_EXPIRE_CAHCE_ERROR {
        @Override
        public void navigate(Activity activity) {
            if (App.getInstance().isForeground) {
                Bundle bundle = new Bundle();
                // The expired-cache screen also receives only the title.
                bundle.putString("key.arguments.error.title", titleStr);
                FragmentManager fragmentManager = activity.getFragmentManager();
                OkrApiExpireCacheErrorFragment frag = new OkrApiExpireCacheErrorFragment();
                frag.setArguments(bundle);
                Utility.beginFragmentTransaction(fragmentManager)
                        .replace(R.id.container, frag, OkrApiExpireCacheErrorFragment.TAG)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .addToBackStack(null)
                        .commit();
            }
        }
    },

    CACHE_API_NETWORK_ERROR_ADD {
        @Override
        public void navigate(Activity activity) {
            if (App.getInstance().isForeground) {
                Bundle bundle = new Bundle();
                bundle.putString("key.arguments.error.title", titleStr);
                // Like the token error, this passes title and pop level, but no error code.
                bundle.putInt("key.arguments.error.pop_level", popLevel);
                FragmentManager fragmentManager = activity.getFragmentManager();
                OkrApiNetworkErrorFragment frag = new OkrApiNetworkErrorFragment();
                frag.setArguments(bundle);
                Utility.beginFragmentTransaction(fragmentManager)
                        .replace(R.id.container, frag, OkrApiNetworkErrorFragment.TAG)
                        .addToBackStack(null)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .commit();
            }
        }
    };

    /**
     * Each enum constant is a single shared instance, so these values persist on that constant
     * between navigate calls until a setter overwrites them. Before any setter runs they are the
     * empty string or 0.
     */
    public String titleStr = "";
    public int popLevel = 0;
    public String errorCode = "";
    public String contractIndex = "";

    /**
     * Sets both values together because the error screens that read a pop level also read the
     * title.
     */
    public void setTitleAndPopLevel(String title, int level) {
        this.titleStr = title;
        this.popLevel = level;
    }

    public void setErrorCode(String code) {
        this.errorCode = code;
    }

    public void setContractIndex(String contractIndex) {
        this.contractIndex = contractIndex;
    }

    /**
     * Each constant implements its own screen change on the given activity.
     */
    public abstract void navigate(Activity context);
}
