/*
 * Review prompt thresholds and URL; missing counts read as 0.
 */
package jp.co.dornevan.point.appopgw.models.types;

public class ReviewJsonType {
    public int usesUntil;
    public int daysUntil;
    public String reviewUrl;
}
