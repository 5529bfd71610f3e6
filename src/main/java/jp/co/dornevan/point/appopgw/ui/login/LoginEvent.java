/*
 * Actions for outcomes of the login screen, each run by its own perform implementation on the host
 * activity. LOGIN, AUTO_LOGIN and MESSAGE replace the content of R.id.container. HELP adds a hint
 * fragment over the current screen. PROGRESS does nothing. The remaining cases, mostly errors,
 * show a dialog fragment on the activity's FragmentManager, passing text through Bundle arguments
 * under "key.arguments.dialog.*" keys. The error cases differ only in dialog class and message
 * string.
 */
package jp.co.dornevan.point.appopgw.ui.login;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;

import jp.co.dornevan.point.appopgw.R;
import jp.co.dornevan.point.appopgw.managers.passcode.PasscodeManager;
import jp.co.dornevan.point.appopgw.ui.dialog.OkrEmailRegistDialog;
import jp.co.dornevan.point.appopgw.ui.dialog.OkrLoginForgetDialog;
import jp.co.dornevan.point.appopgw.ui.dialog.OkrRegistDialog;
import jp.co.dornevan.point.appopgw.ui.dialog.OkrRegistSelectDialog;
import jp.co.dornevan.point.appopgw.ui.dialog.OkrSingleButtonDialog;
import jp.co.dornevan.point.appopgw.ui.dialog.OkrTitleWithTextDialog;
import jp.co.dornevan.point.appopgw.ui.message.OkrMessageFragment;
import jp.co.dornevan.point.appopgw.ui.passcode.OkrPassCodeFragment;
import jp.co.dornevan.point.appopgw.ui.top.OkrTopFragment;
import jp.co.dornevan.point.appopgw.utils.Utility;

public enum LoginEvent {

    LOGIN {
        @Override
        public void perform(Activity ctx) {
            // Here Utility.beginFragmentTransaction takes the activity itself, whereas InitEvent
            // passes it a FragmentManager.
            FragmentTransaction transaction = Utility.beginFragmentTransaction(ctx);
            OkrTopFragment okrTopFragment = new OkrTopFragment();
            transaction.replace(R.id.container, okrTopFragment, OkrTopFragment.TAG).commit();
        }
    },

    AUTO_LOGIN {
        @Override
        public void perform(Activity ctx) {
            // With a passcode enabled, auto-login first shows the passcode screen in login launch
            // mode; without one it goes straight to the top screen.
            if (PasscodeManager.INSTANCE.isPasscodeEnabled(ctx)) {

                OkrPassCodeFragment fragment = new OkrPassCodeFragment();
                Bundle bundle = new Bundle();
                bundle.putString("key.launch.mode", "val.launch.login");
                fragment.setArguments(bundle);

                FragmentTransaction transaction = Utility.beginFragmentTransaction(ctx);
                transaction.replace(R.id.container, fragment, OkrPassCodeFragment.TAG).commit();

            } else {
                OkrTopFragment fragment = new OkrTopFragment();
                Bundle bundle = new Bundle();
                // LOGIN opens the same top fragment with no arguments, so this entry is the only
                // difference between the manual and auto-login paths.
                bundle.putString("key.arguments.launch.type", "val.arguments.launch.auto.login");
                fragment.setArguments(bundle);

                FragmentTransaction transaction = Utility.beginFragmentTransaction(ctx);
                transaction.replace(R.id.container, fragment, OkrTopFragment.TAG).commit();
            }


        }
    },

    MESSAGE {
        @Override
        public void perform(Activity ctx) {
            FragmentTransaction transaction = Utility.beginFragmentTransaction(ctx);
            OkrMessageFragment messageFragment = new OkrMessageFragment();
            transaction.replace(R.id.container, messageFragment, OkrMessageFragment.TAG).commit();
        }
    },

    LOGIN_FORGET {
        @Override
        public void perform(Activity context) {
            OkrLoginForgetDialog okrLoginForgetDialog = new OkrLoginForgetDialog();

            // Dialog cases show through the activity's FragmentManager under their TAG rather than
            // through a transaction on R.id.container.
            okrLoginForgetDialog.show(context.getFragmentManager(), OkrLoginForgetDialog.TAG);

        }
    },

    REGIST {
        @Override
        public void perform(Activity context) {
            OkrRegistSelectDialog okrRegistSelectDialog = new OkrRegistSelectDialog();

            okrRegistSelectDialog.show(context.getFragmentManager(), OkrRegistSelectDialog.TAG);
        }
    },

