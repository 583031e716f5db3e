package com.teldelor.demo;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.AutoCompleteTextView;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.teldelor.demo.activities.EditContactActivity;
import com.teldelor.demo.activities.LaunchActivity;
import com.teldelor.demo.activities.MainActivity;
import com.teldelor.demo.barcode.BarcodeCaptureActivity;
import com.teldelor.demo.fragments.VisitorProfileFragment;
import com.teldelor.demo.models.Badge;
import com.teldelor.demo.synchronization.Synchronization;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.SynchroProgressListener;
import com.teldelor.demo.models.menu.ApplicationMenu;

import org.junit.AfterClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My badge, scanning badges and sending the scans, and registering as a visitor.
 */
public class BadgesTest extends AppTestBase {

    private static List<String> texts(View view, List<String> into) {
        if (view.getVisibility() != View.VISIBLE) {
            return into;
        }
        if (view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    private static String decode(ImageView image) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /**
     * Registrations and scans change the stand-in's accounts; the next class gets a fresh one.
     */
    @AfterClass
    public static void freshBackend() throws Exception {
        backend.stop();
        backend = null;
        startBackend();
    }

    /**
     * Opens the scans from the drawer, starts the capture screen from its menu and hands the
     * list the result that the capture screen answers for the code.
     */
    private static ListView scan(MainActivity main, ApplicationMenu entry, String value, int format) throws Exception {
        main.navButtonClicked(entry);
        waitFor(() -> main.findViewById(android.R.id.list) != null);
        shadowOf(main).clickMenuItem(android.view.Menu.FIRST + 1);
        Intent start = nextStarted(main);
        assertTrue(start.getBooleanExtra("AutoFocus", false));
        BarcodeCaptureActivity capture = Robolectric.buildActivity(BarcodeCaptureActivity.class, start).setup().get();
        Barcode barcode = new Barcode();
        barcode.rawValue = value;
        barcode.displayValue = value;
        barcode.format = format;
        capture.didCreateBarcode(barcode);
        assertTrue(capture.isFinishing());
        shadowOf(main).receiveResult(start, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        return (ListView) main.findViewById(android.R.id.list);
    }

    private static List<Badge> badges(ListView list) {
        List<Badge> badges = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            badges.add((Badge) list.getAdapter().getItem(i));
        }
        return badges;
    }

    /**
     * The ids of the stored scans; local ones are negative until the server's id replaces them.
     */
    private static List<Long> storedIds() {
        List<Long> ids = new ArrayList<>();
        for (Badge badge : AppDelegate.getInstance().dbHelper.obtainScannedPersons()) {
            ids.add(badge.id);
        }
        return ids;
    }

    /**
     * Opens the registration from the login form's link and waits for its questionnaire.
     */
    private static LaunchActivity openRegistration() throws Exception {
        chooseExhibition(0);
        Intent intent = new Intent().putExtra(LaunchActivity.LOGIN_KEY, true);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
        launch.findViewById(R.id.register_to_visit).performClick();
        waitFor(() -> launch.findViewById(R.id.section_fields_group) != null);
        return launch;
    }

    private static void fill(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Selects the registration's save item in the action bar, as a tap does; false when disabled.
     */
    private static boolean save(LaunchActivity launch) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Toolbar bar = (Toolbar) launch.findViewById(android.support.v7.appcompat.R.id.action_bar);
        return bar.getMenu().performIdentifierAction(R.id.register_menu_item, 0);
    }

    /**
     * Clicks the view of the activity that shows the text, such as an action bar item.
     */
    private static boolean click(View view, String text) {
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

    private static String markQr() throws Exception {
        return java.net.URLEncoder.encode("[\"503\",\"V000503\",\"\",\"Mark\",\"Stone\",\"Editor\",\"Trade Weekly\","
                + "\"United Kingdom\",\"Bristol\",\"0\",\"mark@press.example\",\"\",\"\"]", "utf-8");
    }

    @Test
    public void aVisitorConfirmsAScannedBadgeWhichIsListedSentAndOpensThePerson() throws Exception {
        MainActivity main = logIn("lucy@builders.example", "lucy123");
        ListView list = scan(main, ApplicationMenu.UserScannedBadges, markQr(), Barcode.QR_CODE);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView(), new ArrayList<>()).contains("Mark Stone"));
        dialog.findViewById(R.id.right_button).performClick();

        waitFor(() -> badges(list).size() == 1 && backend.scans(506).size() == 1);
        assertEquals(503, badges(list).get(0).person.id);
        JsonArray sent = backend.scans(506);
        assertEquals(1, sent.size());
        assertEquals(503, sent.get(0).getAsJsonObject().get("account_id").getAsLong());

        userSync();
        waitFor(() -> badges(list).size() == 1 && storedIds().size() == 1);
        assertEquals(1, backend.scans(506).size());

        shadowOf(list).performItemClick(list.getHeaderViewsCount());
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof VisitorProfileFragment);
    }

