/*
 * Wraps another JSONObject so that writes skip keys that are empty, null or start with '#', while
 * reads and serialization go straight to the wrapped object. Each put, putOpt, accumulate and
 * remove checks the key with isValidKey; a failing key is logged and ignored. The write methods
 * return this, so chained calls stay filtered. The instance's own inherited map is never written
 * by these methods; the data lives only in delegate.
 */
package ai.solsavia.analyse.code;

import ai.solsavia.common.util.log.DevLog;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilteredJsonObject extends JSONObject {
    public static final String TAG = FilteredJsonObject.class.getSimpleName();
    /**
     * Not copied or filtered on wrapping, so '#' keys already in it stay readable through the
     * getters.
     */
    public final JSONObject delegate;

    /**
     * The implicit super call leaves the inherited JSONObject empty; only the overridden methods
     * see the delegate's content.
     */
    public FilteredJsonObject(@NonNull JSONObject delegate) {
        this.delegate = delegate;
    }

    @Override
    @NonNull
    public JSONObject accumulate(@NonNull String name, @Nullable Object value) throws JSONException {
        // On an existing key, accumulate makes or extends an array in the delegate, following
        // JSONObject rules; a rejected key leaves any existing value unchanged.
        if (isValidKey(name)) {
            delegate.accumulate(name, value);
        }
        return this;
    }

    @NonNull
    @Override
    public Object get(@NonNull String name) throws JSONException {
        // Reads are not key-checked, so get("#id") still returns a value the delegate held before
        // wrapping.
        return delegate.get(name);
    }

    @Override
    public boolean getBoolean(@NonNull String name) throws JSONException {
        return delegate.getBoolean(name);
    }

    @Override
    public double getDouble(@NonNull String name) throws JSONException {
        return delegate.getDouble(name);
    }

    @Override
    public int getInt(@NonNull String name) throws JSONException {
        return delegate.getInt(name);
    }

    @NonNull
    @Override
    public JSONArray getJSONArray(@NonNull String name) throws JSONException {
        return delegate.getJSONArray(name);
    }

    @NonNull
    @Override
    public JSONObject getJSONObject(@NonNull String name) throws JSONException {
        return delegate.getJSONObject(name);
    }

    @Override
    public long getLong(@NonNull String name) throws JSONException {
        return delegate.getLong(name);
    }

    @NonNull
    @Override
    public String getString(@NonNull String name) throws JSONException {
        return delegate.getString(name);
    }

    @Override
    public boolean has(@Nullable String name) {
        return delegate.has(name);
    }

    @Override
    public boolean isNull(@Nullable String name) {
        return delegate.isNull(name);
    }

    @NonNull
    @Override
    public Iterator<String> keys() {
        // Returns the delegate's iterator, so keys reflect the wrapped object, including any '#'
        // keys it held.
        return delegate.keys();
    }

    @Override
    public int length() {
        return delegate.length();
    }

    @Nullable
    @Override
    public JSONArray names() {
        return delegate.names();
    }

    @Nullable
    @Override
    public Object opt(@Nullable String name) {
        return delegate.opt(name);
    }

    @Override
    public boolean optBoolean(@Nullable String name) {
        return delegate.optBoolean(name);
    }

    @Override
    public boolean optBoolean(@Nullable String name, boolean fallback) {
        return delegate.optBoolean(name, fallback);
    }

    @Override
    public double optDouble(@Nullable String name) {
        return delegate.optDouble(name);
    }

    @Override
    public double optDouble(@Nullable String name, double fallback) {
        return delegate.optDouble(name, fallback);
    }

    @Override
    public int optInt(@Nullable String name) {
        return delegate.optInt(name);
    }

    @Override
    public int optInt(@Nullable String name, int fallback) {
        return delegate.optInt(name, fallback);
    }

    @Nullable
    @Override
    public JSONArray optJSONArray(@Nullable String name) {
        return delegate.optJSONArray(name);
    }

    @Nullable
    @Override
    public JSONObject optJSONObject(@Nullable String name) {
        return delegate.optJSONObject(name);
    }

    @Override
    public long optLong(@Nullable String name) {
        return delegate.optLong(name);
    }

    @Override
    public long optLong(@Nullable String name, long fallback) {
        return delegate.optLong(name, fallback);
    }

    @NonNull
    @Override
    public String optString(@Nullable String name) {
        return delegate.optString(name);
    }

    @NonNull
    @Override
    public String optString(@Nullable String name, @NonNull String fallback) {
        return delegate.optString(name, fallback);
    }

    /**
     * Example: put("#id", 1.5) logs a warning and stores nothing, while put("id", 1.5) stores into
     * the delegate, where JSONObject's own check rejects NaN or infinite values.
     */
    @Override
    @NonNull
    public JSONObject put(@NonNull String name, double value) throws JSONException {
        if (isValidKey(name)) {
            delegate.put(name, value);
        }
        return this;
    }

    @Override
    @NonNull
    public JSONObject put(@NonNull String name, int value) throws JSONException {
        if (isValidKey(name)) {
            delegate.put(name, value);
        }
        return this;
    }

    @Override
    @NonNull
    public JSONObject put(@NonNull String name, long value) throws JSONException {
        if (isValidKey(name)) {
            delegate.put(name, value);
        }
        return this;
    }

    /**
     * A null value removes the key from the delegate, as JSONObject.put does, but only for a key
     * that passes isValidKey.
     */
    @Override
    @NonNull
    public JSONObject put(@NonNull String name, @Nullable Object value) throws JSONException {
        if (isValidKey(name)) {
            delegate.put(name, value);
        }
        return this;
    }

    @Override
    @NonNull
    public JSONObject put(@NonNull String name, boolean value) throws JSONException {
        if (isValidKey(name)) {
            delegate.put(name, value);
        }
        return this;
    }

    @Override
    @NonNull
    public JSONObject putOpt(@Nullable String name, @Nullable Object value) throws JSONException {
        // isValidKey runs first, so a null name logs a warning before the delegate's own null
        // handling is reached.
        if (isValidKey(name)) {
            delegate.putOpt(name, value);
        }
        return this;
    }

    @Nullable
    @Override
    public Object remove(@Nullable String name) {
        // A rejected key returns null, the same as a key with no mapping, and leaves the delegate
        // untouched.
        if (isValidKey(name)) {
            return delegate.remove(name);
        }
        return null;
    }

    @Nullable
    @Override
    public JSONArray toJSONArray(@Nullable JSONArray names) throws JSONException {
        return delegate.toJSONArray(names);
    }

    @Override
    @NonNull
    public String toString() {
        // Serializes the delegate, so the output holds exactly the delegate's keys.
        return delegate.toString();
    }

    @NonNull
    @Override
    public String toString(int indentSpaces) throws JSONException {
        return delegate.toString(indentSpaces);
    }

    public final boolean isValidKey(@Nullable String key) {
        // TextUtils.isEmpty covers both null and empty, so startsWith never sees null. Example:
        // "#tag" fails and "tag#" passes, since only the first character is checked.
        if (TextUtils.isEmpty(key)) {
            DevLog.logW(TAG + " Check property failed, empty property name");
            return false;
        }

        if (key.startsWith("#")) {
            DevLog.logW(TAG + " Check property failed: property name starts with '#' is not allowed: " + key);
            return false;
        }

        return true;
    }
}
