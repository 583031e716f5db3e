/*
 * Feeds a navigation drawer list from ApplicationMenu entries, showing only those whose isHidden
 * is false. visibleItems is rebuilt from items at construction and on every notifyDataSetChanged.
 * Positions, counts and view types are all read from that filtered list. Headers and normal
 * entries both use DrawerItemLayout, but as separate view types, so the list hands a recycled view
 * back only to the same kind of row.
 */
package com.teldelor.demo.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.teldelor.demo.models.menu.ApplicationMenu;
import com.teldelor.demo.models.menu.MenuType;
import com.teldelor.demo.ui.views.DrawerItemLayout;

import java.util.ArrayList;
import java.util.List;

public class DrawerAdapter extends BaseAdapter {
    private static final String TAG = "DrawerAdapter";

    /**
     * Only visibleItems is initialised here. items is the caller's list, held by reference, so
     * later edits to it show after notifyDataSetChanged.
     */
    private List<ApplicationMenu> items, visibleItems = new ArrayList<ApplicationMenu>();
    private Context context;

    public DrawerAdapter(Context context, List<ApplicationMenu> items) {
        this.items = items;
        this.context = context;
        updateVisisbleItems();
    }

    @Override
    public int getCount() {
        return visibleItems.size();
    }

    @Override
    public Object getItem(int position) {
        return visibleItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the entry's ordinal, not its position, so an entry keeps its id when hidden entries
        // before it drop out.
        return visibleItems.get(position).ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ApplicationMenu object = visibleItems.get(position);
        return object.getType() == MenuType.Header ? createHeaderView(object, convertView) : createItemView(object, convertView);
    }

    @Override
    public int getViewTypeCount() {
        return MenuType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return visibleItems.get(position).getType().ordinal();
    }

    @Override
    public void notifyDataSetChanged() {
        updateVisisbleItems();
        super.notifyDataSetChanged();
    }

    private View createItemView(final ApplicationMenu drawerItem, View convertView) {

        DrawerItemLayout drawerItemLayout = (DrawerItemLayout) convertView;
        if (drawerItemLayout == null) {
            drawerItemLayout = new DrawerItemLayout(context);
        }

        drawerItemLayout.setItemContent(drawerItem);

        return drawerItemLayout;
    }

    private View createHeaderView(ApplicationMenu drawerHeader, View convertView) {
        DrawerItemLayout drawerItemLayout = (DrawerItemLayout) convertView;

        if (drawerItemLayout == null) {
            drawerItemLayout = new DrawerItemLayout(context);
        }

        drawerItemLayout.setHeaderContent(drawerHeader);
        // A header is disabled and has no click listener, so it takes no taps.
        drawerItemLayout.setEnabled(false);
        drawerItemLayout.setOnClickListener(null);
        return drawerItemLayout;

    }

    private void updateVisisbleItems() {
        this.visibleItems.clear();
        for (ApplicationMenu item : items) {
            if (!item.isHidden()) {
                this.visibleItems.add(item);
            }
        }
    }
}
