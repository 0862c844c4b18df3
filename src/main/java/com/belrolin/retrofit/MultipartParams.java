package com.belrolin.retrofit;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import com.belrolin.util.DateTimeUtil;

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
     * Collects the parts; a TimeZone is sent as the default zone's current offset ("+05:30"), a
     * JSONArray as its JSON text. build() shares its live map.
     */
    public static class Builder {
        private final Map<String, RequestBody> map = new HashMap<>();

        public Builder add(String key, Object value) {
            if (value != null) {
                String text;
                if (value instanceof TimeZone) {
                    // The TimeZone passed in is never read; its type only picks this branch.
                    text = DateTimeUtil.getOffset();
                } else {
                    text = String.valueOf(value);
                }
                map.put(key, RequestBody.create(MediaType.parse("text/plain"), text));
            }
            return this;
        }

        public Builder addFile(String key, File file) {
            if (file != null) {
                // Retrofit's part map puts each key inside name="..." of the part's
                // Content-Disposition header, so this quote closes the name and adds a filename:
                // key "image" and file face.png give name="image"; filename="face.png".
                map.put(key + "\"; filename=\"" + file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
            }
            return this;
        }

        public MultipartParams build() {
            return new MultipartParams(this);
        }
    }
}
