/*
 * Plain holder, not stored by Realm, for one list row: it can reference a summary area and up to
 * four detail objects, with itemType as an int that starts at 0.
 */
package jp.co.dornevan.point.appopgw.repository.Entity.Common;

/**
 * クレジットサマリ クレジットサマリ一覧情報エンティティモデル
 *
 */
public class CfListItem {

    /** 契約エリア */
    public CfContractArea contractArea = null;

    /** 契約情報 */
    public CfContractInfo contractInfo = null;
    /** オンコール契約情報 */
    public CfOnContractInfo onContractInfo = null;
    /** アメニティキャッシング情報 */
    public CfAmeniInfo ameniInfo = null;
    /** クレストキャッシング情報 */
    public CfCrestInfo crestInfo = null;

    /** 行に保持する情報種別 */
    public int itemType = 0;

    /**
     * Each has method only checks its own reference for null; nothing here ties the answers to
     * itemType.
     */
    public boolean hasContractInfo() {
        return (contractInfo != null);
    }

    public boolean hasOnContractInfo() {
        return (onContractInfo != null);
    }

    public boolean hasAmeniInfo() {
        return (ameniInfo != null);
    }

    public boolean hasCrestInfo() {
        return (crestInfo != null);
    }

}
