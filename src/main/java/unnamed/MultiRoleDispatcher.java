/*
 * Static helpers that return a platform class, cast values to platform types, set a window's
 * display-cutout mode and throw exceptions with composed messages. Each throwing helper always
 * throws, so a call to one ends the caller's normal path there.
 */
package unnamed;

import android.adservices.measurement.MeasurementManager;
import android.media.MediaCodecInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;


public final class MultiRoleDispatcher {
    public final int type;

    public MultiRoleDispatcher(int type) {
        this.type = type;
    }

    public static Class measurementManagerClass() {
        return MeasurementManager.class;
    }

    /**
     * Throws ClassCastException if value is not a MeasurementManager.
     */
    public static MeasurementManager asMeasurementManager(Object value) {
        return (MeasurementManager) value;
    }

    /**
     * Throws ClassCastException if value is not a PerformancePoint.
     */
    public static MediaCodecInfo.VideoCapabilities.PerformancePoint asPerformancePoint(Object value) {
        return (MediaCodecInfo.VideoCapabilities.PerformancePoint) value;
    }

    /**
     * With index 3 and value "x", the message is "Source subfield 3 is present but null: x".
     */
    public static void throwNullSourceField(int index, Object value) {
        throw new IllegalStateException("Source subfield " + index + " is present but null: " + value);
    }

    /**
     * This field exists only on API 28 and later, so callers must check the version first.
     */
    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams layoutParams, int mode) {
        layoutParams.layoutInDisplayCutoutMode = mode;
    }

    public static void throwIllegalState(String message, Throwable cause) {
        throw new IllegalStateException(message, cause);
    }

    public static void throwIllegalArgument(Throwable cause) {
        throw new IllegalArgumentException(cause);
    }

    public static void throwRuntime(String message, Throwable cause) {
        throw new RuntimeException(message, cause);
    }

    /**
     * Unlike throwWithValue, this throws IllegalArgumentException, with the prefix placed before
     * the value.
     */
    public static void throwIllegalArgumentWithContext(Object value, String prefix) {
        throw new IllegalArgumentException(prefix + value);
    }

    public static void throwIndexedMessage(int index, String prefix) {
        throw new IllegalStateException(prefix + index);
    }

    public static void throwWithValue(Object value, String prefix) {
        throw new IllegalStateException(prefix + value);
    }

    /**
     * The message order is prefix, first, second, unlike the parameter order; prefix "a=", first 1
     * and second "!" give "a=1!".
     */
    public static void throwWithValues(Object first, String prefix, Object second) {
        throw new IllegalStateException(prefix + first + second);
    }

    public static void throwWithMessage(Object value, String prefix) {
        throw new IllegalStateException(prefix + value);
    }
}
