package com.teldelor.demo.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teldelor.demo.R;
import com.teldelor.demo.adapters.DrawerAdapter;
import com.teldelor.demo.analytic.AnalyticPage;
import com.teldelor.demo.analytic.AnalyticService;
import com.teldelor.demo.fragments.VisitorProfileFragment;
import com.teldelor.demo.fragments.event.SelectedTracksInterface;
import com.teldelor.demo.fragments.messages.MessagesPagerFragment;
import com.teldelor.demo.fragments.messages.ReadMessageFragment;
import com.teldelor.demo.fragments.messages.WriteMessageFragment;
import com.teldelor.demo.interfaces.ConnectionsButtonClickListener;
import com.teldelor.demo.interfaces.DrawerControllerEnableMenuInterface;
import com.teldelor.demo.interfaces.EventItemClickListener;
import com.teldelor.demo.interfaces.EventsTracksButtonClickListener;
import com.teldelor.demo.interfaces.ExhibitorProfileButtonClickListener;
import com.teldelor.demo.interfaces.ExhibitorsItemClickListener;
import com.teldelor.demo.interfaces.FragmentOnTouchListener;
import com.teldelor.demo.interfaces.MessagesButtonClickListener;
import com.teldelor.demo.interfaces.NavButtonListener;
import com.teldelor.demo.interfaces.ProductsItemClickListener;
import com.teldelor.demo.interfaces.ReadMessageButtonListener;
import com.teldelor.demo.interfaces.RegisterOnTouchListener;
import com.teldelor.demo.interfaces.SpeakersItemClickListener;
import com.teldelor.demo.interfaces.VisitorsItemClickListener;
import com.teldelor.demo.interfaces.WriteMessageButtonListener;
import com.teldelor.demo.interfaces.db.OnFinishQueryListener;
import com.teldelor.demo.models.menu.ApplicationMenu;
import com.teldelor.demo.models.menu.MenuType;
import com.teldelor.demo.synchronization.SynchronizationService;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.Constants;
import com.teldelor.demo.tools.NotificationCenter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The main screen: a drawer built from the Constants menu lists, each entry opening its fragment
 * in the container. It hosts the listeners that the drawer's fragments cast their activity to.
 */
