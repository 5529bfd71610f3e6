/*
 * Holds the current-month payment amounts as five Realm-persisted strings, the same set as
 * PaymentInfo without paymentDay. The constructor sets all five to empty text. paymentTotal is
 * stored as given rather than summed from items A to D.
 */
package jp.co.dornevan.point.appopgw.repository.Entity.Common;

import io.realm.RealmObject;

/**
 * 支払額（前月）情報を保持するエンティティ
 */
public class PaymentInfoBefore extends RealmObject {

    /**
     * コンストラクタ
     */
    public PaymentInfoBefore() {
        // All five fields are listed here, so a new instance has no null string. A field added
        // later needs its own line here too.
        this.setPaymentTotal("");
        this.setPaymentItemA("");
        this.setPaymentItemB("");
        this.setPaymentItemC("");
        this.setPaymentItemD("");
    }

    /** 当月お支払い合計 */
    public String paymentTotal;

    /** 当月お支払い額（リボルビング残高） */
    public String paymentItemA;

    /** 当月お支払い額（割払い元金） */
    public String paymentItemB;

    /** 当月以降お支払い総額（リボルビング残高） */
    public String paymentItemC;

    /** 当月以降お支払い総額（割払い元金残高） */
    public String paymentItemD;

    public String getPaymentTotal() {
        return paymentTotal;
    }

    public void setPaymentTotal(String paymentTotal) {
        this.paymentTotal = paymentTotal;
    }

    public String getPaymentItemA() {
        return paymentItemA;
    }

    public void setPaymentItemA(String paymentItemA) {
        this.paymentItemA = paymentItemA;
    }

    public void setPaymentItemB(String paymentItemB) {
        this.paymentItemB = paymentItemB;
    }

    public void setPaymentItemC(String paymentItemC) {
        this.paymentItemC = paymentItemC;
    }

    public String getPaymentItemB() {
        return paymentItemB;
    }

    public void setPaymentItemD(String paymentItemD) {
        this.paymentItemD = paymentItemD;
    }

    public String getPaymentItemC() {
        return paymentItemC;
    }

    public String getPaymentItemD() {
        return paymentItemD;
    }

}
