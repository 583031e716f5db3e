/*
 * Shows the event's title, dates and place above a login form, sends the entered credentials
 * through the shared ApiCommunicator, and reports the outcome to the host activity through
 * OnLoginFragmentListener. The instance is retained across configuration changes, so the status
 * field outlives each inflated view, and onCreateView rebuilds the widgets and replays the current
 * status. setLoginStatus toggles the spinner and buttons, notifies the listener, and then falls
 * back to InputText. The network callbacks fill errorCode and reasonPhrase before setting a
 * status, because the listener reads those fields.
 */
package com.teldelor.demo.fragments.launch;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.teldelor.demo.R;
import com.teldelor.demo.models.Exhibition;
import com.teldelor.demo.tools.ApiCommunicator;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.ColorManager;
import com.teldelor.demo.tools.Constants;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class resposible for get login and password data from user
 */
public class LoginFragment extends Fragment implements ApiCommunicator.ApiCommunicatorReceiver {
//    region Constants
    private static final String TAG = "LoginFragment";
    /**
     * Bundle keys under which onSaveInstanceState stores the status ordinal, the error code and
     * the reason text.
     */
    private static final String TAG_LOGIN_IN_PROGRESS = "com.teldelor.demo.LoginFragment.loginInProgress";
    private static final String TAG_LOGIN_ERRORCODE = "com.teldelor.demo.LoginFragment.errorcode";
    private static final String TAG_LOGIN_REASONPHRASE = "com.teldelor.demo.LoginFragment.reason";
//    endregion

//    region Variables
    private EditText loginEdit ;
    private EditText passwordEdit ;
    private TextView regButton;
    protected Button logInButton;
    private ProgressBar progress ;

    /**
     * Current step of the login flow. It survives view recreation because the instance is
     * retained, and onCreateView redraws it.
     */
    LoginStatus status = LoginStatus.InputText;
    private OnLoginFragmentListener listener;
    /**
     * The failure and no-connection paths fill these before setLoginStatus passes them to the
     * listener; on success reasonPhrase carries the raw response instead.
     */
    private int errorCode;
    private String reasonPhrase;
//    endregion

//    region override methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: " + this);
        super.onCreate(savedInstanceState);
        // Keeps this object, and with it the status and any login request in flight, when the
        // activity is recreated; only the view is rebuilt.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Context context) {
        Log.d(TAG, "onAttach: " + this);
        super.onAttach(context);
        // The listener is set only when the host implements OnLoginFragmentListener; otherwise
        // every callback is skipped and results stay in status.
        if(context instanceof OnLoginFragmentListener) {
            listener = (OnLoginFragmentListener) context;
        }
    }

    @Override
    public void onDetach() {
        Log.d(TAG, "onDetach: " + this);
        super.onDetach();
        // Cleared so a result arriving while detached is not sent to the old activity. Success or
        // Failed is then not reset, so the next onCreateView replays it to the new host.
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: " + this);
        Log.d(TAG, "onCreateView status: " + status);
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        Exhibition exhibition = AppDelegate.getInstance().getExhibition();

        TextView eventInfo = (TextView) view.findViewById(R.id.event_info) ;
        eventInfo.setText(exhibition.title);
        TextView eventTime = (TextView) view.findViewById(R.id.event_time) ;

        //for the event timings part of the login screen
        DateTime start = new DateTime(exhibition.start * 1000l);
        DateTime end = new DateTime(exhibition.end * 1000l);
        int sDay = start.getDayOfMonth();
        int eDay = end.getDayOfMonth();
        int sMonth = start.getMonthOfYear();
        int eMonth = end.getMonthOfYear();
        int sYear = start.getYear();
        int eYear = end.getYear();

        // Builds the start part only from fields that differ from the end. Days 3 and 5 of one
        // month and year give "3 - 5 <month> <year>, city, country"; a different month adds the
        // start month, a different year adds the start year, and a one-day event shows only the
        // end date.
        String lText = "";
        if(sDay != eDay || sMonth != eMonth || sYear != eYear){
            lText += sDay;
        }
        if( sMonth != eMonth || sYear != eYear){
            lText += " " + start.monthOfYear().getAsText();
        }
        if(sYear != eYear){
            lText += " " + sYear;
        }
        // The separator is added only when some start part was written.
        if(!TextUtils.isEmpty(lText))
            lText += " - ";
        lText += eDay + " " + end.monthOfYear().getAsText() + " " + eYear + ", " + exhibition.city + ", " + exhibition.country ;
        eventTime.setText(lText);

        loginEdit = (EditText) view.findViewById(R.id.login_fragment_login_edit_text) ;
        passwordEdit = (EditText) view.findViewById(R.id.login_fragment_password_edit_text) ;
        logInButton = (Button)view.findViewById(R.id.login_fragment_log_in_button) ;
        logInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(v);
                startLogin();
            }
        });

        regButton = (TextView) view.findViewById(R.id.register_to_visit);
        regButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(v);
                if(listener != null) {
                    listener.startRegistration();
                }
            }
        });
        regButton.setVisibility(Constants.enableRegister? View.VISIBLE : View.GONE);

        loginEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button is enabled only when both fields hold text; each watcher checks the
                // other field because only its own text is passed in.
                if (s.length() == 0 || passwordEdit.getText().toString().length() == 0) {
                    logInButton.setEnabled(false);
                } else {
                    logInButton.setEnabled(true);
                }
            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0 || loginEdit.getText().toString().length() == 0) {
                    logInButton.setEnabled(false);
                } else {
                    logInButton.setEnabled(true);
                }
            }
        });

        progress = (ProgressBar)view.findViewById(R.id.progressBar) ;
        progress.getIndeterminateDrawable().setColorFilter(ColorManager.getPrimaryTintColor(), PorterDuff.Mode.SRC_ATOP);

        view.findViewById(R.id.powered).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the address in whatever app handles ACTION_VIEW for web links.
                String url = "http://www.eventvendor.example";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        // Applies the retained status to the new widgets, so the spinner shows again after
        // rotation and a pending result reaches the listener.
        setLoginStatus(status);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState: " + this );
        outState.putInt(TAG_LOGIN_IN_PROGRESS, status.ordinal());
        outState.putInt(TAG_LOGIN_ERRORCODE, errorCode);
        outState.putString(TAG_LOGIN_REASONPHRASE, reasonPhrase);
        super.onSaveInstanceState(outState);
    }

