/*
 * Holds the index and name of an item without a contract; only these two fields are persisted by
 * Realm. status, error and plannedPaymentTotal carry @Ignore and exist only on the in-memory
 * object.
 */
package jp.co.dornevan.point.appopgw.repository.Entity.Common;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;

/**
 * 未契約情報を保持するエンティティ
 */
public class UnContractInfo extends RealmObject {

    /**
     * コンストラクタ
     */
    public UnContractInfo() {
        this.setContractIndex("");
        this.setContractName("");
        this.status = false;
        this.error = false;
        // Like the two flags, plannedPaymentTotal has no accessor and is set directly. It starts
        // as empty text, not null.
        this.plannedPaymentTotal = "";
    }

    /** 未契約情報対象ステータス */
    @Ignore
    public boolean status;

    /** 未契約APIエラーの時 true */
    @Ignore
    public boolean error;

    /** 未契約の項目名の予定支払額(未契約の項目のみ使う) */
    @Ignore
    public String plannedPaymentTotal;

    /** インデックス */
    public String contractIndex;

    /** 契約名 */
    public String contractName;

    public String getContractIndex() {
        return contractIndex;
    }

    public void setContractIndex(String contractIndex) {
        this.contractIndex = contractIndex;
    }

    public String getContractName() {
        return contractName;
    }

    public void setContractName(String contractName) {
        this.contractName = contractName;
    }

}
