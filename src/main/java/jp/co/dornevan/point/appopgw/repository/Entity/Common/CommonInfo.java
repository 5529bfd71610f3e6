/*
 * Carries the outcome of one API call and answers yes/no questions about it. The outcome is made
 * up of the HTTP status, the JSON error key, an ExtraInfo detail, a display message, and 1/0 flags
 * for JSON-parse and Realm failures. The flags are written through boolean setters that store 1 or
 * 0. The query methods treat a null status or null flag as a failure. Error-kind checks such as
 * isDeleted require error to equal "invalid_result" before they compare ExtraInfo's opgwError.
 * isServerError and isNotRetryable combine the status code with the error text.
 */
package jp.co.dornevan.point.appopgw.repository.Entity.Common;

import io.realm.RealmObject;

/**
 * エラー情報を保持するエンティティ
 */
public class CommonInfo extends RealmObject {

    /**
     * コンストラクタ
     */
    public CommonInfo() {
        // These defaults leave the status at 0, so a new instance reports hasAnyFailure true until
        // the real status is set. The ExtraInfo created here keeps getExtra non-null by default.
        this.setEoricoFormMessage("");
        this.setError("");
        this.setExtra(new ExtraInfo());
        this.setHttpStatusCode(0);
        this.setJsonErrorFlag(false);
        this.setRealmErrorFlag(false);
    }

    /** 画面表示メッセージ */
    public String eoricoFormMessage;

    /** OPGW エラー情報 */
    public ExtraInfo extra;

    /** httpステータスコード */
    public Integer httpStatusCode;

    /** JSON解析エラーフラグ */
    public Integer jsonError;

    /** realmエラーフラグ */
    public Integer realmError;

    /** JSONレスポンスのerrorキーの値 */
    public String error;

    public String getEoricoFormMessage() {
        return eoricoFormMessage;
    }

    public void setHttpStatusCode(Integer httpStatusCode) {
        this.httpStatusCode = httpStatusCode;
    }

    public void setEoricoFormMessage(String eoricoFormMessage) {
        this.eoricoFormMessage = eoricoFormMessage;
    }

    public void setExtra(ExtraInfo extra) {
        this.extra = extra;
    }

    /**
     * Stores true as 1 and false as 0. hasRealmError later reads any value other than 0, and also
     * null, as an error.
     */
    public void setRealmErrorFlag(boolean realmErrorFlag) {
        this.setRealmError(realmErrorFlag ? 1 : 0);
    }

    public String getError() {
        return error;
    }

