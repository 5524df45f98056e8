/*
 * Shows the media folder list as RecyclerView rows, each with a thumbnail, a name and a content
 * count. FolderPresenter pushes lists in through setFolders, which diffs them against the current
 * list and sends fine-grained change notifications. Each FolderHolder loads its thumbnail through
 * the shared Glide RequestManager, loading once at bind time and again after layout. Row clicks go
 * to the FolderClickListener with the folder the holder currently shows.
 */
package com.lanvivio.soda.ui.gallery.folder;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lanvivio.camera_common.media.MediaFolder;
import com.lanvivio.camera_common.media.MediaTypes;
import com.lanvivio.soda.App;
import com.lanvivio.soda.R;
import com.lanvivio.soda.location.TextFormatter;
import com.lanvivio.soda.ui.common.CharacterWrapTextView;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestListener;

import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter implements FolderItemsView {

    private static final String TAG = "FolderAdapter";

    /**
     * One Glide RequestManager is shared by all holders, so every row's thumbnail request follows
     * the lifecycle it was created for.
     */
    private final RequestManager requestManager;
    private List<MediaFolder> folders;
    private FolderClickListener clickListener;

    public FolderAdapter(RequestManager requestManager, FolderClickListener clickListener) {
        super();
        this.requestManager = requestManager;
        this.clickListener = clickListener;
        folders = new ArrayList<>();
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the row itself.
     */
    public FolderHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_folder_item, parent, false);
        return new FolderHolder(view);
    }

    /**
     * The click lambda reads holder.folder when the click happens, not when it is bound, so a
     * recycled holder reports the folder it shows now.
     */
    public void bindHolder(FolderHolder holder, int index) {
        holder.bind(folders.get(index));
        holder.setClickListener(view -> clickListener.onFolderClick(holder.folder));
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    /**
     * Example: with 5 old and 3 new folders, the list is cut to 3 and notifyItemRangeRemoved(3, 2)
     * fires, then indices 0 to 2 are compared. With 2 old and 4 new, indices 0 and 1 are compared
     * and 2 and 3 are appended as insertions.
     */
    @Override
    public void setFolders(List<MediaFolder> folders) {
        if (this.folders == null) {
            this.folders = new ArrayList<>();
        }
        // Captured before truncation so the loop can tell a changed row (below startSize) from a
        // newly added one.
        int startSize = this.folders.size();
        if (this.folders.size() > folders.size()) {
            // remove
            this.folders = this.folders.subList(0, folders.size());
            // The removal is reported before any change or insert, so the later positions refer to
            // the already-shortened list.
            notifyItemRangeRemoved(folders.size(), startSize - folders.size());
        }
        // Indices past the old size are appended by updateFolder and reported as inserted.
        for (int i = 0; i < folders.size(); i++) {
            // Read after truncation. Past the current size the old folder is null, which makes
            // updateFolder append.
            MediaFolder oldFolder = this.folders.size() > i ? this.folders.get(i) : null;
            MediaFolder newFolder = folders.size() > i ? folders.get(i) : null;
            if (updateFolder(i, oldFolder, newFolder)) {
                if (i < startSize) {
                    notifyItemChanged(i);
                } else {
                    notifyItemInserted(i);
                }
            }
        }
    }

    /**
     * Returns true only when the row changed. It writes in place when index exists and appends
     * otherwise, so the loop always reaches index size and the add stays in range. Equality comes
     * from MediaFolder.equals.
     */
    private boolean updateFolder(int index, MediaFolder oldFolder, MediaFolder newFolder) {
        if (oldFolder != null && oldFolder.equals(newFolder)) {
            return false;
        }
        if (this.folders.size() > index) {
            this.folders.set(index, newFolder);
        } else {
            this.folders.add(index, newFolder);
        }
        return true;
    }

    interface FolderClickListener {

        void onFolderClick(MediaFolder folder);

    }

    /**
     * Also acts as its own layout listener and Glide request listener, so all thumbnail handling
     * for a row stays on the holder.
     */
    protected class FolderHolder extends RecyclerView.ViewHolder implements ViewTreeObserver.OnGlobalLayoutListener,
            RequestListener<String, Bitmap> {

        /**
         * Folder last given to bind, read by the click lambda at click time.
         */
        private MediaFolder folder;
        private String folderPath;
        private Unbinder unbinder;

        @BindView(R.id.gallery_holder_container)
        public View container;
        @BindView(R.id.gallery_folder_image)
        public ImageView folderImage;
        @BindView(R.id.gallery_folder_name)
        public CharacterWrapTextView folderName;
        @BindView(R.id.gallery_folder_number)
        public TextView folderNumber;
        @BindColor(R.color.background_no_image)
        public int errorBackGroundColor;
        @BindDrawable(R.drawable.ic_thumb_no_img)
        public Drawable errorDrawable;

        /**
         * ButterKnife.bind fills the annotated view, colour and drawable fields through
         * FolderAdapter$FolderHolder_ViewBinding.
         */
        FolderHolder(View view) {
            super(view);
            unbinder = ButterKnife.bind(this, view);
        }


        /**
         * The TOTAL-tagged folder shows the all_picture string instead of its own name, and the
         * count is shown as plain digits.
         */
        private void bind(MediaFolder folder) {
            this.folder = folder;
            String folderName = folder.getTag() == MediaTypes.FolderTag.TOTAL
                    ? App.getResourceString(R.string.all_picture)
                    : this.folder.getFolderName();
            this.folderName.setText(TextFormatter.format(folderName));
            this.folderNumber.setText(String.valueOf(folder.getContentCount()));
            // A one-shot layout listener is added on every bind and removed in onGlobalLayout, so
            // the thumbnail is requested again once the image view has been laid out.
            folderImage.getViewTreeObserver().addOnGlobalLayoutListener(this);
            // loadImage reads folderPath, so it must be set before the call below.
            folderPath = folder.getFirstImagePath();
            loadImage();
        }

        private void setClickListener(View.OnClickListener listener) {
            container.setOnClickListener(listener);
        }

        /**
         * Decodes to ARGB_8888 and fits the bitmap centred in folderImage. Failures go to
         * onException through listener(this).
         */
        private void loadImage() {
            requestManager.load(folderPath)
                    .asBitmap()
                    .format(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888)
                    .fitCenter()
                    .listener(this)
                    .into(folderImage);
        }

        @Override
        public void onGlobalLayout() {
            // Removed first so later layout passes do not trigger further loads.
            folderImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            loadImage();
        }

        /**
         * Shows the no-image drawable centred on the error background. Returning true tells Glide
         * the failure is handled, so Glide sets no error image of its own.
         */
        @Override
        public boolean onException(Exception e, String model, com.bumptech.glide.request.target.Target<Bitmap> target, boolean isFirstResource) {
            folderImage.setScaleType(ImageView.ScaleType.CENTER);
            folderImage.setImageDrawable(errorDrawable);
            folderImage.setBackgroundColor(errorBackGroundColor);
            return true;
        }

        /**
         * Returning false lets Glide put the bitmap into folderImage itself.
         */
        @Override
        public boolean onResourceReady(Bitmap resource, String model, com.bumptech.glide.request.target.Target<Bitmap> target, boolean isFromMemoryCache,
                                       boolean isFirstResource) {
            return false;
        }
    }

    /**
     * The cast holds because onCreateViewHolder only ever returns holders built by createHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((FolderHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


}
