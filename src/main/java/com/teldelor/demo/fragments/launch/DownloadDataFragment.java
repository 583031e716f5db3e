/*
 * Shows the progress of a background data synchronization and tells the hosting context when it
 * has finished. onCreate can first ask AppDelegate to update exhibition info, then
 * startSynchronize builds a Synchronization with the inner SynchroProgressListener. That listener
 * posts each callback through the fragment's Handler, which stores progress and state in fields
 * and redraws them through updateSynchroState. The instance is retained, so those fields outlive
 * view recreation and onCreateView replays them. On Finish the host's finishLoadData is called
 * right away, or from onResume if no host was attached at the time.
 */
package com.teldelor.demo.fragments.launch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teldelor.demo.R;
import com.teldelor.demo.synchronization.Synchronization;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.ColorManager;
import com.teldelor.demo.tools.NotificationCenter;
import com.teldelor.demo.tools.SynchroProgressListener;

public class DownloadDataFragment extends Fragment {

    private final static String TAG = "DownloadDataFragment";
    /**
     * Argument key read in onCreate; when true, exhibition info is updated before synchronization
     * starts, and a missing key reads as false.
     */
    public final static String NEED_UPDATE_EXHIBITION_KEY = "com.teldelor.DownloadDataFragment.need_update_exhibition";
    private TextView stateTextView;
    private ProgressBar progressBar;
    private ProgressBar progressCircle;
    private DownloadDataFragmentListener fragmentListener;
    /**
     * Created with the fragment, so it is bound to the Looper of the thread that built it; every
     * view update from the synchronization callbacks is posted here rather than run on the
     * caller's thread.
     */
    private final Handler handler = new Handler();
    /**
     * progress and maxProgress mirror the bar so onCreateView can restore it after the view is
     * rebuilt on a retained instance.
     */
    private int progress = 0;
    private int maxProgress = 0;
    /**
     * Guards the read-compare-write of progress in setProgress against concurrent callbacks.
     */
    private final Object lock = new Object();
    /**
     * Starts as Unknown; it changes only in posted state callbacks, retry clicks and a failed
     * startSynchronize.
     */
    private SynchroProgressListener.SynchroState currentState = SynchroProgressListener.SynchroState.Unknown;

