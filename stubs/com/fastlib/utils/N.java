// Stands in for the unserved com.fastlib library: short and long toasts.
package com.fastlib.utils;

import android.content.Context;
import android.widget.Toast;

public class N {
    public static void showShort(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, String message) {
        show(context, message, Toast.LENGTH_LONG);
    }

    /**
     * A null message (an exception without one) shows an empty toast
     */
    private static void show(Context context, String message, int duration) {
        Toast.makeText(context, message == null ? "" : message, duration).show();
    }
}
