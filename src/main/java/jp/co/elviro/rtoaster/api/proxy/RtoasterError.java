/*
 * Names the kinds of result a caller checks after one request attempt.
 */
package jp.co.elviro.rtoaster.api.proxy;

/**
 * Outcome of building and sending one request; OK means only that no I/O exception occurred.
 */
public enum RtoasterError {
    OK,
    CONNECTION_ERROR,
    CAN_NOT_CREATE_URL,
    OTHER_ERROR
}
