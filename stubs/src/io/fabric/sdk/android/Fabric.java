// Stand-in for Fabric: keeps the kits it is started with (nothing is sent anywhere).
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static Fabric sInstance;

    private final List<Object> kits;

    private Fabric(Object... kits) {
        this.kits = Arrays.asList(kits);
    }

    public static synchronized Fabric with(Context context, Object... kits) {
        if (sInstance == null) sInstance = new Fabric(kits);
        return sInstance;
    }
}
