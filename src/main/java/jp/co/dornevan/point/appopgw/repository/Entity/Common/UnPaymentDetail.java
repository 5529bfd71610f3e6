/*
 * Holds one statement row for an item without a contract: eleven Realm-persisted strings and an
 * isOpen flag marked @Ignore. Compared with PaymentDetail, it has no newAndOld, paymentNumber,
 * other, paymentCurrent or paymentForward, so those values have nowhere to go in this type. The
 * constructor sets every string to empty text and isOpen to false.
 */
package jp.co.dornevan.point.appopgw.repository.Entity.Common;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;

/**
 * 未契約明細情報を保持するエンティティ
 */
public class UnPaymentDetail extends RealmObject {

    /** 選択状態 true:開いている false:閉じている */
    @Ignore
    public boolean isOpen;

    /**
     * コンストラクタ
     */
    public UnPaymentDetail() {
        // All eleven persisted fields get empty text here. A field added without a line here
        // starts as null.
        this.setRowNumber("");
        this.setDate("");
        this.setPaymentTo("");
        this.setUserCode("");
        this.setUserValue("");
        this.setPaymentStartDate("");
        this.setPaymentTypeCode("");
        this.setPaymentTypeValue("");
        this.setPaymentNumberAll("");
        this.setPrice("");
        this.setInterest("");
        // isOpen has no accessor. Because Realm does not store it, the open or closed state lives
        // only on the in-memory object.
        this.isOpen = false;
    }

    /** No */
    public String rowNumber;

    /** お支払い年月 */
    public String date;

    /** 別荘先 */
    public String paymentTo;

    /** 利用者コード */
    public String userCode;

    /** 利用者名 */
    public String userValue;

    /** 計算開始年月 */
    public String paymentStartDate;

    /** 支払区分コード */
    public String paymentTypeCode;

    /** 支払区分 */
    public String paymentTypeValue;

    /** 分割総数 */
    public String paymentNumberAll;

    /** 利用元金金額 */
    public String price;

    /** 利息計算基礎金額 */
    public String interest;

    /**
     * The row number is text, so numeric ordering needs parsing by the caller.
     */
    public String getRowNumber() {
        return rowNumber;
    }

    public void setRowNumber(String rowNumber) {
        this.rowNumber = rowNumber;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setPaymentTo(String paymentTo) {
        this.paymentTo = paymentTo;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getPaymentTo() {
        return paymentTo;
    }

    public void setUserValue(String userValue) {
        this.userValue = userValue;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setPaymentStartDate(String paymentStartDate) {
        this.paymentStartDate = paymentStartDate;
    }

    public String getUserValue() {
        return userValue;
    }

    public void setPaymentTypeCode(String paymentTypeCode) {
        this.paymentTypeCode = paymentTypeCode;
    }

    public String getPaymentStartDate() {
        return paymentStartDate;
    }

    public void setPaymentTypeValue(String paymentTypeValue) {
        this.paymentTypeValue = paymentTypeValue;
    }

    public String getPaymentTypeCode() {
        return paymentTypeCode;
    }

    public void setPaymentNumberAll(String paymentNumberAll) {
        this.paymentNumberAll = paymentNumberAll;
    }

    public String getPaymentTypeValue() {
        return paymentTypeValue;
    }

    /**
     * Amounts are stored exactly as passed; no parsing or formatting happens here.
     */
    public void setPrice(String price) {
        this.price = price;
    }

    public String getPaymentNumberAll() {
        return paymentNumberAll;
    }

    public void setInterest(String interest) {
        this.interest = interest;
    }

    public String getPrice() {
        return price;
    }

    public String getInterest() {
        return interest;
    }

}
