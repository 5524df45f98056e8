/*
 * Loads tj_wrapper at most once; the flag skips later calls.
 */
package com.dorvira.turbojpegwrapper;

class NativeLoader {

    static boolean loaded;

    static void load() {
        if (loaded) return;
        System.loadLibrary("tj_wrapper");
        loaded = true;
    }
}
