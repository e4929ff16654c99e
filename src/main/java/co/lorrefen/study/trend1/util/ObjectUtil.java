package co.lorrefen.study.trend1.util;

/**
 * Null checks used across the app.
 */
public class ObjectUtil {

    /**
     * False for null and for an empty String; true for anything else, the text "null" included.
     */
    public static boolean notNull(Object object) {
        if (object == null) {
            return false;
        }
        return !(object instanceof String) || !((String) object).isEmpty();
    }

    /**
     * Like notNull, and also false for the text "null", which is what a JSON null reads as.
     */
    public static boolean jsonStringNotNull(String value) {
        return notNull(value) && !value.equals("null");
    }
}
