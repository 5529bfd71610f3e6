/*
 * Implemented by the host activity to receive the ErrorEvent an error screen chose.
 */
package jp.co.dornevan.point.appopgw.ui.error;

/**
 * Error Fragment Listener
 */
public interface ErrorFragmentListener {
    void onErrorEvent(ErrorEvent event);
}
