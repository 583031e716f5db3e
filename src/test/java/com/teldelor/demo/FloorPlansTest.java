/*
 * Runs the app's floor plan screens under Robolectric and stands in for the web pages: the tests
 * call the Java bridge methods the page's scripts would call, then read back the javascript: URLs
 * the app loads into the web view. ScriptsShadow records every loaded URL in one static list that
 * is cleared before each test, and lastScript picks the newest URL with a given prefix. Helpers
 * chain in order: open a plan, wait for its bridge, report the page loaded, then tap stands or
 * halls and follow the started intent to the next activity. The hall helpers also drive the
 * filters screen and its pickers, then hand their results back up the chain.
 */
package com.teldelor.demo;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.teldelor.demo.activities.ExhibitorProfileActivity;
import com.teldelor.demo.activities.FloorPlanActivity;
import com.teldelor.demo.activities.FloorPlanFilterActivity;
import com.teldelor.demo.activities.FloorPlanFiltersActivity;
import com.teldelor.demo.activities.FloorplanMashActivity;
import com.teldelor.demo.activities.HallPlanActivity;
import com.teldelor.demo.activities.MainActivity;
import com.teldelor.demo.fragments.floorplan.FloorplanMashFragment;
import com.teldelor.demo.fragments.floorplan.HallPlanFragment;
import com.teldelor.demo.models.Category;
import com.teldelor.demo.models.Exhibitor;
import com.teldelor.demo.models.FiltersListItem;
import com.teldelor.demo.models.menu.ApplicationMenu;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.Constants;
import com.teldelor.demo.tools.TeldelorApplication;
import com.teldelor.demo.tools.WebAppInterface;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The floor plans: the interactive plan and its stand taps, an exhibitor's stand on it, the hall
 * plans and their filters. The pages' scripts do not run here: the tests make the bridge calls the
 * page makes and read the scripts the app hands to the page.
 */
@Config(shadows = FloorPlansTest.ScriptsShadow.class)
public class FloorPlansTest extends AppTestBase {

