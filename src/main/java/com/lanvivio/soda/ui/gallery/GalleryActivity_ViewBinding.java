/*
 * Binds GalleryActivity's view and resource fields: the constructor looks up each view by id under
 * the given root and stores it on the activity, then reads the animation duration and error string
 * from resources. unbind clears the view fields and can run only once per binding.
 */
package com.lanvivio.soda.ui.gallery;

import android.content.res.Resources;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanvivio.soda.R;

public class GalleryActivity_ViewBinding implements Unbinder {

    private GalleryActivity activity;

    public GalleryActivity_ViewBinding(GalleryActivity activity, View view) {
        this.activity = activity;
        // Each lookup throws, naming the field, when the id is absent or the view has another
        // type, so the layout must contain all seven views.
        activity.galleryContainer = Utils.findRequiredViewAsType(view, R.id.gallery_thumbnail_container, "field 'galleryContainer'", FrameLayout.class);
        activity.folderContainer = Utils.findRequiredViewAsType(view, R.id.gallery_folder_container, "field 'folderContainer'", FrameLayout.class);
        activity.menuContainer = Utils.findRequiredViewAsType(view, R.id.gallery_top_menu_container, "field 'menuContainer'", FrameLayout.class);
        activity.permissionRationalContainer = Utils.findRequiredViewAsType(view, R.id.gallery_permission_rational_container, "field 'permissionRationalContainer'", ConstraintLayout.class);
        activity.rootView = Utils.findRequiredView(view, R.id.gallery_root_view, "field \'rootView\'");
        activity.permissionRationalTitle = Utils.findRequiredViewAsType(view, R.id.permission_rational_title, "field 'permissionRationalTitle'", TextView.class);
        activity.permissionRationalDesc = Utils.findRequiredViewAsType(view, R.id.permission_rational_desc, "field 'permissionRationalDesc'", TextView.class);

        Resources resource = view.getContext().getResources();
        activity.animDuration = resource.getInteger(R.integer.base_view_anim_duration);
        activity.loadErrorMsg = resource.getString(R.string.error_load_picture);
    }

    @Override
    public void unbind() {
        GalleryActivity target = this.activity;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The activity reference is cleared first so a second unbind throws; the two resource
        // values are left in place.
        this.activity = null;
        target.galleryContainer = null;
        target.folderContainer = null;
        target.menuContainer = null;
        target.permissionRationalContainer = null;
        target.rootView = null;
        target.permissionRationalTitle = null;
        target.permissionRationalDesc = null;
    }
}
