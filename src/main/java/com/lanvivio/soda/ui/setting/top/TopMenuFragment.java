package com.lanvivio.soda.ui.setting.top;

import android.os.Bundle;

import butterknife.OnClick;

import com.lanvivio.soda.R;
import com.lanvivio.soda.ui.base.BaseFragment;

/**
 * Top bar of the settings screen: the title and the back button.
 */
public class TopMenuFragment extends BaseFragment {

    public static TopMenuFragment newInstance() {
        TopMenuFragment fragment = new TopMenuFragment();
        // Sets an empty Bundle, so getArguments is non-null unless the arguments are replaced.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.setting_menu_top;
    }

    /**
     * The generated TopMenuFragment_ViewBinding wires this method to the click. getActivity is
     * null once the fragment is detached.
     */
    @OnClick(R.id.setting_top_move_back)
    public void onMoveBackClick() {
        // The host's back handling closes the settings screen.
        getActivity().onBackPressed();
    }
}
