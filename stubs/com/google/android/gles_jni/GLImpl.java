// Stand-in for Android's GL implementation class, for the same reason as EGLImpl beside it: EGL10's
// EGL_NO_CONTEXT builds one, and its native class set-up is missing under Robolectric. Empty;
// nothing calls it.
package com.google.android.gles_jni;

public class GLImpl
{
}
