/*
 * Nothing is asserted here: each answer is printed and read by eye, and the steps depend on the
 * earlier ones. The cast part works only after services are installed, the scan started and the
 * route published, and its scene calls come after the surface is handed over, the order
 * GoogleCastTest follows.
 */
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.support.v7.media.MediaRouter;
import android.view.TextureView;
import android.view.ViewGroup;

import com.eltelor.scrabbleblitz2.Main;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ideaworks3d.ixvitia.LoaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: launches Main under Robolectric, then plays the engine's part: it creates each
 * extension object, calls it, and prints what comes back; the native side's shadows print what
 * reaches them. Run with: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample
{
    private static void show(String call, Object answer)
    {
        System.out.println(call + " -> " + answer);
    }

    @Test
    public void start()
    {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Prints true when Main registered itself as the engine's activity.
        show("Main started, is LoaderActivity.m_Activity", LoaderActivity.m_Activity == main);

        s3eGameZone zone = new s3eGameZone();
        show("s3eCheckDataConnection()", zone.s3eCheckDataConnection());
        show("s3eIsTablet()", zone.s3eIsTablet());
        show("s3eGetLanguageString()", zone.s3eGetLanguageString());

        mgsReadString readString = new mgsReadString();
        // The prompt is cancelled at once and the looper drained, so the native side prints
        // onResult with the initial text and 1.
        readString.readString("Name", "Who plays?", "Ann");
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(main.getMainLooper()).idle();

        mgsKeyboard keyboard = new mgsKeyboard();
        // Answers 0 here, as TextEntryTest checks.
        show("mgsKeyboardShow(1, true)", keyboard.mgsKeyboardShow(1, true));

        s3eLocalytics localytics = new s3eLocalytics();
        localytics.s3eLocalyticsInitSession("example-key");
        localytics.s3eLocalyticsTagScreen("menu");
        localytics.s3eLocalyticsUploadData();
        // Prints the open upload from init, then the one with the tagged screen.
        for (ShadowLog.LogItem upload : ShadowLog.getLogsForTag("LocalyticsSession")) {
            show("s3eLocalytics, what the service is sent", upload.msg);
        }

        // The host's part: Google Play services are installed, and a receiver appears on the network.
        PackageInfo services = new PackageInfo();
        // Services at the required version make initialise answer 0.
        services.packageName = "com.google.android.gms";
        services.setLongVersionCode(GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        shadowOf(main.getPackageManager()).installPackage(services);
        s3eGoogleCastRD cast = new s3eGoogleCastRD();
        show("s3eGoogleCastInitialise(APPID)", cast.s3eGoogleCastInitialise("APPID"));
        cast.s3eGoogleCastStartScan();
        Bundle extras = new Bundle();
        new CastDevice("TV").putInBundle(extras);
        // Published after StartScan so the scan reports it online; its category matches APPID.
        MediaRouter.getInstance(main).publishRoute("tv", "TV", "Living room", extras, CastMediaControlIntent.categoryForCast("APPID"));
        show("s3eGoogleCastConnectToDevice(tv)", cast.s3eGoogleCastConnectToDevice("tv"));
        show("s3eGoogleCastLaunchApplication(APPID)", cast.s3eGoogleCastLaunchApplication("APPID"));
        // The host's part: the presentation's texture view gets its surface.
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((TextureView) content.getChildAt(0)).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
        // Called only after the surface was handed over above, as in GoogleCastTest.
        show("s3eGoogleCastBeginScene()", cast.s3eGoogleCastBeginScene());
        show("s3eGoogleCastEndScene()", cast.s3eGoogleCastEndScene());
        // Stopping before disconnecting dismisses the presentation first.
        show("s3eGoogleCastStopApplication()", cast.s3eGoogleCastStopApplication());
        show("s3eGoogleCastDisconnectFromDevice()", cast.s3eGoogleCastDisconnectFromDevice());
    }
}
