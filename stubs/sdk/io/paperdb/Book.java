package io.paperdb;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

/**
 * Stand-in for PaperDB's Book: each key is a file holding {"class": type name, "json": value as
 * Gson writes it}, so read gives back the written type.
 */
public class Book {
    private static final Gson GSON = new Gson();
    private final File mDir;

    Book(File dir) {
        mDir = dir;
    }

    public <T> Book write(String key, T value) {
        // A null value deletes the key here; PaperDB throws for null values instead.
        if (value == null) {
            delete(key);
            return this;
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("class", value.getClass().getName());
        entry.add("json", GSON.toJsonTree(value));
        mDir.mkdirs();
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file(key)), "UTF-8")) {
            GSON.toJson(entry, out);
        } catch (Exception e) {
            throw new RuntimeException("Can't write " + key, e);
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T read(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        try (Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
            JsonObject entry = GSON.fromJson(in, JsonObject.class);
            // Only the outer class is kept, so elements of a stored generic list come back as
            // Gson's maps and doubles, unlike PaperDB.
            return (T) GSON.fromJson(entry.get("json"), Class.forName(entry.get("class").getAsString()));
        } catch (Exception e) {
            throw new RuntimeException("Can't read " + key, e);
        }
    }

    public void delete(String key) {
        file(key).delete();
    }

    private File file(String key) {
        return new File(mDir, key + ".json");
    }
}
