/*
 * A HashMap that starts with the single entry "_rt.of" = "0".
 */
package jp.co.elviro.rtoaster.api;

import java.util.HashMap;

final class RtoasterParamsOfZero extends HashMap<String, String> {
    RtoasterParamsOfZero() {
        super();
        this.put("_rt.of", "0");
    }
}
