/*
 * Shows a fixed list of exhibitors in rows. Star taps go to its own listener, which calls the
 * model's favourite toggle and swaps the star for a spinner while the call runs. Each row's Holder
 * is made once at inflation and reused through the view tag. The listener keeps only the row's
 * current position and reads the exhibitor with getItem when tapped. Filtering uses plain text:
 * empty text lets a set country or category decide the match, any other text matches on company
 * name, and the setters keep country and category exclusive.
 */
package com.teldelor.demo.adapters;

import android.content.Context;
import android.content.res.Resources;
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
import com.teldelor.demo.interfaces.ChangeFavouriteListener;
import com.teldelor.demo.models.Exhibitor;
import com.teldelor.demo.models.FavouritableModel;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.ColorManager;
import com.teldelor.demo.ui.views.CacheableExternalImage;

import java.util.ArrayList;

public class NewExhibitorsAdapter extends CustomArrayAdapter<Exhibitor> {

    private static final String TAG = "ExhibitorsAdapter";
    /**
     * Read from dimension resources and truncated to whole pixels by the int cast.
     */
    private final int itemImageHeight;
    private final int itemImageWidth;
    private String filterString = "";
    private String country;
    private long categoryId;

    public NewExhibitorsAdapter(Context context, ArrayList<Exhibitor> objects) {
        super(context, 0, objects);
        Resources resources = context.getResources();
        itemImageHeight = (int) resources.getDimension(R.dimen.list_item_image_height);
        itemImageWidth = (int) resources.getDimension(R.dimen.list_item_image_width);
        // Makes the ArrayAdapter redraw by itself after add, insert, remove, clear and sort.
        setNotifyOnChange(true);
    }

    @Override
    public long getItemId(int position) {
        Exhibitor item = getItem(position);
        // Uses the exhibitor's own id, so the id stays with the item when filtering moves it to a
        // new position.
        return item.id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Holder holder = null;

        if (convertView == null) {
            holder = new Holder();
            convertView = mInflater.inflate(R.layout.exhibitor_list_item, parent, false);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.locations = (TextView) convertView.findViewById(R.id.locations);
            holder.stand = (TextView) convertView.findViewById(R.id.stand);
            holder.star = (ImageView) convertView.findViewById(R.id.star_icon);
            holder.image = convertView.findViewById(R.id.image);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
            holder.progressBar.getIndeterminateDrawable().setColorFilter(ColorManager.getPrimaryTintColor(), PorterDuff.Mode.SRC_IN);
            holder.starClickListener = new StarClickListener();
            // The click target is the wrapper; the listener later finds the star and spinner
            // inside it by id.
            View starWrapper = convertView.findViewById(R.id.star_wrapper);
            starWrapper.setOnClickListener(holder.starClickListener);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        Exhibitor item = getItem(position);

        holder.name.setText(item.companyname);
        holder.name.setVisibility(TextUtils.isEmpty(item.companyname) ? View.GONE : View.VISIBLE);

        String countryName = item.countryname;
        String cityName = item.city;

        String locationDescription = "";
        // Country comes first, then the city after a comma: "France" and "Lyon" give "France,
        // Lyon"; with neither set the line is hidden.
        if (countryName != null)
            locationDescription = countryName;
        if (cityName != null) {
            if(!locationDescription.isEmpty()) {
                locationDescription += ", ";
            }
            locationDescription += cityName;
        }
        holder.locations.setText(locationDescription);
        holder.locations.setVisibility(locationDescription.isEmpty() ? View.GONE : View.VISIBLE);

        if (item.stand != null) {
            holder.stand.setText(item.stand.title);
            // A stand with an empty title hides the line, and no hall is shown here.
            holder.stand.setVisibility(TextUtils.isEmpty(item.stand.title) ? View.GONE : View.VISIBLE);
        } else {
            holder.stand.setVisibility(View.GONE);
        }

        holder.image.setImageSource(item.getImageSourceType(), item.id);

        // The star shows only when no favourite change is pending, the exhibitor has a visitor,
        // and that visitor's id is not the signed-in user's id.
        boolean visible = !item.progressUpdate && item.visitor != null &&
                AppDelegate.getInstance().getUserId() != item.visitor.id;
        holder.star.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        holder.star.setSelected(item.isFavorite());
        // Updated on each bind so a recycled row's listener acts on the exhibitor the row now
        // shows.
        holder.starClickListener.pos = position;
        holder.progressBar.setVisibility(item.progressUpdate ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    @Override
    protected boolean checkValue(String filter, Exhibitor value) {
        // Example: with empty text and country "de", an exhibitor from "Germany" fails and one
        // from "Deutschland" matches, because the test is a case-insensitive substring. With no
        // text, country or category, the last line tests for an empty substring, so every
        // exhibitor with a company name passes.
        if (TextUtils.isEmpty(filter)) {
            if (!TextUtils.isEmpty(country)) {
                return value.countryname != null && value.countryname.toLowerCase().contains(country.toLowerCase());
            } else if (categoryId > 0) {
                return value.categoryId == categoryId;
            }
        }
        return value.companyname.toLowerCase().contains(filter.toLowerCase());
    }

    /**
     * Clears the text and the country, then refilters with an empty string so that checkValue
     * reaches the category test.
     */
    public void setCategoryId(long aId) {
        filterString = "";
        country = null;
        categoryId = aId;
        getFilter().filter(filterString);
        notifyDataSetChanged();
    }

    public void setCountry(String code) {
        filterString = "";
        country = code;
        categoryId = 0;
        getFilter().filter(filterString);
        notifyDataSetChanged();
    }

    /**
     * Keeps the last text; with empty text and no country or category, every exhibitor with a
     * company name passes.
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
        CacheableExternalImage image;
        ProgressBar progressBar;
        StarClickListener starClickListener;
    }

    private class StarClickListener implements View.OnClickListener {
        public int pos;

        @Override
        public void onClick(View v) {
            final Exhibitor exhibitor = getItem(pos);
            // While a change is pending, further taps on the same exhibitor are ignored.
            if (!exhibitor.progressUpdate) {
                final View star = v.findViewById(R.id.star_icon);
                final View progressBar = v.findViewById(R.id.progressBar);
                star.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                // The callback restores the star, hides the spinner and sets the star from the
                // model's favourite state, whether or not the change succeeded.
                exhibitor.changeFavoriteState(new ChangeFavouriteListener() {
                    @Override
                    public void didChangeFavouriteState(FavouritableModel model, boolean success) {
                        String msg = "exhibitor: " + model;
                        Log.d(TAG, msg);
                        star.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.INVISIBLE);
                        star.setSelected(model.isFavorite());
                    }
                });
            }
        }
    }

}
