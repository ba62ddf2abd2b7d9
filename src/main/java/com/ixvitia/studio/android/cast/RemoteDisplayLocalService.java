/*
 * Renders GL output onto a Cast remote display by reusing the EGL display, first config and
 * context of LoaderView.m_LoaderGL and creating a second window surface on a TextureView inside a
 * CastPresentation. The service creates or dismisses that presentation when the Cast framework
 * calls onCreatePresentation and onDismissPresentation, and forwards beginScene and endScene to
 * it. Callers must call beginScene before drawing a remote frame and endScene after it: beginScene
 * makes the remote surface current, and endScene swaps it and makes the loader's main surface
 * current again. Both do nothing until the TextureView has supplied its SurfaceTexture. If the
 * surface is destroyed mid-scene, its destruction is deferred to endScene. A failure to create the
 * window surface is reported through native_errorCallback.
 */
package com.ixvitia.studio.android.cast;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.TextureView;
import android.view.WindowManager;

import com.google.android.gms.cast.CastPresentation;
import com.google.android.gms.cast.CastRemoteDisplayLocalService;
import com.ideaworks3d.ixvitia.LoaderGL;
import com.ideaworks3d.ixvitia.LoaderView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Cast remote display service which renders the application's GL output onto a
 * secondary display using the Google Cast APIs.
 */
public class RemoteDisplayLocalService extends CastRemoteDisplayLocalService {
    private static final String TAG = "RemoteDisplayLocalService";

    /**
     * The one live presentation, or null when none is shown; each public forwarding method checks
     * it and only logs when it is null.
     */
    private MyCastPresentation mPresentation;

    // Values of error
    public static final int S3E_GOOGLECAST_ERROR_NONE                       = 0;
    /**
     * Error codes for native_errorCallback; in this class only
     * S3E_GOOGLECAST_ERROR_GLCONTEXT_FAILURE is ever sent.
     */
    public static final int S3E_GOOGLECAST_ERROR_CONNECT                    = 1;
    public static final int S3E_GOOGLECAST_ERROR_DEVICE_OFFLINE             = 2;
    public static final int S3E_GOOGLECAST_ERROR_DEVICE_TIMEOUT             = 3;
    public static final int S3E_GOOGLECAST_ERROR_LAUNCH_APPLICATION         = 4;
    public static final int S3E_GOOGLECAST_ERROR_APPLICATION_NOT_RUNNING    = 5;
    public static final int S3E_GOOGLECAST_ERROR_GLCONTEXT_FAILURE          = 6;

    @Override
    public void onCreatePresentation(Display display) {
        Log.d(TAG, "s3eGoogleCastRD PresentationCallback::onCreatePresentation");
        createPresentation(display);
    }

    @Override
    public void onDismissPresentation() {
        Log.d(TAG, "s3eGoogleCastRD PresentationCallback::onDismissPresentation");
        dismissPresentation();
    }

    /**
     * Can be called repeatedly: after the first call the field is null and nothing happens.
     */
    private void dismissPresentation() {
        if (mPresentation != null) {
            mPresentation.dismiss();
            mPresentation = null;
        }
    }

    /**
     * Any earlier presentation is dismissed first, so at most one is held. If show() fails because
     * the display was removed, the new presentation is dropped again and mPresentation ends up
     * null.
     */
    private void createPresentation(Display display) {
        dismissPresentation();
        mPresentation = new MyCastPresentation(this, display);
        try {
            mPresentation.show();
        } catch (WindowManager.InvalidDisplayException ex) {
            Log.e(TAG, "Unable to show presentation, display was removed.", ex);
            dismissPresentation();
        }
    }

    // JNI callbacks
    public static native void native_errorCallback(int err);

    /**
     * Only checks for a presentation; the presentation's own setRemoteDisplayTextureId does
     * nothing with the id.
     */
    public void setRemoteDisplayTextureId(int id)
    {
        if(mPresentation != null) {
            mPresentation.setRemoteDisplayTextureId(id);
        } else  {
            Log.e(TAG ,"setRemoteDisplayTextureId error - mPresentation null");
        }
    }

    public void beginScene()
    {
        if(mPresentation != null) {
            mPresentation.beginScene();
        } else {
            Log.e(TAG ,"beginScene error - mPresentation null");
        }
    }

    public void endScene()
    {
        if(mPresentation != null) {
            mPresentation.endScene();
        } else {
            Log.e(TAG ,"endScene error - mPresentation null");
        }
    }

    /**
     * Owns the remote EGL window surface. Its state moves from surface available, through scene
     * active, to destroyed, with destruction postponed while a scene is active.
     */
    private class MyCastPresentation extends CastPresentation implements TextureView.SurfaceTextureListener{

        private TextureView m_textureView;
        private EGL10 m_Egl;
        private EGLDisplay m_EglDisplay;
        private EGLConfig m_EglConfig;
        private EGLContext m_EglContext;
        private EGLSurface m_EglSurfaceRemote;
        private final String TAG = "MyCastPresentation";
        /**
         * A non-null value means the remote surface may be used; beginScene and endScene test it
         * before any EGL call.
         */
        private SurfaceTexture m_SurfaceTexture = null;

