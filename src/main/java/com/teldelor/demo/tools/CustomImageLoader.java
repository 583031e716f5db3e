/*
 * Loads images for ImageViews in the background, resized to a requested size in dp. DisplayImage
 * records which URL each view wants and uses the memory cache on a hit; otherwise it shows a
 * placeholder and queues a PhotosLoader on a fixed thread pool. The loader decodes the URL's
 * file-cache file, or downloads into that file first and then decodes it, and stores the result in
 * the memory cache. It then posts a BitmapDisplayer to the view's UI thread. The loader and the
 * displayer each check imageViews first, so a view that now wants another URL never gets a stale
 * image.
 */
package com.teldelor.demo.tools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CustomImageLoader {

	private static final String TAG ="CustomImageLoader"; 
    MemoryCache memoryCache=new MemoryCache();
	FileCache fileCache;
    /**
     * Weak keys let a view that is no longer referenced drop out of the map. The map is
     * synchronized because pool threads read it while the UI thread writes it.
     */
    private Map<ImageView, String> imageViews=Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private Context context;
    ExecutorService executorService; 
    /**
     * Fixed pool size; requests beyond this many wait in the executor's queue.
     */
    private static final int COUNT_THREADS = 40;
    
    public CustomImageLoader(Context context){
    	this.context = context;
        fileCache=new FileCache(context);
        executorService=Executors.newFixedThreadPool(COUNT_THREADS);
    }
    
    public void DisplayImage ( String url, ImageView imageView, int widthDp, int heightDp ) {
    	// Registering the URL first means any earlier load still queued for this view sees a
    	// different URL and is dropped.
    	imageViews.put(imageView, url);
        Bitmap bitmap=memoryCache.get(url);
        if( bitmap != null ) {
            imageView.setImageBitmap(bitmap);
        } else {
        	queuePhoto( url, imageView, widthDp, heightDp );
        	// The smaller of the two sides picks the placeholder, e.g. 48x64 dp gives no_photo_48.
        	int size = widthDp < heightDp ? widthDp : heightDp;
        	setStubImage(imageView, size);
        }    	
    }
    
    public void DisplayImage ( String url, ImageView imageView, int widthDp, int heightDp, Drawable imageStub ) {
    	// The caller's stub is shown at once, even on a cache hit, which replaces it right away.
    	imageView.setImageDrawable(imageStub);
    	imageViews.put(imageView, url);
        Bitmap bitmap=memoryCache.get(url);
        if( bitmap != null ) {
            imageView.setImageBitmap(bitmap);
        } else {
            queuePhoto( url, imageView, widthDp, heightDp, imageStub );
        }    	
    }

    private void queuePhoto( String url, ImageView imageView, int width, int height, Drawable imageStub ) {
        PhotoToLoad p = new PhotoToLoad ( url, imageView, width, height, imageStub );
        PhotosLoader pl = new PhotosLoader(p);
        executorService.execute(pl);
    }
    
    private void queuePhoto( String url, ImageView imageView, int width, int height ) {
        PhotoToLoad p = new PhotoToLoad ( url, imageView, width, height );
        PhotosLoader pl = new PhotosLoader(p);
        executorService.execute(pl);
    }
        
    /**
     * Runs on a pool thread. Returns null if the download or the decode fails.
     */
    private Bitmap getBitmap( PhotoToLoad p ) {
        String url = p.url;
    	File f = fileCache.getFile(url);
    	Bitmap b = decodeFile( f, p.widthDp, p.heightDp );
        if( b != null ) {
         	 Log.d(TAG, "loaded image from file cache");
        } else {
            Log.d(TAG, "load image from web");
        	try {
                URL imageUrl = new URL( url );
                HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
                conn.setInstanceFollowRedirects(true);
                InputStream is=conn.getInputStream();
                // The download goes into the cache file and is decoded from there, so a downloaded
                // image and a cache hit use the same decode path.
                fileCache.saveStream(is, f);
                b = decodeFile( f, p.widthDp, p.heightDp );
            } catch( OutOfMemoryError ex ){
         	 Log.e(TAG, "OutOfMemoryError, file: " + f.toString() + ", url: " + url , ex);
                 // Clearing the memory cache frees bitmaps for later requests; b may stay null
                 // here.
                 memoryCache.clear();
            } catch (IOException e) {
         	 Log.e(TAG, "\nIOException, file: " + f.toString() + ",\nurl: " + url );
            }
        }
        return b;
    }

    //decode
    private Bitmap decodeFile( File f, int width_dp, int height_dp ) {
    	Bitmap b = null;
    	if( !f.exists() )
    		return b;
    		
        try {
            //decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // Reads only the image dimensions into outWidth and outHeight, without allocating
            // pixels.
            o.inJustDecodeBounds = true;
            FileInputStream inputStream = new FileInputStream(f);
            BitmapFactory.decodeStream( inputStream, null, o);
            inputStream.close();
            
            //Find the correct scale value. It should be the power of 2.
            final DisplayMetrics dm = context.getResources().getDisplayMetrics();
            final float density = dm.density;
            int width = (int) (width_dp * density);
            int height = (int) (height_dp * density);
            
            int width_tmp = o.outWidth;
            int height_tmp = o.outHeight;
            int scale=1;
            // Halves while both halves stay at or above the target. Example: 100x100 dp at density
            // 2 gives 200x200 px. A 1000x800 image goes to 500x400 (scale 2), then 250x200 (scale
            // 4), then stops because 125 < 200. The final scale is 4.
            while(true){
                if( width_tmp/2 < width || height_tmp/2 < height )
                	break;
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            //decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            // A new stream is needed because the bounds pass already read the first one.
            inputStream = new FileInputStream(f);   
            b = BitmapFactory.decodeStream( inputStream, null, o2 );
            inputStream.close();
        } catch( FileNotFoundException e ) {
        	 Log.e(TAG, "exception, file: " + f.toString() );
        } catch( IOException e ) {
        	 Log.e(TAG, "close exception, file: " + f.toString() );
        }
        return b;
    }

    //Task for the queue
    private class PhotoToLoad {
        public final String url;
        public final ImageView imageView;
        public final int widthDp;
        public final int heightDp;
        public final Drawable stubDrawable;
        public PhotoToLoad( String u, ImageView i, int width, int height ){
            this.url = u; 
            this.imageView = i;
            this.widthDp = width;
            this.heightDp = height;
            this.stubDrawable = null;
        }
        public PhotoToLoad( String u, ImageView i, int width, int height, Drawable imageStub ){
            this.url = u; 
            this.imageView = i;
            this.widthDp = width;
            this.heightDp = height;
            this.stubDrawable = imageStub;
        }
        
    }
    
    class PhotosLoader implements Runnable {
        final PhotoToLoad photoToLoad;
        PhotosLoader(PhotoToLoad photoToLoad){
            this.photoToLoad=photoToLoad;
        }
        
        @Override
        public void run() {
            Log.d(TAG, "PhotosLoader run, thread: " + Thread.currentThread().toString());
        	// A cheap early exit when the view was rebound before this task ran, which avoids any
        	// network or disk work.
        	if( imageViewReused(photoToLoad) ) {
                Log.d(TAG, "PhotosLoader image is reused");
        		return;
        	}
            Bitmap bmp = getBitmap(photoToLoad);
            // Cached before the second check, so a finished download still serves later requests
            // even if this view moved on.
            memoryCache.put(photoToLoad.url, bmp);
            if( imageViewReused(photoToLoad) ) {
                Log.d(TAG, "PhotosLoader image is reused");
        		return;
        	}
            Log.d(TAG, "PhotosLoader imageView post bmp");
            // View changes must happen on the UI thread; post queues the displayer there.
            boolean success = photoToLoad.imageView.post( new BitmapDisplayer(bmp, photoToLoad) );
            Log.d(TAG, "PhotosLoader imageView post success " + success );
        }
    }
    
    /**
     * True when the view has no URL entry or now wants a different URL than this task carries.
     */
    boolean imageViewReused(PhotoToLoad photoToLoad){
        String tag=imageViews.get(photoToLoad.imageView);
        if(tag == null) {
        	 Log.d(TAG, "tag=null");
        } else {
        	 Log.d(TAG, "tag=" + tag);
        }
        boolean result = ( tag == null || !tag.equals( photoToLoad.url ) );
        Log.d(TAG, "result = " + result );
        return result;
    }
    
    //Used to display bitmap in the UI thread
    class BitmapDisplayer implements Runnable {
        
        Bitmap bitmap;
        PhotoToLoad photoToLoad;
        public BitmapDisplayer(Bitmap b, PhotoToLoad p){
            Log.d(TAG, "BitmapDisplayer constructor, thread: " + Thread.currentThread().toString());
        	bitmap=b; photoToLoad=p;
        }

        @Override
        public void run() {
            // Checked again because the view may be rebound between the post and this run.
            if( imageViewReused(photoToLoad) ) {
                Log.d(TAG, "BitmapDisplayer image is reused");
        		return;
        	}
            
            if( bitmap != null ){
                photoToLoad.imageView.setImageBitmap(bitmap);
                photoToLoad.imageView.refreshDrawableState();
            } else {
                // A failed load falls back to the caller's stub, or to the size-based placeholder
                // if none was given.
                if (photoToLoad.stubDrawable == null) {
                    int size = photoToLoad.widthDp < photoToLoad.heightDp ? photoToLoad.widthDp : photoToLoad.heightDp;
                    setStubImage (photoToLoad.imageView, size);
                } else {
                    photoToLoad.imageView.setImageDrawable(photoToLoad.stubDrawable);
                }
            }
        }
    }

    /**
     * Empties both caches, so every image is loaded again, from the network, on its next request.
     */
    public void clearCache() {
        memoryCache.clear();
        fileCache.clear();
    }
   
    private void setStubImage ( ImageView imageView, int size ) {
        Drawable drawable;
        final String uriStr = "no_photo_" + String.valueOf(size);
        // getIdentifier returns 0 when no drawable has that name. getDrawable(0) then throws
        // NotFoundException, and the catch falls back to no_photo.
        final int resourceId = context.getResources().getIdentifier(uriStr, "drawable", context.getPackageName());
        final int resourceIdDef = context.getResources().getIdentifier("no_photo", "drawable", context.getPackageName());
        try {
            drawable = context.getResources().getDrawable(resourceId);
        } catch (Resources.NotFoundException exc) {
            drawable = context.getResources().getDrawable(resourceIdDef);
        }
        
        imageView.setImageDrawable(drawable);
    }
    
}
