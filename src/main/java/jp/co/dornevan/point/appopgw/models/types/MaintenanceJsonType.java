/*
 * Maintenance notice settings; the primitive booleans read false when their keys are missing.
 */
package jp.co.dornevan.point.appopgw.models.types;

public class MaintenanceJsonType {
    public boolean maintenance;
    public String title;
    public String description;
    public boolean button;
    public String buttonTitle;
    public boolean webBrowser;
    public String webBrowserUrl;
}