    /** Keeps every URL a web view loads, so the scripts handed to the page can be read. */
    @Implements(WebView.class)
    public static class ScriptsShadow extends ShadowWebView {
        /**
         * Static because Robolectric makes one shadow per WebView, and a hall pager holds several;
         * one list collects the URLs of all of them in load order.
         */
        static final List<String> loaded = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // Recorded before the super call, so even a load the shadow itself refuses to keep is
            // still seen here.
            loaded.add(url);
            // Keeps ShadowWebView's own bookkeeping, which other helpers read through shadowOf.
            super.loadUrl(url);
        }
    }

    @Before
    public void clearScripts() {
        // Without this, scripts from the previous test would satisfy the waits and prefix lookups
        // of the next one.
        ScriptsShadow.loaded.clear();
    }

    private static String lastScript(String prefix) {
        // reduce((a, b) -> b) keeps the last match, so with ["javascript:setFloorData({a})",
        // "javascript:setFloorData({b})"] the prefix "javascript:setFloorData(" gives the second;
        // null when nothing matches.
        return ScriptsShadow.loaded.stream().filter(url -> url.startsWith(prefix)).reduce((a, b) -> b).orElse(null);
    }

    private static Object bridge(Activity activity) {
        // "Android" is the name the page's scripts call the bridge by; this is null until the web
        // view has been given its interface.
        return shadowOf((WebView) activity.findViewById(R.id.web_view)).getJavascriptInterface("Android");
    }

    /** The bridge of the interactive plan, once the view is ready and loads the page. */
    private static FloorplanMashFragment.JS_Bind mashPage(Activity activity) throws Exception {
        // The fragment adds the bridge only once its view is built, so casting before this wait
        // would act on null.
        waitFor(() -> bridge(activity) != null);
        return (FloorplanMashFragment.JS_Bind) bridge(activity);
    }

    /** Calls the bridge as the page does: Android's WebView lets it call marked methods only. */
    private static void fromPage(Object page, String method, String... args) throws Exception {
        // getMethods lists public methods, inherited ones too; the first one with the name is
        // used, so overloads are not told apart and every argument goes in as a String.
        for (Method m : page.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                // Fails the test when the app would expose a method the real WebView would refuse
                // to call from the page.
                assertTrue(method + " is closed to the page", m.isAnnotationPresent(JavascriptInterface.class));
                m.invoke(page, (Object[]) args);
                return;
            }
        }
        // Reached only when no public method has the name.
        fail("no " + method);
    }

    /** Taps the drawer's one floor plan entry, which must be the item. */
    private static void openFloorPlan(MainActivity main, ApplicationMenu item) {
        ListView drawer = (ListView) main.findViewById(R.id.drawer_list);
        int position = -1;
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            Object entry = drawer.getAdapter().getItem(i);
            // Both floor plan kinds count, so a drawer showing both fails the assertion on the
            // second match, and one showing the other kind fails the match against item.
            if (entry == ApplicationMenu.Floorplan || entry == ApplicationMenu.FloorplanMash) {
                assertEquals(-1, position);
                assertEquals(item, entry);
                position = i;
            }
        }
        shadowOf(drawer).performItemClick(position);
    }

    /** The floor data handed to the page, once the page has reported that it is loaded. */
    private static JSONObject floorDataHanded(FloorplanMashFragment.JS_Bind page) throws Exception {
        fromPage(page, "onPageLoaded");
        waitFor(() -> lastScript("javascript:setFloorData(") != null);
        String script = lastScript("javascript:setFloorData(");
        // Drops the prefix and the closing parenthesis: "javascript:setFloorData({\"halls\":[]})"
        // yields {"halls":[]}.
        return new JSONObject(script.substring("javascript:setFloorData(".length(), script.length() - 1));
    }

    @Test
    public void floorPlanGetsItsDataAndATappedStandOpensItsExhibitor() throws Exception {
        MainActivity main = chooseExhibition(0);
        openFloorPlan(main, ApplicationMenu.FloorplanMash);
        FloorplanMashFragment.JS_Bind page = mashPage(main);
        // The interactive plan is a bundled asset page, loaded by URL and not as inline data.
        assertEquals("file:///android_asset/floorPlan/index.html", lastScript("file:"));

        JSONObject data = floorDataHanded(page);
        JSONObject stand = data.getJSONArray("stands").getJSONObject(0);
        assertEquals("A12", stand.getString("title"));
        assertEquals(2, data.getJSONArray("halls").length());
        // The spinner is hidden only after the page reports it has finished, which the wait below
        // checks.
        fromPage(page, "finishLoading");
        waitFor(() -> main.findViewById(R.id.progress).getVisibility() == View.GONE);

        // The page sends the stand's titles together with the stand, as one JSON string; the app
        // maps stand A12 to its exhibitor.
        fromPage(page, "tapByStand", new JSONObject().put("titles", stand.getJSONArray("titles")).put("stand", "A12").toString());
        Intent profile = nextStarted(main);
        assertEquals(ExhibitorProfileActivity.class.getName(), profile.getComponent().getClassName());
        Exhibitor exhibitor = profile.getParcelableExtra(ExhibitorProfileActivity.TAG_EXHIBITOR);
        assertEquals("Brightline Tools", exhibitor.companyname);
    }

    /** What the location button on the profile of the exhibitor opens. */
    private static Intent locationOf(long exhibitorId) throws Exception {
        MainActivity main = chooseExhibition(0);
        // Starts the exhibitor's profile as if the exhibitor had been picked from the list; the
        // profile activity is then built from the very intent that was started.
        main.exhibitorsItemClicked(exhibitorId);
        Activity profile = Robolectric.buildActivity(ExhibitorProfileActivity.class, nextStarted(main)).setup().get();
        // The location button is the button_save inside location_layout, so the lookup is scoped
        // to that layout.
        profile.findViewById(R.id.location_layout).findViewById(R.id.button_save).performClick();
        return nextStarted(profile);
    }

    @Test
    public void theLocationButtonOfAnExhibitorFocusesThePlanOnItsStand() throws Exception {
        Intent intent = locationOf(10);
        assertEquals(FloorplanMashActivity.class.getName(), intent.getComponent().getClassName());
        Activity plan = Robolectric.buildActivity(FloorplanMashActivity.class, intent).setup().get();
        FloorplanMashFragment.JS_Bind page = mashPage(plan);
        floorDataHanded(page);
        // Called directly here, since the check on annotations was already made in the first test.
        page.finishLoading();
        // The focus script comes only after the data has been handed over and loading has
        // finished, and it carries the exhibitor's stand.
        waitFor(() -> "javascript:focusOnStand(\"A12\")".equals(lastScript("javascript:focusOnStand(")));
    }

    /**
     * Opens the hall plan from the drawer's floor plan, there without a floor data URL, the way a
     * tap on the hall does.
     */
    private static HallPlanActivity hallFromDrawer(long hallId) throws Exception {
        // Set before any screen opens, so every screen this test reaches reads the same value.
        Constants.FloorDataURL = "";
        MainActivity main = chooseExhibition(0);
        openFloorPlan(main, ApplicationMenu.Floorplan);
        waitFor(() -> main.findViewById(R.id.start_floor_plan_button) != null);
        main.findViewById(R.id.start_floor_plan_button).performClick();
        Activity floor = Robolectric.buildActivity(FloorPlanActivity.class, nextStarted(main)).setup().get();
        // The hall page is loaded as inline HTML with a base URL from the floor plan helper, so
        // relative paths in it resolve against that base.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) floor.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL();
        assertEquals("file://" + TeldelorApplication.getFloorPlanInfoHelper().getBaseUrl(), page.baseUrl);
        assertTrue(page.data.contains("FloorPlan"));

        WebAppInterface floorPage = (WebAppInterface) bridge(floor);
        floorPage.onPageLoaded();
        waitFor(() -> lastScript("javascript:FloorPlan.windowFit") != null);
        // Paths such as 'uploads/plan/floor81.png' are handed to the page relative to that base
        // URL.
        assertTrue(lastScript("javascript:FloorPlan.setBackgrounds(").contains("'uploads/plan/floor81.png'"));
        // Hall 1 is a 400 by 300 rectangle on the floor, which is what a tap on a hall refers to.
        assertTrue(lastScript("javascript:FloorPlan.setData(").contains("'1':{'points':[[0,0],[400,0],[400,300],[0,300]]"));
        floorPage.tapByHall(String.valueOf(hallId));
        Intent intent = nextStarted(floor);
        assertEquals(HallPlanActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(HallPlanActivity.class, intent).setup().get();
    }

    /** The bridge of the hall page the pager shows, after the page has reported it is loaded. */
    private static WebAppInterface shownHall(HallPlanActivity hall) throws Exception {
        // The hall plan fragment sits straight in the content view; its pager holds one web view
        // per hall page.
        HallPlanFragment plan = (HallPlanFragment) hall.getSupportFragmentManager().findFragmentById(android.R.id.content);
        waitFor(() -> plan.viewPager.getChildCount() > 0);
        // Cleared so that the scripts read below belong to the page shown, not to the floor plan
        // before it.
        ScriptsShadow.loaded.clear();
        WebAppInterface page = (WebAppInterface) shadowOf((WebView) plan.viewPager.getChildAt(0)).getJavascriptInterface("Android");
        page.onPageLoaded();
        waitFor(() -> lastScript("javascript:FloorPlan.windowFit") != null);
        // Keeps only the digits: "javascript:FloorPlan.setHall(1)" gives "1", which is reported
        // back as the hall whose info finished loading.
        String hallId = lastScript("javascript:FloorPlan.setHall(").replaceAll("\\D", "");
        page.onFinishLoadInfo(hallId);
        // Menu item 1, Search, is enabled only after the hall info has loaded; filtersOf relies on
        // this wait before tapping it.
        waitFor(() -> shadowOf(hall).getOptionsMenu().findItem(1).isEnabled());
        return page;
    }

    @Test
    public void aHallOfTheFloorPlanShowsItsStandsAndAStandOpensItsExhibitor() throws Exception {
        HallPlanActivity hall = hallFromDrawer(1);
        WebAppInterface page = shownHall(hall);
        assertEquals("javascript:FloorPlan.setHall(1)", lastScript("javascript:FloorPlan.setHall("));
        String stands = lastScript("javascript:FloorPlan.setData(");
        // Hall 1's stands are handed as polygons keyed by stand id; stand 102 belongs elsewhere
        // and must not appear.
        assertTrue(stands.contains("'100':{points:[[20,20],[120,20],[120,90],[20,90]]},'101':"));
        assertFalse(stands.contains("'102':"));

        page.tapByStand("100");
        Intent profile = nextStarted(hall);
        assertEquals(ExhibitorProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The hall bridge passes only the exhibitor id, whereas the interactive plan passes a
        // whole Exhibitor parcel.
        assertEquals(10, profile.getLongExtra(ExhibitorProfileActivity.TAG_EXHIBITOR_ID, 0));
    }

    @Test
    public void withoutFloorDataTheLocationButtonOpensTheHallWithTheStandMarked() throws Exception {
        Constants.FloorDataURL = "";
        Intent intent = locationOf(11);
        assertEquals(HallPlanActivity.class.getName(), intent.getComponent().getClassName());

        shownHall(Robolectric.buildActivity(HallPlanActivity.class, intent).setup().get());
        assertEquals("javascript:FloorPlan.setHall(1)", lastScript("javascript:FloorPlan.setHall("));
        // Exhibitor 11's stand 101 is in hall 1, so the hall opens there with that stand
        // highlighted.
        assertEquals("javascript:FloorPlan.standHighlight(101)", lastScript("javascript:FloorPlan.standHighlight("));
    }

    @Test
    public void floorDataReachesThePageOnceAfterItLoadedAndTheSpinnerWaitsForIt() throws Exception {
        MainActivity main = chooseExhibition(0);
        main.navButtonClicked(ApplicationMenu.FloorplanMash);
        FloorplanMashFragment.JS_Bind page = mashPage(main);
        // Waits until the floor data is stored in preferences, so that any later absence of the
        // script is due to order, not to data still on its way.
        waitFor(() -> AppDelegate.getInstance().getSharedPreferences().getString("floor data", null) != null);
        // finishLoading before onPageLoaded: the page has not asked for data yet, so none is sent
        // and the spinner stays up.
        page.finishLoading();
        waitFor(() -> true);
        assertEquals(null, lastScript("javascript:setFloorData("));
        assertEquals(View.VISIBLE, main.findViewById(R.id.progress).getVisibility());

        floorDataHanded(page);
        // A second load report must not send the data again, so exactly one setFloorData script is
        // counted.
        page.onPageLoaded();
        waitFor(() -> true);
        assertEquals(1, ScriptsShadow.loaded.stream().filter(url -> url.startsWith("javascript:setFloorData(")).count());
    }

    /** Taps Search on the hall plan once its page has loaded; returns the filters screen it opens. */
    private static Intent filtersOf(HallPlanActivity hall) throws Exception {
        shownHall(hall);
        // Item 1 is the Search action, enabled once shownHall has returned.
        shadowOf(hall).clickMenuItem(1);
        Intent intent = nextStarted(hall);
        assertEquals(FloorPlanFiltersActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Taps a row of the filters screen, then in the picker it opens the rows with these texts (none:
     * back), and hands the picker's answer back.
     */
    private static void choose(Activity filters, int row, String... texts) throws Exception {
        shadowOf((ListView) filters.findViewById(R.id.list_view)).performItemClick(row);
        Intent intent = nextStarted(filters);
        // The row's position is passed as the filter id, so the picker knows which filter it
        // edits.
        assertEquals(row, intent.getIntExtra("filter_id", -1));
        AppCompatActivity picker = Robolectric.buildActivity(FloorPlanFilterActivity.class, intent).setup().get();
        Fragment tree = picker.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // A picker either hosts a ListFragment (the tree of categories) or puts a bare ListView as
        // the first child of its content.
        ListView list = tree != null ? ((ListFragment) tree).getListView()
                : (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> list.getCount() > 0);
        for (String text : texts) {
            int position = 0;
            // Category rows match on their title and other rows on the item itself; each text is
            // searched in the list as it is after the previous tap, so "Hardware" then "Hand
            // tools" walks down the tree.
            while (!text.equals(list.getItemAtPosition(position) instanceof Category
                    ? ((Category) list.getItemAtPosition(position)).title : list.getItemAtPosition(position))) {
                position++;
            }
            shadowOf(list).performItemClick(position);
        }
        if (texts.length == 0) {
            // Leaving the picker without a choice, whose result must change nothing.
            picker.onBackPressed();
        }
        waitFor(picker::isFinishing);
        // The filters screen gets the picker's result code and intent as if the picker had
        // returned normally.
        shadowOf(filters).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The view showing the text, such as an action of the action bar. */
    private static View withText(View view, String text) {
        // Depth-first: the view itself is checked before its children, and the first match wins;
        // null when no view shows the text.
        View found = view instanceof TextView && text.equals(((TextView) view).getText().toString()) ? view : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = withText(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    private static String found(Activity filters) {
        return ((TextView) filters.findViewById(R.id.halls_and_stands)).getText().toString();
    }

    private static String row(Activity filters, int row) {
        return ((FiltersListItem) ((ListView) filters.findViewById(R.id.list_view)).getItemAtPosition(row)).title;
    }

    @Test
    public void filtersOfAHallPlanCountTheStandsFoundAndMarkThemOnThePlan() throws Exception {
        HallPlanActivity hall = hallFromDrawer(2);
        Intent intent = filtersOf(hall);
        Activity filters = Robolectric.buildActivity(FloorPlanFiltersActivity.class, intent).setup().get();
        // With no filter chosen, no stand is counted as found.
        assertEquals("Found 0 stands at 0 halls", found(filters));

        choose(filters, 1, "Hardware", "Hand tools");
        assertEquals("Found 1 stands at 1 halls", found(filters));

        View decor = filters.getWindow().getDecorView();
        // The OK action is in the action bar, outside the content view, so the whole decor view is
        // searched.
        waitFor(() -> withText(decor, filters.getString(R.string.ok)) != null);
        withText(decor, filters.getString(R.string.ok)).performClick();
        assertTrue(filters.isFinishing());
        // The hall plan gets the filters' result the same way the filters got the picker's.
        shadowOf(hall).receiveResult(intent, shadowOf(filters).getResultCode(), shadowOf(filters).getResultIntent());
        HallPlanFragment plan = (HallPlanFragment) hall.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Only stand 100 matches the chosen category, and it lies in hall 1.
        assertEquals(Arrays.asList(100L), plan.highLiteStands);
        // The pager stays on the first page, so nothing moves it to the found stand.
        assertEquals(0, plan.viewPager.getCurrentItem());
        ScriptsShadow.loaded.clear();
        // Each page is told it has loaded again, so every one gets its scripts anew; the wait
        // below needs the highlight among them.
        for (int i = 0; i < plan.viewPager.getChildCount(); i++) {
            ((WebAppInterface) shadowOf((WebView) plan.viewPager.getChildAt(i)).getJavascriptInterface("Android")).onPageLoaded();
        }
        waitFor(() -> ScriptsShadow.loaded.contains("javascript:FloorPlan.standHighlight(100)"));
    }

    @Test
    public void countryAndCompanyNarrowTheStandsAndLeavingAPickerChangesNothing() throws Exception {
        Activity filters = Robolectric.buildActivity(FloorPlanFiltersActivity.class, filtersOf(hallFromDrawer(1))).setup().get();

        choose(filters, 0, "United Kingdom");
        assertEquals("Found 1 stands at 1 halls", found(filters));
        // A chosen value becomes the row's title in place of the filter's name.
        assertEquals("United Kingdom", row(filters, 0));

        choose(filters, 1);
        assertEquals("Found 1 stands at 1 halls", found(filters));
        // Backing out keeps the row's default title and the count from the country filter.
        assertEquals(filters.getString(R.string.tracks), row(filters, 1));

        choose(filters, 2, "Kestrel Software");
        assertEquals("Kestrel Software", row(filters, 2));
        // Filters combine: this company has no stand among those from the United Kingdom, so
        // nothing is found.
        assertEquals("Found 0 stands at 0 halls", found(filters));
    }
}
