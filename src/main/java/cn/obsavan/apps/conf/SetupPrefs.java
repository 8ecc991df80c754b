/*
 * Reads and writes int, String and boolean values in the private SharedPreferences file "setup",
 * which is fetched again through App.getContext() on every call. The getters return the caller's
 * default whenever the lookup throws, so a key stored under another type does not reach the
 * caller. SharedPreferences throws ClassCastException in that case. The setters stage one value on
 * a fresh editor and call apply(), which updates memory at once and writes to disk in the
 * background.
 */
package cn.obsavan.apps.conf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import cn.obsavan.apps.App;

public class SetupPrefs {

    @SuppressLint("CommitPrefEdits")
    public static int getInt2(String key,int def) {
        try {
            return App.getContext().getSharedPreferences("setup", Context.MODE_PRIVATE)
                    .getInt(key, def);
        }catch (Exception ignored) {
            App.getContext().getSharedPreferences("setup", Context.MODE_PRIVATE).edit()
                    .remove(key).apply();
            return def;
        }
    }

    @SuppressLint("CommitPrefEdits")
    public static String getString2(String key,String def) {
        // Returns def both when the key is missing and when reading it throws, for example when
        // the stored value is an int.
        try {
            return App.getContext().getSharedPreferences("setup", Context.MODE_PRIVATE)
                    .getString(key, def);
        }catch (Exception ignored) {
            App.getContext().getSharedPreferences("setup", Context.MODE_PRIVATE).edit()
                    .remove(key);
            return def;
        }
    }

    @SuppressLint("CommitPrefEdits")
    public static boolean getBoolean2(String key,boolean def) {
        try {
            return App.getContext().getSharedPreferences("setup", Context.MODE_PRIVATE)
                    .getBoolean(key, def);
        }catch (Exception ignored) {
            App.getContext().getSharedPreferences("setup", Context.MODE_PRIVATE).edit()
                    .remove(key);
            return def;
        }
    }


    @SuppressLint("CommitPrefEdits")
    public static void putInt(String key,int def) {
        try {
            SharedPreferences.Editor editor = App.getContext()
                    .getSharedPreferences("setup", Context.MODE_PRIVATE).edit();
            editor.putInt(key, def);
            editor.apply();
        }catch (Exception ignored) {
            App.getContext()
                    .getSharedPreferences("setup", Context.MODE_PRIVATE).edit().remove(key);
        }
    }

    @SuppressLint("CommitPrefEdits")
    public static void putString(String key,String def) {
        try {
            SharedPreferences.Editor editor = App.getContext()
                    .getSharedPreferences("setup", Context.MODE_PRIVATE).edit();
            editor.putString(key, def);
            editor.apply();
        }catch (Exception ignored) {
            App.getContext()
                    .getSharedPreferences("setup", Context.MODE_PRIVATE).edit().remove(key);
        }
    }

    @SuppressLint("CommitPrefEdits")
    public static void putBoolean(String key,boolean def) {
        try {
            SharedPreferences.Editor editor = App.getContext()
                    .getSharedPreferences("setup", Context.MODE_PRIVATE).edit();
            editor.putBoolean(key, def);
            editor.apply();
        }catch (Exception ignored) {
            App.getContext()
                    .getSharedPreferences("setup", Context.MODE_PRIVATE).edit().remove(key);
        }
    }

}
