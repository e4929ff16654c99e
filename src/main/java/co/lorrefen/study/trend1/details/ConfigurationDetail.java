/*
 * Key–value configuration entry whose static, null-tolerant helpers read its string value as a
 * flag, as a presence test or as an integer.
 */
package co.lorrefen.study.trend1.details;

import co.lorrefen.study.trend1.util.ObjectUtil;

public class ConfigurationDetail {

    private String key;
    private String value;


    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public static boolean isEnabled(ConfigurationDetail configurationDetail) {
        if (ObjectUtil.notNull(configurationDetail)) {
            // Only the exact string "1" counts as enabled, so "true" or "01" gives false, as does
            // a null entry.
            return "1".equals(configurationDetail.getValue());
        }
        return false;
    }

    public static boolean isNotEmpty(ConfigurationDetail configurationDetail) {
        if (ObjectUtil.notNull(configurationDetail)) {
            return ObjectUtil.notNull(configurationDetail.getValue());
        }
        return false;
    }

    /**
     * Returns defaultValue when the entry or its value is null or jsonStringNotNull rejects the
     * value. Otherwise it uses parseInt, which throws NumberFormatException on text such as "abc".
     */
    public static int getValue(ConfigurationDetail configurationDetail, int defaultValue) {
        if (isNotEmpty(configurationDetail)) {
            if (ObjectUtil.jsonStringNotNull(configurationDetail.getValue())) {
                return Integer.parseInt(configurationDetail.getValue());
            }
        }
        return defaultValue;
    }
}
