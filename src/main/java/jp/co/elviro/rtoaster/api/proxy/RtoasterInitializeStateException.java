/*
 * Checked exception that pairs a message with an RtoasterInitializeStateErrorCode.
 */
package jp.co.elviro.rtoaster.api.proxy;

public class RtoasterInitializeStateException extends Exception {

    private RtoasterInitializeStateErrorCode errorCode;

    public RtoasterInitializeStateException(String message, RtoasterInitializeStateErrorCode errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