    HELP {
        @Override
        public void perform(Activity ctx) {
            FragmentTransaction transaction = Utility.beginFragmentTransaction(ctx);
            OkrLoginHintFragment loginHintFragment = new OkrLoginHintFragment();
            // add rather than replace keeps the login screen beneath the hint, and
            // addToBackStack(null) lets back remove the hint and return to login.
            transaction.add(R.id.container, loginHintFragment, OkrLoginHintFragment.TAG).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
        }
    },

    INPUT_ERROR {
        @Override
        public void perform(Activity ctx) {
            OkrSingleButtonDialog okrSingleButtonDialog = new OkrSingleButtonDialog();
            Bundle arguments = new Bundle();

            // This prompt is literal Japanese text asking for the ID and password, while the other
            // cases read their messages from string resources.
            arguments.putString("key.arguments.dialog.val", "ID" +
                    "と" +
                    "パスワードを入力して下さい。");
            okrSingleButtonDialog.setArguments(arguments);

            okrSingleButtonDialog.show(ctx.getFragmentManager(), OkrSingleButtonDialog.TAG);
        }
    },

    /**
     * PROGRESS has an empty body, so performing it leaves the screen unchanged.
     */
    PROGRESS {
        @Override
        public void perform(Activity activity) {

        }
    },

    NETWORK_ERROR {
        @Override
        public void perform(Activity context) {
            OkrSingleButtonDialog okrSingleButtonDialog = new OkrSingleButtonDialog();
            Bundle arguments = new Bundle();

            arguments.putString("key.arguments.dialog.val", context.getString(R.string.dialog_val_network_error));
            okrSingleButtonDialog.setArguments(arguments);
            okrSingleButtonDialog.show(context.getFragmentManager(), OkrSingleButtonDialog.TAG);
        }
    },

    LOGIN_ERROR {
        @Override
        public void perform(Activity ctx) {
            // LOGIN_ERROR and GATEWAY_ERROR share OkrRegistDialog with different messages, while
            // NETWORK_ERROR, SYSTEM_ERROR and INPUT_ERROR use the single-button dialog.
            OkrRegistDialog registDialog = new OkrRegistDialog();
            Bundle arguments = new Bundle();
            arguments.putString("key.arguments.dialog.val", ctx.getString(R.string.dialog_val_login_error));
            registDialog.setArguments(arguments);
            registDialog.show(ctx.getFragmentManager(), OkrRegistDialog.TAG);
        }
    },

    GATEWAY_ERROR {
        @Override
        public void perform(Activity ctx) {
            OkrRegistDialog registDialog = new OkrRegistDialog();
            Bundle arguments = new Bundle();
            arguments.putString("key.arguments.dialog.val", ctx.getString(R.string.dialog_val_gateway_error));
            registDialog.setArguments(arguments);
            registDialog.show(ctx.getFragmentManager(), OkrRegistDialog.TAG);
        }
    },

    EMAIL_UNREGISTERED_ERROR {
        @Override
        public void perform(Activity context) {
            OkrEmailRegistDialog emailRegistDialog = new OkrEmailRegistDialog();
            Bundle arguments = new Bundle();

            arguments.putString("key.arguments.dialog.val", context.getString(R.string.dialog_val_email_error));
            emailRegistDialog.setArguments(arguments);
            emailRegistDialog.show(context.getFragmentManager(), OkrEmailRegistDialog.TAG);
        }
    },

    SYSTEM_ERROR {
        @Override
        public void perform(Activity context) {
            OkrSingleButtonDialog okrSingleButtonDialog = new OkrSingleButtonDialog();
            Bundle arguments = new Bundle();

            arguments.putString("key.arguments.dialog.val", context.getString(R.string.dialog_val_system_error));
            okrSingleButtonDialog.setArguments(arguments);
            okrSingleButtonDialog.show(context.getFragmentManager(), OkrSingleButtonDialog.TAG);
        }
    },

    NETWORK_CONGESTION_ERROR {
        @Override
        public void perform(Activity context) {
            OkrTitleWithTextDialog okrTitleWithTextDialog = new OkrTitleWithTextDialog();
            Bundle arguments = new Bundle();

            // This is the only case that passes a title and a button label along with the message.
            arguments.putString("key.arguments.dialog.title", context.getString(R.string.dialog_title_network_crowded));
            arguments.putString("key.arguments.dialog.val", context.getString(R.string.dialog_val_network_crowded));
            arguments.putString("key.arguments.dialog.button", context.getString(R.string.close));
            okrTitleWithTextDialog.setArguments(arguments);
            okrTitleWithTextDialog.show(context.getFragmentManager(), OkrTitleWithTextDialog.TAG);
        }
    };


    /**
     * Fragment cases need an activity whose layout has R.id.container, while dialog cases need
     * only its FragmentManager.
     */
    public abstract void perform(Activity context);
}
