package com.lanvivio.soda.ui.filter.preview;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Contract between {@link GlTextureView} and the renderer it drives on its GL thread.
 */
public interface GlContract {

    /**
     * Called on the GL thread: once when the EGL surface exists, on every size change, and for
     * every frame that is rendered.
     */
    interface GlRenderer {
        /**
         * Called again whenever the window surface is recreated; config is the one chosen when the
         * thread first set up EGL.
         */
        void onSurfaceCreated(GL10 gl, EGLConfig config);

        /**
         * Always follows onSurfaceCreated, and width and height are both above zero.
         */
        void onSurfaceChanged(GL10 gl, int width, int height);

        void onDrawFrame(GL10 gl);
    }
}
