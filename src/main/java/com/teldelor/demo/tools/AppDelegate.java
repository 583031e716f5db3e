/*
 * Holds the app's process-wide session state: the logged-in user, the current exhibition, its
 * database helper, the shared image loader, contact categories and the user's badge description.
 * The constructor restores the user, exhibition and badge from Tray preferences as JSON, and the
 * setters write them back, so state survives a restart. Calls must go through create once and then
 * getInstance. Server calls build their parameters with defaultUserRequestParams and pass a tag to
 * ApiCommunicator; replies come back to receiveResponse, receiveError or noInternetConnection, and
 * a 401 or an "unauthorized" notification logs the user out and restarts LaunchActivity. Sync
 * timestamps are kept per exhibition id, except the user timestamp.
 */
package com.teldelor.demo.tools;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.teldelor.demo.R;
import com.teldelor.demo.activities.ChatActivity;
import com.teldelor.demo.activities.LaunchActivity;
import com.teldelor.demo.analytic.AnalyticPage;
import com.teldelor.demo.analytic.AnalyticService;
import com.teldelor.demo.interfaces.NotificationObserver;
import com.teldelor.demo.models.ContactCategory;
import com.teldelor.demo.models.Exhibition;
import com.teldelor.demo.models.Message;
import com.teldelor.demo.models.MessageContact;
import com.teldelor.demo.models.Person;
import com.teldelor.demo.models.PersonState;
import com.teldelor.demo.models.Speaker;
import com.teldelor.demo.models.User;
import com.teldelor.demo.models.badge.UserBadgeDescription;
import com.teldelor.demo.notification.NotificationMngr;
import com.teldelor.demo.synchronization.SynchronizationService;
import com.teldelor.demo.tools.json.JsonWorker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.L;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import net.grandcentrix.tray.TrayAppPreferences;
import net.grandcentrix.tray.accessor.ItemNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single instance per process; it is both the receiver for its own ApiCommunicator requests and a
 * NotificationObserver that reacts to string tags such as "db_updated" and "unauthorized".
 */
@SuppressWarnings("FieldCanBeLocal")
public class AppDelegate implements NotificationObserver, ApiCommunicator.ApiCommunicatorReceiver {

    private static final String TAG = "AppDelegate";

    public static final String SHARED_PREFS = "app";
    /**
     * Written by setNewUser with the current exhibition id, or 0 when there is none.
     */
    public final static String LAST_EXHIBITION_ID = "lastExhibitionId";

    /*preference*/
    private final static String TAG_PREFERENCE_BADGE_DESCRIPTION = "user badge description";
    /**
     * The common and visitor timestamp keys get the exhibition id appended, so each exhibition
     * keeps its own sync point.
     */
    private final static String TIMESTAMP_COMMON_DB_SYNCHRONIZATION = "lastDbSynchronization";
    private final static String TIMESTAMP_VISITOR_SYNCHRONIZATION = "lastVisitorSynchronization";
    /**
     * This key gets no exhibition suffix, so one value serves every exhibition; userLoggedOut
     * removes it.
     */
    private final static String TIMESTAMP_LAST_USER_SYNCHRONIZATION = "lastUserSynchronization";
    /**
     * The user and exhibition are stored as Gson JSON under these two keys, and both are removed
     * on logout.
     */
    private static final String USER_TAG = "com.teldelor.user";
    private static final String EXHIBITION = "com.teldelor.AppDelegate.exhibition";
    /**
     * Compared against the tag in receiveNotification, where it is only logged.
     */
    private static final String SYNCHRONIZE_STOPPED = "synchronise_stopped";
    private static final String CLIENT_CATEGORIES = "client categories";
    /**
     * Holds the raw exhibitions response; the same string is also the request tag in
     * updateExhibitionInfo.
     */
    private static final String EXHIBITIONS_LIST = "exhibitions list";

    /**
     * Assigned only by create; getInstance throws while it is null.
     */
    private static AppDelegate instance;

    private Context context;

