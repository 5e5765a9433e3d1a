package android.app.wallpaper;

/** Host adjustment: Robolectric's wallpaper shadow names this class, which SDK 35 lacks. */
public class WallpaperDescription {
}
