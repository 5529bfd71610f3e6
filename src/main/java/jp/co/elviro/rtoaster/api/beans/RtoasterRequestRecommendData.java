package jp.co.elviro.rtoaster.api.beans;

import android.os.AsyncTask;

import java.net.URI;
import java.util.List;
import java.util.Map;

import jp.co.elviro.rtoaster.api.proxy.RtoasterRequest;
import jp.co.elviro.rtoaster.api.proxy.RtoasterResult;

/**
 * Struct for Recommend request parameters.
 *
 */
public final class RtoasterRequestRecommendData extends RtoasterRequestData {

    /*
     * Fields
     */
    /* package */Map<String, String> recommendAppKeys;

    /* package */List<String> elements;

    /*
     * Constructors
     */
    @SuppressWarnings("unused")
    private RtoasterRequestRecommendData() {
        // Disable default constructor
    }

    /**
     * 
     * @param appKeys
     * @param referrer
     * @param elements
     * @param recommendAppKeys
     * @param task
     */
    public RtoasterRequestRecommendData(final Map<String, String> appKeys, final URI referrer,
            final List<String> elements, final Map<String, String> recommendAppKeys,
            final AsyncTask<RtoasterRequest, Integer, RtoasterResult> task) {
        super(appKeys, referrer, task);
        // The element list and recommend keys are stored by reference and are not checked here.
        // RtoasterElementIds and RtoasterRecommendAppKeys carry those rules.
        this.elements = elements;
        this.recommendAppKeys = recommendAppKeys;
    }

    /*
     * Public Methods
     */

    /**
     * @return the elements
     */
    public List<String> getElements() {
        return this.elements;
    }

    /**
     * @return the recommendAppKeys
     */
    public Map<String, String> getRecommendAppKeys() {
        return this.recommendAppKeys;
    }
}
