/*
 * Feeds a three-column thumbnail grid from an in-memory list of media items. The presenter pushes
 * items one at a time through setPicture, empties the list with clear and drops leftovers with
 * truncate, while RecyclerView creates, binds and recycles holders. Each bound holder starts a
 * Glide bitmap load; when the load fails or the item is unsupported, it shows a centered
 * placeholder on a fallback color. Bound holders are tracked both in a local set and in the shared
 * bound-id collection, so a transition can find the on-screen image view for a picture id.
 */
package com.lanvivio.soda.ui.gallery.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindColor;
import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lanvivio.camera_common.media.MediaContent;
import com.lanvivio.camera_common.util.LogUtils;
import com.lanvivio.soda.R;
import com.lanvivio.soda.glide.PicnicBitmapDecoder;
import com.lanvivio.soda.glide.PicnicBitmapEncoder;
import com.lanvivio.soda.ui.gallery.transition.SharedElementState;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.file.FileToStreamDecoder;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.MediaStoreSignature;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ThumbnailAdapter extends RecyclerView.Adapter implements ThumbnailListView{
    private static final String TAG = "ThumbnailAdapter";

    private final Context context;
    private List<MediaContent> pictures;
    private PictureClickListener listener;
    /**
     * Holders that are bound and not yet recycled; findViewByTransitionName searches them.
     */
    private Set<PictureHolder> holders;
    private final RequestManager requestManager;

    public ThumbnailAdapter(RequestManager requestManager, Context context, PictureClickListener listener
    ) {
        this.requestManager = requestManager;
        this.context = context;
        this.listener = listener;
        this.pictures = new ArrayList<>();
        this.holders = new HashSet<>();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((PictureHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        unbindHolder((PictureHolder) holder);
    }

    public PictureHolder createHolder(ViewGroup viewGroup, int viewType) {
        View thumbnailView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.gallery_thumbnail_item, viewGroup, false);

        return new PictureHolder(thumbnailView);
    }

    /**
     * Loads the picture for this position, wires the click, then registers the holder as on
     * screen. The click reports the position captured at bind time, together with the view's
     * offset and size inside its parent.
     */
    public void bindHolder(PictureHolder pictureHolder, int position) {
        pictureHolder.bind(pictures.get(position));

        pictureHolder.setClickListener(v -> {
            Point location = new Point((int) v.getX(), (int) v.getY());
            Point dimen = new Point(v.getWidth(), v.getHeight());

            listener.onPictureClick(pictureHolder.picture, pictureHolder.pictureImage, position, location, dimen);
        });

        holders.add(pictureHolder);

        // Kept in step with the holders: unbindHolder removes the same id when this holder is
        // recycled.
        SharedElementState.INSTANCE.getBoundIds().add(pictureHolder.picture.getId());
    }

    public void unbindHolder(PictureHolder pictureHolder) {
        // Runs the base recycle behaviour, because the overridden onViewRecycled delegates here
        // instead of calling it.
        super.onViewRecycled(pictureHolder);

        holders.remove(pictureHolder);

        SharedElementState.INSTANCE.getBoundIds().remove(pictureHolder.picture.getId());
    }

    @Override
    public int getItemCount() {
        return pictures.size();
    }

    @Override
    public void clear() {
        // Replaces the list rather than emptying it, then redraws everything, so the grid stays
        // empty until new items arrive.
        this.pictures = new ArrayList<>();

        notifyDataSetChanged();
    }

    /**
     * Appends, replaces or ignores the item depending on what already sits at the position.
     * Example: with 3 items, position 3 finds nothing, so the item is appended with an insert
     * notice. If position 1 holds a different item, it is replaced and redrawn. An equal item
     * causes no notice. A position past the end is still appended at the end of the list.
     */
    @Override
    public void setPicture(MediaContent picture, int position) {
        boolean needsUpdate = false;

        if (pictures == null) {
            pictures = new ArrayList<>();
        }

        MediaContent currentPicture = pictures.size() <= position ? null : pictures.get(position);
        if (currentPicture == null) {
            pictures.add(picture);

            notifyItemInserted(position);
        } else if (!currentPicture.equals(picture)) {
            pictures.set(position, picture);

            needsUpdate = true;
        }

        if (needsUpdate) {
            notifyItemChanged(position);
        }
    }

    /**
     * Drops the pictures at and after the given index.
     */
    @Override
    public void truncate(int index) {
        // Example: with 10 items, index 7 keeps items 0 to 6 and announces 3 removals starting at
        // 7. An index at or beyond the size changes nothing. The kept list is a subList view
        // backed by the previous list.
        int originCount = pictures.size();

        if (pictures.size() > index) {
            pictures = pictures.subList(0, index);

            notifyItemRangeRemoved(index, originCount - index);
        }
    }

    /**
     * Scans the bound holders linearly for the picture id, which bind also sets as the image's
     * transition name; returns null when no bound holder shows that id.
     */
    @Override
    public View findViewByTransitionName(String id) {
        for (PictureHolder pictureHolder : holders) {
            if (pictureHolder.picture.getId().equals(id)) {
                return pictureHolder.pictureImage;
            }
        }

        return null;
    }

    /**
     * Holder for one grid cell. It is also its own Glide listener, so both load failures and
     * successes adjust the same image view.
     */
    class PictureHolder extends RecyclerView.ViewHolder implements RequestListener<String, Bitmap> {
        @BindView(R.id.gallery_thumbnail_container)
        public View container;

        @BindView(R.id.gallery_thumbnail_image)
        public ImageView pictureImage;

        @BindColor(R.color.background_no_image)
        public int errorBackGroundColor;

        @BindDrawable(R.drawable.ic_thumb_no_img)
        public Drawable errorDrawable;

        private MediaContent picture;

        private Unbinder unbinder;

        public PictureHolder(View itemView) {
            super(itemView);

            unbinder = ButterKnife.bind(this, itemView);
        }

        public void bind(MediaContent picture) {
            this.picture = picture;

            // Clears any error color left on a recycled holder by an earlier failed load.
            pictureImage.setBackgroundColor(0);
            pictureImage.setTransitionName(this.picture.getId());

            if (picture.isSupportable()) {
                String url = picture.getPath();

                // Loads as RGB_565 and caches the transformed result on disk. A custom decoder
                // handles fresh loads, and the same decoder reads cached files. The cache key
                // includes the item's modified date and orientation, so an edited or rotated file
                // is reloaded rather than served from cache.
                requestManager
                        .load(url)
                        .asBitmap()
                        .format(DecodeFormat.PREFER_RGB_565)
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .imageDecoder(new PicnicBitmapDecoder(context,
                                2,
                                PicnicBitmapDecoder.SampleSizeMode.BIGGER_BOTH))
                        .encoder(new PicnicBitmapEncoder())
                        .cacheDecoder(new FileToStreamDecoder(
                                new PicnicBitmapDecoder(context,
                                        2)))
                        .signature(new MediaStoreSignature(
                                "",
                                picture.getModifiedDate(),
                                picture.getOrientation()
                        ))
                        .animate(R.anim.alpha_fade_in_default)
                        .fitCenter()
                        .listener(this)
                        .into(pictureImage);
            } else {
                LogUtils.logError(TAG, "updatePicture: " + picture.getPath());
                // Reuses the failure path directly, so unsupported items look the same as failed
                // loads.
                onException(null, null, null, true);
            }
        }

        public void setClickListener(View.OnClickListener clickListener) {
            container.setOnClickListener(clickListener);
        }

        @Override
        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
            // Returning true tells Glide the failure is handled, so Glide does not apply its own
            // error drawable over this placeholder.
            pictureImage.setScaleType(ImageView.ScaleType.CENTER);
            pictureImage.setImageDrawable(errorDrawable);
            pictureImage.setBackgroundColor(errorBackGroundColor);

            return true;
        }

        @Override
        public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
            // CENTER_CROP undoes the CENTER left by an earlier failure on a recycled holder.
            // Returning false lets Glide put the bitmap into the view and run the fade-in.
            pictureImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

            return false;
        }
    }

    /**
     * Implemented by the fragment, which passes its openPicture method.
     */
    interface PictureClickListener {
        void onPictureClick(MediaContent picture, View view, int index, Point position, Point area);
    }
}
