package android.app.wallpaper;

/**
 * Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class, which the SDK 35 android-all
 * jar lacks, so WallpaperManager cannot load under SDK 35 without it (SettingsTest J29).
 */
public final class WallpaperDescription {
}
