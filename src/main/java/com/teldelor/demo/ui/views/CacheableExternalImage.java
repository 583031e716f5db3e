/*
 * ImageView that loads a server-rendered image, chosen by model name and id, from the current
 * exhibition's API through Universal Image Loader with memory and disk caching. A placeholder
 * resource is shown while the image loads, for an empty URI and on failure. Each constructor fixes
 * the base URL and builds the display options. setImageSource cancels any earlier task on the
 * view, builds the query and starts a new load. post is overridden so runnables posted while the
 * view is detached are queued and replayed once it attaches.
 */
package com.teldelor.demo.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import com.teldelor.demo.R;
import com.teldelor.demo.tools.AppDelegate;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CacheableExternalImage extends ImageView{

    private static final String TAG = "CacheableExternalImage";
    /**
     * Runnables posted while detached, kept in posting order until onAttachedToWindow drains them.
     */
    List<Runnable> postQueue = new ArrayList<>();
    /**
     * Ends in "/app/image/?" so query parameters can be appended directly. It is the empty string
     * in edit mode.
     */
    private final String externalUrl;
    private DisplayImageOptions options;
    /**
     * False until the first attach. Read by post to decide between queueing and posting at once.
     */
    private boolean attached;

    private int noPhotoResId;

    /**
     * Attributes are not read here, so noPhotoResId is still 0 when the options are built. The
     * options keep that value until setNoPhotoResourceId replaces them.
     */
    public CacheableExternalImage(Context context) {
        super(context);
        if (isInEditMode())
            externalUrl = "";
        else{
            AppDelegate appDelegate = AppDelegate.getInstance();
            // Outside edit mode an exhibition must already be set on AppDelegate when the view is
            // created.
            externalUrl = appDelegate.getExhibition().apiUrl+"/app/image/?";
        }
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(noPhotoResId)
                .showImageForEmptyUri(noPhotoResId)
                .showImageOnFail(noPhotoResId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    public CacheableExternalImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CacheableExternalImage);
        
        // Index 0 of the styleable gives the placeholder, with R.drawable.no_photo used when it is
        // not set. The TypedArray is recycled straight after the read.
        noPhotoResId = a.getResourceId(0, R.drawable.no_photo);
        a.recycle();

        if (isInEditMode()) {
            externalUrl = "";
            // The layout editor has no exhibition to load from, so the placeholder is shown
            // directly.
            setImageResource(noPhotoResId);
        }
        else{
            AppDelegate appDelegate = AppDelegate.getInstance();
            externalUrl = appDelegate.getExhibition().apiUrl+"/app/image/?";
        }

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(noPhotoResId)
                .showImageForEmptyUri(noPhotoResId)
                .showImageOnFail(noPhotoResId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    public CacheableExternalImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CacheableExternalImage);

        noPhotoResId = a.getResourceId(0, R.drawable.no_photo);
        a.recycle();

        if (isInEditMode()) {
            externalUrl = "";
            setImageResource(noPhotoResId);
        }
        else{
            AppDelegate appDelegate = AppDelegate.getInstance();
            externalUrl = appDelegate.getExhibition().apiUrl+"/app/image/?";
        }

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(noPhotoResId)
                .showImageForEmptyUri(noPhotoResId)
                .showImageOnFail(noPhotoResId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * Same setup as the two-argument constructor; only available from API 21.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CacheableExternalImage(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CacheableExternalImage);

        noPhotoResId = a.getResourceId(0, R.drawable.no_photo);
        a.recycle();

        if (isInEditMode()) {
            externalUrl = "";
            setImageResource(noPhotoResId);
        }
        else{
            AppDelegate appDelegate = AppDelegate.getInstance();
            externalUrl = appDelegate.getExhibition().apiUrl+"/app/image/?";
        }

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(noPhotoResId)
                .showImageForEmptyUri(noPhotoResId)
                .showImageOnFail(noPhotoResId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * DisplayImageOptions carries the placeholder id, so it is rebuilt here. The change affects
     * later setImageSource calls only, not an image already on screen.
     */
    public void setNoPhotoResourceId(int noPhotoResId) {
        this.noPhotoResId = noPhotoResId;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(noPhotoResId)
                .showImageForEmptyUri(noPhotoResId)
                .showImageOnFail(noPhotoResId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    public void setImageSource(String model, long modelId, int w, int h){
        setImageSource(model, modelId, w, h, false);
    }

    public void setImageSource(String model, long modelId){
        // Width and height 0 request size "0x0".
        setImageSource(model, modelId, 0, 0, false);
    }

    public void setImageSource(String model, long modelId, boolean circle){
        setImageSource(model, modelId, 0, 0, circle);
    }

    /**
     * w and h are in dp and converted to pixels by density, then truncated. For example, 40 at
     * density 2.625 becomes 105, giving "...model=M&id=7&size=105x105&circle=1".
     */
    public void setImageSource(String model, long modelId, int w, int h, boolean circle){
        if (isInEditMode()) {
            return;
        }
        // first cancel prev request
        ImageLoader.getInstance().cancelDisplayTask(this);
        // A circle with unequal sides is only logged; the request is still sent.
        if(circle && h != w)
            Log.e(TAG, "Requesting circle image with not equal width and height" + w + "x" + h);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        w = (int) (metrics.density * w);
        h = (int) (metrics.density * h);

        String strUrl = externalUrl + "model="+model+"&id="+modelId;
        strUrl = strUrl + "&size="+w+"x"+h;
        strUrl = strUrl + "&circle="+(circle?1:0);
        // The final URL is kept as the view tag, so callers can see which image was last
        // requested.
        setTag(strUrl);
        ImageLoader.getInstance().displayImage(strUrl, this, options);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        // super.post is used so queued actions bypass the override. Removing through the iterator
        // empties the list while looping over it.
        Iterator<Runnable> i = postQueue.iterator();
        while (i.hasNext()) {
            super.post(i.next());
            i.remove();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        super.onDetachedFromWindow();
    }

    /**
     * While detached, the action is queued and true is returned whether or not it will ever run.
     * Once attached, it goes straight to View.post.
     */
    @Override
    public boolean post(Runnable action) {
        if (attached) {
            return super.post(action);
        }
        postQueue.add(action);
        return true;
    }
}
