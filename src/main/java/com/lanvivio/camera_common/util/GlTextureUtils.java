/*
 * Creates OpenGL ES 2.0 textures and framebuffer names and supplies coordinate arrays for drawing
 * a full-screen quad. getTextureCoords picks an array by geometry type: one of the two vertex
 * arrays here, or a rotation array from GPUImage. createVertexBuffer copies that array into a
 * direct, native-order FloatBuffer. Every create method needs a current GL context on the calling
 * thread. Each one leaves its last texture bound to its target.
 */
package com.lanvivio.camera_common.util;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.lanvivio.camera_common.geometry.Geometry;

import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GlTextureUtils {
    public static final String TAG = "b";

    /**
     * Four x,y clip-space corners: top-left, top-right, bottom-left, bottom-right; the flipped
     * array lists the bottom row first, mirroring the quad vertically.
     */
    public static final float[] CUBE_VERTICES = {-1.0f, 1.0f, 1.0f, 1.0f, -1.0f, -1.0f, 1.0f, -1.0f};
    public static final float[] FLIPPED_CUBE_VERTICES = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};

    public static FloatBuffer createVertexBuffer(Geometry.GeometryType type) {
        float[] textureCoords = getTextureCoords(type);
        // Four bytes per float; GL reads vertex data from direct, native-order memory, and the
        // position is reset to 0 so reads start at the first value.
        FloatBuffer vertexBuffer = ByteBuffer
                .allocateDirect(4 * textureCoords.length)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        vertexBuffer.put(textureCoords).position(0);
        return vertexBuffer;
    }

    /**
     * 创建oes纹理
     */
    public static int[] createOesTexture() {
        // 生成一个纹理
        int[] textureIds = new int[1];
        // External OES textures get their pixels from outside GL, for example through a
        // SurfaceTexture, so only wrap and filter modes are set and no storage is allocated.
        GLES20.glGenTextures(1, textureIds, 0);
        // 将某个纹理绑定到一个活动的纹理单元到目标
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureIds[0]);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
        return textureIds;
    }

    /**
     * 创建一个纹理附件
     */
    public static int[] createTexture(int width, int height) {
        return createTextures(width, height, 1);
    }

    /**
     * 创建纹理附件
     */
    public static int[] createTextures(int width, int height, int count) {
        int[] textureIds = new int[count];
        // 生成一个纹理
        GLES20.glGenTextures(count, textureIds, 0);
        // Each texture gets width×height RGBA storage with null data, leaving its contents
        // undefined, which suits a render target.
        for (int i = 0; i < count; i++) {
            // 将某个纹理绑定到一个活动的纹理单元到目标
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[i]);
            // 生成一个2D图像
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D,
                    0, GLES20.GL_RGBA,
                    width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,
                    null);
            // In ES 2.0, clamp-to-edge wrapping with non-mipmap filters is what lets
            // non-power-of-two sizes be sampled.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
        }
        return textureIds;
    }

    /**
     * 创建一个纹理附件
     */
    public static int[] createTextureWithFilters(int width, int height, int minFilter, int magFilter) {
        // Same as one createTextures texture, except the caller picks the filters; a mipmap
        // minFilter leaves the texture incomplete, since no mipmaps are generated here.
        int[] textureIds = new int[1];
        // 生成一个纹理
        GLES20.glGenTextures(1, textureIds, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D,
                0, GLES20.GL_RGBA,
                width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,
                null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, minFilter);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, magFilter);
        return textureIds;
    }

    /**
     * 创建FBO
     */
    public static int[] createFramebuffers(int count) {
        // Only reserves framebuffer names; nothing is bound or attached here.
        int[] framebufferIds = new int[count];
        GLES20.glGenFramebuffers(count, framebufferIds, 0);
        return framebufferIds;
    }

    public static float[] getTextureCoords(Geometry.GeometryType geometryType) {
        float[] rawCoords = null;
        // The 2D cube gets the flipped vertices and the OES cube the unflipped ones, and any
        // unlisted type gives null. The shared static arrays are returned as they are, so writing
        // into a result changes later results.
        switch (geometryType) {
            case CUBE_2D:
                rawCoords = FLIPPED_CUBE_VERTICES;
                break;
            case CUBE_OES:
                rawCoords = CUBE_VERTICES;
                break;
            case TEXTURE_0:
                rawCoords = TextureRotationUtil.TEXTURE_NO_ROTATION;
                break;
            case TEXTURE_90:
                rawCoords = TextureRotationUtil.TEXTURE_ROTATED_90;
                break;
            case TEXTURE_180:
                rawCoords = TextureRotationUtil.TEXTURE_ROTATED_180;
                break;
            case TEXTURE_270:
                rawCoords = TextureRotationUtil.TEXTURE_ROTATED_270;
                break;
        }
        return rawCoords;
    }
}
