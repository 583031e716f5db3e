/*
 * Copies the floor-plan files bundled in the app's assets into the app's external files directory,
 * returns the copied index page as a string, and fetches floor data from the server while caching
 * it in shared preferences. One instance is made with create and then read through getInstance;
 * getHtml and getBaseUrl fill their cached fields lazily on first use. prepareFloorPlanInfo is
 * static and copies on a new background thread. A getHtml call made before that copy finishes may
 * find no file and return an empty string, and it retries on the next call.
 */
package com.teldelor.demo.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.RejectedExecutionException;

public class FloorPlanInfoHelper {
	private static final String TAG_FLOOR_DATA = "floor data";
	private static final String FLOOR_PLAN_PATH = "floorPlan";
	private static final String FLOOR_PLAN_VERSION_TAG = "floor plan version";
	private static final String TAG = "FloorPlanInfoHelper";

	/**
	 * Set once by create; getInstance throws RejectedExecutionException until then.
	 */
	private static FloorPlanInfoHelper instance = null;
	private String baseUrl = null;
	private final Context context;
	/**
	 * An empty value counts as not loaded, so each getHtml call re-reads the file until it gets
	 * text.
	 */
	private String html;

	private FloorPlanInfoHelper(Context context) {
		this.context = context;
	}

	/**
	 * A second call throws RejectedExecutionException, so the instance keeps the context from the
	 * first call.
	 */
	public static FloorPlanInfoHelper create(Context context)
	{
		if( instance != null ) {
			throw new RejectedExecutionException( AppDelegate.class.getName() + "cannot be created again.");
		}
		instance = new FloorPlanInfoHelper(context);
		return instance;
	}

	public static FloorPlanInfoHelper getInstance()
	{
		if ( instance == null ) {
			throw new RejectedExecutionException( FloorPlanInfoHelper.class.getName() + " not init.");
		}
		return instance;
	}

	public String getHtml(){
		if(html == null || html.isEmpty()){
			html = getHtml(getBaseUrl() + "/index.html");
		}
		return html;
	}

	public String getBaseUrl(){
		// Example: with an external files dir of /x, joining the dir, the folder name and an empty
		// string gives /x/floorPlan/, ending in a slash. If external storage is unavailable,
		// getExternalFilesDir returns null, baseUrl stays empty and is rebuilt on the next call.
		if(baseUrl == null || baseUrl.isEmpty()){
			File path = context.getExternalFilesDir(null);
			baseUrl =  path == null ? "" : TextUtils.join("/", new String[]{path.getPath(), FLOOR_PLAN_PATH, ""} );
		}
		return baseUrl;
	}

	/**
	 * Reads one byte at a time and casts each byte to one char. A missing or unreadable file
	 * prints the error and returns an empty string, because result is assigned only after the loop
	 * completes.
	 */
	private String getHtml(String path) {
		FileInputStream fin = null;
		String result = "";
		try {
			File file = new File(path);
			fin = new FileInputStream(file);
			int ch;
			StringBuffer strBuffer = new StringBuffer();
			while ((ch = fin.read()) != -1) {
				strBuffer.append((char) ch);
			}
			result = strBuffer.toString();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closes the stream on every path, including after a read failure.
			if (fin != null) {
				try {
					fin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Copies each entry listed under the asset folder to the same relative path in external
	 * storage, on a new thread so the caller does not wait. The stored version number decides what
	 * gets reused.
	 */
	public static void prepareFloorPlanInfo(final Context context) {
		Log.d(TAG, "prepareFloorPlanInfo");
		new Thread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences sharedPrefs = context.getSharedPreferences("app", Context.MODE_PRIVATE);
				int fromStorageVersion = sharedPrefs.getInt(FLOOR_PLAN_VERSION_TAG, 0);
				AssetManager assetManager = context.getAssets();
				File externalDir = context.getExternalFilesDir(null);

				String[] files = null;
				try {
					// list returns only the folder's direct entries. If listing fails, files stays
					// null, nothing is copied and the version is not written.
					files = assetManager.list(FLOOR_PLAN_PATH);
				} catch (IOException e) {
					Log.e(TAG, "Failed to get asset file list.", e);
				}
				if (files != null) {
					for (String filename : files) {
						String sourcePath = FLOOR_PLAN_PATH + "/" + filename;
						File destFile = new File(externalDir, sourcePath);
						// Example: the first run, with version 0, overwrites every file even if it
						// exists; later runs, with version 1, copy only files missing from disk.
						if (destFile.exists() && fromStorageVersion >= 1) {
							//We already copied this asset or it is not a new version, no need to copy again
							continue;
						}
						Log.d(TAG, "out file: " + destFile);
						InputStream in = null;
						OutputStream out = null;
						try {
							// The folder is created before the output stream opens, because
							// FileOutputStream fails when the parent directory does not exist.
							File externPath = new File(externalDir, FLOOR_PLAN_PATH);
							if(!externPath.exists()){
								externPath.mkdirs();
							}
							in = assetManager.open(sourcePath);
							out = new FileOutputStream(destFile);
							copyFile(in, out);
							Log.d(TAG, "file's copied: " + sourcePath);
						} catch (IOException e) {
							Log.e(TAG, "Failed to copy asset file: " + filename, e);
						} finally {
							if (in != null) {
								try {
									in.close();
								} catch (IOException e) {
									// NOOP
								}
							}
							if (out != null) {
								try {
									out.close();
								} catch (IOException e) {
									// NOOP
								}
							}
						}
					}
					// Written once the listing succeeded, whatever the result of each copy; apply
					// saves the preference in the background.
					sharedPrefs.edit().putInt(FLOOR_PLAN_VERSION_TAG,1).apply();
				}
			}
		}).start();
	}

	/**
	 * Streams through a 1 KB buffer and writes only the count each read returns; the caller owns
	 * and closes both streams.
	 */
	private static void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	/**
	 * Passes any cached floor data to the listener at once, then requests fresh data on a new
	 * thread. A successful response is cached and passed to the listener as well, so the listener
	 * can run twice: once synchronously from the cache and once from the response callback.
	 */
	public void requestMashFloorData(@NonNull final OnUpdateFloorDataListener listener){
		String floorData = AppDelegate.getInstance().getSharedPreferences().getString(TAG_FLOOR_DATA,null);
		if(!TextUtils.isEmpty(floorData)){
			listener.updatedFloorData(floorData);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				ApiCommunicator.getRequest(Constants.FloorDataURL, new ApiCommunicator.ResponseListener() {
					@Override
					public void onResponse(String response, ApiError error) {
						// Errors and null responses keep the cached value and do not call the
						// listener.
						if( error == null && response != null ){
							AppDelegate.getInstance().getSharedPreferences().put(TAG_FLOOR_DATA,response);
							listener.updatedFloorData(response);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Refreshes only the cached floor data, through a listener that ignores the result.
	 */
	public void requestMashFloorData(){
		requestMashFloorData(new OnUpdateFloorDataListener() {
			@Override
			public void updatedFloorData(String floorData) {
			}
		});
	}

	public interface OnUpdateFloorDataListener{
		public void updatedFloorData(String floorData);
	}
}
