package com.lanvivio.camera_common;

import javax.microedition.khronos.opengles.GL10;

/**
 * Limits of the GL implementation, read once a context exists. Zero means not read yet.
 */
public class GlCapabilities {
    public static int maxTextureSize;

    public static void query(GL10 gl) {
        // The query writes a single int at offset 0.
        int[] values = new int[1];
        // Needs a GL context current on the calling thread.
        gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, values, 0);
        maxTextureSize = values[0];
    }
}
