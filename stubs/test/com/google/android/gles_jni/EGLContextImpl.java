// Stand-in for android-all's EGL context object, whose GL10 is native (EGL10's constants make one as soon as EGL is used): ahead of android-all on the test classpath, a context whose GL10 hands each call to GLES20, the GL stand-in.
package com.google.android.gles_jni;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

public class EGLContextImpl extends EGLContext {

    long mEGLContext;

    private final GL gl = (GL) Proxy.newProxyInstance(EGLContextImpl.class.getClassLoader(), new Class<?>[]{GL10.class},
            (proxy, method, args) -> method.getDeclaringClass() == Object.class ? method.invoke(this, args) : gles20(method, args));

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    @Override
    public GL getGL() {
        return gl;
    }

    /**
     * A GL10 call is the GLES20 call of the same name and parameters, made in the sandbox of the
     * calling thread's app; calls without one do nothing.
     */
    private static Object gles20(Method method, Object[] args) throws Exception {
        Method same;
        try {
            same = Class.forName("android.opengl.GLES20", true, Thread.currentThread().getContextClassLoader())
                    .getMethod(method.getName(), method.getParameterTypes());
        } catch (NoSuchMethodException e) {
            // A GL10 call with no GLES20 match gives false, 0 or null here, where native GL would
            // run it.
            Class<?> type = method.getReturnType();
            return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0) : null;
        }
        return same.invoke(null, args);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EGLContextImpl && mEGLContext == ((EGLContextImpl) o).mEGLContext;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(mEGLContext);
    }
}
