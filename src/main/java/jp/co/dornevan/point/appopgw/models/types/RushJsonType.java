/*
 * Rush settings with fallbacks: a missing rush_is counts as enabled and forces both modes to 1.
 */
package jp.co.dornevan.point.appopgw.models.types;

public class RushJsonType {
    public Boolean rush_is = null;
    public int fixed_mode = 1;
    public int unfixed_mode = 1;

    public boolean isRushEnabled() {
        if (rush_is == null) {
            return true;
        }
        return rush_is;
    }

    public int getFixedMode() {
        if (rush_is == null)
            return 1;
        // Values of 0 or above 3 become 1: for example, 5 gives 1 and 2 gives 2.
        if ((fixed_mode == 0) || (fixed_mode > 3))
            return 1;
        return fixed_mode;
    }

    public int getUnfixedMode() {
        if (rush_is == null)
            return 1;
        if ((unfixed_mode == 0) || (unfixed_mode > 3))
            return 1;
        return unfixed_mode;
    }
}
