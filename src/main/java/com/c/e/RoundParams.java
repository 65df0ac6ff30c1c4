/*
 * Mutable holder of two int fields, rounds and counter, with no logic.
 */
package com.c.e;

public final class RoundParams {
    public int rounds;
    public int counter;
}
