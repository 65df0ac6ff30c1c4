/*
 * Decrypts an underlying stream in 8-byte blocks with BlowfishCore and a KeySchedule built from
 * the key data, optionally chaining each block to the previous ciphertext (mode 2, starting from
 * the IV). fillBuffer reads one byte ahead so it knows which block is last, and read, available
 * and skip all pull data through it. Every block is decrypted, since threshold and period are both
 * 100.
 */
package com.c.e;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class BlowfishInputStream extends FilterInputStream {
    private final int rounds;

    private final int threshold;
    private final int period;

    private byte[] buffer;
    private byte[] chainBlock;
    private byte[] savedBlock;

    private int[] outputBlock;

    private int position;
    private int bufferLength;

    private int mode;
    private int blockCounter;
    private int nextByte;

    private KeySchedule keySchedule;

    public BlowfishInputStream(
        InputStream in, int[] keyData, byte[] iv, int rounds, boolean m1, int mode
    ) {
        this(in, keyData, iv, rounds, false, mode, (byte)0);
    }

    @Override
    public int read() throws IOException {
        fillBuffer();
        if (position >= bufferLength) {
            return -1;
        }

        return buffer[position++] & 0xff;
    }

    private BlowfishInputStream(
        InputStream in, int[] keyData, byte[] iv, int rounds, boolean m1, int mode, byte init
    ) {
        super(new BufferedInputStream(in, 4096));

        blockCounter = 1;
        // Integer.MAX_VALUE marks that the lookahead byte has not been read yet; in.read never
        // returns it.
        nextByte = Integer.MAX_VALUE;

        // Rounds are clamped to 3..16: 20 becomes 16, 1 becomes 3.
        this.rounds = Math.min(Math.max(rounds, 3), 16);
        // Starting with position at 8 marks the buffer as used up, so the first read fills a
        // block.
        this.position = this.bufferLength = 8;
        this.buffer = new byte[8];
        this.chainBlock = new byte[8];
        this.savedBlock = new byte[8];
        this.outputBlock = new int[2];

        this.mode = mode;

        if (this.mode == 2) {
            System.arraycopy(iv, 0, this.chainBlock, 0, 8);
        }

        this.keySchedule = new KeySchedule(keyData, this.rounds, true, false);
        this.threshold = 100;
        this.period = 100;
    }

    @Override
    public int read(byte[] dst, int offset, int count) throws IOException {
        int end = offset + count;
        int i = offset;

        while (i < end) {
            fillBuffer();
            if (position >= bufferLength) {
                // Returns -1 only when nothing was copied; otherwise the bytes copied so far, e.g.
                // offset 2, count 10, stopping at i = 5 returns 3.
                return i == offset ? -1 : count - (end - i);
            }

            dst[i++] = buffer[position++];
        }

        return count;
    }

    private int fillBuffer() throws IOException {
        if (nextByte == Integer.MAX_VALUE) {
            nextByte = in.read();
        }

        // Refills only once the current block is used up; mid-block calls just report its valid
        // length.
        if (position != 8) {
            return bufferLength;
        }

        buffer[0] = (byte)nextByte;

        // End of input at a block boundary, including an empty stream, throws here instead of
        // returning -1.
        if (nextByte < 0) {
            throw new IllegalStateException("unexpected block size");
        }

        int filled = 1;

        do {
            int n = in.read(buffer, filled, 8 - filled);

            if (n <= 0) {
                break;
            }

            filled += n;
        } while (filled < 8);

        // A length that is not a multiple of 8 ends in a short block and is rejected.
        if (filled < 8) {
            throw new IllegalStateException("unexpected block size");
        }

        // Otherwise only the first threshold blocks of every period blocks would be decrypted,
        // with blockCounter running 1..period.
        if (threshold == period) {
            decryptBlock();
        } else {
            if (blockCounter <= threshold) {
                decryptBlock();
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
        bufferLength = nextByte < 0
            ? 8 - (buffer[7] & 0xff)
            : 8;

        return bufferLength;
    }

    private void decryptBlock() {
        // mode 2 chains blocks: keep the ciphertext to xor into the next block
        if (mode == 2) {
            // The ciphertext is copied before the block is decrypted in place, because it becomes
            // the chain value for the next block.
            System.arraycopy(buffer, 0, savedBlock, 0, buffer.length);
        }

        int m0, m1;
        // Bytes are packed big-endian and masked to undo sign extension, so bytes 0x80 0 0 1 give
        // 0x80000001.
        int m2 = (buffer[0] << 24) & 0xff000000;
        m2 += (buffer[1] << 16) & 0x00ff0000;
        m2 += (buffer[2] << 8) & 0x0000ff00;
        m2 += buffer[3] & 0x000000ff;

        m1 = (buffer[4] << 24) & 0xff000000;
        m1 += (buffer[5] << 16) & 0x00ff0000;
        m1 += (buffer[6] << 8) & 0x0000ff00;
        m1 += buffer[7] & 0x000000ff;

        BlowfishCore.processBlock(
            m2, m1, false, rounds,
            keySchedule.subkeys, keySchedule.sBoxes, outputBlock
        );

        m0 = outputBlock[0];
        m1 = outputBlock[1];

        buffer[0] = (byte)(m0 >> 24);
        buffer[1] = (byte)(m0 >> 16);
        buffer[2] = (byte)(m0 >> 8);
        buffer[3] = (byte)m0;

        buffer[4] = (byte)(m1 >> 24);
        buffer[5] = (byte)(m1 >> 16);
        buffer[6] = (byte)(m1 >> 8);
        buffer[7] = (byte)m1;

        if (mode == 2) {
            for (int i = 0; i < 8; i++) {
                // Xoring the previous ciphertext, the IV for the first block, completes the
                // chained decryption; the saved ciphertext then takes its place.
                buffer[i] ^= chainBlock[i];
            }

            System.arraycopy(savedBlock, 0, chainBlock, 0, savedBlock.length);
        }
    }

    @Override
    public int available() throws IOException {
        fillBuffer();
        // Counts only bytes left in the current decrypted block, not what the wrapped stream still
        // holds; the call may read the next block.
        return bufferLength - position;
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public long skip(long n) throws IOException {
        long i = 0;

        // Skipping goes through read, so every skipped block is still decrypted and chaining stays
        // in step.
        while (i < n && read() != -1) {
            i++;
        }

        return i;
    }
}
