/*
 * Realm row for one contract: row number, contract name, card number, and frame, remaining and
 * available amount strings for two kinds of limit, each held as text and read through a getter
 * with no setter; rowNumber alone has no getter.
 */
package jp.co.dornevan.point.appopgw.repository.Entity.Common;

import io.realm.RealmObject;

/**
 * クレジットサマリ 契約情報エンティティモデル
 *
 */
public class CfContractInfo extends RealmObject {

    /** 行番号 */
    public String rowNumber;
    /** 口座名債務者氏名 */
    public String contractName;
    /** カード番号 */
    public String cardNo;
    /** ショッピング枠 */
    public String cardSpCellingFrame;
    /** 枠のみ残 */
    public String balanceTl;
    /** ショッピング利用可能額 */
    public String cardSpCellingAmount;
    /** 分割払いリボ払い枠のみ残 */
    public String balanceSp;
    /** キャッシング枠 */
    public String cardCsCellingFrame;
    /** 枠のみ残 */
    public String balanceCs;
    /** キャッシング利用可能額 */
    public String cardCsCellingAmount;

    /**
     * Every field starts as an empty string, so each getter returns "" rather than null on a
     * freshly built row; amounts stay as text and are never parsed here.
     */
    public CfContractInfo() {
        rowNumber = "";
        contractName = "";
        cardNo = "";
        cardSpCellingFrame = "";
        balanceTl = "";
        cardSpCellingAmount = "";
        balanceSp = "";
        cardCsCellingFrame = "";
        balanceCs = "";
        cardCsCellingAmount = "";
    }

    public String getContractName() {
        return contractName;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getCardSpCellingAmount() {
        return cardSpCellingAmount;
    }

    /**
     * Pairs with getCardSpCellingAmount: the Sp and Cs getters read separate fields of the same
     * row.
     */
    public String getCardCsCellingAmount() {
        return cardCsCellingAmount;
    }

    public String getCardSpCellingFrame() {
        return cardSpCellingFrame;
    }

    public String getCardCsCellingFrame() {
        return cardCsCellingFrame;
    }

    public String getBalanceTl() {
        return balanceTl;
    }

    public String getBalanceSp() {
        return balanceSp;
    }

    public String getBalanceCs() {
        return balanceCs;
    }
}
