/*
 * Subclass of OkrApiProgressDialog whose only change is that it can be cancelled once its activity
 * exists. Its TAG is the value OkrMainActivity.onDialogCancel compares to find and cancel the
 * login.
 */
package jp.co.dornevan.point.appopgw.ui.dialog;

import android.os.Bundle;

/**
 * Transparent full-screen progress overlay shown while the ID and password login runs. Back
 * cancels it, and the host is told so it can drop the login request.
 */
public class OkrLoginProgressDialog extends OkrApiProgressDialog {

    public static final String TAG = OkrLoginProgressDialog.class.getSimpleName();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Back cancels the login; the host hears of it through onDialogCancel.
        setCancelable(true);
    }
}
