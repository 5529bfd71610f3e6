package jp.co.dornevan.point.appopgw.models.listeners;

/**
 * Back Button Listener
 */
public interface OnBackButtonListener {
    /**
     * Called by the hosting activity when Back is pressed while this fragment is on top.
     */
    void onBackPressed();
}
