/*
 * Subclass that adds only its own TAG to OkrApiProgressDialog, so it can be shown and looked up
 * under a separate fragment tag.
 */
package jp.co.dornevan.point.appopgw.ui.dialog;

/**
 * Transparent full-screen progress overlay shown while the stored token logs in.
 */
public class OkrAutoLoginProgressDialog extends OkrApiProgressDialog {

    public static final String TAG = OkrAutoLoginProgressDialog.class.getSimpleName();
}
