/*
 * Settings screen whose layout, activity_setting, holds three containers; each is given its own
 * menu fragment (top, center, bottom) when the activity is created.
 */
package com.lanvivio.soda.ui.setting;

import android.os.Bundle;

import com.lanvivio.soda.R;
import com.lanvivio.soda.ui.base.BaseActivity;
import com.lanvivio.soda.ui.setting.bottom.BottomMenuFragment;
import com.lanvivio.soda.ui.setting.center.CenterMenuFragment;
import com.lanvivio.soda.ui.setting.top.TopMenuFragment;

public class SettingActivity extends BaseActivity {

    private static final String TAG = "SettingActivity";

    /**
     * Each ID names a container in activity_setting that receives exactly one of the menu
     * fragments below.
     */
    private final int topContainerId = R.id.setting_container_top;

    private final int centerContainerId = R.id.setting_container_center;

    private final int bottomContainerId = R.id.setting_container_bottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called on every onCreate; addFragment skips a container that already holds a restored
        // fragment, so a recreation adds no duplicates.
        addMenuFragments();
    }

    /**
     * Adds fragments in top, center, bottom order, each built fresh by its newInstance factory.
     */
    private void addMenuFragments() {
        addFragment(topContainerId, TopMenuFragment.newInstance(), false);
        addFragment(centerContainerId, CenterMenuFragment.newInstance(), false);
        addFragment(bottomContainerId, BottomMenuFragment.newInstance(), false);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_setting;
    }

    /**
     * Only forwards to the base class; the screen does no extra work on resume or pause.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
