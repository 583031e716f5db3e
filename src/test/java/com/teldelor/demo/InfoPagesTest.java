/*
 * Robolectric tests that open each info page of the main screen through its drawer entry and check
 * what the page shows. The helper open finds the drawer row whose item id equals the menu entry's
 * ordinal, clicks it, and drains the main looper so the fragment transaction commits before the
 * container is read. The helpers tabs, page, html and text then read the tab titles, a selected
 * page's view, the HTML last loaded into a WebView and a TextView's text. Tests that change
 * records on the shared backend put them back in a finally block, so a failed assertion still
 * leaves the data as later tests expect.
 */
package com.teldelor.demo;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.teldelor.demo.activities.MainActivity;
import com.teldelor.demo.adapters.DrawerAdapter;
import com.teldelor.demo.fragments.SlidingFragment;
import com.teldelor.demo.fragments.sponsor_partners.SponsorsFragment;
import com.teldelor.demo.models.menu.ApplicationMenu;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The show's info pages, travel, contacts, show features, about the app, the social wall and the
 * sponsors, each opened from the drawer of the main screen.
 */
public class InfoPagesTest extends AppTestBase {


    /** Taps the drawer entry and returns the fragment it shows. */
    private static Fragment open(MainActivity main, ApplicationMenu item) {
        ListView list = (ListView) main.findViewById(R.id.drawer_list);
        DrawerAdapter adapter = (DrawerAdapter) list.getAdapter();
        int position = 0;
        // Positions are walked from 0 until the adapter reports the entry's ordinal as the item
        // id, so the click lands on that entry's row even when the drawer hides or reorders
        // entries.
        while (adapter.getItemId(position) != item.ordinal()) {
            position++;
        }
        shadowOf(list).performItemClick(position);
        // Idling the main looper runs the queued click handling and fragment commit; without it
        // findFragmentById could still return the fragment that was shown before.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * The fragment must be a SlidingFragment or the cast fails; titles are turned into strings in
     * adapter order so they compare with plain string lists.
     */
    private static List<String> tabs(Fragment pager) {
        ViewPager viewPager = ((SlidingFragment) pager).getViewPager();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            titles.add(String.valueOf(viewPager.getAdapter().getPageTitle(i)));
        }
        return titles;
    }

