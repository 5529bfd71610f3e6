/*
 * Extra block shared by many replies; it adds user_type beyond ErrorType's Extra.
 */
package jp.co.dornevan.point.appopgw.models.types;

public class ExtraType {
    // 拡張情報
    public String opgw_error;       // エラーID
    public String error_message;    // エラーメッセージ
    public String user_type;
}
