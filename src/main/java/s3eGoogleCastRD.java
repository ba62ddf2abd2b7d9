/*
 * Connects native code to Cast device discovery, route selection and a remote display session.
 * s3eGoogleCastInitialise requires Google Play Services and creates the media router, a Cast route
 * selector for the app id and the router callback; StartScan registers that callback with active
 * scanning. The callback keeps mDevicesMap keyed by route id, records the selected route and
 * CastDevice, and reports each change through the static native callbacks. Connecting selects a
 * mapped route; launching starts the remote display service, whose started callback stores
 * castRemoteDisplayService for the texture and scene calls. Volume, mute, status and audio methods
 * only log or return fixed values.
 */
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.Log;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.CastRemoteDisplayLocalService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Status;
import com.ideaworks3d.ixvitia.LoaderAPI;
import com.ideaworks3d.ixvitia.LoaderActivity;
import com.ixvitia.studio.android.cast.RemoteDisplayLocalService;

import java.util.HashMap;
import java.util.Iterator;

class s3eGoogleCastRD

{
    // MEMBER VARIABLES
    private static final String TAG = "s3eGoogleCastRD";

    /**
     * Codes returned by the public methods and passed to native_errorCallback; only NONE and
     * CONNECT are produced in this class.
     */
    public static final int S3E_GOOGLECAST_ERROR_NONE = 0;
    public static final int S3E_GOOGLECAST_ERROR_CONNECT = 1;
    public static final int S3E_GOOGLECAST_ERROR_DEVICE_OFFLINE = 2;
    public static final int S3E_GOOGLECAST_ERROR_DEVICE_TIMEOUT = 3;
    public static final int S3E_GOOGLECAST_ERROR_LAUNCH_APPLICATION = 4;
    public static final int S3E_GOOGLECAST_ERROR_APPLICATION_NOT_RUNNING = 5;
    public static final int S3E_GOOGLECAST_ERROR_GLCONTEXT_FAILURE = 6;

    // Cast SDK
    private Context mContext;
    /**
     * Set only when a remote display session starts, and cleared on a session error or by
     * s3eGoogleCastStopApplication; while it is null, the texture and scene calls return CONNECT.
     */
    private RemoteDisplayLocalService castRemoteDisplayService;
    private MediaRouter mMediaRouter;
    private MediaRouteSelector mMediaRouteSelector;
    private MediaRouter.Callback mMediaRouterCallback;
    private CastDevice mSelectedDevice;
    private String mAppId;
    /**
     * Filled by onRouteAdded and onRouteChanged and emptied by onRouteRemoved;
     * s3eGoogleCastConnectToDevice can only reach ids stored here.
     */
    private HashMap<String, MediaRouter.RouteInfo> mDevicesMap = new HashMap<>();
    /**
     * Set in onRouteSelected and cleared by onRouteUnselected or teardown; with mSelectedDevice it
     * forms the connection state that s3eGoogleCastConnectToDevice checks.
     */
    MediaRouter.RouteInfo mSelectedRouteInfo;
    

