/*
 * Checked exception that pairs a message with an error code; the AsyncHttpRequest constructor
 * throws it.
 */
package jp.co.elviro.rtoaster.api.proxy;

public class RtoasterInvalidParameterException extends Exception {

    private RtoasterInvalidParameterErrorCode errorCode;

    public RtoasterInvalidParameterException(String message, RtoasterInvalidParameterErrorCode errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
