/*
 * A HashMap that starts with the single entry "_rt.of" = "1".
 */
package jp.co.elviro.rtoaster.api;

import java.util.HashMap;

final class RtoasterParamsOfOne extends HashMap<String, String> {
    RtoasterParamsOfOne() {
        super();
        this.put("_rt.of", "1");
    }
}
