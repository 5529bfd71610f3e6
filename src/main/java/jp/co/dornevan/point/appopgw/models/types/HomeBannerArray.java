/*
 * A named list type, so Gson can deserialize a top-level JSON array of banners.
 */
package jp.co.dornevan.point.appopgw.models.types;

import java.util.ArrayList;

public class HomeBannerArray extends ArrayList<HomeBannerType> {
}
