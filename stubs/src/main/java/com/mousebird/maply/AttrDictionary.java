// Stand-in for the WhirlyGlobe-Maply renderer (not served): the attributes of a vector feature.
package com.mousebird.maply;

import java.util.LinkedHashMap;
import java.util.Map;

public class AttrDictionary {
    final Map<String, Object> map = new LinkedHashMap<>();

    public String getString(String key) { Object v = map.get(key); return v instanceof String ? (String) v : null; }

    public Integer getInt(String key) { Object v = map.get(key); return v instanceof Number ? ((Number) v).intValue() : null; }

    @Override public String toString() { return map.toString(); }
}
