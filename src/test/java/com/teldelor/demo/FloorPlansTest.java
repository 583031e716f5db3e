package com.teldelor.demo;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.teldelor.demo.activities.ExhibitorProfileActivity;
import com.teldelor.demo.activities.FloorPlanActivity;
import com.teldelor.demo.activities.FloorplanMashActivity;
import com.teldelor.demo.activities.HallPlanActivity;
import com.teldelor.demo.activities.MainActivity;
import com.teldelor.demo.fragments.floorplan.FloorplanMashFragment;
import com.teldelor.demo.fragments.floorplan.HallPlanFragment;
import com.teldelor.demo.models.Exhibitor;
import com.teldelor.demo.models.menu.ApplicationMenu;
import com.teldelor.demo.tools.Constants;
import com.teldelor.demo.tools.TeldelorApplication;
import com.teldelor.demo.tools.WebAppInterface;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
        static final List<String> loaded = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            loaded.add(url);
            super.loadUrl(url);
        }
    }

    @BeforeClass
    public static void pointFloorData() {
        System.setProperty("FLOOR_DATA_URL", backend.url() + "/floorplan/data");
    }

    @Before
    public void clearScripts() {
        ScriptsShadow.loaded.clear();
    }

    private static String lastScript(String prefix) {
        for (int i = ScriptsShadow.loaded.size() - 1; i >= 0; i--) {
            if (ScriptsShadow.loaded.get(i).startsWith(prefix)) {
                return ScriptsShadow.loaded.get(i);
            }
        }
        return null;
    }

    private static Object bridge(Activity activity, int webViewId) {
        return shadowOf((WebView) activity.findViewById(webViewId)).getJavascriptInterface("Android");
    }

    /** The floor data handed to the page, once the page has reported that it is loaded. */
    private static JSONObject floorDataHanded(FloorplanMashFragment.JS_Bind page) throws Exception {
        page.onPageLoaded();
        waitFor(() -> lastScript("javascript:setFloorData(") != null);
        String script = lastScript("javascript:setFloorData(");
        return new JSONObject(script.substring("javascript:setFloorData(".length(), script.length() - 1));
    }

    @Test
    public void floorPlanGetsItsDataAndATappedStandOpensItsExhibitor() throws Exception {
        MainActivity main = chooseExhibition(0);
        main.navButtonClicked(ApplicationMenu.FloorplanMash);
        waitFor(() -> bridge(main, R.id.web_view) != null);
        FloorplanMashFragment.JS_Bind page = (FloorplanMashFragment.JS_Bind) bridge(main, R.id.web_view);
        assertEquals("file:///android_asset/floorPlan/index.html", lastScript("file:"));

        JSONObject data = floorDataHanded(page);
        JSONObject stand = data.getJSONArray("stands").getJSONObject(0);
        assertEquals("A12", stand.getString("title"));
        assertEquals(2, data.getJSONArray("halls").length());
        page.finishLoading();
        waitFor(() -> main.findViewById(R.id.progress).getVisibility() == View.GONE);

        page.tapByStand(new JSONObject().put("titles", stand.getJSONArray("titles")).put("stand", "A12").toString());
        Intent profile = nextStarted(main);
        assertEquals(ExhibitorProfileActivity.class.getName(), profile.getComponent().getClassName());
        Exhibitor exhibitor = profile.getParcelableExtra(ExhibitorProfileActivity.TAG_EXHIBITOR);
        assertEquals("Brightline Tools", exhibitor.companyname);
    }

    @Test
    public void theLocationButtonOfAnExhibitorFocusesThePlanOnItsStand() throws Exception {
        MainActivity main = chooseExhibition(0);
        main.exhibitorsItemClicked(10);
        Activity profile = Robolectric.buildActivity(ExhibitorProfileActivity.class, nextStarted(main)).setup().get();
        profile.findViewById(R.id.location_layout).findViewById(R.id.button_save).performClick();
        Intent intent = nextStarted(profile);
        assertEquals(FloorplanMashActivity.class.getName(), intent.getComponent().getClassName());

        Activity plan = Robolectric.buildActivity(FloorplanMashActivity.class, intent).setup().get();
        waitFor(() -> bridge(plan, R.id.web_view) != null);
        FloorplanMashFragment.JS_Bind page = (FloorplanMashFragment.JS_Bind) bridge(plan, R.id.web_view);
        floorDataHanded(page);
        page.finishLoading();
        waitFor(() -> lastScript("javascript:focusOnStand(") != null);
        assertEquals("javascript:focusOnStand(\"A12\")", lastScript("javascript:focusOnStand("));
    }

    /** Opens the hall plan from the drawer's floor plan, the way a tap on the hall does. */
    private static HallPlanActivity hallFromDrawer(long hallId) throws Exception {
        MainActivity main = chooseExhibition(0);
        main.navButtonClicked(ApplicationMenu.Floorplan);
        waitFor(() -> main.findViewById(R.id.start_floor_plan_button) != null);
        main.findViewById(R.id.start_floor_plan_button).performClick();
        Activity floor = Robolectric.buildActivity(FloorPlanActivity.class, nextStarted(main)).setup().get();
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) floor.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL();
        assertEquals("file://" + TeldelorApplication.getFloorPlanInfoHelper().getBaseUrl(), page.baseUrl);
        assertTrue(page.data.contains("FloorPlan"));

        WebAppInterface floorPage = (WebAppInterface) bridge(floor, R.id.web_view);
        floorPage.onPageLoaded();
        waitFor(() -> lastScript("javascript:FloorPlan.windowFit") != null);
        assertTrue(lastScript("javascript:FloorPlan.setBackgrounds(").contains("'uploads/plan/floor81.png'"));
        assertTrue(lastScript("javascript:FloorPlan.setData(").contains("'1':{'points':[[0,0],[400,0],[400,300],[0,300]]"));
        floorPage.tapByHall(String.valueOf(hallId));
        Intent intent = nextStarted(floor);
        assertEquals(HallPlanActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(HallPlanActivity.class, intent).setup().get();
    }

    /** The bridge of the hall page the pager shows, after the page has reported it is loaded. */
    private static WebAppInterface shownHall(HallPlanActivity hall) throws Exception {
        HallPlanFragment plan = (HallPlanFragment) hall.getSupportFragmentManager().findFragmentById(android.R.id.content);
        waitFor(() -> plan.viewPager.getChildCount() > 0);
        ScriptsShadow.loaded.clear();
        WebAppInterface page = (WebAppInterface) shadowOf((WebView) plan.viewPager.getChildAt(0)).getJavascriptInterface("Android");
        page.onPageLoaded();
        waitFor(() -> lastScript("javascript:FloorPlan.windowFit") != null);
        return page;
    }

    @Test
    public void aHallOfTheFloorPlanShowsItsStandsAndAStandOpensItsExhibitor() throws Exception {
        HallPlanActivity hall = hallFromDrawer(1);
        WebAppInterface page = shownHall(hall);
        assertEquals("javascript:FloorPlan.setHall(1)", lastScript("javascript:FloorPlan.setHall("));
        String stands = lastScript("javascript:FloorPlan.setData(");
        assertTrue(stands.contains("'100':{points:[[20,20],[120,20],[120,90],[20,90]]}"));
        assertTrue(stands.contains("'101':"));
        assertTrue(!stands.contains("'102':"));

        page.tapByStand("100");
        Intent profile = nextStarted(hall);
        assertEquals(ExhibitorProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(10, profile.getLongExtra(ExhibitorProfileActivity.TAG_EXHIBITOR_ID, 0));
    }

    @Test
    public void withoutFloorDataTheLocationButtonOpensTheHallWithTheStandMarked() throws Exception {
        Constants.FloorDataURL = "";
        MainActivity main = chooseExhibition(0);
        main.exhibitorsItemClicked(11);
        Activity profile = Robolectric.buildActivity(ExhibitorProfileActivity.class, nextStarted(main)).setup().get();
        profile.findViewById(R.id.location_layout).findViewById(R.id.button_save).performClick();
        Intent intent = nextStarted(profile);
        assertEquals(HallPlanActivity.class.getName(), intent.getComponent().getClassName());

        shownHall(Robolectric.buildActivity(HallPlanActivity.class, intent).setup().get());
        assertEquals("javascript:FloorPlan.setHall(1)", lastScript("javascript:FloorPlan.setHall("));
        assertEquals("javascript:FloorPlan.standHighlight(101)", lastScript("javascript:FloorPlan.standHighlight("));
    }
}
