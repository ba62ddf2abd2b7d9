/*
 * Exercises the s3eGameZone extension against a started Main activity under Robolectric, with one
 * behaviour per test. Each test gets a fresh activity and extension object from start(). Helpers
 * play the host: they fake the active network, find views by resource name and drain the main
 * looper so posted UI work has run before an assertion. The video tests share
 * showVideoOnItsSurface, which registers the playable file, captures the MediaPlayer the extension
 * builds into the player field and fires the surface callbacks that lead to playback.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.eltelor.scrabbleblitz2.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class GameZoneTest
{
    /**
     * The only path given media info in showVideoOnItsSurface; any other path has none, which the
     * missing-file case relies on.
     */
    private static final String VIDEO = "/sdcard/intro.mp4";
    private Main main;
    private s3eGameZone zone;
    /**
     * Set by the create listener, so it holds the last MediaPlayer constructed and stays null
     * until a video test shows a video.
     */
    private MediaPlayer player;

    @Before
    public void start()
    {
        // setup() runs the activity through its create, start and resume callbacks before the
        // extension object is built, and a new activity per test keeps shadow state such as
        // started intents apart.
        main = Robolectric.buildActivity(Main.class).setup().get();
        zone = new s3eGameZone();
    }

    private void setOnline(boolean online)
    {
        // A null active network stands for no connection, while the online case is a connected
        // Wi-Fi network.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(online
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
    }

    private View view(String name)
    {
        // Looks the id up by name at run time, so the tests need no generated R class.
        return main.findViewById(main.getResources().getIdentifier(name, "id", main.getPackageName()));
    }

    private void idle()
    {
        // Runs every task queued on the main looper, so work posted to the UI thread has happened
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dataConnectionFollowsTheActiveNetwork()
    {
        setOnline(true);
        assertTrue(zone.s3eCheckDataConnection());
        setOnline(false);
        assertFalse(zone.s3eCheckDataConnection());
        // Offline, the network-available query answers the int 0.
        assertEquals(0, zone.s3eGetNetworkAvailable());
    }

    @Test
    public void applicationIsInstalledOnlyWhenAnActivityResolvesItsScheme()
    {
        // The intent registered below shows the lookup's shape, an ACTION_VIEW on the name
        // followed by ://; until it is registered nothing resolves and the answer is false.
        assertFalse(zone.s3eIsApplicationInstalled("chat"));
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "org.example.chat";
        handler.activityInfo.name = "org.example.chat.Open";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("chat://")), handler);
        assertTrue(zone.s3eIsApplicationInstalled("chat"));
    }

    @Test
    @Config(qualifiers = "small")
    public void smallScreenIsNoTablet()
    {
        // The small qualifier counts as a small screen and not a tablet.
        assertTrue(zone.s3eIsSmallScreen());
        assertFalse(zone.s3eIsTablet());
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreenIsATablet()
    {
        // The large qualifier is the reverse: not a small screen, and a tablet.
        assertFalse(zone.s3eIsSmallScreen());
        assertTrue(zone.s3eIsTablet());
    }

    @Test
    public void launchUrlNeedsTheNetworkOnlyForHttp()
    {
        setOnline(false);
        // Offline, the https URL is refused and nothing is started, but the mailto URL still
        // launches, so only web schemes need the network.
        assertFalse(zone.s3eLaunchURL("https://example.org/help"));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(zone.s3eLaunchURL("mailto:help@example.org"));
        // getNextStartedActivity removes the intent it returns, so the later read sees only the
        // https launch.
        assertEquals(Uri.parse("mailto:help@example.org"), shadowOf(main).getNextStartedActivity().getData());
        setOnline(true);
        assertTrue(zone.s3eLaunchURL("https://example.org/help"));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://example.org/help"), started.getData());
    }

    @Test
    public void spinnerShowsCentredOnceAndRemoveDismissesIt()
    {
        zone.s3eShowSpinner(400, 300);
        // Drained so that any posted show has run before the latest dialog is read.
        idle();
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        assertFalse(shadowOf(spinner).isCancelable());
        WindowManager.LayoutParams at = spinner.getWindow().getAttributes();
        View decor = spinner.getWindow().getDecorView();
        // The window is offset so its centre lands on the given point; a 100-pixel-wide decor
        // gives x = 400 - 50 = 350.
        assertEquals(400 - decor.getWidth() / 2, at.x);
        assertEquals(300 - decor.getHeight() / 2, at.y);

        zone.s3eShowSpinner(10, 10);
        // A show while the spinner is up reuses the same dialog, and only after removal does a
        // show build a new one.
        assertSame(spinner, ShadowDialog.getLatestDialog());
        zone.s3eRemoveSpinner();
        assertFalse(spinner.isShowing());
        zone.s3eShowSpinner(10, 10);
        assertNotSame(spinner, ShadowDialog.getLatestDialog());
    }

    /** Shows the video and plays the host's part: the surface is created and VIDEO can be played. */
    private void showVideoOnItsSurface(String path)
    {
        // MediaInfo(5000, 0) gives the file a 5000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // Captures each MediaPlayer as it is constructed, so the test can drive the one the
        // extension made.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
        // Arguments are path, x, y, width and height; the asserts below show x and y become
        // translations of the surface's parent layout.
        zone.s3eShowVideo(path, 20, 30, 640, 360);
        View layout = (View) view("surface_view").getParent();
        assertEquals(20f, layout.getTranslationX(), 0f);
        assertEquals(30f, layout.getTranslationY(), 0f);
        SurfaceHolder holder = ((SurfaceView) view("surface_view")).getHolder();
        // Robolectric creates no surface itself, so each registered callback is told the surface
        // exists, as the system would; after this and the looper run, the player is playing.
        for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) view("surface_view")).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        idle();
    }

    @Test
    public void videoPlaysOnItsSurfaceAndGoesWhenItCompletes()
    {
        showVideoOnItsSurface(VIDEO);
        assertTrue(player.isPlaying());
        // Buffering start shows the spinner view and buffering end hides it with GONE.
        shadowOf(player).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        assertEquals(View.VISIBLE, view("spinner").getVisibility());
        shadowOf(player).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        assertEquals(View.GONE, view("spinner").getVisibility());
        // Completion removes the video, so the surface view is no longer found.
        shadowOf(player).invokeCompletionListener();
        assertNull(view("surface_view"));
    }

    @Test
    public void playerErrorOrAMissingFileRemovesTheVideo()
    {
        showVideoOnItsSurface(VIDEO);
        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertNull(view("surface_view"));
        zone.s3eRemoveVideo();
        // This path has no media info, so it cannot be played and the video is removed as on a
        // player error.
        showVideoOnItsSurface("/sdcard/missing.mp4");
        assertNull(view("surface_view"));
    }

    @Test
    public void suspendMovesTheTaskBack()
    {
        zone.s3eSuspend();
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }

    @Test
    public void languageIsTheDefaultLocaleAndTheCameraIsAvailable()
    {
        Locale.setDefault(Locale.CANADA_FRENCH);
        // The language string matches Locale.toString, language and country joined by an
        // underscore.
        assertEquals("fr_CA", zone.s3eGetLanguageString());
        // The camera query answers the int 1 here.
        assertEquals(1, zone.s3eCameraAvailable());
    }
}
