// Stand-in for Google Cast's receiver device (no Cast receiver is here): the device that a cast
// route carries in its extras.
package com.google.android.gms.cast;

import android.os.Bundle;

import java.io.Serializable;

public class CastDevice implements Serializable
{
    private static final String EXTRA_CAST_DEVICE = "com.google.android.gms.cast.EXTRA_CAST_DEVICE";
    private final String mFriendlyName;

    public CastDevice(String friendlyName)
    {
        mFriendlyName = friendlyName;
    }

    public String getFriendlyName()
    {
        return mFriendlyName;
    }

    public static CastDevice getFromBundle(Bundle extras)
    {
        return extras == null ? null : (CastDevice) extras.getSerializable(EXTRA_CAST_DEVICE);
    }

    public void putInBundle(Bundle extras)
    {
        extras.putSerializable(EXTRA_CAST_DEVICE, this);
    }
}
