/*
 * Shows important messages in MessagesAdapter's row layout, adds an income marker that is selected
 * for incoming messages, and picks each avatar by whether the message has an exhibitor.
 */
package com.teldelor.demo.adapters.message;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.teldelor.demo.R;
import com.teldelor.demo.interfaces.OnFavoriteChangeListener;
import com.teldelor.demo.models.Message;

import java.util.ArrayList;

public class ImportantMessagesAdapter extends MessagesAdapter {
    public ImportantMessagesAdapter(Context context, OnFavoriteChangeListener favoriteListener, ArrayList<Message> messages) {
        super(context, favoriteListener, messages);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Builds the row through the parent class, then reuses the Holder it stored as the view
        // tag.
        View view = super.getView(position, convertView, parent);
        Holder holder = (Holder)view.getTag();
        Message model = getItem(position);
        holder.incomeImage.setVisibility(View.VISIBLE);
        holder.incomeImage.setSelected(model.incoming);
        return view;
    }

    @Override
    protected void setImageSource(Holder holder, Message message) {
        int imageSize = (int) mContext.getResources().getDimension(R.dimen.list_item_image_height);
        // An exhibitorId of zero loads the correspondent's visitor image; any other value,
        // negative ones included, loads the exhibitor's image.
        if (message.exhibitorId == 0) {
            holder.image.setImageSource("visitor", message.correspondentId, true);
        } else {
            holder.image.setImageSource("exhibitor", message.exhibitorId, true);
        }
    }
}
