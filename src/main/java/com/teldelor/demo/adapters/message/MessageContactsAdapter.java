/*
 * Lists message contacts grouped under section headers, both kinds held in one list and told apart
 * by MessageContact.type. getViewTypeCount and getItemViewType let the list recycle header and
 * contact rows separately, and getView sends each item to createHeaderView or createContactView.
 * Contact rows reuse the visitor list layout with its star hidden, and take the role icon, image
 * source and fallback photo from the contact's speaker, exhibitor and admin fields. Filtering
 * matches any part of a title, ignoring case.
 */
package com.teldelor.demo.adapters.message;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldelor.demo.R;
import com.teldelor.demo.adapters.base.CustomArrayAdapter;
import com.teldelor.demo.models.MessageContact;
import com.teldelor.demo.ui.views.CacheableExternalImage;

public class MessageContactsAdapter extends CustomArrayAdapter<MessageContact> {

    private static final String TAG = "MessageContactsAdapter";

    public MessageContactsAdapter(Context context, int resource) {
        super(context, resource);
    }

    public MessageContactsAdapter(Context context) {
        super(context, 0);
    }


    @Override
    protected boolean checkValue(String query, MessageContact value) {
        // Substring match rather than prefix, so "lee" matches "Anna Lee"; every title, headers'
        // included, must be non-null.
        return value.title.toLowerCase().contains(query.toLowerCase());
    }

    @Override
    public int getViewTypeCount() {
        // ListView needs getItemViewType to return a value below this count, so every type must be
        // 0 or 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        MessageContact contact = getItem(position);
        // The type is used directly as the view type, so a row is only recycled into a view of the
        // same kind and each holder cast in the create methods gets the class it expects.
        return contact.type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageContact contact = getItem(position);
        // type 0 is a section header
        if (contact.type == 0)
             return createHeaderView(contact, convertView, parent);
        else return createContactView(contact, convertView, parent);
    }

    public View createHeaderView(MessageContact contact, View convertView, ViewGroup parent) {
        HeaderHolder holder;
        if (convertView == null) {
            holder = new HeaderHolder();
            convertView = mInflater.inflate(R.layout.contact_header, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.title);

            convertView.setTag(holder);
            // Done once at inflation, since header views are only ever recycled into header rows.
            convertView.setEnabled(false);
            convertView.setOnClickListener(null);
        } else {
            holder = (HeaderHolder)convertView.getTag();
        }
        holder.title.setText(contact.title);
        return convertView;
    }

    public View createContactView(MessageContact contact, View convertView, ViewGroup parent) {
        ItemHolder holder;
        if (convertView == null) {
            holder = new ItemHolder();
            convertView = mInflater.inflate(R.layout.visitors_list_item, parent, false);

            holder.title = (TextView) convertView.findViewById(R.id.visitor_name);
            holder.image = (CacheableExternalImage) convertView.findViewById(R.id.image_view);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon_type);
            // The type icon is shown and the star wrapper hidden once per inflated view, because
            // this shared layout is also used for visitor rows.
            holder.icon.setVisibility(View.VISIBLE);
            holder.companyName = (TextView) convertView.findViewById(R.id.visitor_company);

            View star = convertView.findViewById(R.id.star_wrapper);
            star.setVisibility(View.GONE);

            convertView.setTag(holder);
        } else {
            holder = (ItemHolder)convertView.getTag();
        }

        holder.title.setText(contact.title);

        holder.companyName.setVisibility(View.VISIBLE);
        holder.companyName.setText(contact.companyname);
        // A null or empty company name collapses the line; for admin exhibitors it is hidden below
        // whatever its value.
        holder.companyName.setVisibility(TextUtils.isEmpty(contact.companyname) ?  View.GONE : View.VISIBLE);

        String imageSource = "visitor";
        long id = contact.id;
        int icon = R.drawable.visitor;
        int noPhotoIcon = R.drawable.no_photo;

        // Speaker takes precedence. A non-admin exhibitor with id 12 and exhibitorId 5 gets the
        // exhibitor icon and visitor image 12; an admin gets exhibitor image 5, the larger
        // fallback and no company line.
        if (contact.isSpeaker) {
            icon = R.drawable.speaker;
        } else if (contact.exhibitorId > 0) {
            icon = R.drawable.exhibitor;
            if (contact.isAdmin) {
                holder.companyName.setVisibility(View.GONE);
                imageSource = "exhibitor";
                id = contact.exhibitorId;
                noPhotoIcon = R.drawable.no_photo_100;
            }
        }
        // Fallback and icon are set on every bind because a recycled row may carry another
        // contact's role.
        holder.image.setNoPhotoResourceId(noPhotoIcon);
        holder.icon.setImageDrawable(getContext().getResources().getDrawable(icon));
        holder.image.setImageSource(imageSource, id, true);

        return convertView;
    }

    static class HeaderHolder {
        TextView title;
    }

    static class ItemHolder {
        TextView title;
        TextView companyName;
        CacheableExternalImage image;
        ImageView icon;
    }
}
