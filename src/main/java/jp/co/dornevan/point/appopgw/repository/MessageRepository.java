package jp.co.dornevan.point.appopgw.repository;

import java.util.ArrayList;

import jp.co.dornevan.point.appopgw.repository.DataStore.MessageDataStore;
import jp.co.dornevan.point.appopgw.repository.Entity.Message;

/**
 * Thin singleton that passes every call straight to MessageDataStore.
 */
public class MessageRepository {
    public static final String TAG = "MessageRepository";
    public static final MessageRepository INSTANCE = new MessageRepository();

    public int getMessageCount() {
        return MessageDataStore.getMessageCount();
    }

    public ArrayList<Message> getMessages(String type) {
        return MessageDataStore.getMessages(type);
    }

    public void ensureMessage(long orderNo) {
        // The existence check and the add are separate calls with no lock, so concurrent calls for
        // the same orderNo can both add.
        if (!MessageDataStore.hasMessage(orderNo)) {
            MessageDataStore.addMessage(orderNo);
        }
    }

    public void saveMessageIfAbsent(long serialNo, String apiResultType) {
        // Saving happens only when the serial number is absent, so a repeat serial keeps its first
        // apiResultType.
        if (!MessageDataStore.hasSerialNo(serialNo)) {
            MessageDataStore.saveMessage(serialNo, apiResultType);
        }
    }

    public void deleteMessages(String apiResultType) {
        MessageDataStore.deleteMessages(apiResultType);
    }

    public boolean hasMessage(long orderNo) {
        return MessageDataStore.hasMessage(orderNo);
    }

    public void deleteMessage(long id) {
        MessageDataStore.deleteMessage(id);
    }
}
