/*
 * Drives the badge and registration screens through Robolectric against the shared backend. Each
 * test logs in or opens the registration form, then acts through the real activities. It checks
 * both what the views show and what the backend received. Helpers walk view trees to read or tap
 * text, decode the rendered codes with ZXing, and feed a built Barcode to the capture activity.
 * Another helper hands an activity's result back to MainActivity, and another runs a user sync on
 * a worker thread. Scans and registrations made by one test stay in the backend for the later
 * tests of this class.
 */
package com.teldelor.demo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.teldelor.demo.activities.EditContactActivity;
import com.teldelor.demo.activities.LaunchActivity;
import com.teldelor.demo.activities.MainActivity;
import com.teldelor.demo.barcode.BarcodeCaptureActivity;
import com.teldelor.demo.fragments.VisitorProfileFragment;
import com.teldelor.demo.models.Badge;
import com.teldelor.demo.models.menu.ApplicationMenu;
import com.teldelor.demo.synchronization.Synchronization;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.SynchroProgressListener;

import org.junit.AfterClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My badge, scanning badges and sending the scans, and registering as a visitor.
 */
public class BadgesTest extends AppTestBase {

    /** Registrations and scans change the stand-in's data; the next class gets a fresh one. */
    @AfterClass
    public static void freshBackend() throws Exception {
        // The old instance is stopped before the field is cleared, and startBackend then sets up
        // the replacement that the next test class uses.
        backend.stop();
        backend = null;
        startBackend();
    }

    /** The texts shown in the view. */
    private static List<String> texts(View view, List<String> into) {
        // A text is recorded when the view's own visibility is VISIBLE. Descending further needs
        // isShown, which also requires every ancestor to be visible, so an INVISIBLE or GONE group
        // is skipped with all its children. The walk is depth-first in child order, so the list
        // follows layout order, as the badge assertion relies on.
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view.isShown() && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }

