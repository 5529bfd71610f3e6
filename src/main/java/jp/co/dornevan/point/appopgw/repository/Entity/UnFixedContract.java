/*
 * Realm entity for a contract list: a primary key, a date, a list of UnContractInfo and a
 * CommonInfo status object, plus a selected-index string that Realm does not store. Null-safe
 * checks report a status failure or an empty list.
 */
package jp.co.dornevan.point.appopgw.repository.Entity;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import jp.co.dornevan.point.appopgw.repository.Entity.Common.CommonInfo;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.UnContractInfo;

/**
 * 未確定情報 契約一覧エンティティモデル
 *
 */
public class UnFixedContract extends RealmObject {

    @PrimaryKey
    private String primaryKey;
    /** 処理日付 */
    public String processDate;

    /** 契約情報 */
    public RealmList<UnContractInfo> contractList;
    /** 共通情報 */
    public CommonInfo common;

    /** 画面指定の選択対象インデックス */
    @Ignore
    public String targetContractIndex;

    public UnFixedContract() {
        primaryKey = "";
        processDate = "";
        contractList = new RealmList<UnContractInfo>();
        common = new CommonInfo();
        targetContractIndex = "";
    }

    public String getKey() {
        return primaryKey;
    }

    public void setKey(String key) {
        primaryKey = key;
    }

    // =========================
    // アクセサ
    public boolean hasCommonFailure() {
        // クエリ
        if (common == null) {
            // 共通情報が未設定
            return true;
        }
        // Only reached with a non-null CommonInfo; the failure test itself is
        // CommonInfo.hasAnyFailure.
        return common.hasAnyFailure();
    }
    public boolean isContractListEmpty() {
        // クエリ
        if (contractList == null) {
            // 契約情報が未設定
            return true;
        }
        return (contractList.size() == 0);
    }

    public void setProcessDate(String processDate) {
        this.processDate = processDate;
    }

    public CommonInfo getCommonInfo() {
        return common;
    }

    public RealmList<UnContractInfo> getUnContractInfoList() {
        return contractList;
    }

    /**
     * Returns the in-memory targetContractIndex; the class itself writes it only in the
     * constructor.
     */
    public String getContractIndex() {
        return targetContractIndex;
    }

    public String getProcessDate() {
        return processDate;
    }

    /**
     * Gives the same result as hasCommonFailure, so a missing CommonInfo also yields true.
     */
    public boolean isProcessing() {
        return hasCommonFailure();
    }

    public void update() {
    }
}
