/*
 * An EGL context that shares objects with the context current on the building thread. It must be
 * built on that thread while that context is current; then another thread calls makeCurrent before
 * drawing and doneCurrent afterwards. The display, context and surface are fixed at construction
 * and reused by every makeCurrent.
 */
package com.selratra.summer_selfie_party;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

/**
 * An EGL context that shares textures with the one current on the thread that makes it (Unity's
 * render thread), so that another thread can draw Unity's frames.
 */
public class SharedContext {
    private final EGLDisplay display;
    private final EGLContext context;
    private final EGLSurface surface;

    public SharedContext() {
        display = EGL14.eglGetCurrentDisplay();
        int[] configAttributes = {
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        // Takes the first config that supports OpenGL ES 2 and pbuffer surfaces; the pbuffer
        // support is needed for the surface made below.
        EGL14.eglChooseConfig(display, configAttributes, 0, configs, 0, 1, new int[1], 0);
        int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        // Passing the current context as the share context is what lets this context use its
        // textures.
        context = EGL14.eglCreateContext(display, configs[0], EGL14.eglGetCurrentContext(),
                contextAttributes, 0);
        // eglMakeCurrent needs a surface to bind, and a 1x1 pbuffer is the smallest that satisfies
        // it.
        int[] surfaceAttributes = {EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE};
        surface = EGL14.eglCreatePbufferSurface(display, configs[0], surfaceAttributes, 0);
    }

    public void makeCurrent() {
        EGL14.eglMakeCurrent(display, surface, surface, context);
    }

    public void doneCurrent() {
        // Unbinds the context from this thread, since an EGL context can be current on only one
        // thread at a time.
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE,
                EGL14.EGL_NO_CONTEXT);
    }
}