    /** Taps the view that shows the text. */
    private static boolean click(View view, String text) {
        // Matching is on the whole text, not a substring, and visibility is not checked, so a
        // hidden view can be tapped. If the matching view's performClick returns false, the parent
        // loop keeps searching the remaining siblings.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (click(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies the ImageView's bitmap into ARGB ints and binarizes them with HybridBinarizer.
     * MultiFormatReader then detects the format itself, so the same helper reads the QR code and
     * the bar code. The text is passed through URLDecoder, so a percent-encoded payload comes back
     * in plain form. ZXing throws NotFoundException when no code is found, which fails the test.
     * The cast requires the drawable to be a BitmapDrawable.
     */
    private static String decode(ImageView image) throws Exception {
        Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        // The stride equals the width, so pixels are laid out row by row, which is the layout
        // RGBLuminanceSource expects.
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        BinaryBitmap bits = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)));
        return URLDecoder.decode(new MultiFormatReader().decode(bits).getText(), "utf-8");
    }

    /** Opens the scans from the drawer and scans the code with the capture screen of its menu. */
    private static ListView scan(MainActivity main, ApplicationMenu entry, String value, int format) throws Exception {
        // The scans list must exist before the menu item is used, because the list returned at the
        // end is the one the caller watches. Menu item Menu.FIRST + 1 is the one that starts the
        // capture screen here, as the AutoFocus extra on the next started intent confirms.
        main.navButtonClicked(entry);
        waitFor(() -> main.findViewById(android.R.id.list) != null);
        shadowOf(main).clickMenuItem(Menu.FIRST + 1);
        Intent start = nextStarted(main);
        assertTrue(start.getBooleanExtra("AutoFocus", false));
        // The capture activity is built from the exact intent MainActivity started, so it receives
        // the same extras it would get on a device.
        BarcodeCaptureActivity capture = Robolectric.buildActivity(BarcodeCaptureActivity.class, start).setup().get();
        Barcode barcode = new Barcode();
        // Both value fields carry the same text, so the app gets that text whichever field it
        // reads.
        barcode.rawValue = barcode.displayValue = value;
        barcode.format = format;
        // The detection callback is called directly instead of running the camera. The capture
        // activity answers by setting its result.
        capture.didCreateBarcode(barcode);
        // Robolectric does not pass results between activities on its own. The result code and
        // data are therefore handed to MainActivity, paired with the original request intent.
        shadowOf(main).receiveResult(start, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        return (ListView) main.findViewById(android.R.id.list);
    }

    /** Fills the lead form that a team member's scan opened and saves it. */
    private static void saveLead(MainActivity main, String notes) throws Exception {
        // Precondition: the next activity that main started must be the lead form, so this must
        // directly follow a team member's scan.
        Intent edit = nextStarted(main);
        assertEquals(EditContactActivity.class.getName(), edit.getComponent().getClassName());
        EditContactActivity contact = Robolectric.buildActivity(EditContactActivity.class, edit).setup().get();
        // Fields are found by position in the content view's first child, so the indexes 0, 1, 3
        // and 4 depend on the layout order. Child 2 is left as it is.
        ViewGroup fields = (ViewGroup) ((ViewGroup) contact.findViewById(android.R.id.content)).getChildAt(0);
        ((Spinner) fields.getChildAt(0)).setSelection(2);
        ((RatingBar) fields.getChildAt(1)).setRating(4);
        ((CheckBox) fields.getChildAt(3)).setChecked(true);
        ((EditText) fields.getChildAt(4)).setText(notes);
        RecyclerView products = (RecyclerView) contact.findViewById(R.id.products_list);
        // Products load asynchronously, so the first row is tapped only after at least one is
        // shown. That row's product id is what appears in the sent lead's products array.
        waitFor(() -> products.getVisibility() == View.VISIBLE && products.getChildCount() > 0);
        products.getChildAt(0).performClick();
        // The assertion fails unless a view with exactly the OK text takes the click.
        assertTrue(click(contact.getWindow().getDecorView(), contact.getString(R.string.ok)));
        shadowOf(main).receiveResult(edit, shadowOf(contact).getResultCode(), shadowOf(contact).getResultIntent());
    }

    /**
     * Adapter positions start after the header rows. A null adapter yields an empty list instead
     * of throwing, so waitFor can poll before the list is filled.
     */
    private static List<Badge> listed(ListView list) {
        List<Badge> badges = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            badges.add((Badge) list.getAdapter().getItem(i));
        }
        return badges;
    }

    /** The ids of the stored scans; a local one is negative until the server's id replaces it. */
    private static String storedIds() {
        // Returns, for example, "[12, 13]". The offline test's pattern \[\d+, \d+\] rejects any
        // negative id, because \d does not match the minus sign, and it rejects any count other
        // than two.
        List<Long> ids = new ArrayList<>();
        for (Badge badge : AppDelegate.getInstance().dbHelper.obtainScannedPersons()) {
            ids.add(badge.id);
        }
        return ids.toString();
    }

    /** A user sync as the sync service runs it, off the main thread. */
    private static void userSync() throws Exception {
        AppDelegate app = AppDelegate.getInstance();
        // Synchronization runs on its own thread, as in the service, so the app's main-thread code
        // is not blocked. waitFor returns only once the thread has ended, so the sync's requests
        // and database writes are complete before the caller goes on.
        Thread sync = new Thread(() -> {
            try {
                new Synchronization(app.getContext(), new SynchroProgressListener.SimpleSynchroProgressListener(),
                        app.getExhibition(), app.getUser(), false).synchroniseUserData();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        sync.start();
        waitFor(() -> !sync.isAlive());
    }

    /** The registration, opened from the login form's link, once its questionnaire is there. */
    private static LaunchActivity openRegistration() throws Exception {
        // An exhibition must be chosen first. The LOGIN_KEY extra opens LaunchActivity at its
        // login form, and the register link there loads the questionnaire. section_fields_group
        // exists only after that load finishes.
        chooseExhibition(0);
        Intent intent = new Intent().putExtra(LaunchActivity.LOGIN_KEY, true);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
        launch.findViewById(R.id.register_to_visit).performClick();
        waitFor(() -> launch.findViewById(R.id.section_fields_group) != null);
        return launch;
    }

    /**
     * The order matters: fill assigns values by position in this array, and the validation test
     * checks every id here for the required-field error.
     */
    private static final int[] REQUIRED = {R.id.name, R.id.surname, R.id.company, R.id.email, R.id.password, R.id.confirm_pass};

    /**
     * Fewer values than ids fill only the first fields. More than six values throws
     * ArrayIndexOutOfBoundsException.
     */
    private static void fill(Activity activity, String... values) {
        for (int i = 0; i < values.length; i++) {
            ((EditText) activity.findViewById(REQUIRED[i])).setText(values[i]);
        }
    }

    /** Selects the save item of the action bar as a tap does; false while it is disabled. */
    private static boolean save(LaunchActivity launch) {
        // Idling the main looper first runs any pending menu update, so the toolbar's menu
        // reflects the current enabled state.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Toolbar bar = (Toolbar) launch.findViewById(android.support.v7.appcompat.R.id.action_bar);
        // The result reports only whether the item was enabled and handled. A form that validation
        // then rejects still returns true, which is why the validation test asserts true and then
        // checks the field errors.
        return bar.getMenu().performIdentifierAction(R.id.register_menu_item, 0);
    }

    @Test
    public void myBadgeShowsTheServerLayoutTheFieldsAndBothCodes() throws Exception {
        // The badge header is filled from the server's layout, so the wait holds until it reads
        // EXHIBITOR, meaning that layout has arrived.
        MainActivity main = logIn("tom@brightline.example", "tom123");
        main.navButtonClicked(ApplicationMenu.UserBadge);
        waitFor(() -> main.findViewById(R.id.badge_name) != null
                && "EXHIBITOR".equals(((TextView) main.findViewById(R.id.badge_name)).getText().toString()));

        // Only the visible texts in the content area, in layout order: first name, surname,
        // position, company and badge code.
        assertEquals("[Tom, Reed, Sales rep, Brightline Tools, V000507]",
                texts(main.findViewById(R.id.content_wrap), new ArrayList<>()).toString());
        ImageView qr = (ImageView) main.findViewById(R.id.qr_code);
        ImageView bar = (ImageView) main.findViewById(R.id.bar_code);
        // The codes are rendered asynchronously, so decoding waits until both drawables are set.
        waitFor(() -> qr.getDrawable() != null && bar.getDrawable() != null);
        // Only the start of the QR payload is fixed: id, badge code, title, names, position and
        // company. The full decoded text is the failure message.
        assertTrue(decode(qr), decode(qr).startsWith("[\"507\",\"V000507\",\"Mr.\",\"Tom\",\"Reed\",\"Sales rep\",\"Brightline Tools\""));
        // The bar code carries nothing but the badge code.
        assertEquals("V000507", decode(bar));
    }

    @Test
    public void aVisitorConfirmsAScanWhichIsListedSentOnceAndOpensThePerson() throws Exception {
        MainActivity main = logIn("lucy@builders.example", "lucy123");
        // A code that holds no badge, such as an offer or an empty list, is told apart and not stored.
        for (String other : new String[]{"50% off", "[]"}) {
            ListView list = scan(main, ApplicationMenu.UserScannedBadges, other, Barcode.QR_CODE);
            // Each rejected scan must show the wrong_qr_code text somewhere in the window before
            // the list is checked to still be empty.
            waitFor(() -> texts(main.getWindow().getDecorView(), new ArrayList<>()).contains(main.getString(R.string.wrong_qr_code)));
            assertEquals(0, listed(list).size());
        }
        // The payload is a JSON array, URL-encoded before scanning. Its first element, 503, is
        // what the sent scan's account_id must carry.
        String qr = URLEncoder.encode("[\"503\",\"V000503\",\"\",\"Mark\",\"Stone\",\"Editor\",\"Trade Weekly\","
                + "\"United Kingdom\",\"Bristol\",\"0\",\"mark@press.example\",\"\",\"\"]", "utf-8");
        ListView list = scan(main, ApplicationMenu.UserScannedBadges, qr, Barcode.QR_CODE);
        // A visitor's scan asks for confirmation in a dialog that shows the person's full name.
        // Its right button confirms.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView(), new ArrayList<>()).contains("Mark Stone"));
        dialog.findViewById(R.id.right_button).performClick();
        // Confirming both lists the badge and sends it at once. backend.scans is read under the
        // scanning account's id, which is 506 for this user, just as 507 is the id on the team
        // member's badge.
        waitFor(() -> listed(list).size() == 1 && backend.scans(506).size() == 1);
        assertEquals(503, backend.scans(506).get(0).getAsJsonObject().get("account_id").getAsLong());

        // A later user sync must neither duplicate the stored scan nor send it again. The list,
        // the database and the backend each still hold exactly one.
        userSync();
        waitFor(() -> listed(list).size() == 1);
        assertEquals(1, AppDelegate.getInstance().dbHelper.obtainScannedPersons().size());
        assertEquals(1, backend.scans(506).size());
        // performItemClick takes an absolute position, so the header count is added to reach the
        // first badge.
        shadowOf(list).performItemClick(list.getHeaderViewsCount());
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof VisitorProfileFragment);
    }

    @Test
    public void aTeamMemberEditsTheLeadBeforeItIsStoredAndSent() throws Exception {
        MainActivity main = logIn("tom@brightline.example", "tom123");
        // A team member scans the plain badge code rather than a JSON payload. This opens the lead
        // form instead of a confirmation dialog.
        ListView list = scan(main, ApplicationMenu.ExhibitorScannedBadges, "V000506", 0);
        saveLead(main, "Wants a quote");

        waitFor(() -> listed(list).size() == 1 && backend.scans(507).size() == 1);
        // Compares the exact JSON text, with key order, up to the time field. The regex removes
        // that field and everything after it. rate 4 and contacted 1 come from the rating and the
        // checkbox, products [21] from the first product row, and notes from the text field.
        assertEquals("{\"team_member_id\":507,\"cid\":1,\"new\":0,\"contacted\":1,\"rate\":4,\"products\":[21],"
                + "\"notes\":\"Wants a quote\",\"account_id\":506,", backend.scans(507).get(0).toString().replaceAll("\"time.*", ""));
    }

    @Test
    public void aScanMadeOfflineIsSentWithTheNextUserSyncAndNoScanIsListedTwice() throws Exception {
        MainActivity main = logIn("peter@kestrel.example", "peter123");
        // With no active network info the app sees no connection. The original value is kept so it
        // can be restored later.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ListView list = scan(main, ApplicationMenu.ExhibitorScannedBadges, "V000506", 0);
        saveLead(main, "Met offline");
        waitFor(() -> listed(list).size() == 1);
        // Offline, the lead is listed locally but nothing reaches the backend.
        assertEquals(0, backend.scans(504).size());

        // Restoring the network sends nothing by itself; the pending lead goes out with the next
        // user sync.
        shadowOf(cm).setActiveNetworkInfo(network);
        userSync();
        waitFor(() -> backend.scans(504).size() == 1);
        JsonObject lead = backend.scans(504).get(0).getAsJsonObject();
        assertEquals("Met offline", lead.get("notes").getAsString());
        // This member's company lists a different first product, so its id is 22 here.
        assertEquals("[22]", lead.get("products").toString());

        // A second scan, with another code format, is made online and sent at once. The wait also
        // requires both stored ids to be non-negative, meaning the server ids have replaced the
        // local ones.
        ListView again = scan(main, ApplicationMenu.ExhibitorScannedBadges, "EXT-503", 0);
        saveLead(main, "Sent at once");
        waitFor(() -> backend.scans(504).size() == 2 && storedIds().matches("\\[\\d+, \\d+\\]"));
        // Two more syncs must neither send either lead again nor list a row twice.
        userSync();
        userSync();
        waitFor(() -> listed(again).size() == 2);
        assertTrue(storedIds(), storedIds().matches("\\[\\d+, \\d+\\]"));
        assertEquals(2, backend.scans(504).size());
    }

    @Test
    public void aNewVisitorRegistersWithTheQuestionnaireAndCanLogIn() throws Exception {
        LaunchActivity launch = openRegistration();
        fill(launch, "Sam", "Hill", "Hill Works", "sam@hill.example", "sam12345", "sam12345");
        AutoCompleteTextView country = (AutoCompleteTextView) launch.findViewById(R.id.country);
        AutoCompleteTextView city = (AutoCompleteTextView) launch.findViewById(R.id.city);
        // The country suggestions load asynchronously. More than 200 entries shows the full list
        // is there.
        waitFor(() -> country.getAdapter() != null && country.getAdapter().getCount() > 200);
        // The country is entered while its field has focus, and focus then moves to the city
        // field. The city suggestions for that country are awaited only after this change.
        country.requestFocus();
        country.setText("United Kingdom");
        city.requestFocus();
        waitFor(() -> city.getAdapter() != null);
        // City suggestions carry a region in parentheses, but the account stores the bare city
        // name entered below.
        assertEquals("London (England)", city.getAdapter().getItem(3));
        city.setText("London");
        // Answers are tapped by their exact text inside the questionnaire container.
        for (String answer : new String[]{"Buyer", "Tools", "Software"}) {
            assertTrue(click(launch.findViewById(R.id.container), answer));
        }
        assertTrue(save(launch));

        mainFrom(launch);
        JsonObject account = backend.account("sam@hill.example");
        // Registering also logs the user in: the app's user id equals the new account's id.
        assertEquals(account.get("id").getAsLong(), AppDelegate.getInstance().getUserId());
        assertEquals("London", account.get("city").getAsString());
        // visitor_info maps question ids to the chosen answer ids: one answer for the first
        // question and two for the second.
        assertEquals("{\"7\":[4],\"8\":[6,7]}", account.get("visitor_info").toString());
        // Logging out and back in with the chosen password proves the account works outside the
        // registration session.
        AppDelegate.getInstance().userLoggedOut();
        logIn("sam@hill.example", "sam12345");
        assertEquals(account.get("id").getAsLong(), AppDelegate.getInstance().getUserId());
    }

    @Test
    public void theFormRefusesEmptyOrMismatchedFieldsAndTellsATakenEmail() throws Exception {
        LaunchActivity launch = openRegistration();
        // An empty form still performs the save action; validation then puts the required-field
        // error on every field in REQUIRED.
        assertTrue(save(launch));
        for (int id : REQUIRED) {
            assertEquals(launch.getString(R.string.filled), String.valueOf(((EditText) launch.findViewById(id)).getError()));
        }

        // Every field is filled but the passwords differ, so the confirm field gets the mismatch
        // error and no account is created.
        fill(launch, "Lucy", "Gray", "Gray Builders", "new@gray.example", "secret1", "secret2");
        assertTrue(save(launch));
        EditText confirm = (EditText) launch.findViewById(R.id.confirm_pass);
        assertEquals(launch.getString(R.string.password_not_equal), String.valueOf(confirm.getError()));
        assertNull(backend.account("new@gray.example"));

        // Moving focus from the e-mail field to the phone field checks the address with the
        // server. The error therefore appears asynchronously.
        EditText email = (EditText) launch.findViewById(R.id.email);
        email.requestFocus();
        email.setText("lucy@builders.example");
        launch.findViewById(R.id.tel).requestFocus();
        waitFor(() -> email.getError() != null);
        assertEquals(launch.getString(R.string.email_in_use), email.getError().toString());
        // With matching passwords the form passes its local checks. The server still refuses the
        // taken address with a toast, and no screen is started.
        confirm.setText("secret1");
        assertTrue(save(launch));
        waitFor(() -> "This e-mail is already registered".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(launch).getNextStartedActivity());
    }
}
