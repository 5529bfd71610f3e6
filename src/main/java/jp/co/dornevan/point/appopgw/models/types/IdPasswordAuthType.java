/*
 * Token reply for ID and password login; expires_in is a Long, so a missing value stays null.
 */
package jp.co.dornevan.point.appopgw.models.types;

public class IdPasswordAuthType {
    public String access_token;
    public String token_type;
    public String error;
    public Long expires_in;
    public String refresh_token;
    public String scope;
    public String id_token;
    public ExtraType extra;
}
