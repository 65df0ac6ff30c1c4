/*
 * Removes a keystream from an underlying stream in blocks of 4 to 8 bytes, xoring each block with
 * bytes of a four-slot LehmerGenerator state seeded from the constructor values mixed with magic.
 * fillBuffer reads one byte ahead to find the last block, whose final byte gives the padding to
 * drop, and read, available and skip all draw through it.
 */
package com.c.e;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class LehmerInputStream extends FilterInputStream {
    private final int blockSize;

    private final int threshold;
    private final int period;

    private byte[] buffer;

    private int position;
    private int validLength;

    private int blockCounter;
    private int nextByte;

    private long[] keyA;
    private long[] keyB;
    private short stateIndex;

    public LehmerInputStream(
        InputStream in, int seedA, int seedB, short blockSize, int seedC, int magic
    ) {
        this(in, seedA, seedB, blockSize, seedC, magic, (byte)0);
    }

    @Override
    public int read() throws IOException {
        fillBuffer();
        if (position >= validLength) {
            return -1;
        }

        return buffer[position++] & 0xff;
    }

    private LehmerInputStream(
        InputStream in, int seedA, int seedB, short blockSize, int seedC, int magic, byte init
    ) {
        super(new BufferedInputStream(in, 4096));

        blockCounter = 1;
        nextByte = Integer.MAX_VALUE;

        // Clamped to 4..8: a block size of 2 becomes 4, 12 becomes 8.
        this.blockSize = Math.min(Math.max(blockSize, 4), 8);

        buffer = new byte[this.blockSize];
        keyA = new long[4];
        keyB = new long[4];

        position = this.blockSize;
        validLength = this.blockSize;

        // Every seed is xored with magic; keyA also takes the clamped block size, so a different
        // clamp yields a different keystream.
        keyA = LehmerGenerator.createSeedState(seedA ^ magic, this.blockSize ^ magic);
        keyB = LehmerGenerator.createSeedState(seedB ^ magic, seedC ^ magic);

        threshold = 100;
        period = 100;
    }

    @Override
    public int read(byte[] dst, int offset, int count) throws IOException {
        int end = offset + count;
        int i = offset;

        while (i < end) {
            fillBuffer();
            if (position >= validLength) {
                // Returns -1 only when nothing was copied; otherwise the count copied before the
                // data ran out.
                return i == offset ? -1 : count - (end - i);
            }

            dst[i++] = buffer[position++];
        }

        return count;
    }

    private void applyKeystream() {
        LehmerGenerator.advanceState(keyA, keyB, stateIndex);

        for (int i = 0; i < blockSize; i++) {
            // Byte i takes byte i of the slot, lowest first, so with blockSize 4 only the low 32
            // bits are used.
            buffer[i] ^= (keyA[stateIndex] >> (i << 3)) & 0xffL;
        }

        // stateIndex cycles 0 to 3 and the state advances once per block, so blocks must be
        // decoded strictly in order.
        stateIndex = (short)((stateIndex + 1) % 4);
    }

    private int fillBuffer() throws IOException {
        if (nextByte == Integer.MAX_VALUE) {
            nextByte = in.read();
        }

        if (position != blockSize) {
            return validLength;
        }

        buffer[0] = (byte)nextByte;

        if (nextByte < 0) {
            throw new IllegalStateException("unexpected block size");
        }

        int filled = 1;

        do {
            int n = in.read(buffer, filled, blockSize - filled);

            if (n <= 0) {
                break;
            }

            filled += n;
        } while (filled < blockSize);

        // A length that is not a multiple of blockSize ends in a short block and throws here;
        // empty input throws just above.
        if (filled < blockSize) {
            throw new IllegalStateException("unexpected block size");
        }

        // Both limits are 100, so every block gets the keystream and the counter branch is not
        // reached.
        if (threshold == period) {
            applyKeystream();
        } else {
            if (blockCounter <= threshold) {
                applyKeystream();
            }

            if (blockCounter < period) {
                blockCounter++;
            } else {
                blockCounter = 1;
            }
        }

        nextByte = in.read();
        position = 0;

        // on the last block, its final byte gives the number of padding bytes
        validLength = nextByte < 0
            ? blockSize - (buffer[blockSize - 1] & 0xff)
            : blockSize;

        return validLength;
    }

    @Override
    public int available() throws IOException {
        fillBuffer();
        // Counts only the bytes left in the current block; the call may read and decode the next
        // block.
        return validLength - position;
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public long skip(long n) throws IOException {
        long i = 0;

        while (i < n && read() != -1) {
            i++;
        }

        return i;
    }
}
