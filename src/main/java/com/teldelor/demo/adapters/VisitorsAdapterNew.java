/*
 * Shows a list of Visitor objects through PersonsAdapter, optionally with a listener for favourite
 * changes, and decides which visitors a search query matches.
 */
package com.teldelor.demo.adapters;

import android.content.Context;
import android.text.TextUtils;

import com.teldelor.demo.adapters.selectable.PersonsAdapter;
import com.teldelor.demo.interfaces.ChangeFavouriteListener;
import com.teldelor.demo.models.Visitor;

import java.util.ArrayList;

public class VisitorsAdapterNew extends PersonsAdapter<Visitor>{
    public VisitorsAdapterNew(Context context, ArrayList<Visitor> list) {
        super(context, list);
    }

    public VisitorsAdapterNew(Context context, ArrayList<Visitor> list, ChangeFavouriteListener<Visitor> changeFavouriteListener) {
        super(context, list, changeFavouriteListener);
    }

    /**
     * Case-insensitive prefix match on first name, last name or company name, skipping empty
     * fields; for example, query "ac" matches company "Acme" but not last name "Mac".
     */
    @Override
    protected boolean checkValue(String query, Visitor visitor) {
        return (!TextUtils.isEmpty(visitor.firstName) && visitor.firstName.toLowerCase().startsWith(query.toLowerCase()))
                || (!TextUtils.isEmpty(visitor.lastName) && visitor.lastName.toLowerCase().startsWith(query.toLowerCase()))
                || (!TextUtils.isEmpty(visitor.companyname) && visitor.companyname.toLowerCase().startsWith(query.toLowerCase()));
    }

}
