/*
 * Each nested class is a shadow bound by class name that replaces native methods, and every
 * replacement goes through record, so all shadows share one ordered list. Tests clear calls in
 * their setup and compare its contents or toString with strings such as native_errorCallback[1].
 */
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plays the engine's native side: each shadow receives the native calls of one class, records them
 * (name and arguments, e.g. "onResult[abc, 0]") and prints them.
 */
public class NativeSide
{
    /**
     * Static, so it outlives each test; tests that compare it clear it in their setup.
     */
    public static final List<String> calls = new ArrayList<>();

    static void record(String name, Object... args)
    {
        // Arrays.toString gives the bracketed list, so a call with no arguments records its name
        // followed by [].
        String call = name + Arrays.toString(args);
        System.out.println("native side: " + call);
        calls.add(call);
    }

    /**
     * Bound by className, so the shadowed class need not be on the test's compile path.
     */
    @Implements(className = "mgsReadString")
    public static class ReadString
    {
        @Implementation
        protected void onResult(String text, int res) { record("onResult", text, res); }
    }

    @Implements(className = "com.ixvitia.studio.android.cast.RemoteDisplayLocalService")
    public static class RemoteDisplay extends ShadowService
    {
        /**
         * Recorded with the class prefix so its codes are told apart from the cast extension's own
         * native_errorCallback.
         */
        @Implementation
        protected static void native_errorCallback(int err) { record("RemoteDisplayLocalService.native_errorCallback", err); }
    }

    @Implements(className = "s3eGoogleCastRD")
    public static class CastRD
    {
        @Implementation
        protected static void native_applicationLaunchedCallback() { record("native_applicationLaunchedCallback"); }

        @Implementation
        protected static void native_applicationLeftCallback() { record("native_applicationLeftCallback"); }

        @Implementation
        protected static void native_channelDisconnected() { record("native_channelDisconnected"); }

        @Implementation
        protected static void native_channelMessages(String namespace, String message) { record("native_channelMessages", namespace, message); }

        @Implementation
        protected static void native_deviceChangedCallback(String id, String name, String description) { record("native_deviceChangedCallback", id, name, description); }

        @Implementation
        protected static void native_deviceConnectedCallback(String id, String name, String description) { record("native_deviceConnectedCallback", id, name, description); }

        @Implementation
        protected static void native_deviceDisconnectedCallback(String id, String name, String description) { record("native_deviceDisconnectedCallback", id, name, description); }

        @Implementation
        protected static void native_deviceOfflineCallback(String id, String name, String description) { record("native_deviceOfflineCallback", id, name, description); }

        @Implementation
        protected static void native_deviceOnlineCallback(String id, String name, String description) { record("native_deviceOnlineCallback", id, name, description); }

        @Implementation
        protected static void native_errorCallback(int errorCode) { record("native_errorCallback", errorCode); }

        /**
         * Records 1 when the update dialog was cancelled and 0 on its dismissal, as the services
         * tests expect.
         */
        @Implementation
        protected static void native_updateDialogFinishedCallback(int userCancel) { record("native_updateDialogFinishedCallback", userCancel); }
    }
}
