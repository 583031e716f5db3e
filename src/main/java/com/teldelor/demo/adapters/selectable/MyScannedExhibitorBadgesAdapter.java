/*
 * Shows scanned exhibitor badges as rows with the scan time, exhibitor name, country and city,
 * stand title and a flip image tinted with the primary colour. Views are found once per inflated
 * row and cached in a Holder tag. Every bind rewrites all of them from the badge and its
 * exhibitor. Filtering never reports a match.
 */
package com.teldelor.demo.adapters.selectable;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldelor.demo.R;
import com.teldelor.demo.adapters.base.CustomArrayAdapter;
import com.teldelor.demo.models.Exhibitor;
import com.teldelor.demo.models.ExhibitorBadge;
import com.teldelor.demo.tools.ColorManager;
import com.teldelor.demo.tools.DateTimeTools;
import com.teldelor.demo.ui.widget.FlipExternalImageView;

import java.util.ArrayList;

public class MyScannedExhibitorBadgesAdapter extends CustomArrayAdapter<ExhibitorBadge> {

    private static final String TAG = "MyFavoriteExhibitorsAdapter";
    /**
     * Date, then time on a second line. HH is a 24-hour clock, so a scan at
     * 14:05 shows "14:05".
     */
    private static final String dateFormat = "dd.MM.yyyy\nHH:mm";
    static class Holder {
        TextView name;
        TextView stand;
        TextView locations;
        TextView timeLabel;
        FlipExternalImageView image;
    }

    public MyScannedExhibitorBadgesAdapter(Context context, ArrayList<ExhibitorBadge> exhibitors) {
        super(context, 0, exhibitors);
    }

    @Override
    public long getItemId(int position){
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ExhibitorBadge exhibitorBadge = getItem(position);
        // Name, location, stand and image all come from the exhibitor linked to the badge, so it
        // must be present.
        Exhibitor exhibitor = exhibitorBadge.exhibitor;

        // Image size in pixels, read from dimension resources on every bind and passed to the
        // image loader.
        int imageHeight = (int) mContext.getResources().getDimension(R.dimen.list_item_image_height);
        int imageWidth = (int) mContext.getResources().getDimension(R.dimen.list_item_image_width);

        Holder holder;
        if (convertView == null) {
            holder = new Holder();

            convertView = mInflater.inflate(R.layout.my_scanned_exhibitors_list_item, parent, false);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.locations = (TextView) convertView.findViewById(R.id.locations);
            holder.stand = (TextView) convertView.findViewById(R.id.stand);
            holder.timeLabel = (TextView) convertView.findViewById(R.id.time_label);
            holder.image = (FlipExternalImageView) convertView.findViewById(R.id.image);
            // The tint is set once at inflation because it does not depend on the item.
            holder.image.setColor(ColorManager.getPrimaryTintColor());
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.timeLabel.setText(DateTimeTools.getDateFormat(exhibitorBadge.time, dateFormat));
        holder.name.setText(exhibitor.companyname);
        // Both parts are always joined with ", ", so country and city are expected to be set.
        holder.locations.setText(exhibitor.countryname + ", " + exhibitor.city);
        // exhibitor.stand must be non-null here.
        holder.stand.setText(exhibitor.stand.title);
        holder.image.setImageSource("exhibitor", exhibitor.id, imageWidth, imageHeight,false);

        return convertView;
    }

    @Override
    protected boolean checkValue(String filter, ExhibitorBadge value) {
        // Returns false for every filter and badge.
        return false;
    }
}
