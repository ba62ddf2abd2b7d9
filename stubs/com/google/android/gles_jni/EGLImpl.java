// Stand-in for Android's EGL implementation class, part of the renderer stand-in. Under Robolectric
// the javax.microedition EGL classes load outside its sandbox, and EGLContext's static set-up builds
// an EGLImpl, whose native class set-up is missing there: so EGL10's constants (EGL_NO_DISPLAY,
// EGL_NO_SURFACE, ...) could not load. This empty class takes its place on the class path; nothing
// calls it. The engine's EGL is StandInEGL.
package com.google.android.gles_jni;

public class EGLImpl
{
}
