/*
 * Realm object pairing an index string with a label name; both start as empty strings rather than
 * null.
 */
package jp.co.dornevan.point.appopgw.repository.Entity.Common;

import io.realm.RealmObject;

/**
 * 年調情報エンティティモデル
 *
 */
public class AmountymInfo extends RealmObject {

    /** 年調連絡情報インデックス */
    public String amountymIndex;
    /** リンクラベル名 */
    public String amountymName;

    public AmountymInfo() {
        amountymIndex = "";
        amountymName = "";
    }

    public void setAmountymIndex(String amountymIndex) {
        this.amountymIndex = amountymIndex;
    }

    public void setAmountymName(String amountymName) {
        this.amountymName = amountymName;
    }

    public String getAmountymIndex() {
        return amountymIndex;
    }

    /**
     * Returns amountymName, so the label name is read under the name title.
     */
    public String getTitle() {
        return amountymName;
    }
}
