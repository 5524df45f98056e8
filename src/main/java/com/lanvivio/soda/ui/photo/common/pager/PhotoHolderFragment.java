/*
 * Shows one MediaContent as a pager page: the arguments supply the content and position, and Glide
 * loads a full ARGB_8888 bitmap along with a tenth-size thumbnail. A failed or unloadable path
 * switches the view to an error drawable and label. Both requests report through listeners into
 * onLoadSucceeded or onLoadFailed, which notify the load and status callbacks. With animateEnter
 * set, a full bitmap can be held in pendingBitmap until the shared-element enter transition ends
 * or a two-second timer fires. A rotating spinner appears 500 ms after a load starts unless a
 * result came first.
 */
package com.lanvivio.soda.ui.photo.common.pager;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.transition.Transition;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import butterknife.BindColor;
import butterknife.BindDrawable;
import butterknife.BindView;

import com.lanvivio.camera_common.media.MediaContent;
import com.lanvivio.soda.App;
import com.lanvivio.soda.R;
import com.lanvivio.soda.cache.BitmapLoader;
import com.lanvivio.soda.dialog.PermissionGroup;
import com.lanvivio.soda.glide.PicnicBitmapDecoder;
import com.lanvivio.soda.ui.base.BaseFragment;
import com.lanvivio.soda.ui.photo.main.PhotoMainActivity;
import com.lanvivio.soda.location.TransitionListeners;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.MediaStoreSignature;

import java.util.concurrent.TimeUnit;

