/*
 * Declares no methods, so implementing it requires no code.
 */
package jp.co.dornevan.point.appopgw.managers.maintenance;

public interface MaintenanceManagerListener {
}
