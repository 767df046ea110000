/*
 * fromJson creates a model through its no-argument constructor, keeps the source JSONObject, then
 * walks the class's public fields, inherited ones included, and sets each from the key of the same
 * name through readValue, which recurses into arrays and nested models. A key that is absent or
 * null leaves the field at its default. toBundle stores the source text under one key, and
 * fromBundle parses it back through fromJson.
 */
package com.lorlazo.app.model;

import android.os.Bundle;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps JSON keys to the public fields of the same names: strings, booleans, nested models and
 * arrays of models. A model keeps the JSON it came from, so a Bundle made by toBundle restores the
 * same data.
 */
public class JsonModel {

    private static final String KEY_JSON = "json";

    private JSONObject source;

    public static <T extends JsonModel> T fromJson(Class<T> type, JSONObject json) {
        try {
            // A model type needs a no-argument constructor that reflection can reach; otherwise
            // the ReflectiveOperationException is rethrown as IllegalArgumentException.
            T model = type.getDeclaredConstructor().newInstance();
            ((JsonModel) model).source = json;
            for (Field field : type.getFields()) {
                if (Modifier.isStatic(field.getModifiers()) || !json.has(field.getName()) || json.isNull(field.getName())) {
                    continue;
                }
                field.set(model, readValue(field.getType(), json.get(field.getName())));
            }
            return model;
        } catch (ReflectiveOperationException | JSONException e) {
            throw new IllegalArgumentException("Cannot read " + type.getSimpleName(), e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Object readValue(Class<?> type, Object value) throws JSONException {
        if (type == boolean.class) {
            // A JSON true passes through as it is; any other value goes through its text, so
            // "TRUE" gives true while 1 or "yes" gives false.
            return value instanceof Boolean ? value : Boolean.parseBoolean(value.toString());
        } else if (type.isArray()) {
            JSONArray array = (JSONArray) value;
            Object items = Array.newInstance(type.getComponentType(), array.length());
            for (int i = 0; i < array.length(); i++) {
                Array.set(items, i, readValue(type.getComponentType(), array.get(i)));
            }
            return items;
        } else if (JsonModel.class.isAssignableFrom(type)) {
            return fromJson((Class<? extends JsonModel>) type, (JSONObject) value);
        }
        // Every other field type gets the value's text, so a JSON number 5 lands in a String field
        // as "5".
        return value.toString();
    }

    public static <T extends JsonModel> T fromBundle(Class<T> type, Bundle bundle) {
        try {
            return fromJson(type, new JSONObject(bundle.getString(KEY_JSON)));
        } catch (JSONException e) {
            throw new IllegalArgumentException("Cannot read " + type.getSimpleName(), e);
        }
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        // The Bundle carries the whole source JSON, keys with no field included, so fromBundle
        // rebuilds a model with the same data.
        bundle.putString(KEY_JSON, source.toString());
        return bundle;
    }
}
