/*
 * Helpers that seed and step a four-slot generator: each step multiplies a slot, adds a carry and
 * keeps remainder and quotient modulo 2147483647.
 */
package com.c.e;

public abstract class LehmerGenerator {
    static long[] createSeedState(int seed1, int seed2) {
        long[] state = {
            ((seed1 & 0xffffffffL) << 32) | (seed2 & 0xffffffffL),
            0, 0, 0
        };

        for (int i = 1; i < 4; i++) {
            state[i] = i + 1812433253L * (state[i - 1] ^ (state[i - 1] >> 30));
        }

        return state;
    }

    static void advanceState(long[] state, long[] carry, int cursor) {
        final long multiplier = 2147483085L;
        final long modulus = 2147483647L;

        // Slots are picked modulo 4: cursor 1 reads state[1] and carry[3] and writes slot 0.
        int i0 = cursor % 4;
        int i2 = (cursor + 2) % 4;
        int i3 = (cursor + 3) % 4;

        long sum = multiplier * state[i0] + carry[i2];

        // the carry uses the slot's previous value, so it is computed before the slot is overwritten
        carry[i3] = (multiplier * state[i3] + carry[i2]) / modulus;
        state[i3] = sum % modulus;
    }
}