    /** The view of the pager's page at the position, after selecting it. */
    private static View page(Fragment pager, int position) {
        ViewPager viewPager = ((SlidingFragment) pager).getViewPager();
        viewPager.setCurrentItem(position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Selecting a page and idling lets the pager create that page's child fragment. The page
        // is matched by its tab_title argument equal to the adapter title, and null slots or
        // fragments without a view yet are skipped.
        for (Fragment page : pager.getChildFragmentManager().getFragments()) {
            if (page != null && page.getView() != null && viewPager.getAdapter().getPageTitle(position)
                    .equals(page.getArguments().getString("tab_title"))) {
                return page.getView();
            }
        }
        // Reached when no child fragment with a view carries that title, so the test fails and
        // names the position.
        throw new AssertionError("no page " + position);
    }

    private static String html(View page, int webViewId) {
        // A webViewId of 0 means the page view itself is the WebView; otherwise the WebView is
        // looked up inside the page. Only HTML passed through loadDataWithBaseURL is seen here,
        // not loaded URLs.
        WebView web = (WebView) (webViewId == 0 ? page : page.findViewById(webViewId));
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutTheExpoShowsItsThreePages() throws Exception {
        Fragment pager = open(chooseExhibition(0), ApplicationMenu.AboutExpoSlide);

        assertEquals(Arrays.asList("At a glance", "Why visit", "Why exhibit"), tabs(pager));
        View glance = page(pager, 0);
        assertTrue(html(glance, R.id.infoView).contains("Three days, two halls"));
        // isShown also checks the parents, so this holds whether the button itself or a container
        // around it is hidden.
        assertFalse(glance.findViewById(R.id.getInTouchBttn).isShown());
        // Page 2 is selected straight from page 0, so page() must find a page without the one
        // between it having been visited.
        assertTrue(html(page(pager, 2), R.id.infoView).contains("Meet the buyers"));
    }

    @Test
    public void travelInformationHasATabPerPageWithContent() throws Exception {
        Fragment pager = open(chooseExhibition(0), ApplicationMenu.TravelInfo);

        assertEquals(Arrays.asList("Getting here", "Parking", "Accommodation", "Leisure"), tabs(pager));
        assertTrue(html(page(pager, 0), R.id.travel_info_view).contains("Sample Town station"));
        assertTrue(html(page(pager, 3), R.id.travel_info_view).contains("old town"));
    }

    @Test
    public void aTravelPageWithoutContentGetsNoTab() throws Exception {
        // The template has two %s slots, parking and accomodation, keyed by the record's own
        // spelling. Formatting both with empty strings should drop their tabs and leave Getting
        // here and Leisure.
        String page = "{'getting_here': '<p>Trams stop at the door.</p>', 'parking': '%s', 'accomodation': '%s', "
                + "'leisure': '<p>Canal walks nearby.</p>', 'language_id': 1}";
        // Record set 82 belongs to the second exhibition, which chooseExhibition(1) opens; the
        // record is changed before opening, so the download that the choice starts reads the
        // blanked version.
        backend.putRecord(82, "travel_info_page", new JsonParser().parse(String.format(page, "", "")));
        try {
            Fragment pager = open(chooseExhibition(1), ApplicationMenu.TravelInfo);
            assertEquals(Arrays.asList("Getting here", "Leisure"), tabs(pager));
        } finally {
            // Refills the two blanked pages, so the record again has content for all four tabs.
            backend.putRecord(82, "travel_info_page", new JsonParser().parse(
                    String.format(page, "<p>No parking on site.</p>", "<p>Hotels in the city centre.</p>")));
        }
    }

    @Test
    public void contactsAreListedByCategoryWithEmptyRowsHidden() throws Exception {
        Fragment pager = open(chooseExhibition(0), ApplicationMenu.Contacts);

        assertEquals(Arrays.asList("Organiser", "Press office"), tabs(pager));
        View organiser = page(pager, 0);
        assertEquals("Bob Smith", text(organiser, R.id.title));
        // The number is read from child index 1 of the phone row, so the layout must keep the
        // number as that row's second child.
        assertEquals("+44 20 7946 0001", ((TextView) ((ViewGroup) organiser.findViewById(R.id.phone)).getChildAt(1)).getText().toString());
        // The organiser contact has no fax, so its fax row is GONE; the press contact has one and
        // keeps the row VISIBLE.
        assertEquals(View.GONE, organiser.findViewById(R.id.fax).getVisibility());
        View press = page(pager, 1);
        assertEquals("Carla Jones", text(press, R.id.title));
        assertEquals(View.VISIBLE, press.findViewById(R.id.fax).getVisibility());
    }

    @Test
    public void showFeaturesShowTheShippedPages() throws Exception {
        MainActivity main = chooseExhibition(0);
        Fragment pager = open(main, ApplicationMenu.MashShowFeatures);

        assertEquals(Arrays.asList("Overview", "Tips"), tabs(pager));
        // The expected pages come from the show_features_files string array. Each page's WebView
        // must have loaded that file from the asset folder, and opening the asset fails with an
        // IOException if the file is not packaged.
        String[] files = main.getResources().getStringArray(R.array.show_features_files);
        for (int i = 0; i < files.length; i++) {
            WebView web = (WebView) page(pager, i);
            assertEquals("file:///android_asset/" + files[i], shadowOf(web).getLastLoadedUrl());
            main.getAssets().open(files[i]).close();
        }
    }

    @Test
    public void aboutTheAppRatesSendsFeedbackSharesAndShowsTheVersion() throws Exception {
        MainActivity main = chooseExhibition(0);
        View about = open(main, ApplicationMenu.AboutApp).getView();
        assertEquals("0.1.0.13", text(about, R.id.version));

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + main.getPackageName()));
        // Registering a ResolveInfo makes the market intent resolvable in the shadow package
        // manager, so the rate button finds an app to handle it. Only the data URI of the started
        // intent is compared.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(market, new android.content.pm.ResolveInfo());
        about.findViewById(R.id.about_app_rate_app).performClick();
        assertEquals(market.getData(), shadowOf(main).getNextStartedActivity().getData());

        about.findViewById(R.id.about_app_send_feedback).performClick();
        assertTrue(about.findViewById(R.id.feed_back_layout).isShown());
        EditText subject = (EditText) about.findViewById(R.id.about_app_send_feedback_subject);
        EditText message = (EditText) about.findViewById(R.id.about_app_send_feedback_message);
        subject.setText("Parking");
        // With only the subject filled, the send is refused with a toast. Once the message is set,
        // the send succeeds, clears the subject and hides the feedback form.
        about.findViewById(R.id.about_app_send_message_button).performClick();
        assertEquals("Message cant be empty", ShadowToast.getTextOfLatestToast());
        message.setText("More spaces, please.");
        about.findViewById(R.id.about_app_send_message_button).performClick();
        assertEquals("Message sent", ShadowToast.getTextOfLatestToast());
        assertEquals("", subject.getText().toString());
        assertFalse(about.findViewById(R.id.feed_back_layout).isShown());

        about.findViewById(R.id.about_app_tell_friend).performClick();
        // Tell a friend starts a wrapping intent, so the share intent is read from its
        // EXTRA_INTENT; its text must end with the store path for this package.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/store/apps/details?id=" + main.getPackageName()));
    }

