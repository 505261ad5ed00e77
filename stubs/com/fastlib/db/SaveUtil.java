// Stands in for the unserved com.fastlib library: SharedPreferences and file reading helpers.
package com.fastlib.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SaveUtil {
    public static String sSpName = "fastlib";

    /**
     * The stored value with its own type (String, Integer), or null when the key is absent
     */
    public static Object getFromSp(Context context, String key) {
        return getFromSp(context, sSpName, key, null);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getFromSp(Context context, String spName, String key, T defaultValue) {
        Object value = context.getSharedPreferences(spName, Context.MODE_PRIVATE).getAll().get(key);
        return value == null ? defaultValue : (T) value;
    }

    /**
     * Saves an int as an int and anything else as its text
     */
    public static void saveToSp(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(sSpName, Context.MODE_PRIVATE).edit();
        if (value instanceof Integer)
            editor.putInt(key, (Integer) value);
        else
            editor.putString(key, String.valueOf(value));
        editor.apply();
    }

    public static byte[] loadAssetsFile(AssetManager assets, String fileName) throws IOException {
        return read(assets.open(fileName));
    }

    public static byte[] loadFile(String path) throws IOException {
        return read(new FileInputStream(path));
    }

    private static byte[] read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
