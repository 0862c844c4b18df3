/*
 * Gathers a call's form fields into a String map. build() wraps the builder's own map instead of
 * copying it, so the map that getMap() returns is that same live, changeable map.
 */
package com.belrolin.retrofit;

import java.util.HashMap;
import java.util.Map;

/**
 * Form fields of a call; values are sent as String.valueOf, nulls are left out.
 */
public class CommonParams {

    private final Map<String, String> map;

    private CommonParams(Builder builder) {
        map = builder.map;
    }

    public Map<String, String> getMap() {
        return map;
    }

    /**
     * Collects the fields; build() shares its live map, so later add() calls still count.
     */
    public static class Builder {
        private final Map<String, String> map = new HashMap<>();

        public Builder add(String key, Object value) {
            if (value != null) {
                // A repeated key replaces the earlier value; add("page", 2) stores "2".
                map.put(key, String.valueOf(value));
            }
            return this;
        }

        public CommonParams build() {
            return new CommonParams(this);
        }
    }
}
