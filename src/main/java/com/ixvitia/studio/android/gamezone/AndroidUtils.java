package com.ixvitia.studio.android.gamezone;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.util.List;

/**
 * This is a util class that offers several functions dealing with the Android system.
 */
public class AndroidUtils 
{
    // MEMBERS
    private Context mContext = null;

    /**
     * Constructor
     */
    public AndroidUtils(Context context) 
    {
        mContext = context;
    }

    /**
     * Check if an application is installed to handle specific url
     */
    public boolean isApplicationInstalled(String url) 
    {
        // True when at least one activity resolves a VIEW intent for this URL.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        PackageManager manager = mContext.getPackageManager();
        List<ResolveInfo> info = manager.queryIntentActivities(intent, 0);

        return info.size() > 0;
    }

    /**
     * Returns true if the device is connected to the internet.
     */
    public boolean isConnection()
    {
        // Any exception while querying the network is reported as not connected.
        boolean connected = false;
        try
        {
            ConnectivityManager conMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
            // With no active network the result is null, which also reports false.
            if(networkInfo != null)
            {
                connected = networkInfo.isConnected();
            }
        }
        catch (Exception e)
        {

        }

        return connected;
    }

    /**
     * Returns true if its a small screen.
     */
    public boolean isSmallScreen()
    {
        // screenLayout packs several fields, so the mask isolates the size bits before comparing.
        return (mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL;
    }

    /**
     * Returns true if its a tablet screen.
     */
    public boolean isTablet()
    {
        // Both large and xlarge layouts count as tablets.
        boolean isXLarge = (mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        boolean isLarge = (mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;

        return (isXLarge || isLarge);
    }

    /**
     * Open a URL with the default application. Also checks to see if a network connection is available before attempting.
     */
    public boolean openURL(String url)
    {
        boolean canOpen = true;

        // Only URLs starting with "http" (which includes https) need a connection; other schemes
        // are launched without the check. Returns false without launching when offline.
        if (url.startsWith("http"))
        {
            if (!isConnection())
            {
                canOpen = false;
            }
        }

        if (canOpen)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            mContext.startActivity(intent);
        }

        return canOpen;
    }
}
