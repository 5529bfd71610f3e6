/*
 * Holds an expiration date and balance pair as two Realm-persisted strings. The constructor sets
 * both to empty text, so neither getter returns null on a fresh instance, and nothing here parses
 * a date or a number.
 */
package jp.co.dornevan.point.appopgw.repository.Entity.Common;

import io.realm.RealmObject;

/**
 * ポイント画面の有効期限・残高を保持するエンティティ
 */
public class ExpirationDate extends RealmObject {

    /**
     * コンストラクタ
     */
    public ExpirationDate() {
        this.setExpirationDate("");
        this.setBalance("");
    }
    /** 有効期限 */
    public String expirationDate;

    /** 残高 */
    public String balance;

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }
}
