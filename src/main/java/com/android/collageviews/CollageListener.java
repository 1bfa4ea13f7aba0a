/*
 * Declares a listener type with no methods.
 */
package com.android.collageviews;

public interface CollageListener {
}
