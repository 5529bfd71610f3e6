/*
 * Base for validated string maps. The constructor serializes the entries to JSON to check them and
 * reports failures through the subclass's onValidationError, which both shown subclasses implement
 * by throwing. getLabel names the map in those messages.
 */
package jp.co.elviro.rtoaster.api.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.elviro.rtoaster.api.proxy.RtoasterInvalidParameterException;
import lombok.SneakyThrows;

import org.json.JSONObject;

public abstract class RtoasterMap {

    private Map<String, String> map = null;

    protected static enum ValidationError {
        LENGTH_ERROR,
        JSON_ERROR
    }

    @SneakyThrows
    public RtoasterMap(Map<String, String> map) {
        // A null map becomes an immutable empty map, so getMap returns non-null in this case.
        if (map == null) {
            this.map = Collections.emptyMap();
        } else {
            try {
                JSONObject object = new JSONObject();
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    // Keys in INTERNAL_APP_KEYS are left out of the size check but are still kept
                    // in the stored copy.
                    if (!INTERNAL_APP_KEYS.contains(entry.getKey())) {
                        object.put(entry.getKey(), entry.getValue());
                    }
                }
                // The limit applies to the length of the serialized JSON text, e.g. {"a":"b"}
                // counts as 9. If onValidationError returns instead of throwing, map stays null.
                if (object.toString().length() > 8192) {
                    onValidationError(ValidationError.LENGTH_ERROR);
                    return;
                }
            } catch (Exception ex) {
                // validation errors raised above pass through unchanged
                if (ex instanceof RtoasterInvalidParameterException) {
                    // Rethrowing stops the LENGTH_ERROR exception, raised inside this try, from
                    // being caught and reported again as JSON_ERROR.
                    throw (RtoasterInvalidParameterException) ex;
                }
                onValidationError(ValidationError.JSON_ERROR);
                return;
            }
            // A copy is stored, so later edits to the caller's map do not change this object.
            this.map = new HashMap<String, String>(map);
        }
    }

    public Map<String, String> getMap() {
        return map;
    }

    public static final List<String> INTERNAL_APP_KEYS = Arrays.asList(
                    "_rtp.odt",
                    "_rt.uid");

    abstract String getLabel();

    protected abstract void onValidationError(ValidationError validationError);
}
