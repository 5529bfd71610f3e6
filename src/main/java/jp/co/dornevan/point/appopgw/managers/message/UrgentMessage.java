package jp.co.dornevan.point.appopgw.managers.message;

/**
 * お知らせエリア 緊急
 */
public class UrgentMessage extends CommonMessage {

    /** 緊急フラグ */
    public boolean urgentFlg;
}
