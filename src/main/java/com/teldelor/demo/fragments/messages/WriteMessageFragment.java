/*
 * Lets the user write a message and send it. onCreateView finds the views. onViewCreated then
 * calls configureView, which reads the intent extras "id" and "type" and sets the receiver in one
 * of two ways. It is either fixed from a stored message, visitor or speaker, or picked from a
 * contact list that dbHelper loads into queryListener and textWatcher filters as the user types.
 * The shared receiverID, set there or by a contact click, is read by onSendMessage when the send
 * menu item is tapped. The result comes back through the ApiCommunicatorReceiver callbacks, which
 * show toasts, start synchronization and go back.
 */
package com.teldelor.demo.fragments.messages;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.teldelor.demo.R;
import com.teldelor.demo.adapters.message.MessageContactsAdapter;
import com.teldelor.demo.fragments.messages.enums.MessageTypes;
import com.teldelor.demo.interfaces.db.OnFinishQueryCollectionListener;
import com.teldelor.demo.models.Message;
import com.teldelor.demo.models.MessageContact;
import com.teldelor.demo.models.Speaker;
import com.teldelor.demo.models.Visitor;
import com.teldelor.demo.synchronization.SynchronizationService;
import com.teldelor.demo.tools.ApiCommunicator;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.DBHelper;
import com.teldelor.demo.ui.views.CacheableExternalImage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Map;

/**
 * It is a fragment for writing new messages
 */

public class WriteMessageFragment extends Fragment implements ApiCommunicator.ApiCommunicatorReceiver {

    /**
     * View references bound in onCreateView; they are null until then, so configureView must not
     * run earlier.
     */
    EditText bodyEditText, subjectEditText;
    MenuItem sendMessage;
    TextView receiverTextView;
    AppDelegate appDelegate;
    ImageView cancel;
    LinearLayout messageContentLayout;
    CacheableExternalImage userPhoto;
    ListView contactList;
    EditText receiverEditText;

    // the id passed in the intent (a message, speaker or visitor id, depending on the type)
    long id;
    // the id of the type of message ( i.e. Reply, NewMessage)
    MessageTypes idType;
    // it is an id of receiver
    long receiverID;

    /**
     * Taken from the AppDelegate singleton in configureView and used for every local lookup of
     * messages, visitors, speakers and contacts.
     */
    DBHelper dbHelper;

    /**
     * Receives the contact list queried by getMessagesList. If the list has no adapter yet, a
     * fresh adapter replaces the one made in configureView. Results are appended with addAll, so a
     * second callback adds to the same adapter rather than replacing its rows.
     */
    final OnFinishQueryCollectionListener<MessageContact> queryListener = new OnFinishQueryCollectionListener<MessageContact>() {

        @Override
        public void onSuccessCollectionQuery(Collection<MessageContact> result) {
            if (contactList.getAdapter() == null) {
                messageContactsEAdapter = new MessageContactsAdapter(getActivity());
            }

            messageContactsEAdapter.addAll(result);
            contactList.setAdapter(messageContactsEAdapter);
        }
    };

    /**
     * Backs the contact ListView; the text watcher filters it and the item click listener reads
     * from it, so it must exist before either fires.
     */
    private MessageContactsAdapter messageContactsEAdapter;

    private static final String TAG = "WriteMessageFragment";

