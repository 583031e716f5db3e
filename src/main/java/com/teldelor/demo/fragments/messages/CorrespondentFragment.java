/*
 * Lists the current user's message contacts and opens a chat when one is tapped. The list loads
 * asynchronously from the database and reloads whenever a "users_data_updated" broadcast arrives,
 * which ChatFragment sends after sending, reading or deleting messages. A SearchView in the
 * options menu filters the adapter; its text is kept in searchText, so every reload and every menu
 * rebuild applies it again. A "New chat" menu item opens a static contact picker dialog that can
 * also be called from outside this class.
 */
package com.teldelor.demo.fragments.messages;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.teldelor.demo.R;
import com.teldelor.demo.adapters.message.ContactsAdapter;
import com.teldelor.demo.adapters.message.MessageContactsAdapter;
import com.teldelor.demo.fragments.MyItemsFragment;
import com.teldelor.demo.interfaces.DrawerControllerEnableMenuInterface;
import com.teldelor.demo.interfaces.OnFavoriteChangeListener;
import com.teldelor.demo.interfaces.SelectedItemListener;
import com.teldelor.demo.interfaces.db.OnFinishQueryCollectionListener;
import com.teldelor.demo.models.FavouritableModel;
import com.teldelor.demo.models.MessageContact;
import com.teldelor.demo.models.Person;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.NotificationCenter;

import java.util.ArrayList;
import java.util.Collection;

public class CorrespondentFragment extends MyItemsFragment<MessageContact> implements OnFavoriteChangeListener, SelectedItemListener {
    private static final String TAG = "CorrespondentFragment";
    /**
     * The current filter text; null means unfiltered. It is set on each query change, cleared on
     * close and applied again after every reload.
     */
    private String searchText;
    /**
     * Set only when the host activity implements the interface; onPrepareOptionsMenu dereferences
     * it.
     */
    private DrawerControllerEnableMenuInterface drawerController;
    private MenuItem searchMenuItem = null;
    private SearchView searchView = null;
    /**
     * A copy of searchText taken when the menu is built; it restores the query and decides how the
     * search item is shown.
     */
    private String queryToSave;
    private MenuItem newChatMenuItem = null;
    private static final String BUNDLE_SEARCH_TEXT = "com.teldelor.CorrespondentFragment.searchText";

    @Override
    protected void updateList() {
        Log.d(TAG, "updateContacts start");
        dbHelper.getMessagesContacts(AppDelegate.getInstance().getUserId(), new OnFinishQueryCollectionListener<MessageContact>() {
            @Override
            public void onSuccessCollectionQuery(Collection<MessageContact> list) {
                Log.d(TAG, "updateContacts success");
                if (getListAdapter() == null)
                    setListAdapter(baseAdapter);
                ((ContactsAdapter)baseAdapter).getFilter().filter(null);
                updateAllItems(list);
                ((ContactsAdapter)baseAdapter).getFilter().filter(searchText);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void createAdapter() {
        baseAdapter = new ContactsAdapter(getActivity(), this, new ArrayList<MessageContact>());
        updateList();
    }

    @Override
    protected void detailsForObject(long id) {

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // ListView positions count header views, so they are subtracted first. For example, with
        // one header a tap at position 3 picks adapter item 2.
        Person person = ((ContactsAdapter)getListAdapter()).getItem(position-getListView().getHeaderViewsCount());
        AppDelegate.correspondentItemClicked(person);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Collapses an expanded search box when the fragment comes back to the foreground.
        if (searchView != null && !searchView.isIconified())
            searchView.setIconified(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d(TAG, "onCreateOptionsMenu");
        searchMenuItem = menu.add("Search");
        searchMenuItem.setIcon(android.R.drawable.ic_menu_search);
        searchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // The SearchView and its listeners are made once and reused each time the menu is rebuilt.
        if (searchView == null) {
            searchView = new SearchView(getActivity());
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    Log.d(TAG, "onQueryTextSubmit: '"+s+"'");
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    Log.d(TAG, "search text: '"+s+"'");
                    searchText = s;
                    ((ContactsAdapter)baseAdapter).getFilter().filter(searchText);
                    return false;
                }
            });
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    searchText = null;
                    ((ContactsAdapter)baseAdapter).getFilter().filter(null);
                    return false;
                }
            });
        }
        queryToSave = searchText;
        // Posted so the saved text is set after the SearchView is placed as the item's action
        // view.
        searchView.post(new Runnable() {
            @Override
            public void run() {
                searchView.setQuery(queryToSave, false);
            }
        });
        searchMenuItem.setActionView(searchView);

