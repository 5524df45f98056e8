/*
 * Binds FolderFragment's RecyclerView from its root view on top of the base fragment binding, and
 * clears it again on unbind.
 */
package com.lanvivio.soda.ui.gallery.folder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import com.lanvivio.soda.R;
import com.lanvivio.soda.ui.base.BaseFragment_ViewBinding;

public class FolderFragment_ViewBinding extends BaseFragment_ViewBinding {

    private FolderFragment target;

    public FolderFragment_ViewBinding(FolderFragment target, View source) {
        // The base binding gets only the source view's context.
        super(target, source.getContext());
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.gallery_folder_recycler, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        FolderFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.recyclerView = null;

        // The base binding is released after this class's own field is cleared.
        super.unbind();
    }
}
