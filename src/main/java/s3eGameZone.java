/*
 * Exposes a set of device helpers to native code, mostly by delegating to three helper objects.
 * The constructor builds those helpers around LoaderActivity.m_Activity, so that activity must
 * exist before construction. The remaining methods answer directly: the locale string, moving the
 * task to the background, and two fixed values.
 */
import android.app.Activity;

import com.ideaworks3d.ixvitia.LoaderActivity;
import com.ixvitia.studio.android.gamezone.AndroidUtils;
import com.ixvitia.studio.android.gamezone.SpinnerDialog;
import com.ixvitia.studio.android.gamezone.VideoPlayer;

import java.util.Locale;

class s3eGameZone {

    private AndroidUtils mAndroidUtils = null;
    private SpinnerDialog mSpinnerDialog = null;
    private VideoPlayer mVideoPlayer = null;

    // Constructor
    public s3eGameZone() {
        System.out.println("## s3eGameZone");
        LoaderActivity act = LoaderActivity.m_Activity;
        mAndroidUtils = new AndroidUtils(act);
        mSpinnerDialog = new SpinnerDialog(act);
        mVideoPlayer = new VideoPlayer(act);
    }

    public boolean s3eCheckDataConnection() {
        return mAndroidUtils.isConnection();
    }

    public boolean s3eIsApplicationInstalled(String scheme) {
        return mAndroidUtils.isApplicationInstalled(scheme + "://");
    }

    public boolean s3eIsSmallScreen() {
        return mAndroidUtils.isSmallScreen();
    }

    public boolean s3eIsTablet() {
        return mAndroidUtils.isTablet();
    }

    public boolean s3eLaunchURL(String url) {
        return mAndroidUtils.openURL(url);
    }

    public void s3eRemoveSpinner() {
        mSpinnerDialog.remove();
    }

    public void s3eRemoveVideo() {
        mVideoPlayer.remove();
    }

    public void s3eShowSpinner(int x, int y) {
        mSpinnerDialog.show(x, y, false);
    }

    public void s3eShowVideo(String path, int x, int y, int w, int h) {
        // The player takes size before position, so w and h are passed ahead of x and y.
        mVideoPlayer.show(path, w, h, x, y, false);
    }

    public void s3eSuspend() {
        Activity t_activity = LoaderActivity.m_Activity;
        if (t_activity != null) {
            t_activity.moveTaskToBack(true);
        }
    }

    public String s3eGetLanguageString() {
        // Locale.toString gives language and country joined by an underscore, such as "en_US".
        return Locale.getDefault().toString();
    }

    /**
     * Fixed answers that do not depend on the device.
     */
    public int s3eCameraAvailable() {
        return 1;
    }

    public int s3eGetNetworkAvailable() {
        return 0;
    }
}
