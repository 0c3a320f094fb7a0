package android.app.wallpaper;

/**
 * Robolectric 4.18.1's wallpaper shadow names this SDK 36 class, which SDK 35 lacks; this empty
 * class lets it load. Test class path only.
 */
public final class WallpaperDescription {
}