    /**
     * Fills the lead form that the team member's scan opened and saves it into the scans list.
     */
    private static void saveLead(MainActivity main, String notes) throws Exception {
        Intent edit = nextStarted(main);
        assertEquals(EditContactActivity.class.getName(), edit.getComponent().getClassName());
        EditContactActivity contact = Robolectric.buildActivity(EditContactActivity.class, edit).setup().get();
        ViewGroup fields = (ViewGroup) ((ViewGroup) contact.findViewById(android.R.id.content)).getChildAt(0);
        ((Spinner) fields.getChildAt(0)).setSelection(2);
        ((RatingBar) fields.getChildAt(1)).setRating(4);
        ((CheckBox) fields.getChildAt(3)).setChecked(true);
        ((EditText) fields.getChildAt(4)).setText(notes);
        RecyclerView products = (RecyclerView) contact.findViewById(R.id.products_list);
        waitFor(() -> products.getVisibility() == View.VISIBLE && products.getChildCount() > 0);
        products.getChildAt(0).performClick();
        assertTrue(click(contact.getWindow().getDecorView(), contact.getString(R.string.ok)));
        assertEquals(Activity.RESULT_OK, shadowOf(contact).getResultCode());
        shadowOf(main).receiveResult(edit, Activity.RESULT_OK, shadowOf(contact).getResultIntent());
    }

