/*
 * Lists Message objects in rows of messages_list_item, each showing sender, subject, date, a
 * favourite star and an avatar with a type icon. getView reuses recycled rows through a Holder
 * tag. Each holder owns one StarClickListener, and its position is rewritten on every bind so that
 * a click acts on the row's current message. Tapping the star asks the message to toggle its
 * favourite state. When the toggle succeeds, the model is passed to the OnFavoriteChangeListener
 * given at construction.
 */
package com.teldelor.demo.adapters.message;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldelor.demo.R;
import com.teldelor.demo.adapters.base.CustomArrayAdapter;
import com.teldelor.demo.interfaces.ChangeFavouriteListener;
import com.teldelor.demo.interfaces.OnFavoriteChangeListener;
import com.teldelor.demo.models.FavouritableModel;
import com.teldelor.demo.models.Message;
import com.teldelor.demo.tools.ColorManager;
import com.teldelor.demo.tools.DateTimeTools;
import com.teldelor.demo.ui.widget.FlipExternalImageView;

import java.util.ArrayList;

public class MessagesAdapter extends CustomArrayAdapter<Message> {
    private static final String TAG = "MessagesAdapter";
    private OnFavoriteChangeListener favoriteListener;
    /**
     * Localized fallback text, read once from resources, used for messages without a usable sender
     * name.
     */
    private final String emptySenderName;


    public MessagesAdapter(Context context, OnFavoriteChangeListener favoriteListener, ArrayList<Message> items) {
        super(context, 0, items);
        this.favoriteListener = favoriteListener;
        emptySenderName = context.getResources().getString(R.string.empty_sender_name);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the message ids, not the positions.
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Message message = getItem(position);
        Holder h;

        if (convertView == null) {

            h = new Holder();
            convertView = mInflater.inflate(
                    R.layout.messages_list_item, parent, false);
            h.sender_or_receiver = (TextView) convertView.findViewById(R.id.message_sender_or_receiver);
            h.title = (TextView) convertView.findViewById(R.id.message_title);
            h.date = (TextView) convertView.findViewById(R.id.message_date);
            h.star = (ImageView) convertView.findViewById(R.id.star_icon);
            h.incomeImage = convertView.findViewById(R.id.income_icon);
            h.image = (FlipExternalImageView) convertView.findViewById(R.id.image);
            // The tint is applied only when the row is inflated, so it stays fixed for the life of
            // that row view.
            h.image.setColor(ColorManager.getPrimaryTintColor());

            h.starClickListener = new StarClickListener();
            h.star.setOnClickListener(h.starClickListener);

            h.icon = (ImageView)convertView.findViewById(R.id.icon_type);

            convertView.setTag(h);

        } else
            h = (Holder) convertView.getTag();

        Log.d(TAG, "sender = " + message.correspondentName);
        // A null name, or one that begins with the text "null", is replaced by the fallback name.
        String sender = (message.correspondentName != null && !message.correspondentName.startsWith("null"))? message.correspondentName : emptySenderName;
        h.sender_or_receiver.setText(sender);

        h.title.setText(message.subject);
        h.date.setText(DateTimeTools.getDateFormat(message.timestamp, "dd.MM.yyyy"));

        setImageSource(h, message);

        // A recycled row carries the listener of whatever position it last showed, so the position
        // must be refreshed here before any click.
        h.starClickListener.pos = position;

        h.star.setSelected(message.isFavorite());

        return convertView;
    }

    @Override
    protected boolean checkValue(String string, Message value) {
        return false;
    }

    protected void setImageSource(Holder holder,Message message)
    {

                int size = (int)mContext.getResources().getDimension(R.dimen.list_item_image_height);
                // Admin correspondents linked to an exhibitor (exhibitorId above 0) show the
                // exhibitor image, sized to the list item height. getDimension returns pixels as a
                // float, and the cast truncates it. Every other message shows the visitor image
                // for its correspondent id, with the matching type icon.
                if (message.isCorrespondentAdmin && message.exhibitorId > 0)
                {

                    holder.image.setImageSource("exhibitor",message.exhibitorId,size,size,true);
                    holder.icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.exhibitor));
                }
                else
                {
                    holder.image.setImageSource("visitor",message.correspondentId,true);
                    holder.icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.visitor));
                }



    }

    private class StarClickListener implements View.OnClickListener {
        public int pos;

        @Override
        public void onClick(final View v) {
            final Message message = MessagesAdapter.this.getItem(pos);
            // While a favourite change is already in progress, the click is ignored.
            if (!message.progressUpdate) {
                message.changeFavoriteState(new ChangeFavouriteListener() {
                    @Override
                    public void didChangeFavouriteState(final FavouritableModel model, boolean success) {
                            // v is the star view itself, so its selected state follows the model
                            // after the request whether or not it succeeded. The external listener
                            // hears only of successful changes.
                            v.setSelected(model.isFavorite());
                            if (favoriteListener != null && success) {
                                favoriteListener.onFavoriteChange(model);
                            }
                    }
                });
            }
        }
    }

    static class Holder {

        TextView sender_or_receiver;
        TextView title;
        TextView date;
        ImageView star;
        View incomeImage;
        FlipExternalImageView image;
        ImageView icon;
        StarClickListener starClickListener;


    }
}
