/*
 * Shows a touch-transparent, non-focusable spinner dialog whose centre sits on a given point. The
 * layout "spinner" and the style "spinner_eltelor_style" are looked up by name at run time. show
 * builds and shows the dialog only when none exists and stores the point. The actual placement
 * happens in onShow, after showing, from the decor view's size. remove dismisses the dialog and
 * clears it so that a later show builds a fresh one.
 */
package com.ixvitia.studio.android.gamezone;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

/**
 * This class is used to show a Spinner dialog centred at any position.
 */
public class SpinnerDialog implements DialogInterface.OnShowListener
{
    // CONSTANTS
    private static final String TAG = "SpinnerDialog";

    // MEMBERS
    private Context mContext = null;
    private Dialog mDialog = null;
    private View mSpinnerLayout = null;
    /**
     * Centre point saved by show and read in onShow to place the window.
     */
    private int mX = 0;
    private int mY = 0;

    /**
     * Constructor
     */
    public SpinnerDialog(Context context)
    {
        Log.v(TAG, "SpinnerDialog called");
        mContext = context;
    }

    public void remove()
    {
        Log.v(TAG, "remove called");
        if(mDialog != null)
        {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * Returns 0 when the name does not resolve, since getIdentifier gives 0 then, and also when
     * one of the caught exceptions occurs.
     */
    public int getResId(String resType, String resName)
    {
        int id = 0;

        try
        {
            id = mContext.getResources().getIdentifier(resName, resType, mContext.getPackageName());
        }
        catch (IllegalArgumentException e)
        {
            // ID not found for the resource name provided.
            e.printStackTrace();
        }
        catch (SecurityException e)
        {
            // Prevented access to the resource name because of security.
            e.printStackTrace();
        }

        return id;
    }

    public void show(int x, int y, boolean cancelable)
    {
        Log.v(TAG, "show called");
        // A second show while a dialog exists does nothing, so its x, y and cancelable are ignored
        // until remove is called.
        if(mDialog == null)
        {
            mX = x;
            mY = y;
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mSpinnerLayout = inflater.inflate(getResId("layout", "spinner"), null);
            mDialog = new Dialog(mContext, getResId("style", "spinner_eltelor_style"));
            mDialog.addContentView(mSpinnerLayout, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
            mDialog.setCancelable(cancelable);
            mDialog.setOnShowListener(this);
            // Not touchable and not focusable with a non-modal window, so touches and key focus
            // stay with the activity beneath the spinner.
            mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            mDialog.show();
        }
    }

    @Override
    public void onShow(DialogInterface dialogInterface)
    {
        Log.v(TAG, "onShow called");
        if(mDialog != null)
        {
            // Position the window from the top left corner...
            WindowManager.LayoutParams windowParams = mDialog.getWindow().getAttributes();
            windowParams.gravity = Gravity.TOP | Gravity.LEFT;
            // ...so that it is centred on (mX, mY)
            int width = mDialog.getWindow().getDecorView().getWidth();
            int height = mDialog.getWindow().getDecorView().getHeight();
            // The left/top gravity makes x and y the window's top-left corner. Example: with
            // centre (400, 300) and a 100x60 decor view, the corner is (350, 270).
            windowParams.x = mX - (width / 2);
            windowParams.y = mY - (height / 2);
            mDialog.getWindow().setAttributes(windowParams);
        }
    }
}
