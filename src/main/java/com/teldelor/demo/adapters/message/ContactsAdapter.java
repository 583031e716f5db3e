/*
 * Lists message correspondents, one row per MessageContact, with a title, an unread count badge,
 * the last message date and a preview of the last message. getView reuses rows through a Holder
 * tag and leaves the avatar and role icon to setImageSource. setImageSource picks the speaker,
 * exhibitor or visitor icon and, for exhibitor admins, loads the exhibitor's image instead of the
 * contact's. Filtering matches titles by case-insensitive prefix, and getItemById finds a loaded
 * contact by id.
 */
package com.teldelor.demo.adapters.message;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldelor.demo.R;
import com.teldelor.demo.adapters.base.CustomArrayAdapter;
import com.teldelor.demo.interfaces.OnFavoriteChangeListener;
import com.teldelor.demo.models.MessageContact;
import com.teldelor.demo.ui.views.CacheableExternalImage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ContactsAdapter extends CustomArrayAdapter<MessageContact> {
    private static final String TAG = "MessagesAdapter";
    private OnFavoriteChangeListener favoriteListener;
    private final String emptySenderName;

    public ContactsAdapter(Context context, OnFavoriteChangeListener favoriteListener, ArrayList<MessageContact> contacts) {
        super(context, 0, contacts);
        this.favoriteListener = favoriteListener;
        emptySenderName = context.getResources().getString(R.string.empty_sender_name);
    }

    @Override
    public long getItemId(int position) {
        MessageContact model = getItem(position);
        return model.id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = mInflater.inflate(R.layout.correspondent_list_item, parent, false);

            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.text = (TextView) convertView.findViewById(R.id.message_text);
            holder.date = (TextView) convertView.findViewById(R.id.message_date);
            holder.count = (TextView) convertView.findViewById(R.id.count);
            holder.countWrap = convertView.findViewById(R.id.count_wrap);
            holder.image = (CacheableExternalImage) convertView.findViewById(R.id.image);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon_type);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        MessageContact contact = getItem(position);

        holder.title.setText(contact.title);
        // The badge wrapper is hidden when the count is zero or below, but the count text is still
        // set on every bind.
        holder.countWrap.setVisibility(contact.countUnreaded > 0 ? View.VISIBLE : View.GONE);
        holder.count.setText(String.valueOf(contact.countUnreaded));

        // A new formatter is built for each row, with English locale and day/month/year order
        // whatever the device locale; lastTime must be a value DateFormat.format accepts, such as
        // a Date or a Number of milliseconds.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        holder.date.setText(dateFormat.format(contact.lastTime));

        // Messages sent by the user get a bold "You: " prefix and quotes, so text hi becomes You:
        // "hi"; the text is parsed as HTML too, so markup in it is rendered.
        Spanned string = Html.fromHtml(
                (contact.isFromMe ? "<b>You: </b>\"" : "") +
                        contact.text +
                        (contact.isFromMe ? "\"" : ""));
        holder.text.setText(string);
        setImageSource(holder, contact);

        return convertView;
    }

    @Override
    protected boolean checkValue(String query, MessageContact value) {
        // Titles must be non-null; the match is by prefix only, so "ann" matches "Anna Lee" but
        // not "Lee Anna".
        return value.title.toLowerCase().startsWith(query.toLowerCase());
    }

    private class StarClickListener implements View.OnClickListener {
        public int pos;

        @Override
        public void onClick(View v) {

        }
    }


    static class Holder {
        TextView title;
        TextView text;
        TextView date;
        TextView count;
        View countWrap;
        CacheableExternalImage image;
        ImageView icon;
    }

    protected void setImageSource(Holder holder, MessageContact messageContact) {
        int imageSize = (int) mContext.getResources().getDimension(R.dimen.list_item_image_height);
        String imageSource = "visitor";
        long id = messageContact.id;
        // The default fallback photo is set on every call so that a recycled row which showed an
        // admin's larger fallback is reset.
        holder.image.setNoPhotoResourceId(R.drawable.no_photo);
        // Speaker is checked first. An exhibitorId above zero gives the exhibitor icon, and only
        // admins also switch the image to the exhibitor's, keyed by exhibitorId with the larger
        // fallback; non-admin exhibitors keep the image keyed by their own id.
        if (messageContact.isSpeaker) {
            holder.icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.speaker));
        } else if (messageContact.exhibitorId > 0) {
            if (messageContact.isAdmin) {
                holder.image.setNoPhotoResourceId(R.drawable.no_photo_100);
                imageSource = "exhibitor";
                id = messageContact.exhibitorId;
            }
            holder.icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.exhibitor));
        } else {
            holder.icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.visitor));
        }

        holder.image.setImageSource(imageSource, id, true);
    }

    /**
     * Linear scan over the loaded items that returns the first contact with this id, or null when
     * none matches.
     */
    public MessageContact getItemById(long id) {
        MessageContact contact;
        for (int i=0; i < getCount(); i++) {
            contact = getItem(i);
            if (contact.id == id) return contact;
        }
        return null;
    }
}
