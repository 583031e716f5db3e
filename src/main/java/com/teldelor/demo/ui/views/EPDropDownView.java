/*
 * A collapsible section in which a button from ep_drop_down_view toggles drop_view's visibility
 * and swaps its right arrow between down and up. isShowDropView records the current state and
 * starts false, matching the down arrow set in init. An optional left icon set through
 * addIconButton is kept on every toggle. setStyle tints both arrows and the button text with the
 * secondary tint color.
 */
package com.teldelor.demo.ui.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.teldelor.demo.R;
import com.teldelor.demo.tools.ColorManager;

public class EPDropDownView extends ColorizedLinearLayout {

	private Context context;
	private LayoutInflater inflater;
	private LinearLayout dropView;
	private Button button;
	private Drawable arrowUp, arrowDown;
	private Drawable icon;
	private boolean isShowDropView = false;

	private static final Integer TEXT_PADDING = 8;

	public EPDropDownView(Context context) {
		super(context);
		init(context);
	}

	public EPDropDownView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		init(context);
	}

	public EPDropDownView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {

		this.context = context;
		this.inflater = LayoutInflater.from(context);
		arrowUp = getResources().getDrawable(R.drawable.arrow_up);
		arrowDown = getResources().getDrawable(R.drawable.arrow_down);
		icon = null;

		inflater.inflate(R.layout.ep_drop_down_view, this, true);
		this.button = (Button) findViewById(R.id.button_save);
		this.dropView = (LinearLayout) findViewById(R.id.drop_view);
		setOrientation(LinearLayout.VERTICAL);
		button.setCompoundDrawablesWithIntrinsicBounds(icon, null, arrowDown, null);
		button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Visibility and the arrow are updated from the old flag value before the flag
				// flips, so the first click expands the view and shows arrowUp.
				if (isShowDropView) {
					dropView.setVisibility(GONE);
					button.setCompoundDrawablesWithIntrinsicBounds(icon, null, arrowDown, null);
				} else {
					dropView.setVisibility(VISIBLE);
					button.setCompoundDrawablesWithIntrinsicBounds(icon, null, arrowUp, null);
				}
				isShowDropView = isShowDropView ? false : true;

			}
		});
		setStyle();
	}

	public void setButtonTitle(String title) {
		button.setText(title);
	}

	public void addIconButton(Drawable icnDrawable) {
		// The icon is stored so the click handler keeps it when swapping arrows. This call shows
		// arrowDown regardless of whether the view is currently expanded.
		icon = icnDrawable;
		button.setCompoundDrawablesWithIntrinsicBounds(icon, null, arrowDown, null);
	}

	@Override
	protected void setStyle() {

		// The filters go on the same arrow instances the button swaps between, so both the
		// collapsed and expanded arrows carry the tint.
		arrowDown.setColorFilter(ColorManager.getSecondaryTintColor(), PorterDuff.Mode.MULTIPLY);
		arrowUp.setColorFilter(ColorManager.getSecondaryTintColor(), PorterDuff.Mode.MULTIPLY);
		button.setTextColor(ColorManager.getSecondaryTintColor());

	}

}
