/*
 * Reads the screen's size class from the current configuration.
 */
package com.quadavia.in;

import android.content.Context;
import android.content.res.Configuration;

public final class ScreenUtils {

    private ScreenUtils() {
    }

    /** The screen's size class, one of Configuration.SCREENLAYOUT_SIZE_*. */
    public static int getScreenMode(Context context) {
        // The mask keeps only the size bits of screenLayout and drops the long, direction and
        // round bits, so a normal phone gives SCREENLAYOUT_SIZE_NORMAL.
        return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }
}
