/*
 * Reads and writes string values in one private SharedPreferences file named by a string resource.
 * The file is opened on the first call of either method and then kept in a static field.
 */
package com.mitador.loader;

import android.content.Context;
import android.content.SharedPreferences;

import com.mitador.R;

public class Prefs {


    private static SharedPreferences sharedPrefs = null;
    public static String getString2(Context ctx, String key) {
        if (sharedPrefs == null)
            sharedPrefs = ctx.getSharedPreferences(
                ctx.getResources().getString(R.string.home_settings_file),
                Context.MODE_PRIVATE);

        // Missing keys give null.
        return (sharedPrefs != null)?
            sharedPrefs.getString(key, null) : null;
    }

    public static void putString(Context ctx, String key, String value) {
        if (sharedPrefs == null)
            sharedPrefs = ctx.getSharedPreferences(
                ctx.getResources().getString(R.string.home_settings_file),
                Context.MODE_PRIVATE);

        if (sharedPrefs != null) {
            SharedPreferences.Editor edit = sharedPrefs.edit();
            edit.putString(key, value);
            // commit writes synchronously on the calling thread before returning.
            edit.commit();
        }
    }

}
