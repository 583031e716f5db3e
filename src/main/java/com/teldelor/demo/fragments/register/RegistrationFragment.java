/*
 * Collects a visitor's personal details for registration and sends them, together with the event
 * questionnaire from a child VisitorInfoRegisterFragment, as one register request. The views are
 * bound in onCreateView, and init wires focus listeners so that leaving a field can trigger side
 * work: loading cities for the typed country, checking whether the email is taken, or clearing
 * error marks. The save menu item stays disabled until setEnableSave(true) is called. Pressing it
 * copies both forms into one RegisterVisitor, and the request is sent only if the required fields
 * pass. Country names load on a background task, and city lists are shared through AppDelegate's
 * citiesCache.
 */
package com.teldelor.demo.fragments.register;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.teldelor.demo.R;
import com.teldelor.demo.fragments.launch.OnLoginFragmentListener;
import com.teldelor.demo.models.Country;
import com.teldelor.demo.models.register.RegisterVisitor;
import com.teldelor.demo.tools.ApiCommunicator;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.City;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationFragment extends Fragment implements TextView.OnEditorActionListener, View.OnFocusChangeListener
{

    private static final String TAG = "RegistrationFragment";

    public static Bitmap mImage = null;
    EditText name;
    EditText surname;
    Spinner sexSpinner;
    EditText company;
    EditText web;
    EditText address;
    AutoCompleteTextView country;
    AutoCompleteTextView city;
    EditText job;
    EditText postCode;
    EditText phone;
    EditText email;
    EditText password;
    EditText passwordConfirm;

    private SimpleDateFormat dateFormatter;

    private Uri mCropImageUri;
    private List<String> imageUri = new ArrayList<>();
    /**
     * Starts false, so the save item is drawn disabled and half transparent until
     * setEnableSave(true) runs.
     */
    private boolean enableSave = false;

    private final static String IMAGE_PATH = "current image path";
    private final static String IMAGE_PATHS = "image uri list";
    private final static int CAMERA_REQUEST = 1889;
    String mCurrentPhotoPath;

    public static RegistrationFragment newInstance()
    {
        RegistrationFragment fragment = new RegistrationFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View view = inflater.inflate(R.layout.fragment_registration, container, false);

        sexSpinner = (Spinner) view.findViewById(R.id.sex);
        name = (EditText) view.findViewById(R.id.name);
        surname = (EditText) view.findViewById(R.id.surname);
        country = (AutoCompleteTextView) view.findViewById(R.id.country);
        city = (AutoCompleteTextView) view.findViewById(R.id.city);
        postCode = (EditText) view.findViewById(R.id.post);
        address = (EditText) view.findViewById(R.id.address);
        company = (EditText) view.findViewById(R.id.company);
        job = (EditText) view.findViewById(R.id.job);
        web = (EditText) view.findViewById(R.id.web);
        email = (EditText) view.findViewById(R.id.email);
        phone = (EditText) view.findViewById(R.id.tel);
        password = (EditText) view.findViewById(R.id.password);
        passwordConfirm = (EditText) view.findViewById(R.id.confirm_pass);

        init();

        // The event's questionnaire follows the personal data.
        if (getChildFragmentManager().findFragmentById(R.id.visitor_info) == null)
        {
            // After recreation the child fragment manager restores the earlier questionnaire into
            // this container, so adding only when it is empty avoids stacking a second copy.
            getChildFragmentManager().beginTransaction().add(R.id.visitor_info, new VisitorInfoRegisterFragment()).commit();
        }

        return view;
    }

    public void init()
    {
        // These three strings are the spinner's only items, so getSelectedItem in fillVisitorInfo
        // always has a value to read.
        String[] sexList = new String[]{"Mr.", "Mrs.", "Miss"};
        sexSpinner.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, sexList));

        loadCountriesList();

        name.setOnFocusChangeListener(this);
        surname.setOnFocusChangeListener(this);
        country.setOnFocusChangeListener(this);
        city.setOnFocusChangeListener(this);
        postCode.setOnFocusChangeListener(this);
        address.setOnFocusChangeListener(this);
        company.setOnFocusChangeListener(this);
        job.setOnFocusChangeListener(this);
        web.setOnFocusChangeListener(this);
        email.setOnFocusChangeListener(this);
        phone.setOnFocusChangeListener(this);
        password.setOnFocusChangeListener(this);
        passwordConfirm.setOnFocusChangeListener(this);
        // Only the confirmation field reacts to the keyboard action; see onEditorAction.
        passwordConfirm.setOnEditorActionListener(this);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // The item is only created here; whether it is enabled and how it is shown is decided on
        // each onPrepareOptionsMenu pass.
        menu.add(Menu.NONE, R.id.register_menu_item, Menu.NONE, R.string.register).setIcon(android.R.drawable.ic_menu_save);
    }

    /**
     * The save item is enabled only while the questionnaire shows no error.
     */
    public void setEnableSave(boolean enableSave)
    {
        this.enableSave = enableSave;
        // Invalidating the menu makes the host call onPrepareOptionsMenu again, which is where the
        // new flag is applied.
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.register_menu_item)
        {
            RegisterVisitor visitorInfo = new RegisterVisitor();
            // Both forms are copied before the check, so the questionnaire answers are always in
            // the object, but register runs only when every required personal field is filled and
            // the passwords match.
            boolean filled = fillVisitorInfo(visitorInfo);
            ((VisitorInfoRegisterFragment) getChildFragmentManager().findFragmentById(R.id.visitor_info)).fillVisitorInfo(visitorInfo);
            if (filled)
            {
                register(visitorInfo);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the form. The server answers as the login does, so the host logs the new visitor in
     * or shows the error, such as an email that is already registered.
     */
    private void register(RegisterVisitor visitorInfo)
    {
        // The event id comes from the current exhibition, so the visitor is registered for that
        // event; the form itself travels as the serialized body.
        Map<String, String> map = new HashMap<>();
        map.put("register", "true");
        map.put("event_id", Long.toString(AppDelegate.getInstance().getExhibition().id));
        // The host activity is cast once when the request is sent and reused in both callbacks; it
        // must implement OnLoginFragmentListener.
        final OnLoginFragmentListener listener = (OnLoginFragmentListener) getActivity();
        ApiCommunicator.sharedInstance().receivePost("profileappnew", null, map, visitorInfo.serialize(), "register",
                new ApiCommunicator.SimpleApiCommunicatorReceiver()
                {
                    @Override
                    public void receiveResponse(String data, String requestCode)
                    {
                        try
                        {
                            JSONObject json = new JSONObject(data);
                            // A missing "error" key yields the -1000 default, which counts as
                            // success and passes the raw reply on; for example
                            // {"error":3,"error_message":"..."} leads to loginFailed(3, "...").
                            int errorCode = (int) json.optLong("error", -1000);
                            if (errorCode == -1000)
                                listener.loginSuccess(data);
                            else
                                listener.loginFailed(errorCode, json.optString("error_message", "Unknown error"));
                        } catch (JSONException e)
                        {
                            // A reply that is not JSON is only logged, so the listener hears
                            // neither success nor failure.
                            Log.e(TAG, "register: " + data, e);
                        }
                    }

                    @Override
                    public void receiveError(int errorCode, String reasonPhrase, String requestCode)
                    {
                        listener.loginFailed(errorCode, reasonPhrase);
                    }
                });
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        MenuItem itemSave = menu.findItem(R.id.register_menu_item);
        itemSave.setEnabled(enableSave);
        // Alpha 128 of 255 dims the icon to half opacity so the disabled state is visible as well.
        itemSave.getIcon().setAlpha(enableSave ? 255 : 128);

        itemSave.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event)
    {
        // Returning true for Done on the confirmation field marks the action as handled, so the
        // default handling for Done does not run; all other actions fall through.
        return textView == passwordConfirm && actionId == EditorInfo.IME_ACTION_DONE;
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();

        // The shared city cache is dropped first, so the next country change fetches its list from
        // the server again.
        AppDelegate.getInstance().citiesCache.clear();

        ArrayAdapter<String> adapter = (ArrayAdapter<String>) country.getAdapter();
        if (adapter != null)
        {
            adapter.clear();
        }
        adapter = (ArrayAdapter<String>) city.getAdapter();
        if (adapter != null)
        {
            adapter.clear();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        // Cities are loaded only when the country field loses focus while the city is still empty,
        // so a city the user already typed does not trigger a reload.
        if (v == country && !hasFocus)
        {
            if (TextUtils.isEmpty(city.getText()))
                loadCitiesOfCountry(country.getText().toString());
        } else if (!hasFocus & v == email)
        {
            checkEmail(email.getText().toString());
        } else if (!hasFocus & (v == password || v == passwordConfirm))
        {
            password.setError(null);
            passwordConfirm.setError(null);
        }
        // This runs after the branches above, so any EditText, including the two autocomplete
        // fields, loses its error mark when focus leaves it; the email error set later by
        // checkEmail arrives after this, so it survives.
        if (!hasFocus & v instanceof EditText)
        {
            EditText et = (EditText) v;
            if (!TextUtils.isEmpty(et.getError()))
                et.setError(null);
        }
    }

    /**
     * Asks the server whether the email is registered; an empty email sends nothing, and request
     * errors are ignored.
     */
    private void checkEmail(final String email)
    {
        if (!TextUtils.isEmpty(email))
        {
            Map<String, String> map = new HashMap<>();
            map.put("check_email", "true");
            map.put("email", email);

            ApiCommunicator.sharedInstance().receiveGet
                    ("profileappnew", map, "email",
                            new ApiCommunicator.SimpleApiCommunicatorReceiver()
                            {
                                @Override
                                public void receiveResponse(String data, String requestCode)
                                {
                                    Log.d(TAG, "check email result: " + data);
                                    // The reply is compared as exact text, so only this precise
                                    // form marks the email as taken, and isAdded keeps a late
                                    // reply from touching a detached fragment.
                                    if (data.equals("{\"email_exists\":1}") && isAdded())
                                    {
                                        Toast.makeText(getActivity(), R.string.email_in_use, Toast.LENGTH_SHORT).show();
                                        RegistrationFragment.this.email.setError(null);
                                        RegistrationFragment.this.email.setError
                                                (AppDelegate.getInstance().getContext().getResources().getString
                                                        (R.string.email_in_use));
                                    }
                                }

                                @Override
                                public void receiveError(int errorCode, String reasonPhrase, String requestCode)
                                {
                                }
                            });
        }
    }


    private void loadCountriesList()
    {

        new AsyncTask<Void, Void, List<String>>()
        {

            @Override
            protected List<String> doInBackground(Void... params)
            {
                return Country.getCountryNames();
            }

            @Override
            protected void onPostExecute(List<String> countries)
            {
                // The list is built off the main thread, and the adapter is set only if the
                // fragment is still attached when the task finishes.
                if (isAdded())
                    country.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, countries));
            }
        }.execute();

    }

    private void loadCitiesOfCountry(final String countryName)
    {
        if (!TextUtils.isEmpty(countryName))
        {
            // The cache is keyed by the country text exactly as typed, so differently written
            // names get separate entries.
            List<String> cityNames = AppDelegate.getInstance().citiesCache.get(countryName);
            if (cityNames != null)
            {
                city.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, cityNames));
            } else
            {
                Map<String, String> map = new HashMap<>();
                map.put("city_list", "true");
                map.put("country", countryName);

                ApiCommunicator.sharedInstance().receiveGet
                ("profileappnew", map, "cities",
                        new ApiCommunicator.SimpleApiCommunicatorReceiver()
                {
                    @Override
                    public void receiveResponse(String data, String requestCode)
                    {
                        Log.d(TAG, "cities: " + data);
                        if (isAdded())
                        {
                            List<City> cities = City.listFromJson(data);
                            List<String> strings = new ArrayList<String>();
                            // Each entry reads as name then region in brackets, for example a city
                            // "Lyon" in region "Rhone" becomes "Lyon (Rhone)", and the list is
                            // sorted before it is cached and shown.
                            for (City city : cities)
                                strings.add(city.name + " (" + city.region + ")");
                            Collections.sort(strings);
                            AppDelegate.getInstance().citiesCache.put(countryName, strings);
                            RegistrationFragment.this.city.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, strings));
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // 200: image chooser request
        if (requestCode == 200 && resultCode == Activity.RESULT_OK)
        {
            // CropImage resolves the picked or captured image from the result Intent of request
            // 200.
            Uri imageUri = CropImage.getPickImageResultUri(getActivity(), data);
            if (CropImage.isReadExternalStoragePermissionsRequired(getActivity(), imageUri))
            {
                mCropImageUri = imageUri;
                // When reading the image needs storage permission, its URI is kept in
                // mCropImageUri and the permission is requested with request code 0.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            }
        }
    }

    private File createImageFile() throws IOException
    {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // The name is "JPEG_" plus the current time as yyyyMMdd_HHmmss; createTempFile then
        // appends its own unique part and ".jpg" in the public pictures folder.
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName,  /* prefix */".jpg",         /* suffix */storageDir      /* directory */);

        // The path is stored with a "file:" prefix, in URI form rather than as a bare filesystem
        // path.
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    /**
     * Copies every personal field into the visitor and returns whether the required ones are
     * valid.
     */
    public boolean fillVisitorInfo(RegisterVisitor visitorInfo)
    {
        visitorInfo.firstName = name.getText().toString();
        visitorInfo.lastName = surname.getText().toString();
        visitorInfo.sex = sexSpinner.getSelectedItem().toString();
        visitorInfo.company = company.getText().toString();
        visitorInfo.website = web.getText().toString();
        visitorInfo.country = country.getText().toString();
        visitorInfo.city = city.getText().toString();
        visitorInfo.postcode = postCode.getText().toString();
        visitorInfo.tel = phone.getText().toString();
        visitorInfo.jobTitle = job.getText().toString();
        visitorInfo.address = address.getText().toString();
        visitorInfo.email = email.getText().toString();
        visitorInfo.password = password.getText().toString();

        // The &= operator does not short-circuit, so every required field is checked and each
        // empty one gets its own error mark, not just the first.
        boolean result = checkFilled(name);
        result &= checkFilled(surname);
        result &= checkFilled(company);
        result &= checkFilled(email);
        result &= checkFilled(password);
        result &= checkFilled(passwordConfirm);

        // A password mismatch fails the check and marks the confirmation field, even when both
        // fields were filled.
        if (!visitorInfo.password.equals(passwordConfirm.getText().toString()))
        {
            result = false;
            passwordConfirm.setError(null);
            passwordConfirm.setError(AppDelegate.getInstance().getContext().getString(R.string.password_not_equal));
        }

        return result;
    }

    private boolean checkFilled(EditText field)
    {
        boolean filled = true;
        if (TextUtils.isEmpty(field.getText()))
        {

            // Clearing the error before setting the "filled" message resets any earlier mark on
            // the field; the method returns false only for empty text.
            field.setError(null);
            field.setError(AppDelegate.getInstance().getContext().getString(R.string.filled));

            filled = false;
        }
        return filled;
    }
}
