/*
 * Declares a public interface with no methods, constants or nested types.
 */
package com.app.utils;

public interface Callback {
}
