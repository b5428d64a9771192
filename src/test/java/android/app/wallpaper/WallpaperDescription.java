package android.app.wallpaper;

/**
 * Test class path only: Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class,
 * which Android 15 lacks, so WallpaperManager cannot load under SDK 35 without it.
 */
public final class WallpaperDescription {
}
