/*
 * Lists the badges the user has scanned and adds new ones by scanning a QR code or barcode. A menu
 * item starts BarcodeCaptureActivity; its result becomes a Person, either parsed from a QR payload
 * or looked up by plain barcode in the local database. Exhibitors and team members then edit the
 * contact in EditContactActivity, other users confirm in a dialog, and both paths end in
 * saveConfirmedBadge. The list reloads from the database on resume and on each db_updated
 * broadcast.
 */
package com.teldelor.demo.fragments.bages;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.teldelor.demo.R;
import com.teldelor.demo.activities.EditContactActivity;
import com.teldelor.demo.adapters.selectable.ScannedBadgesAdapter;
import com.teldelor.demo.barcode.BarcodeCaptureActivity;
import com.teldelor.demo.dialogs.ScannedVisitorDialog;
import com.teldelor.demo.fragments.MyItemsFragment;
import com.teldelor.demo.interfaces.ExhibitorsItemClickListener;
import com.teldelor.demo.interfaces.OnFinishListener;
import com.teldelor.demo.interfaces.SpeakersItemClickListener;
import com.teldelor.demo.interfaces.VisitorsItemClickListener;
import com.teldelor.demo.interfaces.db.OnFinishQueryCollectionListener;
import com.teldelor.demo.models.Badge;
import com.teldelor.demo.models.Person;
import com.teldelor.demo.models.PersonState;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.NotificationCenter;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;

public class ScannedBadgesFragment extends MyItemsFragment<Badge> {
    private static final String TAG = "ScannedBadgesFragment";
    private static final String TAG_SCAN_BADGE = "scan_badge";
    /**
     * Request codes that let onActivityResult tell a scan result from a contact-edit result; they
     * must stay distinct.
     */
    private static final int RC_BARCODE_CAPTURE = 9001;
    private static final int CONTACT_REQUEST_CODE = 300;
    /**
     * Id of the scan item added in onCreateOptionsMenu, compared against selections in
     * onOptionsItemSelected.
     */
    private int scanBadgeMenuItemId;

