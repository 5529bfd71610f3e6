package jp.co.dornevan.point.appopgw.managers.message;

/**
 * お知らせエリア 通常
 */
public class NormalMessage extends CommonMessage {
    /** 条件なしフラグ */
    public boolean isNotConditions;

    /** 条件データ */
    public ConditionsData conditions;

    /** 条件JSONフォーマットチェックエラー */
    public boolean isJsonError;

    /** 条件フォーマットチェックエラー */
    public boolean isConditionsError;
}
