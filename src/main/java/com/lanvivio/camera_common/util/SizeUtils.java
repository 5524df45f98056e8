/*
 * Chooses camera sizes from lists of android.util.Size. The search methods copy the list, sort the
 * copy with a SizeComparators comparator and then scan it, so the caller's list keeps its order. A
 * ratio is height divided by width as a float, and two sizes share a ratio only when those floats
 * are exactly equal. The two find methods first take the ratio nearest the reference, then pick by
 * area or by a megapixel floor.
 */
package com.lanvivio.camera_common.util;

import android.util.Size;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 分辨率工具类
 */
public class SizeUtils {
    private static final String TAG = "j";

    /**
     * Sorted by ascending area, so the last size that passes the check is the largest; an empty
     * list gives null.
     */
    public static Size largestSize(List<Size> sizes) {
        List<Size> sorted = copySizes(sizes);
        Collections.sort(sorted, SizeComparators.AREA_ORDER);
        Size largest = null;
        for (Size size : sorted) {
            if (size.getHeight() / (float) size.getWidth() < Float.MAX_VALUE) {
                largest = size;
            }
        }
        return largest;
    }

    /**
     * 获取与referenceSize分辨率最接近且长宽比例相同的期望Size
     *
     * @param choices      有可能被选择的各种Size
     * @param referenceSize 源Size，作为参考
     * @return 相同比例且大小相近的，与referenceSize分辨率接近的Size
     */
    public static Size findBestSize(List<Size> choices, Size referenceSize) {
        // 按比例最相近排序
        final float compareAspectRatio = referenceSize.getHeight() / (float) referenceSize.getWidth();
        List<Size> sorts = copySizes(choices);
        Collections.sort(sorts, SizeComparators.byAspectDistance(compareAspectRatio));

        // 返回与之比例相同，且面积最接近的分辨率
        final float bestAspectRatio = sorts.get(0).getHeight() / (float) sorts.get(0).getWidth();
        int minDistance = Integer.MAX_VALUE;
        Size minSize = sorts.get(0);
        int referenceArea = referenceSize.getWidth() * referenceSize.getHeight();
        // Keeps the same-ratio size whose area is nearest the reference area, with ties going to
        // the earlier, wider one. Example: for reference 1920×1080, 1280×720 is off by 1,152,000
        // and 3840×2160 by 6,220,800, so 1280×720 wins.
        for (Size option : sorts) {
            float aspectRatio = option.getHeight() / (float) option.getWidth();
            if (aspectRatio != bestAspectRatio) continue;
            int optionArea = option.getWidth() * option.getHeight();
            int distance = Math.abs(optionArea - referenceArea);
            if (distance < minDistance) {
                minDistance = distance;
                minSize = option;
            }
        }
        return minSize;
    }

    /**
     * 获取与referenceSize长宽比例最接近且不低于像素下限的Size
     *
     * @param choices      有可能被选择的各种Size
     * @param referenceSize 源Size，作为参考
     * @param megapixels   像素下限
     * @return 相同比例且不低于像素下限的Size，没有则返回比例相同的第一个Size
     */
    public static Size findBestSizeOfAtLeastMegapixels(List<Size> choices, Size referenceSize, int megapixels) {
        // 按比例最相近排序
        final float compareAspectRatio = referenceSize.getHeight() / (float) referenceSize.getWidth();
        List<Size> sorts = copySizes(choices);
        Collections.sort(sorts, SizeComparators.byAspectDistance(compareAspectRatio));

        // 取比例相同且不低于像素下限的最后一个分辨率
        final float bestAspectRatio = sorts.get(0).getHeight() / (float) sorts.get(0).getWidth();
        Size bestSize = null;
        for (Size option : sorts) {
            float aspectRatio = option.getHeight() / (float) option.getWidth();
            if (bestAspectRatio != aspectRatio) continue;
            // Same-ratio sizes are sorted widest first, so the last one passing is the narrowest
            // at or above the floor. Example: with floor 2, 1920×1080 rounds to 2 and passes while
            // 1280×720 rounds to 1 and fails.
            if (megapixels <= megapixels(option)) {
                bestSize = option;
            }
        }

        if (bestSize != null) {
            return bestSize;
        }

        // When no size meets the floor, the result is the first sorted size, the widest of the
        // best ratio.
        Size defaultSize = sorts.get(0);
        for (Size option : sorts) {
            float aspectRatio = option.getHeight() / (float) option.getWidth();
            if (bestAspectRatio != aspectRatio) continue;
            defaultSize = option;
            break;
        }
        return defaultSize;
    }

