/*
 * Runs a Feistel network over one 64-bit block held as two ints, using a subkey array and four
 * byte-indexed tables, and writes the halves to out in swapped order.
 */
package com.c.e;

public abstract class BlowfishCore {
    private static void reverseArray(int[] arr) {
        for (int i = 0; i < arr.length / 2; i++) {
            int temp = arr[i];
            arr[i] = arr[arr.length - i - 1];
            arr[arr.length - i - 1] = temp;
        }
    }

    // Feistel rounds; decryption runs the same rounds with the subkeys in reverse order.
    public static void processBlock(
        int left, int right, boolean encrypt, int rounds,
        int[] keySchedule, int[][] sBoxes, int[] out) {

        if (!encrypt) {
            // Reverses the caller's array in place and restores it at the end, so it holds the
            // reversed order only during the call.
            reverseArray(keySchedule);
        }

        for (int i = 0; i < rounds; i++) {
            left ^= keySchedule[i];
            // The unsigned shift and the masks keep every table index in 0..255.
            right ^= (sBoxes[0][left >>> 24] + sBoxes[1][(left >>> 16) & 0xff]
                ^ sBoxes[2][(left >>> 8) & 0xff]) + sBoxes[3][left & 0xff];

            int tmp = left;
            left = right;
            right = tmp;
        }

        left ^= keySchedule[keySchedule.length - 2];
        right ^= keySchedule[keySchedule.length - 1];

        if (!encrypt) {
            reverseArray(keySchedule);
        }

        out[0] = right;
        out[1] = left;
    }
}
