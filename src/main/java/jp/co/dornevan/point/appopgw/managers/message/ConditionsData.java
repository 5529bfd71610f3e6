package jp.co.dornevan.point.appopgw.managers.message;

import java.util.ArrayList;

/**
 * 表示条件データ
 */
public class ConditionsData {
    /** 確定契約一覧 */
    public ArrayList<String> fixContract;

    /** 未確定契約一覧 */
    public ArrayList<String> unfixContract;

    /** OS種別 */
    public String osType;

    /** アプリバージョン配列 */
    public ArrayList<String> appVersion;

    /** 確定契約有無 */
    public boolean fixContractFlg;

    /** 確定契約数 上限 */
    public int fixContractNumMax;

    /** 確定契約数 下限 */
    public int fixContractNumMin;

    /** 未確定契約有無 */
    public boolean unfixContractFlg;

    /** 未確定契約数 上限 */
    public int unfixContractNumMax;

    /** 未確定契約数 下限 */
    public int unfixContractNumMin;

    /** 請求情報 上限 */
    public int chargeInfoMax;

    /** 請求情報 下限 */
    public int chargeInfoMin;

    /** 残高合計 上限 */
    public int balanceTotalMax;

    /** 残高合計 下限 */
    public int balanceTotalMin;

    /** スマイルポイント残高 上限 */
    public int smilePointMax;

    /** スマイルポイント残高 下限 */
    public int smilePointMin;

    /** 郵便番号配列 */
    public ArrayList<String> zipcode;
}
