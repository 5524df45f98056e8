/*
 * ButterKnife binding that fills the fragment's three view fields and its error color and drawable
 * from the inflated view, and clears the view fields on unbind. Utils.findRequiredViewAsType
 * throws when a required id is missing or of another type, so a layout without these ids fails at
 * bind time.
 */
package com.lanvivio.soda.ui.photo.common.pager;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.lanvivio.soda.R;
import com.lanvivio.soda.ui.base.BaseFragment_ViewBinding;

public class PhotoHolderFragment_ViewBinding extends BaseFragment_ViewBinding
{

    public PhotoHolderFragment_ViewBinding(PhotoHolderFragment photoholderfragment, View view)
    {
        super(photoholderfragment, view.getContext());
        target = photoholderfragment;
        photoholderfragment.imageView = Utils.findRequiredViewAsType(view, R.id.photo_photo_image, "field 'imageView'", PhotoImageView.class);
        photoholderfragment.invalidText = Utils.findRequiredViewAsType(view, R.id.photo_invalid_text, "field 'invalidText'", TextView.class);
        photoholderfragment.progress = Utils.findRequiredViewAsType(view, R.id.photo_holder_progress, "field 'progress'", ImageView.class);
        Context context = view.getContext();
        // Both resources are read from the view's context through ContextCompat.
        photoholderfragment.errorBackGroundColor = ContextCompat.getColor(context, R.color.background_no_image);
        photoholderfragment.errorDrawable = ContextCompat.getDrawable(context, R.drawable.ic_no_image);
    }

    @Override
    public void unbind()
    {
        PhotoHolderFragment photoholderfragment = target;
        if(photoholderfragment == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        } else
        {
            // target is nulled before the fields and super.unbind, so a second unbind hits the
            // IllegalStateException above; the color and drawable fields keep their values.
            target = null;
            photoholderfragment.imageView = null;
            photoholderfragment.invalidText = null;
            photoholderfragment.progress = null;
            super.unbind();
            return;
        }
    }

    private PhotoHolderFragment target;
}
