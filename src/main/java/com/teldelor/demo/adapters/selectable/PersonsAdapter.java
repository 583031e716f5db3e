/*
 * Generic adapter for any Person subtype that shows image, name, position, company, location and a
 * favourite star. Each inflated row gets a StarClickListener built around its star and tinted
 * progress bar and given the adapter's current ChangeFavouriteListener. The star area is clickable
 * only if a user was logged in when the row was inflated. On every bind the listener's item is set
 * to the row's person, empty text fields are hidden, and the star and spinner swap according to
 * progressUpdate.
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
import com.teldelor.demo.adapters.StarClickListener;
import com.teldelor.demo.adapters.base.CustomArrayAdapter;
import com.teldelor.demo.interfaces.ChangeFavouriteListener;
import com.teldelor.demo.models.Person;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.ColorManager;
import com.teldelor.demo.ui.views.CacheableExternalImage;

import java.util.ArrayList;

public class PersonsAdapter<T extends Person> extends CustomArrayAdapter<T> {

    private static final String TAG = "PersonsAdapter";
    private ChangeFavouriteListener listener;

    /**
     * Starts with no favourite listener; setChangeFavoriteListener can add one for rows inflated
     * afterwards.
     */
    public PersonsAdapter(Context context, ArrayList<T> persons) {
        this(context, persons, null);
    }

    public PersonsAdapter(Context context, ArrayList<T> persons, ChangeFavouriteListener<T> listener) {
        super(context, 0, persons);

        this.listener = listener;

        setNotifyOnChange(true);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();

            convertView = mInflater.inflate(R.layout.visitors_list_item, viewGroup, false);
            holder.image = (CacheableExternalImage) convertView.findViewById(R.id.image_view);
            holder.name = (TextView) convertView.findViewById(R.id.visitor_name);
            holder.position = (TextView) convertView.findViewById(R.id.position);
            holder.company = (TextView) convertView.findViewById(R.id.visitor_company);
            // Bind decides the final visibility from the data; this only sets the starting state.
            holder.company.setVisibility(View.VISIBLE);
            holder.location = (TextView) convertView.findViewById(R.id.location);
            holder.star = (ImageView) convertView.findViewById(R.id.star_icon);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
            holder.progressBar.getIndeterminateDrawable().setColorFilter(ColorManager.getPrimaryTintColor(), PorterDuff.Mode.SRC_IN);
            holder.starClickListener = new StarClickListener(holder.star, holder.progressBar);
            holder.starClickListener.listener = listener;
            View starWrapper = convertView.findViewById(R.id.star_wrapper);

            // Checked once per inflated row; recycled rows keep this choice.
            if(AppDelegate.getInstance().isUserLoggedIn()){
                starWrapper.setOnClickListener(holder.starClickListener);
                starWrapper.setVisibility(View.VISIBLE);
            }else{
                starWrapper.setVisibility(View.GONE);
            }

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        T person = getItem(position);


        holder.name.setText(person.title);
        // Each text field is hidden when its value is null or empty, so no blank lines are left in
        // the row.
        holder.name.setVisibility(TextUtils.isEmpty(person.title) ? View.GONE : View.VISIBLE);
        holder.position.setVisibility(TextUtils.isEmpty(person.position) ? View.GONE : View.VISIBLE);
        holder.position.setText(person.position);
        holder.company.setText(person.companyname);
        holder.company.setVisibility(TextUtils.isEmpty(person.companyname) ? View.GONE : View.VISIBLE);
        holder.location.setText(person.location);
        holder.location.setVisibility(TextUtils.isEmpty(person.location) ? View.GONE : View.VISIBLE);
        holder.star.setSelected(person.isFavorite());
        // A request in progress shows the spinner in place of the star.
        holder.star.setVisibility(person.progressUpdate ? View.INVISIBLE : View.VISIBLE);
        holder.progressBar.setVisibility(person.progressUpdate ? View.VISIBLE : View.INVISIBLE);
        // Pointing the row's listener at the current person keeps taps on recycled rows acting on
        // the right item.
        holder.starClickListener.item = person;
        // The image category is taken from the person itself rather than fixed here.
        holder.image.setImageSource(person.getImageSourceType(), person.id, true);

        return convertView;
    }

    @Override
    protected boolean checkValue(String filter, T value) {
        // Case-insensitive substring match on the title; title must be non-null.
        return value.title.toLowerCase().contains(filter.toLowerCase());
    }

    /**
     * Rows already inflated keep the listener copied into them; only new rows use this one.
     */
    public void setChangeFavoriteListener(ChangeFavouriteListener listener) {
        this.listener = listener;
    }

    private class Holder {
        TextView name, position, company, location;
        CacheableExternalImage image;
        StarClickListener<T> starClickListener;
        ImageView star;
        public ProgressBar progressBar;
    }
}