    // DEVICE METHODS
    public boolean s3eGoogleCastIsGooglePlayServicesAvailable() {
        GoogleApiAvailability gApi = GoogleApiAvailability.getInstance();
        Log.v(TAG, "checking Google Play Services; require "+ GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        // Any status other than SUCCESS, including one the user could resolve by updating, counts
        // as unavailable.
        return (gApi.isGooglePlayServicesAvailable(LoaderActivity.m_Activity) == ConnectionResult.SUCCESS);
    }

    public int s3eGoogleCastUpdateGooglePlayServices() {
        // Returns 1 if services are already usable, or 0 if they are not. The outcome then
        // arrives through native_updateDialogFinishedCallback.
        return updateGooglePlayServices(LoaderActivity.m_Activity);
    }

    /**
     * On failure the router stays null, so later scan, connect and disconnect calls only log an
     * error.
     */
    public int s3eGoogleCastInitialise( String appId ) {
        int iReturn = S3E_GOOGLECAST_ERROR_NONE;
        Log.v(TAG, "s3eGoogleCastInitialise called");
        if (!s3eGoogleCastIsGooglePlayServicesAvailable()) {
            Log.v(TAG, "s3eGoogleCastInitialize: Google Play Services not right for us");
            iReturn = S3E_GOOGLECAST_ERROR_CONNECT;
        } else {
            mContext = LoaderActivity.m_Activity;
            mAppId = appId;

            mMediaRouter = MediaRouter.getInstance(mContext);
            // The selector matches only routes that can run the Cast receiver for this app id.
            mMediaRouteSelector = new MediaRouteSelector.Builder().addControlCategory(CastMediaControlIntent
                    .categoryForCast(appId)).build();
            // The callback is created here but receives events only once StartScan registers it.
            mMediaRouterCallback = new MyMediaRouterCallback();
            
            Log.v(TAG, "s3eGoogleCastInitialize END");
        }

        return iReturn;
    }

    public void s3eGoogleCastStartScan() {
        Log.v(TAG, "s3eGoogleCastStartScan called");
        if (mMediaRouter != null) {
            // Active scanning makes the router search for devices instead of only reporting routes
            // it already knows.
            mMediaRouter.addCallback(mMediaRouteSelector, mMediaRouterCallback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
            Log.v(TAG, "s3eGoogleCastStartScan added Callback");
        } else {
            Log.e(TAG, "mMediaRouter is NULL");
        }
    }

    public void s3eGoogleCastStopScan() {
        Log.v(TAG, "s3eGoogleCastStopScan called");
        if (mMediaRouter != null) {
            // Removing the callback stops all route events, including select and unselect, but the
            // device map keeps its entries.
            mMediaRouter.removeCallback(mMediaRouterCallback);
            Log.v(TAG, "s3eGoogleCastStopScan removed Callback");
        } else {
            Log.e(TAG, "mMediaRouter is NULL");
        }
    }

    public int s3eGoogleCastConnectToDevice(String deviceId) {
        int iReturn = S3E_GOOGLECAST_ERROR_NONE;
        if (mMediaRouter == null) {
            Log.e(TAG, "mMediaRouter is NULL");
            iReturn = S3E_GOOGLECAST_ERROR_CONNECT;
        } else {
            
            // The id must have been reported earlier through an online or changed callback; an
            // unknown id yields an error callback and CONNECT.
            MediaRouter.RouteInfo info = mDevicesMap.get(deviceId);
            if (info != null){
                // check to be sure we are not already connecting/connected to this device.
                // If we are already connected then just warn, but reissue the connect callback
                // as these can get lost. If only partially connected, tear down first.
                if (mSelectedRouteInfo != null){
                    // Both checks must agree. If the route is tracked here but the router has a
                    // different route selected, the else branch tears down first.
                    if (info == mSelectedRouteInfo && info == mMediaRouter.getSelectedRoute()){
                        Log.v(TAG, "s3eGoogleCastConnectToDevice Warning: already connected to " + info.getName() +
                        ", reissuing connect callback.");
                        native_deviceConnectedCallback(mSelectedRouteInfo.getId(),
                                                       mSelectedRouteInfo.getName(),
                                                       mSelectedRouteInfo.getDescription()
                                                       );
                    } else {
                        Log.v(TAG, "s3eGoogleCastConnectToDevice Warning: in a partially connected state, disconnect before reconnect.");
                        // teardown clears mSelectedRouteInfo, so the check below then selects info
                        // afresh.
                        teardown();
                    }
                }
                
                // When the connect callback was just reissued, info equals mSelectedRouteInfo and
                // the route is not selected again. The connection state itself is recorded in
                // onRouteSelected, not here.
                if (info != mSelectedRouteInfo) {
                    mMediaRouter.selectRoute(info);
                    Log.v(TAG, "s3eGoogleCastConnectToDevice CONNECTED to Device name: " + info.getName() + ", id: " + deviceId);
                } else {
                    Log.v(TAG, "s3eGoogleCastConnectToDevice mMediaRouter.selectRoute not called as already connected");
                }
            } else {
                // The failure is reported twice: once through the native callback and once through
                // the return value.
                native_errorCallback(S3E_GOOGLECAST_ERROR_CONNECT);
                Log.e(TAG, "s3eGoogleCastConnectToDevice Device: " + deviceId + " not found");
                printDevicesMap();
                iReturn = S3E_GOOGLECAST_ERROR_CONNECT;
            }
        }

        return iReturn;
    }


    public int s3eGoogleCastDisconnectFromDevice() {
        int iReturn = S3E_GOOGLECAST_ERROR_NONE;
        Log.v(TAG, "s3eGoogleCastDisconnectToDevice called");

        if (mMediaRouter != null) {
            // Selecting the default route moves the router off the Cast route. While the callback
            // is registered, onRouteUnselected then clears the selection and notifies native code.
            if (mMediaRouter.getDefaultRoute() != mMediaRouter.getSelectedRoute()) {
                // getting the default route and calling select on it
                mMediaRouter.getDefaultRoute().select();
            }
        } else {
            Log.e(TAG, "mMediaRouter is NULL");
        }

        return iReturn;
    }

    public int s3eGoogleCastLaunchApplication(String appId){
        int iReturn = S3E_GOOGLECAST_ERROR_NONE;
        Log.v(TAG, "s3eGoogleCastLaunchApplication called appId: " + appId);

        // A CastDevice exists only after onRouteSelected has read one from the selected route's
        // extras.
        if (mSelectedDevice != null) {
            connectReceiver(appId);
        } else {
            Log.e(TAG, "s3eGoogleCastLaunchApplication mSelectedDevice is NULL");
            iReturn = S3E_GOOGLECAST_ERROR_CONNECT;
        }
        
        return iReturn;
    }

    public int s3eGoogleCastStopApplication(){
        int iReturn = S3E_GOOGLECAST_ERROR_NONE;
        Log.v(TAG, "s3eGoogleCastStopApplication called");
        // The reference is dropped with the service, so scene calls return CONNECT until a new
        // session starts.
        CastRemoteDisplayLocalService.stopService();
        castRemoteDisplayService = null;
        return iReturn;
    }

    /**
     * Volume, mute and status requests are only logged and always report success;
     * s3eGoogleCastGetVolume always returns -1.0.
     */
    public int s3eGoogleCastSetVolume(float volume){
        int iReturn = S3E_GOOGLECAST_ERROR_NONE;
        Log.v(TAG, "s3eGoogleCastSetVolume called volume: " + Float.toString(volume));

        return iReturn;
    }
    
    public float s3eGoogleCastGetVolume(){
        float readVolume = -1.0f;
        Log.v(TAG, "s3eGoogleCastGetVolume called");
        return readVolume;
    }

    public int s3eGoogleCastSetMuted(int muted){
        int iReturn = S3E_GOOGLECAST_ERROR_NONE;
        Log.v(TAG, "s3eGoogleCastSetMuted called muted: " + muted);
        return iReturn;
    }
    
    public int s3eGoogleCastRequestDeviceStatus(){
        int iReturn = S3E_GOOGLECAST_ERROR_NONE;
        Log.v(TAG, "s3eGoogleCastRequestDeviceStatus called");
        return iReturn;
    }
    
    // Calls on the remote display
    public int s3eGoogleCastCreateRemoteDisplay(int reserved, int textureId) {
        int iReturn = S3E_GOOGLECAST_ERROR_NONE;
        if (castRemoteDisplayService != null) {
            castRemoteDisplayService.setRemoteDisplayTextureId(textureId);
        } else {
            Log.e(TAG, "s3eGoogleCastRemoteDisplayCreateFrameInput error - castRemoteDisplayService null");
            iReturn = S3E_GOOGLECAST_ERROR_CONNECT;
        }
        return iReturn;
    }
    
    /**
     * s3eGoogleCastBeginScene and s3eGoogleCastEndScene forward to the service and return CONNECT
     * when no session is active.
     */
    public int s3eGoogleCastBeginScene() {
        int iReturn = S3E_GOOGLECAST_ERROR_NONE;
        if (castRemoteDisplayService != null) {
            castRemoteDisplayService.beginScene();
        } else {
            Log.e(TAG, "s3eGoogleCastBeginScene error - castRemoteDisplayService null");
            iReturn = S3E_GOOGLECAST_ERROR_CONNECT;
        }
        return iReturn;
    }

    public int s3eGoogleCastEndScene() {
        int iReturn = S3E_GOOGLECAST_ERROR_NONE;
        if (castRemoteDisplayService != null) {
            castRemoteDisplayService.endScene();    
        } else {
            Log.e(TAG, "s3eGoogleCastEndScene error - castRemoteDisplayService null");
            iReturn = S3E_GOOGLECAST_ERROR_CONNECT;
        }

        return iReturn;
    }
    
    // Audio stubs: audio is not played through the cast device here
    public boolean s3eGoogleCastShouldPlayAudio() {
        return false;
    }
    
    
    public int s3eGoogleCastPlayAudio(String filePath, boolean is_looping){
        return 0;
    }
    
    public int s3eGoogleCastStopAudio(String filePath){
        return 0;
    }
   
    

    // PRIVATE METHODS ---------------------------------------------------------------------------------------------------------------------------------
    private void connectReceiver(String appId) {
        Log.v(TAG, "s3eGoogleCast connectReceiver called");
        try {
            // The activity class is resolved by name as the package name plus ".Main". If it does
            // not exist, the exception is caught below and reported as a CONNECT error.
            Class<?> cls = Class.forName(LoaderAPI.getActivity().getPackageName() + ".Main");
            Intent notificationIntent = new Intent(LoaderAPI.getActivity(), cls);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // With CLEAR_TOP and SINGLE_TOP, tapping the service notification brings the existing
            // activity forward instead of stacking a new one.
            PendingIntent notificationPendingIntent = PendingIntent.getActivity(LoaderAPI.getActivity(), 0, notificationIntent, 0);
            CastRemoteDisplayLocalService.NotificationSettings settings = new CastRemoteDisplayLocalService.NotificationSettings.Builder()
                    .setNotificationPendingIntent(notificationPendingIntent).build();
           
            // Starting the service is asynchronous: success or failure arrives later through the
            // callbacks below, not as a result of this call.
            CastRemoteDisplayLocalService.startService(LoaderActivity.m_Activity,
                    RemoteDisplayLocalService.class, appId, mSelectedDevice, settings, new CastRemoteDisplayLocalService.Callbacks() {
                        @Override
                        public void onRemoteDisplaySessionStarted(CastRemoteDisplayLocalService service) {
                            Log.d(TAG, "onServiceStarted");
                            if ( castRemoteDisplayService != null ) {
                                Log.d(TAG, "WARNING: remote display service already active");
                            }
                            // cast to the required class instead of using the base class
                            castRemoteDisplayService = (RemoteDisplayLocalService) service;
                            // notify native code that the application was launched
                            native_applicationLaunchedCallback();
                            
                            // Restart audio so the previous track and handles are reset
                            LoaderAPI.getActivity().LoaderThread().soundStop();
                            LoaderAPI.getActivity().LoaderThread().soundStart();

                        }

                        @Override
                        public void onRemoteDisplaySessionError(Status errorReason) {
                            Log.d(TAG, "onServiceError: " + errorReason.getStatusCode());
                            // After a session error, scene calls fail with CONNECT until another
                            // session starts.
                            castRemoteDisplayService = null;
                        }
                        
                    });
        } catch (Exception e) {
            // Any exception from the class lookup, intent setup or service start ends up here.
            native_errorCallback( S3E_GOOGLECAST_ERROR_CONNECT);
            Log.e(TAG, "s3eGoogleCast Failed connectReceiver", e);
        }
    }



    private void teardown() {
        Log.d(TAG, "s3eGoogleCast teardown");
        // The default route is selected only when something is still tracked, but both fields are
        // cleared in every case. When teardown is called from onRouteUnselected, both fields are
        // already null, so only the clearing happens.
        if (mSelectedDevice != null || mSelectedRouteInfo != null) {
            Log.d(TAG, "s3eGoogleCast teardown: Select default route.");
            mMediaRouter.getDefaultRoute().select();
        }
        mSelectedDevice = null;
        mSelectedRouteInfo = null;
    }
    
    
    /**
     * Router events arrive here only between StartScan and StopScan.
     */
    private class MyMediaRouterCallback extends MediaRouter.Callback {
        // this is called even for our internal devices A.K.A the default route.
        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo info) {
            Log.v(TAG, "s3eGoogleCast onRouteAdded info: " + info);
            Log.v(TAG, "s3eGoogleCast onRouteAdded ID: " + info.getId());
            // A route reported again under the same id replaces the earlier entry.
            mDevicesMap.put(info.getId(), info);
            printDevicesMap();
            native_deviceOnlineCallback(info.getId(), info.getName(), info.getDescription());
            Log.v(TAG, "s3eGoogleCast calling native_deviceOnlineCallback");
        }

        @Override
        public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo info) {
            // Add the route to the map if it is not known yet
            MediaRouter.RouteInfo mappedDeviceInfo = mDevicesMap.get(info.getId());
            // An id that is already known keeps its stored RouteInfo, and native code is notified
            // in both cases.
            if (mappedDeviceInfo == null){
                Log.v(TAG, "s3eCast onRouteChanged route not found - adding to device map: "+ info.getId());
                mDevicesMap.put(info.getId(), info);
            }

            native_deviceChangedCallback(info.getId(),
                    info.getName(),
                    info.getDescription());
        }

        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo info) {
            Log.v(TAG, "s3eGoogleCast onRouteRemoved");
            Log.v(TAG, "s3eGoogleCast Removing device " + info.getName());

            // remove returns null for an unknown id; this is logged, but the offline callback is
            // still sent.
            if (mDevicesMap.remove(info.getId()) == null) {
                Log.e(TAG, "s3eGoogleCast removing device that does not exist in the device map deviceId: " + info.getId());
            }

            printDevicesMap();

            native_deviceOfflineCallback(info.getId(),
                    info.getName(),
                    info.getDescription());
            Log.v(TAG, "s3eGoogleCast calling native_deviceOfflineCallback");

        }

        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo info) {
            Log.v(TAG, "s3eGoogleCast onRouteSelected info: " + info);
            Log.v(TAG, "s3eGoogleCast onRouteSelected name: " + info.getName());
            // For a route whose extras carry no Cast device, this is null, and
            // s3eGoogleCastLaunchApplication then returns CONNECT.
            mSelectedDevice = CastDevice.getFromBundle(info.getExtras());
            
            // Store the selected route and notify native code.
            mSelectedRouteInfo = info;
            native_deviceConnectedCallback(mSelectedRouteInfo.getId(),
                                           mSelectedRouteInfo.getName(),
                                           mSelectedRouteInfo.getDescription() 
                                           );
           
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo info) {
            Log.v(TAG, "s3eGoogleCast onRouteUnselected: info=" + info);
            // Clearing both fields before teardown means teardown does not select the default
            // route again.
            mSelectedDevice = null;
            mSelectedRouteInfo = null;
            native_deviceDisconnectedCallback(info.getId(),
                    info.getName(),
                    info.getDescription()
                    );
           
            teardown();
        }
    }

    /**
     * Returns 1 when services are already usable, or 0 when they are not: the resolution dialog is
     * shown, or, with none, the update is reported as cancelled.
     */
    private static int updateGooglePlayServices(Activity context) {
        int iReturn;
        Log.v(TAG, "trying to update google services");
        GoogleApiAvailability gApi = GoogleApiAvailability.getInstance();
        int connectionState = gApi.isGooglePlayServicesAvailable(LoaderActivity.m_Activity);
        if (connectionState != ConnectionResult.SUCCESS) {
            // The dialog is null when the status cannot be resolved by the user.
            Dialog errorDialog = gApi.getErrorDialog(context, connectionState, 0);
            if (errorDialog == null) {
                // Not resolvable by the user: with no dialog to show, the update ends as a cancelled
                // dialog would.
                Log.e(TAG, "no update dialog for status " + connectionState);
                // Sending 1 and then 0 matches a cancelled dialog, whose cancel listener fires
                // before its dismiss listener.
                native_updateDialogFinishedCallback(1);
                native_updateDialogFinishedCallback(0);
                return 0;
            }
            errorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    Log.v(TAG, "s3eGoogleCast Update dialog explicitly cancelled");
                    // A user cancel reports 1 and is then followed by the dismiss report of 0;
                    // closing the dialog any other way reports only 0.
                    native_updateDialogFinishedCallback(1);
                }
            });

            errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    Log.v(TAG, "s3eGoogleCast Update dialog dismissed (not necessarily cancelled)");
                    native_updateDialogFinishedCallback(0);
                }
            });
            Log.v(TAG, "showing update dialog");
            errorDialog.show();
            
            // so in this case not unavailable, rather we need to show the google update dialog.
            iReturn = 0;
        } else {
            Log.v(TAG, "services says it already up to date!!");
            iReturn = 1;
        }
        return iReturn;
    }
    
    /**
     * Logs every stored id with its route name; HashMap iteration order is unspecified.
     */
    private void printDevicesMap() {
        Iterator<String> it = mDevicesMap.keySet().iterator();

        Log.v(TAG, "s3eGoogleCast DevicesMap START");
        while (it.hasNext()) {
                    String key = it.next();
                    MediaRouter.RouteInfo deviceInfo = mDevicesMap.get(key);
                    Log.v(TAG, "s3eGoogleCast DevicesMap key= "+key+", info.name= "+deviceInfo.getName());
        }
        Log.v(TAG, "s3eGoogleCast DevicesMap END");
        
    }
    
    // NATIVE CALLBACKS --------------------------------------------------------------------------------------------------------------------------------
    public static native void native_applicationLaunchedCallback();

    public static native void native_applicationLeftCallback();

    public static native void native_channelDisconnected();

    public static native void native_channelMessages(String namespace, String message);

    public static native void native_deviceChangedCallback(String deviceId, String deviceName, String description);

    /**
     * Sent from onRouteSelected and again when s3eGoogleCastConnectToDevice finds the device
     * already connected.
     */
    public static native void native_deviceConnectedCallback(String deviceId, String deviceName, String description);

    public static native void native_deviceDisconnectedCallback(String deviceId, String deviceName, String description);

    public static native void native_deviceOfflineCallback(String deviceId, String deviceName, String description);

    public static native void native_deviceOnlineCallback(String deviceId, String deviceName, String description);

    public static native void native_errorCallback(int errorCode);

    /**
     * userCancel is 1 when the update dialog was cancelled and 0 when it closed.
     */
    public static native void native_updateDialogFinishedCallback(int userCancel);
    
}
