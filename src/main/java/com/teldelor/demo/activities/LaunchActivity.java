package com.teldelor.demo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.teldelor.demo.fragments.launch.DownloadDataFragment;
import com.teldelor.demo.fragments.launch.ExhibitionsListItemClickListener;
import com.teldelor.demo.fragments.launch.LaunchFragment;
import com.teldelor.demo.fragments.launch.LoginFragment;
import com.teldelor.demo.fragments.launch.OnLoginFragmentListener;
import com.teldelor.demo.fragments.register.RegistrationFragment;
import com.teldelor.demo.fragments.register.VisitorInfoRegisterFragment;
import com.teldelor.demo.models.Exhibition;
import com.teldelor.demo.tools.AppDelegate;

/**
 * The launcher screen. It shows the exhibition list, the login form or the download of the
 * chosen exhibition's data, and opens MainActivity once the data is there.
 */
public class LaunchActivity extends AppCompatActivity implements ExhibitionsListItemClickListener,
        OnLoginFragmentListener, DownloadDataFragment.DownloadDataFragmentListener,
        VisitorInfoRegisterFragment.OnResultInfoListener {
    private static final String TAG = "LaunchActivity";

    public static final String LOGIN_KEY = "com.teldelor.demo.LaunchActivity.login";
    public static final String CHOOSE_EVENT_KEY = "com.teldelor.demo.LaunchActivity.choose_event";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // The fragment manager restores the current fragment on recreation.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = getIntent();
        AppDelegate appDelegate = AppDelegate.getInstance();
        if (intent.getBooleanExtra(CHOOSE_EVENT_KEY, false) || appDelegate.getExhibition() == null) {
            showFragment(new LaunchFragment(), false);
        } else if (intent.getBooleanExtra(LOGIN_KEY, false)) {
            showFragment(new LoginFragment(), false);
        } else if (appDelegate.getCommonLastTimestamp() == 0) {
            showFragment(downloadDataFragment(true), false);
        } else {
            finishLoadData();
        }
    }

    private void showFragment(Fragment fragment, boolean addToBackStack) {
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    private DownloadDataFragment downloadDataFragment(boolean needUpdateExhibition) {
        DownloadDataFragment fragment = new DownloadDataFragment();
        Bundle args = new Bundle();
        args.putBoolean(DownloadDataFragment.NEED_UPDATE_EXHIBITION_KEY, needUpdateExhibition);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void exhibitionsListItemClicked(Exhibition exh) {
        AppDelegate.getInstance().setExhibition(exh);
        // After a logout the exhibition is cleared, so the login form follows the choice.
        if (getIntent().getBooleanExtra(LOGIN_KEY, false)) {
            showFragment(new LoginFragment(), false);
        } else {
            showFragment(downloadDataFragment(false), false);
        }
    }

    @Override
    public void startRegistration() {
        showFragment(RegistrationFragment.newInstance(), true);
    }

    @Override
    public void loginFailed(int errorCode, String reasonPhrase) {
        Toast.makeText(this, reasonPhrase, Toast.LENGTH_LONG).show();
    }

    @Override
    public void loginSuccess(String response) {
        AppDelegate.getInstance().userLoggedIn(response);
        showFragment(downloadDataFragment(false), false);
    }

    @Override
    public void finishLoadData() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void registerInfoHasError(String error) {
        Fragment registration = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (registration instanceof RegistrationFragment) {
            ((RegistrationFragment) registration).setEnableSave(error == null);
        }
        if (error != null) {
            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
        }
    }
}
