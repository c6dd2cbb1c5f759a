/*
 * Stand-in for a hidden framework interface that Fresco 0.8.1 uses and android-all 15 lacks.
 */
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
