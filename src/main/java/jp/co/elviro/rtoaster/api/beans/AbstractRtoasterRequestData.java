/*
 * Holds a request's app key map and the Android AsyncTask that runs it. Subclasses pass both in
 * through the two-argument constructor, and they are read back only through the getters. The
 * no-argument constructor leaves both null.
 */
package jp.co.elviro.rtoaster.api.beans;

import android.os.AsyncTask;

import java.util.Map;

import jp.co.elviro.rtoaster.api.proxy.RtoasterRequest;
import jp.co.elviro.rtoaster.api.proxy.RtoasterResult;

public abstract class AbstractRtoasterRequestData {

    private Map<String, String> appKeys;

    private AsyncTask<RtoasterRequest, Integer, RtoasterResult> asyncTask;

    @SuppressWarnings("unused")
    private long sequenceNumber;

    protected AbstractRtoasterRequestData() {
        super();
    }

    protected AbstractRtoasterRequestData(final Map<String, String> appKeys,
            final AsyncTask<RtoasterRequest, Integer, RtoasterResult> task) {
        super();
        this.appKeys = appKeys;
        this.asyncTask = task;
    }

    public Map<String, String> getAppKeys() {
        return appKeys;
    }

    public AsyncTask<RtoasterRequest, Integer, RtoasterResult> getAsyncTask() {
        return asyncTask;
    }
}