public class PhotoHolderFragment extends BaseFragment
        implements PhotoHolder
{
    /**
     * The host learns of each result with this page's position; loaded is false after a failure.
     */
    public static interface PhotoLoadCallback
    {

        public abstract void onLoadResult(int position, boolean loaded);
    }

    public static interface PhotoStatusCallback
    {

        public abstract void onStatusChanged(int position, boolean fromThumbnail);
    }


    public MediaContent getContent() {
        return content;
    }

    private final class NormalLoadListener implements RequestListener<String, Bitmap> {

        @Override
        public boolean onException(Exception exception, String s, Target<Bitmap> target, boolean flag) {
            return onLoadFailed(exception, false);
        }

        @Override
        public boolean onResourceReady(Bitmap bitmap, String s, Target<Bitmap> target, boolean flag, boolean flag1) {
            return onLoadSucceeded(bitmap, false);
        }
    }

    private final class TransitionLoadListener implements RequestListener<String, Bitmap> {

        @Override
        public boolean onException(Exception exception, String s, Target<Bitmap> target, boolean flag) {
            return onLoadFailed(exception, true);
        }

        @Override
        public boolean onResourceReady(Bitmap bitmap, String s, Target<Bitmap> target, boolean flag, boolean flag1) {
            return onLoadSucceeded(bitmap, true);
        }
    }


    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * progressVisible starts true so the delayed spinner may appear; loaded stays true until a
     * failure clears it.
     */
    public PhotoHolderFragment()
    {
        progressVisible = true;
        loaded = true;
        normalLoadListener = new NormalLoadListener();
        transitionLoadListener = new TransitionLoadListener();
    }

    public static PhotoHolderFragment newInstance(MediaContent content, int position)
    {
        PhotoHolderFragment photoholderfragment = new PhotoHolderFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("PhotoHolderFragment.content", content);
        bundle.putInt("PhotoHolderFragment.position", position);
        photoholderfragment.setArguments(bundle);
        return photoholderfragment;
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        if(getArguments() != null)
        {
            content = getArguments().getParcelable("PhotoHolderFragment.content");
            imagePath = getArguments().getString("PhotoHolderFragment.image_path");
            position = getArguments().getInt("PhotoHolderFragment.position");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle)
    {
        // content must be set by now; its id becomes the transition name that shared-element
        // transitions match on.
        imageView.setTransitionName(content.getId());
        invalidText.setVisibility(View.GONE);
        loadImage(content.getPath());
        super.onViewCreated(view, bundle);
        // Without storage permission it returns after starting the load, before any pending-bitmap
        // handling is arranged.
        if(PermissionGroup.STORAGE.isMissing(getHostContext()))
        {
            return;
        }
        // The else belongs to the inner if. A PhotoMainActivity host waits for its enter
        // transition, and any other host shows the bitmap at once.
        if(animateEnter)
            if(getActivity() instanceof PhotoMainActivity)
            {
                final Transition sharedTransition = getActivity().getWindow().getSharedElementEnterTransition();
                sharedTransition.addListener(new TransitionListeners.TransitionEndListener() {

                    @Override
                    public void onTransitionEnd(Transition transition)
                    {
                        sharedTransition.removeListener(this);
                        // The transition end and the two-second timer can both land here; the
                        // first call consumes pendingBitmap, so the second only sets bitmapShown
                        // again.
                        showPendingBitmap();
                    }
                });
                // Shows the pending bitmap after two seconds even if the transition never ends.
                subscription = Observable.timer(2L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(tick -> showPendingBitmap(), error -> showPendingBitmap(), () -> subscription = null);
            } else
            {
                showPendingBitmap();
            }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Stops the fallback timer if it has not fired; its completion handler already nulls the
        // field after it runs.
        if(subscription != null)
            subscription.dispose();
    }

    public void loadImage(final String photoPath) {
        // Both default to 0 without content; with an empty MIME type they form the
        // MediaStoreSignature, so a new modification date or orientation gives a new cache key for
        // the same path.
        long modifiedDate = content == null ? 0L : content.getModifiedDate();
        int orientation = content == null ? 0 : content.getOrientation();
        if (BitmapLoader.isLoadable(photoPath)) {
            // The full image bypasses the disk cache and decodes through PicnicBitmapDecoder. The
            // thumbnail uses the RESULT cache at a 0.1 size multiplier, so for a 1080x1920 view it
            // is requested at 108x192.
            Glide.with(this)
                    .load(photoPath)
                    .asBitmap()
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .thumbnail(
                            Glide.with(this)
                                    .load(photoPath)
                                    .asBitmap()
                                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                    .sizeMultiplier(0.1F)
                                    .listener(transitionLoadListener)
                    ).imageDecoder(new PicnicBitmapDecoder(getContext(), 1))
                    .signature(new MediaStoreSignature("", modifiedDate, orientation))
                    .dontAnimate()
                    .listener(normalLoadListener)
                    .into(imageView);
        } else {
            // A path BitmapLoader rejects goes straight to the error state with no exception.
            onLoadFailed(null, false);
        }

        // Runs after either branch; on the failure path hideProgress has already cleared
        // progressVisible, so the delayed runnable does nothing.
        showProgress();
    }

    /**
     * Both callbacks must be set before a result arrives. Returning true tells Glide the failure
     * is handled, so its own error handling on the target is skipped.
     */
    private boolean onLoadFailed(Exception e, boolean fromThumbnail)
    {
        loaded = false;
        loadCallback.onLoadResult(position, false);
        invalidText.setVisibility(View.VISIBLE);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setScaleEnabled(false);
        imageView.setImageDrawable(errorDrawable);
        imageView.setBackgroundColor(errorBackGroundColor);
        imageView.setTransitionName("transition_error");
        invalidText.bringToFront();
        hideProgress();
        statusCallback.onStatusChanged(position, fromThumbnail);
        return true;
    }

    /**
     * Returning false lets Glide set the bitmap; true holds it in pendingBitmap, which happens
     * only when animateEnter is set, bitmapShown is false and the view has a drawable. Example:
     * the thumbnail arrives first with no drawable and is shown, and the later full image waits.
     */
    private boolean onLoadSucceeded(Bitmap bitmap, boolean fromThumbnail)
    {
        loaded = true;
        loadCallback.onLoadResult(position, true);
        imageView.setScaleEnabled(true);
        hideProgress();
        statusCallback.onStatusChanged(position, fromThumbnail);
        if(!animateEnter || bitmapShown || imageView.getDrawable() == null)
            return false;
        pendingBitmap = bitmap;
        return true;
    }

    /**
     * Does nothing while detached, so pendingBitmap is kept for a later call; otherwise applies
     * and clears it and marks bitmapShown, after which full results go straight to the view.
     */
    private void showPendingBitmap()
    {
        if(!isAttached())
            return;
        if(pendingBitmap != null && imageView != null)
            imageView.setImageBitmap(pendingBitmap);
        pendingBitmap = null;
        bitmapShown = true;
    }

    public void showProgress()
    {
        // TimeUnit.MILLISECONDS.toMillis(500L) is 500, so the spinner starts after half a second,
        // and only if no result has called hideProgress meanwhile and the view is still bound.
        App.getMainHandler().postDelayed(new Runnable() {

            @Override
            public void run()
            {
                if(!progressVisible || progress == null) {
                    return;
                } else {
                    progress.setVisibility(View.VISIBLE);
                    progress.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.save_progress_rotate));
                    return;
                }
            }
        }, TimeUnit.MILLISECONDS.toMillis(500L));
    }

    public void hideProgress()
    {
        // Clearing the flag first also stops a still-queued showProgress runnable; nothing sets it
        // back to true, so once a result arrives the spinner never shows again in this fragment.
        progressVisible = false;
        if(progress == null) {
            return;
        } else {
            progress.setVisibility(View.GONE);
            progress.clearAnimation();
            return;
        }
    }

    public View getImageView()
    {
        return imageView;
    }

    public void setLoadCallback(PhotoLoadCallback photoloadcallback)
    {
        loadCallback = photoloadcallback;
    }

    public void setStatusCallback(PhotoStatusCallback photostatuscallback)
    {
        statusCallback = photostatuscallback;
    }

    public void setAnimateEnter(boolean flag)
    {
        animateEnter = flag;
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.photo_holder_item;
    }

    private static final String TAG = "PhotoHolderFragment";
    @BindColor(R.color.background_no_image)
    public int errorBackGroundColor;
    @BindDrawable(R.drawable.ic_no_image)
    public Drawable errorDrawable;
    private Disposable subscription;
    private MediaContent content;
    private String imagePath;
    private boolean progressVisible;
    private boolean loaded;
    private PhotoLoadCallback loadCallback;
    private PhotoStatusCallback statusCallback;
    private boolean animateEnter;
    private boolean bitmapShown;
    /**
     * Full bitmap held back during the enter transition until showPendingBitmap applies it.
     */
    private Bitmap pendingBitmap;
    @BindView(R.id.photo_photo_image)
    public PhotoImageView imageView;
    @BindView(R.id.photo_invalid_text)
    public TextView invalidText;
    @BindView(R.id.photo_holder_progress)
    public ImageView progress;
    private int position;
    private RequestListener<String, Bitmap> normalLoadListener;
    private RequestListener<String, Bitmap> transitionLoadListener;

}
