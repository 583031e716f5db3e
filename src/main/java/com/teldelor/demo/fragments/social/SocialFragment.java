/*
 * Shows a staggered grid of posts gathered from Facebook, Twitter, Pinterest and YouTube for the
 * current exhibition. The backend "social" endpoint returns a JSON configuration, which is cached
 * in shared preferences. That JSON seeds one fetcher per network. Each fetcher runs in the
 * background, appends its posts to its own list, and posts the result back to the main thread,
 * where the adapter grows one network at a time. The instance is retained, so the four lists and
 * fetchers outlive view recreation, and updateListView refills a new adapter from them. Tapping a
 * post opens the native app when it is installed, or else the post's link.
 */
package com.teldelor.demo.fragments.social;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.teldelor.demo.R;
import com.teldelor.demo.adapters.SocialAdapter;
import com.teldelor.demo.models.social.Facebook;
import com.teldelor.demo.models.social.Pinterest;
import com.teldelor.demo.models.social.SocialPost;
import com.teldelor.demo.models.social.SocialRequestListener;
import com.teldelor.demo.models.social.TwitterSearch;
import com.teldelor.demo.models.social.Youtube;
import com.teldelor.demo.tools.ApiCommunicator;
import com.teldelor.demo.tools.ApiError;
import com.teldelor.demo.tools.AppDelegate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialFragment extends Fragment implements SocialAdapter.OnSocialItemClickListener, ApiCommunicator.ApiCommunicatorReceiver {


    /**
     * Log tag, also passed to ApiCommunicator as the request tag.
     */
    private static final String TAG               = "SocialFragment";

    /**
     * Shared-preferences key under which the last backend JSON is cached between launches.
     */
    private static final String TAG_SOCIAL_INFO   = "sicoal infos";

    private RecyclerView mSocialList;
    private SocialAdapter mAdapter;
    private ProgressBar mProgress;

    /**
     * Posts collected per network. They are filled by each fetcher's callback and cleared in
     * receiveResponse before a fresh fetch.
     */
    private List<SocialPost> facebookList = new ArrayList<>();
    private List<SocialPost> twitterList = new ArrayList<>();
    private List<SocialPost> pinterestList = new ArrayList<>();
    private List<SocialPost> youtubeList = new ArrayList<>();

    /**
     * Raw JSON the current fetchers were built from. It is compared against each new backend
     * response, so unchanged data does not trigger refetching.
     */
    private String socialData;
    private ExecutorService scheduleTaskExecutor;

    /**
     * A non-null fetcher means its network has already been requested for the current socialData.
     * startSocialRequests skips any network whose field is set.
     */
    private Facebook facebook;
    private TwitterSearch twitter;
    private Pinterest pinterest;
    private Youtube youtube;

    public static SocialFragment newInstance() {
        SocialFragment fragment = new SocialFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setRetainInstance keeps this fragment across configuration changes, so onCreate and the
        // initial load run once per fragment, not once per rotation.
        scheduleTaskExecutor = Executors.newSingleThreadExecutor();
        // Loads the cached JSON and asks the backend for fresh data. No view exists yet, so the
        // updateListView call inside it changes nothing.
        initializeSocialList();
        setRetainInstance(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears every menu item contributed by the host, so no options show while this screen is
        // visible.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_social, container, false);
        mSocialList = (RecyclerView) view.findViewById(R.id.social_list);
        mSocialList.setLayoutManager( new StaggeredGridLayoutManager(
                getRowCount(getResources().getConfiguration().orientation),
                StaggeredGridLayoutManager.VERTICAL) );
        int space = getResources().getDimensionPixelSize(R.dimen.social_space);
        SpacesItemDecoration decoration = new SpacesItemDecoration(space);
        mSocialList.addItemDecoration(decoration);
        mAdapter = new SocialAdapter(getContext());
        mAdapter.setListener(this);
        mProgress = (ProgressBar) view.findViewById(R.id.progressBar);
        mProgress.setVisibility(View.VISIBLE);
        // For a retained instance whose view was recreated, this repopulates the new adapter from
        // the lists that were already fetched.
        updateListView();
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the layout manager so the column count follows the new orientation.
        mSocialList.setLayoutManager( new StaggeredGridLayoutManager(
                getRowCount(newConfig.orientation), StaggeredGridLayoutManager.VERTICAL) );
    }

    /**
     * Picks the grid's span count. Landscape gives 4 on tablets and 3 on phones, and portrait
     * gives 3 and 2. Any other orientation value keeps the default of 2.
     */
    int getRowCount(int orientation) {
        boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
        int rowCount = 2;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (tabletSize) {
                rowCount = 4;
            } else {
                rowCount = 3;
            }
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (tabletSize) {
                rowCount = 3;
            } else {
                rowCount = 2;
            }
        }
        return rowCount;
    }

    @Override
    public void onSocialItemClick(SocialPost item) {
        Activity activity = getActivity();
        // Taps are ignored when the activity is gone or finishing, or when the post has no link to
        // fall back on.
        if (activity == null || activity.isFinishing() || item == null ||
                TextUtils.isEmpty(item.link)) {
            return;
        }

        Intent intent = null;
        switch (item.type) {
            case Facebook: {
                intent = intentForFacebookPost(item);
            }
            break;

            case Twitter: {
                intent = intentForTwitterPost(item);
            }
            break;

            // Pinterest, YouTube and any other type leave intent null and take the generic browser
            // path below.
            default:
        }

        if (intent != null) {
            // App-specific intents are started directly, without the resolveActivity check used on
            // the generic path.
            startActivity(intent);
        } else {
            Uri uri = Uri.parse(item.link);
            if (TextUtils.isEmpty(uri.getScheme())) {
                uri = Uri.parse("http://" + item.link);
            }

            intent = new Intent(Intent.ACTION_VIEW, uri);
            // The generic intent starts only when some installed activity can handle it, so an
            // unhandled link does nothing.
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(intent);
            }
        }
    }

    private Intent intentForFacebookPost(SocialPost item) {
        Uri uri;
        try {
            getActivity().getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            uri = Uri.parse("fb://post/" + item.postId);
        } catch (PackageManager.NameNotFoundException e) {
            uri = Uri.parse(item.link);
            if (TextUtils.isEmpty(uri.getScheme())) {
                uri = Uri.parse("https://" + item.link);
            }
        }

        return new Intent(Intent.ACTION_VIEW, uri);
    }

    /**
     * Same app-or-web choice for Twitter, but the fallback link is used exactly as stored, with no
     * scheme added.
     */
    private Intent intentForTwitterPost(SocialPost item) {
        Uri uri;
        try {
            getActivity().getPackageManager().getApplicationInfo("com.twitter.android", 0);
            uri = Uri.parse("twitter://status?status_id=" + item.postId);
        } catch (PackageManager.NameNotFoundException e) {
            uri = Uri.parse(item.link);
        }

        return new Intent(Intent.ACTION_VIEW, uri);
    }

    private void initializeSocialList() {
        Log.d(TAG, "initializeSocialList");
        // An empty default means that on the first launch nothing is fetched until the backend
        // answers.
        socialData = AppDelegate.getInstance().getSharedPreferences().getString(TAG_SOCIAL_INFO, "");
        if (!TextUtils.isEmpty(socialData)) {
            startSocialRequests();
            updateListView();
        }

        Log.d(TAG, "socialData: " + socialData);

        Map<String, String> params = new HashMap<>();
        params.put("event_id", Long.toString(AppDelegate.getInstance().getExhibition().id));
        // This fragment is the receiver, so the answer arrives in receiveResponse, receiveError or
        // noInternetConnection.
        ApiCommunicator.sharedInstance().receiveGet("social", params, TAG, this);
    }

    /**
     * Merges the four lists in the order Facebook, Twitter, Pinterest, YouTube and hands them to
     * the adapter. It does nothing while every list is empty or before onCreateView has created
     * the adapter.
     */
    private void updateListView() {
        Log.d(TAG, "updateListView");
        // Set a new data in the adapter:
        if ((facebookList.size() > 0 || twitterList.size() > 0 || pinterestList.size() > 0 || youtubeList.size() > 0) &&
                mAdapter != null) {
            if (mSocialList.getAdapter() == null) {
                mSocialList.setAdapter(mAdapter);
            }

            List<SocialPost> fullList = new ArrayList<>();
            fullList.addAll(facebookList);
            fullList.addAll(twitterList);
            fullList.addAll(pinterestList);
            fullList.addAll(youtubeList);
            mAdapter.addItems(fullList);
        }
    }

    @Override
    public void receiveResponse(String response, String tag) {
        Log.d(TAG, "receiveResponse: " + response);

        // An empty JSON array from the backend only hides the spinner, and the cached data and
        // posts stay as they are.
        if ("[]".equals(response)) {
            mProgress.setVisibility(View.GONE);
        } else if (!socialData.equals(response)) {
            mProgress.setVisibility(View.VISIBLE);
            socialData = response;


            // Each fetcher is cancelled and nulled so startSocialRequests builds new ones from the
            // new JSON. Its list is cleared so old posts are not mixed with new ones.
            if (facebook != null) {
                facebook.cancelRequest();
            }
            facebook = null;
            facebookList.clear();

            if (twitter != null) {
                twitter.cancelRequest();
            }
            twitter = null;
            twitterList.clear();

            if (pinterest != null) {
                pinterest.cancelRequest();
            }
            pinterest = null;
            pinterestList.clear();

            if (youtube != null) {
                youtube.cancelRequest();
            }
            youtube = null;
            youtubeList.clear();

            if (mAdapter != null) {
                mAdapter.clearAll();
            }

            // The new JSON is cached before fetching, so the next launch starts from it even if
            // these fetches fail.
            AppDelegate.getInstance().getSharedPreferences().put(TAG_SOCIAL_INFO, response);
            startSocialRequests();
        }
    }

    @Override
    public void receiveError(int errorCode, String reasonPhrase, String tag) {
        Log.e(TAG, "receiveError code: " + errorCode + ", reason: " + reasonPhrase);
        Snackbar snack = Snackbar.make(mSocialList, R.string.something_wrong, Snackbar.LENGTH_LONG);
        // Opaque red background marks the snackbar as an error.
        snack.getView().setBackgroundColor(0xFFFF0000);
        snack.show();
    }

    @Override
    public void noInternetConnection(String tag) {
        Log.e(TAG, "noInternetConnection");
        Snackbar snack = Snackbar.make(mSocialList, R.string.no_internet_connection, Snackbar.LENGTH_LONG);
        snack.getView().setBackgroundColor(0xFFFF0000);
        snack.show();
    }

    /**
     * Starts a fetch for every network whose fetcher is null, in the order Facebook, Pinterest,
     * YouTube, Twitter. A JSONException from the configuration aborts every one of them.
     */
    private void startSocialRequests() {
        Log.d(TAG, "startSocialRequests");
        try {
            // Created on the calling main thread, so every posted callback below runs there and
            // can touch views.
            final Handler holder = new Handler();
            JSONObject json = new JSONObject(socialData);

            if (facebook == null) {
                facebook = new Facebook(json);
                // The listener is bound to this network's list. callBack adds the posts there
                // before switching threads, and that list is what updateListView later merges.
                facebook.requestInThread(new SocialRequestListener(facebookList) {
                    @Override
                    public void callBack(final List<SocialPost> list, final ApiError error) {
                        if (list != null) {
                            this.list.addAll(list);
                        }

                        holder.post(new Runnable() {
                            @Override
                            public void run() {
                                handleResponse(list, error);
                            }
                        });
                    }
                });
            }

            if (pinterest == null) {
                pinterest = new Pinterest(json);
                pinterest.requestInThread(new SocialRequestListener(pinterestList) {
                    @Override
                    public void callBack(final List<SocialPost> list, final ApiError error) {
                        if (list != null) {
                            this.list.addAll(list);
                        }

                        holder.post(new Runnable() {
                            @Override
                            public void run() {
                                handleResponse(list, error);
                            }
                        });
                    }
                });
            }

            if (youtube == null) {
                youtube = new Youtube(json);
                youtube.requestInThread(new SocialRequestListener(youtubeList) {
                    @Override
                    public void callBack(final List<SocialPost> list, final ApiError error) {
                        if (list != null) {
                            this.list.addAll(list);
                        }

                        holder.post(new Runnable() {
                            @Override
                            public void run() {
                                handleResponse(list, error);
                            }
                        });
                    }
                });
            }

            if (twitter == null) {
                twitter = new TwitterSearch(json);
                twitter.requestInThread(new SocialRequestListener(twitterList) {
                    @Override
                    public void callBack(final List<SocialPost> list, final ApiError error) {
                        if (list != null) {
                            this.list.addAll(list);
                        }

                        holder.post(new Runnable() {
                            @Override
                            public void run() {
                                handleResponse(list, error);
                            }
                        });
                    }
                });
            }


        } catch (JSONException e) {
            Log.e(TAG, "receiveResponse", e);
        }
    }

    /**
     * Runs once per finished network on the main thread. Successful posts are appended to the
     * adapter, and a failure shows a snackbar. The spinner is hidden as soon as any one network
     * finishes, success or failure.
     */
    private void handleResponse(List<SocialPost> list, ApiError error) {
        Log.d(TAG, "handleResponse");
        if (error == null) {
            if (mAdapter != null) {
                // The adapter is attached lazily, so the grid stays without one until the first
                // posts arrive.
                if (mSocialList.getAdapter() == null) {
                    mSocialList.setAdapter(mAdapter);
                }
                if (list != null) {
                    mAdapter.addItems(list);
                }
            }
        } else {
            Snackbar snack = Snackbar.make(mSocialList, R.string.something_wrong, Snackbar.LENGTH_LONG);
            snack.getView().setBackgroundColor(0xFFFF0000);
            snack.show();
        }

        mProgress.setVisibility(View.GONE);
    }

}
