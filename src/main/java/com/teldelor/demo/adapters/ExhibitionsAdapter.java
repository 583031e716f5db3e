/*
 * Adapter holding the exhibitions shown by title in a plain list, with each row's id being the
 * exhibition's own id.
 */
package com.teldelor.demo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldelor.demo.models.Exhibition;

import java.util.ArrayList;
import java.util.List;

/**
 * Exhibitions to choose from on the launch screen, one title per row.
 */
public class ExhibitionsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Starts empty, so the list shows no rows until setExhibitions is called.
     */
    private List<Exhibition> exhibitions = new ArrayList<>();

    public ExhibitionsAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the shown list and redraws it.
     */
    public void setExhibitions(List<Exhibition> exhibitions) {
        // The list is kept, not copied, and must not be null, because getCount calls size on it.
        this.exhibitions = exhibitions;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return exhibitions.size();
    }

    @Override
    public Exhibition getItem(int position) {
        return exhibitions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // A click callback's id parameter is therefore the exhibition id, not the row position.
        return exhibitions.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are reused, and a reused row only gets its text replaced.
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).title);
        return convertView;
    }
}
