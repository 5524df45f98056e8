/*
 * Fragment that hosts the folder list and connects it to FolderPresenter. The presenter lives from
 * onCreate to onDestroy, while the adapter is built once and reattached to each new RecyclerView
 * in onViewCreated. The adapter is also registered as the presenter's items view, and row clicks
 * are forwarded to presenter.selectFolder.
 */
package com.lanvivio.soda.ui.gallery.folder;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.lanvivio.camera_common.media.MediaFolder;
import com.lanvivio.soda.R;
import com.lanvivio.soda.ui.base.BaseFragment;
import com.bumptech.glide.Glide;

public class FolderFragment extends BaseFragment implements FolderView {

    private static final String TAG = "FolderFragment";

    private FolderPresenter presenter;

    private FolderAdapter adapter;

    @BindView(R.id.gallery_folder_recycler) public RecyclerView recyclerView;

    /**
     * Sets an empty argument Bundle. The fragment reads no arguments.
     */
    public static FolderFragment newInstance() {
        FolderFragment fragmentFirst = new FolderFragment();
        Bundle args = new Bundle();
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new FolderPresenter();
        // attach also registers the presenter with MediaManager for bucket changes, balanced by
        // detach in onDestroy.
        presenter.attach(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept across view recreation, so the previous folder list survives.
        if (adapter == null) {
            adapter = new FolderAdapter(Glide.with(this), folder -> onFolderClick(folder));
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Until this runs, presenter.reloadFolders returns early without loading anything.
        presenter.setItemsView(adapter);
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

    public void reloadFolders() {
        // reloadFolders rebuilds and pushes the folder list; it is what reloads here.
        presenter.reloadFolders();
    }

    private void onFolderClick(MediaFolder folder) {
        presenter.selectFolder(folder);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_folder;
    }


}
