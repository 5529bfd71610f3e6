/*
 * Holds a contract's index and name, the only two fields Realm persists. status, error and
 * amountymIndex carry @Ignore, so they exist only on the in-memory object and are not stored.
 */
package jp.co.dornevan.point.appopgw.repository.Entity.Common;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;

/**
 * 契約情報を保持するエンティティ
 */
public class ContractInfo extends RealmObject {

    /** 契約情報対象ステータス */
    @Ignore
    public boolean status;

    /** 契約APIエラーの時 true */
    @Ignore
    public boolean error;

    /**
     * コンストラクタ
     */
    public ContractInfo() {
        // Every field starts empty or false, including the three that are not stored.
        this.setContractIndex("");
        this.setContractName("");
        this.status = false;
        this.error = false;
        this.amountymIndex = "";
    }

    /** インデックス */
    public String contractIndex;

    /** 契約名 */
    public String contractName;

    /** 契約情報の選択index（契約APIの引数） */
    @Ignore
    public String amountymIndex;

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
