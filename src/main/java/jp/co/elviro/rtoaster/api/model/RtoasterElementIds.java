/*
 * Checks a list of element IDs once, in the constructor, and keeps it only if every rule passes.
 * The first broken rule throws RtoasterInvalidParameterException with a code specific to that
 * rule.
 */
package jp.co.elviro.rtoaster.api.model;

import android.text.TextUtils;

import java.util.List;

import jp.co.elviro.rtoaster.api.proxy.RtoasterInvalidParameterErrorCode;
import jp.co.elviro.rtoaster.api.proxy.RtoasterInvalidParameterException;

public class RtoasterElementIds {

    private List<String> elementIds = null;

    public RtoasterElementIds(List<String> elementIds)
            throws RtoasterInvalidParameterException {
        if (elementIds == null) {
            throw new RtoasterInvalidParameterException(
                    "An element id must not be empty",
                    RtoasterInvalidParameterErrorCode.EMPTY_ELEMENT_IDS);
        }

        // The count is checked before any element, so a list of 16 IDs fails here even if one
        // entry is empty. An empty list passes both checks.
        if (elementIds.size() > 15) {
            throw new RtoasterInvalidParameterException(
                    "The size of element ids must be less than or equal to 15",
                    RtoasterInvalidParameterErrorCode.ELEMENT_IDS_COUNT_EXCEEDED_MAXIMUM);
        }

        for (int i = 0; i < elementIds.size(); ++i) {
            String elementId = elementIds.get(i);
            // TextUtils.isEmpty rejects null entries as well as zero-length ones.
            if (TextUtils.isEmpty(elementId)) {
                throw new RtoasterInvalidParameterException(
                        "An element id must not be empty",
                        RtoasterInvalidParameterErrorCode.EMPTY_ELEMENT_ID);
            }
            // String.length counts chars, so a 51-character ID fails here.
            if (elementId.length() > 50) {
                throw new RtoasterInvalidParameterException(
                        "An element id must be less than or equal to 50 bytes",
                        RtoasterInvalidParameterErrorCode.ELEMENT_ID_LENGTH_EXCEEDED_MAXIMUM);
            }
        }

        // The caller's list is kept as given, so later changes to it show through getElementIds.
        this.elementIds = elementIds;
    }

    public List<String> getElementIds() {
        return elementIds;
    }

}
