/*
 * Shows Category items as list rows with an icon, a title, a child count and an arrow, and sends
 * taps on the count to the owning CategoriesFragment. getView inflates a row once and stores its
 * views and a click listener in a Holder tag. Each later bind of that row refreshes the text, the
 * arrow and the listener's position. Concrete subclasses supply the icon through getIconResource.
 */
package com.teldelor.demo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldelor.demo.R;
import com.teldelor.demo.adapters.base.CustomArrayAdapter;
import com.teldelor.demo.fragments.catalogues.CategoriesFragment;
import com.teldelor.demo.models.Category;
import com.teldelor.demo.tools.ColorManager;

import java.util.List;

public abstract class CategoryAdapter extends CustomArrayAdapter<Category> {
    private static final String TAG = "CategoryAdapter";
    private LayoutInflater inflater;
    private Context context;
    /**
     * Receives the filteredFragment call with the category whose count was tapped.
     */
    private CategoriesFragment categoriesFragment;


    public CategoryAdapter(Context context, List<Category> items, CategoriesFragment categoriesFragment) {
        super(context, 0, items);
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.categoriesFragment = categoriesFragment;
    }
    public CategoryAdapter(Context context, CategoriesFragment categoriesFragment) {
        super(context, 0);
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.categoriesFragment = categoriesFragment;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Category category = getItem(position);

        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();

            convertView = inflater.inflate(R.layout.categories_list_item, parent, false);
            holder.countSubItems = (TextView) convertView.findViewById(R.id.number_of_subproducts);
            holder.categoryIcon = (ImageView) convertView.findViewById(R.id.track_item_icon);
            holder.categoryName = (TextView) convertView.findViewById(R.id.track_item_name);

            // The icon and tints are applied only when a row is inflated, so a recycled row keeps
            // the icon and colours it got then.
            holder.categoryIcon.setImageResource(getIconResource());
            holder.countSubItems.setTextColor(ColorManager.getPrimaryTintColor());
            holder.categoryIcon.setColorFilter(ColorManager.getPrimaryTintColor());

            holder.arrow = (ImageView)convertView.findViewById(R.id.category_item_arrow);
            holder.arrow.setColorFilter(ColorManager.getPrimaryFontColor());

            // There is one listener per row view, and its pos is rewritten on each bind, so a
            // recycled row reports the category it now shows.
            holder.iconClickListener = new IconClickListener();

            holder.countSubItems.setOnClickListener(holder.iconClickListener);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.countSubItems.setText(String.valueOf(category.childItemsCount));
        holder.categoryName.setText(String.valueOf(category.title));
        // INVISIBLE rather than GONE keeps the arrow's space in the row when the category has no
        // children.
        holder.arrow.setVisibility(category.childs.size() > 0 ? View.VISIBLE : View.INVISIBLE);
        holder.iconClickListener.pos = position;

        return convertView;
    }

    abstract int getIconResource();
    /**
     * Reads the item at tap time, so it sends whichever category sits at pos after the latest bind
     * of its row.
     */
    private class IconClickListener implements View.OnClickListener{
        public int pos;

        @Override
        public void onClick(View v) {
            categoriesFragment.filteredFragment(CategoryAdapter.this.getItem(pos));
        }
    }

    static class Holder {
        ImageView categoryIcon;
        TextView  categoryName;

        TextView  countSubItems;
        public ImageView arrow;

        IconClickListener iconClickListener;
    }
}