        // Fixed id 3; onOptionsItemSelected compares against the stored item's id rather than this
        // literal.
        newChatMenuItem = menu.add(Menu.NONE, 3, Menu.NONE, "New chat");
        newChatMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        newChatMenuItem.setIcon(android.R.drawable.ic_menu_add);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Log.d(TAG, "onPrepareOptionsMenu");
        super.onPrepareOptionsMenu(menu);
        // The item is visible unless the drawer asks to hide menus and no query is saved. It is
        // expanded only when menus are not hidden and a query exists. For example, no hiding with
        // query "ann" gives a visible, expanded box.
        searchMenuItem.setVisible(!drawerController.hideOptionsMenu() || !TextUtils.isEmpty(queryToSave));
        searchView.setIconified(drawerController.hideOptionsMenu() || TextUtils.isEmpty(queryToSave));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Both items fall through to the superclass handler after their own action.
        if (newChatMenuItem.getItemId() == id) {
            showSelectContactDialog(getActivity());
        } else if (searchMenuItem.getItemId() == id) {
            searchMenuItem.setVisible(true);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyOptionsMenu() {
        Log.d(TAG, "destroy options menu");
        super.onDestroyOptionsMenu();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Activities that do not implement the interface leave drawerController null.
        if (DrawerControllerEnableMenuInterface.class.isInstance(getActivity()))
        drawerController = (DrawerControllerEnableMenuInterface)getActivity();
    }

    private BroadcastReceiver mDBUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "mDBUpdatedReceiver: receive notification from: " + context + ", intent: " + intent);
            // The isAdded check skips reloads while the fragment has no activity.
            if (isAdded())
                updateList();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Pairs with the unregister call in onDetach, on the same context.
        NotificationCenter.registerReceiver(getContext(), mDBUpdatedReceiver, "users_data_updated");
    }

    @Override
    public void onDetach() {
        super.onDetach();

        getContext().unregisterReceiver(mDBUpdatedReceiver);
        ((ContactsAdapter)baseAdapter).getFilter().filter(null);
    }

    @Override
    public void onFavoriteChange(FavouritableModel model) {

    }

    @Override
    public void showDeleteMenuItem(boolean show) {

    }

    public static void showSelectContactDialog(final Activity activity) {
        // Uses 0 as the exhibitor id for the contact query.
        showSelectContactDialog(activity, 0);
    }

    /**
     * Builds the picker dialog: it shows a progress bar until the contact query returns, filters
     * the list as the user types, and opens the chosen contact's chat.
     */
    public static void showSelectContactDialog(final Activity activity, final long exhibitorId) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(activity);
        builderSingle.setTitle(("Select Contact:"));
        final MessageContactsAdapter adapter = new MessageContactsAdapter(activity);

        View convertView = activity.getLayoutInflater().inflate(R.layout.dialog_contacts, null);
        final ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.progress_bar);
        final EditText searchContact = (EditText) convertView.findViewById(R.id.search_contact);
        final ListView listView = (ListView) convertView.findViewById(R.id.contacts_list);

        searchContact.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        // Asynchronous: the callback fills the adapter, attaches it, enables the search field and
        // swaps the progress bar for the list with a fade.
        AppDelegate.getInstance().dbHelper.getMessagesList(exhibitorId, AppDelegate.getInstance().getUserId(), new OnFinishQueryCollectionListener<MessageContact>() {
            @Override
            public void onSuccessCollectionQuery(Collection<MessageContact> list) {
                adapter.addAll(list);
                listView.setAdapter(adapter);

                searchContact.setEnabled(true);
                progress.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_out));
                listView.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
                progress.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        });

        builderSingle.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builderSingle.setView(convertView);

        // show() returns the dialog, which the item click listener below needs in order to dismiss
        // it, so that listener is attached afterwards.
        final AlertDialog dialog = builderSingle.show();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the picked contact's chat through the same path as a tap in the main list,
                // then closes the dialog.
                AppDelegate.correspondentItemClicked((Person) adapter.getItem(position));
                dialog.dismiss();
            }
        });
    }
}
