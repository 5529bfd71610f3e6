/*
 * Builds message strings for the SDK's exceptions from a MessageID and optional parameters.
 */
package jp.co.elviro.rtoaster.api.proxy;

public class RtoasterErrorMessage {

    public enum MessageID {
        IS_NULL,
        TIMEOUT_LESS_0,
    }

    interface Message {

        /**
         * null
         */
        String IS_NULL = "%s is null.";

        /**
         * Value of Timeout is less than 0
         */
        String TIMEOUT_LESS_0 = "Value of Timeout is less than 0";

        /**
         * unknown
         */
        String UNKNOWN_ERROR = "unknown error.";

    }

    //CHECKSTYLE:OFF
    public static String buildMessage(MessageID id, String... params) {
        // For IS_NULL, the first parameter fills %s, so at least one is needed: "An asynchronous
        // task's callback" gives "An asynchronous task's callback is null.". TIMEOUT_LESS_0
        // ignores its parameters. The default branch appends the parameters, separated by commas,
        // straight after the unknown-error text: ("x","y") gives "unknown error.x,y".
        String message;
        switch (id) {
            case IS_NULL:
                message = String.format(Message.IS_NULL, params[0]);
                break;
            case TIMEOUT_LESS_0:
                message = String.format(Message.TIMEOUT_LESS_0);
                break;
            default:
                StringBuilder buff = new StringBuilder(Message.UNKNOWN_ERROR);
                int count = 0;
                for (String param : params) {
                    if (0 != count++) {
                        buff.append(",");
                    }
                    buff.append(param);
                }
                message = buff.toString();
                break;
        }
        return message;

    }
    //CHECKSTYLE:ON

}
