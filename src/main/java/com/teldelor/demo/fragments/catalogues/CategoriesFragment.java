/*
 * Category browser that drills down through a tree of categories loaded from the database. A
 * horizontal breadcrumb bar records the path, starting with a root button. Picking a category with
 * children replaces the list with those children and appends a "/" separator and a button for that
 * level. Picking a leaf hands it to the subclass through filteredFragment. The breadcrumb views
 * get ids equal to their child index when added, and both back-navigation and resetCategories
 * depend on that numbering to remove the deeper crumbs. Subclasses build the adapter in
 * createAdapter and start the query that fills baseCategory through queryListener.
 */
package com.teldelor.demo.fragments.catalogues;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldelor.demo.R;
import com.teldelor.demo.adapters.CategoryAdapter;
import com.teldelor.demo.fragments.SlidingFragment;
import com.teldelor.demo.interfaces.CataloguePagerFragment;
import com.teldelor.demo.interfaces.ChildFragment;
import com.teldelor.demo.interfaces.db.OnFinishQueryListener;
import com.teldelor.demo.models.Category;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.ColorManager;
import com.teldelor.demo.tools.DBHelper;
import com.teldelor.demo.tools.NotificationCenter;

import java.util.Collection;
import java.util.List;

public abstract class CategoriesFragment extends ListFragment
        implements ChildFragment {
    private static final String TAG = "CategoriesFragment";

    protected DBHelper dbHelper;
    protected CategoryAdapter adapter;
    protected SlidingFragment parentFragment;

    // root category holding the top-level categories
    protected Category baseCategory;
    /**
     * Stores the loaded root as baseCategory so that resetCategories can return to it, sets the
     * adapter on the first result only, and shows the root's direct children.
     */
    protected OnFinishQueryListener<Category> queryListener = new OnFinishQueryListener<Category>() {
        @Override
        public void onSuccessQuery(Category obj) {
            baseCategory = obj;
            if (getListAdapter() == null) {
                setListAdapter(adapter);
            }
            updateAllItems(obj.childs);
        }
    };
    private LinearLayout navigationLayout;
    private HorizontalScrollView navigationScrollView;
    private RelativeLayout swipeRefreshLayout;
    private TextView emptyView;

    // whether the color update receiver is registered
    private boolean registeredReceiver;

    /**
     * Gives baseCategory a placeholder object so it is never null before the query returns.
     */
    public CategoriesFragment() {
        baseCategory = new Category(0);
    }



    public abstract void filteredFragment(Category category);

    /**
     * Notifications are off during clear so that the list is redrawn once, by addAll, instead of
     * also flashing empty.
     */
    protected void updateAllItems(Collection<Category> list) {
        adapter.setNotifyOnChange(false);
        adapter.clear();
        adapter.setNotifyOnChange(true);
        adapter.addAll(list);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // createAdapter runs here, after the list view exists, and the subclass implementations
        // start the database query from it.
        createAdapter();
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                onCategorySelect(i);
            }
        });

        // empty view
        getListView().setEmptyView(emptyView);
    }

    abstract void createAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        dbHelper = AppDelegate.getInstance().dbHelper;

        // The ListFragment's own view is nested inside the custom layout, so the list that
        // getListView looks up stays inside this fragment's root view.
        View view1 = super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflater.inflate(R.layout.fragment_products_categories, container, false);
        swipeRefreshLayout = (RelativeLayout) view.findViewById(R.id.categories_list_view);
        swipeRefreshLayout.addView(view1, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        navigationLayout = (LinearLayout) view.findViewById(R.id.navigation);
        navigationScrollView = (HorizontalScrollView) view.findViewById(R.id.navigation_scroll_view);

        emptyView = (TextView) view.findViewById(R.id.empty_view);

        // add root button
        Button rootButton = categoryButton(null);
        // The root button keeps no explicit id, so the id-based removals in resetCategories and in
        // the crumb click handler never remove it.
        navigationLayout.addView(rootButton);
        navigationLayout.requestLayout();

        rootButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetCategories();
            }
        });
        return view;
    }

    private void onCategorySelect(int pos) {
        final Category c = adapter.getItem(pos);

        final List<Category> childs = c.childs;
        // A category without children is a leaf and ends the drill-down. The subclass decides what
        // selecting it means.
        if (childs.size() == 0) {
            filteredFragment(c);
            return;
        }
        updateAllItems(childs);
        getListView().smoothScrollToPosition(0);

        // add separator
        TextView separator = new TextView(getActivity());
        separator.setText("/");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        separator.setLayoutParams(params);
        // Each crumb's id is the child count at insertion, which equals its index. For example,
        // after root, the separator gets id 1 and the first button gets id 2.
        int id = navigationLayout.getChildCount();
        separator.setId(id);
        navigationLayout.addView(separator);

        String title = c.title;
        final Button cb = categoryButton(title);
        id = navigationLayout.getChildCount();
        cb.setId(id);
        navigationLayout.addView(cb);
        // Delayed so the scroll runs after the new crumb is laid out, keeping the newest level in
        // view.
        navigationScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                navigationScrollView.fullScroll(View.FOCUS_RIGHT);
            }
        }, 350);

        // The click re-shows the children captured for this level, then removes views with ids
        // above the clicked button. For example, with root, /, A, /, B (five children), clicking A
        // (id 2) tries ids 5, 4 and 3, leaving root, / and A.
        cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick");
                int lastPos = navigationLayout.getChildCount();
                updateAllItems(childs);
                for (int pos = lastPos; pos > view.getId(); pos--) {
                    navigationLayout.removeView(navigationLayout.findViewById(pos));
                }
            }
        });
    }

    /**
     * A null title means the root button. Every button starts black and is recoloured only by
     * updateColorStyle.
     */
    private Button categoryButton(String title) {
        Button b = new Button(getActivity());
        if (title == null) {
            b.setText(R.string.root);
        } else {
            b.setText(title);
        }
        b.setTextColor(Color.BLACK);
        return b;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        updateColorStyle();

        // The flag keeps a repeated attach from registering the receiver twice. onDetach clears it
        // after unregistering.
        if (!registeredReceiver) {
            NotificationCenter.registerReceiver(context, mColorUpdatedReceiver, "colors_updated");
            registeredReceiver = true;
        }

    }

    @Override
    public void onDetach() {
        if (registeredReceiver) {

            getActivity().unregisterReceiver(mColorUpdatedReceiver);
            registeredReceiver = false;
        }

        super.onDetach();
    }

    private BroadcastReceiver mColorUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "mColorUpdatedReceiver: receive notification from: " + context + ", intent: " + intent);
            updateColorStyle();
        }
    };

    /**
     * Shows the top-level children again and removes every crumb with an id from the child count
     * down to 1. Only the id-less root button remains.
     */
    public void resetCategories() {
        int lastPos = navigationLayout.getChildCount();
        updateAllItems(baseCategory.childs);
        for (int pos = lastPos; pos > 0; pos--) {
            navigationLayout.removeView(navigationScrollView.findViewById(pos));
        }
    }

    @Override
    public void setParentFragment(SlidingFragment parentFragment) {
        this.parentFragment = parentFragment;
        ((CataloguePagerFragment)parentFragment).setCategoriesFragment(this);
    }

    /**
     * Does nothing before the view exists, as on the first attach. Only buttons are recoloured,
     * and the "/" separators keep their default colour.
     */
    private void updateColorStyle() {
        if (navigationLayout != null) {
            for (int i = 0; i < navigationLayout.getChildCount(); ++i) {
                if (navigationLayout.getChildAt(i) instanceof Button) {
                    Button button = (Button) navigationLayout.getChildAt(i);
                    button.setTextColor(ColorManager.getPrimaryFontColor());
                }
            }
        }
    }
}
