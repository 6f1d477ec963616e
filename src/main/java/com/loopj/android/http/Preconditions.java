/*
 * Provides two argument checks: assertTrue throws AssertionError with the given message, and
 * requireNonNull throws IllegalArgumentException if the value is null, otherwise returning it.
 */
package com.loopj.android.http;

class Preconditions {
    public static void assertTrue(boolean b, String message) {
        if (!b) throw new AssertionError(message);
    }
    public static <T> T requireNonNull(T obj, String message) {
        if (obj == null) throw new IllegalArgumentException(message + " should not be null!");
        return obj;
    }
}
