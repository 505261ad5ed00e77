// Stands in for the unserved com.fastlib library: drawable tinting and phone number checks.
package com.fastlib.utils;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

public class Utils {
    public static Drawable tintDrawable(Drawable drawable, int color) {
        Drawable tinted = drawable.mutate();
        tinted.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return tinted;
    }

    /**
     * An 11-digit mobile number starting with 1
     */
    public static boolean isPhoneNumber(String number) {
        return number != null && number.matches("1\\d{10}");
    }
}
