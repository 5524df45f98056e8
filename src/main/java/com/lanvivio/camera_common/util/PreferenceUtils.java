/*
 * Writes typed values into private SharedPreferences. putValue picks the editor method from the
 * Class argument, casts the value to match, and commits asynchronously with apply. Set values are
 * first checked to hold only Strings.
 */
package com.lanvivio.camera_common.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class PreferenceUtils {
    private static final String TAG = "i";

    public static SharedPreferences getPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * An unlisted valueType writes nothing but still calls apply, and a null Boolean, Integer,
     * Float or Long throws NullPointerException on unboxing.
     */
    public static <T> void putValue(final SharedPreferences preferences, final String key, final T value, final Class<T> valueType) {
        SharedPreferences.Editor editor = preferences.edit();
        if (valueType == Boolean.class) {
            editor.putBoolean(key, (Boolean) value);
        } else if (valueType == Integer.class) {
            editor.putInt(key, (Integer) value);
        } else if (valueType == Float.class) {
            editor.putFloat(key, (Float) value);
        } else if (valueType == Long.class) {
            editor.putLong(key, (Long) value);
        } else if (valueType == String.class) {
            editor.putString(key, (String) value);
        } else if (valueType == Set.class) {
            Set<String> allValue = verifySetElements((Set<?>) value, String.class);
            editor.putStringSet(key, allValue);
        }
        editor.apply();
    }

    private static <T> Set<T> verifySetElements(Set<?> value, Class<T> valueClass) {
        // Throws IllegalArgumentException on the first element of another type; a null element
        // throws NullPointerException from getClass.
        for (Object arrayItem : value) {
            if (!valueClass.isAssignableFrom(arrayItem.getClass())) {
                throw new IllegalArgumentException("check type! target is " + valueClass);
            }
        }
        return (Set<T>) value;
    }
}
