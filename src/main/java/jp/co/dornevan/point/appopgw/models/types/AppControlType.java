/*
 * Holds the maintenance, rush, version and review sections of one app-control payload.
 */
package jp.co.dornevan.point.appopgw.models.types;

public class AppControlType {
    public MaintenanceJsonType maintenance;
    public RushJsonType rush;
    public VersionJsonType version;
    public ReviewJsonType review;
}