    /**
     * 按一定比例裁剪Size
     */
    public static Size fitAspectRatio(Size size, Size ratio) {
        // Shrinks one side so that height/width matches the ratio. Example: 4000×3000 (0.75) with
        // Size(16, 9) (0.5625) keeps the width and gives 4000×2250.
        float aspectRatio = size.getHeight() / (float) size.getWidth();
        float expectRatio = ratio.getHeight() / (float) ratio.getWidth();

        Size expectSizes = new Size(size.getWidth(), size.getHeight());

        // 裁定高
        if (aspectRatio < expectRatio) {
            expectSizes = new Size(Math.round(size.getHeight() / expectRatio), size.getHeight());
        }
        // 裁定宽
        if (aspectRatio > expectRatio) {
            expectSizes = new Size(size.getWidth(), Math.round(size.getWidth() * expectRatio));
        }

        return expectSizes;
    }

    /**
     * 在固定宽高或者固定宽高的两边按照一定比例得到另一边
     */
    public static Size computeSizeWithAspect(int fixedWidth, int fixedHeight, Size aspectSize) {
        int width = aspectSize.getWidth();
        int height = aspectSize.getHeight();
        // For 3:4 or 1:1, a square box keeps its height and a non-square one keeps its width;
        // every other ratio keeps the height. Example: 3:4 with 1080×1920 gives 1080×1440 (integer
        // division).
        if ((width == 3 && height == 4) || (width == 1 && height == 1)) {
            if (fixedWidth == fixedHeight) {
                return new Size(width * fixedHeight / height, fixedHeight);
            } else {
                return new Size(fixedWidth, height * fixedWidth / width);
            }
        } else {
            return new Size(width * fixedHeight / height, fixedHeight);
        }
    }

    private static List<Size> copySizes(List<Size> sizes) {
        List<Size> result = new ArrayList<>();
        for (Size size : sizes) {
            result.add(new Size(size.getWidth(), size.getHeight()));
        }
        return result;
    }

    /**
     * 计算像素分辨率
     */
    private static int megapixels(Size size) {
        // The product is formed in int, then divided and rounded, so 2,073,600 pixels gives 2.
        return Math.round((float) (size.getWidth() * size.getHeight()) / 1000000);
    }

    /**
     * 分辨率大小比较器
     */
    public static class SizeComparators {
        /**
         * Areas are taken in long so that large sizes can't overflow int, and signum keeps results
         * to -1, 0 or 1.
         */
        public static Comparator<Size> AREA_ORDER = (lhs, rhs) -> Long.signum((long) lhs.getWidth() * lhs.getHeight() - (long) rhs.getWidth() * rhs.getHeight());
        public static Comparator<Size> DIMENSION_ORDER = (lhs, rhs) -> rhs.getWidth() > lhs.getWidth() ? 1 :
                (rhs.getWidth() < lhs.getWidth() ? -1 : (rhs.getHeight() > lhs.getHeight() ? 1 :
                        (rhs.getHeight() < lhs.getHeight() ? -1 : 0)));

        /**
         * 按比例分辨率的差距排序
         *
         * @param compareAspectRatio 被比较的分辨率宽高比
         */
        public static Comparator<Size> byAspectDistance(final float compareAspectRatio) {
            return (lhs, rhs) -> {
                float lhsAspectRatio = lhs.getHeight() / (float) lhs.getWidth();
                float rhsAspectRatio = rhs.getHeight() / (float) rhs.getWidth();

                // Different ratios are ordered by their distance to compareAspectRatio, nearer
                // first.
                if (lhsAspectRatio != rhsAspectRatio) {
                    float lhsAspectOffset = Math.abs(lhsAspectRatio - compareAspectRatio);
                    float rhsAspectOffset = Math.abs(rhsAspectRatio - compareAspectRatio);
                    return lhsAspectOffset - rhsAspectOffset > 0 ? 1 : -1;
                }

                // Equal ratios fall back to width, then height, descending, as in DIMENSION_ORDER,
                // so larger sizes of one ratio come first.
                return rhs.getWidth() > lhs.getWidth() ? 1 :
                        (rhs.getWidth() < lhs.getWidth() ? -1 : (rhs.getHeight() > lhs.getHeight() ? 1 :
                                (rhs.getHeight() < lhs.getHeight() ? -1 : 0)));
            };
        }
    }
}
