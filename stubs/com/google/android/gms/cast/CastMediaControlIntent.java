// Stand-in for Google Cast's route categories (no Cast receiver is here): the control category of
// the receivers that run an application.
package com.google.android.gms.cast;

public class CastMediaControlIntent
{
    public static String categoryForCast(String applicationId)
    {
        return "com.google.android.gms.cast.CATEGORY_CAST/" + applicationId;
    }
}
