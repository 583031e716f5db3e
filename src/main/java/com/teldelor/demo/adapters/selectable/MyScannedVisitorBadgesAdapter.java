/*
 * Shows scanned visitor badges with the scan time and date in separate labels, the visitor's name
 * and company, and a flip image tinted with the primary colour. Views are cached per row in a
 * Holder tag and refilled on each bind; filtering never reports a match.
 */
package com.teldelor.demo.adapters.selectable;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldelor.demo.R;
import com.teldelor.demo.adapters.base.CustomArrayAdapter;
import com.teldelor.demo.models.Visitor;
import com.teldelor.demo.models.VisitorBadge;
import com.teldelor.demo.tools.ColorManager;
import com.teldelor.demo.tools.DateTimeTools;
import com.teldelor.demo.ui.widget.FlipExternalImageView;

import java.util.ArrayList;

public class MyScannedVisitorBadgesAdapter extends CustomArrayAdapter<VisitorBadge> {

    private static final String TAG = "MyScannedVisitorBadgesAdapter";
    /**
     * d gives no leading zero on the day while MM keeps two digits, so the fifth of March shows as
     * 5.03 followed by the year.
     */
    private static final String DATE_FORMAT = "d.MM.yyyy";
    /**
     * In Java date patterns K is the 0–11 hour and a is the AM/PM marker, so 14:05 reads 2:05 PM
     * and 12:30 reads 0:30 PM.
     */
    private static final String TIME_FORMAT = "K:mm a";


    static class Holder {
        TextView name;
        TextView company;
        TextView timeLabel;
        TextView dateLabel;
        FlipExternalImageView image;
    }

    public MyScannedVisitorBadgesAdapter(Context context, ArrayList<VisitorBadge> visitors) {
        super(context, 0, visitors);
    }

    @Override
    public long getItemId(int position){
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VisitorBadge badge = getItem(position);
        Visitor visitor = badge.visitor;

        Holder holder;
        if (convertView == null) {
            holder = new Holder();

            convertView = mInflater.inflate(R.layout.my_scanned_visitors_list_item, parent, false);
            holder.name = (TextView) convertView.findViewById(R.id.visitor_name);
            holder.company = (TextView) convertView.findViewById(R.id.visitor_company);
            holder.timeLabel = (TextView) convertView.findViewById(R.id.time_label);
            holder.dateLabel = (TextView) convertView.findViewById(R.id.date_label);
            holder.image = (FlipExternalImageView) convertView.findViewById(R.id.image);
            holder.image.setColor(ColorManager.getPrimaryTintColor());
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // The same timestamp is formatted twice, once per label, with the two patterns above.
        holder.timeLabel.setText(DateTimeTools.getLocalDateFormat(badge.time, TIME_FORMAT));
        holder.dateLabel.setText(DateTimeTools.getLocalDateFormat(badge.time, DATE_FORMAT));
        holder.name.setText(visitor.title);
        holder.company.setText(visitor.companyname);
        holder.image.setImageSource("visitor", visitor.id, true);

        return convertView;
    }

    @Override
    protected boolean checkValue(String filter, VisitorBadge value) {
        // No badge matches any filter string.
        return false;
    }
}