//    endregion

//    region private methods
    private void startLogin() {
        Log.d(TAG, "startLogin: " + this );
        // InProgress shows the spinner and disables both buttons until a callback sets another
        // status.
        setLoginStatus(LoginStatus.InProgress);
        // The cast requires the host to be an AppCompatActivity; the home button stays disabled
        // while the request runs.
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar() ;
        if(actionBar != null)
            actionBar.setHomeButtonEnabled(false);
        // Passes this fragment as receiver; the result comes back through receiveResponse,
        // receiveError or noInternetConnection with the tag "login".
        ApiCommunicator.sharedInstance().loginRequest(loginEdit.getText().toString(), passwordEdit.getText().toString(),this);
    }
//    endregion

//    region ApiCommunicatorReceiver
    @Override
    public void receiveResponse(String response,String tag) {
        Log.d(TAG,"Response: "+response);
        if(tag.equals("login")){
            try
            {
                JSONObject jsonResponse = new JSONObject(response);
                // A missing "error" key yields the -1000 default and counts as success, and the
                // whole raw response is handed on as reasonPhrase. Any other value is a failure
                // code with its "error_message", or "Unknown error" when that key is absent.
                int errorcode = (int)jsonResponse.optLong("error", -1000);
                if(errorcode == -1000) {
                    reasonPhrase = response;
                    setLoginStatus(LoginStatus.Success);
                } else {
                    errorCode = errorcode;
                    reasonPhrase = jsonResponse.optString("error_message", "Unknown error");
                    setLoginStatus(LoginStatus.Failed);
                }
            }
            catch (JSONException e)
            {
                Log.e(TAG,"receiveResponse ",e);
                Crashlytics.logException(e);
                // A body that is not a JSON object is reported as a failure with code 0.
                errorCode = 0;
                reasonPhrase = "Some went wrong. Please, Try later.";
                setLoginStatus(LoginStatus.Failed);
            }
        }
    }

    @Override
    public void receiveError(int errorCode, String reasonPhrase, String tag) {
        // Code and text are stored only for the login tag, but the status becomes Failed for any
        // tag.
        if(tag.equals("login")) {
            this.reasonPhrase = reasonPhrase;
            this.errorCode = errorCode;
        }
        setLoginStatus(LoginStatus.Failed);
    }

    @Override
    public void noInternetConnection(String tag) {
        // -1 tells the listener there was no connection. The text comes from the app's context, as
        // the answer may arrive while the fragment is detached.
        errorCode = -1;
        reasonPhrase = AppDelegate.getInstance().getContext().getString(R.string.no_internet_connection);
        setLoginStatus(LoginStatus.NoInternet);
    }
//endregion

    private void setLoginProgress(int ordinal) {
        Log.d(TAG, "setLoginProgress: " + this);
        LoginStatus status = LoginStatus.InputText;
        // An ordinal outside the enum range, such as -1 or 5, falls back to InputText.
        if(ordinal >= 0 && ordinal < LoginStatus.values().length)
            status = LoginStatus.values()[ordinal];
        setLoginStatus(status);
    }

    private void setLoginStatus(LoginStatus status) {
        Log.d(TAG, "setLoginStatus: " + status);
        this.status = status;
        boolean inProgress = status == LoginStatus.InProgress;

        // Every status other than InProgress hides the spinner and enables both buttons.
        progress.setVisibility(inProgress ? View.VISIBLE : View.GONE);

        regButton.setEnabled(!inProgress) ;
        logInButton.setEnabled(!inProgress);
        switch (status) {
            case Success:
                // With a listener, the result is delivered once and a recursive call returns the
                // status to InputText; without one, the terminal status is kept for later replay.
                if(listener != null) {
                    listener.loginSuccess(reasonPhrase);
                    setLoginStatus(LoginStatus.InputText);
                }
                break;
            case Failed:
            case NoInternet:
                if(listener != null){
                    listener.loginFailed(errorCode, reasonPhrase);
                    setLoginStatus(LoginStatus.InputText);
                }
                break;
        }
    }

    /**
     * Order matters: onSaveInstanceState and setLoginProgress convert by ordinal, so reordering
     * would change what a saved value means.
     */
    enum LoginStatus {
        InputText,
        InProgress,
        Success,
        Failed,
        NoInternet
    }

    private void hideKeyboard(View v) {
        // Needs the fragment attached, since getActivity() supplies the system service; the
        // clicked view's token identifies the window.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
