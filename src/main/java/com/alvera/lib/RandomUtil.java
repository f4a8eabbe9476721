/*
 * Static random helpers sharing one Random.
 */
package com.alvera.lib;

import java.util.Random;

public final class RandomUtil {
    static Random random = new Random();
    static int[] thresholds = {0, 173, 342, 500, 643, 766, 866, 939, 989, 1000};

    /**
     * The remainder is taken before Math.abs, so the result is always 0 to 4.
     */
    public static int randomBelowFive() {
        return Math.abs(random.nextInt() % 5);
    }

    /**
     * Iterative Fibonacci: 0→0, 1→1, 3→2, 10→55. Indexes below 2, negatives included, return
     * themselves, and from index 47 on the int result wraps.
     */
    public static int fibonacci(int index) {
        if (index < 2) {
            return index;
        }
        int fibN = 1;
        int fibNm1 = 0;
        int i = 0;
        while (i < index - 1) {
            int fibNp1 = fibNm1 + fibN;
            fibNm1 = fibN;
            fibN = fibNp1;
            i++;
        }
        return fibN;
    }
}
