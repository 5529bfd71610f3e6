/*
 * Realm object for a summary area: three strings and a list of CfContractInfo rows, with getters
 * that expose some fields under two names each.
 */
package jp.co.dornevan.point.appopgw.repository.Entity.Common;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * クレジットサマリ共通エンティティモデル
 *
 */
public class CfContractArea extends RealmObject {

    /** プロパヨサン */
    public String puropaYosin;
    /** カード枠 */
    public String cardFrame;
    /** クレメ */
    public String creditMessage;

    /** 契約一覧 */
    public RealmList<CfContractInfo> contractInfo;

    public CfContractArea() {
        puropaYosin = "";
        cardFrame = "";
        creditMessage = "";
        contractInfo = new RealmList<CfContractInfo>();
    }

    /**
     * True when the list is null or holds no rows, so callers can test this before iterating.
     */
    public boolean isContractInfoEmpty() {
        // クエリ
        if (contractInfo == null) {
            // 契約情報が未設定
            return true;
        }
        return (contractInfo.size() == 0);
    }

    public RealmList<CfContractInfo> getContractInfo() {
        return contractInfo;
    }

    /**
     * Returns cardFrame, the same value as getCardFrame.
     */
    public String getCellingFrame() {
        return cardFrame;
    }

    /**
     * Returns puropaYosin, the same value as getPuropaYosin.
     */
    public String getCellingAmount() {
        return puropaYosin;
    }

    public String getCreditMessage() {
        return creditMessage;
    }

    public String getCardFrame() {
        return cardFrame;
    }

    public String getPuropaYosin() {
        return puropaYosin;
    }

    /**
     * Always false; no field affects the answer.
     */
    public boolean isMidashiHidden() {
        return false;
    }
}
