/*
 * Stand-in for the renamed GPUImage 1.x fork (no artifact exists): GPUImageLookupFilter (colour
 * lookup table in the bitmap) as a pipeline step, at full strength.
 */
package gpu.render.core.filter.operation;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;

public class LookupOperation extends LookupBitmapOperation {

    public LookupOperation() {
        super(GPUImageLookupFilter.LOOKUP_FRAGMENT_SHADER);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloat(GLES20.glGetUniformLocation(getProgram(), "intensity"), 1.0f);
    }
}
