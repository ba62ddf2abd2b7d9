// Stand-in for the Localytics analytics service's session (not served, and no server is called).
// It keeps what the service would be sent: while the session is open and not opted out, its opening
// and closing, tagged screens, tagged events with their attributes and the customer's name, id and
// e-mail are queued; upload() logs the queue with the session's key, as what would be sent, and
// empties it.
package com.localytics.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LocalyticsSession
{
    private static final String TAG = "LocalyticsSession";
    private final String mKey;
    private final List<String> mQueue = new ArrayList<>();
    private boolean mOpen = false;
    private boolean mOptedOut = false;

    public LocalyticsSession(Context context, String key)
    {
        mKey = key;
    }

    public void open()
    {
        mOpen = true;
        queue("open");
    }

    public void close()
    {
        queue("close");
        mOpen = false;
    }

    public void tagScreen(String name)
    {
        queue("screen " + name);
    }

    public void tagEvent(String name)
    {
        queue("event " + name);
    }

    public void tagEvent(String name, Map<String, String> attributes)
    {
        queue("event " + name + " " + attributes);
    }

    public void upload()
    {
        Log.i(TAG, "upload for " + mKey + ": " + mQueue);
        mQueue.clear();
    }

    public void setOptOut(boolean optOut)
    {
        mOptedOut = optOut;
    }

    public void setCustomerName(String name)
    {
        queue("customer name " + name);
    }

    public void setCustomerId(String id)
    {
        queue("customer id " + id);
    }

    public void setCustomerEmail(String email)
    {
        queue("customer email " + email);
    }

    private void queue(String item)
    {
        if (mOpen && !mOptedOut) {
            mQueue.add(item);
        }
    }
}
