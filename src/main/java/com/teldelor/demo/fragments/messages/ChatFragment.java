/*
 * Shows one conversation between the signed-in user and a single correspondent, whose id comes
 * from the fragment arguments. Messages arrive from an asynchronous database query that replaces
 * the adapter contents, jumps to the first unread incoming message and marks what is on screen as
 * read after a one-second delay. Sending puts a message with a negative local id into the list at
 * once and passes this fragment as the receiver of the server reply, which is matched back to that
 * message by its id and stored. Pull-to-refresh and each attach start a synchronization, and a
 * "db_updated" broadcast triggers a reload.
 */
package com.teldelor.demo.fragments.messages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldelor.demo.R;
import com.teldelor.demo.adapters.message.ChatAdapter;
import com.teldelor.demo.interfaces.OnFavoriteChangeListener;
import com.teldelor.demo.interfaces.db.OnFinishQueryCollectionListener;
import com.teldelor.demo.models.FavouritableModel;
import com.teldelor.demo.models.Message;
import com.teldelor.demo.synchronization.SynchronizationService;
import com.teldelor.demo.tools.ApiCommunicator;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.NotificationCenter;
import com.teldelor.demo.ui.widget.ListFragmentSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collection;

public class ChatFragment extends ListFragment implements
        SwipeRefreshLayout.OnRefreshListener,
        OnFavoriteChangeListener,
        ApiCommunicator.ApiCommunicatorReceiver, AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener {
    public static final String TAG = "ChatFragment";
    /**
     * Bundle key that newInstance writes and onCreate reads; both must use this same constant.
     */
    private static final String ARG_CORRESPONDENT = "com.teldelor.chat.correspondent";
    /**
     * Created empty in createAdapter, but handed to the ListView only when the first conversation
     * query returns.
     */
    protected ChatAdapter baseAdapter;
    /**
     * Stays 0 when the fragment was built without arguments rather than through newInstance.
     */
    private long mCorrespondentId;

    private TextView emptyView;
    private EditText messageTextEdit;
    private Button sendBtn;

    /**
     * Source of local ids for unsent messages: each send takes the current value and then
     * decrements it, so the first send gets -1 and the second -2. receiveResponse relies on these
     * ids being negative.
     */
    private long lastMessageId = -1;
    /**
     * Bound to the looper of the thread that constructs the fragment; setMessageReaded is its only
     * user and clears its queue to debounce read marking.
     */
    private Handler mHandler = new Handler();
    /**
     * Assigned in onCreateView; the query callback and refreshListItems dereference it, so both
     * must run after the view exists.
     */
    protected ListFragmentSwipeRefreshLayout swipeRefreshLayout;

    /**
     * The id goes into the arguments bundle, which the framework restores when it recreates the
     * fragment.
     */
    public static ChatFragment newInstance(long corrId) {
        ChatFragment fragment = new ChatFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_CORRESPONDENT, corrId);
        fragment.setArguments(args);
        return fragment;
    }

    public ChatFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCorrespondentId = getArguments().getLong(ARG_CORRESPONDENT);
        }
    }

    protected void createAdapter() {
        baseAdapter = new ChatAdapter(getActivity(), this, new ArrayList<Message>());

        // The adapter object must exist before this call because the query callback fills and
        // attaches it.
        updateItems();
    }

    /**
     * Reloads the whole conversation; the callback can fire after the view is gone, so it checks
     * first and does nothing in that case.
     */
    private void updateItems() {
        AppDelegate.getInstance().dbHelper.getConversation(AppDelegate.getInstance().getUserId(), mCorrespondentId, new OnFinishQueryCollectionListener<Message>() {
            @Override
            public void onSuccessCollectionQuery(Collection<Message> list) {
                if (getView() == null) return;
                // Attaches the adapter on the first result only; later reloads reuse the same
                // adapter and just replace its items.
                if (getListAdapter() == null) setListAdapter(baseAdapter);
                updateAllItems(list);
                // Ends the spinner that refreshListItems turned on, whichever event caused this
                // reload.
                if (swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);

                // Finds the first message that is incoming and unread. For example, if items 0 to
                // 5 are read and item 6 is an unread incoming message, the selection becomes 6;
                // with none found, the scroll position is left alone.
                int selectionPosition = -1;
                for (int i = 0 ; i < baseAdapter.getCount() ; i++) {
                    Message msg = baseAdapter.getItem(i);
                    if (!msg.isReaded() && msg.incoming) {
                        selectionPosition = i;
                        break;
                    }
                }
                if (selectionPosition > -1) {
                    getListView().setSelection(selectionPosition);
                    // Posted so the visible range is read after the list has laid out the new
                    // selection, then passed to the same read marking used when scrolling stops.
                    getListView().post(new Runnable() {
                        @Override
                        public void run() {
                            if (getView() == null) return;
                            int firstVisibleRow = getListView().getFirstVisiblePosition();
                            int lastVisibleRow = getListView().getLastVisiblePosition();
                            setMessageReaded(firstVisibleRow, lastVisibleRow);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Registration uses the host context, which super.onAttach makes available; onDetach
        // undoes it on that same context.
        NotificationCenter.registerReceiver(getContext(), mDBUpdatedReceiver, "db_updated");
        // A synchronization starts every time the fragment attaches, not only on pull-to-refresh.
        SynchronizationService.runSynchronizeNow(getContext());
    }

    @Override
    public void onDetach() {
        super.onDetach();

        getContext().unregisterReceiver(mDBUpdatedReceiver);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs here because onCreateView has already built the ListView and the activity is
        // available.
        createAdapter();

        if (savedInstanceState != null) {
            Log.d(TAG, "trying to restore listview state..");
            // Restore previous state (including selected item index and scroll position)
            int index = savedInstanceState.getInt("index list", 0);
            // These keys must match the ones written in onSaveInstanceState; a missing key falls
            // back to the top of the list.
            int top = savedInstanceState.getInt("top list", 0);
            getListView().setSelectionFromTop(index, top);
        }

        // Hands the ListView created by ListFragment to the refresh layout that wraps it.
        swipeRefreshLayout.listView = getListView();

        getListView().setEmptyView(emptyView);
        getListView().setDivider(null);
        getListView().setDividerHeight(0);
        // Together with stacking from the bottom, the list fills upward like a chat, and each
        // added message scrolls it to the end.
        getListView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        getListView().setStackFromBottom(true);
        getListView().setOnScrollListener(this);
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        getListView().setOnItemLongClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The standard ListFragment content is nested inside the refresh layout taken from
        // fragment_chat.
        View listContent = super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_chat, container, false);

        swipeRefreshLayout = (ListFragmentSwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.addView(listContent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        swipeRefreshLayout.setOnRefreshListener(this);

        emptyView = new TextView(getActivity());
        emptyView.setText("No data presented");

        messageTextEdit = (EditText) view.findViewById(R.id.message_text_edit);
        messageTextEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // sendBtn is assigned further down, but this watcher only fires on later edits, by
                // the time it is set. An empty field disables sending.
                sendBtn.setEnabled(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        sendBtn = (Button)view.findViewById(R.id.send_btn);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });

        // Asks for a callback to build the options menu; this class does not add any menu items of
        // its own.
        setHasOptionsMenu(true);

        return view;
    }

    private void sendMessage() {
        String textMessage = messageTextEdit.getText().toString();
        // Empty input sends nothing and shows a toast instead.
        if (!TextUtils.isEmpty(textMessage)) {
            messageTextEdit.setEnabled(false);
            sendBtn.setEnabled(false);
            // The local id keeps this message identifiable until the server reply arrives.
            Message message = new Message(lastMessageId--, mCorrespondentId, textMessage);
            message.sendToServer(this);
            // Shown immediately, before the server answers; receiveResponse later fills in the
            // server's data on this same object.
            baseAdapter.add(message);
            messageTextEdit.setEnabled(true);
            // Clearing the text fires the watcher with length 0, which leaves the send button
            // disabled until the user types again.
            messageTextEdit.setText("");
        } else {
            // The isAdded check prevents calls to getActivity and getString after the fragment has
            // left its activity.
            if (isAdded())
                Toast.makeText(getActivity(), getString(R.string.message_cant_be_empty), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Empty list text
        getListView().setEmptyView(noItems(getResources().getString(R.string.widget_empty)));
    }

    @Override
    public void onRefresh() {
        Log.d(TAG, "Refreshing: start +++++++++++++++++++++");
        refreshListItems();
    }

    private void refreshListItems() {
        // The spinner stays on until the next completed conversation query turns it off.
        swipeRefreshLayout.setRefreshing(true);
        SynchronizationService.runSynchronizeNow(getContext());
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Save selected item index and its position
        int index = getListView().getFirstVisiblePosition();
        outState.putInt("index list", index);
        View v = getListView().getChildAt(0);
        // Stores the first row's offset from the list padding so the position restores to the
        // pixel. For example, a row top of -30 with padding 0 gives -30, and
        // setSelectionFromTop(index, -30) shows that row partly scrolled off again.
        outState.putInt("top list", (v == null) ? 0 : (v.getTop() - getListView().getPaddingTop()));

        super.onSaveInstanceState(outState);
    }

    // Empty list view
    private TextView noItems(String resourceStr) {
        // Built hidden and added to the list's parent; ListView.setEmptyView then switches its
        // visibility as the adapter empties or fills.
        TextView emptyView;
        emptyView = new TextView(getActivity());
        emptyView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView.setTextColor(getResources().getColor(R.color.dark_gray));
        emptyView.setText(resourceStr);
        emptyView.setTextSize(12);
        emptyView.setVisibility(View.GONE);
        emptyView.setGravity(Gravity.CENTER);
        ((ViewGroup) getListView().getParent()).addView(emptyView);
        return emptyView;
    }

    /**
     * Change notifications are off during clear and back on for addAll, so the list is told about
     * one change instead of two.
     */
    protected void updateAllItems(Collection<Message> items) {
        baseAdapter.setNotifyOnChange(false);
        baseAdapter.clear();
        baseAdapter.setNotifyOnChange(true);
        baseAdapter.addAll(items);
    }

    @Override
    public void onFavoriteChange(FavouritableModel model) {
    }

    @Override
    public void receiveResponse(String result, String tag) {
        Log.d(TAG, result);
        // The tag is the prefix followed by the local id, e.g.
        // "com.teldelor.chat.message.new-3" parses to -3. If parsing fails, messageId stays 0
        // and the response is ignored.
        if (tag.startsWith("com.teldelor.chat.message.new")) {
            long messageId = 0;
            try {
                messageId = Long.parseLong(tag.substring("com.teldelor.chat.message.new".length()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // Only negative ids, which belong to locally created messages, are handled; a positive
            // id from a tag is ignored as well.
            if (messageId < 0) {
                // handle local message (server assign new id for new message)
                Message msg = null;
                // Linear search of the adapter for the local message with this id.
                for (int i = 0 ; i < baseAdapter.getCount() ; i++) {
                    Message tempMsg = baseAdapter.getItem(i);
                    if (tempMsg.id == messageId) {
                        msg = tempMsg;
                        break;
                    }
                }
                // The message is missing when a reload has replaced the adapter items since
                // sending; in that case it is built from the reply alone.
                if (msg == null) {
                    msg = Message.fromJson(result);
                } else {
                    // An empty reply keeps the local fields as they are.
                    if (!TextUtils.isEmpty(result))
                        msg.updateFromJson(result);
                    baseAdapter.notifyDataSetChanged();
                }
                // The message is stored in both cases, and listeners such as the contact list are
                // told that user data changed.
                msg.updateDB();
                NotificationCenter.sendLocalNotification("users_data_updated");
            }
        }
    }

    @Override
    public void receiveError(int error, String message, String tag) {
        Log.d(TAG, "receiveError: "+error+", "+message);
        // Status 401 is handed to the app-wide unauthorized handling; any other error shows a
        // toast, and the message stays in the list.
        if (error==401) {
            AppDelegate.getInstance().didReceivedUnauthorizedStatus();
        } else {
            // message at the position not sended
            if (isAdded())
                Toast.makeText(getActivity(), R.string.message_hasnt_sent, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void noInternetConnection(String tag) {
        if (isAdded())
            Toast.makeText(getActivity(), R.string.toast_nointernet, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reloads only when the delivering context is this fragment's current activity.
     */
    private BroadcastReceiver mDBUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "mDBUpdatedReceiver: receive notification from: " + context + ", intent: " + intent);
            if (context == getActivity())
                updateItems();
        }
    };

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Read marking runs only when the list comes to rest, not on every scroll frame.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            int firstVisibleRow = getListView().getFirstVisiblePosition();
            int lastVisibleRow = getListView().getLastVisiblePosition();
            setMessageReaded(firstVisibleRow, lastVisibleRow);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

    /**
     * Debounced: clearing the handler cancels any pending run, so several scroll stops within a
     * second lead to a single pass, one second after the last call. The bounds are checked when
     * the pass runs because a reload may change the adapter during the delay.
     */
    private void setMessageReaded(final int firstIndex, final int lastIndex) {
        Log.d(TAG, "setMessageReaded: "+firstIndex+"-"+lastIndex);
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Out-of-range indexes are skipped.
                if (firstIndex >= 0 &&
                        firstIndex < baseAdapter.getCount() &&
                        lastIndex >= firstIndex &&
                        lastIndex < baseAdapter.getCount()){
                    int counter = 0;
                    for (int i = firstIndex ; i <= lastIndex ; i++) {
                        Message msg = baseAdapter.getItem(i);
                        if (!msg.isReaded() && msg.incoming) {
                            Log.d(TAG, "set readed msg: " + msg);
                            msg.setReaded(true);
                            counter++;
                        }
                    }
                    // A single broadcast is sent per pass, and only when at least one message was
                    // changed.
                    if (counter > 0)
                        NotificationCenter.sendLocalNotification("users_data_updated");
                }
            }
        }, 1000);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final Message message = baseAdapter.getItem(position);
        String text = message.body.substring(0, Math.min(100, message.body.length())) + ((message.body.length() > 100) ? "..." : "");
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.message_delete)
                .setMessage(Html.fromHtml(message.body))
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes the message, removes this same instance from the adapter, and
                        // then tells listeners the data changed.
                        message.delete();
                        baseAdapter.remove(message);
                        dialog.dismiss();
                        NotificationCenter.sendLocalNotification("users_data_updated");
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.create().show();
        // Returning true consumes the long press, so no normal item click follows.
        return true;
    }
}
