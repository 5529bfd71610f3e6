/*
 * Same fields as IdPasswordAuthType; expires_in likewise stays null when it is absent.
 */
package jp.co.dornevan.point.appopgw.models.types;

public class IdTokenAuthType {
    public String access_token;
    public String token_type;
    public String error;
    public Long expires_in;
    public String refresh_token;
    public String scope;
    public String id_token;
    public ExtraType extra;
}
