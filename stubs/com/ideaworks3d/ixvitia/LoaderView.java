// Stand-in for the native engine's view: the surface the engine draws on, and the engine's GL.
package com.ideaworks3d.ixvitia;

import android.content.Context;
import android.view.SurfaceView;

public class LoaderView extends SurfaceView
{
    public static LoaderGL m_LoaderGL;

    public LoaderView(Context context)
    {
        super(context);
    }
}
