/*
 * Pages move through one pending transaction. instantiateItem and destroyItem open it on demand
 * and queue adds and removes. finishUpdate then commits it synchronously and clears it.
 * setPrimaryItem turns on the menu and user-visible hint of the shown page only. saveState and
 * restoreState carry the saved states of removed pages across recreation; the fragment manager
 * restores the pages that are still added.
 */
package com.teldelor.demo.adapters;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Fragment pager adapter that, like FragmentStatePagerAdapter, removes pages that leave the
 * pager and keeps their saved state, but keys pages and states by getTag instead of by position.
 * A page the fragment manager restored is found again by its tag, and a saved state goes back only
 * to the page with the same tag.
 */
public abstract class FixedFragmentStatePagerAdapter extends PagerAdapter {

    private final FragmentManager mFragmentManager;
    /**
     * Null when nothing is queued; the next add or remove opens it again.
     */
    private FragmentTransaction mCurTransaction;
    /**
     * Saved states of removed pages, by tag.
     */
    private final Map<String, Fragment.SavedState> mSavedState = new HashMap<>();
    /**
     * The one page whose menu and user-visible hint are on; every other page keeps both off.
     */
    private Fragment mCurrentPrimaryItem;

    public FixedFragmentStatePagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    /**
     * A new fragment for the page at position.
     */
    public abstract Fragment getItem(int position);

    /**
     * The fragment tag of the page at position; it must differ between pages.
     */
    public abstract String getTag(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String tag = getTag(position);
        // A fragment the manager already holds under this tag is reused, so two fragments never
        // share a tag. This covers a page restored after recreation and one whose removal is not
        // yet committed.
        Fragment fragment = mFragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            if (mCurTransaction == null) {
                mCurTransaction = mFragmentManager.beginTransaction();
            }
            fragment = getItem(position);
            // The state is taken out so it is applied only once. For example, if the page tagged
            // "b" was removed, its state sits under "b", and when "b" comes back at any position,
            // the new fragment starts from it.
            Fragment.SavedState savedState = mSavedState.remove(tag);
            if (savedState != null) {
                fragment.setInitialSavedState(savedState);
            }
            // The fragment is placed by the pager's id, so the pager view must have an id.
            mCurTransaction.add(container.getId(), fragment, tag);
        }
        // A new or reused page starts with its menu and hint off; setPrimaryItem switches them on
        // once the page is shown.
        if (fragment != mCurrentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // Only a fragment still in the manager has state it can save; the removal is queued either
        // way.
        if (fragment.isAdded()) {
            mSavedState.put(fragment.getTag(), mFragmentManager.saveFragmentInstanceState(fragment));
        }
        mCurTransaction.remove(fragment);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // The commit runs at once, so the fragments' views exist before the pager matches
            // views to pages. Allowing state loss keeps the commit from throwing after the
            // activity has saved its state.
            mCurTransaction.commitNowAllowingStateLoss();
            mCurTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page's view is its fragment's root view, which exists once finishUpdate has committed.
        return ((Fragment) object).getView() == view;
    }

    /**
     * Only the states of removed pages are saved here; pages still shown are saved and restored
     * by the fragment manager.
     */
    @Override
    public Parcelable saveState() {
        Bundle state = null;
        // With no removed pages there is nothing to save, and null is returned instead of an empty
        // bundle.
        if (!mSavedState.isEmpty()) {
            state = new Bundle();
            for (Map.Entry<String, Fragment.SavedState> entry : mSavedState.entrySet()) {
                state.putParcelable(entry.getKey(), entry.getValue());
            }
        }
        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state != null) {
            Bundle bundle = (Bundle) state;
            // Without the loader, the SavedState parcelables could not be rebuilt.
            bundle.setClassLoader(loader);
            // Each bundle key is a page tag, and the map is rebuilt from the bundle alone.
            mSavedState.clear();
            for (String tag : bundle.keySet()) {
                Fragment.SavedState savedState = bundle.getParcelable(tag);
                if (savedState != null) {
                    mSavedState.put(tag, savedState);
                }
            }
        }
    }
}
