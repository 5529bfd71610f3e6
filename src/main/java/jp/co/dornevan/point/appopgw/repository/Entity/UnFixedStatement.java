/*
 * Realm entity for one card's payment information: a primary key, card number, totals, counts,
 * date strings, two flags coded as "1", a nested AccountInfo, a list of UnPaymentDetail rows and a
 * CommonInfo status object. Setters write the strings and getters read them, while query methods
 * turn the flags, the list and the status into booleans, treating missing references as empty or
 * failed.
 */
package jp.co.dornevan.point.appopgw.repository.Entity;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import jp.co.dornevan.point.appopgw.repository.Entity.Common.AccountInfo;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.CommonInfo;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.UnPaymentDetail;

/**
 * 未確定情報 支払い情報エンティティモデル
 *
 */
public class UnFixedStatement extends RealmObject {

    /**
     * Realm keeps only one stored object per key value; getKey, setKey and getPrimaryKeyValue are
     * the only ways to reach this private field.
     */
    @PrimaryKey
    private String primaryKey;
    /** 処理日付 */
    public String processDate;

    /** カード番号 */
    public String cardNo;
    /** 当月支払い予定額 */
    public String plannedPaymentTotal;
    /** 口座情報 */
    public AccountInfo accountInfo;
    /** 支払データ最終更新日 */
    public String paymentUpdateDate;
    /** 支払い件数 */
    public String paymentCount;
    /** 支払いデータ件数 */
    public String paymentDataCount;
    /** 支払い件数超過フラグ */
    public String paymentCountOverFlag;
    /** 家族会員フラグ */
    public String familyMemberFlag;
    /** 支払内容一覧 */
    public RealmList<UnPaymentDetail> paymentDetailList;
    /** 共通情報 */
    public CommonInfo common;

    /**
     * AccountInfo, the detail list and CommonInfo are built here beside the empty strings, so
     * getters for nested parts return objects rather than null on a fresh instance.
     */
    public UnFixedStatement() {
        primaryKey = "";
        processDate = "";
        cardNo = "";
        plannedPaymentTotal = "";
        accountInfo = new AccountInfo();
        paymentUpdateDate = "";
        paymentCount = "";
        paymentDataCount = "";
        paymentCountOverFlag = "";
        familyMemberFlag = "";
        paymentDetailList = new RealmList<UnPaymentDetail>();
        common = new CommonInfo();
    }

    public String getKey() {
        return primaryKey;
    }

    public void setKey(String key) {
        primaryKey = key;
    }

    /**
     * Same value as getKey.
     */
    public String getPrimaryKeyValue() {
        return getKey();
    }

    // =========================
    // アクセサ
    public boolean hasCommonFailure() {
        // クエリ
        if (common == null) {
            // 共通情報が未設定
            return true;
        }
        // Runs only when CommonInfo exists; a null CommonInfo already returned true.
        return common.hasAnyFailure();
    }
    public boolean isPaymentDetailListEmpty() {
        // クエリ
        if (paymentDetailList == null) {
            // 支払一覧が未設定
            return true;
        }
        // Covers a list that exists but has no UnPaymentDetail rows; a null list returned true
        // above.
        return (paymentDetailList.size() == 0);
    }

    /**
     * True only for the exact string "1"; "0", "", other text and null all give false, since
     * calling equals on the literal cannot throw.
     */
    public boolean isPaymentCountOverFlag() {
        // クエリ
        return "1".equals(paymentCountOverFlag);
    }

    /**
     * Same rule as isPaymentCountOverFlag: familyMemberFlag must equal "1" exactly.
     */
    public boolean isFamilyMember() {
        // クエリ
        return "1".equals(familyMemberFlag);
    }

    public CommonInfo getCommonInfo() {
        return common;
    }

    public void setProcessDate(String processDate) {
        this.processDate = processDate;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setPlannedPaymentTotal(String plannedPaymentTotal) {
        this.plannedPaymentTotal = plannedPaymentTotal;
    }

    public void setPaymentUpdateDate(String paymentUpdateDate) {
        this.paymentUpdateDate = paymentUpdateDate;
    }

    public void setPaymentCount(String paymentCount) {
        this.paymentCount = paymentCount;
    }

    public void setPaymentDataCount(String paymentDataCount) {
        this.paymentDataCount = paymentDataCount;
    }

    public void setPaymentCountOverFlag(String paymentCountOverFlag) {
        this.paymentCountOverFlag = paymentCountOverFlag;
    }

    public void setFamilyMemberFlag(String familyMemberFlag) {
        this.familyMemberFlag = familyMemberFlag;
    }

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public RealmList<UnPaymentDetail> getPaymentDetailList() {
        return paymentDetailList;
    }

    public String getCardNo() {
        return cardNo;
    }

    /**
     * paymentCount and paymentDataCount are set separately and never compared here; only
     * paymentCount has a getter.
     */
    public String getPaymentCount() {
        return paymentCount;
    }

    public String getPlannedPaymentTotal() {
        return plannedPaymentTotal;
    }

    /**
     * Returns paymentUpdateDate under a shorter name.
     */
    public String getUpdateDate() {
        return paymentUpdateDate;
    }

    public String getProcessDate() {
        return processDate;
    }

    /**
     * Same result as hasCommonFailure.
     */
    public boolean isProcessing() {
        return hasCommonFailure();
    }
}