    /**
     * Read once from the isTablet boolean resource in the constructor.
     */
    public final boolean isTabletSize;

    @NonNull
    private final TrayAppPreferences sharedPreferences;

    @NonNull
    private final ImageLoader imageLoader;

    /**
     * Stays null until initDBHelper runs with a non-null exhibition; userLoggedOut checks it
     * before cleaning user tables.
     */
    public DBHelper dbHelper = null;

    public ColorManager colorManager;

    public Bitmap transitionImage;

    public final Map<String, List<String>> citiesCache = new HashMap<>();

    private User user;
    private Exhibition exhibition;

    /**
     * Set from the restored state, set true by userLoggedIn and cleared by userLoggedOut;
     * canAddToConnectionVisitor reads this flag, while isUserLoggedIn() checks user instead.
     */
    private boolean isUserLoggedIn = false;
    private boolean cameraAccepted;

    /**
     * Filled by createCategories, either from preferences or with the four defaults.
     */
    public List<ContactCategory> categories;

    public UserBadgeDescription badgeDescription;
    /**
     * Tracks whether mDBUpdatedReceiver is registered, so repeated logins register it once and
     * logout unregisters it only when registered.
     */
    private boolean isRegisterDBUpdatedReceiver = false;


    /**
     * Preferences must be created first, because the exhibition, user, badge and categories are
     * all read from them. The logged-in flag is true only when both an exhibition and a user were
     * restored.
     */
    private AppDelegate(Context context) {
        Log.d(TAG, "start init AppDelegate");
        this.context = context;

        sharedPreferences = new TrayAppPreferences(context);

        this.exhibition = getStoredExhibition();
        this.user = getStoredUser();
        this.badgeDescription = getStoredBadgeDescription();

        isUserLoggedIn = exhibition != null && user != null;

        // Configure and initialize the shared ImageLoader
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .diskCacheSize(100 * 1024 * 1024)
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSizePercentage(5)
                .threadPoolSize(2)
                .taskExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .threadPriority(3)
                .build();
        // Turns off the image library's own logging before the shared loader is initialized with
        // the configuration above.
        L.writeLogs(false);
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
        // Runs after sharedPreferences is assigned, because it reads and may write the stored
        // categories.
        createCategories();

        isTabletSize = context.getResources().getBoolean(R.bool.isTablet);

        Log.d(TAG, "finish init AppDelegate");

    }

    /**
     * Throws RejectedExecutionException on a second call. The database helper is opened only when
     * a stored exhibition was restored. colorManager and taskExecutor are set after the
     * constructor returns, so neither may be used during construction.
     */
    public static synchronized AppDelegate create(Context context) {
        if (instance != null) {
            throw new RejectedExecutionException(AppDelegate.class.getName() + "cannot be created again.");
        }
        Log.d(TAG, "App Delegate create");
        instance = new AppDelegate(context);
        if (instance.exhibition != null) {
            instance.initDBHelper();
        }
        instance.colorManager = ColorManager.create(context);
        // A single thread runs the clearImageCache jobs one at a time, in the order they were
        // submitted.
        instance.taskExecutor = Executors.newSingleThreadExecutor();
        Log.d(TAG, "App Delegate " + instance.toString());
        return instance;
    }

    /**
     * Throws RejectedExecutionException if create has not been called yet.
     */
    public static AppDelegate getInstance() {
        if (instance == null) {
            throw new RejectedExecutionException(AppDelegate.class.getName() + " not init.");
        }
        return instance;
    }

    @NonNull
    public TrayAppPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    public Context getContext() {
        return context;
    }


