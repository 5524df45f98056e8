/*
 * Scales a size by num/denom, rounding up: 100 at 1/8 gives (100+7)/8 = 13.
 */
package com.dorvira.turbojpegwrapper;

public class TJScalingFactor {
    private int num;
    private int denom;

    public TJScalingFactor(int num, int denom) {
        this.num = num;
        this.denom = denom;
    }

    public int scaledSize(int srcSize) {
        return (srcSize * num + denom - 1) / (denom);
    }
}
