package com.ralrolor.projectframe.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads values out of parsed JSON maps (objects are HashMap, arrays ArrayList). Every getter
 * tolerates missing keys: "" for strings, empty lists and maps.
 */
public class MapUtils {
    private static final Gson GSON = new Gson();

    /**
     * The value as text; missing or null gives "". Integral numbers have no ".0".
     */
    public static String getString(Map map, String key) {
        if (map == null || key == null) {
            return "";
        }
        return toText(map.get(key));
    }

    static String toText(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            if (!Double.isInfinite(d) && d == Math.rint(d) && Math.abs(d) < 1e15) {
                return String.valueOf((long) d);
            }
        }
        return String.valueOf(value);
    }

    /**
     * The list under key, the live one when it is an ArrayList (rows may be changed in place);
     * missing gives a new empty list.
     */
    @SuppressWarnings("unchecked")
    public static <T> ArrayList<T> getList(Map map, String key) {
        Object value = map == null ? null : map.get(key);
        if (value instanceof ArrayList) {
            return (ArrayList<T>) value;
        }
        if (value instanceof List) {
            return new ArrayList<>((List<T>) value);
        }
        return new ArrayList<>();
    }

    /**
     * The map under key, the live one when it is a HashMap; missing gives a new empty map.
     */
    @SuppressWarnings("unchecked")
    public static HashMap<String, Object> getMap(Map map, String key) {
        Object value = map == null ? null : map.get(key);
        if (value instanceof HashMap) {
            return (HashMap<String, Object>) value;
        }
        if (value instanceof Map) {
            return new HashMap<>((Map<String, Object>) value);
        }
        return new HashMap<>();
    }

    /**
     * Each row of the list under key converted to a bean.
     */
    public static <T> ArrayList<T> getBeanList(Map map, String key, Class<T> cls) {
        ArrayList<T> beans = new ArrayList<>();
        for (Object row : getList(map, key)) {
            beans.add(convert(row, cls));
        }
        return beans;
    }

    /**
     * The value under key as a bean; the value may be a map or a JSON text. Missing gives null.
     */
    public static <T> T getObject(Map map, String key, Class<T> cls) {
        Object value = map == null ? null : map.get(key);
        return value == null ? null : convert(value, cls);
    }

    public static <T> T toBean(Map map, Class<T> cls) {
        return map == null ? null : convert(map, cls);
    }

    private static <T> T convert(Object value, Class<T> cls) {
        if (value instanceof String) {
            return GSON.fromJson((String) value, cls);
        }
        JsonElement tree = GSON.toJsonTree(value);
        return GSON.fromJson(tree, cls);
    }

    /**
     * Parses a JSON object text into HashMap/ArrayList values; numbers stay Integer or Long when
     * integral.
     */
    public static HashMap<String, Object> jsonToMap(String json) throws JSONException {
        return toMap(new JSONObject(json));
    }

    static HashMap<String, Object> toMap(JSONObject object) throws JSONException {
        HashMap<String, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(object.get(key)));
        }
        return map;
    }

    private static ArrayList<Object> toList(JSONArray array) throws JSONException {
        ArrayList<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(toValue(array.get(i)));
        }
        return list;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        }
        if (value == JSONObject.NULL) {
            return null;
        }
        return value;
    }

    // Other names the callers use for the members above.
    public static <T> ArrayList<T> getListFromMap(Map map, String key) { return getList(map, key); }
    public static <T> ArrayList<T> getList(Map map, String key, Class<T> cls) { return getBeanList(map, key, cls); }
}
