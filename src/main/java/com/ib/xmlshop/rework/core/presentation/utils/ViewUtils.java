/*
 * Static helper that tints a drawable with one colour.
 */
package com.ib.xmlshop.rework.core.presentation.utils;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;

public class ViewUtils {
    private ViewUtils() {
        throw new UnsupportedOperationException();
    }

    public static void applyColorToDrawable(Drawable drawable, int color) {
        // Only API levels above 21 use setTint. API 21 itself and lower levels take the SRC_IN
        // colour-filter path.
        if (Build.VERSION.SDK_INT > 21) {
            drawable.setTint(color);
        } else {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
}
