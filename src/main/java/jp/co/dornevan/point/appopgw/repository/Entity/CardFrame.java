/*
 * Realm entity holding card frame data: a contract area, three lists of per-card entries and a
 * common info block carrying error state. The constructor fills every field with an empty string,
 * an empty list or a new sub-object, so the getters return non-null values until a setter replaces
 * them. The predicate methods treat a null list or object as empty. hasPlaceholderValues,
 * hasMaskedValues and isContractAreaMasked first check hasCommonError and return false for an
 * errored frame. Only then do they look for "-" or "***" values in specific fields.
 */
package jp.co.dornevan.point.appopgw.repository.Entity;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import jp.co.dornevan.point.appopgw.repository.Entity.Common.CfAmeniInfo;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.CfContractArea;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.CfContractInfo;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.CfCrestInfo;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.CfOnContractInfo;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.CommonInfo;

public class CardFrame extends RealmObject {
	/**
	 * Defaults to the empty string; setPrimaryKey only forwards to assignPrimaryKey.
	 */
	@PrimaryKey private String primaryKey;
    public String processDate;
    public CfContractArea contractArea;
    /**
     * Kept apart from contractArea, which the constructor always sets to a new object;
     * isContractAreaMissing consults both.
     */
    public Boolean hasContractArea;
    public RealmList<CfOnContractInfo> onContractInfo;
    public RealmList<CfAmeniInfo> ameniInfo;
    public RealmList<CfCrestInfo> crestInfo;
    public String maintenanceFlag;
    public CommonInfo common;

