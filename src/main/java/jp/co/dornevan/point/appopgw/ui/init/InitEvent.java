/*
 * Startup destinations, each applied to a host activity by its own navigate implementation.
 * TUTORIAL opens the tutorial activity with launch extras and closes the caller. TERMS and LOGOUT
 * swap a fragment into R.id.container. LOGIN does the same swap only after the terms have been
 * read, and otherwise falls through to TERMS. Every fragment case replaces whatever R.id.container
 * holds, so the activity must have that view.
 */
package jp.co.dornevan.point.appopgw.ui.init;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import jp.co.dornevan.point.appopgw.R;
import jp.co.dornevan.point.appopgw.managers.terms.TermsManager;
import jp.co.dornevan.point.appopgw.ui.login.OkrLoginFragment;
import jp.co.dornevan.point.appopgw.ui.terms.OkrTermsFragment;
import jp.co.dornevan.point.appopgw.ui.tutorial.OrkTutorialActivity;
import jp.co.dornevan.point.appopgw.utils.Utility;

public enum InitEvent {
    TUTORIAL {
        @Override
        public void navigate(Activity context) {
            Intent intent = new Intent(context, OrkTutorialActivity.class);
            intent.putExtra("first", true);
            intent.putExtra("tutorial.intent.open.type", "tutorial.val.launch");
            context.startActivity(intent);
            // finish() removes the calling activity, so going back from the tutorial cannot return
            // to it.
            context.finish();
        }
    },

    LOGIN {
        @Override
        public void navigate(Activity ctx) {
            if (TermsManager.INSTANCE.isRead(ctx)){
                FragmentManager manager = ctx.getFragmentManager();
                // Popping with a null name and POP_BACK_STACK_INCLUSIVE clears every back stack
                // entry before the swap, so back from login does not reach earlier screens; LOGOUT
                // skips this step.
                manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                FragmentTransaction transaction = Utility.beginFragmentTransaction(manager);
                OkrLoginFragment loginFragment = new OkrLoginFragment();
                transaction.replace(R.id.container, loginFragment, OkrLoginFragment.TAG).commit();
            } else {
                // When the terms are unread, LOGIN shows the terms screen with launch mode
                // "val.launch.login" instead of the login screen.
                TERMS.navigate(ctx);
            }
        }
    },

    LOGOUT {
        @Override
        public void navigate(Activity ctx) {
            FragmentManager manager = ctx.getFragmentManager();
            FragmentTransaction transaction = Utility.beginFragmentTransaction(manager);
            OkrLoginFragment loginFragment = new OkrLoginFragment();
            transaction.replace(R.id.container, loginFragment, OkrLoginFragment.TAG).commit();
        }
    },

    TERMS {
        @Override
        public void navigate(Activity ctx) {
            FragmentManager manager = ctx.getFragmentManager();
            OkrTermsFragment termsFragment = new OkrTermsFragment();
            Bundle bundle = new Bundle();
            bundle.putString("key.launch.mode", "val.launch.login");
            termsFragment.setArguments(bundle);
            FragmentTransaction transaction = Utility.beginFragmentTransaction(manager);
            transaction.replace(R.id.container, termsFragment, OkrTermsFragment.TAG).commit();
        }
    };

    /**
     * Callers pass an activity that hosts R.id.container; TUTORIAL also finishes that activity.
     */
    public abstract void navigate(Activity ctx);

}
