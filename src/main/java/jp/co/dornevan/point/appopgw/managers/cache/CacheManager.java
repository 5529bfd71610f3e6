/*
 * Stores and reads per-key timestamps as longs in a private preferences file, one entry per key
 * under a fixed prefix; for key "news" the entry is "val.cache.date.news". Reading a key never
 * written returns 0.
 */
package jp.co.dornevan.point.appopgw.managers.cache;

import android.content.Context;
import android.content.SharedPreferences;

public enum CacheManager {
    INSTANCE;

    private SharedPreferences getPreferences(final Context ctx) {
        return ctx.getSharedPreferences("pref.cache.date", Context.MODE_PRIVATE);
    }

    private void putCacheDate(final SharedPreferences pref, final String key, final long value) {
        if (pref != null) {
            final SharedPreferences.Editor editor = pref.edit();
            // 上書き更新
            editor.putLong("val.cache.date." + key, value);
            editor.apply();
        }
    }

    private void saveCacheDate(final Context ctx, final String key, final long value) {
        final SharedPreferences pref = getPreferences(ctx);
        putCacheDate(pref, key, value);
    }

    public long getCacheDate(final Context ctx, final String key) {
        final SharedPreferences pref = getPreferences(ctx);
        if (pref != null) {
            return pref.getLong("val.cache.date." + key, 0);
        }
        return 0;
    }

    public void setCacheDate(final Context ctx, final String key, final long value) {
        saveCacheDate(ctx, key, value);
    }

    public void clearCacheDate(final Context ctx, final String key) {
        // Writes 0 rather than removing the entry, so a cleared key and a never-set key both read
        // back as 0.
        saveCacheDate(ctx, key, 0);
    }
}
