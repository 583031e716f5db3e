/*
 * Lists favourite exhibitors with name, location, stand, image and a star that is always drawn
 * selected. Tapping the star area starts the model's changeFavoriteState. While that runs, the
 * star is hidden behind a progress bar. When the callback reports favorite as true, the exhibitor
 * is removed from this adapter. Each recycled row reuses its Holder and its single click listener,
 * which is pointed at the current position on every bind.
 */
package com.teldelor.demo.adapters.selectable;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teldelor.demo.R;
import com.teldelor.demo.adapters.base.CustomArrayAdapter;
import com.teldelor.demo.interfaces.ChangeFavouriteListener;
import com.teldelor.demo.models.Exhibitor;
import com.teldelor.demo.tools.ColorManager;
import com.teldelor.demo.ui.views.CacheableExternalImage;

import java.util.ArrayList;

public class MyFavoriteExhibitorsAdapter extends CustomArrayAdapter<Exhibitor>  {

    private static final String TAG = "MyFavoriteExhibitorsAdapter";
    /**
     * Caches one row's views and its click listener; stored as the row's tag.
     */
    static class Holder {
        TextView name;
        TextView stand;
        TextView locations;
        CacheableExternalImage image;
        ImageView star;
        ProgressBar progressBar;
        StarClickListener starClickListener;
    }

    public MyFavoriteExhibitorsAdapter(Context context, ArrayList<Exhibitor> exhibitors) {
        super(context, 0, exhibitors);
        setNotifyOnChange(true);
    }

    @Override
    public long getItemId(int position){
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Exhibitor exhibitor = getItem(position);

        int imageHeight = (int) mContext.getResources().getDimension(R.dimen.list_item_image_height);
        int imageWidth = (int) mContext.getResources().getDimension(R.dimen.list_item_image_width);

        Holder holder;
        if (convertView == null) {
            holder = new Holder();

            convertView = mInflater.inflate(R.layout.my_favorite_exhibitors_list_item, parent, false);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.locations = (TextView) convertView.findViewById(R.id.locations);
            holder.stand = (TextView) convertView.findViewById(R.id.stand);
            holder.image = (CacheableExternalImage) convertView.findViewById(R.id.image_view);
            holder.star = (ImageView) convertView.findViewById(R.id.star_icon);
            holder.starClickListener = new StarClickListener();
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
            holder.progressBar.getIndeterminateDrawable().setColorFilter(ColorManager.getPrimaryTintColor(), PorterDuff.Mode.SRC_IN);
            View starWrapper = convertView.findViewById(R.id.star_wrapper);
            starWrapper.setOnClickListener(holder.starClickListener);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.name.setText(exhibitor.companyname);
        // Joins whichever of country and city are non-null with a comma. Country A and city B give
        // "A, B", only city B gives "B", and neither gives an empty string, which hides the view.
        String location = "";
        if(exhibitor.countryname != null) {
            location = exhibitor.countryname;
        }
        if(exhibitor.city != null) {
            if(!location.isEmpty()) {
                location += ", ";
            }
            location += exhibitor.city;
        }
        holder.locations.setVisibility(location.isEmpty() ? View.GONE : View.VISIBLE);
        holder.locations.setText(location);
        // A stand with an empty or null title, or no stand at all, hides the stand view.
        if(exhibitor.stand != null){
            holder.stand.setText(exhibitor.stand.title);
            holder.stand.setVisibility(TextUtils.isEmpty(exhibitor.stand.title) ? View.GONE : View.VISIBLE);
        }else{
            holder.stand.setVisibility(View.GONE);
        }
        holder.image.setImageSource("exhibitor", exhibitor.id);
        holder.star.setSelected(true);

        // The listener reads the item at click time, so this must be refreshed on each bind or a
        // recycled row would act on its previous item.
        holder.starClickListener.pos = position;
        // progressUpdate swaps the star for the spinner, so a row rebound while a request is
        // pending still shows that state.
        holder.star.setVisibility(exhibitor.progressUpdate ? View.INVISIBLE : View.VISIBLE);
        holder.progressBar.setVisibility(exhibitor.progressUpdate ? View.VISIBLE : View.INVISIBLE);

        return convertView;
    }

    @Override
    protected boolean checkValue(String filter, Exhibitor value) {
        // Matches when the company name contains the filter, ignoring case: "Acme" matches "CM".
        // companyname must be non-null.
        return value.companyname.toLowerCase().contains(filter.toLowerCase());
    }

    private class StarClickListener implements View.OnClickListener {

        public int pos;

        @Override
        public void onClick(final View v) {
            Exhibitor model = getItem(pos);
            // Taps are ignored while the model's progressUpdate flag is set.
            if(!model.progressUpdate) {
                // v is the star wrapper, so these lookups search only its subtree; the layout must
                // keep the star and progress bar inside it.
                final ImageView star = (ImageView) v.findViewById(R.id.star_icon);
                final ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
                star.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);

                model.changeFavoriteState(new ChangeFavouriteListener<Exhibitor>() {
                    @Override
                    public void didChangeFavouriteState(Exhibitor model, boolean favorite) {
                        // When the callback reports favorite as true the item leaves this list; in
                        // either case the star comes back and the spinner is hidden.
                        if (favorite) {
                            MyFavoriteExhibitorsAdapter.this.remove(model);
                        }
                        star.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                });
            }
        }
    }
}
