/*
 * Supplies the shared-element mapping for the gallery's exit and return transitions: for each
 * requested transition name it looks up the matching view in the thumbnail fragment and registers
 * it. The builder only holds that fragment until build creates the callback.
 */
package com.lanvivio.soda.ui.gallery.transition;

import android.support.v4.app.SharedElementCallback;
import android.view.View;

import com.lanvivio.soda.ui.gallery.thumbnail.ThumbnailFragment;

import java.util.List;
import java.util.Map;

public class ExitSharedTransition extends SharedElementCallback {

    private static final String TAG = "a";

    private ThumbnailFragment thumbnailFragment;

    ExitSharedTransition(ThumbnailFragment thumbnailFragment) {
        this.thumbnailFragment = thumbnailFragment;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {

        // A name with no matching view leaves its existing entry untouched, while a found view
        // replaces any entry under the same name.
        for (String name : names) {
            View view = thumbnailFragment.findViewByTransitionName(name);
            if (view != null) {
                sharedElements.put(name, view);
            }
        }
    }

    public static class Builder {
        private ThumbnailFragment thumbnailFragment;

        Builder() {
        }

        public Builder setThumbnailFragment(ThumbnailFragment transitionRoleFragment) {
            this.thumbnailFragment = transitionRoleFragment;
            return this;
        }

        public ExitSharedTransition build() {
            return new ExitSharedTransition(thumbnailFragment);
        }

        @Override
        public String toString() {
            return "ExitSharedTransition.ExitSharedTransitionBuilder(transitionRoleFragment=" + this.thumbnailFragment + ")";
        }
    }
}
