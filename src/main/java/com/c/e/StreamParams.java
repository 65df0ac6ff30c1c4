/*
 * Mutable holder of three int fields with no behavior of its own.
 */
package com.c.e;

public final class StreamParams {
    public int period;
    public int threshold;
    public int rounds;
}
