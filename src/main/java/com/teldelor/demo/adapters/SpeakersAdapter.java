/*
 * Backs a ListView of speakers that can be narrowed by a text search. It keeps the full list and
 * the list currently shown. The search filter replaces the shown list with matches from the full
 * one, or with the full list itself when the query is empty, and setAllSpeakers refills both. Rows
 * are built once per inflated view and reused through a holder stored in the view's tag. Each row
 * owns a click listener for its favourite star, which is pointed at the row's position on every
 * bind.
 */
package com.teldelor.demo.adapters;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teldelor.demo.R;
import com.teldelor.demo.interfaces.ChangeFavouriteListener;
import com.teldelor.demo.models.FavouritableModel;
import com.teldelor.demo.models.Speaker;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.ColorManager;
import com.teldelor.demo.ui.views.CacheableExternalImage;

import java.util.ArrayList;
import java.util.List;

public class SpeakersAdapter extends BaseAdapter implements Filterable {
    private static final String TAG = "SpeakersAdapter";

    /**
     * The list getView indexes into. It may be the same object as allSpeakers, either from the
     * second constructor or after an empty search.
     */
    private ArrayList<Speaker> speakers = new ArrayList<>();
    private ArrayList<Speaker> allSpeakers = new ArrayList<>();

    private LayoutInflater inflater;


    public SpeakersAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public SpeakersAdapter(Context context, ArrayList<Speaker> speakerList) {
        super();
        inflater = LayoutInflater.from(context);

        // The caller's list itself is kept and shared by both fields, so later setAllSpeakers
        // calls clear and refill that very list.
        allSpeakers = speakerList;
        speakers = allSpeakers;
    }

    @Override
    public int getCount() {
        return speakers.size();
    }

    @Override
    public Object getItem(int position) {
        return speakers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are speaker ids, so a speaker keeps its id whichever filtered position it lands
        // at.
        return speakers.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Views are looked up only when a row is first inflated; recycled rows get their holder
        // back from the tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.speakers_list_item, parent, false);

            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.position = (TextView) convertView.findViewById(R.id.position);
            holder.company = (TextView) convertView.findViewById(R.id.company);
            holder.location = (TextView) convertView.findViewById(R.id.location);
            holder.description = (TextView) convertView.findViewById(R.id.description);
            holder.star = (ImageView) convertView.findViewById(R.id.star_icon);
            holder.image = (CacheableExternalImage) convertView.findViewById(R.id.image_view);
            // One listener per row, created here and reused; its position is updated at the end of
            // each bind.
            holder.starClickListener = new StarClickListener();
            holder.title.setTextColor(ColorManager.getPrimaryTintColor());
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);

            // Tints the spinner with the same primary tint color used for the title.
            holder.progressBar.getIndeterminateDrawable().setColorFilter(ColorManager.getPrimaryTintColor(), android.graphics.PorterDuff.Mode.SRC_IN);

            holder.starWrapper = convertView.findViewById(R.id.star_wrapper);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        Speaker speaker = speakers.get(position);

        holder.title.setText(speaker.title);
        // Each text field is hidden when empty, so a recycled row does not keep the previous
        // speaker's visibility.
        holder.title.setVisibility(TextUtils.isEmpty(speaker.title) ? View.GONE : View.VISIBLE);

        holder.position.setText(speaker.position);
        holder.position.setVisibility(TextUtils.isEmpty(speaker.position) ? View.GONE : View.VISIBLE);

        holder.company.setText(speaker.companyname);
        holder.company.setVisibility(TextUtils.isEmpty(speaker.companyname) ? View.GONE : View.VISIBLE);

        holder.location.setText(speaker.location);
        holder.location.setVisibility(TextUtils.isEmpty(speaker.location) ? View.GONE : View.VISIBLE);

        if (TextUtils.isEmpty(speaker.descriptions)) {
            holder.description.setVisibility(View.GONE);
        } else {
            holder.description.setVisibility(View.VISIBLE);
            holder.description.setText(Html.fromHtml(speaker.descriptions), TextView.BufferType.SPANNABLE);
        }

