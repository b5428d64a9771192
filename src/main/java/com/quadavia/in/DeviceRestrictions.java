/*
 * Decides from the device maker alone whether wallpaper setting is left out.
 */
package com.quadavia.in;

import android.os.Build;

public final class DeviceRestrictions {

    private DeviceRestrictions() {
    }

    /** True on Amazon's Fire devices, whose home screen takes no wallpaper. */
    public static boolean isWallpaperDisabled() {
        // Calling equalsIgnoreCase on the literal makes a null manufacturer give false, and letter
        // case does not matter.
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
