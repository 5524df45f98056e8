package com.lanvivio.camera_common.gallery.util;

public class ArrayMerger {
    /**
     * The elements of first, followed by those of second.
     */
    public static String[] merge(String[] first, String[] second) {
        // An empty array yields a copy of the other; a null array throws NullPointerException.
        String[] merged = new String[first.length + second.length];
        System.arraycopy(first, 0, merged, 0, first.length);
        System.arraycopy(second, 0, merged, first.length, second.length);
        return merged;
    }
}
