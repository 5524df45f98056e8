/*
 * Fills a FolderHolder's view fields and resource fields from one inflated row view, then clears
 * the view fields on unbind. The constructor must run before the holder touches any view, and
 * unbind may run only once.
 */
package com.lanvivio.soda.ui.gallery.folder;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanvivio.soda.R;
import com.lanvivio.soda.ui.common.CharacterWrapTextView;

public class FolderAdapter$FolderHolder_ViewBinding implements Unbinder {

    /**
     * Holder being bound; set to null by unbind, which lets a second unbind call be detected.
     */
    private FolderAdapter.FolderHolder target;

    /**
     * Butterknife's findRequiredView helpers look up each id inside source and raise an error if
     * the row layout lacks it, so a layout change that drops an id fails here rather than later
     * with a null field.
     */
    public FolderAdapter$FolderHolder_ViewBinding(FolderAdapter.FolderHolder target, View source) {
        this.target = target;

        target.container = Utils.findRequiredView(source, R.id.gallery_holder_container, "field 'container'");
        target.folderImage = Utils.findRequiredViewAsType(source, R.id.gallery_folder_image, "field 'folderImage'", ImageView.class);
        target.folderName = Utils.findRequiredViewAsType(source, R.id.gallery_folder_name, "field 'folderName'", CharacterWrapTextView.class);
        target.folderNumber = Utils.findRequiredViewAsType(source, R.id.gallery_folder_number, "field 'folderNumber'", TextView.class);

        // Colour and drawable are resolved through the row view's own context, so they follow that
        // context's theme and configuration.
        Context context = source.getContext();
        target.errorBackGroundColor = ContextCompat.getColor(context, R.color.background_no_image);
        target.errorDrawable = ContextCompat.getDrawable(context, R.drawable.ic_thumb_no_img);
    }

    /**
     * Only the four view fields are nulled. errorBackGroundColor and errorDrawable keep their
     * values after unbind.
     */
    @Override
    public void unbind() {
        FolderAdapter.FolderHolder target = this.target;
        // A second unbind finds target already null and throws rather than silently doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.container = null;
        target.folderImage = null;
        target.folderName = null;
        target.folderNumber = null;
    }
}
