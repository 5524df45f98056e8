/*
 * Stand-in for the renamed GPUImage 1.x fork (no artifact exists): GPUImage 2.1.0's two-input
 * filter as a pipeline step. The second input is its bitmap, or the texture put in the public
 * textureId (1.x kept that texture in a public field).
 */
package gpu.render.core.filter.operation;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;

public class LookupBitmapOperation extends GPUImageTwoInputFilter implements Operation {

    public int textureId = OpenGlUtils.NO_TEXTURE;

    public LookupBitmapOperation(String fragmentShader) {
        super(fragmentShader);
    }

    public void releaseBitmap() {
        recycleBitmap();
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        // The parent bound the bitmap's texture to unit 3; a texture set from outside takes its place.
        if (textureId != OpenGlUtils.NO_TEXTURE) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        }
    }
}
