/*
 * Shows one message whose id comes from the host activity's intent extra "id". onCreateView
 * compares the message's sender with the current user to choose the sent or inbox lookup and the
 * controls. For the user's own message, the double-button bar is hidden and the arrow starts a new
 * message. For a received message, the bar offers reply and mark or unmark as important. A
 * favourite toggle goes through Message.changeFavoriteState with this fragment as callback, and
 * didChangeFavouriteState broadcasts "db_updated" so the list tabs reload. The delete menu item
 * removes the message and leaves the screen.
 */
package com.teldelor.demo.fragments.messages;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldelor.demo.R;
import com.teldelor.demo.fragments.messages.enums.MessageTypes;
import com.teldelor.demo.interfaces.ChangeFavouriteListener;
import com.teldelor.demo.interfaces.WriteMessageButtonListener;
import com.teldelor.demo.models.Message;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.DBHelper;
import com.teldelor.demo.tools.DateTimeTools;
import com.teldelor.demo.tools.NotificationCenter;
import com.teldelor.demo.ui.views.CacheableExternalImage;
import com.teldelor.demo.ui.views.EPDoubleButtonLayout;

import java.util.Date;

public class ReadMessageFragment extends Fragment implements ChangeFavouriteListener<Message> {

    /**
     * Day-of-week name, two-digit day and full month name; onCreateView may append a year.
     */
    private static final String dateFormat = "EEEE, dd MMMM";
    /**
     * hh gives the hour on a 12-hour clock.
     */
    private static final String timeFormat = "hh:mm";

    Message                      message;
    /**
     * True when the current user sent the message; it selects both the database lookup and which
     * controls are shown.
     */
    boolean                      senderIsUser;
    TextView                     subjectTextView, userNameTextView, dateTextView, bodyTextView;
    EPDoubleButtonLayout         epDoubleButtonLayout;
    /**
     * Set from the host activity in onAttach and used by both the arrow and the reply click.
     */
    WriteMessageButtonListener   writeMessageButtonListener;
    ImageView                    arrowSendMessage;
    CacheableExternalImage       photoView;
    DBHelper                     dbHelper;
    /**
     * Created in onCreateOptionsMenu; onOptionsItemSelected matches clicks against its id.
     */
    private MenuItem             deleteView;


    public ReadMessageFragment() {
        senderIsUser = false;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_read_message, container, false);

        // When the extra is missing the id is 0, which then goes to both database lookups.
        long messageId = getActivity().getIntent().getLongExtra("id", 0);

        subjectTextView = (TextView) view.findViewById(R.id.read_message_subject);
        userNameTextView = (TextView) view.findViewById(R.id.user_name);
        dateTextView = (TextView) view.findViewById(R.id.read_message_date);
        bodyTextView = (TextView) view.findViewById(R.id.read_message_body);
        epDoubleButtonLayout = (EPDoubleButtonLayout) view.findViewById(R.id.buttons_layout);
        arrowSendMessage = (ImageView) view.findViewById(R.id.arrow_sent_message);
        photoView = (CacheableExternalImage) view.findViewById(R.id.user_image);


        dbHelper = AppDelegate.getInstance().dbHelper;

        // If the stored sender id equals the logged-in user id, the message is loaded as sent;
        // otherwise it is loaded as received.
        senderIsUser = dbHelper.getSenderIdByMessageId(messageId) == AppDelegate.getInstance().getUserId();



