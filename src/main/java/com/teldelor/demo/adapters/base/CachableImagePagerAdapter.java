/*
 * Feeds sponsor images and company names into a recycling pager, reusing item views through a
 * ViewHolder tag. With infinite loop on, getCount reports Integer.MAX_VALUE and getPosition wraps
 * each pager position onto the sponsor list by modulo, so the pages repeat; with it off, positions
 * map one to one. A tap on a page passes that page's sponsor to the optional OnItemClickListener.
 */
package com.teldelor.demo.adapters.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldelor.demo.R;
import com.teldelor.demo.models.Sponsor;
import com.teldelor.demo.ui.views.CacheableExternalImage;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public class CachableImagePagerAdapter extends RecyclingPagerAdapter {
    private static final String TAG = "CachableImagePagerAdapter";
    private Context context;
    /**
     * Must be non-null, since getCount and getView call size() on it.
     */
    private List<Sponsor> sponsors;
    private boolean isInfiniteLoop;
    private OnItemClickListener listener;

    public CachableImagePagerAdapter(Context context, @NonNull List<Sponsor> sponsors) {
        this.context = context;
        this.sponsors = sponsors;
        this.isInfiniteLoop = false;
    }

    @Override
    public int getCount() {
        // Infinite loop
        return isInfiniteLoop ? Integer.MAX_VALUE : sponsors.size();
    }

    /**
     * Maps the pager position to the real index in the sponsor list.
     */
    private int getPosition(int position) {
        final int length = sponsors.size();
        // With 3 sponsors and looping on, position 7 maps to 7 % 3 = 1; an empty list or looping
        // off returns the position unchanged, which avoids a modulo by zero.
        return length > 0 && isInfiniteLoop ? position % length : position;
    }

    @Override
    public View getView(int position, View view, ViewGroup container) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.imagepager_item, container, false);
            holder.imageView = (CacheableExternalImage) view.findViewById(R.id.image_view);
            holder.titleView = (TextView) view.findViewById(R.id.title);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // With no sponsors, the view is returned without content or a click listener being set.
        if(sponsors.size() > 0) {
        final Sponsor sponsor = sponsors.get(getPosition(position));
            holder.imageView.setImageSource(sponsor.getImageSourceType(), sponsor.getId());
            holder.titleView.setText(sponsor.companyname);
            // A new listener is set on every bind so a click reports the sponsor now shown;
            // listener is read at click time, so a listener set later still takes effect.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSponsorPageItemClicked(sponsor);
                    }
                }
            });
        }
        return view;
    }

    public void setOnItemClickListener(@NonNull OnItemClickListener listener){
        this.listener = listener;
    }

    private static class ViewHolder {
        CacheableExternalImage imageView;
        TextView titleView;
    }

    public boolean isInfiniteLoop() {
        return isInfiniteLoop;
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public CachableImagePagerAdapter setInfiniteLoop(boolean infiniteLoop) {
        isInfiniteLoop = infiniteLoop;
        return this;
    }

    public interface OnItemClickListener{
        void onSponsorPageItemClicked(Sponsor sponsor);
    }
}
