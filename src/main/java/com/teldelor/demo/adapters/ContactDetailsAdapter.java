/*
 * Lists contact details as title and content pairs. The content becomes clickable links when the
 * title matches the email, phone or website string resource. Rows are inflated once and their
 * views kept in a Holder tag, and the title colour is set only at inflation.
 */
package com.teldelor.demo.adapters;

import android.content.Context;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldelor.demo.R;
import com.teldelor.demo.tools.ColorManager;

import java.util.ArrayList;

public class ContactDetailsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Each pair holds the title in first and the shown text in second; the list is used as passed,
     * not copied.
     */
    private ArrayList<Pair<String, String>> contactDetails;

    public ContactDetailsAdapter(Context context, ArrayList<Pair<String, String>> contactDetails) {
        this.context = context;
        this.contactDetails = contactDetails;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return contactDetails.size();
    }

    @Override
    public Object getItem(int position) {
        return contactDetails.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the id carries no meaning for this list.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Pair<String, String> item = contactDetails.get(position);

        Holder holder = null;
        if(convertView == null) {
            holder = new Holder();

            convertView = inflater.inflate(R.layout.contact_details_list_item, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.title.setTextColor(ColorManager.getPrimaryTintColor());

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.title.setText((String)item.first);
        holder.content.setText((String) item.second);

        // Titles are compared with resource strings, so the match follows the app's current string
        // resources. An email link is added only when there is text, while phone and website
        // titles are linkified even when the content is empty.
        if (item.first.equals(context.getResources().getString(R.string.email)) && !TextUtils.isEmpty(item.second)) {
            Linkify.addLinks(holder.content, Linkify.EMAIL_ADDRESSES);
            holder.content.setLinksClickable(true);
        }

        if (item.first.equals(context.getResources().getString(R.string.phone))) {
            Linkify.addLinks(holder.content, Linkify.PHONE_NUMBERS);
            holder.content.setLinksClickable(true);
        }

        if (item.first.equals(context.getResources().getString(R.string.website))) {
            Linkify.addLinks(holder.content, Linkify.WEB_URLS);
            holder.content.setLinksClickable(true);
        }


        return convertView;
    }

    /**
     * Caches a row's two text views as the row's tag.
     */
    public class Holder {
        TextView title;
        TextView content;
    }
}
