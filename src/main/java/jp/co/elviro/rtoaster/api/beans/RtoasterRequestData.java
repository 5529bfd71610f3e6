/*
 * Adds a referrer URI to the base request data. It starts at a fixed app-scheme default, and only
 * a non-null constructor argument replaces it.
 */
package jp.co.elviro.rtoaster.api.beans;

import android.os.AsyncTask;

import java.net.URI;
import java.util.Map;

import jp.co.elviro.rtoaster.api.proxy.RtoasterRequest;
import jp.co.elviro.rtoaster.api.proxy.RtoasterResult;

public class RtoasterRequestData extends AbstractRtoasterRequestData {

    /*
     * Fields
     */
    private URI referrer = URI.create("app://rtoaster.jp/");

    /*
     * Constructors
     */
    public RtoasterRequestData() {
        super();
    }

    public RtoasterRequestData(final Map<String, String> appKeys, final URI referrer,
            final AsyncTask<RtoasterRequest, Integer, RtoasterResult> task) {
        super(appKeys, task);

        // A null referrer keeps the field initializer's default, so getReferrer never returns null
        // for instances built here.
        if (referrer != null) {
            this.referrer = referrer;
        }
    }

    /*
     * Public Methods
     */

    /**
     * @return the referrer
     */
    public URI getReferrer() {
        return this.referrer;
    }
}
