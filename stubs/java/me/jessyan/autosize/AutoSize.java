// Replacement of AndroidAutoSize (me.jessyan.autosize), not served by any registry: only the members this app calls.
package me.jessyan.autosize;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen adaptation by density: a layout designed for a screen designWidthInDp wide fills the screen
 * width on every device.
 */
public final class AutoSize {

    private static float sSystemDensity;
    private static int sSystemDensityDpi;
    private static float sSystemScaledDensity;

    private AutoSize() {
    }

    /** Keeps the system's own values, read once before any change. */
    private static void readSystemMetrics() {
        if (sSystemDensity != 0) return;
        DisplayMetrics system = Resources.getSystem().getDisplayMetrics();
        sSystemDensity = system.density;
        sSystemDensityDpi = system.densityDpi;
        sSystemScaledDensity = system.scaledDensity;
    }

    /**
     * Sets the density of the activity (and of the application) so that designWidthInDp dp span the
     * screen width; text scales by the same factor times the user's font scale.
     */
    public static void autoConvertDensityBaseOnWidth(Activity activity, float designWidthInDp) {
        readSystemMetrics();
        DisplayMetrics system = Resources.getSystem().getDisplayMetrics();
        DisplayMetrics activityMetrics = activity.getResources().getDisplayMetrics();
        int screenWidth = activityMetrics.widthPixels > 0 ? activityMetrics.widthPixels : system.widthPixels;
        float targetDensity = screenWidth / designWidthInDp;
        float fontScale = sSystemScaledDensity / sSystemDensity;
        setDensity(activity, targetDensity, (int) (targetDensity * DisplayMetrics.DENSITY_DEFAULT),
                targetDensity * fontScale);
    }

    /** Puts the system's own density back on the activity (and the application). */
    public static void cancelAdapt(Activity activity) {
        readSystemMetrics();
        setDensity(activity, sSystemDensity, sSystemDensityDpi, sSystemScaledDensity);
    }

    /**
     * Only density, densityDpi and scaledDensity change here; AndroidAutoSize's own adaptation and
     * cancelAdapt also rewrite the Configuration's screenWidthDp and screenHeightDp, which this
     * stub leaves as the system set them.
     */
    private static void setDensity(Activity activity, float density, int densityDpi, float scaledDensity) {
        apply(activity.getResources().getDisplayMetrics(), density, densityDpi, scaledDensity);
        apply(activity.getApplication().getResources().getDisplayMetrics(), density, densityDpi, scaledDensity);
    }

    private static void apply(DisplayMetrics metrics, float density, int densityDpi, float scaledDensity) {
        metrics.density = density;
        metrics.densityDpi = densityDpi;
        metrics.scaledDensity = scaledDensity;
    }
}
