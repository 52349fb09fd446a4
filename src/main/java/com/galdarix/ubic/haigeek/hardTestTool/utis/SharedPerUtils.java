/*
 * Stores and reads single values in the app's private preference file named by Const.SP_NAME,
 * picking the typed SharedPreferences call from the runtime type of the value or the default, so a
 * key reads back correctly only when save and get use the same type for it.
 */
package com.galdarix.ubic.haigeek.hardTestTool.utis;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to the app's preference file. get returns a value of the same type as its default,
 * so callers can cast the result to String, int or boolean.
 */
public class SharedPerUtils {

    /**
     * The value's type (String, Integer or Boolean) selects the put method.
     */
    public static void save(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(Const.SP_NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, (String) value);
        }
        // apply updates the in-memory preferences at once and writes the file in the background,
        // so a get right after save already sees the value.
        editor.apply();
    }

    /**
     * The default's type (String, Integer or Boolean) selects the get method.
     */
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(Const.SP_NAME, Context.MODE_PRIVATE);
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        }
        // A String default, or a null one, which matches neither instanceof test, lands here.
        return sp.getString(key, (String) defaultValue);
    }
}