    public void setJsonError(Integer jsonError) {
        this.jsonError = jsonError;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setJsonErrorFlag(boolean jsonErrorFlag) {
        this.setJsonError(jsonErrorFlag ? 1 : 0);
    }

    public void setRealmError(Integer realmError) {
        this.realmError = realmError;
    }

    public ExtraInfo getExtra() {
        return extra;
    }

    public Integer getHttpStatusCode() {
        return httpStatusCode;
    }

    public Integer getJsonError() {
        return jsonError;
    }

    public Integer getRealmError() {
        return realmError;
    }

    /**
     * 何らかの要因によるエラーがあるかを判定する処理
     *
     * @return 判定結果
     */
    public boolean hasAnyFailure() {
        // Short-circuits in this order, so a Realm error is reported even when the status is 200.
        // The result is false only when the status is exactly 200 and both flags are exactly 0.
        return this.hasRealmError()
                || this.hasJsonError()
                || isHttpFailure();
    }

    /**
     * HTTPエラーか判定
     *
     * @return 判定結果
     */
    public boolean isHttpFailure() {
        // A missing status counts as a failure, and the null check keeps the comparison below from
        // unboxing null. For example, 0 or 404 gives true and 200 gives false.
        if (this.getHttpStatusCode() == null) {
            return true;
        }
        return this.getHttpStatusCode() != 200;
    }

    /**
     * JSON解析でエラーが発生しているか確認
     * @return 判定結果
     */
    public boolean hasJsonError() {
        if (this.getJsonError() == null) {
            return true;
        }
        return this.getJsonError() != 0;
    }

    /**
     * DB関連でエラーが発生しているか確認
     * @return 判定結果
     */
    public boolean hasRealmError() {
        if (this.getRealmError() == null) {
            return true;
        }
        return this.getRealmError() != 0;
    }

    /**
     * 認証系と思われるエラーが発生しているか判定
     * @return 判定結果
     */
    public boolean isInvalidResult() {
        // Exact, case-sensitive match. equals is called on the literal, so a null error gives
        // false instead of throwing.
        return this.matchesError("invalid_result");
    }

    /**
     * 回員情報による認証結果の判定
     * @return 判定結果
     */
    public boolean isMemberUnmatch() {
        return this.matchesExtraError("member-unmatch");
    }

    /**
     * アカウントの状態判定
     * @return 判定結果
     */
    public boolean isDeleted() {
        return this.matchesExtraError("deleted");
    }

    /**
     * 契約情報による認証結果の判定
     * @return 判定結果
     */
    public boolean isContractInvalid() {
        return this.matchesExtraError("contract_invalid");
    }

    /**
     * APIエラーによるタイムアウトの判定
     * @return 判定結果
     */
    public boolean isHttpTimeout() {
        return this.matchesExtraError("http_timeout");
    }

    /**
     * Each of these four methods only forwards to its counterpart above, so both names always
     * agree.
     */
    public boolean isMemberMismatch() {
        return this.isMemberUnmatch();
    }

    public boolean isContractMismatch() {
        return this.isContractInvalid();
    }

    public boolean isDeletedAccount() {
        return this.isDeleted();
    }

    public boolean isTimeoutError() {
        return this.isHttpTimeout();
    }

    /**
     * A null status returns false before any unboxing. Otherwise, status 500 or 503 counts as a
     * server error. So does any other status whose error is "temporarily_unavailable" or
     * "server_error". For example, status 400 with error "server_error" gives true.
     */
    public boolean isServerError() {
        if (this.getHttpStatusCode() == null) {
            return false;
        }
        if (this.getHttpStatusCode() == 500) {
            return true;
        }
        if (this.getHttpStatusCode() == 503) {
            return true;
        }
        if (this.isUnavailableError()) {
            return true;
        }
        return false;
    }

    public boolean isInvalidRequest() {
        return "invalid_request".equals(this.getError());
    }

    /**
     * True only when error is exactly "invalid_token"; a null error gives false.
     */
    public boolean hasInvalidToken() {
        return !this.isNotInvalidToken(this.getError());
    }

    /**
     * True when error is one of invalid_request, invalid_result, insufficient_scope,
     * invalid_schema or server_error; a null error gives false.
     */
    public boolean hasInvalidErrorCode() {
        return !this.isNotInvalidError(this.getError());
    }

    /**
     * The checks run in order and the first match decides. A null or non-positive status returns
     * true, so the constructor's default of 0 counts as not retryable. A server error, an
     * unavailable error, "invalid_token" or one of the listed error codes returns false, and
     * anything else returns true. For example, 401 with "invalid_token" gives false, and 200 with
     * a null error gives true.
     */
    public boolean isNotRetryable() {
        if (this.getHttpStatusCode() == null) {
            return true;
        }
        if (this.getHttpStatusCode() <= 0) {
            return true;
        }
        if (this.isServerError()) {
            return false;
        }
        if (this.isUnavailableError()) {
            return false;
        }
        if (this.hasInvalidToken()) {
            return false;
        }
        if (this.hasInvalidErrorCode()) {
            return false;
        }
        return true;
    }

    /**
     * サービス利用不可エラーか判定する処理
     *
     * @return 判定結果
     */
    private boolean isUnavailableError() {
        if ("temporarily_unavailable".equals(this.getError())) {
            return true;
        }
        if ("server_error".equals(this.getError())) {
            return true;
        }
        return false;
    }
    /**
     * getExtra().getOpgwError() と比較するメソッド
     *
     * @param errorMessage 期待するエラーメッセージ
     * @return 判定結果
     */
    private boolean matchesExtraError(String errorMessage) {
        // Every opgwError check is gated on error being "invalid_result", so the same opgwError
        // under any other error gives false. For example, "invalid_result" with opgwError
        // "deleted" makes isDeleted true.
        if (!this.isInvalidResult()) {
            return false;
        }
        // setExtra can store null, so extra is checked before its opgwError is read.
        if (this.getExtra() == null) {
            return false;
        }
        return errorMessage.equals(this.getExtra().getOpgwError());
    }

    /**
     * 文字列の比較を行うメソッド
     *
     * @param errorMessage 期待するエラーメッセージ
     * @return 判定結果
     */
    private boolean matchesError(String errorMessage) {
        return errorMessage.equals(this.getError());
    }

    /**
     * errorの比較(リトライ対象外)の判定
     *
     * @param compareValue 比較するerror
     * @return true:リトライ対象外、false: リトライ対象
     */
    private boolean isNotInvalidError(String compareValue) {
        if (compareValue == null) {
            return true;
        }
        if (compareValue.equals("invalid_request")) {
            return false;
        }
        if (compareValue.equals("invalid_result")) {
            return false;
        }
        if (compareValue.equals("insufficient_scope")) {
            return false;
        }
        if (compareValue.equals("invalid_schema")) {
            return false;
        }
        if (compareValue.equals("server_error")) {
            return false;
        }
        return true;
    }

    /**
     * errorの比較(リトライ対象外)の判定
     *
     * @param compareValue 比較するerror
     * @return true:リトライ対象外、false: リトライ対象
     */
    private boolean isNotInvalidToken(String compareValue) {
        if (compareValue == null) {
            return true;
        }
        if (compareValue.equals("invalid_token")) {
            return false;
        }
        return true;
    }

}
