/*
 * Lists the floor-plan filter rows, each with an icon, a title and a side button. The button is a
 * cancel mark when the filter is set and an arrow otherwise. Tapping the side button of a set
 * filter restores its default title, removes the matching key from the fragment's filter-parameter
 * map, and redraws the list. Rows map to their meaning only by index: position 0 is country, 1 is
 * category and any later one is exhibitor, and defaultTitles must list the titles in the same
 * order as the items.
 */
package com.teldelor.demo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldelor.demo.R;
import com.teldelor.demo.fragments.floorplan.FloorPlanFiltersFragment;
import com.teldelor.demo.models.FiltersListItem;
import com.teldelor.demo.tools.ColorManager;

import java.util.ArrayList;
import java.util.Map;

public class FloorPlanFilterAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference: getFiltersListItems returns this same list, so the caller's edits show
     * after the next redraw.
     */
    private ArrayList<FiltersListItem> filtersListItems;
    private ArrayList<String> defaultTitles;
    private FloorPlanFiltersFragment floorPlanFiltersFragment;


    public FloorPlanFilterAdapter(FloorPlanFiltersFragment aFragment, Context context, ArrayList<FiltersListItem> filters, ArrayList<String> titleList) {
        this.context = context;
        filtersListItems = filters;
        defaultTitles = titleList;
        floorPlanFiltersFragment = aFragment;
    }

    @Override
    public int getCount() {
        return filtersListItems.size();
    }

    @Override
    public Object getItem(int i) {
        return filtersListItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids come from the items themselves, not from their positions.
        return filtersListItems.get(i).id;
    }

    static class Holder {
        ImageView icon;
        TextView title;
        ImageView side;
        View.OnClickListener sideClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        final FiltersListItem filter = filtersListItems.get(position);
        if (convertView == null) {
            holder = new Holder();
            LayoutInflater inflator = LayoutInflater.from(context);
            convertView = inflator.inflate(R.layout.filters_list_item, null);
            holder.icon = convertView.findViewById(R.id.icon);
            holder.title = convertView.findViewById(R.id.title);
            holder.side = convertView.findViewById(R.id.side_icon);
            holder.icon.setColorFilter(ColorManager.getSecondaryTintColor());
            holder.side.setColorFilter(ColorManager.getSecondaryTintColor());
            // Each inflated row gets its own listener, and only its position is updated on each
            // bind, so a recycled row acts on the item it now shows.
            holder.sideClickListener = new SideClickListener();
            holder.side.setOnClickListener(holder.sideClickListener);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.icon.setImageResource(filter.iconRes);
        holder.title.setText(filter.title);

        if (filter.isSelectedParam) {
            holder.side.setImageResource(R.drawable.accessory_cancel);
        } else {
            holder.side.setImageResource(R.drawable.icon_side_arrow);
        }

        ((SideClickListener)holder.sideClickListener).pos = position;

        return convertView;
    }

    private class SideClickListener implements View.OnClickListener {
        public int pos;

        @Override
        public void onClick(View v) {
            FiltersListItem filtersListItem = filtersListItems.get(pos);
            // Tapping an unset filter changes no data, but the list is still redrawn below.
            if (filtersListItem.isSelectedParam) {
                filtersListItem.isSelectedParam = false;
                filtersListItem.title = defaultTitles.get(pos);
                // The key is removed directly from the fragment's own map; any other position
                // after 1 clears the exhibitor key.
                Map<String, String> filterParams = floorPlanFiltersFragment.getFilterParams();
                switch (pos) {
                    case 0:
                        filterParams.remove("country");
                        break;
                    case 1:
                        filterParams.remove("category");
                        break;
                    default:
                        filterParams.remove("exhibitor");
                }
            }
            notifyDataSetChanged();
        }
    }

    public ArrayList<FiltersListItem> getFiltersListItems() {
        return filtersListItems;
    }
}
