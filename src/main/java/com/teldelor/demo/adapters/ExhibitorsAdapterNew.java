/*
 * Binds exhibitors to list rows that show the company name, a country and city line, hall and
 * stand, a cached image, and a favourite star with a progress spinner. getView builds a Holder
 * once per inflated row and keeps it in the row tag. Each bind then rewrites every field, so a
 * recycled row never keeps the previous exhibitor's data. The three filter setters keep category
 * and country mutually exclusive. setCategoryId and setCountry send their state to the inherited
 * filter as Gson-serialised JSON, not as plain text.
 */
package com.teldelor.demo.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teldelor.demo.R;
import com.teldelor.demo.adapters.base.CustomArrayAdapter;
import com.teldelor.demo.models.Exhibitor;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.ColorManager;
import com.teldelor.demo.ui.views.CacheableExternalImage;
import com.google.gson.Gson;

public class ExhibitorsAdapterNew extends CustomArrayAdapter<Exhibitor> {
    private static final String TAG = "ExhibitorsAdapter";
    /**
     * Free-text part of the filter; setCategoryId and setCountry clear it, while resetFiltered
     * reuses it.
     */
    private String filterString = "";
    private String country;
    private long categoryId;

    public ExhibitorsAdapterNew(Context context) {
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder = new Holder();
        View row;
        if (convertView == null) {
            row = mInflater.inflate(R.layout.exhibitor_list_item, parent, false);
            holder.name = row.findViewById(R.id.name);
            holder.locations = row.findViewById(R.id.locations);
            holder.stand = row.findViewById(R.id.stand);
            holder.star = row.findViewById(R.id.star_icon);
            holder.image = row.findViewById(R.id.image);
            holder.progressBar = row.findViewById(R.id.progressBar);
            // The spinner is tinted only when a row is inflated; recycled rows already carry the
            // tinted drawable.
            holder.progressBar.getIndeterminateDrawable().setColorFilter(ColorManager.getPrimaryTintColor(), PorterDuff.Mode.SRC_IN);
            // One listener per row: it gets the row's star and spinner here, and each bind below
            // swaps only its item.
            holder.starClickListener = new StarClickListener<>(holder.star, holder.progressBar);
            holder.starWrapper = row.findViewById(R.id.star_wrapper);
            // Login is checked only when a row is inflated, so a recycled row keeps the star area
            // shown or hidden as it was when it was created.
            if (AppDelegate.getInstance().isUserLoggedIn()) {
                holder.starWrapper.setOnClickListener(holder.starClickListener);
                holder.starWrapper.setVisibility(View.VISIBLE);
            } else {
                holder.starWrapper.setVisibility(View.GONE);
            }
            holder.name.setTextColor(ColorManager.getPrimaryTintColor());
            row.setTag(holder);
        } else {
            row = convertView;
            holder = (Holder) row.getTag();
        }

        Exhibitor item = getItem(position);

        // Empty fields are hidden with GONE so the remaining lines close up instead of leaving a
        // gap.
        if (TextUtils.isEmpty(item.companyname)) {
            holder.name.setVisibility(View.GONE);
        } else {
            holder.name.setText(item.companyname);
            holder.name.setVisibility(View.VISIBLE);
        }

        // Country and city are joined with a comma only when both are present: "France" and "Lyon"
        // give "France, Lyon", a lone city gives "Lyon", and with neither the line is hidden.
        String locationDescription = "";
        String countryName = item.countryname;
        String cityName = item.city;
        if (!TextUtils.isEmpty(countryName))
            locationDescription = countryName;
        if (!TextUtils.isEmpty(cityName)) {
            if (!locationDescription.isEmpty()) {
                locationDescription += ", ";
            }
            locationDescription += cityName;
        }

        if (locationDescription.isEmpty()) {
            holder.locations.setVisibility(View.GONE);
        } else {
            holder.locations.setVisibility(View.VISIBLE);
            holder.locations.setText(locationDescription);
        }

        // A hall title, when present, prefixes the stand: hall "Hall 2" and stand "B14" show as
        // "Hall 2 - B14". Without a stand title the line is hidden even if a hall is set.
        if (item.stand == null || TextUtils.isEmpty(item.stand.title)) {
            holder.stand.setVisibility(View.GONE);
        } else {
            String standName = item.stand.title;
            if (!TextUtils.isEmpty(item.stand.hallTitle))
                standName = item.stand.hallTitle +  " - " + standName;
            holder.stand.setText(standName);
            holder.stand.setVisibility(View.VISIBLE);
        }

        long exhibitorId = item.getId();
        holder.image.setImageSource("exhibitor", exhibitorId);

        // The star shows only when the signed-in user id differs from the exhibitor's account id
        // and no favourite change is pending. INVISIBLE rather than GONE keeps its space, so the
        // spinner can sit in its place.
        boolean isNoLoginOrUserAccount = (AppDelegate.getInstance().getUserId() != item.getAccountId());
        holder.star.setVisibility(isNoLoginOrUserAccount && !item.progressUpdate ? View.VISIBLE : View.INVISIBLE);
        holder.star.setSelected(item.isFavorite());
        holder.starClickListener.item = item;

        holder.progressBar.setVisibility(item.progressUpdate ? View.VISIBLE : View.INVISIBLE);
        // Disabling the wrapper while an update is pending stops a second tap from starting
        // another favourite change.
        holder.starWrapper.setEnabled(!item.progressUpdate);

        return row;
    }

    @Override
    protected boolean checkValue(String filter, Exhibitor value) {
        Log.d(TAG, "filter: " + filter);
        // A null exhibitor, company name or filter never matches; otherwise the test is a
        // case-insensitive substring match on the company name.
        if (value == null || value.companyname == null || filter == null) {
            return false;
        } else {
            return value.companyname.toLowerCase().contains(filter.toLowerCase());
        }
    }

    /**
     * Choosing a category clears the text and the country, then filters with the JSON of company,
     * country and category; setCountry uses the same shape.
     */
    public void setCategoryId(long aId) {
        filterString = "";
        country = null;
        categoryId = aId;
        FFilter filtText = new FFilter(filterString, country, categoryId);
        Gson gson = new Gson();
        getFilter().filter(gson.toJson(filtText));
    }

    public void setCountry(String code) {
        filterString = "";
        country = code;
        categoryId = 0;
        FFilter filtText = new FFilter(filterString, country, categoryId);
        Gson gson = new Gson();
        getFilter().filter(gson.toJson(filtText));
    }

    /**
     * Drops country and category but keeps the last text, and filters with it as a plain string
     * rather than JSON.
     */
    public void resetFiltered() {
        country = null;
        categoryId = 0;
        getFilter().filter(filterString);
    }

    static class Holder {
        TextView name;
        TextView locations;
        TextView stand;
        ImageView star;
        View starWrapper;
        CacheableExternalImage image;
        ProgressBar progressBar;
        StarClickListener<Exhibitor> starClickListener;
    }

    /**
     * Gson writes the public fields under the names company, country and category. With Gson's
     * default settings a null country is left out of the JSON.
     */
    private class FFilter {
        public String company;
        public String country;
        public long category;

        public FFilter(String company, String country, long category) {
            this.company = company;
            this.country = country;
            this.category = category;
        }
    }
}
