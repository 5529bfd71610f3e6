/*
 * Recommendation app key map with the same checks as the plain app key map; only the label and the
 * two error codes differ. The RtoasterMap constructor calls onValidationError here when the JSON
 * is too long or cannot be built.
 */
package jp.co.elviro.rtoaster.api.model;

import java.util.Map;

import jp.co.elviro.rtoaster.api.proxy.RtoasterInvalidParameterErrorCode;
import jp.co.elviro.rtoaster.api.proxy.RtoasterInvalidParameterException;
import lombok.SneakyThrows;

public class RtoasterRecommendAppKeys extends RtoasterMap {

    public RtoasterRecommendAppKeys(Map<String, String> map) {
        super(map);
    }

    @Override
    String getLabel() {
        return "RecommendAppKeys";
    }

    @Override
    @SneakyThrows
    protected void onValidationError(ValidationError validationError) {
        // Each case throws through @SneakyThrows, so construction never completes after a
        // validation error. Both enum values are handled, so the default branch does nothing.
        switch (validationError) {
        case LENGTH_ERROR:
            throw new RtoasterInvalidParameterException(getLabel()
                    + " must be less than or equal to 8192 bytes",
                    RtoasterInvalidParameterErrorCode.RECOMMEND_APP_KEYS_LENGTH_EXCEEDED_MAXIMUM);
        case JSON_ERROR:
            throw new RtoasterInvalidParameterException(getLabel() + " are invalid",
                    RtoasterInvalidParameterErrorCode.INVALID_RECOMMEND_APP_KEYS);
        default:
        }
    }
}
