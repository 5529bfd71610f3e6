/*
 * Realm entity for a fixed statement: card and product data, payment info before and after,
 * account info, payment counters and flags, a list of payment details and a common info block. The
 * constructor sets empty strings, a zero update flag, new sub-objects and an empty list. The
 * helper methods derive answers from the stored strings: the day digits of the payment update
 * date, the parts of a colon-separated primary key, and "1"-valued flags.
 */
package jp.co.dornevan.point.appopgw.repository.Entity;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import jp.co.dornevan.point.appopgw.repository.Entity.Common.AccountInfo;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.CommonInfo;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.PaymentDetail;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.PaymentInfo;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.PaymentInfoBefore;

public class FixedStatement extends RealmObject {

    @PrimaryKey
    private String primaryKey; // プライマリーキー
    /**
     * Zero by default; hasUptyFlag treats any nonzero value as set.
     */
    public int uptyFlg; // 更新区分
    public String processDate; // 処理日
    public String cardNo; // カード番号
    public String productName; // 商品名
    public PaymentInfo paymentInfo;
    public PaymentInfoBefore paymentInfoBefore;
    public AccountInfo accountInfo; // 口座情報
    public String paymentUpdateDate;
    public String paymentCount;
    public String paymentDataCount;
    public String paymentCountOverFlag;
    public String familyMemberFlag;
    public RealmList<PaymentDetail> paymentDetailList;
    public CommonInfo common;
    @Ignore public int nextAmountymIndex;

    public FixedStatement() {
        // アプリ用プロパティ
        assignPrimaryKey("");

        // コンテント部分
        setProcessDate("");
        setCardNo("");
        setUptyFlg(0);
        setProductName("");
        setPaymentInfo(new PaymentInfo());
        setPaymentInfoBefore(new PaymentInfoBefore());
        setAccountInfo(new AccountInfo());
        setPaymentUpdateDate("");
        setPaymentCount("");
        setPaymentDataCount("");
        setPaymentCountOverFlag("");
        setFamilyMemberFlag("");
        setPaymentDetailList(new RealmList<PaymentDetail>());
        setCommon(new CommonInfo());
    }

    /**
     * Compares the two characters at indexes 6 and 7 with "18". A null value or one shorter than
     * eight characters gives false, and characters after index 7 are ignored.
     */
    public boolean isUpdateDay18() {
        if (getPaymentUpdateDate() == null) {
            return false;
        }

        return getPaymentUpdateDate().length() >= 8 && getPaymentUpdateDate().substring(6, 8).equals("18");
    }

    /**
     * Same test as isUpdateDay18, but for "10".
     */
    public boolean isUpdateDay10() {
        if (getPaymentUpdateDate() == null) {
            return false;
        }

        return getPaymentUpdateDate().length() >= 8 && getPaymentUpdateDate().substring(6, 8).equals("10");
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

    public void setUptyFlg(int uptyFlg) {
        this.uptyFlg = uptyFlg;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setPaymentInfo(PaymentInfo paymentInfo) {
        this.paymentInfo = paymentInfo;
    }

    public void setPaymentInfoBefore(PaymentInfoBefore paymentInfoBefore) {
        this.paymentInfoBefore = paymentInfoBefore;
    }

    public void setAccountInfo(AccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

    public void setPaymentUpdateDate(String paymentUpdateDate) {
        this.paymentUpdateDate = paymentUpdateDate;
    }

    public void setPaymentCount(String paymentCount) {
        this.paymentCount = paymentCount;
    }

    public void setPaymentDataCount(String paymentDataCount) {
        this.paymentDataCount = paymentDataCount;
    }

    public void setPaymentCountOverFlag(String paymentCountOverFlag) {
        this.paymentCountOverFlag = paymentCountOverFlag;
    }

    public void setFamilyMemberFlag(String familyMemberFlag) {
        this.familyMemberFlag = familyMemberFlag;
    }

    public void setPaymentDetailList(RealmList<PaymentDetail> paymentDetailList) {
        this.paymentDetailList = paymentDetailList;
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

    public String getPrimaryKeyHead() {
        // プライマリーキーの「:」より前の部分
        return getPrimaryKeyValue().split(":", 0)[0];
    }

    public String getPrimaryKeyTail() {
        // プライマリーキーの「:」より後の部分
        return getPrimaryKeyValue().split(":", 0)[1];
    }

    public String getProcessDate() {
        return processDate;
    }

    public int getUptyFlg() {
        return uptyFlg;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getProductName() {
        return productName;
    }

    public PaymentInfo getPaymentInfo() {
        return paymentInfo;
    }

    public PaymentInfoBefore getPaymentInfoBefore() {
        return paymentInfoBefore;
    }

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public String getPaymentUpdateDate() {
        return paymentUpdateDate;
    }

    public String getPaymentCount() {
        return paymentCount;
    }

    public String getPaymentDataCount() {
        return paymentDataCount;
    }

    public String getPaymentCountOverFlag() {
        return paymentCountOverFlag;
    }

    public String getFamilyMemberFlag() {
        return familyMemberFlag;
    }

    public RealmList<PaymentDetail> getPaymentDetailList() {
        return paymentDetailList;
    }

    public CommonInfo getCommon() {
        return common;
    }

    /**
     * A missing common block counts as an error.
     */
    public boolean hasCommonError() {
        if (getCommon() == null) {
            return true;
        }

        return getCommon().hasAnyFailure();
    }

    public boolean hasNoPaymentDetails() {
        if (getPaymentDetailList() == null) {
            return true;
        }

        return getPaymentDetailList().size() == 0;
    }

    /**
     * Only the exact string "1" counts; null, "" and other values give false.
     */
    public boolean isPaymentCountOverFlagSet() {
        return "1".equals(getPaymentCountOverFlag());
    }

    public boolean isFamilyMemberFlagSet() {
        return "1".equals(getFamilyMemberFlag());
    }

    public boolean hasUptyFlag() {
        return getUptyFlg() != 0;
    }

}
