/*
 * Holds the detail part of an API error as three Realm-persisted strings, each set to empty text
 * by the constructor.
 */
package jp.co.dornevan.point.appopgw.repository.Entity.Common;

import io.realm.RealmObject;

/**
 * API呼び出し時のエラー情報、メッセージを保持するエンティティ
 */
public class ExtraInfo extends RealmObject {

    /**
     * コンストラクタ
     */
    public ExtraInfo() {
        this.setUserType("");
        this.setOpgwError("");
        this.setErrorMessage("");
    }

    /** ユーザタイプ */
    public String userType;

    /** opgwエラー情報 */
    public String opgwError;

    /** エラー文言 */
    public String errorMessage;
    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    /**
     * CommonInfo compares this value with fixed codes such as "deleted", but only when its error
     * is "invalid_result". The empty default matches none of those codes.
     */
    public String getOpgwError() {
        return opgwError;
    }

    public void setOpgwError(String opgwError) {
        this.opgwError = opgwError;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

}
