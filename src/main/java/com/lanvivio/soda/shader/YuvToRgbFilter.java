/*
 * Converts a camera Image's three planes into RGB on the GPU. setImage queues an upload of each
 * plane into its own texture on units 1 to 3, and onDrawArraysPre binds them to those same units
 * before each draw. The fragment shader subtracts the luma offset and 0.5 from the chroma samples,
 * then multiplies by a 3x3 matrix. The matrix used is bt709FullMatrix, sent once by the
 * constructor's queued task.
 */
package com.lanvivio.soda.shader;

import android.media.Image;
import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public class YuvToRgbFilter extends GPUImageFilter {

    private static final String logTag = "f";

    /**
     * Ids start as NO_TEXTURE, which createTexture treats as a request to generate a new texture.
     */
    private int uTexture = OpenGlUtils.NO_TEXTURE;
    private int yTexture = OpenGlUtils.NO_TEXTURE;
    private int vTexture = OpenGlUtils.NO_TEXTURE;

    private int uTextureLocation;
    private int yTextureLocation;
    private int vTextureLocation;
    private int yPaddingLocation;

    private int yScaleLocation;

    private int yuvMatrixLocation;

    private YuvCoefficients colorMatrix = bt709FullMatrix;

    /**
     * Each row of three floats is one column of the GLSL mat3, giving what Y, then U, then V add
     * to R, G and B. For limited range, Y 0.5 becomes (0.5 - 0.0625) * 1.164 = 0.509.
     */
    private static YuvCoefficients bt601LimitedMatrix = new YuvCoefficients(
            new float[] {
                    1.164f,  1.164f, 1.164f,
                    0.000f, -0.392f, 2.017f,
                    1.596f, -0.814f,  0.000f
            },
            16.0f/256.0f
    );

    private static YuvCoefficients bt709LimitedMatrix = new YuvCoefficients(
            new float[] {
                    1.164f,  1.164f, 1.164f,
                    0.000f,  -0.213f, 2.112f,
                    1.793f, -0.533f, 0.000f
            },
            16.0f/256.0f
    );

    private static YuvCoefficients bt601FullMatrix = new YuvCoefficients(
            new float[] {
                    1.0f, 1.0f,  1.0f,
                    0.000f, -0.343f, 1.765f,
                    1.4f, -0.711f, 0.000f
            },
            0.0f
    );

    /**
     * Full range has no Y offset, so Y 0.5 with U and V at 0.5 (neutral after subtracting 0.5)
     * gives grey (0.5, 0.5, 0.5). V 0.6 instead adds 0.1 * 1.28 = 0.128 to red and subtracts 0.038
     * from green.
     */
    private static YuvCoefficients bt709FullMatrix = new YuvCoefficients(
            new float[] {
                    1.0f, 1.0f,  1.0f,
                    0.000f, -0.215f, 2.128f,
                    1.28f, -0.381f, 0.000f,
            },
            0.0f
    );

    public YuvToRgbFilter() {
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", "varying highp vec2 textureCoordinate;\n" +
                "\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D yTexture;\n" +
                "uniform sampler2D uTexture;\n" +
                "uniform sampler2D vTexture;\n" +
                "\n" +
                "uniform highp float yPadding;\n" +
                "uniform mediump float yScale;\n" +
                "uniform mediump mat3  yuvMatrix;\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "  highp vec3 yuv; \n" +
                "  highp vec3 rgb;\n" +
                "  highp vec2 padding_coordinate = vec2(textureCoordinate.x * yPadding, textureCoordinate.y); \n" +
                "  yuv.x = texture2D(yTexture, padding_coordinate).r - yScale;\n" +
                "  yuv.y = texture2D(uTexture, padding_coordinate).r - 0.5;\n" +
                "  yuv.z = texture2D(vTexture, padding_coordinate).r - 0.5;\n" +
                "  \n" +
                "  rgb = yuvMatrix * yuv;\n" +
                "  \n" +
                "  gl_FragColor = vec4(rgb, 1.0);\n" +
                "}");

        // Queued so it runs after onInit() has fetched the locations, once the GL program exists.
        runOnDraw(() -> {
            setUniformMatrix3f(yuvMatrixLocation, colorMatrix.coefficients);
            setFloat(yScaleLocation, colorMatrix.offset);
        });
    }

    @Override
    public void onInit() {
        super.onInit();

        uTextureLocation = GLES20.glGetUniformLocation(getProgram(), "uTexture");
        vTextureLocation = GLES20.glGetUniformLocation(getProgram(), "vTexture");
        yTextureLocation = GLES20.glGetUniformLocation(getProgram(), "yTexture");
        yPaddingLocation = GLES20.glGetUniformLocation(getProgram(), "yPadding");

        yScaleLocation = GLES20.glGetUniformLocation(getProgram(), "yScale");

        yuvMatrixLocation = GLES20.glGetUniformLocation(getProgram(), "yuvMatrix");

    }

    /**
     * Runs on the GL thread. Textures are created while they are -1, and each later call
     * re-uploads that frame's plane data into them.
     */
    public void setImage(final Image image) {

        runOnDraw(new Runnable() {
            @Override
            public void run() {
                int yRowStride = image.getPlanes()[0].getRowStride();
                int imageHeight = image.getHeight() - 2;

                // Chroma textures use two-byte LUMINANCE_ALPHA texels, so yRowStride/2 texels span
                // yRowStride bytes per row and the shader's .r reads the first byte of each pair.
                // The row count is halved as well.
                int uRowStride = yRowStride / 2;
                int uHeight = imageHeight / 2;
                int vRowStride = yRowStride / 2;
                int vHeight = imageHeight / 2;

                // Row stride can exceed width, and scaling x by width/stride skips the padding
                // bytes; width 1920 and stride 2048 give 0.9375.
                float paddingRatio = (float) image.getWidth() / yRowStride;
                setFloat(yPaddingLocation, paddingRatio);
                // Each plane is uploaded on the unit onDrawArraysPre later binds it to. The
                // returned id is stored so the next frame reuses the texture.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                uTexture = createTexture(uRowStride , uHeight, image.getPlanes()[1].getBuffer(), uTexture, GLES20.GL_LUMINANCE_ALPHA);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
                vTexture = createTexture(vRowStride, vHeight, image.getPlanes()[2].getBuffer(), vTexture, GLES20.GL_LUMINANCE_ALPHA);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                yTexture = createTexture(yRowStride, imageHeight, image.getPlanes()[0].getBuffer(), yTexture, GLES20.GL_LUMINANCE);
            }
        });
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // All three ids go back to NO_TEXTURE so a later setImage regenerates them.
        GLES20.glDeleteTextures(3, new int[]{yTexture, uTexture, vTexture}, 0);
        uTexture = OpenGlUtils.NO_TEXTURE;
        yTexture = OpenGlUtils.NO_TEXTURE;
        vTexture = OpenGlUtils.NO_TEXTURE;
    }

    @Override
    protected void onDrawArraysPre() {
        // Sampler uniforms take unit numbers, which must match the glActiveTexture units used here
        // and in setImage.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, uTexture);
        GLES20.glUniform1i(uTextureLocation, 1);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, vTexture);
        GLES20.glUniform1i(vTextureLocation, 2);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, yTexture);
        GLES20.glUniform1i(yTextureLocation, 3);
    }

    /**
     * Only the first call for a texture sets nearest filtering and edge clamping. Every call
     * re-specifies the full image, so a frame of a new size is accepted. The caller picks the
     * active unit beforehand and must keep the returned id.
     */
    public int createTexture(int width, int height, ByteBuffer byteBuffer, int textureId, int format) {
        int[] returnResult = new int[1];
        if (textureId == OpenGlUtils.NO_TEXTURE) {
            GLES20.glGenTextures(1, returnResult, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, returnResult[0]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0, format, GLES20.GL_UNSIGNED_BYTE, byteBuffer);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0, format, GLES20.GL_UNSIGNED_BYTE, byteBuffer);
            returnResult[0] = textureId;
        }

        return returnResult[0];
    }

    /**
     * offset is the amount subtracted from the Y sample (yScale in the shader); coefficients holds
     * the nine-float mat3 in column order.
     */
    private static class YuvCoefficients {
        private final float[] coefficients;
        private final float offset;

        YuvCoefficients(float[] coefficients, float offset) {
            this.coefficients = coefficients;
            this.offset = offset;
        }
    }
}
