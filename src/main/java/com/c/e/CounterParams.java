/*
 * Mutable holder of three int fields with no behavior of its own.
 */
package com.c.e;

public final class CounterParams {
    public int counter;
    public int period;
    public int threshold;
}
