/*
 * Tracks pending request keys from the repositories and shows the registered View while any
 * remain, hiding it with GONE once the list is empty. Every public method works under the static
 * lockObj, and each change to the list recomputes visibility.
 */
package jp.co.dornevan.point.appopgw.repository;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class IndicatorRepository {
    public static final String TAG = "IndicatorRepository";
    private static final Object lockObj = new Object();
    public static final IndicatorRepository INSTANCE = new IndicatorRepository();

    private List<String> inRequestList = new ArrayList<>();
    private View mView;
    private OnIndicatorRepositoryListener listener;

    public interface OnIndicatorRepositoryListener {}

    private void updateVisibility() {
        int newVisibility = inRequestList.isEmpty() ? View.GONE : View.VISIBLE;

        // Visibility is written only when it changes, and nothing happens while no view is set.
        if (mView != null && newVisibility != mView.getVisibility()) {
            mView.setVisibility(newVisibility);
        }
    }

    public void clearRequests() {
        synchronized (lockObj){
            inRequestList.clear();
            updateVisibility();
        }
    }
    public void setView(View view) {
        synchronized (lockObj){
            // Setting a view does not apply the current state; refreshIndicator() does that.
            mView = view;
        }
    }

    public void addRequest(String requestKey) {
        synchronized (lockObj){
            // Keys act as a set: adding "k" twice then removing it once hides the view.
            if (inRequestList.contains(requestKey)) {
                return; // DO Nothing
            }
            inRequestList.add(requestKey);
            updateVisibility();
        }
    }

    public void removeRequest(String requestKey) {
        synchronized (lockObj){
            if (!inRequestList.contains(requestKey)) {
                return; // DO Nothing
            }
            inRequestList.remove(requestKey);
            updateVisibility();
        }
    }

    public void refreshIndicator() {
        synchronized (lockObj){
            updateVisibility();
        }
    }

}
