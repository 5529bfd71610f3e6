/*
 * Version check data read by VersionRequest; Gson matches these capitalised names to JSON keys
 * exactly, case included.
 */
package jp.co.dornevan.point.appopgw.models.types;

public class VersionJsonType {
    public boolean ForceUpdateFlg;
    public String ForceTitle;
    public String ForceDescription;
    public boolean ForceButtonFlg;
    public String ForceButtonTitle;
    public String ForceAndroidButtonLinkUrl;
    public String ForceAndroidVersion;
    public String Android;
    public String GooglePlayUrl;
}
