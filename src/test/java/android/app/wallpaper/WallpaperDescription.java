// Test only: Robolectric 4.18.1's wallpaper shadow names this SDK 36 class, which SDK 35 lacks,
// so WallpaperManager can't be loaded in tests without an empty class of this name.
package android.app.wallpaper;

public final class WallpaperDescription {
}
