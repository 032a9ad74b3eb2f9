/*
 * Declares an empty public class with no fields or methods.
 */
package com.weldeRo.im;

public class PushEventBus {
}
