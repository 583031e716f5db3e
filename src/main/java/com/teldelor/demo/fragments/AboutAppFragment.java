/*
 * Shows an About screen. onCreateView inflates the layout, caches its views in fields, then wires
 * click handlers for rating the app in the store, a show/hide feedback form and sharing a store
 * link, and it fills in the version label. The click listeners read the fields set in initViews,
 * so initViews must run before the set* methods. An analytics event is sent each time the fragment
 * object is constructed, and setRetainInstance keeps that object across configuration changes.
 */
package com.teldelor.demo.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldelor.demo.R;
import com.teldelor.demo.analytic.AnalyticPage;
import com.teldelor.demo.analytic.AnalyticService;

public class AboutAppFragment extends Fragment{

    /**
     * Because the instance is retained, the platform does not rebuild it on rotation, so a
     * rotation alone sends no further analytics event.
     */
    public AboutAppFragment() {
        AnalyticService.sendAnalytics(AnalyticPage.AboutApp);
    }

    private View rateApp;
    private View sendFeedBack;
    private View tellFriend;
    private EditText subject,message;
    private LinearLayout feedBackLayout;
    /**
     * True after a tap on the feedback row opened the form; the next tap on that row hides the
     * form and the keyboard instead.
     */
    boolean openMessage=false;
    private ImageView image;
    private Button sendMessageButton;
    private TextView versionText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes the menu items already added to the shared options menu by this point, so no
        // options show from them while this fragment contributes the menu.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_app, container, false);
        initViews(view);
        setRateApp();
        setSendFeedBack();
        setTellFriend();
        setVersion();
        return view;
    }

    private void initViews(View view) {
        sendFeedBack=view.findViewById(R.id.about_app_send_feedback);
        tellFriend=view.findViewById(R.id.about_app_tell_friend);
        rateApp=view.findViewById(R.id.about_app_rate_app);
        image=(ImageView) view.findViewById(R.id.about_app_image);
        sendMessageButton=(Button)view.findViewById(R.id.about_app_send_message_button);
        subject=(EditText)view.findViewById(R.id.about_app_send_feedback_subject);
        message=(EditText)view.findViewById(R.id.about_app_send_feedback_message);
        feedBackLayout=(LinearLayout)view.findViewById(R.id.feed_back_layout);
        versionText=(TextView)view.findViewById(R.id.version);
    }

    private void setImage() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        Drawable myDrawable = getResources().getDrawable(R.drawable.about);
        // The cast requires R.drawable.about to load as a BitmapDrawable; any other drawable type
        // throws ClassCastException here.
        Bitmap srcBitmap = ((BitmapDrawable)myDrawable).getBitmap();

        display.getSize(size);
        int width = size.x;

        // Scales to the full screen width: for a 1080 px wide display and a 540x720 bitmap, dstH =
        // 720 * 1080 / 540 = 1440. Multiplying before dividing keeps integer precision.
        int srcW, srcH, dstH;
        srcW = srcBitmap.getWidth();
        srcH = srcBitmap.getHeight();
        // keep the aspect ratio while fitting the screen width
        dstH = srcH * width / srcW;
        image.setImageBitmap(Bitmap.createScaledBitmap(srcBitmap, width, dstH, false));
    }

    private void setRateApp() {
        rateApp.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("market://details?id=" + getActivity().getApplicationContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                // The view intent starts only when some activity can handle the market: URI, which
                // avoids ActivityNotFoundException on devices with no store app; otherwise the tap
                // does nothing.
                if (getActivity().getPackageManager()
                        .queryIntentActivities(goToMarket, 0).size() > 0) {
                    startActivity(goToMarket);
                }
            }
        });
    }

    private void setSendFeedBack() {
        sendFeedBack.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                if(openMessage){
                    hideFeedbackFields();
                    // The keyboard is hidden with the tapped view's window token, which belongs to
                    // the same window as the text fields.
                    hideKeyboard(v);
                    openMessage=false;
                }else{
                    showFeedbackFields();
                    openMessage=true;
                }

            }
        });

        sendMessageButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Both subject and message must be non-empty; otherwise only a toast is shown, and
                // the form stays open with its text.
                if(message.getText().toString().equals("")||subject.getText().toString().equals("")){
                    Toast toast = Toast.makeText(getActivity(),"Message cant be empty",Toast.LENGTH_SHORT);
                    toast.show();
                }else{
                    // On success the fields are cleared before the form is hidden, so reopening
                    // the form starts blank.
                    subject.setText("");
                    message.setText("");
                    Toast toast = Toast.makeText(getActivity(),"Message sent",Toast.LENGTH_SHORT);
                    toast.show();
                    hideFeedbackFields();
                    hideKeyboard(v);

                }
            }
        });
    }

    private void setTellFriend() {
        tellFriend.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "try ExpoDEMO, available on the google play store:\n" +
                        "https://play.google.com/store/apps/details?id="+
                        getActivity().getApplicationContext().getPackageName();
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                // createChooser shows the app picker on every tap rather than a remembered default
                // share target; the body embeds this app's package name in the store link.
                startActivity(Intent.createChooser(sharingIntent, "Share using"));
            }
        });
    }

    private void setVersion() {
        versionText.setText("0.1.0.13");
    }

    private void showFeedbackFields() {
        feedBackLayout.setVisibility(View.VISIBLE);
    }

    private void hideFeedbackFields() {
        feedBackLayout.setVisibility(View.GONE);
    }

    private void hideKeyboard(View v) {
        // With flags 0, hideSoftInputFromWindow hides the keyboard regardless of how it was shown.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
