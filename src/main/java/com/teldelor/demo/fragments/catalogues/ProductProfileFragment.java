/*
 * Shows one product's profile: a header with title, company, categories and image, a description
 * block, a favourite button and a button that opens the exhibitor. The product id comes from the
 * host activity's intent, and the database query returns the product to a listener that fills the
 * views only while the fragment is attached. The favourite button reports back through
 * didChangeFavouriteState, and the share menu item sends the description and title as plain text.
 * In landscape, touches forwarded by the activity feed a swipe detector that slides the header out
 * of view or back into it.
 */
package com.teldelor.demo.fragments.catalogues;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldelor.demo.R;
import com.teldelor.demo.interfaces.ChangeFavouriteListener;
import com.teldelor.demo.interfaces.ExhibitorProfileButtonClickListener;
import com.teldelor.demo.interfaces.FragmentOnTouchListener;
import com.teldelor.demo.interfaces.RegisterOnTouchListener;
import com.teldelor.demo.interfaces.db.OnFinishQueryListener;
import com.teldelor.demo.models.Category;
import com.teldelor.demo.models.FavouritableModel;
import com.teldelor.demo.models.Product;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.NotificationCenter;
import com.teldelor.demo.ui.SimpleGestureFilter;
import com.teldelor.demo.ui.views.CacheableExternalImage;
import com.teldelor.demo.ui.views.EPAtAGlanceLayout;
import com.teldelor.demo.ui.views.EPBaseHeaderLayout;
import com.teldelor.demo.ui.views.EPCatalogueContactsLayout;
import com.teldelor.demo.ui.views.EPDoubleButtonLayout;

import java.util.ArrayList;

