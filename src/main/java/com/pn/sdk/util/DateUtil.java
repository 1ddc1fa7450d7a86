package com.pn.sdk.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * An utility class to handle date operations.
 * <p>
 * - 解析不同格式的时间<br/>
 * {@link DateUtil#parseDate(String dateString, String format)}<br/>
 * - 解析时间字符串的毫秒数<br/>
 * {@link DateUtil#parseToMillis(String dateString, String format)}<br/>
 * - 日期毫秒数<br/>
 * {@link DateUtil#toMillis(Date)}<br/>
 */
public class DateUtil {

    /**
     * @param dateString   时间字符串，例如 "2024-12-25 08:46:12.004"
     * @param format SimpleDateFormat 格式，例如 "yyyy-MM-dd HH:mm:ss.SSS"
     * @return date
     */
    public static Date parseDate(String dateString, String format) throws ParseException {
        // A new formatter is built per call because SimpleDateFormat is not thread-safe; it uses
        // the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.parse(dateString);  //ParseException
    }

    /**
     * @return 日期的毫秒数
     */
    public static long toMillis(Date date) {
        // Milliseconds since the epoch; a null date throws NullPointerException.
        return date.getTime();
    }

    /**
     * @param dateString   时间字符串
     * @param format 时间格式
     * @return 时间毫秒数
     */
    public static long parseToMillis(String dateString, String format) throws ParseException {
        Date date = parseDate(dateString, format);//ParseException
        // parse throws on bad input rather than returning null, so zero here only guards the
        // theoretical case.
        if (date == null) {
            return 0;
        }
        return toMillis(date);
    }
}
