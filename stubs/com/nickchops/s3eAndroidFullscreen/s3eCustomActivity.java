// Stand-in for the full-screen extension's activity (another extension, not served): it keeps the
// game full screen on top of the engine's loader activity.
package com.nickchops.s3eAndroidFullscreen;

import android.os.Bundle;
import android.view.WindowManager;

import com.ideaworks3d.ixvitia.LoaderActivity;

public class s3eCustomActivity extends LoaderActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }
}
