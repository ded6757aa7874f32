// Test-only placeholder for an Android 16 class that Robolectric 4.18.1's ShadowWallpaperManager
// names in its method signatures. Android 15 (the SDK the tests run on) lacks it, so without this
// the shadow cannot be loaded and no wallpaper can be set under Robolectric. Nothing calls it.
package android.app.wallpaper;

public final class WallpaperDescription {
}
