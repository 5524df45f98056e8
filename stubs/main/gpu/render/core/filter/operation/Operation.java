/*
 * Stand-in for the renamed GPUImage 1.x fork the pipeline was written against (no artifact exists):
 * one pipeline step. Any GPUImage 2.1.0 filter becomes one by implementing this interface, which
 * adds the fork's names for GPUImageFilter's own members.
 */
package gpu.render.core.filter.operation;

import java.nio.FloatBuffer;

public interface Operation {

    void ifNeedInit();

    boolean isInitialized();

    void destroy();

    void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer);

    /** Builds the GL program once a context is current. */
    default void prepare() {
        ifNeedInit();
    }

    /** Drops the GL state of an earlier context, so the next prepare() builds it again. */
    default void reset() {
        if (isInitialized()) {
            destroy();
        }
    }

    default void draw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        onDraw(textureId, cubeBuffer, textureBuffer);
    }
}
