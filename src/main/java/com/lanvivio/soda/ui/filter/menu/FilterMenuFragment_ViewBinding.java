/*
 * Binds FilterMenuFragment's view fields to views in its inflated layout and routes touches on the
 * slider container to onTouchSliderContainerArea. The constructor looks up each view by id and
 * casts it to the field's type. unbind reverses this, nulling every field and removing the touch
 * listener before delegating to the base binding. Because target is cleared on the first unbind, a
 * second call throws.
 */
package com.lanvivio.soda.ui.filter.menu;

import android.annotation.SuppressLint;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.lanvivio.soda.R;
import com.lanvivio.soda.ui.base.BaseFragment_ViewBinding;

public class FilterMenuFragment_ViewBinding extends BaseFragment_ViewBinding {
    private FilterMenuFragment target;

    /**
     * Kept so unbind can detach the touch listener from the same view it was set on.
     */
    private View sliderTouchView;

    @SuppressLint("ClickableViewAccessibility")
    public FilterMenuFragment_ViewBinding(FilterMenuFragment target, View source) {
        // The base binding gets the fragment and the layout's context.
        super(target, source.getContext());
        this.target = target;

        target.coachMarkGuideStart = Utils.findRequiredViewAsType(source, R.id.filter_menu_coach_mark_guideline_start, "field 'coachMarkGuideStart'", Guideline.class);
        target.coachMarkGuideEnd = Utils.findRequiredViewAsType(source, R.id.filter_menu_coach_mark_guideline_end, "field 'coachMarkGuideEnd'", Guideline.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.filter_menu_recycler, "field 'recyclerView'", RecyclerView.class);

        View view;
        // One lookup serves both the field and the listener, and the description names both in the
        // error raised when the id is missing.
        view = Utils.findRequiredView(source, R.id.filter_menu_slider_container, "field 'sliderContainer' and method 'onTouchSliderContainerArea'");
        target.sliderContainer = Utils.castView(view, R.id.filter_menu_slider_container, "field 'sliderContainer'", ConstraintLayout.class);
        sliderTouchView = view;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return target.onTouchSliderContainerArea(v, event);
            }
        });
        target.slider = Utils.findRequiredViewAsType(source, R.id.filter_menu_slider, "field 'slider'", SeekBar.class);
        target.sliderVal = Utils.findRequiredViewAsType(source, R.id.filter_menu_slider_value, "field 'sliderVal'", TextView.class);
        target.coachMark = Utils.findRequiredViewAsType(source, R.id.filter_menu_coach_mark, "field 'coachMark'", TextView.class);
    }

    @Override
    public void unbind() {
        FilterMenuFragment target = this.target;
        // The cleared target marks this binding as already released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.coachMarkGuideStart = null;
        target.coachMarkGuideEnd = null;
        target.recyclerView = null;
        target.sliderContainer = null;
        target.slider = null;
        target.sliderVal = null;
        target.coachMark = null;

        // Removing the listener drops the view's reference back to the fragment.
        sliderTouchView.setOnTouchListener(null);
        sliderTouchView = null;

        super.unbind();
    }
}
