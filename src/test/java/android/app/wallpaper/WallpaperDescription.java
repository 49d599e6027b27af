package android.app.wallpaper;

/**
 * Test class path only. Robolectric 4.18.1's ShadowWallpaperManager names this API 36 class, which
 * android-all 15 (SDK 35) lacks, so WallpaperManager cannot load in a test without it. No member
 * is used.
 */
public final class WallpaperDescription {
}
