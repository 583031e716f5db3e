/*
 * Binds each MessageInfo (a message together with a title and a count) to a row of
 * fragment_message_info_item. getView inflates a row only when no recycled view is given. It
 * caches the row's child views in a ViewHolder stored as the row's tag, then refills those views
 * from the item at the requested position.
 */
package com.teldelor.demo.adapters.message;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldelor.demo.R;
import com.teldelor.demo.models.MessageInfo;
import com.teldelor.demo.ui.views.CacheableExternalImage;

import java.util.ArrayList;

public class MessageInfoAdapter extends ArrayAdapter<MessageInfo> {

    /**
     * Kept as an Activity because getView needs its layout inflater.
     */
    private final Activity mContext;

    private ArrayList<MessageInfo> items;

    public MessageInfoAdapter(Activity context, int resource, ArrayList<MessageInfo> objects) {
        super(context, resource, objects);
        mContext = context;
        items = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder holder;
        if (rowView == null) {
            // The row is inflated without a parent, so layout parameters declared on the XML root
            // are not applied here.
            rowView = mContext.getLayoutInflater().inflate(R.layout.fragment_message_info_item,
                    null, true);
            holder = new ViewHolder();
            holder.visitor = (TextView) rowView.findViewById(R.id.name);
            holder.exhibitor = (TextView) rowView.findViewById(R.id.exhibitor);
            holder.subject = (TextView) rowView.findViewById(R.id.subject);
            holder.body = (TextView) rowView.findViewById(R.id.body);
            holder.date = (TextView) rowView.findViewById(R.id.date_label);
            holder.count = (TextView) rowView.findViewById(R.id.count);
            holder.star = (ImageView) rowView.findViewById(R.id.star_icon);
            holder.incoming = (ImageView) rowView.findViewById(R.id.incoming_image);
            holder.outgoing = (ImageView) rowView.findViewById(R.id.outging_image);
            holder.logoImage = (CacheableExternalImage) rowView.findViewById(R.id.logo_image);
            // Storing the holder as the tag lets recycled rows skip the findViewById lookups.
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        MessageInfo msgInfo = getItem(position);

        // A null correspondent name is shown as an empty string, so a recycled row never keeps the
        // previous row's text.
        holder.visitor.setText(msgInfo.message.correspondentName == null ? "" : msgInfo.message.correspondentName);
        if (msgInfo.message.exhibitorName != null) {
            // When the exhibitor and correspondent names are equal, the exhibitor line is blanked
            // but stays visible, so the name is not shown twice. A null exhibitor name hides the
            // view but keeps its space, because INVISIBLE is used rather than GONE.
            holder.exhibitor.setText(msgInfo.message.exhibitorName.equals(msgInfo.message.correspondentName) ? "" : msgInfo.message.exhibitorName);
            holder.exhibitor.setVisibility(View.VISIBLE);
        } else
            holder.exhibitor.setVisibility(View.INVISIBLE);

        holder.subject.setText(msgInfo.title);
        holder.body.setText(msgInfo.message.body);
        // A count above one marks a grouped entry: the number is shown and both direction arrows
        // are hidden. With a count of 0 or 1, the message's incoming flag makes exactly one of the
        // two arrows visible.
        if (msgInfo.count > 1) {
            holder.count.setText(String.valueOf(msgInfo.count));
            holder.count.setVisibility(View.VISIBLE);
            holder.incoming.setVisibility(View.INVISIBLE);
            holder.outgoing.setVisibility(View.INVISIBLE);
        } else {
            holder.count.setVisibility(View.INVISIBLE);
            holder.incoming.setVisibility(msgInfo.message.incoming ? View.VISIBLE : View.INVISIBLE);
            holder.outgoing.setVisibility(msgInfo.message.incoming ? View.INVISIBLE : View.VISIBLE);
        }
        holder.star.setSelected(msgInfo.message.isFavorite());

        // The avatar is always requested as a visitor image keyed by the correspondent id.
        holder.logoImage.setImageSource("visitor", msgInfo.message.correspondentId, true);

        return rowView;
    }

    static class ViewHolder {
        TextView visitor;
        TextView exhibitor;
        TextView subject;
        TextView body;
        TextView date;
        TextView count;
        ImageView star;
        ImageView incoming;
        ImageView outgoing;
        CacheableExternalImage logoImage;
    }

}