    /**
     * A user sync as the sync service runs it, off the main thread.
     */
    private static void userSync() throws Exception {
        AppDelegate app = AppDelegate.getInstance();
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

    @Test
    public void aTeamMemberEditsTheLeadBeforeItIsStoredAndSent() throws Exception {
        MainActivity main = logIn("tom@brightline.example", "tom123");
        ListView list = scan(main, ApplicationMenu.ExhibitorScannedBadges, "V000506", 0);
        saveLead(main, "Wants a quote");

        waitFor(() -> badges(list).size() == 1 && backend.scans(507).size() == 1);
        JsonObject lead = backend.scans(507).get(0).getAsJsonObject();
        assertEquals(506, lead.get("account_id").getAsLong());
        assertEquals(1, lead.get("cid").getAsLong());
        assertEquals(4, lead.get("rate").getAsLong());
        assertEquals(1, lead.get("contacted").getAsLong());
        assertEquals("Wants a quote", lead.get("notes").getAsString());
        assertEquals(1, lead.getAsJsonArray("products").size());
    }

    @Test
    public void aScanMadeOfflineIsSentWithTheNextUserSyncAndNoScanIsListedTwice() throws Exception {
        MainActivity main = logIn("peter@kestrel.example", "peter123");
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ListView list = scan(main, ApplicationMenu.ExhibitorScannedBadges, "V000506", 0);
        saveLead(main, "Met offline");
        waitFor(() -> badges(list).size() == 1);
        assertEquals(0, backend.scans(504).size());

        shadowOf(cm).setActiveNetworkInfo(network);
        userSync();
        waitFor(() -> backend.scans(504).size() == 1);
        JsonObject lead = backend.scans(504).get(0).getAsJsonObject();
        assertEquals("Met offline", lead.get("notes").getAsString());
        assertEquals(1, lead.getAsJsonArray("products").size());

        ListView again = scan(main, ApplicationMenu.ExhibitorScannedBadges, "EXT-503", 0);
        saveLead(main, "Sent at once");
        waitFor(() -> backend.scans(504).size() == 2 && storedIds().toString().matches("\\[\\d+, \\d+\\]"));
        userSync();
        userSync();
        waitFor(() -> badges(again).size() == 2);
        assertTrue(storedIds().toString(), storedIds().toString().matches("\\[\\d+, \\d+\\]"));
        assertEquals(2, backend.scans(504).size());
    }

    @Test
    public void aNewVisitorRegistersWithTheQuestionnaireAndCanLogIn() throws Exception {
        LaunchActivity launch = openRegistration();
        fill(launch, R.id.name, "Sam");
        fill(launch, R.id.surname, "Hill");
        fill(launch, R.id.company, "Hill Works");
        AutoCompleteTextView country = (AutoCompleteTextView) launch.findViewById(R.id.country);
        AutoCompleteTextView city = (AutoCompleteTextView) launch.findViewById(R.id.city);
        waitFor(() -> country.getAdapter() != null && country.getAdapter().getCount() > 200);
        country.requestFocus();
        country.setText("United Kingdom");
        city.requestFocus();
        waitFor(() -> city.getAdapter() != null);
        assertEquals("London (England)", city.getAdapter().getItem(3));
        city.setText("London");
        fill(launch, R.id.email, "sam@hill.example");
        fill(launch, R.id.password, "sam12345");
        fill(launch, R.id.confirm_pass, "sam12345");
        click(launch.findViewById(R.id.container), "Buyer");
        click(launch.findViewById(R.id.container), "Tools");
        click(launch.findViewById(R.id.container), "Software");
        assertTrue(save(launch));

        mainFrom(launch);
        JsonObject account = backend.account("sam@hill.example");
        assertEquals(account.get("id").getAsLong(), AppDelegate.getInstance().getUserId());
        assertEquals("Hill Works", account.get("company").getAsString());
        assertEquals("London", account.get("city").getAsString());
        assertEquals("{\"7\":[4],\"8\":[6,7]}", account.get("visitor_info").toString());
        AppDelegate.getInstance().userLoggedOut();
        logIn("sam@hill.example", "sam12345");
        assertEquals(account.get("id").getAsLong(), AppDelegate.getInstance().getUserId());
    }

    @Test
    public void theFormRefusesEmptyOrMismatchedFieldsAndTellsATakenEmail() throws Exception {
        LaunchActivity launch = openRegistration();
        assertTrue(save(launch));
        String required = launch.getString(R.string.filled);
        for (int id : new int[]{R.id.name, R.id.surname, R.id.company, R.id.email, R.id.password, R.id.confirm_pass}) {
            assertEquals(required, String.valueOf(((EditText) launch.findViewById(id)).getError()));
        }

        fill(launch, R.id.name, "Lucy");
        fill(launch, R.id.surname, "Gray");
        fill(launch, R.id.company, "Gray Builders");
        fill(launch, R.id.password, "secret1");
        fill(launch, R.id.confirm_pass, "secret2");
        EditText email = (EditText) launch.findViewById(R.id.email);
        email.requestFocus();
        email.setText("new@gray.example");
        launch.findViewById(R.id.tel).requestFocus();
        assertTrue(save(launch));
        assertEquals(launch.getString(R.string.password_not_equal),
                String.valueOf(((EditText) launch.findViewById(R.id.confirm_pass)).getError()));
        assertEquals(null, backend.account("new@gray.example"));

        email.requestFocus();
        email.setText("lucy@builders.example");
        launch.findViewById(R.id.tel).requestFocus();
        waitFor(() -> email.getError() != null);
        assertEquals(launch.getString(R.string.email_in_use), email.getError().toString());
        fill(launch, R.id.confirm_pass, "secret1");
        assertTrue(save(launch));
        waitFor(() -> "This e-mail is already registered".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(launch).getNextStartedActivity());
    }

    @Test
    public void myBadgeShowsTheServerLayoutTheFieldsAndTheQrCode() throws Exception {
        MainActivity main = logIn("lucy@builders.example", "lucy123");
        main.navButtonClicked(ApplicationMenu.UserBadge);
        waitFor(() -> main.findViewById(R.id.badge_name) != null
                && "VISITOR".equals(((TextView) main.findViewById(R.id.badge_name)).getText().toString()));
        ViewGroup content = (ViewGroup) main.findViewById(R.id.content_wrap);

        assertEquals("[Lucy, Gray, Buyer, Gray Builders, United Kingdom]", texts(content, new ArrayList<>()).toString());
        ImageView qr = (ImageView) main.findViewById(R.id.qr_code);
        waitFor(() -> qr.getDrawable() != null);
        String json = URLDecoder.decode(decode(qr), "utf-8");
        assertTrue(json, json.startsWith("[\"506\",\"V000506\",\"Mrs.\",\"Lucy\",\"Gray\",\"Buyer\",\"Gray Builders\""));
        assertEquals(View.GONE, main.findViewById(R.id.wrap_barcode).getVisibility());
    }
}
