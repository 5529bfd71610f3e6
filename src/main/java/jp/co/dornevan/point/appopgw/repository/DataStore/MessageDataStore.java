/*
 * Keeps a read flag for each message in Realm, looked up by message id and grouped by a
 * message-type string. Messages are saved unread, marked read, checked, counted, listed or deleted
 * by id or by type. Each method opens and closes its own default realm, so results handed out are
 * either plain values or detached copies.
 */
package jp.co.dornevan.point.appopgw.repository.DataStore;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

import jp.co.dornevan.point.appopgw.repository.Entity.Message;

public class MessageDataStore extends BaseDataStore {

	/**
	 * New messages are always saved unread; any failure is printed and swallowed, after the
	 * transaction is cancelled and the realm closed.
	 */
	public static void saveMessage(long messageId, String messageType) {
		Message message = new Message();
		message.setMessageId(messageId);
		message.setAlreadyRead(false);
		message.setMessageType(messageType);

		Realm rlm = null;
		try {
			rlm = Realm.getDefaultInstance();
			rlm.beginTransaction();
			rlm.copyToRealmOrUpdate(message);
			rlm.commitTransaction();
			rlm.close();
		} catch (Exception e) {
			e.printStackTrace();
			cancelAndClose(rlm);
		}
	}

	/**
	 * Returns false both for an unread message and for an id with no record; hasMessage tells
	 * these cases apart.
	 */
	public static boolean isMessageRead(long messageId) {
		Realm realm = Realm.getDefaultInstance();

		RealmResults<Message> results = realm.where(Message.class).equalTo("messageId", messageId).findAll();
		boolean isRead = false;

		if (results.size() > 0) {
			Message message = results.get(0);
			isRead = message.isAlreadyRead();
		}

		realm.close();

		return isRead;
	}

	/**
	 * The flag is changed on the managed result while the transaction is open; an unknown id
	 * commits a transaction with no changes.
	 */
	public static void markMessageAsRead(long messageId) {
		Realm rlm = Realm.getDefaultInstance();
		rlm.beginTransaction();

		RealmResults<Message> results = rlm.where(Message.class).equalTo("messageId", messageId).findAll();
		if (results.size() > 0) {
			Message message = results.get(0);
			message.setAlreadyRead(true);
			rlm.copyToRealmOrUpdate(message);
		}

		rlm.commitTransaction();
		rlm.close();
	}

	public static boolean hasMessage(long messageId) {
		Realm realm = Realm.getDefaultInstance();

		RealmResults<Message> results = realm.where(Message.class).equalTo("messageId", messageId).findAll();
		boolean hasMessage = (results.size() != 0);

		realm.close();

		return hasMessage;
	}

	/**
	 * Counts unread messages of every type together.
	 */
	public static int countUnreadMessages() {
		Realm realm = Realm.getDefaultInstance();

		RealmResults<Message> results = realm.where(Message.class).equalTo("isAlreadyRead", false).findAll();

		int size = results.size();

		realm.close();

		return size;
	}

	/**
	 * Deletes every record with this id; an unknown id commits an empty transaction.
	 */
	public static void deleteMessage(long messageId) {

		Realm rlm = Realm.getDefaultInstance();
		rlm.beginTransaction();
		RealmResults<Message> results = rlm.where(Message.class).equalTo("messageId", messageId).findAll();
		results.deleteAllFromRealm();
		rlm.commitTransaction();
		rlm.close();
	}

	/**
	 * Returns detached copies of the unread messages of one type; the list is empty, never null,
	 * when none match.
	 */
	public static ArrayList<Message> getUnreadMessagesByType(String messageType) {
		ArrayList<Message> unreadMessage = new ArrayList<>();

		Realm realm = Realm.getDefaultInstance();

		RealmResults<Message> results = realm.where(Message.class)
				.equalTo("messageType", messageType)
				.equalTo("isAlreadyRead", false)
				.findAll();

		// return detached copies so they stay usable after the realm is closed
		for (Message message : results) {
			unreadMessage.add(realm.copyFromRealm(message));
		}

		realm.close();

		return unreadMessage;
	}

	/**
	 * Removes only the unread messages of this type; read messages of the same type stay stored.
	 */
	public static void deleteUnreadMessagesByType(String messageType) {
		Realm rlm = Realm.getDefaultInstance();
		rlm.beginTransaction();
		RealmResults<Message> results = rlm.where(Message.class)
				.equalTo("messageType", messageType)
				.equalTo("isAlreadyRead", false)
				.findAll();
		results.deleteAllFromRealm();
		rlm.commitTransaction();
		rlm.close();
	}
}
