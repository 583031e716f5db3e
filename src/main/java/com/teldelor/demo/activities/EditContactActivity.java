package com.teldelor.demo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Spinner;

import com.teldelor.demo.R;
import com.teldelor.demo.fragments.ContactProductsFragment;
import com.teldelor.demo.models.Badge;
import com.teldelor.demo.models.ContactCategory;
import com.teldelor.demo.models.Product;
import com.teldelor.demo.tools.AppDelegate;

import java.util.List;

/**
 * Edits the lead details of a scanned badge: contact category, rating, new and contacted flags,
 * notes and the products discussed. The save item returns the edited badge under BADGE with
 * RESULT_OK; Up and back return nothing, so the badge is not saved.
 */
public class EditContactActivity extends AppCompatActivity implements ContactProductsFragment.OnListFragmentInteractionListener {
    public static final String BADGE = "com.teldelor.demo.EditContactActivity.badge";

    private Badge badge;
    private Spinner categorySpinner;
    private RatingBar ratingBar;
    private CheckBox newCheckBox;
    private CheckBox contactedCheckBox;
    private EditText notesEditText;
    private MenuItem saveMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        badge = getIntent().getParcelableExtra(BADGE);
        setTitle(badge.person.title);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        // Position 0 of the names is blank and stands for "no category" (-1).
        categorySpinner = new Spinner(this);
        categorySpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
                AppDelegate.getInstance().getContactCategoriesName()));
        List<ContactCategory> categories = AppDelegate.getInstance().categories;
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).codeId == badge.categoryId) {
                categorySpinner.setSelection(i + 1);
                break;
            }
        }
        layout.addView(categorySpinner);

        ratingBar = new RatingBar(this);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        ratingBar.setRating(badge.hot);
        layout.addView(ratingBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        newCheckBox = new CheckBox(this);
        newCheckBox.setText("New");
        newCheckBox.setChecked(badge.statusNew);
        layout.addView(newCheckBox);

        contactedCheckBox = new CheckBox(this);
        contactedCheckBox.setText("Contacted");
        contactedCheckBox.setChecked(badge.contacted);
        layout.addView(contactedCheckBox);

        notesEditText = new EditText(this);
        notesEditText.setHint("Notes");
        notesEditText.setText(badge.notes);
        layout.addView(notesEditText);

        // A fixed id, so a fragment restored after recreation finds its container again.
        FrameLayout productsContainer = new FrameLayout(this);
        productsContainer.setId(R.id.container);
        layout.addView(productsContainer);

        setContentView(layout);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, ContactProductsFragment.newInstance(badge.products)).commit();
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        saveMenuItem = menu.add(R.string.ok);
        saveMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (item == saveMenuItem) {
            int position = categorySpinner.getSelectedItemPosition();
            badge.categoryId = position > 0 ? AppDelegate.getInstance().categories.get(position - 1).codeId : -1;
            badge.hot = (int) ratingBar.getRating();
            badge.statusNew = newCheckBox.isChecked();
            badge.contacted = contactedCheckBox.isChecked();
            badge.notes = notesEditText.getText().toString();

            Intent result = new Intent();
            result.putExtra(BADGE, badge);
            setResult(RESULT_OK, result);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each tap toggles the product: a product already in the badge's list is removed, any other
     * is added.
     */
    @Override
    public void onSelectListProduct(Product item) {
        for (int i = 0; i < badge.products.size(); i++) {
            if (badge.products.get(i).getId() == item.getId()) {
                badge.products.remove(i);
                return;
            }
        }
        badge.products.add(item);
    }
}
