package jp.co.dornevan.point.appopgw.models.listeners;

/**
 * Message Listener
 */
public interface OnMessageListener {
    /**
     * The messages were fetched and parsed.
     */
    void onMessageRead();

    /**
     * Fetching the messages failed.
     */
    void onMessageDelete();

    /**
     * The messages that meet their conditions were selected.
     */
    void onMessageSelected();
}
