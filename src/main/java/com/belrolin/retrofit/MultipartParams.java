package com.belrolin.retrofit;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Multipart parts of a call: text values and image files. Nulls are left out.
 */
public class MultipartParams {

    private final Map<String, RequestBody> map;

    private MultipartParams(Builder builder) {
        map = builder.map;
    }

    public Map<String, RequestBody> getMap() {
        return map;
    }

    /**
     * Collects the parts; a TimeZone is sent as its current offset ("+05:30"), a JSONArray as its
     * JSON text. build() shares its live map.
     */
    public static class Builder {
        private final Map<String, RequestBody> map = new HashMap<>();

        public Builder add(String key, Object value) {
            if (value != null) {
                String text;
                if (value instanceof TimeZone) {
                    int minutes = ((TimeZone) value).getOffset(System.currentTimeMillis()) / 60000;
                    int abs = Math.abs(minutes);
                    text = String.format(Locale.US, "%s%02d:%02d", minutes < 0 ? "-" : "+", abs / 60, abs % 60);
                } else {
                    text = String.valueOf(value);
                }
                map.put(key, RequestBody.create(MediaType.parse("text/plain"), text));
            }
            return this;
        }

        public Builder addFile(String key, File file) {
            if (file != null) {
                map.put(key + "\"; filename=\"" + file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
            }
            return this;
        }

        public MultipartParams build() {
            return new MultipartParams(this);
        }
    }
}
