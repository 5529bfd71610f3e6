/*
 * Callback for an AsyncHttpRequest: start, progress, then a result or a cancellation.
 */
package jp.co.elviro.rtoaster.api.proxy;

public interface AsyncTaskCallback {
    void onTaskStarted();
    void onTaskCompleted(RtoasterResult result);
    void onTaskProgress(Integer... values);
    void onTaskCancelled();
}
