/*
 * Loads the event's registration questionnaire from the server and builds it as radio or checkbox
 * sections inside a container. onCreateView calls updateEmptyText, which, while no error is
 * stored, requests the "regform" sections for the current exhibition. The reply is parsed on a
 * worker thread; error replies and built sections are posted back through a Handler. Taps on the
 * boxes update each section's selectedSet, which fillVisitorInfo later hands to the visitor
 * object. Any error is shown in a tappable text that retries, and each update is reported to a
 * host that implements OnResultInfoListener.
 */
package com.teldelor.demo.fragments.register;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.teldelor.demo.R;
import com.teldelor.demo.models.register.RegisterSection;
import com.teldelor.demo.models.register.RegisterSectionField;
import com.teldelor.demo.models.register.RegisterSectionType;
import com.teldelor.demo.models.register.RegisterVisitor;
import com.teldelor.demo.tools.ApiCommunicator;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.ColorManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class VisitorInfoRegisterFragment extends Fragment implements ApiCommunicator.ApiCommunicatorReceiver, View.OnClickListener {

    static private final String TAG = "VisitorInfoRegister";

    /**
     * Written on the worker thread in successReceive and read in the posted runnable; it stays
     * null until a reply is parsed, so fillVisitorInfo then adds no sections.
     */
    private List<RegisterSection> sectionList;
    /**
     * A null or empty value means no error; any other value is shown and blocks the request in
     * updateEmptyText.
     */
    private String errorPhrase;

    private OnResultInfoListener listener;

    private ProgressBar progressBar;
    private TextView emptyText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reg_visitor_info, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        progressBar.getIndeterminateDrawable().setColorFilter(ColorManager.getPrimaryTintColor(), PorterDuff.Mode.SRC_ATOP);
        emptyText = (TextView) view.findViewById(R.id.empty_text);
        // Calling this here with no error stored is what starts the first request for the
        // sections.
        updateEmptyText();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is kept only if the host context implements the interface; otherwise it
        // stays null and error updates are simply not reported.
        if (OnResultInfoListener.class.isInstance(context)) {
            listener = (OnResultInfoListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    void updateEmptyText() {
        // Reports every state change, including null when there is no error, so the host can
        // switch its save action on or off.
        if (listener != null) listener.registerInfoHasError(errorPhrase);
        // TextUtils.isEmpty treats null and "" alike, so both take the branch that hides the
        // message and sends the request again.
        if (!TextUtils.isEmpty(errorPhrase)) {
            emptyText.setText(errorPhrase);
            emptyText.setOnClickListener(this);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setText(R.string.reg_visitor_info_empty);
            emptyText.setOnClickListener(null);
            emptyText.setVisibility(View.GONE);
            requestInfoSections();
        }
    }

    private void requestInfoSections() {
        Map<String, String> params = new HashMap<>();
        params.put("event_id", Long.toString(AppDelegate.getInstance().getExhibition().id));
        // The tag "regform" is passed on to the receiver callbacks, and this fragment itself
        // receives the reply.
        ApiCommunicator.sharedInstance().receiveGet("regform", params, "regform", this);
    }

    /**
     * The visitor's old sections are replaced, not merged, and the added objects are the live
     * sections whose selectedSet the box listeners changed.
     */
    public void fillVisitorInfo(RegisterVisitor visitorInfo) {
        visitorInfo.sections.clear();
        if (sectionList != null) {
            visitorInfo.sections.addAll(sectionList);
        }
    }

    // Receiver
    @Override
    public void receiveResponse(final String response, String tag) {
        Log.d(TAG, response);
        // The Handler is created on the thread that delivers the response, so work posted from the
        // worker thread runs back on that thread's looper.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The reply is only peeked at here; a JSON array skips the error check and
                    // goes straight to section parsing.
                    Object json = new JSONTokener(response).nextValue();
                    if (json instanceof JSONObject) {
                        final JSONObject jsonResponse = new JSONObject(response);
                        // A missing "error" key yields -1000, which is not greater than -1000, so
                        // parsing continues; {"error":5} gives 5 and shows its error_message
                        // instead.
                        final int errorCode = (int) jsonResponse.optLong("error", -1000L);
                        if (errorCode > -1000) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(TAG, "after 1");
                                    setErrorPhrase(jsonResponse.optString("error_message", "Unknown error"));
                                }
                            });
                            return;
                        }
                    }
                    successReceive(response, handler);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();

        // The progress bar is hidden right away, before the worker thread has finished parsing.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void receiveError(int code, String reasonPhrase, String tag) {
        Log.e(TAG, "receiveError code: " + code + ", reasonPhrase: " + reasonPhrase);
        progressBar.setVisibility(View.GONE);
        setErrorPhrase(reasonPhrase);
    }

    @Override
    public void noInternetConnection(String tag) {
        Log.e(TAG, "noInternetConnection");
        progressBar.setVisibility(View.GONE);
        setErrorPhrase(getResources().getString(R.string.no_internet_connection));
    }

    private void successReceive(String response, Handler handler) {
        // Parsing runs on the worker thread, and only the view work is posted back.
        sectionList = RegisterSection.fromJson(response);
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "after 2");
                // A null or empty list shows the empty text with the default message set in
                // updateEmptyText.
                if (sectionList == null || sectionList.isEmpty()) {
                    showEmptyInfo();
                } else {
                    configureSections(sectionList);
                }
            }
        });
    }

    private void showEmptyInfo() {
        View v = getView();
        if (v != null) {
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    private void configureSections(List<RegisterSection> sectionList) {
        View v = getView();
        LinearLayout layout = null;
        if (v != null) {
            layout = (LinearLayout) v.findViewById(R.id.container);
        }
        if (layout != null) {

            LayoutInflater inflater = LayoutInflater.from(getActivity());
            for (RegisterSection section : sectionList) {
                // Radio and CheckBox are the only types given a layout here.
                int layoutId = 0;
                switch (section.type) {
                    case Radio:
                        layoutId = R.layout.register_section_radio;
                        break;
                    case CheckBox:
                        layoutId = R.layout.register_section_check;
                        break;
                }
                View sectionView = inflater.inflate(layoutId, layout, false);
                // A section with a null field list is neither filled nor added, so it does not
                // appear at all.
                if (sectionView != null && section.fields != null) {
                    ViewGroup viewGroup = (ViewGroup) sectionView.findViewById(R.id.section_fields_group);
                    // One listener is shared by all boxes of a section, so they all update the
                    // same selectedSet.
                    OnBoxClickListener listener = new OnBoxClickListener(section);
                    switch (section.type) {
                        case Radio:
                            for (RegisterSectionField field : section.fields) {
                                viewGroup.addView(radioFromField(field, listener));
                            }
                            break;
                        case CheckBox:
                            for (RegisterSectionField field : section.fields) {
                                viewGroup.addView(checkBoxFromField(field, listener));
                            }
                            break;
                    }
                    TextView textView = (TextView) sectionView.findViewById(R.id.section_name);
                    textView.setText(section.title);
                    layout.addView(sectionView);
                }
            }
        }
    }

    class OnBoxClickListener implements View.OnClickListener {
        final RegisterSection section;

        OnBoxClickListener(RegisterSection section) {
            this.section = section;
        }

        @Override
        public void onClick(View v) {
            // For radio sections the set is emptied first, so it holds only the latest tapped id.
            if (section.type == RegisterSectionType.Radio) {
                section.selectedSet.clear();
            }
            // Checkbox taps toggle the id, for example tapping ids 3, 7 and then 3 again leaves
            // {7}; the tag must be a Long, as set from field.id.
            if (section.type == RegisterSectionType.CheckBox && section.selectedSet.contains(v.getTag())) {
                section.selectedSet.remove(v.getTag());
            } else {
                section.selectedSet.add((Long) v.getTag());
            }
        }
    }

    private RadioButton radioFromField(RegisterSectionField field, OnBoxClickListener listener) {
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        RadioButton radioButton = new RadioButton(getActivity());
        radioButton.setText(field.name);
        radioButton.setLayoutParams(lparams);
        // The field id is stored as the tag, and the click listener reads it back as the value it
        // adds to or removes from selectedSet.
        radioButton.setTag(field.id);
        radioButton.setOnClickListener(listener);

        return radioButton;
    }

    private CheckBox checkBoxFromField(RegisterSectionField field, OnBoxClickListener listener) {
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        CheckBox checkBox = new CheckBox(getActivity());
        checkBox.setText(field.name);
        checkBox.setLayoutParams(lparams);
        checkBox.setTag(field.id);
        checkBox.setOnClickListener(listener);

        return checkBox;
    }

    @Override
    public void onClick(View v) {
        // Only the empty text is handled; tapping it while an error is shown retries the request.
        if (v == emptyText) {
            emptyText.setVisibility(View.GONE);
            // clearing the error also requests the sections again
            setErrorPhrase(null);
        }
    }

    /**
     * Every call refreshes the view and the host callback, and a null or empty text also starts a
     * new request.
     */
    public void setErrorPhrase(String text) {
        errorPhrase = text;
        updateEmptyText();
    }

    /**
     * Implemented by the host context; receives null when there is no error and the message text
     * otherwise.
     */
    public interface OnResultInfoListener {
        void registerInfoHasError(String error);
    }
}
