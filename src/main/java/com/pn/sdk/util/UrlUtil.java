package com.pn.sdk.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Url解析工具类
 */
public class UrlUtil {
    /**
     * Public mutable statics; any caller can change them for the whole process.
     */
    public static String defaultLanguage = "en";
    public static String localeVariant = "";
    public static String localeCountry = "";


    /**
     * 解码url
     */
    public static String decodeUrl(String url) {
        // Null or empty input returns an empty string rather than throwing.
        try {
            if (url == null || url.length() == 0) {
                return "";
            } else {
                return URLDecoder.decode(url, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            // An unsupported charset, or any other failure such as a malformed % escape, hands
            // back the raw input.
            return url;
        } catch (Exception e) {
            return url;
        }

    }

}