        if (senderIsUser) {
            message = dbHelper.obtainSentMessageById(messageId);
            epDoubleButtonLayout.setVisibility(View.GONE);
            arrowSendMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The arrow passes this message's id with the NewMessage type to the host
                    // activity.
                    writeMessageButtonListener.writeMessageButtonClicked(message.id,
                            MessageTypes.NewMessage.getValue());
                }
            });
        } else {
            message = dbHelper.obtainInboxMessageById(messageId);
            // INVISIBLE, unlike GONE, keeps the arrow's space in the layout.
            arrowSendMessage.setVisibility(View.INVISIBLE);
            epDoubleButtonLayout.setRButtonText(getString(R.string.reply));
            epDoubleButtonLayout.addIconRButton(getResources().getDrawable(R.drawable.arrow_reply));
            Log.d("message", String.valueOf(message.isFavorite()));
            // The initial button state follows the stored favourite flag; didChangeFavouriteState
            // repeats the same two branches after a toggle.
            if (message.isFavorite()) {
                epDoubleButtonLayout.addIconLButton(getResources().getDrawable(R.drawable.star_button));
                epDoubleButtonLayout.setLButtonText(getString(R.string.unmark_as_important));
            } else {
                epDoubleButtonLayout.addIconLButton(getResources().getDrawable(R.drawable.exhibitor_star));
                epDoubleButtonLayout.setLButtonText(getString(R.string.mark_as_important));
            }

            epDoubleButtonLayout.setOnClickListenerRButton
                    (new View.OnClickListener() {
                         @Override
                         public void onClick(View view) {
                            // Reply passes this message's id with the NewMessage type, the same
                            // call the arrow makes for sent messages.
                            writeMessageButtonListener.writeMessageButtonClicked(message.id,
                                MessageTypes.NewMessage.getValue());
                        }
                    });

            epDoubleButtonLayout.setOnClickListenerLButton
                    (new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Taps are ignored while the message's progressUpdate flag is set; the
                            // outcome arrives in didChangeFavouriteState.
                            if(!message.progressUpdate)
                                message.changeFavoriteState(ReadMessageFragment.this);
                        }
                    });
        }

        subjectTextView.setText(message.subject);

        userNameTextView.setText(message.correspondentName);
        int imageSize = (int)getResources().getDimension(R.dimen.list_item_image_size);

        // The photo is looked up under the "visitor" type by the correspondent's id.
        photoView.setImageSource("visitor", message.correspondentId, true);

        bodyTextView.setText(message.body);

        // Dividing the millisecond clock by 1000 gives seconds, the unit message.timestamp is
        // formatted with here.
        String nowYear = DateTimeTools.getDateFormat(new Date().getTime()/1000, "yyyy");
        String year = DateTimeTools.getDateFormat(message.timestamp, "yyyy");
        String addFormat = "";
        // Example: a message from an earlier year is formatted with "EEEE, dd MMMM yyyy 'at'
        // hh:mm", while one from the current year uses the same pattern without " yyyy".
        if(!nowYear.equals(year))
            addFormat = " yyyy";
        dateTextView.setText(DateTimeTools.getDateFormat(message.timestamp, dateFormat
                + addFormat +" 'at' " + timeFormat));
        // Needed so onCreateOptionsMenu runs and the delete item appears.
        setHasOptionsMenu(true);

        return view;
    }


    @Override
    public void didChangeFavouriteState(Message instance, boolean success) {
        // The broadcast goes out on any successful change, even after detach, so the list tabs
        // reload.
        if(success)
            NotificationCenter.sendLocalNotification("db_updated");
        // The button is redrawn from the message's current flag whether or not the change
        // succeeded, but only while the fragment is added, because getResources and getString need
        // an attached fragment.
        if(isAdded()) {
            if (instance.isFavorite()) {
                epDoubleButtonLayout.addIconLButton(getResources().getDrawable(R.drawable.star_button));
                epDoubleButtonLayout.setLButtonText(getString(R.string.unmark_as_important));
            } else {
                epDoubleButtonLayout.addIconLButton(getResources().getDrawable(R.drawable.exhibitor_star));
                epDoubleButtonLayout.setLButtonText(getString(R.string.mark_as_important));
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement WriteMessageButtonListener.
        writeMessageButtonListener = ((WriteMessageButtonListener) activity);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Fixed item id 1; onOptionsItemSelected compares against getItemId.
        deleteView = menu.add(0, 1, 0, "delete");
        deleteView.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        deleteView.setIcon(android.R.drawable.ic_menu_delete);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true only for delete; other items return false without reaching super.
        boolean catched = false;
        int id = item.getItemId();
        if (id == deleteView.getItemId()) {
            deleteMessage();
            catched = true;
        }
        return catched;
    }

    protected void deleteMessage() {
        // The message is deleted and then the screen is left, since there is nothing left to show.
        AppDelegate.getInstance().delMessage(message.id);
        getActivity().onBackPressed();
    }

}
