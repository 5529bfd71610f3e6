/*
 * Realm entity for a fixed contract: a list of contracts, a list of amountym entries with a text
 * value, and a common info block carrying error state. The constructor sets empty strings, empty
 * lists and a new CommonInfo, so the getters start non-null. The predicates treat a null list as
 * empty and a missing common block as an error.
 */
package jp.co.dornevan.point.appopgw.repository.Entity;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import jp.co.dornevan.point.appopgw.repository.Entity.Common.AmountymInfo;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.CommonInfo;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.ContractInfo;

public class FixedContract extends RealmObject {
    @PrimaryKey private String primaryKey;
    public String processDate;
    public RealmList<ContractInfo> contractList;
    public RealmList<AmountymInfo> amountymList;
    public String amountymText;
    public CommonInfo common;
    public @Ignore String targetContractIndex;

    public FixedContract() {
        // アプリ用プロパティ
        assignPrimaryKey("");

        // コンテント部分
        setProcessDate("");
        setContractList(new RealmList<ContractInfo>());
        setAmountymList(new RealmList<AmountymInfo>());
        setAmountymText("");
        setCommon(new CommonInfo());

        // アプリ用プロパティ
        targetContractIndex = "";
    }

    // setter
    public void assignPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    public void setPrimaryKey(String primaryKey) {
        assignPrimaryKey(primaryKey);
    }

    public void setProcessDate(String processDate) {
        this.processDate = processDate;
    }

    public void setContractList(RealmList<ContractInfo> contractList) {
        this.contractList = contractList;
    }

    public void setAmountymList(RealmList<AmountymInfo> amountymList) {
        this.amountymList = amountymList;
    }

    public void setAmountymText(String amountymText) {
        this.amountymText = amountymText;
    }

    public void setCommon(CommonInfo common) {
        this.common = common;
    }

    // getter
    public String getPrimaryKey() {
        return primaryKey;
    }

    public String getPrimaryKeyValue() {
        return getPrimaryKey();
    }

    public String getProcessDate() {
        return processDate;
    }

    public RealmList<ContractInfo> getContractList() {
        return contractList;
    }

    public RealmList<AmountymInfo> getAmountymList() {
        return amountymList;
    }

    public String getAmountymText() {
        return amountymText;
    }

    public CommonInfo getCommon() {
        return common;
    }

    /**
     * A missing common block counts as an error, not as success.
     */
    public boolean hasCommonError() {
        if (getCommon() == null) {
            return true;
        }

        return getCommon().hasAnyFailure();
    }

    public boolean hasNoContracts() {
        if (getContractList() == null) {
            return true;
        }

        return getContractList().size() == 0;
    }

    public boolean hasNoAmountyms() {
        if (getAmountymList() == null) {
            return true;
        }

        return getAmountymList().size() == 0;
    }

    /**
     * Never returns null. For a null or empty list it returns a fresh default AmountymInfo, which
     * is not added to the list.
     */
    public AmountymInfo getFirstAmountym() {
        if (hasNoAmountyms()) {
            return new AmountymInfo();
        }

        return getAmountymList().get(0);
    }

}