        /**
         * True between beginScene and endScene. It decides whether onSurfaceTextureDestroyed
         * destroys the surface at once or defers that.
         */
        private boolean m_SceneActive = false;
        /**
         * Set when the TextureView destroyed its surface during a scene, so that endScene does the
         * destruction and the release.
         */
        private boolean m_DestroySurface = false;

        private Context m_Context;

        public MyCastPresentation(Context serviceContext, Display display) {
            super(serviceContext, display);
            m_Context = serviceContext;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The presentation registers itself as listener, so the SurfaceTexture callbacks below
            // drive surface creation and destruction.
            m_textureView = new TextureView(m_Context);
            m_textureView.setSurfaceTextureListener(this);
            setContentView(m_textureView);
        }

        public void setRemoteDisplayTextureId(int id) {
            // do nothing
        }

        // SurfaceTextureListener implementation
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            Log.d(TAG, "MyCastPresentation::onSurfaceTextureAvailable thread: " + Thread.currentThread().getId());
            m_SurfaceTexture = surface;

            // Borrows the loader's EGL objects instead of creating its own. Drawing to the remote
            // surface therefore uses the same context, and the same GL objects, as the main
            // surface.
            LoaderGL gl = LoaderView.m_LoaderGL;
            m_Egl = gl.m_Egl;
            m_EglDisplay = gl.m_EglDisplay;
            m_EglConfig = gl.m_EglConfigs[0];
            m_EglContext = gl.m_EglContext;

            if (m_EglDisplay == EGL10.EGL_NO_DISPLAY)
            {
                throw new RuntimeException("m_EglDisplay invalid " + GLUtils.getEGLErrorString(m_Egl.eglGetError()));
            }

            // Create a window surface on the remote display's texture
            m_EglSurfaceRemote = m_Egl.eglCreateWindowSurface(m_EglDisplay, m_EglConfig, m_SurfaceTexture, null);
            // On failure the native side is told first. EGL_BAD_NATIVE_WINDOW is only logged,
            // while any other EGL error throws.
            if(m_EglSurfaceRemote == null || m_EglSurfaceRemote == EGL10.EGL_NO_SURFACE)
            {
                RemoteDisplayLocalService.native_errorCallback(S3E_GOOGLECAST_ERROR_GLCONTEXT_FAILURE);
                int error = m_Egl.eglGetError();
                if (error != EGL10.EGL_BAD_NATIVE_WINDOW)
                {
                    throw new RuntimeException("createWindowSurface failed " + GLUtils.getEGLErrorString(error));
                }
                Log.e(TAG, "createWindowSurface returned EGL_BAD_NATIVE_WINDOW.");
            }

        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            // ignored
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {

          // Under the TextureView contract, returning true lets the TextureView release the
          // SurfaceTexture. Returning false during a scene leaves that release to endScene.
          if(!m_SceneActive)
          {
              m_Egl.eglDestroySurface(m_EglDisplay, m_EglSurfaceRemote);
              m_SurfaceTexture = null;
          }
          else
          {
              // A scene is still being rendered, so delay destruction of the
              // remote surface until the scene completes.
              m_DestroySurface = true;
          }

          return !m_SceneActive;

        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface){
            // ignored
        }

        public void beginScene() {

            if(m_SurfaceTexture != null) {

                // The flag is set before switching surfaces so that a destroy callback from here
                // on is deferred. The bind to framebuffer 0 then targets the remote surface's own
                // framebuffer rather than any framebuffer object left bound.
                m_SceneActive = true;

                // Select target frame buffer as remote surface rather than default frame buffer
                _setEglContext(m_EglDisplay, m_EglSurfaceRemote, m_EglContext);
                // Bind the default frame buffer of the now current surface
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            }

        }

        public void endScene() {

            // Ends the frame only if beginScene could have run: swap the remote buffers, make the
            // loader's main surface current again, then clear the scene flag.
            if(m_SurfaceTexture != null) {

                // Swap remote buffer to display
                m_Egl.eglSwapBuffers(m_EglDisplay, m_EglSurfaceRemote);

                // Switch back to main frame buffer
                _setEglContext(m_EglDisplay, LoaderView.m_LoaderGL.m_EglSurface, m_EglContext);

                // End remote rendering
                m_SceneActive = false;

                // Destruction of remote surface originally requested in onSurfaceTextureDestroyed
                if(m_DestroySurface)
                {
                    // Deferred destruction: onSurfaceTextureDestroyed returned false here, so this
                    // code also releases the SurfaceTexture itself.
                    m_Egl.eglDestroySurface(m_EglDisplay, m_EglSurfaceRemote);
                    m_SurfaceTexture.release();
                    m_SurfaceTexture = null;
                    m_DestroySurface = false;
                }
            }
        }

        /**
         * Skips eglMakeCurrent when the context and draw surface are already current, to avoid a
         * redundant switch; a failed switch throws with the EGL error string.
         */
        private void _setEglContext(EGLDisplay display, EGLSurface surface, EGLContext context)
        {
            // only if the context is changing
            if (context.equals(m_Egl.eglGetCurrentContext()) && surface.equals(m_Egl.eglGetCurrentSurface(EGL10.EGL_DRAW))) {
                return;
            }

            if (!m_Egl.eglMakeCurrent(display, surface, surface, context)) {
                throw new RuntimeException("RD: eglMakeCurrent failed " + GLUtils.getEGLErrorString(m_Egl.eglGetError()));
            }
        }
    };
}
