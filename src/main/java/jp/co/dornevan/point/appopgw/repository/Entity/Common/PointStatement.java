/*
 * Holds one row of a point history as eight Realm-persisted strings: row number, dates,
 * description, type, points and balances. The constructor sets all eight to empty text, so no
 * getter returns null on a fresh instance. Each getter and setter touches only its own field.
 * Points and balances stay as text, and nothing here adds them up or checks that a balance follows
 * from the points.
 */
package jp.co.dornevan.point.appopgw.repository.Entity.Common;

import io.realm.RealmObject;

/**
 * ポイント明細情報を保持するエンティティ
 */
public class PointStatement extends RealmObject {

    /**
     * コンストラクタ
     */
    public PointStatement() {
        this.setRowNumber("");
        this.setCreateDate("");
        this.setOutLine("");
        this.setPointType("");
        this.setPoint("");
        this.setExpirationDate("");
        this.setRemainingOrLapse("");
        this.setBalance("");
    }
    /** No */
    public String rowNumber;

    /**
     * Kept as text, and no date format is checked here.
     */
    public String createDate;

    /**
     * Has its own getter and setter, separate from pointType.
     */
    public String outLine;

    /** 概要 */
    public String pointType;

    /** 付与ポイント */
    public String point;

    /** 有効期限 */
    public String expirationDate;

    /** ポイント残高/新規有効期限ﾎﾟｲﾝﾄ数 */
    public String remainingOrLapse;

    /** 残高 */
    public String balance;

    public String getRowNumber() {
        return rowNumber;
    }

    public void setRowNumber(String rowNumber) {
        this.rowNumber = rowNumber;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setOutLine(String outLine) {
        this.outLine = outLine;
    }

    public void setPointType(String pointType) {
        this.pointType = pointType;
    }

    public String getOutLine() {
        return outLine;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public String getPointType() {
        return pointType;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getPoint() {
        return point;
    }

    public void setRemainingOrLapse(String remainingOrLapse) {
        this.remainingOrLapse = remainingOrLapse;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getRemainingOrLapse() {
        return remainingOrLapse;
    }

    public String getBalance() {
        return balance;
    }
}
