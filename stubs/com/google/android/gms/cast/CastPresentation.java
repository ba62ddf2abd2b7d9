// Stand-in for Google Cast's presentation (no Cast receiver is here): a Presentation on the remote
// display.
package com.google.android.gms.cast;

import android.app.Presentation;
import android.content.Context;
import android.view.Display;

public class CastPresentation extends Presentation
{
    public CastPresentation(Context serviceContext, Display display)
    {
        super(serviceContext, display);
    }
}
