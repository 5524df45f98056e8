/*
 * Stand-in for the renamed GPUImage 1.x fork (no artifact exists): GPUImageMixBlendFilter on the
 * two-input step, its mix called intensity (uniform "mixturePercent", 0 keeps the first input).
 */
package gpu.render.core.filter.operation;

import android.opengl.GLES20;

public class IntensityOperation extends LookupBitmapOperation {

    private int intensityLocation;
    private float intensity;

    public IntensityOperation(String fragmentShader) {
        this(fragmentShader, 0.5f);
    }

    public IntensityOperation(String fragmentShader, float intensity) {
        super(fragmentShader);
        this.intensity = intensity;
    }

    @Override
    public void onInit() {
        super.onInit();
        intensityLocation = GLES20.glGetUniformLocation(getProgram(), "mixturePercent");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setIntensity(intensity);
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
        setFloat(intensityLocation, intensity);
    }
}
