/*
 * Holds one payment statement row: sixteen strings that Realm persists, plus an isOpen flag marked
 * @Ignore. The constructor sets every string to empty text and isOpen to false, so a new row has
 * no null fields and starts closed. The getters and setters only read or write their own field.
 * Counts, amounts and year-month values stay as text, and nothing here parses, totals or checks
 * them.
 */
package jp.co.dornevan.point.appopgw.repository.Entity.Common;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;

/**
 * 明細情報を保持するエンティティ
 */
public class PaymentDetail extends RealmObject {

    /** 選択状態 true:開いている false:閉じている */
    @Ignore
    public boolean isOpen;

    /**
     * コンストラクタ
     */
    public PaymentDetail() {
        // All sixteen persisted strings are listed here. A field added to the class without a line
        // here starts as null.
        this.setRowNumber("");
        this.setDate("");
        this.setPaymentTo("");
        this.setNewAndOld("");
        this.setUserCode("");
        this.setUserValue("");
        this.setPaymentStartDate("");
        this.setPaymentTypeCode("");
        this.setPaymentTypeValue("");
        this.setPaymentNumberAll("");
        this.setPaymentNumber("");
        this.setPrice("");
        this.setInterest("");
        this.setOther("");
        this.setPaymentCurrent("");
        this.setPaymentForward("");
        // isOpen has no getter or setter and is written directly. Because Realm does not store it,
        // only the in-memory object carries the open or closed state.
        this.isOpen = false;
    }

    /** No */
    public String rowNumber;

    /** お支払い年月 */
    public String date;

    /** 別荘先 */
    public String paymentTo;

    /** 新旧種別 */
    public String newAndOld;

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

    /** 今回分割数 */
    public String paymentNumber;

    /** 利息計算基礎金額 */
    public String interest;

    /** 分割済数 */
    public String other;

    /** 内部計算用:支払回数 */
    public String paymentCurrent;

    /** 支払対象額 */
    public String paymentForward;

    /**
     * The row number is text, so any numeric order has to come from the caller parsing it.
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

    public void setNewAndOld(String newAndOld) {
        this.newAndOld = newAndOld;
    }

    public String getPaymentTo() {
        return paymentTo;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getNewAndOld() {
        return newAndOld;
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
     * paymentNumber, other and paymentCurrent are separate strings. Nothing here keeps them
     * consistent with paymentNumberAll, so a caller that derives one from another must do it
     * itself.
     */
    public void setPaymentNumber(String paymentNumber) {
        this.paymentNumber = paymentNumber;
    }

    public String getPaymentNumberAll() {
        return paymentNumberAll;
    }

    /**
     * Amounts are stored exactly as passed, including any separators, because no formatting is
     * applied here.
     */
    public void setPrice(String price) {
        this.price = price;
    }

    public String getPaymentNumber() {
        return paymentNumber;
    }

    public void setInterest(String interest) {
        this.interest = interest;
    }

    public String getPrice() {
        return price;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public String getInterest() {
        return interest;
    }

    public void setPaymentCurrent(String paymentCurrent) {
        this.paymentCurrent = paymentCurrent;
    }

    public String getOther() {
        return other;
    }

    public void setPaymentForward(String paymentForward) {
        this.paymentForward = paymentForward;
    }

    public String getPaymentCurrent() {
        return paymentCurrent;
    }

    public String getPaymentForward() {
        return paymentForward;
    }

}
