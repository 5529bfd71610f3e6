/*
 * Realm entity for a point balance snapshot under a private primary key: balance and date strings,
 * a list of ExpirationDate entries and a CommonInfo status object. Status and emptiness checks
 * treat a missing CommonInfo or list as failure or empty instead of throwing, and getPoints
 * exposes the total balance.
 */
package jp.co.dornevan.point.appopgw.repository.Entity;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import jp.co.dornevan.point.appopgw.repository.Entity.Common.CommonInfo;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.ExpirationDate;

/**
 * ポイント残高エンティティモデル
 *
 */
public class DornevanPtBalance extends RealmObject {

    /**
     * Realm keeps only one stored object per key value; the constructor starts it empty, so setKey
     * supplies the real key.
     */
    @PrimaryKey
    private String primaryKey;
    /** 処理日付 */
    public String processDate;
    /** ポイント残高 */
    public String balanceTotal;
    /** 次回失効予定 */
    public String nearestExpirationDate;
    /** １か月内有効残高 */
    public String amongOneMonthBalance;
    /** ３か月内有効残高 */
    public String amongThreeMonthsBalance;

    /** 失効予定一覧 */
    public RealmList<ExpirationDate> expirationDateInfo;
    /** 共通情報 */
    public CommonInfo common;

    /**
     * The list and CommonInfo are created up front beside the empty strings, so on a fresh object
     * the null branches below are not taken.
     */
    public DornevanPtBalance() {
        primaryKey = "";
        processDate = "";
        balanceTotal = "";
        nearestExpirationDate = "";
        amongOneMonthBalance = "";
        amongThreeMonthsBalance = "";
        expirationDateInfo = new RealmList<ExpirationDate>();
        common = new CommonInfo();
    }

    public String getKey() {
        return primaryKey;
    }

    public void setKey(String key) {
        primaryKey = key;
    }

    // =========================
    // アクセサ
    public boolean hasCommonFailure() {
        // クエリ
        if (common == null) {
            // 共通情報が未設定
            return true;
        }
        // With no CommonInfo the method already returned true; otherwise the answer comes wholly
        // from CommonInfo.hasAnyFailure.
        return common.hasAnyFailure();
    }

    public boolean isExpirationDateInfoEmpty() {
        // クエリ
        if (expirationDateInfo == null) {
            // 失効予定一覧が未設定
            return true;
        }
        // A null list was treated as empty above; here an existing list with zero ExpirationDate
        // entries is empty too.
        return (expirationDateInfo.size() == 0);
    }

    public void setProcessDate(String processDate) {
        this.processDate = processDate;
    }

    public String getProcessDate() {
        return processDate;
    }

    public void setBalanceTotal(String balanceTotal) {
        this.balanceTotal = balanceTotal;
    }

    public void setNearestExpirationDate(String nearestExpirationDate) {
        this.nearestExpirationDate = nearestExpirationDate;
    }

    public void setAmongOneMonthBalance(String amongOneMonthBalance) {
        this.amongOneMonthBalance = amongOneMonthBalance;
    }

    public void setAmongThreeMonthsBalance(String amongThreeMonthsBalance) {
        this.amongThreeMonthsBalance = amongThreeMonthsBalance;
    }

    public CommonInfo getCommonInfo() {
        return common;
    }

    public RealmList<ExpirationDate> getExpirationDates() {
        return expirationDateInfo;
    }

    /**
     * As in hasCommonFailure, a missing CommonInfo counts as an error; otherwise
     * CommonInfo.hasRealmError decides.
     */
    public boolean hasRealmError() {
        return common == null || common.hasRealmError();
    }

    /**
     * Returns balanceTotal as stored text.
     */
    public String getPoints() {
        return balanceTotal;
    }
}
