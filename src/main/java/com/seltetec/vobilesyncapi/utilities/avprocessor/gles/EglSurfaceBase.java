/*
 * Holds one EGL surface made through an EglCore and forwards make-current, swap and release calls
 * to that core. The surface starts as EGL_NO_SURFACE, and createSurface refuses to create a second
 * one until releaseSurface resets it. A failed buffer swap is logged and reported in the return
 * value, not thrown.
 */
package com.seltetec.vobilesyncapi.utilities.avprocessor.gles;

import android.annotation.TargetApi;
import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.util.Log;

@TargetApi(17)
class EglSurfaceBase {
    protected EglSurfaceBase(EglCore eglCore) {
        this.eglCore = eglCore;
    }

    public void createSurface(Object surface) {
        if (eglSurface != EGL14.EGL_NO_SURFACE)
            throw new IllegalStateException("surface already created");
        eglSurface = eglCore.createWindowSurface(surface);
    }

    public void releaseSurface() {
        eglCore.releaseSurface(eglSurface);
        eglSurface = EGL14.EGL_NO_SURFACE;
    }

    public void makeCurrent() {
        eglCore.makeCurrent(eglSurface);
    }

    public boolean swapBuffers2() {
        boolean result = eglCore.swapBuffers(eglSurface);
        if (!result)
            Log.d("EglSurfaceBase", "WARNING: swapBuffers() failed");
        return result;
    }

    private EglCore eglCore;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
}
