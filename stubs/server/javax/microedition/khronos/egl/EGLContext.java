// Stand-in for the device's EGL driver entry point (javax.microedition.khronos.egl.EGLContext): the JVM host has no
// GPU and android-all's EGLImpl is native, and Robolectric never loads javax.* classes through its sandbox, so
// this copy on the test class path answers instead. getEGL() is a display-less EGL10: every call fails (false /
// null), and no config is reported (eglGetConfigs leaves the count at 0), as on a device without EGL.
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
            new Class<?>[]{EGL10.class}, (proxy, method, args) -> method.getReturnType() == boolean.class ? false
                    : method.getReturnType() == int.class ? EGL10.EGL_BAD_DISPLAY : null);

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
