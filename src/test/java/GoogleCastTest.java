/*
 * Exercises the s3eGoogleCastRD extension: the Google Play services checks and their update
 * dialog, route scanning through MediaRouter, connecting, launching onto a Presentation on a
 * second display, and drawing scenes into that display's GL surface. NativeSide's shadows record
 * native callbacks into NativeSide.calls, which start() clears so each test sees only its own, and
 * stop() stops the application so no presentation outlives a test. Helpers play the host:
 * installServices puts a services package of a given version on the device, receiver publishes a
 * cast route and surfaceAvailable hands the presentation's TextureView a surface. Steps run in the
 * order initialise, scan, connect, launch, surface, scene, and the launch and scene calls answer
 * CONNECT before a launch.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Presentation;
import android.content.pm.PackageInfo;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.media.MediaRouter;
import android.view.Display;
import android.view.TextureView;
import android.view.ViewGroup;

import com.eltelor.scrabbleblitz2.Main;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ideaworks3d.ixvitia.LoaderGL;
import com.ideaworks3d.ixvitia.LoaderView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLSurface;

@RunWith(RobolectricTestRunner.class)
public class GoogleCastTest
{
    /**
     * App id passed to initialise and launch; receivers are published under its cast category so
     * the scan matches them.
     */
    private static final String APP = "4F8B3483";
    /**
     * Code the extension answers when a step cannot proceed.
     */
    private static final int CONNECT = s3eGoogleCastRD.S3E_GOOGLECAST_ERROR_CONNECT;
    private Main main;
    private s3eGoogleCastRD cast;

    @Before
    public void start()
    {
        main = Robolectric.buildActivity(Main.class).setup().get();
        // Cleared before the extension is built, so nothing recorded by earlier tests or by the
        // activity's setup counts.
        NativeSide.calls.clear();
        cast = new s3eGoogleCastRD();
    }

    @After
    public void stop()
    {
        // Runs after every test, launched or not, ending any presentation; the answer is ignored.
        cast.s3eGoogleCastStopApplication();
    }

    /** The host's part: the device has Google Play services of this version. */
    private void installServices(long version)
    {
        PackageInfo services = new PackageInfo();
        services.packageName = "com.google.android.gms";
        // GoogleApiAvailability compares this version with GOOGLE_PLAY_SERVICES_VERSION_CODE; one
        // below it counts as outdated.
        services.setLongVersionCode(version);
        shadowOf(main.getPackageManager()).installPackage(services);
    }

    /** The host's part: a receiver that runs the app is published on the network, or changes. */
    private MediaRouter.RouteInfo receiver(String id, String name, String appId)
    {
        Bundle extras = new Bundle();
        // The route's extras carry a CastDevice, as cast routes do.
        new CastDevice(name).putInBundle(extras);
        // Arguments are id, name, description and extras, then the control category; publishing an
        // id again updates that route, which the scan reports as a change.
        return MediaRouter.getInstance(main).publishRoute(id, name, "Living room", extras, CastMediaControlIntent.categoryForCast(appId));
    }

    private void initialiseAndScan()
    {
        installServices(GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        // Initialise answers 0 only once current services are installed; without them it answers
        // CONNECT.
        assertEquals(0, cast.s3eGoogleCastInitialise(APP));
        cast.s3eGoogleCastStartScan();
    }

    private void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void missingServicesRefuseAndTheirDialogsCancelReportsOneThenZero()
    {
        assertFalse(cast.s3eGoogleCastIsGooglePlayServicesAvailable());
        // With no services package, availability is false and initialise fails, yet asking for an
        // update answers 0 and shows the update dialog.
        assertEquals(CONNECT, cast.s3eGoogleCastInitialise(APP));
        assertEquals(0, cast.s3eGoogleCastUpdateGooglePlayServices());
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        // Cancelling reports 1, and the dismissal a cancel always brings then reports 0, so native
        // code gets both calls in that order.
        update.cancel();
        idle();
        assertEquals("[native_updateDialogFinishedCallback[1], native_updateDialogFinishedCallback[0]]", NativeSide.calls.toString());
    }

    @Test
    public void outdatedServicesDialogsDismissReportsZero()
    {
        installServices(GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE - 1);
        assertEquals(0, cast.s3eGoogleCastUpdateGooglePlayServices());
        // A plain dismiss with no cancel reports only 0.
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        assertEquals("[native_updateDialogFinishedCallback[0]]", NativeSide.calls.toString());
    }

    @Test
    public void currentServicesAreAvailableWithNoDialog()
    {
        installServices(GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        assertTrue(cast.s3eGoogleCastIsGooglePlayServicesAvailable());
        // Current services need no update: the answer is 1 and no dialog is made.
        assertEquals(1, cast.s3eGoogleCastUpdateGooglePlayServices());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void scanReportsTheAppsReceiversAsTheyAppearChangeAndGo()
    {
        initialiseAndScan();
        // Publishing tv brings it online; republishing it under a new name is a change, the other
        // app's route never matches, and removal takes tv offline under its last name.
        receiver("tv", "TV", APP);
        receiver("tv", "Big TV", APP);
        receiver("radio", "Radio", "OTHERAPP");
        MediaRouter.getInstance(main).removeRoute("tv");
        cast.s3eGoogleCastStopScan();
        // Published after StopScan, so den is never reported and exactly three calls remain.
        receiver("den", "Den", APP);
        assertEquals(List.of("native_deviceOnlineCallback[tv, TV, Living room]",
                "native_deviceChangedCallback[tv, Big TV, Living room]",
                "native_deviceOfflineCallback[tv, Big TV, Living room]"), NativeSide.calls);
    }

    @Test
    public void connectSelectsTheDeviceAndDisconnectTheDefaultRoute()
    {
        initialiseAndScan();
        MediaRouter.RouteInfo tv = receiver("tv", "TV", APP);
        NativeSide.calls.clear();
        // Connecting selects the route in MediaRouter; a second connect to the same device answers
        // 0 and reports connected again, and disconnect puts the default route back.
        assertEquals(0, cast.s3eGoogleCastConnectToDevice("tv"));
        assertSame(tv, MediaRouter.getInstance(main).getSelectedRoute());
        assertEquals(0, cast.s3eGoogleCastConnectToDevice("tv"));
        assertEquals(0, cast.s3eGoogleCastDisconnectFromDevice());
        assertSame(MediaRouter.getInstance(main).getDefaultRoute(), MediaRouter.getInstance(main).getSelectedRoute());
        assertEquals(List.of("native_deviceConnectedCallback[tv, TV, Living room]",
                "native_deviceConnectedCallback[tv, TV, Living room]",
                "native_deviceDisconnectedCallback[tv, TV, Living room]"), NativeSide.calls);
    }

    @Test
    public void connectToAnUnknownDeviceFails()
    {
        initialiseAndScan();
        // With no route published, tv is unknown: connect answers CONNECT and reports error 1 to
        // native code.
        assertEquals(CONNECT, cast.s3eGoogleCastConnectToDevice("tv"));
        assertEquals("[native_errorCallback[1]]", NativeSide.calls.toString());
    }

    /** Connects to a receiver and launches the app on it: answers the presentation on its display. */
    private Presentation launch()
    {
        initialiseAndScan();
        receiver("tv", "TV", APP);
        cast.s3eGoogleCastConnectToDevice("tv");
        assertEquals(0, cast.s3eGoogleCastLaunchApplication(APP));
        // The launch shows a Presentation, so the latest dialog is it.
        return (Presentation) ShadowDialog.getLatestDialog();
    }

    /** The host's part: the presentation's texture view gets its surface; answers the view's listener. */
    private TextureView.SurfaceTextureListener surfaceAvailable(Presentation presentation, SurfaceTexture surface)
    {
        // The TextureView is the first child of the presentation's content, and its listener is
        // called directly because no real surface appears here; 1280 x 720 is the size it is
        // given.
        TextureView view = (TextureView) ((ViewGroup) presentation.findViewById(android.R.id.content)).getChildAt(0);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 1280, 720);
        return view.getSurfaceTextureListener();
    }

    @Test
    public void launchPresentsOnTheRemoteDisplayWhereScenesDraw()
    {
        // Before any launch, the launch, display and scene calls answer CONNECT.
        assertEquals(CONNECT, cast.s3eGoogleCastLaunchApplication(APP));
        assertEquals(CONNECT, cast.s3eGoogleCastCreateRemoteDisplay(0, 1));
        assertEquals(CONNECT, cast.s3eGoogleCastBeginScene());
        assertEquals(CONNECT, cast.s3eGoogleCastEndScene());

        Presentation presentation = launch();
        assertTrue(presentation.isShowing());
        // A display id other than the default shows the presentation is on the remote display.
        assertNotEquals(Display.DEFAULT_DISPLAY, presentation.getDisplay().getDisplayId());
        assertTrue(NativeSide.calls.contains("native_applicationLaunchedCallback[]"));
        // The loader thread logs sound as not running, then as running, across the launch.
        List<ShadowLog.LogItem> sound = ShadowLog.getLogsForTag("LoaderThread");
        assertEquals("sound running: false", sound.get(0).msg);
        assertEquals("sound running: true", sound.get(1).msg);

        surfaceAvailable(presentation, new SurfaceTexture(0));
        // The engine's GL state; its m_EglSurface is the surface current after start, as MainTest
        // checks.
        LoaderGL gl = LoaderView.m_LoaderGL;
        assertEquals(0, cast.s3eGoogleCastCreateRemoteDisplay(0, 1));
        // BeginScene makes a separate remote EGL surface current for drawing.
        assertEquals(0, cast.s3eGoogleCastBeginScene());
        EGLSurface remote = gl.m_Egl.eglGetCurrentSurface(EGL10.EGL_DRAW);
        assertNotSame(gl.m_EglSurface, remote);
        assertNotSame(EGL10.EGL_NO_SURFACE, remote);
        assertEquals(0, cast.s3eGoogleCastEndScene());
        // EndScene puts the main surface back, so drawing outside a scene still reaches the device
        // screen.
        assertSame(gl.m_EglSurface, gl.m_Egl.eglGetCurrentSurface(EGL10.EGL_DRAW));

        assertEquals(0, cast.s3eGoogleCastStopApplication());
        // Stopping the application dismisses the presentation.
        assertFalse(presentation.isShowing());
    }

    @Test
    public void aRemoteSurfaceDestroyedInOrOutOfASceneIsReleased()
    {
        LoaderGL gl = LoaderView.m_LoaderGL;
        Presentation presentation = launch();
        SurfaceTexture first = new SurfaceTexture(0);
        TextureView.SurfaceTextureListener listener = surfaceAvailable(presentation, first);
        cast.s3eGoogleCastBeginScene();
        EGLSurface remote = gl.m_Egl.eglGetCurrentSurface(EGL10.EGL_DRAW);
        // Destroyed during a scene, the listener answers false, so the view does not release the
        // texture itself.
        assertFalse(listener.onSurfaceTextureDestroyed(first));
        cast.s3eGoogleCastEndScene();
        // After EndScene the remote surface is gone, and swapping it fails.
        assertFalse(gl.m_Egl.eglSwapBuffers(gl.m_EglDisplay, remote));

        SurfaceTexture second = new SurfaceTexture(0);
        surfaceAvailable(presentation, second);
        cast.s3eGoogleCastBeginScene();
        remote = gl.m_Egl.eglGetCurrentSurface(EGL10.EGL_DRAW);
        cast.s3eGoogleCastEndScene();
        // Destroyed outside a scene, the listener answers true and the remote surface can no
        // longer be swapped.
        assertTrue(listener.onSurfaceTextureDestroyed(second));
        assertFalse(gl.m_Egl.eglSwapBuffers(gl.m_EglDisplay, remote));
    }

    @Test
    public void aRemoteSurfaceThatCannotBeMadeReportsGlContextFailure()
    {
        // A texture that claims to be released cannot back an EGL surface, and the remote display
        // service reports code 6 through its own native callback.
        surfaceAvailable(launch(), new SurfaceTexture(0) {
            @Override
            public boolean isReleased()
            {
                return true;
            }
        });
        assertTrue(NativeSide.calls.contains("RemoteDisplayLocalService.native_errorCallback[6]"));
    }

    @Test
    public void volumeMuteStatusAndAudioAnswerAsWritten()
    {
        // These calls answer fixed values here: setters and the status request give 0, the volume
        // reads -1 and audio should not play.
        assertEquals(0, cast.s3eGoogleCastSetVolume(0.5f));
        assertEquals(-1f, cast.s3eGoogleCastGetVolume(), 0f);
        assertEquals(0, cast.s3eGoogleCastSetMuted(1));
        assertEquals(0, cast.s3eGoogleCastRequestDeviceStatus());
        assertFalse(cast.s3eGoogleCastShouldPlayAudio());
        assertEquals(0, cast.s3eGoogleCastPlayAudio("theme.ogg", true));
        assertEquals(0, cast.s3eGoogleCastStopAudio("theme.ogg"));
    }
}