    /**
     * Attached only in contact-picking mode; each edit of the receiver field filters the contacts
     * by the full current text.
     */
    final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Only the after-change hook acts, so filtering sees the finished text of each edit.
        @Override
        public void afterTextChanged(Editable s) {
            messageContactsEAdapter.getFilter().filter(s);
        }
    };

    public WriteMessageFragment() {
    } // Required empty public constructor

    /**
     * Runs after onCreateView, so the views configureView touches already exist; setHasOptionsMenu
     * makes the send item appear.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        configureView();
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_write_message, container, false);

        // initializing UI components
        receiverTextView = (TextView) view.findViewById(R.id.retrieve_message_receiver_name);
        bodyEditText = (EditText) view.findViewById(R.id.retrieve_message_body);
        subjectEditText = (EditText) view.findViewById(R.id.retrieve_message_subject);

        contactList = (ListView) view.findViewById(R.id.contact_list);
        receiverEditText = (EditText) view.findViewById(R.id.retrieve_message_receiver_edit_text);

        messageContentLayout = (LinearLayout) view.findViewById(R.id.message_content_layout);
        userPhoto = (CacheableExternalImage) view.findViewById(R.id.user_image);

        cancel = (ImageView) view.findViewById(R.id.cancel);
        return view;
    }

    /**
     * It allows to configure this screen
     */
    private void configureView() {
        // A missing "id" extra gives 0, which the switch below treats as "no message to reply to"
        // for NewMessage and as no reply target for Reply.
        id = getActivity().getIntent().getLongExtra("id", 0);
        // The "type" extra is used as an ordinal, e.g. 2 selects the third declared MessageTypes
        // constant; a value outside the enum's range throws.
        idType = MessageTypes.values()[getActivity().getIntent().getIntExtra("type", 0)];

        appDelegate = AppDelegate.getInstance();
        dbHelper = appDelegate.dbHelper;

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to contact-picking mode: shows the search field and list, and hides the
                // chosen receiver, photo and message fields.
                userPhoto.setVisibility(View.INVISIBLE);
                cancel.setVisibility(View.INVISIBLE);
                receiverEditText.setVisibility(View.VISIBLE);
                receiverTextView.setVisibility(View.INVISIBLE);
                messageContentLayout.setVisibility(View.INVISIBLE);
                contactList.setVisibility(View.VISIBLE);
            }
        });

        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The reverse of the cancel handler: hides the picker and shows the chosen
                // receiver with the message fields.
                userPhoto.setVisibility(View.VISIBLE);
                cancel.setVisibility(View.VISIBLE);
                receiverEditText.setVisibility(View.INVISIBLE);
                receiverTextView.setVisibility(View.VISIBLE);
                messageContentLayout.setVisibility(View.VISIBLE);
                contactList.setVisibility(View.INVISIBLE);

                MessageContact contact = messageContactsEAdapter.getItem(position);

                receiverTextView.setText(contact.title);
                receiverID = contact.id;

                // Admin contacts linked to an exhibitor (exhibitorId > 0) show the exhibitor image
                // with the no_photo_100 placeholder; all others show a visitor image keyed by the
                // contact id.
                if (contact.isAdmin && contact.exhibitorId > 0) {

                    userPhoto.setNoPhotoResourceId(R.drawable.no_photo_100);
                    userPhoto.setImageSource("exhibitor", contact.exhibitorId, true);
                } else {
                    userPhoto.setNoPhotoResourceId(R.drawable.no_photo);
                    userPhoto.setImageSource("visitor", receiverID, true);
                }
            }
        });

        messageContactsEAdapter = new MessageContactsAdapter(getActivity());

        switch (idType) {
            case NewMessage:
                // With id 0 the user picks a receiver from the contact list. With any other id the
                // screen is prefilled from that message, e.g. subject "Hello" becomes "Re: Hello".
                if (id == 0) {
                    userPhoto.setVisibility(View.GONE);
                    messageContentLayout.setVisibility(View.GONE);
                    receiverTextView.setVisibility(View.GONE);
                    receiverEditText.setVisibility(View.VISIBLE);
                    contactList.setVisibility(View.VISIBLE);

                    dbHelper.getMessagesList(id, AppDelegate.getInstance().getUserId(), queryListener);
                    receiverEditText.addTextChangedListener(textWatcher);
                } else {

                    Message message;

                    // If the current user sent the stored message it is read from the sent
                    // messages, otherwise from the inbox; either way correspondentId is the other
                    // party.
                    if (dbHelper.getSenderIdByMessageId(id) == appDelegate.getUserId()) {
                        message = dbHelper.obtainSentMessageById(id);
                    } else {
                        message = dbHelper.obtainInboxMessageById(id);
                    }

                    subjectEditText.setText("Re: " + message.subject);
                    receiverTextView.setText(message.correspondentName);
                    receiverID = message.correspondentId;

                    userPhoto.setImageSource("visitor", receiverID, true);
                    userPhoto.setVisibility(View.VISIBLE);
                }
                break;
            case Reply:
                // With id 0 or below nothing is set, so receiverID keeps its current value.
                if (id > 0) {
                    Message message;

                    if (dbHelper.getSenderIdByMessageId(id) == appDelegate.getUserId()) {
                        message = dbHelper.obtainSentMessageById(id);
                    } else {
                        message = dbHelper.obtainInboxMessageById(id);
                    }

                    receiverID = message.correspondentId;

                    userPhoto.setVisibility(View.VISIBLE);

                    // The shown name comes from the local visitor record, not the message; with no
                    // record the name is empty and the photo is requested for id 0.
                    Visitor visitor = dbHelper.obtainVisitorWithIdFromDb(receiverID);

                    if (visitor != null) {
                        receiverTextView.setText(visitor.title);
                        userPhoto.setImageSource("visitor", visitor.id, true);
                    } else {
                        receiverTextView.setText("");
                        userPhoto.setImageSource("visitor", 0, true);
                    }
                }
                break;
            case ToVisitor:
                // Here the intent id is the visitor id itself and becomes the receiver directly;
                // the photo uses that id even when no local visitor record is found.
                receiverID = id;
                userPhoto.setVisibility(View.VISIBLE);
                Visitor vis = dbHelper.obtainVisitorWithIdFromDb(id);
                if (vis != null) {
                    receiverTextView.setText(vis.title);

                    userPhoto.setImageSource("visitor", vis.id, true);
                } else {
                    receiverTextView.setText("");
                    userPhoto.setImageSource("visitor", id, true);
                }
                break;
            case ToExhibitor:
                // Same picking mode as a new message, but the intent id is passed to
                // getMessagesList instead of 0.
                userPhoto.setVisibility(View.GONE);
                messageContentLayout.setVisibility(View.GONE);
                receiverTextView.setVisibility(View.GONE);
                receiverEditText.setVisibility(View.VISIBLE);
                contactList.setVisibility(View.VISIBLE);

                dbHelper.getMessagesList(id, AppDelegate.getInstance().getUserId(), queryListener);
                receiverEditText.addTextChangedListener(textWatcher);
                break;
            case ToSpeaker:
                userPhoto.setVisibility(View.VISIBLE);
                // The speaker must exist locally, because its fields are read without a null
                // check. The receiver is the speaker's accountId, while the photo is keyed by the
                // speaker id.
                Speaker spk = dbHelper.obtainSpeakerById(id);
                receiverID = spk.accountId;
                receiverTextView.setText(spk.title);
                userPhoto.setImageSource("speaker", spk.id, true);
                break;
        }
    }

    @Override
    public void receiveResponse(String response, String tag) {
        // The response can arrive after the fragment is detached, so the toast and back navigation
        // run only while it is added; synchronization is started either way, first, as going back
        // detaches the fragment from its context.
        SynchronizationService.runSynchronizeNow(getContext());

        if (isAdded()) {
            Toast.makeText(getActivity(), getString(R.string.message_has_been_sent), Toast.LENGTH_SHORT).show();
            getActivity().onBackPressed();
        }
    }

    @Override
    public void receiveError(int code, String reason, String tag) {
        // A 401 is handed to AppDelegate with no toast; other codes show a toast only while the
        // fragment is added.
        if (code == 401) {
            AppDelegate.getInstance().didReceivedUnauthorizedStatus();
        } else {
            if (isAdded())
                Toast.makeText(getActivity(), R.string.message_hasnt_sent, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void noInternetConnection(String tag) {
        // Guarded by isAdded because the callback can arrive after the fragment has left its
        // activity.
        if (isAdded())
            Toast.makeText(getActivity(), R.string.toast_nointernet, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // getChildCount covers only the rows currently laid out, not every contact in the adapter.
        int count = contactList.getChildCount();

        for (int i = 0; i < count; i++) {

            View v = contactList.getChildAt(i);

            // Each visible row is checked for its image view, and a row without one is logged.
            CacheableExternalImage img = (CacheableExternalImage) v.findViewById(R.id.image_view);

            if (img == null) {
                Log.e(TAG, "Error imgeview is null");
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Item id 1 with title "send"; onOptionsItemSelected matches taps against this item's id.
        sendMessage = menu.add(Menu.NONE, 1, Menu.NONE, "send");
        sendMessage.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        sendMessage.setIcon(android.R.drawable.ic_menu_send);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The superclass result is returned whether or not a send was started.
        if (id == sendMessage.getItemId()) {
            onSendMessage();
        }

        return super.onOptionsItemSelected(item);
    }

    private void onSendMessage() {
        // Checks run in order: body, then subject, then self-send, and only the first failure is
        // shown. Comparison is against "" exactly, so text made only of spaces passes.
        if (bodyEditText.getText().toString().equals("")) {
            Toast.makeText(getActivity(), getString(R.string.message_cant_be_empty), Toast.LENGTH_SHORT).show();
        } else if (subjectEditText.getText().toString().equals("")) {
            Toast.makeText(getActivity(), getString(R.string.subject_cant_be_empty), Toast.LENGTH_SHORT).show();
        } else if (appDelegate.getUserId() == receiverID) {
            Toast.makeText(getActivity(), getString(R.string.send_message_send_to_self), Toast.LENGTH_SHORT).show();
        } else {
            // Starts from the default user parameters and adds "to", "title" and "message". Title
            // and message are URL-encoded, e.g. "Hi there" becomes "Hi+there". If encoding throws,
            // the exception is logged and that key is left out.
            Map<String, String> params = AppDelegate.getInstance().defaultUserRequestParams();
            params.put("to", String.valueOf(receiverID));

            try {
                params.put("title", URLEncoder.encode(subjectEditText.getText().toString(), "UTF-8"));
            } catch (UnsupportedEncodingException e1) {
                Crashlytics.logException(e1);
            }

            try {
                params.put("message", URLEncoder.encode(bodyEditText.getText().toString(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                Crashlytics.logException(e);
            }

            // Passes this fragment as the receiver and "sendMessage" as the tag, so the outcome
            // arrives through receiveResponse, receiveError or noInternetConnection.
            ApiCommunicator.sharedInstance().receivePost("",
                                                         "sendmessage",
                                                         null,
                                                         params,
                                                         "sendMessage",
                                                         this);
        }

    }
}
