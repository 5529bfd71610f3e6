package jp.co.elviro.rtoaster.api.beans;

import android.os.AsyncTask;

import java.net.URI;
import java.util.Map;

import jp.co.elviro.rtoaster.api.proxy.RtoasterRequest;
import jp.co.elviro.rtoaster.api.proxy.RtoasterResult;

/**
 * Struct for Track request parameters.
 *
 */
public final class RtoasterRequestTrackData extends RtoasterRequestData {

    /*
     * Fields
     */
    private String deviceToken = null;

    /*
     * Constructors
     */

    /**
     * @param appKeys
     * @param referrer
     * @param deviceToken
     *            can be null.
     * @param task
     */
    public RtoasterRequestTrackData(final Map<String, String> appKeys, final URI referrer,
            final String deviceToken, final AsyncTask<RtoasterRequest, Integer, RtoasterResult> task) {
        super(appKeys, referrer, task);

        // A null token is kept as null, and getDeviceToken then returns null.
        this.deviceToken = deviceToken;
    }

    /*
     * Public Methods
     */

    /**
     * @return the deviceToken
     */
    public String getDeviceToken() {
        return this.deviceToken;
    }
}
