/*
 * Hosts the gallery screen, where three fragments fill the top menu, thumbnail grid and folder
 * list containers, and the folder panel slides down over the grid. GalleryEvent objects delivered
 * to onEvent drive it: they toggle the folder panel, close the screen, or open a picture in the
 * photo screen with a shared-element transition. The toggle paths share the folderShown and
 * firstLayout flags. Each change is posted as a TopMenuEvent or ThumbnailEvent so the menu arrow
 * and grid shadow follow. Storage permission is requested on every start and again after returning
 * from the app details screen, and a revoked permission finishes the activity.
 */
package com.lanvivio.soda.ui.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindInt;
import butterknife.BindString;
import butterknife.BindView;

import com.squareup.otto.Subscribe;

import com.lanvivio.soda.R;
import com.lanvivio.soda.cache.SkyConfig;
import com.lanvivio.soda.dialog.Navigator;
import com.lanvivio.soda.dialog.PermissionDialog;
import com.lanvivio.soda.dialog.PermissionGroup;
import com.lanvivio.soda.dialog.PhotoActivityExtra;
import com.lanvivio.soda.dialog.RequestCodes;
import com.lanvivio.soda.events.GalleryEvents;
import com.lanvivio.soda.location.AppStateHolder;
import com.lanvivio.soda.location.LanguageUtilsKt;
import com.lanvivio.soda.ui.base.BaseActivity;
import com.lanvivio.soda.ui.base.BaseFragment;
import com.lanvivio.soda.ui.front.FrontActivity;
import com.lanvivio.soda.ui.gallery.folder.FolderFragment;
import com.lanvivio.soda.ui.gallery.thumbnail.ThumbnailEvent;
import com.lanvivio.soda.ui.gallery.thumbnail.ThumbnailFragment;
import com.lanvivio.soda.ui.gallery.top.TopMenuEvent;
import com.lanvivio.soda.ui.gallery.top.TopMenuFragment;
import com.lanvivio.soda.ui.gallery.transition.ExitSharedTransition;

public class GalleryActivity extends BaseActivity {
    private static final String TAG = "GalleryActivity";

    @BindInt(R.integer.base_view_anim_duration)
    public int animDuration;

    private final int topMenuContainerId = R.id.gallery_top_menu_container;
    private final int folderContainerId = R.id.gallery_folder_container;
    private final int thumbnailContainerId = R.id.gallery_thumbnail_container;
    private final int permissionRationalContainerId = R.id.gallery_permission_rational_container;

    @BindView(R.id.gallery_thumbnail_container) public FrameLayout galleryContainer;
    @BindView(R.id.gallery_folder_container) public FrameLayout folderContainer;
    @BindView(R.id.gallery_top_menu_container) public FrameLayout menuContainer;

    @BindView(R.id.gallery_permission_rational_container) public ConstraintLayout permissionRationalContainer;
    @BindView(R.id.gallery_root_view) public View rootView;
    @BindView(R.id.permission_rational_title) public TextView permissionRationalTitle;
    @BindView(R.id.permission_rational_desc) public TextView permissionRationalDesc;

    @BindString(R.string.error_load_picture)
    public String loadErrorMsg;

    ThumbnailFragment thumbnailFragment;

    BaseFragment folderFragment;
    BaseFragment topMenuFragment;

    /**
     * True only until the first toggleFolder call, which hides the panel without animating; later
     * calls animate.
     */
    private boolean firstLayout = true;
    /**
     * Whether the folder panel is open; it starts true, but the first toggleFolder in onCreate
     * sets it false, so the screen opens with the panel closed.
     */
    private boolean folderShown = true;

    /**
     * Class of the activity that launched the gallery, read from the intent and forwarded to the
     * photo screen inside PhotoActivityExtra.
     */
    private Class<? extends BaseActivity> callerClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFragments();
        toggleFolder();
        readCallerClass();

