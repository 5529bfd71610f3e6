package jp.co.dornevan.point.appopgw.models.types;

/**
 * Minimal error reply: an error string plus an extra block with an error ID and message.
 */
public class ErrorType {
    // APIデータ
    public String error;
    public Extra extra;

    // 拡張情報
    public class Extra {
        public String opgw_error;       // エラーID
        public String error_message;    // エラーメッセージ
    }
}
