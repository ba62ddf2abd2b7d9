// Stand-in for Google Cast's remote display service (neither the Play services app nor a Cast
// receiver is here). startService creates the service with the application's context, makes a
// virtual display of the receiver's screen and has the service present on it, or reports an error
// when the receiver has gone from the network; stopService dismisses it and releases the display.
package com.google.android.gms.cast;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.os.IBinder;
import android.support.v7.media.MediaRouter;
import android.view.Display;

import com.google.android.gms.common.api.Status;

/**
 * Runs a whole remote-display session inside the startService call: any running session is stopped
 * first, the subclass is built by its no-argument constructor rather than started by the system,
 * and the one live service is kept in a static field. The notification settings are not read.
 */
public abstract class CastRemoteDisplayLocalService extends Service
{
    private static final int STATUS_NETWORK_ERROR = 7;
    private static CastRemoteDisplayLocalService sService;
    private VirtualDisplay mDisplay;

    public interface Callbacks
    {
        void onRemoteDisplaySessionStarted(CastRemoteDisplayLocalService service);

        void onRemoteDisplaySessionError(Status errorReason);
    }

    public static class NotificationSettings
    {
        private PendingIntent mNotificationPendingIntent;

        public static class Builder
        {
            private final NotificationSettings mSettings = new NotificationSettings();

            public Builder setNotificationPendingIntent(PendingIntent intent)
            {
                mSettings.mNotificationPendingIntent = intent;
                return this;
            }

            public NotificationSettings build()
            {
                return mSettings;
            }
        }
    }

    public abstract void onCreatePresentation(Display display);

    public abstract void onDismissPresentation();

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    public static void startService(Context context, Class<? extends CastRemoteDisplayLocalService> serviceClass,
                                    String applicationId, CastDevice device, NotificationSettings settings,
                                    Callbacks callbacks)
    {
        Context app = context.getApplicationContext();
        boolean onNetwork = false;
        for (MediaRouter.RouteInfo route : MediaRouter.getInstance(app).getRoutes()) {
            // The device is compared by identity, so it must be the very object that a route's
            // extras hold.
            onNetwork |= CastDevice.getFromBundle(route.getExtras()) == device;
        }
        if (!onNetwork) {
            callbacks.onRemoteDisplaySessionError(new Status(STATUS_NETWORK_ERROR));
            return;
        }
        stopService();
        CastRemoteDisplayLocalService service;
        try {
            service = serviceClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        service.attachBaseContext(app);
        service.onCreate();
        service.mDisplay = app.getSystemService(DisplayManager.class)
                .createVirtualDisplay(device.getFriendlyName(), 1280, 720, 320, null, 0);
        sService = service;
        service.onCreatePresentation(service.mDisplay.getDisplay());
        callbacks.onRemoteDisplaySessionStarted(service);
    }

    public static void stopService()
    {
        if (sService != null) {
            sService.onDismissPresentation();
            sService.mDisplay.release();
            sService = null;
        }
    }
}
