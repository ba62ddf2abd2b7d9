/*
 * Plays a video from a path or URL in a SurfaceView overlay added to the activity, with a spinner
 * view shown while it buffers. show inflates the layout "video_player" and registers for surface
 * callbacks. The MediaPlayer is created only in surfaceCreated, prepared asynchronously, and
 * started in onPrepared. Completion, a player error or a setup failure calls remove, which hides
 * the spinner, releases the player and detaches the layout. surfaceDestroyed releases only the
 * player. mWidth and mHeight hold the surface's fixed size; later player-reported sizes replace it
 * only when allowResize was set.
 */
package com.ixvitia.studio.android.gamezone;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * This class handles the playing of videos using the native android APIs
 */
public class VideoPlayer implements
    MediaPlayer.OnBufferingUpdateListener,
    MediaPlayer.OnCompletionListener,
    MediaPlayer.OnErrorListener,
    MediaPlayer.OnInfoListener,
    MediaPlayer.OnPreparedListener,
    MediaPlayer.OnVideoSizeChangedListener,
    SurfaceHolder.Callback
{
    // CONSTANTS
	private static final String TAG = "VideoPlayer";
    
    // MEMBERS
	private Context mContext = null;
	private Activity mActivity = null;
	/**
	 * When false, only the first positive size is applied and later size reports from the player
	 * are ignored.
	 */
	private boolean mAllowResize = false;
	private int mHeight = 0;
	private MediaPlayer mMediaPlayer = null;
	/**
	 * Data source read in surfaceCreated, which may run after show returns.
	 */
	private String mPath = "";
	private View mSpinnerLayout = null;
	private SurfaceHolder mSurfaceHolder = null;
	private SurfaceView mSurfaceView = null;
	private RelativeLayout mVideoLayout = null;
	private int mWidth = 0;

    /**
     * Constructor
     */
    public VideoPlayer(Activity activity)
    {
        Log.v(TAG, "VideoPlayer called");
        mActivity = activity;
        mContext = mActivity;
    }
    
    public int getHeight()
    {
    	return mHeight;
    }
    
    public int getWidth()
    {
    	return mWidth;
    }
    
    /**
     * Pauses only a player that is playing.
     */
    public void pause()
    {
        Log.v(TAG, "pause called");
    	if(mMediaPlayer != null && mMediaPlayer.isPlaying() == true)
    	{
    		mMediaPlayer.pause();
    	}
    }
    
    /**
     * Also reached from onPrepared, which is where playback first starts after prepareAsync.
     */
    public void play()
    {
        Log.v(TAG, "play called");
    	if(mMediaPlayer != null)
    	{
    		mMediaPlayer.start();
    	}
    }
    
    /**
     * Each step checks for null, so remove can run more than once, for example from both onError
     * and surfaceCreated's failure path.
     */
    public void remove()
    {
    	removeSpinner();
        destroyMediaPlayer();
        destroyViewLayout();
    }

    /**
     * These are translations from the layout's laid-out position, so x and y are offsets relative
     * to where addContentView placed it.
     */
    public void setPosition(int x, int y)
    {
    	if(mVideoLayout != null)
    	{
    		mVideoLayout.setTranslationX(x);
    		mVideoLayout.setTranslationY(y);
    	}
    }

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

    public void show(String path, int width, int height, int x, int y, boolean allowResize)
    {
        Log.v(TAG, "show called");
        if(mActivity != null)
        {
        	// Only one video at a time: while a layout is attached, further show calls are
        	// ignored.
        	if(mVideoLayout == null)
        	{
        		// Clearing the old size lets onVideoSizeChanged accept the requested size below
        		// even when resizing is not allowed.
        		mAllowResize = false;
        		mHeight = 0;
        		mPath = "";
            	mWidth = 0;
        		mAllowResize = allowResize;
            	mPath = path;
        		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        		mVideoLayout = (RelativeLayout) inflater.inflate(getResId("layout", "video_player"), null);
                mSurfaceView = mVideoLayout.findViewById(getResId("id", "surface_view"));
                mSurfaceView.setZOrderMediaOverlay(true);
                mSpinnerLayout = mVideoLayout.findViewById(getResId("id", "spinner"));
                mActivity.addContentView(mVideoLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                mSurfaceHolder = mSurfaceView.getHolder();
                setPosition(x, y);
                mSurfaceHolder.addCallback(this);
                mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                
                // Applies the requested size through the same rule the player's size reports use.
                // That method ignores its player argument, which may still be null here.
                onVideoSizeChanged(mMediaPlayer, width, height);
        	}
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent)
    {
        Log.v(TAG, "onBufferingUpdate called " + percent);
        // Buffering progress of 100 percent hides the spinner; onInfo can show it again on a later
        // buffering start.
        if(percent == 100)
        {
    		removeSpinner();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer)
    {
        Log.v(TAG, "onCompletion called");
        remove();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra)
    {
    	Log.e(TAG, "onError called " + what + "::" + extra);
    	remove();
    	return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra)
    {
        Log.v(TAG, "onInfo called " + what + "::" + extra);
        
        if(MediaPlayer.MEDIA_INFO_BUFFERING_START == what)
        {
        	showSpinner();
        }
        else if(MediaPlayer.MEDIA_INFO_BUFFERING_END == what)
        {
        	removeSpinner();
        }
        
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer)
    {
        Log.v(TAG, "onPrepared called");
        play();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height)
    {
        Log.v(TAG, "onVideoSizeChanged called");
        // Example: allowResize false after show(…, 640, 360, …) keeps 640x360 when the player
        // reports 1280x720. If show passed 0x0, the first positive report is applied instead.
        // Sizes of zero or below are never applied.
        if(mAllowResize == true || mWidth == 0 || mHeight == 0)
        {
	        if(width > 0 && height > 0)
	        {
	        	mHeight = height;
	        	mWidth = width;
	        	mSurfaceHolder.setFixedSize(mWidth, mHeight);
	        }
		}
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int w, int h)
    {
    	Log.v(TAG, "surfaceChanged called");
    	if(mMediaPlayer != null)
    	{
    		// Reattaches the player to the holder whenever the surface changes format or size.
    		mMediaPlayer.setDisplay(surfaceHolder);
    	}
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder)
    {
        Log.v(TAG, "surfaceCreated called");
        try
        {
        	showSpinner();
            // The player is built only once a surface exists. prepareAsync returns at once and
            // playback starts from onPrepared.
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(mPath);
            mMediaPlayer.setDisplay(mSurfaceHolder);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnBufferingUpdateListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setOnInfoListener(this);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnVideoSizeChangedListener(this);
            mMediaPlayer.prepareAsync();
        }
        catch(Exception e)
        {
        	// As with a player error, a failure removes the player, the layout and the spinner.
        	Log.e(TAG , "Error: " + e.getMessage(), e);
        	// Reached if any setup step throws, for example when the data source cannot be set.
        	remove();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder)
    {
    	Log.v(TAG, "surfaceDestroyed called");
    	// Only the player goes; the layout stays attached. A later surfaceCreated would build a
    	// fresh player from mPath.
    	destroyMediaPlayer();
    }

    /**
     * Destroys the media player.
     */
    private void destroyMediaPlayer()
    {
    	Log.v(TAG, "destroyMediaPlayer called");
    	if(mMediaPlayer != null)
        {
    		// Stops the player only while it is playing, then always releases it.
    		if(mMediaPlayer.isPlaying())
    		{
    			mMediaPlayer.stop();
    		}
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Destroys the view layout.
     */
    private void destroyViewLayout()
    {
    	Log.v(TAG, "destroyViewLayout called");
    	if(mVideoLayout != null)
    	{
    		// The parent is the container that addContentView attached the layout to in show.
    		ViewGroup parent = (ViewGroup) mVideoLayout.getParent();
    		parent.removeView(mVideoLayout);
    		mVideoLayout = null;
    	}
    }
    
    /**
     * Remove the spinner layout.
     */
    private void removeSpinner()
    {
    	Log.v(TAG, "removeSpinner called");
    	if(mSpinnerLayout != null)
    	{
    		// GONE rather than hidden, so the spinner also stops taking up layout space.
    		mSpinnerLayout.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Show the spinner layout.
     */
    private void showSpinner()
    {
    	Log.v(TAG, "showSpinner called");
    	if(mSpinnerLayout != null)
    	{
    		mSpinnerLayout.setVisibility(View.VISIBLE);
    	}
    }
}
