/*
 * Adds only a TAG to the shared API progress overlay, so the host can find this instance by name.
 */
package jp.co.dornevan.point.appopgw.ui.dialog;

/**
 * Transparent full-screen progress overlay shown while the point transfer request runs.
 */
public class OkrRequestProgressDialog extends OkrApiProgressDialog {

    public static final String TAG = OkrRequestProgressDialog.class.getSimpleName();
}
