/*
 * String map kept in natural key order, with a chainable addParam.
 */
package com.pn.sdk.util;

import java.util.TreeMap;

/**
 *  TreeMap 默认会对key自然排序
 */
public class ParamMap extends TreeMap<String, String> {

    public ParamMap addParam(String key, String val) {
        put(key, val);
        return this;
    }

}
