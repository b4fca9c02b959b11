/*
 * Parses text into a JSON object and reads typed fields from it, returning a default instead of
 * throwing when a value is absent or can't be read. Text that is not a JSON object is kept as raw
 * text, and null or empty text leaves everything at its defaults. To read an array field, call
 * loadArray first; length and getItem then read that array's elements as strings.
 */
package io.lanrilix.instant.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {
    private JSONObject json = null;
    private JSONArray jsonArray = null;
    private String rawText = "";

    public JsonHelper (String text) {
        // Null or empty text leaves json null, so every getter falls back to its default.
        if (text == null || "".equalsIgnoreCase(text)) return;
        try {
            json = new JSONObject(text);
        } catch (JSONException e) { // raw text
            // Any parse failure keeps the text verbatim in rawText and leaves json null.
            rawText = text;
        } catch (Exception e) {
            rawText = text;
        }
    }

    public String getString (String key) {
        String ret = "";

        try {
            // Missing or JSON-null keys give ""; a value that getString rejects is logged and also
            // gives "".
            if (json != null && !json.isNull(key)) ret = json.getString(key);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return ret;
    }

    public long getLong (String key) {
        // -1 is the fallback for a missing, null or unreadable key, so a stored -1 looks the same
        // as an absent one.
        long ret = -1;
        try {
            if (json != null && !json.isNull(key)) ret = json.getLong(key);
        } catch (Exception e) {
        }
        return ret;
    }

    public boolean getBoolean (String key) {
        boolean ret = false;
        try {
            if (json != null && !json.isNull(key)) ret = json.getBoolean(key);
        } catch (Exception e) {
        }
        return ret;
    }

    public void loadArray (String key) {
        try {
            // If json is null or the key holds no array, the exception is swallowed and jsonArray
            // keeps whatever it held before.
            jsonArray = json.getJSONArray(key);
        } catch (JSONException e) {
        } catch (Exception e) {}
    }

    public int length () {
        return (jsonArray == null) ? 0 : jsonArray.length();
    }

    public String getItem (int i) {
        String ret = "";
        // Returns "" when no array is loaded or the slot is null or out of range.
        if (jsonArray == null || jsonArray.isNull(i) || i >= jsonArray.length()) return ret;
        try {
            // toString renders nested objects and arrays as JSON text.
            ret = jsonArray.get(i).toString();
        } catch (Exception e) {}

        return ret;
    }
}
