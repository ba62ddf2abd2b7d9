// Stand-in for the support library's media route selector (not served under this package): the
// control categories that a route must support to match.
package android.support.v7.media;

import java.util.ArrayList;
import java.util.List;

public class MediaRouteSelector
{
    private final List<String> mControlCategories = new ArrayList<>();

    public List<String> getControlCategories()
    {
        return mControlCategories;
    }

    public static class Builder
    {
        private final MediaRouteSelector mSelector = new MediaRouteSelector();

        public Builder addControlCategory(String category)
        {
            mSelector.mControlCategories.add(category);
            return this;
        }

        public MediaRouteSelector build()
        {
            return mSelector;
        }
    }
}
