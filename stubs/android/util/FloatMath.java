package android.util;

/**
 * Stand-in for android.util.FloatMath, which Android removed in API 23 and so can't be had on
 * the SDK the app runs on: the one call the app makes.
 */
public class FloatMath {
	public static float sqrt(float value) {
		return (float) Math.sqrt(value);
	}
}
