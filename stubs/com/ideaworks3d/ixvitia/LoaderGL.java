// Stand-in for the native engine's GL set-up: a display, its configs, a context and the main window
// surface on the engine's view, made current. EGL comes from the renderer stand-in, StandInEGL.
package com.ideaworks3d.ixvitia;

import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class LoaderGL
{
    public EGL10 m_Egl = new StandInEGL();
    public EGLDisplay m_EglDisplay;
    public EGLConfig[] m_EglConfigs = new EGLConfig[1];
    public EGLContext m_EglContext;
    public EGLSurface m_EglSurface;

    public LoaderGL(SurfaceHolder holder)
    {
        m_EglDisplay = m_Egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        m_Egl.eglInitialize(m_EglDisplay, new int[2]);
        m_Egl.eglChooseConfig(m_EglDisplay, new int[] { EGL10.EGL_NONE }, m_EglConfigs, 1, new int[1]);
        m_EglContext = m_Egl.eglCreateContext(m_EglDisplay, m_EglConfigs[0], EGL10.EGL_NO_CONTEXT, null);
        m_EglSurface = m_Egl.eglCreateWindowSurface(m_EglDisplay, m_EglConfigs[0], holder, null);
        m_Egl.eglMakeCurrent(m_EglDisplay, m_EglSurface, m_EglSurface, m_EglContext);
    }
}
