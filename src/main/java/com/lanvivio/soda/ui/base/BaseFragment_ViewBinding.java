/*
 * Sets the fragment's rotate animation duration from its integer resource when binding, and
 * unbinding has nothing to release.
 */
package com.lanvivio.soda.ui.base;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;

import com.lanvivio.soda.R;

public class BaseFragment_ViewBinding implements Unbinder {

    @Deprecated
    public BaseFragment_ViewBinding(BaseFragment fragment, View source) {
        // Takes the context from the source view and delegates to the context constructor.
        this(fragment, source.getContext());
    }

    public BaseFragment_ViewBinding(BaseFragment fragment, Context context) {
        Resources resources = context.getResources();
        fragment.rotateDuration = resources.getInteger(R.integer.photo_image_rotate_anim_duration);
    }

    @Override public void unbind() { }
}
