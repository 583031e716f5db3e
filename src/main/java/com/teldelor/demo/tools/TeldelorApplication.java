/*
 * Application start-up. Reads the Twitter keys and the floor data URL from bundled properties,
 * then starts Crashlytics and Twitter through Fabric. It then creates the app delegate and floor
 * plan helper, starts the Facebook SDK and sends a start analytics event. Later configuration
 * changes are passed on to the delegate.
 */
package com.teldelor.demo.tools;

import android.content.res.Configuration;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.teldelor.demo.analytic.AnalyticPage;
import com.teldelor.demo.analytic.AnalyticService;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class TeldelorApplication extends MultiDexApplication {
	
	/**
	 * Static so that getFloorPlanInfoHelper works without an Application instance; null until
	 * onCreate runs.
	 */
	private static FloorPlanInfoHelper mFloorPlanInfoHelper;
	/**
	 * Filled from the properties in onCreate; null if the key is absent.
	 */
	public static String TWITTER_KEY;
	public static String TWITTER_SECRET;

	private AppDelegate mAppDelegate;


	@Override
    public void onCreate() {
        Log.d("Application", "on create");
        super.onCreate();

        Crashlytics.Builder builder = new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build());
        // Must be read before TwitterAuthConfig is built, since it takes the key and secret.
        TWITTER_KEY = getProperty("TWITTER_KEY");
        TWITTER_SECRET = getProperty("TWITTER_SECRET");
        Constants.FloorDataURL = getProperty("FLOOR_DATA_URL");
        TwitterAuthConfig authConfig = new TwitterAuthConfig(TWITTER_KEY, TWITTER_SECRET);
        Twitter twitter = new Twitter(authConfig);
        Fabric.with(this, builder.build(), twitter);



        // Kept so that onConfigurationChanged can forward to it.
        mAppDelegate = AppDelegate.create(this);
        mFloorPlanInfoHelper = FloorPlanInfoHelper.create(this);
        FloorPlanInfoHelper.prepareFloorPlanInfo(this);
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        AnalyticService.sendAnalytics(AnalyticPage.StartApplication);
    }
	
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		Log.d("Application", "onTrimMemory, level: " + level);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mAppDelegate.onConfigurationChanged();
	}

	public static FloorPlanInfoHelper getFloorPlanInfoHelper() {
		return mFloorPlanInfoHelper;
	}

	public AppDelegate getAppDelegate() {
		return mAppDelegate;
	}

	/**
	 * Static cache filled on the first getProperty call and shared by all later calls.
	 */
	private static Properties properties = null;

	/**
	 * Properties are loaded once from the APK's assets/app.properties and cached statically. A
	 * missing key returns null. If loading fails, the cache stays set and later calls return null
	 * without retrying. A system property of the same name overrides the file, so a run can point
	 * the app at another server.
	 */
	public String getProperty(String property) {
		String value = null;

		try {
			// Loads the file only on the first call; the stream comes from the class loader rather
			// than the AssetManager.
			if(properties == null)	{
				properties = new Properties();

				ClassLoader classLoader = this.getClass().getClassLoader();
				InputStream stream = classLoader.getResourceAsStream("assets/app.properties");
				properties.load(stream);
			}
			value = System.getProperty(property, properties.getProperty(property));
		}
		catch (IOException e)
		{
			Log.d("Application", "Error reading properties file: " + e.toString());
		}

		return value;
	}
}