        // The star is offered only to a logged-in user and only for speakers whose accountId is
        // positive.
        if (AppDelegate.getInstance().isUserLoggedIn() && speaker.accountId > 0) {
            holder.starWrapper.setOnClickListener(holder.starClickListener);
            // a recycled row may have hidden the wrapper
            holder.starWrapper.setVisibility(View.VISIBLE);
        } else {
            holder.starWrapper.setVisibility(View.GONE);
        }

        holder.image.setImageSource("speaker", speaker.id, true);
        holder.star.setSelected(speaker.isFavorite());
        // INVISIBLE rather than GONE keeps the spinner's space, so the row does not shift while a
        // favourite update is pending.
        holder.progressBar.setVisibility(speaker.progressUpdate ? View.VISIBLE : View.INVISIBLE);
        holder.starClickListener.pos = position;

        return convertView;
    }


    @Override
    public Filter getFilter() {
        // A new Filter is returned on each call. performFiltering runs on the filter's worker
        // thread and publishResults on the UI thread, so the shown list is only swapped on the UI
        // thread.
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                ArrayList<Speaker> filteredResult = getFilteredResults(constraint);

                FilterResults result = new FilterResults();
                result.values = filteredResult;

                return result;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                speakers = (ArrayList<Speaker>) results.values;
                notifyDataSetChanged();
            }

            private ArrayList<Speaker> getFilteredResults(CharSequence constraint) {
                ArrayList<Speaker> result = new ArrayList<>();
                // Case-insensitive substring match on title or descriptions, skipping null fields;
                // for example, query "ann" matches the title "Anna". A null or empty query returns
                // allSpeakers itself, not a copy.
                if (constraint != null && constraint.length() > 0) {
                    String filterQuery = constraint.toString().toLowerCase();
                    for (Speaker speaker : allSpeakers) {
                        if((speaker.title != null && speaker.title.toLowerCase().contains(filterQuery)) ||
                                (speaker.descriptions != null && speaker.descriptions.toLowerCase().contains(filterQuery))) {
                            result.add(speaker);
                        }
                    }
                }
                else {
                    result = allSpeakers;
                }
                return result;
            }
        };
    }

    /**
     * Copies the new list into allSpeakers. Unless the shown list is the same object, it is
     * refilled with the full list too, so any active search result is replaced by every speaker.
     */
    public void setAllSpeakers(List<Speaker> speakerList) {
        allSpeakers.clear();
        allSpeakers.addAll(speakerList);

        // both fields may refer to the same list
        if (speakers != allSpeakers) {
            speakers.clear();
            speakers.addAll(speakerList);
        }

        notifyDataSetChanged();
    }


    /**
     * Inside this adapter the name refers to this nested class, not the package's generic
     * StarClickListener. It reads the shown list at pos, the position from the row's last bind.
     */
    private class StarClickListener implements View.OnClickListener {

        public int pos;

        @Override
        public void onClick(View v) {
            Speaker speaker = speakers.get(pos);
            // Taps are ignored while an update for this speaker is still pending.
            if (!speaker.progressUpdate) {
                // The star and the spinner are looked up inside the clicked view, the star
                // wrapper, so both must sit within it in the layout.
                final ImageView star = (ImageView) v.findViewById(R.id.star_icon);
                final View progressBar = v.findViewById(R.id.progressBar);
                star.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                speaker.changeFavoriteState(new ChangeFavouriteListener() {
                    @Override
                    public void didChangeFavouriteState(FavouritableModel model, boolean success) {
                        // The star's selection follows the model's state after the change, whether
                        // or not the change succeeded.
                        star.setSelected(model.isFavorite());
                        progressBar.setVisibility(View.INVISIBLE);
                        star.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    static class Holder {

        StarClickListener starClickListener;

        TextView title;
        TextView position;
        TextView company;
        TextView location;
        TextView description;

        ImageView star;

        ProgressBar progressBar;

        CacheableExternalImage image;

        View starWrapper;

    }

}
