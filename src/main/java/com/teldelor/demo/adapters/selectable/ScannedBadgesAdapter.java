/*
 * Shows scanned badges as list rows, each giving the scanned person's details and when the badge
 * was scanned. getView reuses row views through a Holder kept in the view tag, so each bind must
 * reset every field and visibility it sets, because a recycled row still shows the previous
 * badge's state. The two formatters are created once per adapter and shared by all rows.
 */
package com.teldelor.demo.adapters.selectable;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldelor.demo.R;
import com.teldelor.demo.adapters.base.CustomArrayAdapter;
import com.teldelor.demo.models.Badge;
import com.teldelor.demo.models.Person;
import com.teldelor.demo.tools.DateTimeTools;
import com.teldelor.demo.ui.views.CacheableExternalImage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.joda.time.DateTime;

public class ScannedBadgesAdapter extends CustomArrayAdapter<Badge> {
    private static final String TAG = "ScannedBadgesAdapter";

    private static final String TIME_FORMAT = "K:mm a";
    private static final String DATE_FORMAT = "dd.MM.yyyy";

    /**
     * "K" gives the hour as 0 to 11 with AM/PM, so half past noon shows as "0:30 PM".
     */
    SimpleDateFormat timeFormatter = new SimpleDateFormat(TIME_FORMAT, DateTimeTools.getLocale());
    SimpleDateFormat dateFormatter = new SimpleDateFormat(DATE_FORMAT, DateTimeTools.getLocale());

    public ScannedBadgesAdapter(Context context, ArrayList<Badge> objects) {
        super(context, 0, objects);
    }

    /**
     * Uses the badge's own id as the row id rather than its position in the list.
     */
    @Override
    public long getItemId(int position) {
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Badge scannedBadge = getItem(position);
        Person p = scannedBadge.person;

        Holder holder;
        // Looking up child views only when a new row is inflated saves findViewById calls on
        // recycled rows, which take their holder from the tag instead.
        if (null == convertView) {
            holder = new Holder();
            convertView = mInflater.inflate(R.layout.scanned_badge_list_item, parent, false);
            holder.image = (CacheableExternalImage) convertView.findViewById(R.id.image);
            holder.personIcon = (ImageView) convertView.findViewById(R.id.person_icon);
            holder.name = (TextView) convertView.findViewById(R.id.title);
            holder.position = (TextView) convertView.findViewById(R.id.position);
            holder.company = (TextView) convertView.findViewById(R.id.company);
            holder.location = (TextView) convertView.findViewById(R.id.location);
            holder.timeLabel = (TextView) convertView.findViewById(R.id.time_label);
            holder.dateLabel = (TextView) convertView.findViewById(R.id.date_label);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // The badge time is in seconds and Joda expects milliseconds: 1500 s becomes 1500000 ms.
        // The date is then converted to the default time zone, so the labels show local wall-clock
        // time.
        Date date = new DateTime(scannedBadge.time * 1000L).toLocalDateTime().toDate();

        holder.timeLabel.setText(timeFormatter.format(date));
        holder.dateLabel.setText(dateFormatter.format(date));

        // Each text line is hidden when its value is null or empty, so empty fields leave no blank
        // gap in the row.
        holder.name.setText(p.title);
        holder.name.setVisibility(TextUtils.isEmpty(p.title) ? View.GONE : View.VISIBLE);

        holder.company.setText(p.companyname);
        holder.company.setVisibility(TextUtils.isEmpty(p.companyname) ? View.GONE : View.VISIBLE);

        holder.image.setImageSource(p.getImageSourceType(), p.id);

        holder.position.setText(p.position);
        holder.position.setVisibility(TextUtils.isEmpty(p.position) ? View.GONE : View.VISIBLE);
        // The icon is made visible again on every bind because the default branch below may have
        // hidden it on a recycled row.
        holder.personIcon.setVisibility(View.VISIBLE);

        // Exhibitors and team members share one icon.
        switch (p.personState) {
            case Speaker:
                holder.personIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.speaker));
                break;
            case Exhibitor:
            case TeamMember:
                holder.personIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.exhibitor));
                break;
            case Visitor:
                holder.personIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.visitor));
                break;
            // For any other state both the icon and the position line are hidden, overriding the
            // position visibility set above; this is why the switch must come after it.
            default:
                holder.personIcon.setVisibility(View.GONE);
                holder.position.setVisibility(View.GONE);
                break;
        }

        holder.location.setText(p.location);
        holder.location.setVisibility(!TextUtils.isEmpty(p.location) ? View.VISIBLE : View.GONE);

        return convertView;
    }

    @Override
    protected boolean checkValue(String searchWord, Badge item) {
        return false;
    }

    /**
     * View references cached per row view, stored as the row's tag.
     */
    static class Holder {
        CacheableExternalImage image;
        ImageView personIcon;
        TextView name;
        TextView position;
        TextView company;
        TextView location;

        TextView timeLabel;
        TextView dateLabel;
    }
}
