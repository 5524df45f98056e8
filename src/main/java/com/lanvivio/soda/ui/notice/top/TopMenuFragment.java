/*
 * Shows the top menu layout and sends its back button to the hosting activity's back handling, so
 * the activity decides what back means. The presenter follows the same lifecycle as the center
 * fragment's: it is created and attached in onCreate, started on resume, stopped on pause and
 * detached in onDestroy. The presenter adds no logic of its own.
 */
package com.lanvivio.soda.ui.notice.top;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.OnClick;

import com.lanvivio.soda.R;
import com.lanvivio.soda.ui.base.BaseFragment;

public class TopMenuFragment extends BaseFragment implements TopMenuView {
    private static final String TAG = "TopMenuFragment";

    private TopMenuPresenter presenter;

    public static TopMenuFragment newInstance() {
        TopMenuFragment fragment = new TopMenuFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new TopMenuPresenter();
        presenter.attach(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detach();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.notice_menu_top;
    }

    @OnClick(R.id.notice_top_move_back)
    public void onMoveBackClick() {
        // This must run while the fragment is attached, because getActivity returns null
        // otherwise.
        getActivity().onBackPressed();
    }
}
