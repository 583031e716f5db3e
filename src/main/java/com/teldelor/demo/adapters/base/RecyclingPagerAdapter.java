/*
 * Keeps page views removed from the pager in a stack and passes one to getView as convertView for
 * the next page. Because every page draws from one pool, all pages must use the same kind of view,
 * and getView must rebind every part of a reused one.
 */
package com.teldelor.demo.adapters.base;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Pager adapter whose pages are plain views, built like list rows: a page removed from the pager
 * is kept and handed back to getView as convertView for a later page.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

    /**
     * Removed pages are pushed and polled at the head, so the last removed view is reused first;
     * the stack has no size limit.
     */
    private final Deque<View> scrapViews = new ArrayDeque<>();

    /**
     * convertView is a page view removed earlier, or null; bind it or build a new one.
     */
    public abstract View getView(int position, View convertView, ViewGroup container);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // poll returns null when no removed view is waiting, so getView builds a new one.
        View view = getView(position, scrapViews.poll(), container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        scrapViews.push(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is its own view.
        return view == object;
    }
}
