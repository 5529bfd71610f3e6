/*
 * Holds one contract row as ten String fields that Realm persists, since none of them carries
 * @Ignore. The public no-argument constructor puts empty text in every field, so a fresh instance
 * never returns null from a getter until a setter is given null. Each getter and setter reads or
 * writes only its own field. No amount or card number is parsed, checked or formatted here, so
 * callers must convert the text themselves.
 */
package jp.co.dornevan.point.appopgw.repository.Entity.Common;

import io.realm.RealmObject;

/**
 * 割払い契約情報を保持するエンティティ
 */
public class CfOnContractInfo extends RealmObject {

    /**
     * コンストラクタ
     */
    public CfOnContractInfo() {
        // Sets all ten fields through their setters instead of leaving Java's null default. A
        // field added later needs its own line here, or it will start as null.
        this.setRowNumber("");
        this.setContractName("");
        this.setCardNo("");
        this.setCardSpCellingFrame("");
        this.setBalanceTl("");
        this.setCardSpCellingAmount("");
        this.setBalanceSp("");
        this.setCardCsCellingFrame("");
        this.setBalanceCs("");
        this.setCardCsCellingAmount("");
    }

    /** No */
    public String rowNumber;

    /** 契約名 */
    public String contractName;

    /** カード番号 */
    public String cardNo;

    /** SP限度枠 */
    public String cardSpCellingFrame;

    /** TL限度額 */
    public String balanceTl;

    /** SP限度額 */
    public String cardSpCellingAmount;

    /** SP限度枠残高 */
    public String balanceSp;

    /** CS限度枠 */
    public String cardCsCellingFrame;

    /** CS限度枠残高 */
    public String balanceCs;

    /** CS限度額 */
    public String cardCsCellingAmount;

    /**
     * The row number is text, so a caller that needs numeric order must parse it.
     */
    public String getRowNumber() {
        return rowNumber;
    }

    public void setRowNumber(String rowNumber) {
        this.rowNumber = rowNumber;
    }

    public String getContractName() {
        return contractName;
    }

    public void setContractName(String contractName) {
        this.contractName = contractName;
    }

    /**
     * Stores the card number exactly as given, with no masking or length check.
     */
    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setCardSpCellingFrame(String cardSpCellingFrame) {
        this.cardSpCellingFrame = cardSpCellingFrame;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setBalanceTl(String balanceTl) {
        this.balanceTl = balanceTl;
    }

    public String getCardSpCellingFrame() {
        return cardSpCellingFrame;
    }

    public void setCardSpCellingAmount(String cardSpCellingAmount) {
        this.cardSpCellingAmount = cardSpCellingAmount;
    }

    public String getBalanceTl() {
        return balanceTl;
    }

    public void setBalanceSp(String balanceSp) {
        this.balanceSp = balanceSp;
    }

    public String getCardSpCellingAmount() {
        return cardSpCellingAmount;
    }

    public void setCardCsCellingFrame(String cardCsCellingFrame) {
        this.cardCsCellingFrame = cardCsCellingFrame;
    }

    public String getBalanceSp() {
        return balanceSp;
    }

    public void setBalanceCs(String balanceCs) {
        this.balanceCs = balanceCs;
    }

    public String getCardCsCellingFrame() {
        return cardCsCellingFrame;
    }

    public void setCardCsCellingAmount(String cardCsCellingAmount) {
        this.cardCsCellingAmount = cardCsCellingAmount;
    }

    public String getBalanceCs() {
        return balanceCs;
    }

    public String getCardCsCellingAmount() {
        return cardCsCellingAmount;
    }
}
