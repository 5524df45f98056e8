/*
 * Shows the selected folder's name and item count in the gallery's top bar, with a drop-down arrow
 * and a close button. It is driven by TopMenuEvent messages: a refresh reloads the folder from
 * MediaManager and redraws the labels, and other events hide, show or rotate the arrow. Clicks go
 * back out as GalleryEvent posts on the AppStateHolder bus. The dropBoxDisabled flag set by events
 * decides whether a container click is forwarded.
 */
package com.lanvivio.soda.ui.gallery.top;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;
import com.lanvivio.camera_common.media.MediaFolder;
import com.lanvivio.camera_common.media.MediaManager;
import com.lanvivio.camera_common.media.MediaTypes;
import com.lanvivio.soda.R;
import com.lanvivio.soda.events.GalleryEvents;
import com.lanvivio.soda.location.AppStateHolder;
import com.lanvivio.soda.location.TextFormatter;
import com.lanvivio.soda.ui.base.BaseFragment;
import com.lanvivio.soda.ui.gallery.GalleryEvent;

/**
 * 폴더 아이템을 선택하는 드롭다운 박스상에 폴더이름 컨테이너 프래그먼트이다.
 */
public class TopMenuFragment extends BaseFragment {

    private static final String TAG = "TopMenuFragment";
    /**
     * 드롭박스 화살표
     */
    @BindView(R.id.gallery_top_arrow)
    ImageView arrow;
    /**
     * 닫기버턴
     */
    @BindView(R.id.gallery_top_close)
    ImageView close;
    /**
     * 폴더이름
     */
    @BindView(R.id.gallery_top_folder_name)
    TextView folderNameView;
    /**
     * 아이템 개수
     */
    @BindView(R.id.gallery_top_nums)
    TextView numberView;

    /**
     * Stays null until the first FOLDER_REFRESH event, so nothing may read it before then.
     */
    private MediaFolder folder;

    /**
     * 기능 비활성화 여부
     */
    private boolean dropBoxDisabled;

    /**
     * 빈 인자로 인스턴스를 생성하는 메소드
     */
    public static TopMenuFragment newInstance() {
        TopMenuFragment fragment = new TopMenuFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.gallery_menu_top;
    }

    /**
     * Requires folder to be set; it is only called right after a FOLDER_REFRESH lookup.
     */
    private void updateLabels() {
        int contentCount;
        String folderName;
        // label: folder name
        if (MediaTypes.FolderTag.TOTAL == folder.getTag()) {
            // The folder tagged TOTAL gets the localized "all pictures" label instead of its own
            // stored name.
            folderName = getString(R.string.all_picture);
        } else {
            folderName = folder.getFolderName();
        }

        // label: data count
        contentCount = folder.getContentCount();
        folderNameView.setText(TextFormatter.format(folderName));
        numberView.setText(TextFormatter.format(contentCount));
    }

    /**
     * Animates rather than jumps, so repeated ARROW_UP or ARROW_DOWN events end at the same angle.
     */
    public void rotateArrow(boolean expand) {

        // The arrow field is null before binding and after unbind, so a late event does nothing
        // instead of failing.
        if (null == arrow) {
            return;
        }

        // 180 degrees points the arrow the other way when the list is open; 0 restores it.
        int rotation = expand ? 180 : 0;
        arrow.animate()
                .rotation(rotation)
                .setDuration(getResources().getInteger(R.integer.base_view_anim_duration))
                .withLayer();
    }

    /**
     * Otto calls this for each posted TopMenuEvent while the fragment is registered on the bus.
     */
    @Subscribe
    public void onEvent(TopMenuEvent event) {
        switch (event.getType()) {
            case FOLDER_REFRESH:
                // The folder is looked up again by id on each refresh, so the counts shown reflect
                // the manager's current data.
                folder = MediaManager.getInstance().getFolder(event.getFolderId());
                updateLabels();
                break;
            case DROP_BOX_DISABLE:
                dropBoxDisabled = true;
                arrow.setVisibility(View.GONE);
                break;
            case DROP_BOX_ENABLE:
                dropBoxDisabled = false;
                arrow.setVisibility(View.VISIBLE);
                break;
            case ARROW_UP:
                rotateArrow(true);
                break;
            case ARROW_DOWN:
                rotateArrow(false);
                break;
        }
    }

    @OnClick(R.id.gallery_top_item_container)
    public void onItemContainerClicked(View view) {
        // While the drop box is disabled, taps on the container are dropped and no TOP_CLICK is
        // posted.
        if (dropBoxDisabled) {
            return;
        }
        AppStateHolder.getInstance().post(new GalleryEvent(GalleryEvent.EventType.TOP_CLICK));
    }

    @OnClick(R.id.gallery_top_close)
    public void onCloseClicked(View view) {
        // The exit is tracked first, then CLOSE is posted for listeners to close the gallery.
        GalleryEvents.Companion.trackGalleryExit(getHostContext());
        AppStateHolder.getInstance().post(new GalleryEvent(GalleryEvent.EventType.CLOSE));
    }
}