        // Shared elements stay in their own view hierarchy instead of the window overlay, and the
        // exit callback maps transition names to the thumbnail views currently present.
        getWindow().setSharedElementsUseOverlay(false);
        setExitSharedElementCallback(ExitSharedTransition.builder()
          .setThumbnailFragment(thumbnailFragment)
          .build());
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_gallery;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so coming back to the screen re-checks storage permission and shows
        // the rationale again if it is still missing.
        requestStoragePermission();
        SkyConfig.instance.setTilt(0f);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Undoes the INVISIBLE event, which sets the root alpha to 0, so the screen is visible
        // again on return.
        rootView.setAlpha(1f);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the result from the app details screen, opened from the denial dialog, is handled:
        // the permission is asked again, granting reloads the folders, and revoking or refusing to
        // ask finishes the activity.
        if (requestCode == RequestCodes.AppDetailsDestination.INSTANCE.getRequestCode()) {
            PermissionGroup.STORAGE
              .withGrantListener(FolderReloadCallback.of((FolderFragment) folderFragment))
              .withRevokeListener(this::finish)
              .withDoNotRequestListener(permissions -> finish())
              .request(this);
        }
    }

    private void initFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        thumbnailFragment = ThumbnailFragment.newInstance();
        folderFragment = FolderFragment.newInstance();
        topMenuFragment = TopMenuFragment.newInstance();

        fragmentTransaction
          .replace(topMenuContainerId, topMenuFragment)
          .replace(thumbnailContainerId, thumbnailFragment)
          .replace(folderContainerId, folderFragment);

        fragmentTransaction.commit();
    }

    private void toggleFolder() {
        if (firstLayout) {
            // first call only hides the folder list, without animating it
            folderContainer.setVisibility(View.INVISIBLE);
            firstLayout = false;
            folderShown = false;
        } else {
            // The current state is passed as the hide flag, so an open panel slides up and out and
            // a closed one slides down into place; the flag is flipped afterwards.
            animateFolder(folderShown);
            folderShown = !folderShown;
        }
        updateTopMenuArrow();
    }

    private void updateTopMenuArrow() {
        if (folderShown) {
            AppStateHolder.getInstance().post(new TopMenuEvent(TopMenuEvent.EventType.ARROW_UP));
        } else {
            AppStateHolder.getInstance().post(new TopMenuEvent(TopMenuEvent.EventType.ARROW_DOWN));
        }
    }

    private void updateThumbnailShadow() {
        // Called only after a top-menu click, so the grid shows its shadow while the folder panel
        // is open.
        if (folderShown) {
            AppStateHolder.getInstance().post(new ThumbnailEvent(ThumbnailEvent.EventType.SHOW_SHADOW));
        } else {
            AppStateHolder.getInstance().post(new ThumbnailEvent(ThumbnailEvent.EventType.HIDE_SHADOW));
        }
    }

    private void animateFolder(boolean hideFolder) {
        // Target translation: 0 shows the panel and minus its height hides it; with a 600 px
        // folder fragment, hiding animates translationY to -600.
        int y = 0;
        if (hideFolder) {
            y = -folderFragment.getSize().y;
        }
        // A panel still invisible from the first layout is first placed at minus its height, so
        // the first open slides down from above instead of appearing in place.
        if (folderContainer.getVisibility() == View.INVISIBLE) {
            folderContainer.setY(-1 * folderFragment.getSize().y);
        }
        folderContainer.setVisibility(View.VISIBLE);
        folderContainer.animate().translationY(y).setDuration(animDuration);
    }

    private void requestStoragePermission() {
        // Skips the request while the denial dialog is showing, so a restart behind that dialog
        // does not stack a second prompt.
        if (PermissionDialog.DENIAL_PERMISSION.isShowing()) {
            return;
        }
        // The rationale banner appears only when the permission is missing and isKorean returns
        // true; otherwise the request goes ahead without it.
        if (PermissionGroup.STORAGE.isMissing(this) && LanguageUtilsKt.isKorean()) {
            permissionRationalTitle.setText(String.format("[%s %s]",
              getString(R.string.app_name),
              getString(R.string.permission_essential)));
            permissionRationalDesc.setText(getString(R.string.permission_rational_storage));
            permissionRationalContainer.setVisibility(View.VISIBLE);
        }

        // Granting hides the banner and reloads the folders, and revoking finishes. When the
        // system will no longer ask, the denial dialog either opens the app details screen, whose
        // result returns to onActivityResult, or finishes.
        PermissionGroup.STORAGE
          .withGrantListener(() -> {
              permissionRationalContainer.setVisibility(View.INVISIBLE);

              ((FolderFragment) folderFragment).reloadFolders();
          })
          .withRevokeListener(this::finish)
          .withDoNotRequestListener(permissions -> PermissionDialog.DENIAL_PERMISSION
            .setPositiveListener((dialog, which) -> Navigator.Companion.launchActivity(this, RequestCodes.AppDetailsDestination.INSTANCE))
            .setNegativeListener((dialog, which) -> finish())
            .show(this, permissions))
          .request(this);
    }

    public void onPictureSelected(GalleryEvent event) {
        // An open folder panel is closed first so it is not left open when the user comes back
        // from the photo screen.
        if (folderShown) {
            toggleFolder();
        }
        ActivityOptionsCompat options;
        // A shared view without a transition name cannot take part in a scene transition, so basic
        // options are used instead.
        if (ViewCompat.getTransitionName(event.getSharedView()) == null) {
            options = null;
        } else {
            options = ActivityOptionsCompat.makeSceneTransitionAnimation(this,
              event.getSharedView(),
              ViewCompat.getTransitionName(event.getSharedView()));
        }
        Navigator.Companion.launchActivityWithOptions(this, RequestCodes.PhotoMainDestination.INSTANCE,
          new PhotoActivityExtra(event.getPictureId(),
            event.getPictureName(),
            event.getImageInfo().getPath(),
            event.getImageInfo(),
            callerClass),
          options != null ? options : ActivityOptionsCompat.makeBasic());

        GalleryEvents.Companion.trackOpenPicture(this);
    }

    private void readCallerClass() {
        try {
            // The raw Class cast throws ClassCastException when the extra holds some other
            // Serializable, and FrontActivity is used then; a missing extra leaves callerClass
            // null.
            callerClass = (Class) getIntent().getSerializableExtra(ExtraKey.CALLER_CLASS.name());
        } catch (ClassCastException e) {
            callerClass = FrontActivity.class;
        }
    }

    @Subscribe
    public void onEvent(GalleryEvent event) {

        // TOP_CLICK also updates the grid shadow. FOLDER_SELECT flips the panel unconditionally,
        // while SCROLL only closes it. CLOSE leaves through the base back handling, skipping the
        // folder check in onBackPressed.
        switch (event.getType()) {
            case TOP_CLICK:
                toggleFolder();
                updateThumbnailShadow();
                break;
            case CLOSE:
                callSuperBackPressed();
                break;
            case FOLDER_SELECT:
                toggleFolder();
                break;
            case PICTURE_SELECT:
                onPictureSelected(event);
                break;
            case SCROLL:
                if (folderShown) {
                    toggleFolder();
                }
                break;
            case INVISIBLE:
                // Hidden by alpha only, and onResume sets it back to 1.
                rootView.setAlpha(0f);
                break;
            default:
                break;
        }
    }

    private void callSuperBackPressed() {
        // Needed because onBackPressed is overridden here; this reaches the base behaviour
        // directly.
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // A back press first closes an open folder panel and removes the grid shadow; only a back
        // press with the panel closed leaves the screen.
        if (folderShown) {
            toggleFolder();
            thumbnailFragment.setShadowVisible(false);
        } else {
            super.onBackPressed();
        }
    }

    public enum ExtraKey {
        CALLER_CLASS
    }
}
