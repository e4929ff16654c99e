package co.lorrefen.study.trend1.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date conversions between the server's database format and what the screens show.
 */
public class DateTimeUtil {
    private static final String[] DB_FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};
    private static final String UI_FORMAT = "dd MMM yyyy";

    /**
     * "2025-03-09 10:15:00" or "2025-03-09" becomes "09 Mar 2025"; other text is returned as it is.
     */
    public static String convertDBDateToUIDate(String dbDate) {
        if (!ObjectUtil.jsonStringNotNull(dbDate)) {
            return "";
        }
        for (String format : DB_FORMATS) {
            try {
                SimpleDateFormat parser = new SimpleDateFormat(format, Locale.ENGLISH);
                parser.setLenient(false);
                Date date = parser.parse(dbDate.trim());
                return new SimpleDateFormat(UI_FORMAT, Locale.ENGLISH).format(date);
            } catch (ParseException ignored) {
            }
        }
        return dbDate;
    }
}
