/*
 * Hosts the thumbnail grid and forwards user input to a ThumbnailPresenter, which handles loading.
 * The presenter is created and attached in onCreate and detached in onDestroy. The adapter is
 * built on the first view creation and handed to the presenter each time the view is created. A
 * tap opens a picture through the presenter unless the shadow overlay is showing or an open is
 * already pending. The first drag of a gesture hides the shadow and reports a scroll.
 */
package com.lanvivio.soda.ui.gallery.thumbnail;

import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.lanvivio.camera_common.media.MediaContent;
import com.lanvivio.soda.R;
import com.lanvivio.soda.location.AppStateHolder;
import com.lanvivio.soda.ui.base.BaseFragment;
import com.lanvivio.soda.ui.gallery.thumbnail.deco.GridSpacingDecoration;
import com.lanvivio.soda.ui.gallery.thumbnail.deco.WrapGridLayoutManager;
import com.lanvivio.soda.ui.gallery.top.TopMenuEvent;
import com.bumptech.glide.Glide;

public class ThumbnailFragment extends BaseFragment implements ThumbnailView {
    private static final String TAG = "ThumbnailFragment";

    @BindView(R.id.gallery_thumbnail_recycler)
    public RecyclerView recyclerView;

    @BindView(R.id.gallery_thumbnail_no_picture)
    public TextView zeroPictureText;

    @BindView(R.id.gallery_thumbnail_shadow)
    public FrameLayout shadowView;

    /**
     * Set when an open is sent and cleared in onResume, so repeated taps before the picture screen
     * appears open it only once.
     */
    private boolean pictureOpening;
    private GridLayoutManager layoutManager;
    /**
     * True from the first move of a gesture until the finger lifts, so each drag hides the shadow
     * and posts a scroll only once.
     */
    private boolean touching = false;
    private ThumbnailAdapter adapter;
    private ThumbnailPresenter presenter;

    public static ThumbnailFragment newInstance() {
        ThumbnailFragment fragment = new ThumbnailFragment();

        Bundle arguments = new Bundle();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_thumbnail;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new ThumbnailPresenter();
        presenter.attach(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setUpRecyclerView();

        // Must follow setUpRecyclerView, which creates the adapter on its first call.
        presenter.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        pictureOpening = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        presenter.detach();
    }

    private void setUpRecyclerView() {
        // The adapter is kept across view recreation so loaded items survive; the layout manager
        // and decoration are built anew each time.
        if (adapter == null) {
            adapter = new ThumbnailAdapter(Glide.with(this), getContext(), this::openPicture);
        }

        // The listener always returns false, so the RecyclerView still handles scrolling itself.
        recyclerView.setOnTouchListener((v, e) -> onTouch(e));

        // Uses three columns, matching the span count given to the spacing decoration below.
        layoutManager = new WrapGridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);

        int space = getResources().getDimensionPixelSize(R.dimen.gallery_thumbnail_space);
        recyclerView.addItemDecoration(
                new GridSpacingDecoration(3, space, false));

        recyclerView.setAdapter(adapter);
    }

    private void showPictures() {
        zeroPictureText.setVisibility(View.GONE);

        AppStateHolder.getInstance().post(new TopMenuEvent(TopMenuEvent.EventType.DROP_BOX_ENABLE));
    }

    private void showZeroPicture() {
        zeroPictureText.setVisibility(View.VISIBLE);

        AppStateHolder.getInstance().post(new TopMenuEvent(TopMenuEvent.EventType.DROP_BOX_DISABLE));
    }

    private boolean isShadowVisible() {
        return shadowView.getVisibility() == View.VISIBLE;
    }

    private void openPicture(MediaContent picture, View view, int position, Point location, Point dimen) {
        // A tap while the shadow is visible only dismisses it and posts a top click; nothing is
        // opened.
        if (presenter.onTopClick(isShadowVisible())) return;

        if (pictureOpening) return;

        pictureOpening = true;

        presenter.openPicture(picture, view, position, location, dimen);
    }

    private boolean onTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (touching) return false;

            touching = true;

            setShadowVisible(false);

            presenter.requestScroll();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            touching = false;
        }

        return false;
    }

    public View findViewByTransitionName(String id) {
        return presenter.findViewByTransitionName(id);
    }

    @Override
    public void scrollToPosition(int index, boolean smooth) {
        if (recyclerView == null) return;

        if (layoutManager == null) return;

        // No scroll when the index is already within the visible range. Example: with items 6 to
        // 14 visible, index 10 returns early while index 20 scrolls.
        if (layoutManager.findFirstVisibleItemPosition() <= index &&
                layoutManager.findLastVisibleItemPosition() >= index) {
            return;
        }

        if (smooth) {
            recyclerView.smoothScrollToPosition(index);
        } else {
            recyclerView.scrollToPosition(index);
        }
    }

    @Override
    public void updateZeroPictureText(int loadedCount) {
        // An empty folder shows the no-picture text and posts a bus event that disables the
        // drop-box menu; any other count reverses both.
        if (loadedCount == 0) {
            showZeroPicture();
        } else {
            showPictures();
        }
    }

    @Override
    public void setShadowVisible(boolean visible) {
        shadowView.setVisibility(visible? View.VISIBLE : View.INVISIBLE);
    }

}