    /**
     * Registers the DB-updated receiver before parsing, so it stays registered even when the
     * response is malformed JSON. optLong and optString give 0 and "" for missing fields instead
     * of throwing. Only a parse failure skips setting the user, and it is just logged.
     */
    public void userLoggedIn(@NonNull String response) {
        Log.d(TAG, "db helper: " + dbHelper);
        try {
            if (!isRegisterDBUpdatedReceiver) {
                NotificationCenter.registerReceiver(context, mDBUpdatedReceiver, "db_updated");
                isRegisterDBUpdatedReceiver = true;
            }
            JSONObject jsonResponse = new JSONObject(response);
            long userId = jsonResponse.optLong("id");
            String userToken = jsonResponse.optString("token");
            isUserLoggedIn = true;
            setNewUser(new User(userId, userToken));
        } catch (JSONException e) {
            Log.e(TAG, "userLoggedIn: ", e);
        }
    }

    /**
     * Stops sync, sends analytics and unregisters the receiver, then removes the user timestamp,
     * user and exhibition keys, cancels notifications and cleans the user tables before clearing
     * the fields. The per-exhibition timestamps, the exhibitions list and the categories stay
     * stored. dbHelper keeps its reference.
     */
    public void userLoggedOut() {
        SynchronizationService.appUserLogout();
        AnalyticService.sendAnalytics(AnalyticPage.UserLoggedOut);
        if (this.isRegisterDBUpdatedReceiver) {
            context.unregisterReceiver(mDBUpdatedReceiver);
            isRegisterDBUpdatedReceiver = false;
        }
        isUserLoggedIn = false;
        sharedPreferences.remove(TIMESTAMP_LAST_USER_SYNCHRONIZATION);
        sharedPreferences.remove(USER_TAG);
        sharedPreferences.remove(EXHIBITION);
        NotificationMngr.cancelAll();
        if (dbHelper != null)
            dbHelper.cleanUserDB();
        user = null;
        exhibition = null;
    }


