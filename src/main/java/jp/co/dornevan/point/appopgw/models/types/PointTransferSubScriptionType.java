/*
 * Reply carrying only a tid and an error string.
 */
package jp.co.dornevan.point.appopgw.models.types;

public class PointTransferSubScriptionType {
    public String tid;
    public String error;
}
