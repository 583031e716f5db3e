package com.teldelor.demo;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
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
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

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

    private static SlidingFragment open(MainActivity main, ApplicationMenu item) {
        main.navButtonClicked(item);
        main.getSupportFragmentManager().executePendingTransactions();
        return (SlidingFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Turns the pager to a tab, as a tap on it does, and returns the tab's fragment once shown. */
    private static Fragment tab(SlidingFragment pager, int position) throws Exception {
        pager.getViewPager().setCurrentItem(position);
        String tag = pager.getAdapter().getTag(position);
        waitFor(() -> pager.getChildFragmentManager().findFragmentByTag(tag) != null
                && pager.getChildFragmentManager().findFragmentByTag(tag).getView() != null);
        return pager.getChildFragmentManager().findFragmentByTag(tag);
    }

    private static ListView list(Fragment fragment, int id) {
        return (ListView) fragment.getView().findViewById(id);
    }

    /** The names of the rows under the header rows. */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            names.add(item instanceof Exhibitor ? ((Exhibitor) item).companyname
                    : item instanceof Product ? ((Product) item).title
                    : item instanceof Category ? ((Category) item).title : String.valueOf(item));
        }
        return names;
    }

    private static void tap(ListView list, String name) {
        shadowOf(list).performItemClick(list.getHeaderViewsCount() + names(list).indexOf(name));
    }

    private static SearchView searchView(View view) {
        if (view instanceof SearchView && view.isShown()) {
            return (SearchView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SearchView found = searchView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static String text(Activity activity, int parent, int id) {
        return ((TextView) activity.findViewById(parent).findViewById(id)).getText().toString();
    }

    /** Hands the sync service the intents the app started for it, as Android does. */
    private static void runSyncService(ServiceController<SynchronizationService> service) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (new ComponentName(RuntimeEnvironment.getApplication(), SynchronizationService.class).equals(intent.getComponent())) {
                service.withIntent(intent).startCommand(0, 1);
            }
        }
    }

    private static void resetFilter(Fragment items) {
        items.getView().findViewById(R.id.filtered_param_row).findViewById(R.id.button_save).performClick();
    }

    @Test
    public void exhibitorCatalogueListsSearchesRefreshesAndOpensAProfile() throws Exception {
        MainActivity main = logIn("lucy@builders.example", "lucy123");
        Fragment exhibitors = tab(open(main, ApplicationMenu.Exhibitors), 0);
        ListView list = list(exhibitors, android.R.id.list);
        waitFor(() -> names(list).equals(Arrays.asList("Brightline Tools", "Kestrel Software", "Meadowfield Foods")));

        SearchView search = searchView(main.getWindow().getDecorView());
        search.setQuery("KEST", false);
        waitFor(() -> names(list).equals(Arrays.asList("Kestrel Software")));
        search.setQuery("", false);
        waitFor(() -> names(list).size() == 3);

        JsonObject row = new JsonObject();
        row.addProperty("id", 14);
        row.addProperty("company", "Nordic Gears");
        row.addProperty("country", "Norway");
        backend.putRecord(81, "exhibitor", row);
        ServiceController<SynchronizationService> sync = Robolectric.buildService(SynchronizationService.class).create();
        try {
            // The session the sync service needs; issue 10 starts it with the app.
            SynchronizationService.startingService(main);
            ((SwipeRefreshLayout.OnRefreshListener) exhibitors).onRefresh();
            SwipeRefreshLayout swipe = (SwipeRefreshLayout) exhibitors.getView().findViewById(R.id.swipe_refresh_layout);
            assertTrue(swipe.isRefreshing());
            runSyncService(sync);
            waitFor(() -> !swipe.isRefreshing() && names(list).contains("Nordic Gears"));
        } finally {
            backend.deleteRecord(81, "exhibitor", 14);
            SynchronizationService.appUserLogout();
            runSyncService(sync);
        }

        tap(list, "Kestrel Software");
        Intent profile = nextStarted(main);
        assertEquals(ExhibitorProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(11, profile.getLongExtra(ExhibitorProfileActivity.TAG_EXHIBITOR_ID, 0));
    }

    @Test
    public void exhibitorsFilterByCategoryDrillingDownAndByCountryAndTheFilterRowClearsIt() throws Exception {
        MainActivity main = chooseExhibition(0);
        SlidingFragment pager = open(main, ApplicationMenu.Exhibitors);
        ListView exhibitors = list(tab(pager, 0), android.R.id.list);
        waitFor(() -> names(exhibitors).size() == 3);

        ListView categories = list(tab(pager, 1), android.R.id.list);
        waitFor(() -> names(categories).equals(Arrays.asList("Food and drink", "Hardware", "Software")));
        tap(categories, "Hardware");
        assertEquals(Arrays.asList("Hand tools"), names(categories));
        tap(categories, "Hand tools");
        assertEquals(0, pager.getViewPager().getCurrentItem());
        waitFor(() -> names(exhibitors).equals(Arrays.asList("Brightline Tools")));
        Fragment items = tab(pager, 0);
        assertEquals("Hand tools", text(main, R.id.filtered_param_row, R.id.filtered_param));

        resetFilter(items);
        waitFor(() -> names(exhibitors).size() == 3);
        assertFalse(items.getView().findViewById(R.id.filtered_param_row).isShown());
        assertEquals(3, names(categories).size());

        ListView countries = list(tab(pager, 2), R.id.countries_list);
        assertEquals(Arrays.asList("France", "Germany", "United Kingdom"), names(countries));
        tap(countries, "Germany");
        waitFor(() -> names(exhibitors).equals(Arrays.asList("Kestrel Software")));
    }

    @Test
    public void exhibitorProfileShowsHeaderInfoAndProducts() throws Exception {
        MainActivity main = chooseExhibition(0);
        ListView list = list(tab(open(main, ApplicationMenu.Exhibitors), 0), android.R.id.list);
        waitFor(() -> names(list).size() == 3);
        tap(list, "Brightline Tools");
        ExhibitorProfileActivity profile = Robolectric.buildActivity(ExhibitorProfileActivity.class, nextStarted(main)).setup().get();

        View header = profile.findViewById(R.id.header_layout);
        assertTrue(shownTexts(header).containsAll(Arrays.asList("Brightline Tools", "United Kingdom", "Hardware")));
        assertTrue(text(profile, R.id.location_layout, R.id.location).contains("A12"));
        assertFalse(profile.findViewById(R.id.buttons_layout).isShown());

        SlidingFragment pager = (SlidingFragment) profile.getSupportFragmentManager().findFragmentById(R.id.container);
        Fragment info = tab(pager, 0);
        assertEquals("brightline.example", ((TextView) info.getView().findViewById(R.id.website)).getText().toString());
        assertTrue(shownTexts(info.getView()).toString().contains("Hand and power tools for workshops and sites."));

        ListView products = list(tab(pager, 1), android.R.id.list);
        waitFor(() -> names(products).equals(Arrays.asList("Cordless drill", "Torque wrench")));
        tap(products, "Torque wrench");
        Intent product = nextStarted(profile);
        assertEquals(ProductActivity.class.getName(), product.getComponent().getClassName());
        assertEquals(20, product.getLongExtra("id", 0));
    }

    @Test
    public void exhibitorProfileConnectsUnconnectsMessagesAndLocatesTheStand() throws Exception {
        logIn("lucy@builders.example", "lucy123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExhibitorProfileActivity.class)
                .putExtra(ExhibitorProfileActivity.TAG_EXHIBITOR_ID, 11L);
        ExhibitorProfileActivity profile = Robolectric.buildActivity(ExhibitorProfileActivity.class, intent).setup().get();
        TextView connect = (TextView) profile.findViewById(R.id.buttons_layout).findViewById(R.id.left_button);
        assertEquals(profile.getString(R.string.add_to_connection), connect.getText().toString());
        connect.performClick();
        waitFor(() -> connect.getText().toString().equals(profile.getString(R.string.unconnect)));
        connect.performClick();
        waitFor(() -> connect.getText().toString().equals(profile.getString(R.string.add_to_connection)));

        profile.findViewById(R.id.buttons_layout).findViewById(R.id.right_button).performClick();
        ListView contacts = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.contacts_list);
        waitFor(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() > 0);
        MessageContact last = (MessageContact) contacts.getAdapter().getItem(contacts.getAdapter().getCount() - 1);
        assertTrue(Arrays.asList(502L, 504L).contains(last.getId()));
        shadowOf(contacts).performItemClick(contacts.getAdapter().getCount() - 1);
        Intent chat = nextStarted(profile);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(last.getId(), chat.getLongExtra("com.teldelor.chatactivity.correspondent.id", 0));

        profile.findViewById(R.id.location_layout).findViewById(R.id.button_save).performClick();
        Intent floor = nextStarted(profile);
        assertEquals(FloorplanMashActivity.class.getName(), floor.getComponent().getClassName());
        assertEquals(11, ((Exhibitor) floor.getParcelableExtra("FloorplanMashActivity.exhibitor")).getId());
    }

    @Test
    public void ownCompanyProfileOpensConnectionsAndMessagesInsteadOfConnecting() throws Exception {
        logIn("jane@brightline.example", "jane123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExhibitorProfileActivity.class)
                .putExtra(ExhibitorProfileActivity.TAG_EXHIBITOR_ID, 10L);
        ExhibitorProfileActivity profile = Robolectric.buildActivity(ExhibitorProfileActivity.class, intent).setup().get();
        View buttons = profile.findViewById(R.id.buttons_layout);
        assertTrue(text(profile, R.id.buttons_layout, R.id.left_button).endsWith(profile.getString(R.string.connection)));
        assertEquals(profile.getString(R.string.my_messages), text(profile, R.id.buttons_layout, R.id.right_button));

        buttons.findViewById(R.id.right_button).performClick();
        Intent messages = nextStarted(profile);
        assertEquals(ApplicationMenu.Messages.ordinal(), messages.getIntExtra(MainActivity.DRAWER_ITEM_ID, -1));
        buttons.findViewById(R.id.left_button).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted(profile)).setup().get();
        assertEquals(profile.getString(ApplicationMenu.Connections.getTitleResourceId()), main.getTitle().toString());
    }

    @Test
    public void productCatalogueSearchesAndFiltersByCategoryAndCountry() throws Exception {
        MainActivity main = chooseExhibition(0);
        SlidingFragment pager = open(main, ApplicationMenu.Products);
        Fragment items = tab(pager, 0);
        ListView products = list(items, android.R.id.list);
        waitFor(() -> names(products).equals(Arrays.asList("Cordless drill", "Oat granola", "Stock manager", "Torque wrench")));
        SearchView search = searchView(main.getWindow().getDecorView());
        search.setQuery("dri", false);
        waitFor(() -> names(products).equals(Arrays.asList("Cordless drill")));
        search.setQuery("", false);
        waitFor(() -> names(products).size() == 4);

        ListView categories = list(tab(pager, 1), android.R.id.list);
        waitFor(() -> names(categories).size() == 3);
        tap(categories, "Software");
        waitFor(() -> names(products).equals(Arrays.asList("Stock manager")));
        resetFilter(tab(pager, 0));
        waitFor(() -> names(products).size() == 4);

        ListView countries = list(tab(pager, 2), R.id.countries_list);
        tap(countries, "France");
        waitFor(() -> names(products).equals(Arrays.asList("Oat granola")));
    }

    @Test
    public void productProfileFavouritesSharesAndOpensItsExhibitor() throws Exception {
        MainActivity main = logIn("lucy@builders.example", "lucy123");
        ListView products = list(tab(open(main, ApplicationMenu.Products), 0), android.R.id.list);
        waitFor(() -> names(products).size() == 4);
        tap(products, "Stock manager");
        ProductActivity product = Robolectric.buildActivity(ProductActivity.class, nextStarted(main)).setup().get();
        TextView favourite = (TextView) product.findViewById(R.id.buttons_layout).findViewById(R.id.left_button);
        waitFor(() -> favourite.getText().toString().equals(product.getString(R.string._add_to_favorites)));
        assertTrue(shownTexts(product.findViewById(R.id.header_layout))
                .containsAll(Arrays.asList("Stock manager", "Kestrel Software", "Software")));

        favourite.performClick();
        waitFor(() -> favourite.getText().toString().equals(product.getString(R.string.unfavourite)));
        favourite.performClick();
        waitFor(() -> favourite.getText().toString().equals(product.getString(R.string._add_to_favorites)));

        shadowOf(product).clickMenuItem(0);
        Intent share = nextStarted(product).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Stock manager", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Stock tracking"));

        product.findViewById(R.id.buttons_layout).findViewById(R.id.right_button).performClick();
        Intent exhibitor = nextStarted(product);
        assertEquals(11, exhibitor.getLongExtra(ExhibitorProfileActivity.TAG_EXHIBITOR_ID, 0));
    }

    @Test
    public void teamMemberSeesTheCompanysProducts() throws Exception {
        MainActivity main = logIn("tom@brightline.example", "tom123");
        main.navButtonClicked(ApplicationMenu.ExhibitorProducts);
        main.getSupportFragmentManager().executePendingTransactions();
        Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.container);
        ListView products = list(fragment, android.R.id.list);
        waitFor(() -> names(products).equals(Arrays.asList("Cordless drill", "Torque wrench")));
        tap(products, "Cordless drill");
        Intent product = nextStarted(main);
        assertEquals(ProductActivity.class.getName(), product.getComponent().getClassName());
        assertEquals(21, product.getLongExtra("id", 0));
    }

    @Test
    public void sponsorBannerScrollsAndOpensTheExhibitorOrTheWebsite() throws Exception {
        JsonObject radio = new JsonObject();
        radio.addProperty("id", 43);
        radio.addProperty("title", "Expo Radio");
        radio.addProperty("website", "radio.example");
        radio.addProperty("enabled", true);
        backend.putRecord(81, "sponsors", radio);
        try {
            MainActivity main = chooseExhibition(0);
            ListView list = list(tab(open(main, ApplicationMenu.Exhibitors), 0), android.R.id.list);
            ViewPager banner = (ViewPager) list.getChildAt(0);
            waitFor(() -> banner.getAdapter() != null && banner.isShown());
            int first = banner.getCurrentItem();
            ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
            assertNotEquals(first, banner.getCurrentItem());

            pageTitled(banner, "Kestrel Software").performClick();
            Intent exhibitor = nextStarted(main);
            assertEquals(11, exhibitor.getLongExtra(ExhibitorProfileActivity.TAG_EXHIBITOR_ID, 0));

            ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browse");
            IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataScheme("http");
            shadowOf(main.getPackageManager()).addActivityIfNotPresent(browser);
            shadowOf(main.getPackageManager()).addIntentFilterForActivity(browser, filter);
            pageTitled(banner, "Expo Radio").performClick();
            Intent web = nextStarted(main).getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("http://radio.example", web.getDataString());
        } finally {
            backend.deleteRecord(81, "sponsors", 43);
        }
    }

    /** Turns the banner until the page with the title shows, and returns that page. */
    private static View pageTitled(ViewPager banner, String title) throws Exception {
        for (int i = 0; i < 3; i++) {
            for (int child = 0; child < banner.getChildCount(); child++) {
                View page = banner.getChildAt(child);
                if (shownTexts(page).contains(title) && page.getLeft() == banner.getCurrentItem() * banner.getWidth()) {
                    return page;
                }
            }
            banner.setCurrentItem(banner.getCurrentItem() + 1, false);
            ShadowLooper.idleMainLooper();
        }
        throw new AssertionError("no banner page " + title);
    }

    private static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
