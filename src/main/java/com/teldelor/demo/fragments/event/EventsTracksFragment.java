/*
 * Lets the user tick track ids in a list and confirm the choice. The speaker id and the initial
 * selection come from the hosting activity's intent extras "id" and "tracks". Id 0 lists all event
 * categories, and any other id lists that speaker's categories. Each tap toggles the row's tick
 * and the selected set, then rebuilds the menu so a Confirm item appears after the first change.
 * Choosing it sends the selection as a list to the listener.
 */
package com.teldelor.demo.fragments.event;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.teldelor.demo.R;
import com.teldelor.demo.adapters.EventTrackAdapter;
import com.teldelor.demo.interfaces.OnConfirmSelectEventTracks;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.DBHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class EventsTracksFragment extends Fragment {
    private static final String TAG = "EventsTracksFragment";
    private boolean selectedTracksChanged = false;
    private MenuItem confirmIcon;
    ListView listView;
    DBHelper dbHelper;
    EventTrackAdapter adapter;
    long speakerId;
    Set<Long> selectedTracks;
    /**
     * May be set through setListener or taken from the context in onAttach. onAttach replaces any
     * earlier listener when the context implements the interface.
     */
    private OnConfirmSelectEventTracks listener;

    public void setListener(OnConfirmSelectEventTracks listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnConfirmSelectEventTracks) {
            listener = (OnConfirmSelectEventTracks) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_events_categories, container, false);
        selectedTracks = new HashSet<>();

        dbHelper = AppDelegate.getInstance().dbHelper;
        speakerId = getActivity().getIntent().getLongExtra("id", 0);
        // The "tracks" extra must be present, because HashSet.addAll throws NullPointerException
        // on a null list.
        ArrayList<Long> list = (ArrayList<Long>) getActivity().getIntent().getSerializableExtra("tracks");
        selectedTracks.addAll(list);
        listView = (ListView) view.findViewById(R.id.list_view);
        if (speakerId == 0) {
            adapter = new EventTrackAdapter(getActivity().getApplicationContext(), dbHelper.getAllEventCategories(), selectedTracks);
        } else
            adapter = new EventTrackAdapter(getActivity().getApplicationContext(), dbHelper.obtainEventCategoriesBySpeakerId(speakerId), selectedTracks);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageView tick = (ImageView) view.findViewById(R.id.track_item_tick);
                // The tick's visibility serves as the row's selection state, and the id is the
                // adapter's row id. INVISIBLE means not selected, so the tap selects the row.
                if (tick.getVisibility() == View.INVISIBLE) {
                    tick.setVisibility(View.VISIBLE);
                    selectedTracks.add(id);
                } else {
                    tick.setVisibility(View.INVISIBLE);
                    selectedTracks.remove(id);
                }
                selectedTracksChanged = true;
                // Makes the framework call onCreateOptionsMenu again, which now adds the Confirm
                // item.
                getActivity().invalidateOptionsMenu();
            }
        });
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (selectedTracksChanged) {
            // Uses Menu.FIRST as the item id, and onOptionsItemSelected matches the tap against it
            // through confirmIcon.
            confirmIcon = menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, "Confirm");
            confirmIcon.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            confirmIcon.setIcon(android.R.drawable.ic_menu_view);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean result = false;
        if (confirmIcon != null && id == confirmIcon.getItemId()) {
            if (listener != null) {
                // The listener gets a new list, separate from the fragment's set.
                listener.confirmSelectTracks(new ArrayList<Long>(selectedTracks));
            }
            result = true;
        }
        return result;
    }

    /**
     * Returns the live set, so changes made by the caller affect the fragment's selection.
     */
    public Set<Long> getSelectedTracks() {
        return selectedTracks;
    }
}
