/*
 * Binds an EglSurfaceBase to an Android Surface when built. release frees the EGL surface and
 * drops the reference to the Surface without releasing the Surface itself.
 */
package com.seltetec.vobilesyncapi.utilities.avprocessor.gles;

import android.view.Surface;

public final class EglWindowSurface extends EglSurfaceBase {

    public EglWindowSurface(EglCore eglCore, Surface surface) {
        super(eglCore);
        super.createSurface(surface);
        this.surface = surface;
    }

    public void release() {
        super.releaseSurface();
        if (surface != null) {
            surface = null;
        }
    }

    private Surface surface;
}
