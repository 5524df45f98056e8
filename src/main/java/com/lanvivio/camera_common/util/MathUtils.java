package com.lanvivio.camera_common.util;

public class MathUtils {
    private static final String TAG = "e";

    /**
     * 求最大公约数
     */
    public static int gcd(int a, int b) {
        // Euclid's algorithm by recursion on the remainder; b must not be zero, since % by zero
        // throws.
        int n = a % b;
        if (n == 0) {
            return b;
        }
        return gcd(b, n);
    }
}
