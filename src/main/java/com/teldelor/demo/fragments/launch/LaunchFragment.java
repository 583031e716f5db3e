/*
 * Loads the exhibition list from the backend and shows it in a list, handing taps on an item to
 * the host. Each time the view is built a GET for "app"/"getexhibitions" is sent with this
 * fragment as receiver, and each of the three callbacks hides the spinner before filling the
 * adapter. A good response is parsed, shown and stored through AppDelegate; an error, a failed
 * request or no connection falls back to the stored list. When no list has ever been stored, an
 * empty view is shown that repeats the request when tapped.
 */
package com.teldelor.demo.fragments.launch;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.teldelor.demo.R;
import com.teldelor.demo.adapters.ExhibitionsAdapter;
import com.teldelor.demo.models.Exhibition;
import com.teldelor.demo.tools.ApiCommunicator;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.json.JsonWorker;

import org.json.JSONException;
import org.json.JSONObject;

/** Fragment show list of {@link Exhibition}
 *
 */
public class LaunchFragment extends Fragment implements ApiCommunicator.ApiCommunicatorReceiver {


    private static final String TAG = "LaunchFragment";

    /**
     * Assigned in onAttach only when the host implements the interface; item taps are forwarded to
     * it.
     */
    ExhibitionsListItemClickListener mediator;
    ProgressBar progressBar;
    ListView listView;
    private View emptyTextView;
    ExhibitionsAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained so the adapter's data and the fields survive configuration changes.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_launch, container, false);

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        emptyTextView = view.findViewById(R.id.empty_text);

        listView = (ListView) view.findViewById(R.id.list_view);
        adapter = new ExhibitionsAdapter(getActivity());
        listView.setAdapter(adapter);

        // Tapping the empty view hides it and sends the request again, so its visibility depends
        // on the next response.
        emptyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyTextView.setVisibility(View.INVISIBLE);
                receiveExhibitionList();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mediator.exhibitionsListItemClicked((Exhibition) adapter.getItem(position));
            }
        });

        // Sent on every view creation, including recreations of a retained instance.
        receiveExhibitionList();

        return view;
    }

    private void receiveExhibitionList() {
        progressBar.setVisibility(View.VISIBLE);

        // TAG is passed as the request tag and comes back in every callback, though none of them
        // here checks it.
        ApiCommunicator.sharedInstance().receiveGet("app", "getexhibitions",
                null, TAG, this);
    }

    /**
     * Saves nothing into outState and does not call super.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof ExhibitionsListItemClickListener)
            mediator = (ExhibitionsListItemClickListener) context;
    }

    /**
     * Callback method from {@link ApiCommunicator} call if receive response from the backend
     *
     * @param response response
     * @param tag      tag
     */
    @Override
    public void receiveResponse(String response, String tag) {
        Log.d(TAG, "response: " + response);

        progressBar.setVisibility(View.GONE);

        try {
            JSONObject obj = new JSONObject(response);
            // A parsable body containing an "error" key takes the fallback path rather than being
            // parsed as exhibitions.
            if (!obj.has("error")) {
                adapter.setExhibitions(JsonWorker.parseExhibitions(response));
                AppDelegate.getInstance().storeExhibitionsList(response);
            } else {
                Log.d(TAG, "response: " + response);

                // A nonzero last-sync timestamp is taken to mean a stored list exists; zero means
                // first launch, so the empty view and a first-time toast appear instead.
                long last = AppDelegate.getInstance().getCommonLastTimestamp();
                Log.d(TAG, "Last sync is " + last);
                if (last != 0) {
                    adapter.setExhibitions(AppDelegate.getInstance().loadExhibitionsList());
                } else {
                    emptyTextView.setVisibility(View.VISIBLE);
                    // getResources needs an attached fragment, so the toast is skipped while
                    // detached.
                    if (isAdded())
                        Toast.makeText(getActivity(), getResources().getString(R.string.toast_nointernet_first_time), Toast.LENGTH_LONG).show();
                }
            }
        } catch (JSONException e) {
            // Malformed JSON leaves the adapter unchanged and the spinner hidden; the exception is
            // reported and logged.
            Crashlytics.logException(e);
            Log.e(TAG, "receiveResponse", e);
        }
    }

    /**
     * Callback method from {@link ApiCommunicator} call if an error occurs while doing the request
     * @param errorCode error code
     * @param reasonPhrase error description
     * @param tag tag
     */
    @Override
    public void receiveError(int errorCode, String reasonPhrase, String tag) {
        progressBar.setVisibility(View.GONE);
        try {
            // An HTTP error still shows the stored list; a failure to parse stored data is only
            // logged.
            adapter.setExhibitions(AppDelegate.getInstance().loadExhibitionsList());
        } catch (JSONException e1) {
            Log.d(TAG, e1.getLocalizedMessage());
        }

        if (isAdded())
            Toast.makeText(getActivity(), reasonPhrase, Toast.LENGTH_LONG).show();
        Log.e(TAG, "Error: " + errorCode + ", descr: " + reasonPhrase);
    }

    @Override
    public void noInternetConnection(String tag) {
        progressBar.setVisibility(View.GONE);

        // The toast is shown only while attached, and the stored list is then loaded as in
        // receiveError.
        if (isAdded())
            Toast.makeText(getActivity(), R.string.toast_nointernet_first_time,
                    Toast.LENGTH_LONG).show();
        Log.e(TAG, "Error: no internet connection");

        try {
            adapter.setExhibitions(AppDelegate.getInstance().loadExhibitionsList());
        } catch (JSONException e1) {
            Log.d(TAG, e1.getLocalizedMessage());
        }
    }
}
