// Stand-in for the device's EGL context handle (com.google.android.gles_jni.EGLContextImpl): android-all's copy
// builds a native GLImpl, which the JVM host can't load, when EGL10's constants (EGL_NO_CONTEXT) are set up.
// This one only keeps the handle; there is no GL behind it. See javax/microedition/khronos/egl/EGLContext.java.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
    long mEGLContext;

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    @Override
    public GL getGL() {
        return null;
    }
}
