/*
 * Holds one period's payment amounts as six Realm-persisted strings: a day or course label, a
 * total and four itemized amounts. The constructor sets all six to empty text. paymentTotal is
 * stored as given rather than computed from items A to D, so a caller that changes an item must
 * also update the total.
 */
package jp.co.dornevan.point.appopgw.repository.Entity.Common;

import io.realm.RealmObject;

/**
 * 支払額情報を保持するエンティティ
 */
public class PaymentInfo extends RealmObject {

    /**
     * コンストラクタ
     */
    public PaymentInfo() {
        this.setPaymentDay("");
        this.setPaymentTotal("");
        this.setPaymentItemA("");
        this.setPaymentItemB("");
        this.setPaymentItemC("");
        this.setPaymentItemD("");
    }

    /** ご利用日・お支払いコース */
    public String paymentDay;

    /** 翌月お支払い合計 */
    public String paymentTotal;

    /** 翌月お支払い額（リボルビング残高） */
    public String paymentItemA;

    /** 翌月お支払い額 */
    public String paymentItemB;

    /** 翌月以降お支払い総額（リボルビング残高） */
    public String paymentItemC;

    /** 翌月以降お支払い総額（割払い元金残高） */
    public String paymentItemD;

    public String getPaymentDay() {
        return paymentDay;
    }

    public void setPaymentDay(String paymentDay) {
        this.paymentDay = paymentDay;
    }

    public String getPaymentTotal() {
        return paymentTotal;
    }

    public void setPaymentTotal(String paymentTotal) {
        this.paymentTotal = paymentTotal;
    }

    /**
     * The four item setters, like every setter here, store text exactly as passed and do not check
     * that it is numeric.
     */
    public void setPaymentItemA(String paymentItemA) {
        this.paymentItemA = paymentItemA;
    }

    public void setPaymentItemB(String paymentItemB) {
        this.paymentItemB = paymentItemB;
    }

    public String getPaymentItemA() {
        return paymentItemA;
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
