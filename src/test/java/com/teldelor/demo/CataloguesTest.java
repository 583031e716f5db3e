/*
 * Exercises the catalogue screens through Robolectric. Tests open a drawer entry and turn the
 * SlidingFragment pager to a tab. Once its list appears they search, filter or tap rows, then
 * check the class and id extra of the next started intent. Row names are read from the adapter's
 * items after the header rows, so filters are checked on the data rather than on drawn views.
 * Profile screens are built from the intents the lists start. The sync service gets the intents
 * the app queued for it by hand. Records added to the backend are removed in finally blocks, so
 * other tests see the original catalogue.
 */
package com.teldelor.demo;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.teldelor.demo.activities.ChatActivity;
import com.teldelor.demo.activities.ExhibitorProfileActivity;
import com.teldelor.demo.activities.FloorplanMashActivity;
import com.teldelor.demo.activities.MainActivity;
import com.teldelor.demo.activities.ProductActivity;
import com.teldelor.demo.fragments.SlidingFragment;
import com.teldelor.demo.models.Category;
import com.teldelor.demo.models.Exhibitor;
import com.teldelor.demo.models.MessageContact;
import com.teldelor.demo.models.Product;
import com.teldelor.demo.models.menu.ApplicationMenu;
import com.teldelor.demo.synchronization.SynchronizationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.teldelor.demo.activities.ExhibitorProfileActivity.TAG_EXHIBITOR_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The exhibitor and product catalogues with their filters, the exhibitor and product profiles,
 * the team's own products and the sponsor banner over the lists.
 */
public class CataloguesTest extends AppTestBase {
    /**
     * The full exhibitor list, sorted and joined with ", " as names() joins rows. Tests compare
     * against it after a search or filter is cleared.
     */
    private static final String EXHIBITORS = "Brightline Tools, Kestrel Software, Meadowfield Foods";
    private static final int LIST = android.R.id.list;
    /**
     * The full product list in the same joined form.
     */
    private static final String PRODUCTS = "Cordless drill, Oat granola, Stock manager, Torque wrench";

