/*
 * Exposes message reads and writes by delegating each call to MessageDataStore, keeping no state
 * of its own.
 */
package jp.co.dornevan.point.appopgw.repository;

import java.util.ArrayList;

import jp.co.dornevan.point.appopgw.repository.DataStore.MessageDataStore;
import jp.co.dornevan.point.appopgw.repository.Entity.Message;

public class MessageRepository {
    public static final String TAG = "MessageRepository";
    public static final MessageRepository INSTANCE = new MessageRepository();

    public int getMessageCount() {
        return MessageDataStore.countUnreadMessages();
    }

    public ArrayList<Message> getMessages(String type) {
        // Like the count above, this reads only unread entries, filtered by type.
        return MessageDataStore.getUnreadMessagesByType(type);
    }

    public void ensureMessage(long orderNo) {
        // The read check and the marking are separate calls with no lock, so concurrent calls for
        // the same orderNo can both mark it.
        if (!MessageDataStore.isMessageRead(orderNo)) {
            MessageDataStore.markMessageAsRead(orderNo);
        }
    }

    public void saveMessageIfAbsent(long serialNo, String apiResultType) {
        // Saving happens only when hasMessage reports no entry for serialNo, so a repeated call
        // for the same serialNo stores nothing new.
        if (!MessageDataStore.hasMessage(serialNo)) {
            MessageDataStore.saveMessage(serialNo, apiResultType);
        }
    }

    public void deleteMessages(String apiResultType) {
        MessageDataStore.deleteUnreadMessagesByType(apiResultType);
    }

    public boolean hasMessage(long orderNo) {
        // Returns isMessageRead for orderNo, the same check ensureMessage uses before marking.
        return MessageDataStore.isMessageRead(orderNo);
    }

    public void deleteMessage(long id) {
        MessageDataStore.deleteMessage(id);
    }
}
