package com.ralrolor.projectframe.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * The app's one preferences file. Missing keys read as "", 0 or false, never null.
 * Values stored by putAll are strings; the typed getters also read such strings (and getString
 * reads numbers), so a key keeps working whichever put stored it.
 */
public class PrefsHelper {
    // One fixed file name shared by every caller.
    private static final String FILE_NAME = "project_prefs";
    private static PrefsHelper instance;

    private final SharedPreferences preferences;
    private final Context owner;

    private PrefsHelper(Context context) {
        owner = context;
        preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** One helper per application: a new application (a restart) gets its own. */
    public static synchronized PrefsHelper getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.owner != app) {
            instance = new PrefsHelper(app);
        }
        return instance;
    }

    private Object raw(String key) {
        return preferences.getAll().get(key);
    }

    public String getString(String key) {
        Object value = raw(key);
        return value == null ? "" : String.valueOf(value);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        Object value = raw(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String && !((String) value).trim().isEmpty()) {
            try {
                return (int) Double.parseDouble(((String) value).trim());
            } catch (NumberFormatException e) {
                return defValue;
            }
        }
        return defValue;
    }

    public boolean getBoolean(String key) {
        Object value = raw(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            return "true".equalsIgnoreCase((String) value) || "1".equals(value);
        }
        return false;
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value == null ? "" : value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Stores every entry as its String.valueOf (null as "").
     */
    public void putAll(Map<String, ?> map) {
        if (map == null) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
        }
        editor.apply();
    }

    public void clear() {
        preferences.edit().clear().apply();
    }

    // Other names the callers use for the members above.
    public void put(String key, String value) { putString(key, value); }
}
