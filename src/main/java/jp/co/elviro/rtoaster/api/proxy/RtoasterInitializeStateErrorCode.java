/*
 * Error codes for initialization state failures, each with a numeric code.
 */
package jp.co.elviro.rtoaster.api.proxy;

public enum RtoasterInitializeStateErrorCode {

    UNINITIALIZED(100101);

    private final int code;

    RtoasterInitializeStateErrorCode(int code) {
        this.code = code;
    }
}
