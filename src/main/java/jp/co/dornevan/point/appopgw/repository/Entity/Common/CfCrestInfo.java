/*
 * Realm row for one card line with the same six string fields as CfAmeniInfo: row number, name,
 * card number and three amounts, readable through getters but written only via the public fields.
 */
package jp.co.dornevan.point.appopgw.repository.Entity.Common;

import io.realm.RealmObject;

/**
 * クレジットサマリ クレストキャッシング情報エンティティモデル
 *
 */
public class CfCrestInfo extends RealmObject {

    /** 行番号 */
    public String rowNumber;
    /** 口座名債務者氏名 */
    public String contractName;
    /** カード番号 */
    public String cardNo;
    /** キャッシング枠 */
    public String cardSpCellingFrame;
    /** 枠のみ残 */
    public String balanceTl;
    /** キャッシング利用可能額 */
    public String cardSpCellingAmount;

    /**
     * Defaults every field to an empty string, so a new row yields "" from each getter instead of
     * null.
     */
    public CfCrestInfo() {
        rowNumber = "";
        contractName = "";
        cardNo = "";
        cardSpCellingFrame = "";
        balanceTl = "";
        cardSpCellingAmount = "";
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

    public String getBalanceTl() {
        return balanceTl;
    }

    public String getCardSpCellingFrame() {
        return cardSpCellingFrame;
    }
}
