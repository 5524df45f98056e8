package com.dorvira.turbojpegwrapper;

/**
 * Sizes for the JPEG codec: the largest JPEG an image can compress to, and the scaling factors the
 * decoder offers.
 */
public class TJ {

    /**
     * MCU size per subsampling: 4:4:4, 4:2:2, 4:2:0, gray, 4:4:0, 4:1:1.
     */
    private static final int[] MCU_WIDTH = {8, 16, 16, 8, 8, 32};
    /**
     * Indexed in step with MCU_WIDTH. bufSize checks only MCU_WIDTH.length, so both tables must
     * keep the same length and order.
     */
    private static final int[] MCU_HEIGHT = {8, 8, 16, 8, 16, 8};
    /**
     * This is the index of gray in the tables above. Gray has no chroma planes, so its chroma term
     * is 0.
     */
    private static final int SAMP_GRAY = 3;

    /**
     * The image is padded to whole MCUs; luminance counts once per pixel, the two chroma planes as
     * far as the subsampling keeps them. At worst a sample takes two bytes, plus room for the
     * headers. For example, 100x100 at 4:2:0 pads to 112x112 and gives 2 * 18816 + 2048 = 39680.
     */
    public static int bufSize(int width, int height, int subsamp) {
        if (width < 1 || height < 1 || subsamp < 0 || subsamp >= MCU_WIDTH.length) {
            throw new IllegalArgumentException("Invalid argument in bufSize()");
        }
        long luma = (long) pad(width, MCU_WIDTH[subsamp]) * pad(height, MCU_HEIGHT[subsamp]);
        // Each chroma plane keeps 64 samples per MCU. For 4:2:0 at 112x112 that gives 2 * 12544 *
        // 64 / 256 = 6272. The sum is in long so a large luma cannot overflow.
        long chroma = subsamp == SAMP_GRAY ? 0 : 2 * luma * 64 / (MCU_WIDTH[subsamp] * MCU_HEIGHT[subsamp]);
        long size = 2 * (luma + chroma) + 2048;
        // The int cast below is reached only when size fits.
        if (size > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("Image is too large");
        }
        return (int) size;
    }

    /**
     * M/8 for M from 16 down to 1, largest first.
     */
    public static TJScalingFactor[] getScalingFactors() {
        TJScalingFactor[] factors = new TJScalingFactor[16];
        for (int i = 0; i < factors.length; i++) {
            // i = 0 gives 16/8 and i = 15 gives 1/8.
            factors[i] = new TJScalingFactor(16 - i, 8);
        }
        return factors;
    }

    private static int pad(int size, int block) {
        // Rounds up to a multiple of block, so pad(100, 16) = 112.
        return (size + block - 1) / block * block;
    }
}
