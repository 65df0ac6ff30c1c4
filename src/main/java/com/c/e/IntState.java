/*
 * Mutable holder of a single int field that starts at zero.
 */
package com.c.e;

public final class IntState {
    public int value = 0;
}
