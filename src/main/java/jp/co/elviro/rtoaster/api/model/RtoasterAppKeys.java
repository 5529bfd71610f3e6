/*
 * Validated app key map: the RtoasterMap constructor runs the checks and calls back here. Each
 * error kind becomes an RtoasterInvalidParameterException with its own code and a message built
 * from getLabel.
 */
package jp.co.elviro.rtoaster.api.model;

import java.util.Map;

import jp.co.elviro.rtoaster.api.proxy.RtoasterInvalidParameterErrorCode;
import jp.co.elviro.rtoaster.api.proxy.RtoasterInvalidParameterException;
import lombok.SneakyThrows;

public class RtoasterAppKeys extends RtoasterMap {

    public RtoasterAppKeys(Map<String, String> map) {
        super(map);
    }

    @Override
    String getLabel() {
        return "App keys";
    }

    @Override
    @SneakyThrows
    protected void onValidationError(ValidationError validationError) {
        // Both enum cases throw, so a failed check never yields a usable object. @SneakyThrows
        // lets the checked exception escape although the method does not declare it.
        switch (validationError) {
        case LENGTH_ERROR:
            throw new RtoasterInvalidParameterException(getLabel()
                    + " must be less than or equal to 8192 bytes",
                    RtoasterInvalidParameterErrorCode.APP_KEYS_LENGTH_EXCEEDED_MAXIMUM);
        case JSON_ERROR:
            throw new RtoasterInvalidParameterException(getLabel() + " are invalid",
                    RtoasterInvalidParameterErrorCode.INVALID_APP_KEYS);
        default:
        }
    }
}
