/*
 * Binds the fragment's views and click handlers by id in the constructor and undoes all of it in
 * unbind. Each required lookup throws an exception naming the field or method when the id is
 * missing from the inflated layout, so a layout that drops one of these views fails at bind time.
 * The four clickable views are kept in fields only so that their listeners can be cleared on
 * unbind.
 */
package com.lanvivio.soda.ui.home.camera.bottom;

import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.view.View;
import android.widget.ImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanvivio.soda.R;
import com.lanvivio.soda.ui.base.BaseFragment_ViewBinding;
import com.lanvivio.soda.ui.home.camera.ShutterView;

public class BottomMenuFragment_ViewBinding extends BaseFragment_ViewBinding {
    /**
     * Non-null from construction until unbind; null marks the bindings as already cleared.
     */
    private BottomMenuFragment target;
    private View galleryButton;
    private View shutterButton;
    private View filterButton;
    private View timerButton;

    public BottomMenuFragment_ViewBinding(BottomMenuFragment target, View source) {
        super(target, source.getContext());
        this.target = target;
        target.mainContainer = Utils.findRequiredViewAsType(source, R.id.bottom_menu_main_container, "field 'mainContainer'", ConstraintLayout.class);
        target.timerContainer = Utils.findRequiredViewAsType(source, R.id.bottom_menu_timer_container, "field 'timerContainer'", ConstraintLayout.class);
        target.guideTopOnOpenedFilter = Utils.findRequiredViewAsType(source, R.id.bottom_menu_filter_opened_guideline_top, "field 'guideTopOnOpenedFilter'", Guideline.class);
        // One lookup serves both the gallery field and its click handler, so the error description
        // names both.
        View view = Utils.findRequiredView(source, R.id.bottom_menu_gallery, "field 'gallery' and method 'onGalleryClick'");
        target.gallery = Utils.castView(view, R.id.bottom_menu_gallery, "field 'gallery'", ImageView.class);
        galleryButton = view;
        // Debounced listeners forward to the fragment's click methods, and ButterKnife's
        // debouncing lets a fast double tap fire only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onGalleryClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.bottom_menu_shutter, "field 'shutter' and method 'onShutterClick'");
        target.shutter = Utils.castView(view, R.id.bottom_menu_shutter, "field 'shutter'", ShutterView.class);
        shutterButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onShutterClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.bottom_menu_filter, "field 'filter' and method 'onFilterClick'");
        target.filter = Utils.castView(view, R.id.bottom_menu_filter, "field 'filter'", ImageView.class);
        filterButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onFilterClick();
            }
        });
        // The timer view is looked up only for its click handler, because the fragment has no
        // field for it.
        view = Utils.findRequiredView(source, R.id.bottom_menu_timer, "method 'onTimerClick'");
        timerButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onTimerClick();
            }
        });
        // The three icons are looked up again for the list, in gallery, shutter, filter order, so
        // the same views are held both singly and in the list.
        target.icons = Utils.listOf(
                Utils.findRequiredView(source, R.id.bottom_menu_gallery, "field 'icons'"),
                Utils.findRequiredView(source, R.id.bottom_menu_shutter, "field 'icons'"),
                Utils.findRequiredView(source, R.id.bottom_menu_filter, "field 'icons'")
        );
        // Read at bind time, so the fragment's animDuration holds its value only after binding.
        target.animDuration = source.getContext().getResources().getInteger(R.integer.base_view_anim_duration);
    }

    @Override public void unbind() {
        BottomMenuFragment target = this.target;
        // A second unbind throws instead of passing silently.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing the target first makes the check above fail on any later call.
        this.target = null;

        target.mainContainer = null;
        target.timerContainer = null;
        target.guideTopOnOpenedFilter = null;
        target.gallery = null;
        target.shutter = null;
        target.filter = null;
        target.icons = null;

        // Listeners are removed before the view references are dropped, so the views stop holding
        // callbacks into the fragment.
        galleryButton.setOnClickListener(null);
        galleryButton = null;
        shutterButton.setOnClickListener(null);
        shutterButton = null;
        filterButton.setOnClickListener(null);
        filterButton = null;
        timerButton.setOnClickListener(null);
        timerButton = null;

        // Base class bindings are released last.
        super.unbind();
    }
}
