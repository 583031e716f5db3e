/*
 * Drives the app's connection and messaging screens on Robolectric, logging in as different users
 * and opening each screen from the drawer (or a button) of the MainActivity returned by logIn.
 * Small helpers find list rows by their shown label, tap them, build a row's star view, press
 * buttons inside a named button bar, and pick a pager's child fragment. Every helper that waits
 * does so through waitFor, because list loads, filters and connect requests deliver on the main
 * looper after background work. After most actions the main looper is idled so posted fragment
 * transactions and callbacks run before the next lookup.
 */
package com.teldelor.demo;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teldelor.demo.activities.ChatActivity;
import com.teldelor.demo.activities.MainActivity;
import com.teldelor.demo.activities.ProductActivity;
import com.teldelor.demo.activities.ProfileImageActivity;
import com.teldelor.demo.fragments.MyFavoriteProductsFragment;
import com.teldelor.demo.fragments.VisitorProfileFragment;
import com.teldelor.demo.fragments.VisitorsFragment;
import com.teldelor.demo.fragments.messages.CorrespondentFragment;
import com.teldelor.demo.fragments.messages.ImportantMessagesFragment;
import com.teldelor.demo.fragments.messages.InboxMessagesFragment;
import com.teldelor.demo.fragments.messages.MessagesPagerFragment;
import com.teldelor.demo.fragments.messages.ReadMessageFragment;
import com.teldelor.demo.fragments.messages.WriteMessageFragment;
import com.teldelor.demo.fragments.myconnections.MyConnectionPagerFragment;
import com.teldelor.demo.fragments.myconnections.MyExhibitorsFragment;
import com.teldelor.demo.fragments.myconnections.MySpeakersFragment;
import com.teldelor.demo.fragments.myconnections.MyVisitorsFragment;
import com.teldelor.demo.models.Exhibitor;
import com.teldelor.demo.models.FavouritableModel;
import com.teldelor.demo.models.Message;
import com.teldelor.demo.models.Person;
import com.teldelor.demo.models.Product;
import com.teldelor.demo.models.menu.ApplicationMenu;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.ui.views.EPVisitorHeaderLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Visitors, connections, favourite products, conversations, the mailbox and my profile, each
 * from its drawer entry on the backend stand-in's data.
 */
public class ConnectionsMessagesTest extends AppTestBase {

