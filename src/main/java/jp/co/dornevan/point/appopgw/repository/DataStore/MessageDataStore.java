package jp.co.dornevan.point.appopgw.repository.DataStore;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

import jp.co.dornevan.point.appopgw.repository.Entity.Message;

/**
 * Data store for per-message read state, looked up by messageId.
 */
public class MessageDataStore extends BaseDataStore {

	/**
	 * New messages are always saved unread; any failure is printed and swallowed, and skips close.
	 */
	public static void saveMessage(long messageId, String messageType) {
		Message message = new Message();
		message.setMessageId(messageId);
		message.setAlreadyRead(false);
		message.setMessageType(messageType);

		try {
			Realm rlm = Realm.n();
			rlm.b();
			rlm.c(message);
			rlm.c();
			rlm.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An unknown messageId reports false, the same as an unread message.
	 */
	public static boolean isMessageRead(long messageId) {
		Realm realm = Realm.n();

		RealmResults<Message> results = realm.a(Message.class).a("messageId", messageId).a();
		boolean isRead = false;

		if (results.size() > 0) {
			Message message = results.get(0);
			isRead = message.isAlreadyRead();
		}

		realm.close();

		return isRead;
	}

	/**
	 * Does nothing when messageId is not stored; the empty transaction is still committed.
	 */
	public static void markMessageAsRead(long messageId) {
		Realm rlm = Realm.n();
		rlm.b();

		RealmResults<Message> results = rlm.a(Message.class).a("messageId", messageId).a();
		if (results.size() > 0) {
			Message message = results.get(0);
			message.setAlreadyRead(true);
			rlm.c(message);
		}

		rlm.c();
		rlm.close();
	}

	public static boolean hasMessage(long messageId) {
		Realm realm = Realm.n();

		RealmResults<Message> results = realm.a(Message.class).a("messageId", messageId).a();
		boolean hasMessage = (results.size() != 0);

		realm.close();

		return hasMessage;
	}

	public static int countUnreadMessages() {
		Realm realm = Realm.n();

		RealmResults<Message> results = realm.a(Message.class).a("isAlreadyRead", false).a();

		int size = results.size();

		realm.close();

		return size;
	}

	public static void deleteMessage(long messageId) {

		Realm rlm = Realm.n();
		rlm.b();
		RealmResults<Message> results = rlm.a(Message.class).a("messageId", messageId).a();
		results.b();
		rlm.c();
		rlm.close();
	}

	/**
	 * Returns an empty list when nothing matches.
	 */
	public static ArrayList<Message> getUnreadMessagesByType(String messageType) {
		ArrayList<Message> unreadMessage = new ArrayList<>();

		Realm realm = Realm.n();

		RealmResults<Message> results = realm.a(Message.class)
				.a("messageType", messageType)
				.a("isAlreadyRead", false)
				.a();

		// return detached copies so they stay usable after the realm is closed
		for (Message message : results) {
			unreadMessage.add(realm.d(message));
		}

		realm.close();

		return unreadMessage;
	}

	public static void deleteUnreadMessagesByType(String messageType) {
		Realm rlm = Realm.n();
		rlm.b();
		RealmResults<Message> results = rlm.a(Message.class)
				.a("messageType", messageType)
				.a("isAlreadyRead", false)
				.a();
		results.b();
		rlm.c();
		rlm.close();
	}
}
