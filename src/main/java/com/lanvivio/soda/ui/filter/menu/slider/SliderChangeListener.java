/*
 * Adapts a SeekBar to a one-method ProgressListener, set by the create factory, and forwards only
 * the changes the user makes.
 */
package com.lanvivio.soda.ui.filter.menu.slider;

import android.widget.SeekBar;

public class SliderChangeListener implements SeekBar.OnSeekBarChangeListener {

    private static final String TAG = "a";

    public interface ProgressListener {
        void onProgress(int progress);
    }

    private ProgressListener listener;

    public static SliderChangeListener create(ProgressListener listener) {
        SliderChangeListener instance = new SliderChangeListener();
        instance.listener = listener;

        return instance;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress changes made from code, e.g. through setProgress, are not passed on; only user
        // input reaches the listener.
        if (fromUser)
            listener.onProgress(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
