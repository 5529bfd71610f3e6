/*
 * Holds one bank account as a Realm object: bank name, branch name and account number, each a
 * plain string written and read through paired accessors with no checks.
 */
package jp.co.dornevan.point.appopgw.repository.Entity.Common;

import io.realm.RealmObject;

/**
 * キャッシング・リボ残高サービス 口座情報エンティティモデル
 *
 */
public class AccountInfo extends RealmObject {

    /** 金融機関名 */
    public String bankName;
    /** 支店名 */
    public String officeName;
    /** 口座番号 */
    public String accountNo;

    public AccountInfo() {
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setOfficeName(String officeName) {
        this.officeName = officeName;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public String getBankName() {
        return bankName;
    }

    public String getOfficeName() {
        return officeName;
    }

    /**
     * Reads accountNo; the constructor sets no defaults, so this returns null until setAccountNo
     * is called.
     */
    public String getAccountNumber() {
        return accountNo;
    }
}
