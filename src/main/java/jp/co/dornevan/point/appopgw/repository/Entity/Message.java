package jp.co.dornevan.point.appopgw.repository.Entity;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm entity keyed by message id that records a message's type and whether it has been read.
 */
public class Message extends RealmObject {

    /**
     * Values expected in messageType; setMessageType itself accepts any string.
     */
    public static final String MESSAGE_TYPE_NORMAL = "Normal"; // 通常メッセージ
    public static final String MESSAGE_TYPE_URGENT = "Urgent"; // 緊急メッセージ

    @PrimaryKey
    public long messageId; // メッセージID

    public String messageType; // メッセージ種別（通常・緊急のみ）

    /**
     * Starts false unless set; setAlreadyRead and isAlreadyRead read and write it.
     */
    public boolean isAlreadyRead; // 既読フラグ

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setAlreadyRead(boolean alreadyRead) {
        isAlreadyRead = alreadyRead;
    }

    public boolean isAlreadyRead() {
        return isAlreadyRead;
    }

    public String getMessageType() {
        return messageType;
    }
}