    /**
     * executePendingTransactions makes the fragment committed by navButtonClicked available at
     * once. The cast fails if the entry shows anything other than a SlidingFragment.
     */
    private static SlidingFragment open(MainActivity main, ApplicationMenu item) {
        main.navButtonClicked(item);
        main.getSupportFragmentManager().executePendingTransactions();
        return (SlidingFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Turns the pager to a tab, as a tap on it does, and returns the tab's list once shown. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T tab(SlidingFragment pager, int position, int viewId) throws Exception {
        // The tab's child fragment and its view may be created later, so the wait needs both,
        // found by the adapter's tag. The cast to T is unchecked, so a wrong view type fails at
        // the caller's assignment.
        pager.getViewPager().setCurrentItem(position);
        String tag = pager.getAdapter().getTag(position);
        waitFor(() -> pager.getChildFragmentManager().findFragmentByTag(tag) != null
                && pager.getChildFragmentManager().findFragmentByTag(tag).getView() != null);
        return (T) pager.getChildFragmentManager().findFragmentByTag(tag).getView().findViewById(viewId);
    }

    /**
     * Joins the rows with ", " so a list can be compared with a single string. An empty or unset
     * list gives the empty string.
     */
    private static String names(ListView list) {
        return String.join(", ", rows(list));
    }

    /** The names of the rows under the header rows. */
    private static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // The name comes from the item type's own field. Any other item type falls back to
            // String.valueOf.
            names.add(item instanceof Exhibitor ? ((Exhibitor) item).companyname
                    : item instanceof Product ? ((Product) item).title
                    : item instanceof Category ? ((Category) item).title : String.valueOf(item));
        }
        return names;
    }

    private static void expect(ListView list, String names) throws Exception {
        // The order must match exactly too, so a missing, extra or reordered row keeps the wait
        // going.
        waitFor(() -> names(list).equals(names));
    }

    private static void tap(ListView list, String name) {
        // The position is the header count plus the name's index among the rows. The name must
        // already be listed, because indexOf returns -1 otherwise.
        shadowOf(list).performItemClick(list.getHeaderViewsCount() + rows(list).indexOf(name));
    }

    /** The texts of the visible text views under a view, one a line. */
    private static String shown(View view) {
        StringBuilder texts = new StringBuilder();
        // Only each text view's own visibility is checked, and hidden groups are still descended
        // into. Each shown text adds one line, so a header of three views reads "a\nb\nc\n".
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(shown(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    /** Types into the search field of the action bar. */
    private static void search(Activity activity, String text) {
        ((TextView) activity.findViewById(android.support.v7.appcompat.R.id.search_src_text)).setText(text);
    }

    private static TextView view(Activity activity, int parent, int id) {
        // Searches inside the given parent, needed where several layouts reuse an id such as
        // button_save.
        return (TextView) activity.findViewById(parent).findViewById(id);
    }

    private static TextView button(Activity activity, int id) {
        return view(activity, R.id.buttons_layout, id);
    }

    private static Intent started(Activity from, Class<?> screen) throws Exception {
        // Takes the next started activity from the queue, so calls must follow the order in which
        // the screen started activities.
        Intent intent = nextStarted(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The id that the screen opened from the activity was given. */
    private static long opened(Activity from, Class<?> screen, String key) throws Exception {
        // The extra reads 0 when it is missing, which never equals an id the tests expect.
        return started(from, screen).getLongExtra(key, 0);
    }

    /** Hands the sync service the intents the app started for it, as Android does. */
    private static void runSync(ServiceController<SynchronizationService> service) {
        // Robolectric records startService calls without running them. This loop drains every
        // queued service intent and delivers only the sync service's ones to onStartCommand,
        // dropping the rest.
        ComponentName sync = new ComponentName(RuntimeEnvironment.getApplication(), SynchronizationService.class);
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (sync.equals(i.getComponent())) service.withIntent(i).startCommand(0, 1);
        }
    }

    private static ExhibitorProfileActivity profile(long exhibitorId) {
        // Builds a profile straight from an exhibitor id, without going through a list.
        Intent intent = new Intent().putExtra(TAG_EXHIBITOR_ID, exhibitorId);
        return Robolectric.buildActivity(ExhibitorProfileActivity.class, intent).setup().get();
    }

    @Test
    public void exhibitorCatalogueListsSearchesRefreshesAndOpensAProfile() throws Exception {
        MainActivity main = logIn("lucy@builders.example", "lucy123");
        SlidingFragment pager = open(main, ApplicationMenu.Exhibitors);
        ListView list = tab(pager, 0, LIST);
        expect(list, EXHIBITORS);
        // The upper-case query still finds one exhibitor, so the search ignores case.
        search(main, "KEST");
        expect(list, "Kestrel Software");
        search(main, "");
        expect(list, EXHIBITORS);

        // A record the app has not synced yet. The list shows it only after a refresh sync.
        backend.putRecord(81, "exhibitor", new JsonParser().parse("{\"id\": 14, \"company\": \"Nordic Gears\"}"));
        ServiceController<SynchronizationService> sync = Robolectric.buildService(SynchronizationService.class).create();
        try {
            // The session the sync service needs; the app starts it at launch.
            SynchronizationService.startingService(main);
            SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipe_refresh_layout);
            ((SwipeRefreshLayout.OnRefreshListener) pager.getChildFragmentManager().findFragmentByTag(pager.getAdapter().getTag(0))).onRefresh();
            assertTrue(swipe.isRefreshing());
            // The refresh queued a service start, which runSync now delivers. The wait ends when
            // refreshing stops and the new record is listed.
            runSync(sync);
            waitFor(() -> !swipe.isRefreshing() && names(list).contains("Nordic Gears"));
        } finally {
            // The finally block removes the record and ends the sync session even if the test
            // fails. runSync then delivers the logout intent, so later tests see the original
            // data.
            backend.deleteRecord(81, "exhibitor", 14);
            SynchronizationService.appUserLogout();
            runSync(sync);
        }

        tap(list, "Kestrel Software");
        assertEquals(11, opened(main, ExhibitorProfileActivity.class, TAG_EXHIBITOR_ID));
    }

    @Test
    public void exhibitorsFilterByCategoryDrillingDownAndByCountryAndTheFilterRowClearsIt() throws Exception {
        // Without a login; only the exhibition is chosen.
        MainActivity main = chooseExhibition(0);
        SlidingFragment pager = open(main, ApplicationMenu.Exhibitors);
        ListView exhibitors = tab(pager, 0, LIST);
        expect(exhibitors, EXHIBITORS);

        ListView categories = tab(pager, 1, LIST);
        expect(categories, "Food and drink, Hardware, Software");
        // Tapping a parent category replaces the list with its subcategories instead of filtering.
        // Only tapping a leaf filters the exhibitors.
        tap(categories, "Hardware");
        assertEquals("Hand tools", names(categories));
        tap(categories, "Hand tools");
        expect(exhibitors, "Brightline Tools");
        // The filter row names the active filter. Its button_save clears the filter and restores
        // both lists.
        assertEquals("Hand tools", view(main, R.id.filtered_param_row, R.id.filtered_param).getText() + "");

        view(main, R.id.filtered_param_row, R.id.button_save).performClick();
        expect(exhibitors, EXHIBITORS);
        assertEquals("Food and drink, Hardware, Software", names(categories));

        // The countries tab uses its own list id rather than android.R.id.list.
        ListView countries = tab(pager, 2, R.id.countries_list);
        assertEquals("France, Germany, United Kingdom", names(countries));
        tap(countries, "Germany");
        expect(exhibitors, "Kestrel Software");
    }

    @Test
    public void exhibitorProfileShowsHeaderInfoAndProducts() throws Exception {
        MainActivity main = chooseExhibition(0);
        ListView list = tab(open(main, ApplicationMenu.Exhibitors), 0, LIST);
        expect(list, EXHIBITORS);
        tap(list, "Brightline Tools");
        ExhibitorProfileActivity profile = Robolectric.buildActivity(ExhibitorProfileActivity.class, nextStarted(main)).setup().get();

        // Header lines in order: company, country and category, one line for each visible text
        // view.
        assertEquals("Brightline Tools\nUnited Kingdom\nHardware\n", shown(profile.findViewById(R.id.header_layout)));
        assertEquals("Hall A - A12", view(profile, R.id.location_layout, R.id.location).getText() + "");
        // Without a login the connect and message buttons stay hidden.
        assertFalse(profile.findViewById(R.id.buttons_layout).isShown());

        SlidingFragment pager = (SlidingFragment) profile.getSupportFragmentManager().findFragmentById(R.id.container);
        // The info tab counts as loaded once its website view exists; its texts are read after
        // that.
        tab(pager, 0, R.id.website);
        assertTrue(shown(profile.findViewById(R.id.container)).contains("brightline.example"));
        assertTrue(shown(profile.findViewById(R.id.container)).contains("Hand and power tools for workshops and sites."));

        ListView products = tab(pager, 1, LIST);
        expect(products, "Cordless drill, Torque wrench");
        tap(products, "Torque wrench");
        // Product screens take their id under the plain key "id".
        assertEquals(20, opened(profile, ProductActivity.class, "id"));
    }

    @Test
    public void exhibitorProfileConnectsUnconnectsMessagesAndLocatesTheStand() throws Exception {
        logIn("lucy@builders.example", "lucy123");
        ExhibitorProfileActivity profile = profile(11);
        // As a visitor, the left button toggles the connection. Each click waits for the label to
        // change after the server answers.
        TextView connect = button(profile, R.id.left_button);
        assertEquals(profile.getString(R.string.add_to_connection), connect.getText() + "");
        connect.performClick();
        waitFor(() -> connect.getText().toString().equals(connect.getContext().getString(R.string.unconnect)));
        connect.performClick();
        waitFor(() -> connect.getText().toString().equals(connect.getContext().getString(R.string.add_to_connection)));

        button(profile, R.id.right_button).performClick();
        // Messaging opens a dialog listing the company's team. Either of two member ids may come
        // last, so both are accepted.
        ListView contacts = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.contacts_list);
        waitFor(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() > 0);
        int last = contacts.getAdapter().getCount() - 1;
        long member = ((MessageContact) contacts.getAdapter().getItem(last)).getId();
        assertTrue(member == 502 || member == 504);
        shadowOf(contacts).performItemClick(last);
        // The chat receives the chosen member as its correspondent.
        assertEquals(member, started(profile, ChatActivity.class).getLongExtra("com.teldelor.chatactivity.correspondent.id", 0));

        // The location layout's button opens the floor plan with the whole Exhibitor parcelable,
        // not just its id.
        view(profile, R.id.location_layout, R.id.button_save).performClick();
        Intent floor = started(profile, FloorplanMashActivity.class);
        assertEquals(11, ((Exhibitor) floor.getParcelableExtra("FloorplanMashActivity.exhibitor")).getId());
    }

    @Test
    public void ownCompanyProfileOpensConnectionsAndMessagesInsteadOfConnecting() throws Exception {
        logIn("jane@brightline.example", "jane123");
        ExhibitorProfileActivity profile = profile(10);
        // On the user's own company profile, the buttons show the connection count and the user's
        // messages instead of connect and message.
        assertEquals("1 " + profile.getString(R.string.connection), button(profile, R.id.left_button).getText() + "");
        assertEquals(profile.getString(R.string.my_messages), button(profile, R.id.right_button).getText() + "");

        button(profile, R.id.right_button).performClick();
        // The messages button opens MainActivity at the drawer entry whose enum ordinal is given
        // in the extra.
        assertEquals(ApplicationMenu.Messages.ordinal(), nextStarted(profile).getIntExtra(MainActivity.DRAWER_ITEM_ID, -1));
        button(profile, R.id.left_button).performClick();
        // The connections intent is built into a MainActivity, whose title shows which entry it
        // opened.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started(profile, MainActivity.class)).setup().get();
        assertEquals(profile.getString(ApplicationMenu.Connections.getTitleResourceId()), main.getTitle().toString());
    }

    @Test
    public void productCatalogueSearchesAndFiltersByCategoryAndCountry() throws Exception {
        MainActivity main = chooseExhibition(0);
        SlidingFragment pager = open(main, ApplicationMenu.Products);
        ListView products = tab(pager, 0, LIST);
        expect(products, PRODUCTS);
        // The search matches inside titles: "dri" finds one product.
        search(main, "dri");
        expect(products, "Cordless drill");
        // The search is cleared so that the category filter starts from the full list.
        search(main, "");

        ListView categories = tab(pager, 1, LIST);
        // The categories load asynchronously; all three must be listed before one is tapped.
        waitFor(() -> rows(categories).size() == 3);
        tap(categories, "Software");
        expect(products, "Stock manager");
        view(main, R.id.filtered_param_row, R.id.button_save).performClick();
        expect(products, PRODUCTS);

        tap((ListView) tab(pager, 2, R.id.countries_list), "France");
        expect(products, "Oat granola");
    }

    @Test
    public void productProfileFavouritesSharesAndOpensItsExhibitor() throws Exception {
        MainActivity main = logIn("lucy@builders.example", "lucy123");
        ListView products = tab(open(main, ApplicationMenu.Products), 0, LIST);
        expect(products, PRODUCTS);
        tap(products, "Stock manager");
        ProductActivity product = Robolectric.buildActivity(ProductActivity.class, started(main, ProductActivity.class)).setup().get();
        TextView favourite = button(product, R.id.left_button);
        // The favourite state comes from the server, so the test waits for the add label before
        // clicking.
        waitFor(() -> favourite.getText().toString().equals(favourite.getContext().getString(R.string._add_to_favorites)));
        assertEquals("Stock manager\nKestrel Software\nSoftware\n", shown(product.findViewById(R.id.header_layout)));

        favourite.performClick();
        waitFor(() -> favourite.getText().toString().equals(favourite.getContext().getString(R.string.unfavourite)));
        favourite.performClick();
        waitFor(() -> favourite.getText().toString().equals(favourite.getContext().getString(R.string._add_to_favorites)));

        // Menu item 0 shares the product. The started intent wraps the share intent in
        // EXTRA_INTENT, as a chooser does, and that inner intent carries the subject and text.
        shadowOf(product).clickMenuItem(0);
        Intent share = nextStarted(product).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Stock manager", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Stock tracking in the browser.", share.getStringExtra(Intent.EXTRA_TEXT));

        // The right button opens the product's exhibitor profile.
        button(product, R.id.right_button).performClick();
        assertEquals(11, opened(product, ExhibitorProfileActivity.class, TAG_EXHIBITOR_ID));
    }

    @Test
    public void teamMemberSeesTheCompanysProducts() throws Exception {
        MainActivity main = logIn("tom@brightline.example", "tom123");
        // This drawer entry holds a plain fragment with a single list, not a pager, so no tab is
        // turned.
        main.navButtonClicked(ApplicationMenu.ExhibitorProducts);
        main.getSupportFragmentManager().executePendingTransactions();
        Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.container);
        ListView products = (ListView) fragment.getView().findViewById(LIST);
        expect(products, "Cordless drill, Torque wrench");
        tap(products, "Cordless drill");
        assertEquals(21, opened(main, ProductActivity.class, "id"));
    }

    @Test
    public void sponsorBannerScrollsAndOpensTheExhibitorOrTheWebsite() throws Exception {
        // A sponsor with a website is added for the banner and removed again in the finally block.
        backend.putRecord(81, "sponsors", new JsonParser().parse(
                "{\"id\": 43, \"title\": \"Expo Radio\", \"website\": \"radio.example\", \"enabled\": true}"));
        try {
            MainActivity main = chooseExhibition(0);
            // The banner is the list's first child, a ViewPager placed above the exhibitor rows.
            ViewPager banner = (ViewPager) ((ListView) tab(open(main, ApplicationMenu.Exhibitors), 0, LIST)).getChildAt(0);
            waitFor(() -> banner.getAdapter() != null && banner.isShown());
            int first = banner.getCurrentItem();
            // Idling the looper for four seconds lets the banner's timer move it at least one page
            // on.
            ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
            assertNotEquals(first, banner.getCurrentItem());

            // An exhibitor's sponsor page opens that exhibitor's profile.
            page(banner, "Kestrel Software").performClick();
            assertEquals(11, opened(main, ExhibitorProfileActivity.class, TAG_EXHIBITOR_ID));

            ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browse");
            IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataScheme("http");
            shadowOf(main.getPackageManager()).addActivityIfNotPresent(browser);
            shadowOf(main.getPackageManager()).addIntentFilterForActivity(browser, filter);
            page(banner, "Expo Radio").performClick();
            Intent web = nextStarted(main).getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("http://radio.example", web.getDataString());
        } finally {
            backend.deleteRecord(81, "sponsors", 43);
        }
    }

    /** The banner page that shows the title; the pager holds the pages beside the current one. */
    private static View page(ViewPager banner, String title) {
        // Only the pages the pager has created are searched, so the title must be on the current
        // page or a neighbouring one. Otherwise an AssertionError is thrown.
        for (int i = 0; i < banner.getChildCount(); i++) {
            if (shown(banner.getChildAt(i)).contains(title)) return banner.getChildAt(i);
        }
        throw new AssertionError("no banner page " + title);
    }
}