public class MainActivity extends AppCompatActivity implements DrawerControllerEnableMenuInterface,
        ExhibitorsItemClickListener, ProductsItemClickListener, VisitorsItemClickListener,
        SpeakersItemClickListener, EventItemClickListener, EventsTracksButtonClickListener,
        NavButtonListener, ConnectionsButtonClickListener, MessagesButtonClickListener,
        WriteMessageButtonListener, ReadMessageButtonListener, RegisterOnTouchListener,
        ExhibitorProfileButtonClickListener {
    private static final String TAG = "MainActivity";

    public static final String DRAWER_ITEM_ID = "drawer_item_id";
    private static final int REQUEST_TRACKS = 1;

    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;
    private List<ApplicationMenu> menuItems;
    private DrawerAdapter drawerAdapter;
    private ApplicationMenu currentItem;
    private SelectedTracksInterface selectedTracks;
    private FragmentOnTouchListener fragmentOnTouchListener;

    /**
     * A rejected request anywhere ends the session, as AppDelegate.receiveNotification does.
     */
    private BroadcastReceiver unauthorizedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppDelegate.getInstance().receiveNotification(NotificationCenter.TAG_UNAUTHORIZED);
        }
    };

    /**
     * The user's data changed (sync, chat): the Messages entry's unread badge is counted anew.
     */
    private BroadcastReceiver usersDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateMessagesBadge();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.drawer_list);
        menuItems = buildMenu();
        drawerAdapter = new DrawerAdapter(this, menuItems);
        drawerList.setAdapter(drawerAdapter);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(ApplicationMenu.values()[(int) id]);
            }
        });

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.app_name, R.string.app_name) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                supportInvalidateOptionsMenu();
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        NotificationCenter.registerReceiver(this, unauthorizedReceiver, NotificationCenter.TAG_UNAUTHORIZED);
        NotificationCenter.registerReceiver(this, usersDataReceiver, NotificationCenter.TAG_USERS_DATA_UPDATED);
        updateMessagesBadge();
        SynchronizationService.startingService(this);

        if (savedInstanceState == null) {
            selectItem(itemFromIntent(getIntent()));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra(DRAWER_ITEM_ID)) {
            selectItem(itemFromIntent(intent));
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(unauthorizedReceiver);
        unregisterReceiver(usersDataReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * The extra holds an ApplicationMenu ordinal; without it the first item after the header opens.
     */
    private ApplicationMenu itemFromIntent(Intent intent) {
        int ordinal = intent.getIntExtra(DRAWER_ITEM_ID, -1);
        if (ordinal >= 0 && ordinal < ApplicationMenu.values().length) {
            return ApplicationMenu.values()[ordinal];
        }
        for (ApplicationMenu item : menuItems) {
            if (item.getType() == MenuType.Item && item.getFragmentClass() != null) {
                return item;
            }
        }
        return ApplicationMenu.AboutApp;
    }

    /**
     * The common menu, the exhibitor menu for the team, the user menu when logged in, then Login
     * or Logout. Entries that no list names are added where the user's state calls for them; the
     * hall plans take the interactive plan's place when no floor data URL is set.
     */
    private List<ApplicationMenu> buildMenu() {
        AppDelegate appDelegate = AppDelegate.getInstance();
        boolean loggedIn = appDelegate.isUserLoggedIn();
        List<ApplicationMenu> items = new ArrayList<>(Constants.commonMenu);
        if (TextUtils.isEmpty(Constants.FloorDataURL)) {
            items.set(items.indexOf(ApplicationMenu.FloorplanMash), ApplicationMenu.Floorplan);
        }
        items.add(items.indexOf(ApplicationMenu.TravelInfo) + 1, ApplicationMenu.Contacts);
        if (loggedIn && appDelegate.isTeam()) {
            items.addAll(Constants.exhibitorMenu);
            items.add(ApplicationMenu.ExhibitorScannedBadges);
        }
        if (loggedIn) {
            items.addAll(Constants.userMenu);
            items.add(items.indexOf(ApplicationMenu.UserProfile) + 1, ApplicationMenu.UserBadge);
            if (!appDelegate.isTeam()) {
                items.add(ApplicationMenu.UserScannedBadges);
            }
        }
        items.add(ApplicationMenu.ChooseEvent);
        items.addAll(Constants.applicationMenu);
        ApplicationMenu.Login.setHidden(loggedIn);
        ApplicationMenu.Logout.setHidden(!loggedIn);
        return items;
    }

    /**
     * The Messages entry shows how many correspondents have unread messages for the user.
     */
    private void updateMessagesBadge() {
        AppDelegate appDelegate = AppDelegate.getInstance();
        if (!appDelegate.isUserLoggedIn()) {
            return;
        }
        appDelegate.dbHelper.getUnreadedContactsMessagesCount(appDelegate.getUserId(), new OnFinishQueryListener<Integer>() {
            @Override
            public void onSuccessQuery(Integer count) {
                ApplicationMenu.Messages.setBadgeText(count > 0 ? String.valueOf(count) : null);
                drawerAdapter.notifyDataSetChanged();
            }
        });
    }

    private void selectItem(ApplicationMenu item) {
        Log.d(TAG, "selectItem: " + item);
        drawerLayout.closeDrawer(drawerList);
        switch (item) {
            case Login:
                AppDelegate.startLaunchActivity(this, true);
                return;
            case Logout:
                AppDelegate.getInstance().userLoggedOut();
                AppDelegate.startLaunchActivity(this, false);
                return;
            case ChooseEvent:
                AppDelegate.startChooseLaunchActivity(this);
                return;
        }
        if (item.getFragmentClass() == null) {
            return;
        }
        try {
            Fragment fragment = (Fragment) item.getFragmentClass().newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        } catch (InstantiationException | IllegalAccessException e) {
            Log.e(TAG, "selectItem", e);
            return;
        }
        currentItem = item;
        setTitle(item.getTitleResourceId());
        int position = drawerAdapter.getCount();
        while (--position >= 0 && drawerAdapter.getItemId(position) != item.ordinal()) ;
        drawerList.setItemChecked(position, true);
    }

    /**
     * Shows a screen that reads its input from this activity's intent, above the current entry.
     */
    private void showWithIntentExtras(Fragment fragment, Intent extras) {
        getIntent().putExtras(extras);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment)
                .addToBackStack(null).commit();
    }

    @Override
    public boolean hideOptionsMenu() {
        return drawerLayout.isDrawerOpen(drawerList);
    }

    @Override
    public void exhibitorsItemClicked(long id) {
        AnalyticService.sendAnalytics(AnalyticPage.Exhibitor, id);
        Intent intent = new Intent(getApplicationContext(), ExhibitorProfileActivity.class);
        intent.putExtra(ExhibitorProfileActivity.TAG_EXHIBITOR_ID, id);
        startActivity(intent);
    }

    @Override
    public void exhibitorProfileButtonClicked(long exhibitorId) {
        exhibitorsItemClicked(exhibitorId);
    }

    @Override
    public void productsItemClicked(long productId) {
        AnalyticService.sendAnalytics(AnalyticPage.Product, productId);
        Intent intent = new Intent(getApplicationContext(), ProductActivity.class);
        intent.putExtra("id", productId);
        startActivity(intent);
    }

    @Override
    public void visitorsItemClicked(long visitorId) {
        AnalyticService.sendAnalytics(AnalyticPage.Visitor, visitorId);
        showWithIntentExtras(new VisitorProfileFragment(),
                new Intent().putExtra("com.teldelor.VisitorProfileActivity.visitor.id", visitorId));
    }

    @Override
    public void speakerItemClicked(long speakerId) {
        AnalyticService.sendAnalytics(AnalyticPage.Speaker, speakerId);
        Intent intent = new Intent(getApplicationContext(), SpeakerProfileActivity.class);
        intent.putExtra("com.teldelor.SpeakerProfileActivity.speaker.id", speakerId);
        startActivity(intent);
    }

    @Override
    public void eventItemClicked(long id) {
        AnalyticService.sendAnalytics(AnalyticPage.Event, id);
        Intent intent = new Intent(getApplicationContext(), EventProfileActivity.class);
        intent.putExtra(EventProfileActivity.EVENT_ID, id);
        startActivity(intent);
    }

    @Override
    public void eventsTracksButtonClicked(ArrayList<Long> categoryIds, SelectedTracksInterface selectedTracks) {
        this.selectedTracks = selectedTracks;
        Intent intent = new Intent(getApplicationContext(), EventsCategoriesActivity.class);
        intent.putExtra(EventsCategoriesActivity.TAG_TRACKS, categoryIds);
        startActivityForResult(intent, REQUEST_TRACKS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TRACKS && resultCode == RESULT_OK && selectedTracks != null) {
            @SuppressWarnings("unchecked")
            ArrayList<Long> result = (ArrayList<Long>) data.getSerializableExtra("result");
            selectedTracks.setSelectedCategories(new HashSet<>(result));
        }
    }

    @Override
    public void navButtonClicked(ApplicationMenu applicationMenu) {
        selectItem(applicationMenu);
    }

    @Override
    public void openMenu() {
        drawerLayout.openDrawer(drawerList);
    }

    @Override
    public void connectionsButtonClick() {
        selectItem(ApplicationMenu.Connections);
    }

    @Override
    public void messagesButtonClick() {
        // The mailbox has no drawer entry; the profile's messages button opens it.
        showWithIntentExtras(new MessagesPagerFragment(), new Intent());
    }

    @Override
    public void writeMessageButtonClicked(long userId, int type) {
        showWithIntentExtras(new WriteMessageFragment(), new Intent().putExtra("id", userId).putExtra("type", type));
    }

    @Override
    public void readMessageButtonClicked(Long messageId) {
        showWithIntentExtras(new ReadMessageFragment(), new Intent().putExtra("id", messageId));
    }

    @Override
    public void registerOnTouchListener(FragmentOnTouchListener fragmentOnTouchListener) {
        this.fragmentOnTouchListener = fragmentOnTouchListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (fragmentOnTouchListener != null) {
            fragmentOnTouchListener.onTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
