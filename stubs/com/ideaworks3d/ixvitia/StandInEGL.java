// Stand-in for the GL renderer's EGL, which has no implementation under Robolectric. It keeps
// displays, configs, contexts and surfaces as objects and tracks the current context and draw
// surface and which surfaces are live; it draws nothing. A window that is not a live Surface,
// SurfaceHolder or SurfaceTexture gives EGL_NO_SURFACE and EGL_BAD_NATIVE_WINDOW.
package com.ideaworks3d.ixvitia;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

import java.util.HashSet;
import java.util.Set;

/**
 * Hands out one shared display and new, empty config, context and surface objects on each request.
 * Only window surfaces are kept in a set, so swapping and destroying succeed just for surfaces
 * made here and not yet destroyed.
 */
public class StandInEGL implements EGL10
{
    private final EGLDisplay m_Display = new EGLDisplay() {};
    private EGLDisplay m_CurrentDisplay = EGL_NO_DISPLAY;
    private EGLContext m_CurrentContext = EGL_NO_CONTEXT;
    private EGLSurface m_CurrentDraw = EGL_NO_SURFACE;
    private EGLSurface m_CurrentRead = EGL_NO_SURFACE;
    private int m_Error = EGL_SUCCESS;
    private final Set<EGLSurface> m_Surfaces = new HashSet<>();

    public EGLDisplay eglGetDisplay(Object native_display) { return m_Display; }

    public boolean eglInitialize(EGLDisplay display, int[] major_minor)
    {
        if (major_minor != null) {
            major_minor[0] = 1;
            major_minor[1] = 4;
        }
        return true;
    }

    public boolean eglChooseConfig(EGLDisplay display, int[] attrib_list, EGLConfig[] configs, int config_size, int[] num_config)
    {
        if (configs != null && config_size > 0) {
            // Unlike real EGL, the attribute list is ignored and one config is always reported,
            // filling only the first slot.
            configs[0] = new EGLConfig() {};
        }
        num_config[0] = 1;
        return true;
    }

    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share_context, int[] attrib_list)
    {
        // getGL gives null here, where Android's context gives a GL object.
        return new EGLContext() {
            public GL getGL() { return null; }
        };
    }

    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object native_window, int[] attrib_list)
    {
        boolean live = native_window instanceof SurfaceHolder
                || (native_window instanceof Surface && ((Surface) native_window).isValid())
                || (native_window instanceof SurfaceTexture && !((SurfaceTexture) native_window).isReleased());
        if (!live) {
            m_Error = EGL_BAD_NATIVE_WINDOW;
            return EGL_NO_SURFACE;
        }
        EGLSurface surface = new EGLSurface() {};
        m_Surfaces.add(surface);
        return surface;
    }

    /**
     * Takes any arguments without checking them and never fails, so even a destroyed surface can
     * be made current.
     */
    public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context)
    {
        m_CurrentDisplay = display;
        m_CurrentDraw = draw;
        m_CurrentRead = read;
        m_CurrentContext = context;
        return true;
    }

    public EGLContext eglGetCurrentContext() { return m_CurrentContext; }

    public EGLDisplay eglGetCurrentDisplay() { return m_CurrentDisplay; }

    public EGLSurface eglGetCurrentSurface(int readdraw) { return readdraw == EGL_READ ? m_CurrentRead : m_CurrentDraw; }

    public int eglGetError()
    {
        int error = m_Error;
        m_Error = EGL_SUCCESS;
        return error;
    }

    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) { return m_Surfaces.contains(surface); }

    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) { return true; }

    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) { return m_Surfaces.remove(surface); }

    public boolean eglTerminate(EGLDisplay display) { return true; }

    // Not called by the project: nothing to answer.
    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object native_pixmap) { return false; }
    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attrib_list) { return EGL_NO_SURFACE; }
    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object native_pixmap, int[] attrib_list) { return EGL_NO_SURFACE; }
    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) { return false; }
    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int config_size, int[] num_config) { return false; }
    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) { return false; }
    public String eglQueryString(EGLDisplay display, int name) { return null; }
    public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) { return false; }
    public boolean eglReleaseThread() { return true; }
    public boolean eglWaitGL() { return true; }
    public boolean eglWaitNative(int engine, Object bindTarget) { return true; }
}