    /**
     * Only the "db_updated" tag shows the success toast, so requests tagged "no_update" finish
     * silently.
     */
    @Override
    public void receiveResponse(String response, String tag) {
        if (tag.equals("db_updated")) {
            Log.d(TAG, "db_updated");
            Toast.makeText(context, R.string.success, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A 401 logs the user out and goes back to LaunchActivity; any other code shows the server's
     * reason phrase as a toast.
     */
    @Override
    public void receiveError(int errorCode, String reasonPhrase, String tag) {
        Crashlytics.log(1, "errorCode: ", String.valueOf(errorCode));
        Log.d(TAG, "receiveError: " + errorCode + ", reasonPhrase: " + reasonPhrase + ", tag: " + tag);
        if (errorCode == 401) {
            didReceivedUnauthorizedStatus();
        } else {
            Toast.makeText(context, reasonPhrase, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the no-internet toast only for "db_updated" requests.
     */
    @Override
    public void noInternetConnection(String tag) {
        if (tag.equals("db_updated")) {
            Toast.makeText(context, R.string.toast_nointernet, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts from the application context, so FLAG_ACTIVITY_NEW_TASK is needed;
     * FLAG_ACTIVITY_CLEAR_TASK drops the existing back stack so the user cannot go back to screens
     * from the old session.
     */
    public void didReceivedUnauthorizedStatus() {
        userLoggedOut();
        Intent intent = new Intent(context.getApplicationContext(), LaunchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.getApplicationContext().startActivity(intent);
    }

    /**
     * Returns "" when no user is set; this value goes into every defaultUserRequestParams map.
     */
    public String getUserToken() {
        return user == null ? "" : user.token;
    }

    /**
     * Returns -1 when no user is set, which defaultUserRequestParams sends as "-1".
     */
    public long getUserId() {
        return user == null ? -1 : user.id;
    }

    /**
     * Sends a GET to "profileappnew" with delete_connection=true, tagged "db_updated" so a success
     * toast appears.
     */
    public void delConnection(Long connectionID) {
        Map<String, String> params = defaultUserRequestParams();
        params.put("delete_connection", String.valueOf(true));
        params.put("to_account_id", String.valueOf(connectionID));
        ApiCommunicator.sharedInstance().receiveGet("profileappnew", params, "db_updated", this);
    }

    /**
     * Sends the same request and tag as delConnection.
     */
    public void delLastConnection(Long connectionID) {
        Map<String, String> params = defaultUserRequestParams();
        params.put("delete_connection", String.valueOf(true));
        params.put("to_account_id", String.valueOf(connectionID));
        ApiCommunicator.sharedInstance().receiveGet("profileappnew", params, "db_updated", this);
    }

    /**
     * Tagged "no_update", so success shows no toast, but errors still go through receiveError.
     */
    public void delProduct(Long productId) {
        Map<String, String> params = defaultUserRequestParams();
        params.put("del_from_favorite_product", String.valueOf(true));
        params.put("product_id", String.valueOf(productId));
        ApiCommunicator.sharedInstance().receiveGet("profileappnew", params, "no_update", this);
    }

    /**
     * Same parameters as delProduct but tagged "db_updated", so this call shows the success toast.
     */
    public void delLastProduct(Long productId) {
        Map<String, String> params = defaultUserRequestParams();
        params.put("del_from_favorite_product", String.valueOf(true));
        params.put("product_id", String.valueOf(productId));
        ApiCommunicator.sharedInstance().receiveGet("profileappnew", params, "db_updated", this);
    }

    /**
     * True when nobody is logged in or the visitor is someone else; with user id 42, visitor 42
     * gives false. It dereferences user whenever the flag is true.
     */
    public boolean canAddToConnectionVisitor(long visitorId) {
        return !isUserLoggedIn || user.id != visitorId;
    }

    /**
     * Checks the user object, not the isUserLoggedIn field.
     */
    public boolean isUserLoggedIn() {
        return user != null;
    }

    /**
     * Sends one request per message: for three messages, indices 0 and 1 go through delMessage and
     * index 2 through delLastMessage. An empty list sends nothing.
     */
    public void delMessages(ArrayList<Message> messages) {
        if (messages.size() != 0) {
            int positionLastMessage = messages.size() - 1;
            for (int i = 0; i < positionLastMessage; i++) {
                delMessage(messages.get(i).id);
            }
            delLastMessage(messages.get(positionLastMessage).id);
        }
    }

    public void delMessage(Long messageId) {
        Map<String, String> params = defaultUserRequestParams();
        params.put("delete_message", String.valueOf(true));
        params.put("message_id", String.valueOf(messageId));
        ApiCommunicator.sharedInstance().receiveGet("profileappnew", params, "db_updated", this);
    }

    /**
     * Builds the same request and tag as delMessage.
     */
    private void delLastMessage(Long messageId) {
        Map<String, String> params = defaultUserRequestParams();
        params.put("delete_message", String.valueOf(true));
        params.put("message_id", String.valueOf(messageId));
        ApiCommunicator.sharedInstance().receiveGet("profileappnew", params, "db_updated", this);
    }

    /**
     * Sends del_from_favorite=true with the message id, tagged "db_updated".
     */
    public void delMessageToFavorites(Long messageId) {
        Map<String, String> params = defaultUserRequestParams();
        params.put("del_from_favorite", String.valueOf(true));
        params.put("message_id", String.valueOf(messageId));
        ApiCommunicator.sharedInstance().receiveGet("profileappnew", params, "db_updated", this);
    }

    /**
     * The stop tag is only logged, "db_updated" reloads the user from the database, and
     * "unauthorized" takes the same path as an HTTP 401.
     */
    @Override
    public void receiveNotification(String tag) {
        if (SYNCHRONIZE_STOPPED.equals(tag)) {
            Crashlytics.log(1, TAG, "remove observer");
        } else if ("db_updated".equals(tag)) {
            if (user != null) {
                user.updateInfoFromDB();
            }
        } else if ("unauthorized".equals(tag)) {
            didReceivedUnauthorizedStatus();
        }
    }

    public void onConfigurationChanged() {

    }

    /**
     * With a null exhibition the existing dbHelper is kept, and if one exists its language is
     * still updated and its user tables created; a non-null exhibition always replaces the helper
     * with the one for its id.
     */
    public void initDBHelper() {
        if (exhibition != null) {
            dbHelper = DBHelper.getHelper(context, exhibition.id);
        }
        if (dbHelper != null) {
            dbHelper.updateLanguage();
            dbHelper.createUserTables();
        }
    }

    /**
     * Opens the database for the new exhibition before saving it, then stores it as Gson JSON
     * under EXHIBITION for the next launch.
     */
    public void setExhibition(Exhibition exhibition) {

        Log.d(TAG, "setExhibition: " + exhibition);
        this.exhibition = exhibition;
        initDBHelper();
        Gson gson = new Gson();
        String json = gson.toJson(exhibition);
        sharedPreferences.put(EXHIBITION, json);
    }

    /**
     * Passes an empty default to Gson when nothing is stored, and returns whatever Gson produces.
     */
    private Exhibition getStoredExhibition() {
        Log.d(TAG, "getStoredExhibition");
        String json = sharedPreferences.getString(EXHIBITION, "");
        Gson gson = new Gson();
        Exhibition exhibition = gson.fromJson(json, Exhibition.class);
        return exhibition;
    }


    /**
     * Reloads from preferences only while the field is null; after logout the key is gone too, so
     * this can still return null, and callers such as defaultUserRequestParams would then fail on
     * .id.
     */
    public Exhibition getExhibition() {
        if (exhibition == null) {
            exhibition = getStoredExhibition();
        }
        return exhibition;
    }

    public User getUser() {
        return user;
    }

    /**
     * Requires a non-null user, since its id goes to Crashlytics. Also records the current
     * exhibition id under LAST_EXHIBITION_ID, or 0 without one.
     */
    public void setNewUser(User user) {
        this.user = user;
        Crashlytics.setUserIdentifier(String.valueOf(user.id));
        Crashlytics.setUserName(user.title);
        AnalyticService.sendAnalytics(AnalyticPage.UserLoggedIn);
        Gson gson = new Gson();
        String jsonUser = gson.toJson(user);
        sharedPreferences.put(USER_TAG, jsonUser);
        sharedPreferences.put(LAST_EXHIBITION_ID, exhibition == null ? 0 : exhibition.id);
    }

    /**
     * Tray's getString without a default throws ItemNotFoundException when the key is missing;
     * that case and an empty string both give null.
     */
    private User getStoredUser() {
        User user = null;
        try {
            String jsonUser = sharedPreferences.getString(USER_TAG);
            if (!TextUtils.isEmpty(jsonUser)) {
                user = User.fromJson(jsonUser);
            }
        } catch (ItemNotFoundException e) {
            Log.d(TAG, "User prefs not found");
        }
        return user;
    }

    /**
     * The key is the name plus the exhibition id; for exhibition 15 it is
     * "lastDbSynchronization15", and with no exhibition the suffix is 0. A missing value reads as
     * 0.
     */
    public long getCommonLastTimestamp() {
        return sharedPreferences.getLong(TIMESTAMP_COMMON_DB_SYNCHRONIZATION + (exhibition == null ? 0 : exhibition.id), 0);
    }

    public void setCommonLastTimestamp(long timestamp) {
        sharedPreferences.put(TIMESTAMP_COMMON_DB_SYNCHRONIZATION + (exhibition == null ? 0 : exhibition.id), timestamp);
    }

    public long getVisitorLastTimestamp() {
        return sharedPreferences.getLong(TIMESTAMP_VISITOR_SYNCHRONIZATION + (exhibition == null ? 0 : exhibition.id), 0);
    }

    public void setVisitorLastTimestamp(long timestamp) {
        sharedPreferences.put(TIMESTAMP_VISITOR_SYNCHRONIZATION + (exhibition == null ? 0 : exhibition.id), timestamp);
    }

    /**
     * Not suffixed by exhibition, unlike the common and visitor timestamps.
     */
    public long getUserLastTimestamp() {
        return sharedPreferences.getLong(TIMESTAMP_LAST_USER_SYNCHRONIZATION, 0);
    }

    public void setUserLastTimestamp(long timestamp) {
        sharedPreferences.put(TIMESTAMP_LAST_USER_SYNCHRONIZATION, timestamp);
    }

    /**
     * Removes the three timestamps for the current exhibition only; the log lines read them back,
     * and each should now show the default 0.
     */
    public void clearAllLastTimestamps() {
        Log.d(TAG, "clearAllLastTimestamps");
        sharedPreferences.remove(TIMESTAMP_LAST_USER_SYNCHRONIZATION);
        sharedPreferences.remove(TIMESTAMP_COMMON_DB_SYNCHRONIZATION + (exhibition == null ? 0 : exhibition.id));
        sharedPreferences.remove(TIMESTAMP_VISITOR_SYNCHRONIZATION + (exhibition == null ? 0 : exhibition.id));
        Log.d(TAG, "CommonLastTimestamp = " + getCommonLastTimestamp());
        Log.d(TAG, "VisitorLastTimestamp = " + getVisitorLastTimestamp());
        Log.d(TAG, "UserLastTimestamp = " + getUserLastTimestamp());
    }

    /**
     * Assigned in create, not in the constructor.
     */
    private ExecutorService taskExecutor;

    /**
     * For a Speaker the chat targets its account id instead of the person id, and for a
     * MessageContact its isAdmin flag becomes the exhibitor extra. It starts from the delegate's
     * stored context rather than an activity, hence FLAG_ACTIVITY_NEW_TASK.
     */
    public static void correspondentItemClicked(Person person) {
        long corrId = person.getId();
        if (person instanceof Speaker) {
            corrId = ((Speaker) person).getAccountId();
        }
        boolean isExhibitor = false;
        if (person instanceof MessageContact) {
            isExhibitor = ((MessageContact) person).isAdmin;
            Log.d(TAG, "exhibitor admin: " + isExhibitor);
        }
        AnalyticService.sendAnalytics(AnalyticPage.Chat, corrId);
        Intent intent = new Intent(AppDelegate.getInstance().getContext(), ChatActivity.class);
        intent.putExtra("is_hierarchy", true);
        intent.putExtra("com.teldelor.chatactivity.correspondent.id", corrId);
        intent.putExtra("com.teldelor.chatactivity.correspondent.title", person.title);
        intent.putExtra("com.teldelor.chatactivity.correspondent.exhibitor", isExhibitor);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppDelegate.getInstance().getContext().startActivity(intent);
    }

    /**
     * Held only in memory, so it resets when the process restarts.
     */
    public void setCameraAccepted(boolean cameraAccepted) {
        this.cameraAccepted = cameraAccepted;
    }

    public boolean isCameraAccepted() {
        return cameraAccepted;
    }


    /**
     * Adds the login extra only when login is true; FLAG_ACTIVITY_CLEAR_TOP plus finish() leaves
     * no copy of the calling screen on top.
     */
    public static void startLaunchActivity(@NonNull Activity activity, boolean login) {
        Intent intent = new Intent(activity.getApplicationContext(), LaunchActivity.class);
        if (login) {
            intent.putExtra("com.teldelor.demo.LaunchActivity.login", true);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Same as startLaunchActivity but with the choose_event extra.
     */
    public static void startChooseLaunchActivity(@NonNull Activity activity) {

        Intent intent = new Intent(activity.getApplicationContext(), LaunchActivity.class);
        intent.putExtra("com.teldelor.demo.LaunchActivity.choose_event", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * onFinishUpdate runs at the end of receiveResponse in every case: stored list, "error" key,
     * empty list or JSON failure. An empty or error reply leaves the stored list as it was, and a
     * current exhibition missing from the new list stays unchanged.
     */
    public void updateExhibitionInfo(@NonNull final UpdateListener updateListener) {
        ApiCommunicator.sharedInstance().receiveGet("app", "getexhibitions", null, EXHIBITIONS_LIST, new ApiCommunicator.SimpleApiCommunicatorReceiver() {
            @Override
            public void receiveResponse(String response, String tag) {
                super.receiveResponse(response, tag);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (!jsonObject.has("error")) {
                        List<Exhibition> exhibitions = JsonWorker.parseExhibitions(response);
                        if (exhibitions.size() > 0) {
                            storeExhibitionsList(response);
                            // Matching is by id; the loop variable shadows the field, hence
                            // AppDelegate.this.exhibition.
                            if (exhibition != null) {
                                // Refresh the stored current exhibition with the matching entry from the list
                                for (Exhibition exhibition : exhibitions) {
                                    if (exhibition.id == AppDelegate.this.exhibition.id) {
                                        Log.d(TAG, "update exhibition " + exhibition);
                                        AppDelegate.this.exhibition = exhibition;
                                        Gson gson = new Gson();
                                        String json = gson.toJson(exhibition);
                                        sharedPreferences.put(EXHIBITION, json);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    Crashlytics.logException(e);
                    Log.e(TAG, "updateExhibitionInfo", e);
                }
                updateListener.onFinishUpdate();
            }
        });
    }

    /**
     * Stores the raw server response, which loadExhibitionsList parses again later.
     */
    public void storeExhibitionsList(@NonNull String json) {
        sharedPreferences.put(EXHIBITIONS_LIST, json);
    }

    @NonNull
    public List<Exhibition> loadExhibitionsList() throws JSONException {
        String json = sharedPreferences.getString(EXHIBITIONS_LIST, "");
        return JsonWorker.parseExhibitions(json);
    }

    /**
     * Returns a new mutable map on each call, so callers can add their own keys. Logged out, it
     * holds token "" and id "-1". It requires a current exhibition for event_id.
     */
    public Map<String, String> defaultUserRequestParams() {
        Map<String, String> map = new HashMap<>();
        map.put("token", getUserToken());
        map.put("id", Long.toString(getUserId()));
        map.put("event_id", Long.toString(getExhibition().id));
        return map;
    }

    /**
     * Each entity has two cached variants, circle=0 and circle=1, and both are evicted. For model
     * "person" and id 7 the keys are apiUrl + "/app/image/?model=person&id=7&size=0x0&circle=0"
     * and the same with circle=1: the images that CacheableExternalImage loads without a size.
     * The URL prefix is fixed on the caller's thread from the exhibition current at call time;
     * eviction runs later on the single-thread executor.
     */
    public void clearImageCache(@NonNull final String model, @NonNull final List<Long> list) {
        final String externalUrl = getExhibition().apiUrl + "/app/image/?";
        ImageLoader imageLoader = ImageLoader.getInstance();
        final DiskCache diskCache = imageLoader.getDiskCache();
        final MemoryCache memoryCache = imageLoader.getMemoryCache();
        taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (Long entityId : list) {
                    String imageUri = externalUrl + "model=" + model + "&id=" + entityId + "&size=0x0";
                    String uri = imageUri + "&circle=0";
                    DiskCacheUtils.removeFromCache(uri, diskCache);
                    MemoryCacheUtils.removeFromCache(uri, memoryCache);
                    uri = imageUri + "&circle=1";
                    DiskCacheUtils.removeFromCache(uri, diskCache);
                    MemoryCacheUtils.removeFromCache(uri, memoryCache);
                }
            }
        });
    }

    /**
     * On first run it seeds four categories with ids 0 to 3 and saves them as JSON; later runs
     * deserialize the saved list with a TypeToken. Each call replaces the categories list.
     */
    public void createCategories() {
        categories = new ArrayList<>();
        String cat = sharedPreferences.getString(CLIENT_CATEGORIES, null);
        if (cat == null) {
            categories.add(new ContactCategory(0, "Potential client"));
            categories.add(new ContactCategory(1, "Potential partner"));
            categories.add(new ContactCategory(2, "Supplier"));
            categories.add(new ContactCategory(3, "Other"));
            Gson gson = new Gson();
            String listJson = gson.toJson(categories);
            sharedPreferences.put(CLIENT_CATEGORIES, listJson);

        } else {
            Gson gson = new Gson();
            Type listType = new TypeToken<List<ContactCategory>>() {
            }.getType();
            List<ContactCategory> list = gson.fromJson(cat, listType);
            categories.addAll(list);
        }
    }

    /**
     * The leading empty entry shifts every name by one: with the four defaults the list has five
     * entries, and position i+1 names categories.get(i).
     */
    public List<String> getContactCategoriesName() {
        List<String> list = new ArrayList<>();
        list.add("");
        for (ContactCategory category : categories) {
            list.add(category.name);
        }
        return list;
    }

    /**
     * Same as the overload with no completion callback.
     */
    public void updateBadgeDescription() {
        updateBadgeDescription(null);
    }

    /**
     * Reloads the user from the database first, then requests the badge only if a user is still
     * set and badgeId is non-zero; user is checked again because logout may have happened
     * meanwhile. The listener is never called when there is no user, the badge id is 0 or the
     * response does not parse.
     */
    public void updateBadgeDescription(@Nullable final UpdateListener listener) {
        if (user != null) {
            user.updateInfoFromDB(new Person.OnUpdateInfoListener() {
                @Override
                public void didUpdatedInfo(Person person) {
                    if (user != null && user.badgeId != 0) {
                        requestBadgeDescription(listener);
                    }
                }
            });
        }
    }

    /**
     * Sends only the badge id and event id, not the defaultUserRequestParams. On success it
     * updates the field and saves the raw response; errors and missing connectivity are only
     * logged.
     */
    private void requestBadgeDescription(final @Nullable UpdateListener listener) {
        Map<String, String> map = new HashMap<>();
        map.put("id", Long.toString(user.badgeId));
        map.put("event_id", Long.toString(getExhibition().id));
        ApiCommunicator.sharedInstance().receiveGet("getbadge", map, "badgeInfo", new ApiCommunicator.ApiCommunicatorReceiver() {
            @Override
            public void receiveResponse(String response, String tag) {
                UserBadgeDescription badge = UserBadgeDescription.fromJson(response);
                if (badge != null) {
                    badgeDescription = badge;
                    sharedPreferences.put(TAG_PREFERENCE_BADGE_DESCRIPTION, response);
                    if (listener != null)
                        listener.onFinishUpdate();
                }
            }

            @Override
            public void receiveError(int errorCode, String reasonPhrase, String tag) {
                Log.d(TAG, "error: " + errorCode + " " + reasonPhrase);
            }

            @Override
            public void noInternetConnection(String tag) {
                Log.d(TAG, "NIC: " + tag);
            }
        });
    }

    /**
     * Passes a null default to fromJson when nothing is stored, and returns whatever it yields.
     */
    private UserBadgeDescription getStoredBadgeDescription() {
        String badgeJson = sharedPreferences.getString(TAG_PREFERENCE_BADGE_DESCRIPTION, null);
        UserBadgeDescription badge = UserBadgeDescription.fromJson(badgeJson);
        return badge;
    }

    /**
     * Registered by userLoggedIn and unregistered by userLoggedOut; each broadcast reloads the
     * user from the database.
     */
    private BroadcastReceiver mDBUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "mDBUpdatedReceiver: receive notification from: " + context + ", intent: " + intent);
            if (user != null) {
                user.updateInfoFromDB();
            }
        }
    };

    /**
     * Unregisters itself on its first broadcast, then starts an immediate synchronization, so it
     * acts once per registration.
     */
    private BroadcastReceiver mSynchroStoppedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "mSynchroStoppedReceiver: receive notification from: " + context + ", intent: " + intent);
            context.unregisterReceiver(this);
            SynchronizationService.runSynchronizeNow(getContext());
        }
    };

    /**
     * Requires a logged-in user; true for the Exhibitor and TeamMember states.
     */
    public boolean isTeam() {
        return user.getPersonState() == PersonState.Exhibitor || user.getPersonState() == PersonState.TeamMember;
    }

    /**
     * Callback run when updateExhibitionInfo or a badge request finishes.
     */
    public interface UpdateListener {
        void onFinishUpdate();
    }
}
