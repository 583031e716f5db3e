/*
 * Shows products as image tiles with titles in a RecyclerView and leaves selection to subclasses,
 * which decide which positions count as selected and what a tap does. Each bind shows or hides a
 * cover over the tile according to isSelectedItem. A tap calls didProductSelected, then asks again
 * so the tile shows the new state at once.
 */
package com.teldelor.demo.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldelor.demo.R;
import com.teldelor.demo.models.Product;
import com.teldelor.demo.ui.views.CacheableExternalImage;

import java.util.ArrayList;
import java.util.List;

public abstract class ProductPicsRecyclerAdapter extends RecyclerView.Adapter<ProductPicsRecyclerAdapter.ViewHolder> {
    /**
     * The adapter's own list: updateProducts copies into it, so later changes to the caller's list
     * don't reach it until the next update.
     */
    private List<Product> mValues = new ArrayList<>();

    public ProductPicsRecyclerAdapter() {
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_product_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.mItem = mValues.get(position);
        holder.imageView.setImageSource("product", holder.mItem.getId());
        holder.titleTextView.setText(holder.mItem.title);

        int selectVisibility = isSelectedItem(position) ? View.VISIBLE : View.GONE;
        holder.selectCover.setVisibility(selectVisibility);

        // Only the tapped tile is refreshed; if the subclass changes another position's selection,
        // that tile keeps its old cover until it is rebound.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                didProductSelected(holder.mItem, position);
                int selectVisibility = isSelectedItem(position) ? View.VISIBLE : View.GONE;
                holder.selectCover.setVisibility(selectVisibility);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public void updateProducts(List<Product> items) {
        mValues.clear();
        mValues.addAll(items);
        // Redraws everything, because the whole list has been replaced.
        notifyDataSetChanged();
    }

    abstract protected boolean isSelectedItem(int position);
    
    abstract protected void didProductSelected(Product product, int position);

    class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final TextView titleTextView;
        final CacheableExternalImage imageView;
        final View selectCover;
        Product mItem;

        ViewHolder(View view) {
            super(view);
            mView = view;
            titleTextView = view.findViewById(R.id.title);
            imageView = view.findViewById(R.id.grid_item_image);
            selectCover = view.findViewById(R.id.select_cover);
        }

    }
}