    /**
     * Handed to each new Synchronization; it is set to null on Finish, and startSynchronize
     * refuses to run once the state is Finish.
     */
    private SynchroProgressListener listener = new SynchroProgressListener() {
        @Override
        public void synchroProgressMax(final int max) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Resetting progress to 0 lets setProgress, which only accepts larger values,
                    // count up again from zero for the new maximum.
                    progressBar.setProgress(0);
                    progress = 0;
                    maxProgress = max;
                    progressBar.setMax(max);
                }
            });
        }

        @Override
        public void synchroProgress(final int progress) {
            // setProgress filters and posts on its own, so no Handler post is needed here.
            setProgress(progress);
        }

        @Override
        public void synchroChangeState(final SynchroState newState) {
            Log.d(TAG, "set new state: " + newState);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    currentState = newState;
                    updateSynchroState();
                }
            });
        }

        @Override
        public void synchroUnauthorizedAccess() {
            Log.d(TAG, "unauthorized ");

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Clears the user session, then restarts the launch activity through
                    // AppDelegate.
                    AppDelegate.getInstance().userLoggedOut();
                    AppDelegate.startLaunchActivity(getActivity(), true);
                }
            });
        }
    };

    /**
     * Maps currentState to the label and indicators: the determinate bar is shown only in
     * PrepareData, the spinner in Download and PrepareDB. The click listener is cleared first, so
     * only the TryToRepeat and NoInternet states leave the label clickable.
     */
    private void updateSynchroState() {
        stateTextView.setOnClickListener(null);
        switch (currentState) {
            case Download:
                stateTextView.setText(R.string.downloading);
                progressBar.setVisibility(View.INVISIBLE);
                progressCircle.setVisibility(View.VISIBLE);
                break;
            case PrepareData:
                stateTextView.setText(R.string.preparing_data);
                progressBar.setVisibility(View.VISIBLE);
                progressCircle.setVisibility(View.INVISIBLE);
                break;
            case PrepareDB:
                stateTextView.setText(R.string.preparing_app);
                progressBar.setVisibility(View.INVISIBLE);
                progressCircle.setVisibility(View.VISIBLE);
                break;
            case Unknown:
                stateTextView.setText(R.string.preparing_app);
                progressBar.setVisibility(View.INVISIBLE);
                progressCircle.setVisibility(View.INVISIBLE);
                break;
            case Finish:
                // Finish leaves the views alone; clearing fragmentListener afterwards stops
                // onResume from reporting completion a second time.
                if (fragmentListener != null)
                    fragmentListener.finishLoadData();
                listener = null;
                fragmentListener = null;
                break;
            case TryToRepeat:
                // Clearing the flag lets the retry click pass the guard in startSynchronize.
                sinchroInProgress = false;
                stateTextView.setText(R.string.some_went_wrong_click);
                stateTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The state must be reset before startSynchronize so its Finish guard
                        // passes; if that call sets NoInternet, the updateSynchroState that
                        // follows shows it at once, otherwise the neutral Unknown view appears.
                        currentState = SynchroProgressListener.SynchroState.Unknown;
                        startSynchronize();
                        updateSynchroState();
                    }
                });
                progressBar.setVisibility(View.INVISIBLE);
                progressCircle.setVisibility(View.INVISIBLE);
                break;
            case NoInternet:
                sinchroInProgress = false;
                stateTextView.setText(R.string.no_internet_connection);
                stateTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        currentState = SynchroProgressListener.SynchroState.Unknown;
                        startSynchronize();
                        updateSynchroState();
                    }
                });
                progressBar.setVisibility(View.INVISIBLE);
                progressCircle.setVisibility(View.INVISIBLE);
                break;
        }
    }

    private boolean registeredReceiver = false;
    private boolean sinchroInProgress = false;
    /**
     * Unregisters itself on its first broadcast and does nothing else, so each registration made
     * in onResume receives at most one notification.
     */
    private BroadcastReceiver mCreatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "mCreatedReceiver: receive notification from: " + context + ", intent: " + intent);
            if (registeredReceiver) {
                getContext().unregisterReceiver(mCreatedReceiver);
                registeredReceiver = false;
            }
        }
    };

    public DownloadDataFragment() {
        super();
        Log.d(TAG, "constructor");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // Retained so the running synchronization and its state survive configuration changes;
        // onCreate therefore starts synchronization only once per instance.
        setRetainInstance(true);

        // Arguments must be set before the fragment is added; with none, getArguments returns null
        // and this call throws.
        boolean needUpdateExhibition = getArguments().getBoolean(NEED_UPDATE_EXHIBITION_KEY);
        Log.d(TAG, "needUpdateExhibition: " + needUpdateExhibition);
        if (needUpdateExhibition) {
            AppDelegate.getInstance().updateExhibitionInfo(new AppDelegate.UpdateListener() {

                @Override
                public void onFinishUpdate() {
                    // Synchronization waits for the exhibition update here; the redraw shows the
                    // state that startSynchronize may have set.
                    startSynchronize();
                    updateSynchroState();
                }
            });
        } else {
            startSynchronize();
        }
    }

    @Override
    public void onAttach(Context context) {
        Log.d(TAG, "onAttach");
        super.onAttach(context);

        // A host that does not implement the listener is never told that loading finished.
        if (context instanceof DownloadDataFragmentListener)
            fragmentListener = (DownloadDataFragmentListener) context;
    }

    @Override
    public void onDetach() {
        Log.d(TAG, "onDetach");
        super.onDetach();
        // Cleared so a Finish arriving while detached is held until onResume after reattachment.
        fragmentListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_download_data, container, false);
        stateTextView = (TextView) view.findViewById(R.id.state_text);
        stateTextView.setText(R.string.preparing_app);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.INVISIBLE);
        progressCircle = (ProgressBar) view.findViewById(R.id.progress_bar_circle);
        // Tints the spinner's indeterminate drawable with the app's secondary tint color.
        progressCircle.getIndeterminateDrawable().setColorFilter(ColorManager.getSecondaryTintColor(), PorterDuff.Mode.SRC_IN);
        progressCircle.setVisibility(View.VISIBLE);
        Log.d(TAG, "onCreateView==progress = " + progress);
        // Restores the mirrored values, since a retained instance can receive callbacks while it
        // has no view.
        progressBar.setProgress(progress);
        progressBar.setMax(maxProgress);
        // Applies the stored state to the new view, including a Finish that happened earlier.
        updateSynchroState();

        return view;
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        if (!registeredReceiver) {
            NotificationCenter.registerReceiver(getContext(), mCreatedReceiver, "db_created");
            registeredReceiver = true;
        }

        // Delivers a Finish that arrived while no host was attached, then drops both references as
        // updateSynchroState does.
        if (fragmentListener != null && currentState == SynchroProgressListener.SynchroState.Finish) {
            fragmentListener.finishLoadData();
            listener = null;
            fragmentListener = null;
        }
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        // Pairs with the registration in onResume; the flag avoids unregistering a receiver that
        // already removed itself.
        if (registeredReceiver) {
            getContext().unregisterReceiver(mCreatedReceiver);
            registeredReceiver = false;
        }
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
    }

    public void startSynchronize() {
        Log.d(TAG, "startSynchronize");
        // Blocks a second concurrent run and any run after Finish; sinchroInProgress is cleared
        // again only in the TryToRepeat and NoInternet branches of updateSynchroState.
        if (!sinchroInProgress && currentState != SynchroProgressListener.SynchroState.Finish) {
            sinchroInProgress = true;
            Synchronization synchronization = new Synchronization(AppDelegate.getInstance().getContext(), listener, AppDelegate.getInstance().getExhibition(), AppDelegate.getInstance().getUser(), true);
            // A false result means the run did not start; the state becomes NoInternet, and the
            // next updateSynchroState shows it and clears sinchroInProgress.
            if (!synchronization.startBackgroundSynchronization())
                currentState = SynchroProgressListener.SynchroState.NoInternet;
        }
    }

    /**
     * Progress only moves forward: with 5 stored, a call with 3 is ignored and a call with 7
     * stores and posts 7.
     */
    public void setProgress(final int progress) {
        synchronized (lock) {
            if (this.progress < progress) {
                this.progress = progress;
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(progress);
                        }
                    });
                }
            }
        }
    }

    /**
     * Implemented by the hosting context to learn that synchronization reached Finish.
     */
    public interface DownloadDataFragmentListener {
        void finishLoadData();
    }

}
