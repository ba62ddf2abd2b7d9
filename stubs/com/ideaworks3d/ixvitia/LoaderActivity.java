// Stand-in for the native engine's Java loader activity (the engine itself is not here): it shows
// the engine's view, sets up its GL and answers the engine's thread, with only what the project calls.
package com.ideaworks3d.ixvitia;

import android.app.Activity;
import android.os.Bundle;

public class LoaderActivity extends Activity
{
    public static LoaderActivity m_Activity;
    public LoaderView m_View;
    private LoaderThread m_Thread;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        m_Activity = this;
        m_View = new LoaderView(this);
        setContentView(m_View);
        LoaderView.m_LoaderGL = new LoaderGL(m_View.getHolder());
        m_Thread = new LoaderThread();
    }

    public LoaderThread LoaderThread()
    {
        return m_Thread;
    }
}
