// Stand-in for the cloud SDK's com.accloud.service.ACObject: a key/value bag sent to and answered by the cloud.
package com.accloud.service;

import java.util.LinkedHashMap;
import java.util.Map;

public class ACObject {
    private final Map<String, Object> mValues = new LinkedHashMap<>();

    public void add(String key, Object value) {
        mValues.put(key, value);
    }

    public Object get(String key) {
        return mValues.get(key);
    }

    public String getString(String key) {
        Object value = mValues.get(key);
        return value == null ? null : value.toString();
    }
}
