/*
 * Pulls incremental updates from the exhibition API on background threads and hands each response
 * to a JSON handler that writes the local database. startSynchronisation starts one polling loop:
 * logged-in users get UserSynchronisationLoop, which fetches common data and then user data, while
 * others get SynchronisationLoop for common data only. While running is true, a loop checks the
 * need flags about once a second. It posts db_updated to the main thread after a pass that leaves
 * nothing pending, and posts SYNCHRONIZE_STOPPED when it exits. stopSynchronisation clears running
 * and aborts the request in flight, while visitor data is fetched apart from the loops on a fresh
 * thread per call.
 */
package com.teldelor.demo.tools;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.teldelor.demo.interfaces.NotificationObserver;
import com.teldelor.demo.models.Exhibition;
import com.teldelor.demo.tools.json.JsonCommonHandler;
import com.teldelor.demo.tools.json.JsonHandler;
import com.teldelor.demo.tools.json.JsonUserDataHandler;
import com.teldelor.demo.tools.json.JsonVisitorsHandler;

import cz.msebera.android.httpclient.client.methods.HttpGet;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class DbSynchronizer implements NotificationObserver{
	private static final String TAG = "DbSynchronizer";

	private Context context;
	public DBHelper dbHelper;
	/**
	 * Request in flight, kept so that stop and changeToUserSynchronisation can abort it. The
	 * common and user downloads clear it in finally; visitor requests never use it.
	 */
	private HttpGet request = null;

	/**
	 * Posted when a loop exits; changeToUserSynchronisation listens for it.
	 */
	public static final String SYNCHRONIZE_STOPPED = "synchronise_stopped";

	private JsonCommonHandler jsonHandler;
	private JsonHandler jsonUserHandler;
	private JsonVisitorsHandler jsonVisitorsHandler;
	/**
	 * Pending-work flags polled by the loops; a failed download sets its flag back so the next
	 * iteration retries.
	 */
	private Boolean needSynchronise;
	private Boolean needUserSynchronise;
	private boolean needVisitorSynchronise = false;
	private Boolean running;
	private SynchroProgressListener progressListener;
	/**
	 * No-op listener used when none is given, so progress calls need no null checks.
	 */
	private final SynchroProgressListener emptyListener = new SynchroProgressListener.SimpleSynchroProgressListener();

	private AppDelegate appDelegate = AppDelegate.getInstance();

	/**
	 * Built by prepareUserTools for each user loop run, and null otherwise.
	 */
	private StringBuilder userUrl;

    /**
     * Keeps repeated offline calls from registering more than one connectivity callback; cleared
     * when a loop starts.
     */
    private boolean connectivityRunnableStarted = false;
    /**
     * Posted through a main-looper Handler, so the notification is sent on the UI thread.
     */
    private class NotifyInMainThreadTask implements Runnable {
		public void run() {
			NotificationCenter.sendLocalNotification(context, "db_updated");
		}
	}

	private class NotifyVisitorsInMainThreadTask implements Runnable {
		public void run() {
			NotificationCenter.sendLocalNotification(context, "visitors_updated");
		}
	}
	
	private class NotifyStoppedInMainThreadTask implements Runnable {
		public void run() {
			NotificationCenter.sendLocalNotification(context, DbSynchronizer.SYNCHRONIZE_STOPPED);
		}
	}
	
	/**
	 * Only builds the handlers; no thread starts until startSynchronisation.
	 */
	public DbSynchronizer(Context context, Exhibition exhibition) {
		this.context = context;
		needSynchronise = false;
		needUserSynchronise = false;
		running = false;
		progressListener = emptyListener;
		jsonHandler = new JsonCommonHandler(context, exhibition);
		jsonUserHandler = new JsonUserDataHandler(context, exhibition);
		jsonVisitorsHandler = new JsonVisitorsHandler(context, exhibition);
	}
	
	public void startSynchronisation() {
		startSynchronisation(null);
	}
	/**
	 * start synchronization of common data, also of user data if user logged in.
	 */
	public void startSynchronisation(SynchroProgressListener listener) {
        if (AppStatus.getInstance(context).isOnline()) {
            setProgressListener(listener);
            running = true;
            Runnable loop;
            // Logged-in users get both flags set, so each pass fetches common data and then user
            // data.
            if (appDelegate.isUserLoggedIn()) {
                setNeedUserSynchronise();
                loop = new UserSynchronisationLoop();
            } else {
                needSynchronise = true;
                loop = new SynchronisationLoop();
            }

            new Thread(loop).start();
            connectivityRunnableStarted = false;
        } else if (!connectivityRunnableStarted){
            // Runs when connectivity returns and re-enters the no-argument overload, so the
            // original listener is not reused.
            Runnable connectivityRunnable = new Runnable() {
                @Override
                public void run() {
                    startSynchronisation();
                }
            };
            ConnectivityReceiver.enableConnectivityReceiver(context, connectivityRunnable);
            // Posts db_updated at once even though nothing was downloaded; this is the same signal
            // a loop sends when the database is ready.
            Handler mainHandler = new Handler(context.getMainLooper());
            Runnable myRunnable = new NotifyInMainThreadTask();
            mainHandler.post(myRunnable);
            connectivityRunnableStarted = true;
        }
	}

    /**
     * Skips the online check and leaves the listener unchanged, always starting a user loop with
     * both flags set.
     */
    void startSynchronisationWithUser() {
        running = true;
        setNeedUserSynchronise();
        Runnable loop = new UserSynchronisationLoop();
        new Thread(loop).start();
    }

	/**
	 * Ends the current loop by clearing running and aborting its request, but starts no new loop
	 * itself. receiveNotification removes the observer registered here once the loop posts
	 * SYNCHRONIZE_STOPPED.
	 */
	void changeToUserSynchronisation() {
		NotificationCenter.getInstance().addObserver(SYNCHRONIZE_STOPPED, this);
		running = false;
		if (request != null) {
			request.abort();
		}
	}
	
	@Override
	public void receiveNotification(String notificationName) {
		if (SYNCHRONIZE_STOPPED.equals(notificationName)) {
			Crashlytics.log(1, TAG, "remove observer");
			NotificationCenter.getInstance().removeObserver(SYNCHRONIZE_STOPPED, this);
		}
	}
	
	public void stopSynchronisation() {
		running = false;
		// Copied to a local so that the loop's finally block, which nulls the field, cannot change
		// what gets aborted. The abort runs on its own thread, and the loop exits at its next
		// check of running.
		final HttpGet current = request;
		if (current != null) {
			// stop synchronization
			Runnable r = new Runnable() {
				public void run() {
					current.abort();
				}
			};
			new Thread(r).start();
		}
		Crashlytics.log(1, TAG, "Stopping");
	}

	synchronized void setNeedSynchronise() {
		needSynchronise = true;
	}

	/**
	 * Starts a visitor download at once rather than waiting for a loop.
	 */
	synchronized void setNeedVisitorSynchronise() {
		needVisitorSynchronise = true;
		synchroniseVisitors();
	}

	/**
	 * Sets both flags, so common data is fetched before user data in the same pass.
	 */
	public synchronized void setNeedUserSynchronise(){
		needSynchronise = true;
		needUserSynchronise = true;
	}

	
	public void setProgressListener(SynchroProgressListener listener) {
		if(listener == null) {
			progressListener = emptyListener;
		}else {
			progressListener = listener;
		}
	}
	

	/**
	 * Clears the flag before the request, so a failure can set it again for a retry. An
	 * unauthorized reply leaves the flag clear and reports to the app delegate instead. The URL
	 * carries the stored common timestamp.
	 */
	private void synchroniseCommonData() {
		progressListener.synchroChangeState(SynchroProgressListener.SynchroState.Download);
		needSynchronise = false;

		try {

			String url = appDelegate.getExhibition().apiUrl + "/profileappnew?getSynchronise=true&timestamp=";
			url += appDelegate.getCommonLastTimestamp();
			Log.d(TAG, "synchro url: " + url);
			Crashlytics.log(1, TAG, "Common url is " + url);
			request = new HttpGet(url);
			InputStream inputStream = ApiCommunicator.getInputStreamFromUrlAuthorized(request);
			if(inputStream != null) {
				// The response is written to a file named after the current time. The file's byte
				// length becomes the progress maximum while the handler parses it.
				String filename = "commondata" + new Date().getTime() + ".json";
				final File outFile = Utils.copyInputStreamToFile(inputStream, filename);
				if (outFile != null) {
					progressListener.synchroProgressMax((int) outFile.length());
					jsonHandler.readJsonObjects(outFile, progressListener);
					new Thread(new Runnable() {
						@Override
						public void run() {
							android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);


							outFile.delete();
						}
					}).run();
				}
			}else {
				// connection error
				needSynchronise = true;
			}
		} catch (IOException e) {
			// some loading error
			needSynchronise = true;
			Log.e(TAG, e.getLocalizedMessage());
		}
		catch (UnauthorizedException e) {
			Log.e(TAG, e.getLocalizedMessage());
			appDelegate.didReceivedUnauthorizedStatus();
		} finally {
			// Cleared so that a later stop does not abort a finished request.
			request = null;
		}
	}

	/**
	 * Needs userUrl from prepareUserTools, which already carries the token and id. Otherwise it
	 * follows the same flag, file and retry steps as synchroniseCommonData.
	 */
	private void synchroniseUserData() {
		needUserSynchronise = false;
		progressListener.synchroChangeState(SynchroProgressListener.SynchroState.Download);
		try {
			String url = userUrl + "&timestamp=" + appDelegate.getUserLastTimestamp();

			request = new HttpGet(url);
			InputStream inputStream = ApiCommunicator.getInputStreamFromUrl(request);
			if(inputStream != null) {
				String filename = "userdata" + new Date().getTime() + ".json";
				final File outFile = Utils.copyInputStreamToFile(inputStream, filename);
				if (outFile != null) {
					progressListener.synchroProgressMax((int) outFile.length());
					jsonUserHandler.readJsonObjects(outFile, progressListener);
					new Thread(new Runnable() {
						@Override
						public void run() {
							android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);


							outFile.delete();
						}
					}).run();
				}
			} else {
				// connection error
				needUserSynchronise = true;
			}
		} catch (IOException e) {
			// some loading error
			needUserSynchronise = true;
			Crashlytics.logException(e);
			Log.e(TAG, e.getLocalizedMessage());
		}
		catch (UnauthorizedException e) {
			Log.e(TAG, e.getLocalizedMessage());
			appDelegate.didReceivedUnauthorizedStatus();
		} finally {
			request = null;
		}
	}

	/**
	 * Each call starts its own thread, whose request is not stored in request and which never
	 * checks running, so stopSynchronisation does not end it. visitors_updated is posted after
	 * every attempt, whether it succeeded or not.
	 */
	private void synchroniseVisitors() {

		final Handler mainHandler = new Handler(context.getMainLooper());

		final Runnable myRunnable = new Runnable() {
			public void run() {
				needVisitorSynchronise = false;


				try {
					String url = appDelegate.getExhibition().apiUrl + "/visitors?getSynchronise=true&timestamp=";
					url += appDelegate.getVisitorLastTimestamp();
					Log.d(TAG, "Start Load visitors: " + url);
					HttpGet requestVisitor = new HttpGet(url);
					InputStream inputStream = ApiCommunicator.getInputStreamFromUrlAuthorized(requestVisitor);
					if (inputStream != null) {
						String filename = "visitors" + new Date().getTime() + ".json";
						final File outFile = Utils.copyInputStreamToFile(inputStream, filename);
						if (outFile != null) {
							progressListener.synchroProgressMax((int) outFile.length());
							jsonVisitorsHandler.readJsonObjects(outFile, progressListener);
							outFile.delete();
						}
					} else {
						// connection error
						needVisitorSynchronise = true;
					}
					Log.d(TAG, "Finish Load visitors: " + url);
				} catch (IOException e) {
					// some loading error
					needVisitorSynchronise = true;
					e.printStackTrace();
				} catch (UnauthorizedException e) {
					e.printStackTrace();
					appDelegate.didReceivedUnauthorizedStatus();
				}


				mainHandler.post(new NotifyVisitorsInMainThreadTask());


			}
		};

		Thread mythread = new Thread(myRunnable);

		mythread.start();

	}

	private class UserSynchronisationLoop implements Runnable {
		@Override
		public void run() {
			Log.d(TAG, "UserSynchronisationLoop run");
			Handler mainHandler = new Handler(context.getMainLooper());
			Runnable myRunnable = new NotifyInMainThreadTask();
			// Offline backoff sleeps 1, 2, 4, 8 and 16 seconds. After the fifth sleep the doubled
			// 32000 ms exceeds 16000, so the loop stops after about 31 seconds offline. The delay
			// is not reset between passes of one run.
			long timeSleepOnNoConnection = 1000;
			prepareUserTools();
			while (running) {
				if (needSynchronise || needUserSynchronise) {
					if (AppStatus.getInstance(appDelegate.getContext()).isOnline()) {
						if (needSynchronise) {
							Log.d(TAG, "synchroniseCommonData!");
							synchroniseCommonData();
						}
						if (needUserSynchronise) {
							Log.d(TAG, "synchroniseUserData!");
							synchroniseUserData();
						}
						// Posted only when neither download failed; a failure keeps its flag, and
						// the next iteration tries again.
						if (!needSynchronise && !needUserSynchronise) {
							//set db can be used
							mainHandler.post(myRunnable);
						}
					}else {
						Log.d(TAG, "sleep on no internet connection " + timeSleepOnNoConnection);
						try {
							Thread.sleep(timeSleepOnNoConnection);
							timeSleepOnNoConnection = timeSleepOnNoConnection * 2;
							if (timeSleepOnNoConnection > 1000 * 16) {
								running = false;
								//set db can be used
								mainHandler.post(myRunnable);

							}
						} catch (InterruptedException e) {
							Crashlytics.logException(e);
						}
					}
				}else {
					// Idle polling, so a flag set from another thread is picked up within about a
					// second.
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						Crashlytics.logException(e);
					}
				}
			}
			// Release comes first, then SYNCHRONIZE_STOPPED, which is what
			// changeToUserSynchronisation's observer waits for.
			releaseUserTools();
			mainHandler.post(new NotifyStoppedInMainThreadTask());

		}
	}

	/**
	 * Common-data-only version of UserSynchronisationLoop, with the same one-second polling and
	 * the same 1 to 16 second offline backoff.
	 */
	private class SynchronisationLoop implements Runnable {
		@Override
		public void run() {
			Crashlytics.log(1, TAG, "SynchronisationLoop run");
			Handler mainHandler = new Handler(context.getMainLooper());
			Runnable myRunnable = new NotifyInMainThreadTask();
			prepareCommonTools();
			long timeSleepOnNoConnection = 1000;//in ms
			while (running) {
				if (needSynchronise) {
					if (AppStatus.getInstance(appDelegate.getContext()).isOnline()) {
						Crashlytics.log(1, TAG, "SynchronisationLoop needSynchronize!");
						synchroniseCommonData();
						if (!needSynchronise ) {
							//set db can be used
							mainHandler.post(myRunnable);
						}
					}else {
						Log.d(TAG, "sleep on no internet connection " + timeSleepOnNoConnection);
						try {
							Thread.sleep(timeSleepOnNoConnection);
							timeSleepOnNoConnection = timeSleepOnNoConnection * 2;
							if (timeSleepOnNoConnection > 1000 * 16) {
								running = false;
								mainHandler.post(myRunnable);
							}
						} catch (InterruptedException e) {
							Crashlytics.logException(e);
						}
					}
				}else {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						Crashlytics.logException(e);
					}
				}
			}
			releaseCommonTools();
			mainHandler.post(new NotifyStoppedInMainThreadTask());
		}
	}
	
	private void prepareCommonTools() {
		// The app's database helper is exposed through the public field only while a loop runs.
		dbHelper = appDelegate.dbHelper;
	}
	
	private void releaseCommonTools() {
		dbHelper = null;
	}


	private void prepareUserTools() {
		prepareCommonTools();
		// Token and id are read once per run, so a change to either takes effect only in a new
		// loop.
		String apiUrl = appDelegate.getExhibition().apiUrl + "/appuserdata?token=";
		userUrl = new StringBuilder(apiUrl);
		userUrl.append(appDelegate.getUserToken());
		userUrl.append("&id=").append(appDelegate.getUserId());
	}
	
	private void releaseUserTools() {
		userUrl = null;
		releaseCommonTools();
	}
}