public class ProductProfileFragment extends Fragment
        implements ChangeFavouriteListener,
        SimpleGestureFilter.SimpleGestureListener,
        FragmentOnTouchListener {

    EPBaseHeaderLayout epProductHeaderLayout;
    TextView category;
    EPCatalogueContactsLayout epCatalogueContactsLayout;
    EPAtAGlanceLayout epAtAGlanceLayout;

    private ProgressBar mProgressBar;

    /**
     * Null until the database query returns; share and the favourite callback both read it.
     */
    Product product;
    /**
     * Set in onAttach only when the context implements the listener; the right button calls it.
     */
    ExhibitorProfileButtonClickListener exhibitorProfileButtonClickListener;

    EPDoubleButtonLayout epDoubleButtonLayout;

    private MenuItem menuItem;

    /**
     * Built in onCreateView over the header wrapper; onTouch feeds it events.
     */
    private SimpleGestureFilter detector;
    private View mHeaderWrapper;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is kept across configuration changes, so the product and listeners survive
        // rotation while the view is rebuilt.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_profile, container, false);

        epDoubleButtonLayout = (EPDoubleButtonLayout) view.findViewById(R.id.buttons_layout);
        // The favourite button is enabled only for a logged-in user.
        boolean enableLButton = AppDelegate.getInstance().isUserLoggedIn();
        epDoubleButtonLayout.setEnableLButton(enableLButton);

        epProductHeaderLayout = (EPBaseHeaderLayout) view.findViewById(R.id.header_layout);
        epAtAGlanceLayout = (EPAtAGlanceLayout) view.findViewById(R.id.at_a_glance_layout);

        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        mHeaderWrapper = view.findViewById(R.id.header_wrapper);

        // The query starts before the view is returned; updateViews runs when the result arrives
        // and the fragment is added.
        retreiveProductInfo();

        setHasOptionsMenu(true);

        detector = new SimpleGestureFilter(getActivity(), this, mHeaderWrapper);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(ExhibitorProfileButtonClickListener.class.isInstance(context)){
            exhibitorProfileButtonClickListener = (ExhibitorProfileButtonClickListener)context;
        }
        // Registering with the activity lets it pass raw touch events to onTouch.
        if(RegisterOnTouchListener.class.isInstance(context)){
            ((RegisterOnTouchListener)context).registerOnTouchListener(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menuItem = menu.add(R.string.share);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menuItem.setIcon(android.R.drawable.ic_menu_share);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Share acts only on this fragment's item and only once a product has loaded.
        if (id == menuItem.getItemId() && product != null) {
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, product.descriptions);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, product.title);
            startActivity(Intent.createChooser(sharingIntent, "Share using"));
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void didChangeFavouriteState(FavouritableModel model, boolean success) {
        // A successful toggle broadcasts db_updated. The button is refreshed either way, so it
        // shows the product's current favourite state even after a failure.
        if (success)
            NotificationCenter.sendLocalNotification("db_updated");
        if(isAdded()) {
            epDoubleButtonLayout.setLButtonSelected(product.isFavorite());
            epDoubleButtonLayout.setLButtonText(product.isFavorite() ? getString(R.string.unfavourite) : getString(R.string._add_to_favorites));
        }
    }

    private void retreiveProductInfo() {
        // Defaults to 0 when the intent has no id.
        long productId = getActivity().getIntent().getLongExtra("id", 0);
        AppDelegate.getInstance().dbHelper.getProductById(productId, new OnFinishQueryListener<Product>() {
            @Override
            public void onSuccessQuery(Product object) {

                product = object;
                // The result can arrive after the fragment is detached, and view updates are
                // skipped in that case.
                if (isAdded()) {
                    updateViews();
                }
            }
        });
    }

    private void updateViews() {
        // A missing product shows a toast instead; the progress bar is hidden in both branches.
        if(product == null)
        {
            Toast.makeText(getActivity(), "No information about product", Toast.LENGTH_SHORT).show();
        }else {
            epProductHeaderLayout.setTitle(product.title);
            epProductHeaderLayout.setDescription(product.company);
            epProductHeaderLayout.setCategory("");

            // Category titles are joined one per line: titles A and B become A, a newline, then B.
            // No categories gives an empty string.
            ArrayList<Category> categories = AppDelegate.getInstance().dbHelper.getCategoriesForProduct(product);
            ArrayList<String> categoryTitles = new ArrayList<>();
            for(Category category : categories)
                categoryTitles.add(category.title);
            String categoriesText = TextUtils.join("\n", categoryTitles);
            epProductHeaderLayout.setCategory(categoriesText);

            CacheableExternalImage image = epProductHeaderLayout.getImage();

            image.setNoPhotoResourceId(R.drawable.no_photo_100);
            // The image is identified by the kind "product" and the product id; the no-photo
            // drawable is set first so it is in place before the source.
            image.setImageSource("product", product.id);

            epDoubleButtonLayout.addIconLButton(getResources().getDrawable(R.drawable.star_contact));
            epDoubleButtonLayout.setLButtonSelected(product.isFavorite());
            epDoubleButtonLayout.setLButtonText(product.isFavorite() ? getString(R.string.unfavourite) : getString(R.string._add_to_favorites));

            epDoubleButtonLayout.addIconRButton(getResources().getDrawable(R.drawable.icon_stub));
            epDoubleButtonLayout.setRButtonText(getString(R.string._exhibitor_profile));

            epAtAGlanceLayout.setText(product.descriptions);

            epDoubleButtonLayout.setOnClickListenerLButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored while a previous change is still in progress, so one toggle
                    // finishes before the next starts.
                    if(!product.progressUpdate)
                        product.changeFavoriteState(ProductProfileFragment.this);
                }
            });

            epDoubleButtonLayout.setOnClickListenerRButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The exhibitor id is looked up from the product id on each tap and passed to
                    // the activity's listener.
                    exhibitorProfileButtonClickListener.exhibitorProfileButtonClicked(
                            AppDelegate.getInstance().dbHelper.obtainProductExhibitorIdById(product.id)
                    );
                }
            });
        }
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onTouch(MotionEvent ev) {
        // Orientation 2 is landscape; swipes move the header only in that orientation.
        if(getResources().getConfiguration().orientation == 2)
            detector.onTouchEvent(ev);
    }

    @Override
    public void onSwipe(int direction) {
        // 1 = swipe up, 2 = swipe down
        switch (direction) {
            case 1:
                moveToTop();
                break;
            case 2:
                moveToDown();
                break;
        }
    }

    /**
     * Animates the header's top margin from 0 to minus its height over 350 ms. For example, a
     * 200-pixel header ends at -200 and slides fully above its parent. Calling requestLayout on
     * each frame applies the new margin.
     */
    private void moveToTop() {
        final RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) mHeaderWrapper.getLayoutParams();
        ValueAnimator animator = ValueAnimator.ofInt(0, -mHeaderWrapper.getHeight());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                params.topMargin = (Integer) valueAnimator.getAnimatedValue();
                mHeaderWrapper.requestLayout();
            }
        });
        animator.setDuration(350);
        animator.start();
    }

    /**
     * Reverses moveToTop: the margin starts at minus the header height and returns to 0.
     */
    private void moveToDown() {
        final RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) mHeaderWrapper.getLayoutParams();
        ValueAnimator animator = ValueAnimator.ofInt(-mHeaderWrapper.getHeight(), 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                params.topMargin = (Integer) valueAnimator.getAnimatedValue();
                mHeaderWrapper.requestLayout();
            }
        });
        animator.setDuration(350);
        animator.start();
    }
}
