/*
 * Stand-in for a hidden host class: Fresco 1.5.0 references this platform interface, which the
 * SDK 35 android-all jar that Robolectric runs on no longer holds.
 */
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