    /** The titles of the social wall's posts as shown, once it holds the count. */
    private static List<String> socialTitles(Fragment social, int count) throws Exception {
        RecyclerView list = (RecyclerView) social.getView().findViewById(R.id.social_list);
        // The posts arrive asynchronously, so this polls until the adapter exists and holds
        // exactly count items; a different final count makes waitFor time out.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Each item is bound into a freshly created holder, so titles are read whatever rows
            // the RecyclerView has laid out; only the text before the first newline is kept.
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
            list.getAdapter().bindViewHolder(holder, i);
            titles.add(text(holder.itemView, R.id.title).split("\n")[0]);
        }
        return titles;
    }

    @Test
    public void theSocialWallShowsEachNetworkNewestFirstAndAPostOpensItsSource() throws Exception {
        MainActivity main = chooseExhibition(0);
        Fragment social = open(main, ApplicationMenu.Socials);

        List<String> titles = socialTitles(social, 6);
        // The first three and the last three titles are compared as sets. This fixes which posts
        // share a block but not their order within it.
        assertTrue(titles.subList(0, 3).containsAll(Arrays.asList("Sample Venue", "Stand B03", "Keynote preview")));
        assertTrue(titles.subList(3, 6).containsAll(Arrays.asList("Sample Show", "Stand A12", "Sample Show in one minute")));

        RecyclerView list = (RecyclerView) social.getView().findViewById(R.id.social_list);
        int tweet = titles.indexOf("Sample Venue");
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(tweet));
        list.getAdapter().bindViewHolder(holder, tweet);
        // Clicking the bound holder of the chosen post must start a view intent for that post's
        // status link.
        holder.itemView.performClick();
        assertEquals(Uri.parse("https://twitter.com/samplevenue/status/880002"), shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void aFailingNetworkLeavesTheOthersOnTheSocialWall() throws Exception {
        // Pointing the YOUTUBE_URL property at a missing path makes that one feed fail. The wall
        // should then hold 4 posts, keep a post from another network and lack the Keynote preview
        // title. finally resets the property to the backend root.
        System.setProperty("YOUTUBE_URL", backend.url() + "/gone");
        try {
            List<String> titles = socialTitles(open(chooseExhibition(0), ApplicationMenu.Socials), 4);
            assertFalse(titles.contains("Keynote preview"));
            assertTrue(titles.contains("Stand B03"));
        } finally {
            System.setProperty("YOUTUBE_URL", backend.url());
        }
    }

    private static List<String> sponsorRows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        // A null adapter yields an empty list instead of throwing, so waitFor can poll before the
        // list is filled. Passing a null convertView makes getView build each row fresh.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            rows.add(text(adapter.getView(i, null, list), R.id.title));
        }
        return rows;
    }

    @Test
    public void sponsorsAreGroupedByCategoryAndPullToRefreshShowsNewOnes() throws Exception {
        SponsorsFragment sponsors = (SponsorsFragment) open(chooseExhibition(0), ApplicationMenu.SponsorsPartners);
        ListView list = sponsors.getListView();
        waitFor(() -> sponsorRows(list).size() == 4);
        // Rows interleave category headers and entries: the Partners header with its partner, then
        // the Sponsors header with its sponsor.
        assertEquals(Arrays.asList("Partners", "Kestrel Software", "Sponsors", "Brightline Tools"), sponsorRows(list));

        // Adds a non-partner sponsor with id 49 to record set 81. After onRefresh it is expected
        // under the Sponsors header, ahead of the existing sponsor, giving five rows.
        backend.putRecord(81, "sponsors", new JsonParser().parse(
                "{\"id\": 49, \"title\": \"Acme Anchors\", \"is_partner\": false, \"enabled\": true}"));
        try {
            sponsors.onRefresh();
            waitFor(() -> sponsorRows(list).size() == 5);
            assertEquals(Arrays.asList("Partners", "Kestrel Software", "Sponsors", "Acme Anchors", "Brightline Tools"),
                    sponsorRows(list));
        } finally {
            // Deleting record 49 in finally restores the sponsor list even when an assertion above
            // fails.
            backend.deleteRecord(81, "sponsors", 49);
        }
    }
}
