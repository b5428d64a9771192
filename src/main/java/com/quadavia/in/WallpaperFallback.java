/*
 * Answers two fixed questions about wallpaper options with false and offers one way to open the
 * system picker.
 */
package com.quadavia.in;

import android.app.Activity;
import android.content.Intent;

/** Other ways of setting a wallpaper than the asset stream and the "Set as" chooser. */
public final class WallpaperFallback {

    private WallpaperFallback() {
    }

    /** Whether the chooser is used even below API 9; it is not. */
    public static boolean isChooserPreferred() {
        return false;
    }

    /** Whether the app ships another way to set a wallpaper when no app takes the chooser; it does not. */
    public static boolean isAvailable() {
        return false;
    }

    /** Opens the system's wallpaper picker. */
    public static void launch(Activity activity) {
        // If no installed app handles ACTION_SET_WALLPAPER, startActivity throws
        // ActivityNotFoundException, which is not caught here.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
