// Stand-in for the support library's media router (not served under this package): the app's
// routes, its default route (selected at the start) and those that receivers on the network publish,
// and the callbacks told of them. As in the real router, a callback hears only of routes that match
// its selector, selection and unselection included. publishRoute and removeRoute are the host's part:
// a receiver appearing, changing and going.
package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class MediaRouter
{
    public static final int CALLBACK_FLAG_PERFORM_ACTIVE_SCAN = 1;
    private static final Map<Context, MediaRouter> sRouters = new WeakHashMap<>();

    private final Map<String, RouteInfo> mRoutes = new LinkedHashMap<>();
    private final Map<Callback, MediaRouteSelector> mCallbacks = new LinkedHashMap<>();
    private final RouteInfo mDefaultRoute;
    private RouteInfo mSelectedRoute;

    private MediaRouter()
    {
        mDefaultRoute = publishRoute("DEFAULT_ROUTE", "Phone", null, null,
                "android.media.intent.category.LIVE_AUDIO");
        mSelectedRoute = mDefaultRoute;
    }

    public static MediaRouter getInstance(Context context)
    {
        return sRouters.computeIfAbsent(context.getApplicationContext(), app -> new MediaRouter());
    }

    public void addCallback(MediaRouteSelector selector, Callback callback, int flags)
    {
        mCallbacks.put(callback, selector);
    }

    public void removeCallback(Callback callback)
    {
        mCallbacks.remove(callback);
    }

    public List<RouteInfo> getRoutes()
    {
        return new ArrayList<>(mRoutes.values());
    }

    public RouteInfo getDefaultRoute()
    {
        return mDefaultRoute;
    }

    public RouteInfo getSelectedRoute()
    {
        return mSelectedRoute;
    }

    public void selectRoute(RouteInfo route)
    {
        if (route != mSelectedRoute) {
            RouteInfo unselected = mSelectedRoute;
            mSelectedRoute = route;
            dispatch(unselected, Callback::onRouteUnselected);
            dispatch(route, Callback::onRouteSelected);
        }
    }

    /** A receiver publishes its route, or changes a route it published (the same RouteInfo). */
    public RouteInfo publishRoute(String id, String name, String description, Bundle extras, String... controlCategories)
    {
        RouteInfo route = mRoutes.get(id);
        boolean added = route == null;
        if (added) {
            route = new RouteInfo(this, id);
            mRoutes.put(id, route);
        }
        route.mName = name;
        route.mDescription = description;
        route.mExtras = extras;
        route.mControlCategories = Arrays.asList(controlCategories);
        dispatch(route, added ? Callback::onRouteAdded : Callback::onRouteChanged);
        return route;
    }

    /** A receiver leaves the network: its route goes, and the default route is selected in its place. */
    public void removeRoute(String id)
    {
        RouteInfo route = mRoutes.remove(id);
        if (route != null) {
            if (route == mSelectedRoute) {
                selectRoute(mDefaultRoute);
            }
            dispatch(route, Callback::onRouteRemoved);
        }
    }

    private interface Event
    {
        void tell(Callback callback, MediaRouter router, RouteInfo route);
    }

    private void dispatch(RouteInfo route, Event event)
    {
        for (Map.Entry<Callback, MediaRouteSelector> entry : new ArrayList<>(mCallbacks.entrySet())) {
            if (!Collections.disjoint(route.mControlCategories, entry.getValue().getControlCategories())) {
                event.tell(entry.getKey(), this, route);
            }
        }
    }

    public static class RouteInfo
    {
        private final MediaRouter mRouter;
        private final String mId;
        private String mName;
        private String mDescription;
        private Bundle mExtras;
        private List<String> mControlCategories;

        private RouteInfo(MediaRouter router, String id)
        {
            mRouter = router;
            mId = id;
        }

        public String getId()
        {
            return mId;
        }

        public String getName()
        {
            return mName;
        }

        public String getDescription()
        {
            return mDescription;
        }

        public Bundle getExtras()
        {
            return mExtras;
        }

        public void select()
        {
            mRouter.selectRoute(this);
        }
    }

    public abstract static class Callback
    {
        public void onRouteAdded(MediaRouter router, RouteInfo route) {}

        public void onRouteChanged(MediaRouter router, RouteInfo route) {}

        public void onRouteRemoved(MediaRouter router, RouteInfo route) {}

        public void onRouteSelected(MediaRouter router, RouteInfo route) {}

        public void onRouteUnselected(MediaRouter router, RouteInfo route) {}
    }
}