    public CardFrame() {
        // アプリ用プロパティ
        assignPrimaryKey("");

        // コンテント部分
        setProcessDate("");
        setContractArea(new CfContractArea());
        setHasContractArea(false);
        setOnContractInfo(new RealmList<CfOnContractInfo>());
        setAmeniInfo(new RealmList<CfAmeniInfo>());
        setCrestInfo(new RealmList<CfCrestInfo>());
        setMaintenanceFlag("");
        setCommon(new CommonInfo());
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

    public void setContractArea(CfContractArea contractArea) {
        this.contractArea = contractArea;
    }

    public void setHasContractArea(Boolean hasContractArea) {
        this.hasContractArea = hasContractArea;
    }

    public void setOnContractInfo(RealmList<CfOnContractInfo> onContractInfo) {
        this.onContractInfo = onContractInfo;
    }

    public void setAmeniInfo(RealmList<CfAmeniInfo> ameniInfo) {
        this.ameniInfo = ameniInfo;
    }

    public void setCrestInfo(RealmList<CfCrestInfo> crestInfo) {
        this.crestInfo = crestInfo;
    }

    public void setMaintenanceFlag(String maintenanceFlag) {
        this.maintenanceFlag = maintenanceFlag;
    }

    public void setCommon(CommonInfo common) {
        this.common = common;
    }

    // getter
    public String getPrimaryKey() {
        return primaryKey;
    }

    /**
     * Same value as getPrimaryKey, offered under a second name.
     */
    public String getPrimaryKeyValue() {
        return getPrimaryKey();
    }

    public String getProcessDate() {
        return processDate;
    }

    public CfContractArea getContractArea() {
        return contractArea;
    }

    public Boolean getHasContractArea() {
        return hasContractArea;
    }

    public RealmList<CfOnContractInfo> getOnContractInfo() {
        return onContractInfo;
    }

    public RealmList<CfAmeniInfo> getAmeniInfo() {
        return ameniInfo;
    }

    public RealmList<CfCrestInfo> getCrestInfo() {
        return crestInfo;
    }

    public String getMaintenanceFlag() {
        return maintenanceFlag;
    }

    public CommonInfo getCommon() {
        return common;
    }

    /**
     * A missing common block counts as an error, so the scan methods below return false for it.
     */
    public boolean hasCommonError() {
        if (getCommon() == null) {
            return true;
        }

        return getCommon().hasAnyFailure();
    }

    /**
     * The flag is a Boolean that is unboxed here, so it must be non-null. The area is missing when
     * the flag is false, or when the flag is true but no area object is set.
     */
    public boolean isContractAreaMissing() {
        if (!getHasContractArea()) {
            return true;
        }

        return getContractArea() == null;
    }

    /**
     * True when the area, its contract list, or both are absent, or when the list holds no
     * entries.
     */
    public boolean hasNoContractInfos() {
        if (getContractArea() == null) {
            return true;
        }

        if (getContractArea().getContractInfo() == null) {
            return true;
        }

        return getContractArea().getContractInfo().size() == 0;
    }

    public boolean hasNoOnContracts() {
        if (getOnContractInfo() == null) {
            return true;
        }

        return getOnContractInfo().size() == 0;
    }

    public boolean hasNoAmenities() {
        if (getAmeniInfo() == null) {
            return true;
        }

        return getAmeniInfo().size() == 0;
    }

    public boolean hasNoCrests() {
        if (getCrestInfo() == null) {
            return true;
        }

        return getCrestInfo().size() == 0;
    }

    /**
     * Returns at the first "-" found. The area's ceiling frame and amount, and each contract's and
     * on-contract entry's SP and CS ceiling frames, are checked. Amenity and crest entries are
     * checked for their SP ceiling frame only. For example, a frame with clean area values but one
     * crest whose SP ceiling frame is "-" returns true.
     */
    public boolean hasPlaceholderValues() {
        if (hasCommonError()) {
            return false;
        }

        if (getContractArea() != null) {
            if ("-".equals(getContractArea().getCellingFrame())) {
                return true;
            }
            if ("-".equals(getContractArea().getCellingAmount())) {
                return true;
            }

            if (getContractArea().getContractInfo() != null) {
                for (CfContractInfo contractInfo : getContractArea().getContractInfo()) {
                    if ("-".equals(contractInfo.getCardSpCellingFrame())) {
                        return true;
                    }
                    if ("-".equals(contractInfo.getCardCsCellingFrame())) {
                        return true;
                    }
                }
            }
        }

        if (getOnContractInfo() != null) {
            for (CfOnContractInfo onContractInfo : getOnContractInfo()) {
                if ("-".equals(onContractInfo.getCardSpCellingFrame())) {
                    return true;
                }
                if ("-".equals(onContractInfo.getCardCsCellingFrame())) {
                    return true;
                }
            }
        }

        if (getAmeniInfo() != null) {
            for (CfAmeniInfo ameniInfo : getAmeniInfo()) {
                if ("-".equals(ameniInfo.getCardSpCellingFrame())) {
                    return true;
                }
            }
        }

        if (getCrestInfo() != null) {
            for (CfCrestInfo crestInfo : getCrestInfo()) {
                if ("-".equals(crestInfo.getCardSpCellingFrame())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Looks for "***" in the balances and ceiling amounts of contract and on-contract entries, and
     * in the SP ceiling amount only for amenity and crest entries. The area's own ceiling amount
     * is not checked here; isContractAreaMasked covers it.
     */
    public boolean hasMaskedValues() {
        if (hasCommonError()) {
            return false;
        }

        if (getContractArea() != null && getContractArea().getContractInfo() != null) {
            for (CfContractInfo contractInfo : getContractArea().getContractInfo()) {
                if ("***".equals(contractInfo.getBalanceSp())) {
                    return true;
                }
                if ("***".equals(contractInfo.getCardSpCellingAmount())) {
                    return true;
                }
                if ("***".equals(contractInfo.getBalanceCs())) {
                    return true;
                }
                if ("***".equals(contractInfo.getCardCsCellingAmount())) {
                    return true;
                }
            }
        }

        if (getOnContractInfo() != null) {
            for (CfOnContractInfo onContractInfo : getOnContractInfo()) {
                if ("***".equals(onContractInfo.getBalanceSp())) {
                    return true;
                }
                if ("***".equals(onContractInfo.getCardSpCellingAmount())) {
                    return true;
                }
                if ("***".equals(onContractInfo.getBalanceCs())) {
                    return true;
                }
                if ("***".equals(onContractInfo.getCardCsCellingAmount())) {
                    return true;
                }
            }
        }

        if (getAmeniInfo() != null) {
            for (CfAmeniInfo ameniInfo : getAmeniInfo()) {
                if ("***".equals(ameniInfo.getCardSpCellingAmount())) {
                    return true;
                }
            }
        }

        if (getCrestInfo() != null) {
            for (CfCrestInfo crestInfo : getCrestInfo()) {
                if ("***".equals(crestInfo.getCardSpCellingAmount())) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean isContractAreaMasked() {
        if (hasCommonError()) {
            return false;
        }

        // Only the area's ceiling amount is tested, and a null area gives false.
        return getContractArea() != null && "***".equals(getContractArea().getCellingAmount());
    }

}
