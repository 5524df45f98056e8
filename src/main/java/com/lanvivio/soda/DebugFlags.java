/*
 * Compile-time switches; acraEnabled gates ACRA setup in App.attachBaseContext.
 */
package com.lanvivio.soda;

public final class DebugFlags {
    public final static Boolean acraEnabled = false;
    public final static Boolean testMode = false;
}
