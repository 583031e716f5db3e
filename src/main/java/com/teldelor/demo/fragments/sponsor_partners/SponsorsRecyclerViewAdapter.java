/*
 * Feeds a list adapter with a flat list of sponsor entries in which section headers and sponsor
 * rows are mixed, each marked by its ItemType. getView dispatches on that type to one of two
 * inflate-or-reuse paths, and each path keeps its own holder in the view tag. Rows load their logo
 * through the shared static ImageLoader. setItems replaces the whole list, and positions double as
 * item ids.
 */
package com.teldelor.demo.fragments.sponsor_partners;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldelor.demo.R;
import com.teldelor.demo.adapters.base.CustomArrayAdapter;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.ColorManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

class SponsorsRecyclerViewAdapter extends CustomArrayAdapter<SponsorsRecyclerViewAdapter.SponsorPartner> {

    /**
     * Ordinals double as view type numbers: Section is 0 and Row is 1, which matches the count of
     * 2 returned by getViewTypeCount.
     */
    enum ItemType {
        Section,
        Row
    }

    /**
     * Section entries carry only a title and leave image null. Row entries carry a title and an
     * image path that is appended to the exhibition API URL.
     */
    static class SponsorPartner {

        public ItemType type;
        public String title;
        public String image;

        SponsorPartner(String category) {
            type = ItemType.Section;
            this.title = category;
        }

        SponsorPartner(String title, String image) {
            type = ItemType.Row;
            this.title = title;
            this.image = image;
        }

    }

    private final static String TAG = "SponsorsAdapter";

    private static final ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Every row shares these options. Both an empty URI and a failed load show no_photo_100, and
     * images are cached in memory and on disk. resetViewBeforeLoading clears a recycled ImageView,
     * so the previous sponsor's logo is not shown while the new one loads.
     */
    private static final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.no_photo_100)
            .showImageOnFail(R.drawable.no_photo_100)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .resetViewBeforeLoading(true)
            .build();

    /**
     * Notification is off only for clear() and is turned back on before addAll(), so the refresh
     * comes from adding the new list rather than from the emptied one.
     */
    public void setItems(List<SponsorPartner> sponsorPartners) {
        setNotifyOnChange(false);
        clear();
        setNotifyOnChange(true);
        addAll(sponsorPartners);
    }

    SponsorsRecyclerViewAdapter(Context context) {
        super(context, -1);
    }

    /**
     * Ids are just positions, so they change whenever setItems reorders or replaces the list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return ItemType.values().length;
    }

    /**
     * Returning the ordinal means each recycled convertView has the same type as the item, which
     * is what makes the tag casts in createRowView and createSectionView hold.
     */
    @Override
    public int getItemViewType(int position) {
        SponsorPartner sponsor = getItem(position);
        return sponsor.type.ordinal();
    }

    /**
     * Colours are applied once, when the holder is built, so recycled row views keep the tint that
     * was read at inflation time.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private class ViewHolder {
        final View mView;
        final TextView title;
        final ImageView image;

        ViewHolder(View itemView) {
            mView = itemView;
            image = (ImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.title);
            title.setTextColor(ColorManager.getPrimaryTintColor());
        }
    }

    /**
     * Header views get their font and background colours only once, at creation.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private class HeaderViewHolder {
        final View mView;
        final TextView title;

        HeaderViewHolder(View itemView) {
            mView = itemView;
            title = (TextView) itemView.findViewById(R.id.title);
            title.setTextColor(ColorManager.getSecondaryFontColor());
            mView.setBackgroundColor(ColorManager.getSecondaryTintColor());
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SponsorPartner sponsor = getItem(position);
        switch (sponsor.type) {
            case Section:
                convertView = createSectionView(sponsor, convertView, parent);
                break;
            case Row:
                convertView = createRowView(sponsor, convertView, parent);
                break;
        }
        return convertView;
    }

    private View createRowView(SponsorPartner sponsor, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.fragment_sponsors_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.title.setText(sponsor.title);
        // The image path is appended with no separator, so apiUrl "A/" and image "b.png" give
        // "A/b.png".
        String url = AppDelegate.getInstance().getExhibition().apiUrl + sponsor.image;
        // Stops any load still pending for this recycled ImageView, so an older sponsor's logo
        // cannot arrive after the new request.
        imageLoader.cancelDisplayTask(viewHolder.image);
        imageLoader.displayImage(url, viewHolder.image, options);
        return convertView;
    }

    private View createSectionView(SponsorPartner sponsor, View convertView, ViewGroup parent) {
        HeaderViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.fragment_sponsors_section, parent, false);
            viewHolder = new HeaderViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HeaderViewHolder) convertView.getTag();
        }

        viewHolder.title.setText(sponsor.title);
        return convertView;
    }

    @Override
    protected boolean checkValue(String query, SponsorPartner er) {
        return false;
    }

}
