// Stand-in for an SDK 36 class that android-all 15 lacks and Robolectric 4.18.1's WallpaperManager shadow refers to.
package android.app.wallpaper;

public final class WallpaperDescription {
}
