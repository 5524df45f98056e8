package com.lanvivio.soda.ui.notice;

import android.os.Bundle;

import com.lanvivio.soda.R;
import com.lanvivio.soda.ui.base.BaseActivity;
import com.lanvivio.soda.ui.notice.center.CenterMenuFragment;
import com.lanvivio.soda.ui.notice.top.TopMenuFragment;

/**
 * Notice screen: the back bar on top and the WebView with the notice page below, each in its own
 * container of activity_notice.
 */
public class NoticeActivity extends BaseActivity {

    private final int topContainerId = R.id.notice_container_top;

    private final int centerContainerId = R.id.notice_container_center;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each fragment goes into its own container of activity_notice, so neither add replaces
        // the other; both ids must exist in that layout.
        addFragment(topContainerId, TopMenuFragment.newInstance(), false);
        addFragment(centerContainerId, CenterMenuFragment.newInstance(), false);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_notice;
    }
}