    /**
     * List positions count header views, so they are subtracted first; with one header, a tap on
     * the first badge arrives as position 1 and reads adapter item 0.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Badge badge = (Badge) getListAdapter().getItem(position - getListView().getHeaderViewsCount());
        detailsForObject(badge);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateList();
    }

    /**
     * Registration pairs with the unregister call in onDetach so the receiver is removed when the
     * fragment detaches.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        NotificationCenter.registerReceiver(getContext(), mDBUpdatedReceiver, "db_updated");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        getContext().unregisterReceiver(mDBUpdatedReceiver);
    }

    private BroadcastReceiver mDBUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "mDBUpdatedReceiver: receive notification from: " + context + ", intent: " + intent);
            updateList();
        }
    };

    /**
     * Adds the camera item with id Menu.FIRST + 1, which is 2, and shows it in the action bar when
     * there is room.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem item = menu.add(Menu.NONE, Menu.FIRST + 1, 0, "scanBadge");
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        item.setIcon(android.R.drawable.ic_menu_camera);
        scanBadgeMenuItemId = item.getItemId();
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The scan item starts capture and still falls through to the superclass, whose result is
     * returned for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuItemId = item.getItemId();
        if (menuItemId == scanBadgeMenuItemId) {
            startBarcodeCapture();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Nothing is launched when Google Play services are missing; the check may show a recovery
     * dialog instead.
     */
    private void startBarcodeCapture() {
        if (isGooglePlayServicesAvailable(getActivity())) {
            Intent intent = new Intent(getActivity(), BarcodeCaptureActivity.class);
            intent.putExtra("AutoFocus", true);
            startActivityForResult(intent, RC_BARCODE_CAPTURE);
        }
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS; any other result returns false, first
     * showing the library's error dialog with request code 2404 when the user can resolve the
     * error.
     */
    public boolean isGooglePlayServicesAvailable(Activity checkActivity) {
        GoogleApiAvailability googleAvailability = GoogleApiAvailability.getInstance();
        int result = googleAvailability.isGooglePlayServicesAvailable(checkActivity);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAvailability.isUserResolvableError(result)) {
                googleAvailability.getErrorDialog(checkActivity, result, 2404).show();
            }
            return false;
        }
        return true;
    }

    @Override
    public void createAdapter() {
        baseAdapter = new ScannedBadgesAdapter(getActivity(), new ArrayList<Badge>());
    }

    @Override
    protected void detailsForObject(long personId) {

    }

    /**
     * The hosting activity must implement the listener matching the person's state, or the cast
     * fails. Visitors and team members share the visitor screen; a state with no case does
     * nothing.
     */
    protected void detailsForObject(Badge badge) {
        switch (badge.person.personState) {
            case Visitor:
            case TeamMember:
                ((VisitorsItemClickListener) getActivity()).visitorsItemClicked(badge.person.id);
                break;
            case Exhibitor:
                ((ExhibitorsItemClickListener) getActivity()).exhibitorsItemClicked(badge.person.id);
                break;
            case Speaker:
                ((SpeakersItemClickListener) getActivity()).speakerItemClicked(badge.person.id);
                break;
        }
    }

    /**
     * Queries scanned persons asynchronously; the callback creates the adapter if still missing,
     * attaches it when the list has none, then replaces the shown items with the result.
     */
    @Override
    protected void updateList() {
        dbHelper.getScannedPersons(new OnFinishQueryCollectionListener<Badge>() {
            @Override
            public void onSuccessCollectionQuery(Collection<Badge> items) {
                if (baseAdapter == null)
                    baseAdapter = new ScannedBadgesAdapter(getActivity(), new ArrayList<Badge>());
                if (getListAdapter() == null) {
                    setListAdapter(baseAdapter);
                }

                updateAllItems(items);
            }
        });
    }

    /**
     * A scan result is dispatched by barcode format, and a contact edit confirmed with RESULT_OK
     * saves the returned badge; other request codes go to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_BARCODE_CAPTURE) {
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    Barcode barcode = data.getParcelableExtra("Barcode");
                    Log.d(TAG, "Barcode read: " + barcode.displayValue);
                    // QR codes carry the person's data; every other format is treated as a bare
                    // code to look up locally.
                    if (barcode.format == Barcode.QR_CODE)
                        handleQRCode(barcode);
                    else
                        handleBarCode(barcode);
                } else {
                    Log.d(TAG, "No barcode captured, intent data is null");
                }
            }
        } else if (requestCode == CONTACT_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // The badge comes back under the same extra key editBadgeContact used to send it.
                if (data.hasExtra("com.teldelor.demo.EditContactActivity.badge")) {
                    Badge badge = data.getParcelableExtra("com.teldelor.demo.EditContactActivity.badge");
                    saveConfirmedBadge(badge);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Payload is URL-decoded, then read as a JSON array; if that fails, it is read as
     * tab-separated text. A matching local person fills in the parsed person; otherwise the parsed
     * person is stored. An encoding error, or a JSON array without a numeric id, shows a red
     * snackbar.
     */
    private void handleQRCode(Barcode barcode) {
        String s = null;
        Person p;
        try {
            // URL-decoding also turns '+' into a space; a malformed percent escape throws
            // IllegalArgumentException and ends in the same snackbar.
            s = URLDecoder.decode(barcode.rawValue, "UTF-8");
            Person dbPerson;
            // A payload that is not a JSON array throws JSONException and falls back to the
            // tab-separated reading; the JSON path matches on barCode, the text path on
            // extBarCode.
            try {
                p = personFromJson(s);
                if (p == null) {
                    throw new IllegalArgumentException("no person id in QR payload");
                }
                dbPerson = dbHelper.obtainVisitorWithBarCodeFromDb(p.barCode);
            } catch (JSONException e) {
                Log.e(TAG, "parse id", e);
                p = personFromExternalCode(s);
                dbPerson = dbHelper.obtainVisitorWithBarCodeFromDb(p.extBarCode);
            }
            // The store callback is empty, so confirmation does not wait for storing to finish.
            if (dbPerson != null) {
                p.updateFrom(dbPerson);
            } else {
                p.storeWithListener(new Person.OnUpdateInfoListener() {
                    @Override
                    public void didUpdatedInfo(Person newPerson) {
                        // skip
                    }
                });
            }
            confirmBadgePerson(p);
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
            Snackbar snack = Snackbar.make(getListView(), R.string.wrong_qr_code, Snackbar.LENGTH_LONG);
            snack.getView().setBackgroundColor(Color.RED);
            snack.show();
        }
    }

    /**
     * Looks the raw value up directly in the local database; with no match, a snackbar offers an
     * action that starts a new scan.
     */
    private void handleBarCode(Barcode barcode) {
        Person p;
        p = dbHelper.obtainVisitorWithBarCodeFromDb(barcode.rawValue);
        if (p != null) {
            confirmBadgePerson(p);
        } else {
            Snackbar.make(getListView(), R.string.try_to_qr, Snackbar.LENGTH_LONG)
                    .setAction(R.string.start_scan, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startBarcodeCapture();
                        }
                    }).setActionTextColor(Color.WHITE).show();
        }
    }

    private String[] trimLines(String[] lines) {
        String[] trimmedLines = new String[lines.length];
        for (int i = 0; i < lines.length; i++) {
            trimmedLines[i] = lines[i].substring(1, lines[i].length() - 1);
        }
        return trimmedLines;
    }

    /**
     * The choice depends on the current user from AppDelegate, not the scanned person: exhibitors
     * and team members edit the contact before saving, everyone else confirms in a dialog.
     */
    private void confirmBadgePerson(Person person) {
        final Badge badge = new Badge(person);

        if (AppDelegate.getInstance().getUser().personState == PersonState.Exhibitor
                || AppDelegate.getInstance().getUser().personState == PersonState.TeamMember) {
            editBadgeContact(badge);
        } else {
            confirmSaveBadgeDialog(badge);
        }
    }

    /**
     * From here, saving happens only when the dialog calls its saveBadge hook.
     */
    private void confirmSaveBadgeDialog(final Badge badge) {
        ScannedVisitorDialog dialog = new ScannedVisitorDialog(getActivity(), badge.person) {
            @Override
            protected void saveBadge() {
                saveConfirmedBadge(badge);
            }
        };
        dialog.show();
    }

    private void editBadgeContact(Badge badge) {
        Intent intent = new Intent(getActivity(), EditContactActivity.class);
        intent.putExtra("com.teldelor.demo.EditContactActivity.badge", badge);
        startActivityForResult(intent, CONTACT_REQUEST_CODE);
    }

    /**
     * Inserting at position 0 and sending the request wait until storing finishes, so the newest
     * badge appears at the top only once stored; isTeam decides the argument to sendRequest.
     */
    private void saveConfirmedBadge(final Badge badge) {
        badge.storeNewBadge(new OnFinishListener() {
            @Override
            public void didFinish() {
                ScannedBadgesAdapter adapter = (ScannedBadgesAdapter) baseAdapter;
                adapter.insert(badge, 0);
                badge.sendRequest(AppDelegate.getInstance().isTeam());
            }
        });
    }

    /**
     * Reads tab-separated fields in the order external code, full name, company, country, email,
     * phone, after removing CRLF pairs; fields past the end stay unset. The full name becomes
     * title and is split on spaces: "A B C" gives firstName "A" and lastName "B". StringTokenizer
     * skips empty fields, so two tabs in a row move later values one field earlier.
     */
    private Person personFromExternalCode(String s) {
        Person p = null;
        if (!s.substring(0, 0).equalsIgnoreCase("[")) {
            String text = s.replace("\r\n", "");
            StringTokenizer stringTokenizer;
            stringTokenizer = new StringTokenizer(text, "\t");
            p = new Person(-1L);
            if (stringTokenizer.hasMoreTokens()) {
                p.extBarCode = stringTokenizer.nextToken();
            }
            if (stringTokenizer.hasMoreTokens()) {
                String fullName = stringTokenizer.nextToken();
                p.title = fullName;
                StringTokenizer nameTokenizer = new StringTokenizer(fullName, " ");
                if (nameTokenizer.hasMoreTokens()) {
                    p.firstName = nameTokenizer.nextToken();
                }
                if (nameTokenizer.hasMoreTokens()) {
                    p.lastName = nameTokenizer.nextToken();
                }
            }
            if (stringTokenizer.hasMoreTokens()) {
                p.companyname = stringTokenizer.nextToken();
            }

            if (stringTokenizer.hasMoreTokens()) {
                p.countryname = stringTokenizer.nextToken();
            }

            if (stringTokenizer.hasMoreTokens()) {
                p.email = stringTokenizer.nextToken();
            }
            if (stringTokenizer.hasMoreTokens()) {
                p.phone = stringTokenizer.nextToken();
            }
        }
        return p;
    }

    /**
     * Throws JSONException when the text is not a JSON array, sending the caller to the text
     * fallback. The first element is the numeric id and the whole array goes to the Person
     * constructor, so "[42, ...]" gives id 42; an empty array or non-numeric first element returns
     * null.
     */
    private Person personFromJson(String s) throws JSONException {
        Person p = null;
        JSONArray json = new JSONArray(s);
        if (json.length() > 0) {
            try {
                long parsedId = json.getLong(0);
                p = new Person(parsedId, json);
            } catch (NumberFormatException e) {
                Log.e(TAG, "parse id", e);
            } catch (JSONException e) {
                Log.e(TAG, "parse id", e);
            }
        }
        return p;
    }
}
