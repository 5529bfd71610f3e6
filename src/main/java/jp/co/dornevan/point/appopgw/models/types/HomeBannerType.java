/*
 * One banner: image and link strings, both passed through unparsed.
 */
package jp.co.dornevan.point.appopgw.models.types;

public class HomeBannerType {
    public String image;
    public String link;
}
