package util;

import org.json.JSONObject;

public class JsonUtils {
    /** The string as a JSON string literal, or the literal null. */
    public static String quote(String value) {
        if (value == null) {
            return "null";
        }
        return JSONObject.quote(value);
    }
}