    /**
     * Runs every task already posted to the main looper without moving the clock forward, so
     * committed fragment transactions and delivered results take effect.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first, because navigation commits its fragment transaction asynchronously; without it
     * findFragmentById would still return the previous screen.
     */
    private static Fragment shown(FragmentActivity activity) {
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Opens a drawer entry through the activity's own navigation handler and returns the fragment
     * that then fills the container.
     */
    private static Fragment open(MainActivity main, ApplicationMenu item) {
        main.navButtonClicked(item);
        return shown(main);
    }

    private static String name(Object item) {
        // Picks the label each model type shows in its row; anything that is not an Exhibitor,
        // Person or Product is cast to Message, so any other item type throws ClassCastException.
        return item instanceof Exhibitor ? ((Exhibitor) item).companyname
                : item instanceof Person ? ((Person) item).title
                : item instanceof Product ? ((Product) item).title : ((Message) item).subject;
    }

    /** Position of the item called name once the list shows it, or -1 when it is gone. */
    private static int row(ListFragment list, String name) {
        BaseAdapter adapter = (BaseAdapter) list.getListAdapter();
        // The null check lets callers poll before the adapter exists: the loop is skipped and -1
        // comes back, so waitFor keeps trying.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (name.equals(name(adapter.getItem(i)))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Waits for the row to appear, then looks its position up again, because the adapter can
     * change between the wait and the read.
     */
    private static FavouritableModel item(ListFragment list, String name) throws Exception {
        waitFor(() -> row(list, name) >= 0);
        return (FavouritableModel) list.getListAdapter().getItem(row(list, name));
    }

    private static void tap(ListFragment list, String name) throws Exception {
        waitFor(() -> row(list, name) >= 0);
        ListView view = list.getListView();
        // ListView positions count header rows while adapter positions do not, so with one header
        // the adapter's row 0 is list position 1.
        view.performItemClick(null, row(list, name) + view.getHeaderViewsCount(), 0);
        idle();
    }

    private static View star(ListFragment list, String name) throws Exception {
        waitFor(() -> row(list, name) >= 0);
        // getView with a null convertView builds a new row bound to the item's current state, so
        // each call reflects the latest favourite flag rather than a cached view.
        return ((BaseAdapter) list.getListAdapter()).getView(row(list, name), null, list.getListView())
                .findViewById(R.id.star_wrapper);
    }

    /** Whether the row's star shows Android's "on" star. */
    private static boolean starOn(ListFragment list, String name) throws Exception {
        // getCurrent resolves a state-list drawable to the image for its current state, and the
        // shadow reports the resource it was inflated from, which is then compared with the
        // platform's "on" star.
        Drawable shown = ((ImageView) star(list, name).findViewById(R.id.star_icon)).getDrawable().getCurrent();
        return shadowOf(shown).getCreatedFromResId() == android.R.drawable.btn_star_big_on;
    }

    private static void click(Fragment fragment, int buttonsId, int buttonId) {
        // The button id is looked up inside the given bar, so an equal id in another button bar of
        // the same screen is not hit; the idle lets the click's posted work run.
        fragment.getView().findViewById(buttonsId).findViewById(buttonId).performClick();
        idle();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T tab(Fragment pager, Class<T> type) throws Exception {
        // A one-element array carries the result out of the lambda, which can only capture
        // effectively final locals; the loop does not break, so the last matching fragment with a
        // view wins.
        Object[] found = new Object[1];
        waitFor(() -> {
            for (Fragment f : pager.getChildFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) found[0] = f;
            }
            return found[0] != null;
        });
        return (T) found[0];
    }

    /** The unread count on the drawer's Messages entry. */
    private static String badge() {
        // Returns null when there is nothing unread, which the chat test waits for.
        return ApplicationMenu.Messages.getBadgeText();
    }

    @Test
    public void visitorsListSearchesConnectsAndUnconnects() throws Exception {
        MainActivity main = logIn("mark@press.example", "mark123");
        VisitorsFragment visitors = (VisitorsFragment) open(main, ApplicationMenu.Visitors);
        // item waits until the filtered row is loaded, so the favourite check reads the model the
        // list actually shows.
        FavouritableModel lucy = item(visitors, "Lucy Gray");
        assertFalse(lucy.isFavorite());

        // The first click connects; the star's request finishes in the background, so the model
        // flag is polled rather than asserted at once.
        star(visitors, "Lucy Gray").performClick();
        waitFor(lucy::isFavorite);
        assertTrue(starOn(visitors, "Lucy Gray"));
        // The connection count is read while the visitor is connected, so the unstar below must
        // lower it by exactly one.
        int connections = AppDelegate.getInstance().dbHelper.getConnectionsCount();
        star(visitors, "Lucy Gray").performClick();
        waitFor(() -> !lucy.isFavorite());
        assertFalse(starOn(visitors, "Lucy Gray"));
        assertEquals(connections - 1, AppDelegate.getInstance().dbHelper.getConnectionsCount());

        ((android.widget.Filterable) visitors.getListAdapter()).getFilter().filter("luc");
        waitFor(() -> visitors.getListAdapter().getCount() == 1);
        assertEquals("Lucy Gray", name(visitors.getListAdapter().getItem(0)));
    }

    @Test
    public void visitorProfileConnectsAndOpensTheChat() throws Exception {
        MainActivity main = logIn("mark@press.example", "mark123");
        VisitorsFragment visitors = (VisitorsFragment) open(main, ApplicationMenu.Visitors);
        tap(visitors, "Tom Reed");
        VisitorProfileFragment profile = (VisitorProfileFragment) shown(main);
        // The connect label sits in the left slot of the profile's button bar and toggles between
        // the add and unconnect strings.
        TextView connect = (TextView) profile.getView().findViewById(R.id.buttons_layout).findViewById(R.id.left_button);
        assertEquals(main.getString(R.string.add_to_connection), connect.getText().toString());

        connect.performClick();
        waitFor(() -> main.getString(R.string.unconnect).equals(connect.getText().toString()));
        connect.performClick();
        waitFor(() -> main.getString(R.string.add_to_connection).equals(connect.getText().toString()));

        // The right button of the same bar opens the chat, whose intent carries the visitor's id
        // as correspondent.
        click(profile, R.id.buttons_layout, R.id.right_button);
        Intent chat = nextStarted(main);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(507, chat.getLongExtra(ChatActivity.CORRESPONDENT_ID, 0));
    }

    @Test
    public void conversationsListAndNewChatThroughThePicker() throws Exception {
        MainActivity main = logIn("nina@harbor.example", "nina123");
        CorrespondentFragment conversations = (CorrespondentFragment) open(main, ApplicationMenu.Messages);
        tap(conversations, "Mark Stone");
        Intent chat = nextStarted(main);
        assertEquals(503, chat.getLongExtra(ChatActivity.CORRESPONDENT_ID, 0));
        assertEquals("Mark Stone", chat.getStringExtra(ChatActivity.CORRESPONDENT_TITLE));

        // The picker is opened through its static helper and read back as the newest dialog
        // Robolectric tracked.
        CorrespondentFragment.showSelectContactDialog(main);
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView contacts = (ListView) picker.findViewById(R.id.contacts_list);
        // The contacts load asynchronously, so the first row can only be clicked once the adapter
        // holds at least one item.
        waitFor(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() > 0);
        shadowOf(contacts).performItemClick(0);
        Intent picked = nextStarted(main);
        assertEquals(ChatActivity.class.getName(), picked.getComponent().getClassName());
        // Choosing a contact both starts the chat and dismisses the picker.
        assertFalse(picker.isShowing());
    }

    @Test
    public void chatMarksReadSendsAndDeletesAndTheBadgeFollows() throws Exception {
        MainActivity main = logIn("mark@press.example", "mark123");
        // The user starts with one unread message, shown on the drawer entry.
        waitFor(() -> "1".equals(badge()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra(ChatActivity.CORRESPONDENT_ID, 508L).putExtra(ChatActivity.CORRESPONDENT_TITLE, "Nina Park");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // The chat screen's first fragment is the message thread list.
        ListFragment thread = (ListFragment) chat.getSupportFragmentManager().getFragments().get(0);
        item(thread, "Stand plan");
        // Messages in view are marked read after one second.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return badge() == null;
        });

        ((EditText) chat.findViewById(R.id.message_text_edit)).setText("See you at nine");
        chat.findViewById(R.id.send_btn).performClick();
        // The just-sent message is found by its list label, which is the underscore subject, and
        // its id becomes positive once saving completes.
        Message sent = (Message) item(thread, "_");
        waitFor(() -> sent.id > 0);
        // The thread holds the two earlier messages plus the one just sent.
        assertEquals(3, thread.getListAdapter().getCount());

        // The long-click listener is called directly for row 0 with no view; it opens a confirm
        // dialog whose positive button removes that message, leaving two rows.
        thread.getListView().getOnItemLongClickListener().onItemLongClick(thread.getListView(), null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, thread.getListAdapter().getCount());
    }

    @Test
    public void mailboxMarksImportantAndDeletes() throws Exception {
        MainActivity main = logIn("peter@kestrel.example", "peter123");
        open(main, ApplicationMenu.UserProfile);
        // The profile's right button in its double bar opens the mailbox pager.
        click(shown(main), R.id.double_buttons_layout, R.id.right_button);
        MessagesPagerFragment mailbox = (MessagesPagerFragment) shown(main);
        tap(tab(mailbox, InboxMessagesFragment.class), "Demo slot");

        ReadMessageFragment read = (ReadMessageFragment) shown(main);
        TextView important = (TextView) read.getView().findViewById(R.id.buttons_layout).findViewById(R.id.left_button);
        important.performClick();
        // Marking as important flips the left button's label to the unmark string once the request
        // returns.
        waitFor(() -> main.getString(R.string.unmark_as_important).equals(important.getText().toString()));
        main.onBackPressed();
        ((ViewPager) shown(main).getView().findViewById(R.id.viewpager)).setCurrentItem(2);
        tap(tab(shown(main), ImportantMessagesFragment.class), "Demo slot");

        // On the read screen the menu item with id 1 is clicked; the success toast, a
        // still-running activity and the return to the pager are what the test checks.
        shadowOf(main).clickMenuItem(1);
        waitFor(() -> main.getString(R.string.success).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(main.isFinishing());
        assertTrue(shown(main) instanceof MessagesPagerFragment);
    }

    @Test
    public void replyToAMessageSendsIt() throws Exception {
        MainActivity main = logIn("ann@kestrel.example", "ann123");
        // The messages button opens the mailbox pager directly, without the drawer.
        main.messagesButtonClick();
        tap(tab(shown(main), InboxMessagesFragment.class), "Price list");
        click(shown(main), R.id.buttons_layout, R.id.right_button);

        WriteMessageFragment write = (WriteMessageFragment) shown(main);
        // Replying pre-fills the subject with the original subject prefixed by "Re: ".
        assertEquals("Re: Price list", ((TextView) write.getView().findViewById(R.id.retrieve_message_subject)).getText().toString());
        ((EditText) write.getView().findViewById(R.id.retrieve_message_body)).setText("Sent this morning.");
        // On the write screen the menu item with id 1 sends; once the sent toast appears the
        // screen has gone back to the message it answered.
        shadowOf(main).clickMenuItem(1);
        waitFor(() -> main.getString(R.string.message_has_been_sent).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(main) instanceof ReadMessageFragment);
    }

    @Test
    public void myConnectionsShowsEachKindAndUnstarringRemoves() throws Exception {
        MainActivity main = logIn("mark@press.example", "mark123");
        MyConnectionPagerFragment pager = (MyConnectionPagerFragment) open(main, ApplicationMenu.Connections);
        // The exhibitors tab must list the connected exhibitor, and the visitors tab the connected
        // visitor.
        item(tab(pager, MyExhibitorsFragment.class), "Kestrel Software");
        MyVisitorsFragment visitors = tab(pager, MyVisitorsFragment.class);
        item(visitors, "Nina Park");

        star(visitors, "Nina Park").performClick();
        // Unstarring on the connections list drops the row instead of only clearing the star, so
        // the test waits for the row to vanish.
        waitFor(() -> row(visitors, "Nina Park") < 0);
        ((ViewPager) pager.getView().findViewById(R.id.viewpager)).setCurrentItem(2);
        item(tab(pager, MySpeakersFragment.class), "Ann Lee");
    }

    @Test
    public void favouriteProductsOpenAndUnstarRemoves() throws Exception {
        MainActivity main = logIn("mark@press.example", "mark123");
        MyFavoriteProductsFragment products = (MyFavoriteProductsFragment) open(main, ApplicationMenu.FavoriteProducts);
        tap(products, "Stock manager");
        Intent product = nextStarted(main);
        assertEquals(ProductActivity.class.getName(), product.getComponent().getClassName());
        // The product screen receives the product's id under the plain "id" extra.
        assertEquals(22, product.getLongExtra("id", 0));

        star(products, "Stock manager").performClick();
        waitFor(() -> row(products, "Stock manager") < 0);
    }

    @Test
    public void aListStarIsSeenOnTheOtherScreensAndTheStarComesBack() throws Exception {
        MainActivity main = logIn("lucy@builders.example", "lucy123");
        VisitorsFragment visitors = (VisitorsFragment) open(main, ApplicationMenu.Visitors);
        // The row view is kept, so its icon and progress bar can be checked after the request
        // completes.
        View star = star(visitors, "Tom Reed");
        star.performClick();
        FavouritableModel tom = item(visitors, "Tom Reed");
        // The star is disabled while its request runs; enabled again with the flag set means the
        // request finished.
        waitFor(() -> tom.isFavorite() && star.isEnabled());
        assertTrue(star.findViewById(R.id.star_icon).isSelected());
        assertEquals(View.VISIBLE, star.findViewById(R.id.star_icon).getVisibility());
        // The progress bar is hidden and the selected icon shown once the connect request is done.
        assertEquals(View.INVISIBLE, star.findViewById(R.id.progressBar).getVisibility());

        MyConnectionPagerFragment pager = (MyConnectionPagerFragment) open(main, ApplicationMenu.Connections);
        MyVisitorsFragment connected = tab(pager, MyVisitorsFragment.class);
        // Removing the connection from the connections screen must also clear the star on the
        // visitors list, which is rebuilt from the stored state when reopened.
        star(connected, "Tom Reed").performClick();
        waitFor(() -> row(connected, "Tom Reed") < 0);
        visitors = (VisitorsFragment) open(main, ApplicationMenu.Visitors);
        assertFalse(item(visitors, "Tom Reed").isFavorite());
    }

    @Test
    public void myProfileShowsTheCardItsButtonsAndThePhoto() throws Exception {
        MainActivity main = logIn("lucy@builders.example", "lucy123");
        Fragment profile = open(main, ApplicationMenu.UserProfile);
        TextView connections = (TextView) profile.getView().findViewById(R.id.double_buttons_layout).findViewById(R.id.left_button);
        // This user has one connection, shown as the count followed by the singular label.
        assertEquals("1 " + main.getString(R.string.connection), connections.getText().toString());

        connections.performClick();
        assertTrue(shown(main) instanceof MyConnectionPagerFragment);
        profile = open(main, ApplicationMenu.UserProfile);
        click(profile, R.id.double_buttons_layout, R.id.right_button);
        assertTrue(shown(main) instanceof MessagesPagerFragment);

        // Back from the mailbox returns to the profile, whose fresh fragment is fetched again
        // before its header is used.
        main.onBackPressed();
        profile = shown(main);
        ((EPVisitorHeaderLayout) profile.getView().findViewById(R.id.header)).getImageView().performClick();
        Intent photo = nextStarted(main);
        assertEquals(ProfileImageActivity.class.getName(), photo.getComponent().getClassName());
        // Building the photo activity with the captured intent checks that it starts from that
        // intent without throwing.
        Robolectric.buildActivity(ProfileImageActivity.class, photo).setup();
    }
}
