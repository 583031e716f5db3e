/*
 * Renders a conversation as chat bubbles from a list of Message objects, reusing row views through
 * a Holder tag. Each row shows the body parsed as HTML and a timestamp: the today label plus HH:mm
 * for messages from the current day, a full date and time otherwise. Incoming messages get the
 * left bubble and start alignment, outgoing ones the right bubble and end alignment. Messages
 * whose id is not positive are drawn half transparent with a spinner.
 */
package com.teldelor.demo.adapters.message;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldelor.demo.R;
import com.teldelor.demo.adapters.base.CustomArrayAdapter;
import com.teldelor.demo.interfaces.OnFavoriteChangeListener;
import com.teldelor.demo.models.Message;
import com.teldelor.demo.tools.ColorManager;
import com.teldelor.demo.tools.DateTimeTools;

import java.util.ArrayList;
import java.util.Date;

public class ChatAdapter extends CustomArrayAdapter<Message> {
    private static final String TAG = "MessagesAdapter";
    private static final String SHORT_FORMAT = "HH:mm";
    private static final String LONG_FORMAT = "dd/MM/yyyy HH:mm";
    private OnFavoriteChangeListener favoriteListener;
    private final String emptySenderName;

    public ChatAdapter(Context context, OnFavoriteChangeListener favoriteListener, ArrayList<Message> messages) {
        super(context, 0, messages);
        this.favoriteListener = favoriteListener;
        emptySenderName = context.getResources().getString(R.string.empty_sender_name);
    }

    @Override
    public long getItemId(int position) {
        Message model = getItem(position);
        // Row ids are the messages' own ids rather than their positions.
        return model.id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Message message = getItem(position);
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = mInflater.inflate(R.layout.chat_list_item, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.chat_message);
            holder.time = (TextView) convertView.findViewById(R.id.chat_time);
            holder.container = (LinearLayout) convertView.findViewById(R.id.chat_message_container);
            holder.bodyWrapper = (RelativeLayout) convertView.findViewById(R.id.body_wrap);
            holder.progress = (ProgressBar) convertView.findViewById(R.id.progress_bar);
            // The spinner tint is applied once per inflated view; SRC_ATOP keeps the drawable's
            // shape and paints it in the primary tint colour.
            holder.progress.getIndeterminateDrawable().setColorFilter
                (ColorManager.getPrimaryTintColor(), PorterDuff.Mode.SRC_ATOP);
            convertView.setTag(holder);
        } else {
            holder = (Holder)convertView.getTag();
        }

        // Bodies are parsed as HTML, so markup in a message is rendered and entities are decoded.
        holder.text.setText(Html.fromHtml(message.body));
        holder.text.setBackgroundResource(
                message.incoming ? R.drawable.bubble_l : R.drawable.bubble_r
        );
        Date now = new Date();
        // The current day is detected by comparing both times formatted with the pattern ddMMyyyy,
        // so the time of day is ignored.
        if (DateTimeTools.getDateFormat(now.getTime(), "ddMMyyyy")
                .equals(DateTimeTools.getDateFormat(message.timestamp, "ddMMyyyy"))) {
            // A message from today reads like "<today label>, 14:05"; older ones use dd/MM/yyyy
            // HH:mm.
            String t = getContext().getString(R.string.today) + ", " +
                    DateTimeTools.getLocalDateFormat(message.timestamp, SHORT_FORMAT);
            holder.time.setText(t);
        } else {
            holder.time.setText(
                    DateTimeTools.getLocalDateFormat(message.timestamp, LONG_FORMAT)
            );
        }
        // The container and the body wrapper get the same gravity so that the bubble and its time
        // sit on the same side.
        holder.container.setGravity(
                message.incoming ? Gravity.START : Gravity.END);
        holder.bodyWrapper.setGravity(
                message.incoming ? Gravity.START : Gravity.END);

        // Messages without a server id are still being sent
        if (message.id > 0) {
            holder.progress.setVisibility(View.GONE);
            // Progress and alpha are set on every bind because a recycled view may still be faded
            // from an unsent message.
            holder.container.setAlpha(1.f);
        } else {
            holder.progress.setVisibility(View.VISIBLE);
            holder.container.setAlpha(.5f);
        }

        return convertView;
    }

    @Override
    protected boolean checkValue(String query, Message value) {
        return false;
    }

    static class Holder {
        TextView text;
        TextView time;
        LinearLayout container;
        RelativeLayout bodyWrapper;
        ProgressBar progress;
    }
}
