/*
 * Keeps a per-adapter list of selected items on top of ArrayAdapter and lets image clicks toggle
 * items in and out of it. Subclasses set the listener's pos for each row. A click then updates the
 * selection, tells the SelectedItemListener whether any item is still selected, and flips the
 * image when the clicked view is a FlipExternalImageView.
 */
package com.teldelor.demo.adapters.selectable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;

import com.teldelor.demo.interfaces.SelectedItemListener;
import com.teldelor.demo.models.FavouritableModel;
import com.teldelor.demo.ui.widget.FlipExternalImageView;

import java.util.ArrayList;

public abstract class BaseSelectableAdapter<T extends FavouritableModel> extends ArrayAdapter<T> {

    protected ArrayList<T> mSelectedObjects;
    protected LayoutInflater mInflater;
    protected Context mContext;
    protected SelectedItemListener mSelectedItemListener;

    public BaseSelectableAdapter(Context context, SelectedItemListener listener, ArrayList<T> objects){
        super(context, 0,objects);
        this.mInflater = LayoutInflater.from(context);
        this.mSelectedObjects = new ArrayList<>();
        this.mContext = context;
        this.mSelectedItemListener = listener;
    }

    public ArrayList<T> getSelectedObjects(){
        return mSelectedObjects;
    }

    public class SelectedImageClickListener implements View.OnClickListener {

        public int pos;

        @Override
        public void onClick(View v) {
            T person = getItem(pos);
            boolean seleted = false;
            // remove returns false when the item was not in the list, so this one call both
            // deselects a selected item and detects that an unselected one must be added; matching
            // follows T's equals.
            if(!mSelectedObjects.remove(person)){
                mSelectedObjects.add(person);
                seleted = true;
            }
            mSelectedItemListener.showDeleteMenuItem(mSelectedObjects.size() != 0);
            if(v instanceof FlipExternalImageView){
                ((FlipExternalImageView)v).flip(seleted);
            }
        }
    }

}
