// Stand-in for the native engine's thread: it keeps whether the engine's sound runs, and logs it.
package com.ideaworks3d.ixvitia;

import android.util.Log;

public class LoaderThread
{
    private boolean m_SoundRunning = true;

    public void soundStop()
    {
        setSoundRunning(false);
    }

    public void soundStart()
    {
        setSoundRunning(true);
    }

    private void setSoundRunning(boolean running)
    {
        m_SoundRunning = running;
        Log.i("LoaderThread", "sound running: " + m_SoundRunning);
    }
}
