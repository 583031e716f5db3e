/*
 * Builds one navigation-drawer row from the drawer_item layout: an icon, a title with a badge
 * attached to it, and a side arrow. Callers fill it either as a normal item through
 * setItemContent, which applies state-driven background and text colors from ColorManager and sets
 * the badge, or as a header through setHeaderContent, which applies fixed bold tinted styling and
 * hides the arrow. The overridden setPressed and setActivated keep the icon and arrow tint in step
 * with the row's pressed and activated states.
 */
package com.teldelor.demo.ui.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldelor.demo.R;
import com.teldelor.demo.models.menu.ApplicationMenu;
import com.teldelor.demo.tools.ColorManager;
import com.teldelor.demo.ui.widget.BadgeView;

/**
 * class DrawerItemLayout
 */
public class DrawerItemLayout extends ColorizedLinearLayout {

	private static final String TAG = "DrawerItemLayout";
	Context context;
	LayoutInflater inflater;

	public DrawerItemLayout(Context context) {
		super(context);
		init(context);
	}

	public DrawerItemLayout(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		init(context);
	}

	public DrawerItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	ImageView icon;
	ImageView arrow;
	TextView title;
	BadgeView badgeView;

	/**
	 * Inflates with attachToRoot true, so the row's children sit directly inside this layout and
	 * the findViewById calls below can reach them. The badge is built against the title view, so
	 * title has to be found before the BadgeView is created.
	 */
	private void init(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);

		inflater.inflate(R.layout.drawer_item, this, true);

		this.icon = (ImageView) findViewById(R.id.drawer_item_icon);
		this.title = (TextView) findViewById(R.id.drawer_item_title);
		this.arrow = (ImageView) findViewById(R.id.drawer_item_side_arrow);
		this.badgeView = new BadgeView(context, title);
		badgeView.setTextSize(10);
		setOrientation(LinearLayout.VERTICAL);

	}

	@Override
	public void dispatchSetSelected(boolean selected) {
		super.dispatchSetSelected(selected);
		Log.d(TAG, "Dispatch selected "+selected);
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		Log.d(TAG, "Set selected "+selected);
	}

	@SuppressWarnings("deprecation")
	private void changeBackground(Drawable drawable) {

		// setBackground only exists from API 16, so older devices fall back to the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < 16) {
			
			//noinspection deprecation
			setBackgroundDrawable(drawable);	
		} else {
			setBackground(drawable);
		}
	}

	private StateListDrawable createBackgroundStateList() {

		// StateListDrawable uses the first entry whose states match. Pressed is therefore checked
		// before activated, and both show the secondary tint color. The empty state set matches
		// anything, so it has to stay last as the default menu_cell_background.
		StateListDrawable states = new StateListDrawable();

		states.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(ColorManager.getSecondaryTintColor()));
		states.addState(new int[] { android.R.attr.state_activated }, new ColorDrawable(ColorManager.getSecondaryTintColor()));
		states.addState(new int[] {}, getResources().getDrawable(R.drawable.menu_cell_background));
		return states;
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		// Pressing tints the icon and arrow with the secondary font color, and releasing clears
		// both filters.
		if (pressed) {
			icon.setColorFilter(ColorManager.getSecondaryFontColor(), PorterDuff.Mode.SRC_ATOP);
			arrow.setColorFilter(ColorManager.getSecondaryFontColor(), PorterDuff.Mode.SRC_ATOP);
		} else {
			icon.clearColorFilter();
			arrow.clearColorFilter();
		}
	}

	@Override
	public void setActivated(boolean activated) {
		super.setActivated(activated);
		// While the row is pressed, setPressed owns the tint, so activation changes are ignored.
		// On deactivation the filters are cleared only when the arrow is visible, because header
		// rows hide the arrow in setHeaderContent and keep their permanent icon tint.
		if (!isPressed()) {
			if (activated) {
				int color = ColorManager.getSecondaryFontColor();
				icon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
				arrow.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
			} else {
				if (arrow.getVisibility() == VISIBLE) {
					icon.clearColorFilter();
					arrow.clearColorFilter();
				}
			}
		}

	}

	private ColorStateList createForegroundStateList() {

		// Uses the same first-match order as the background. Pressed and activated text use the
		// secondary font color, and any other state falls back to gray.
		int states[][] = { { android.R.attr.state_pressed }, { android.R.attr.state_activated }, {} };

		int color = ColorManager.getSecondaryFontColor();
		int colors[] = { color, color, Color.GRAY };

		return new ColorStateList(states, colors);
	}

	/**
	 * Sets the icon and title from resource ids, reapplies the state lists through setStyle, then
	 * shows or hides the badge.
	 */
	public void setItemContent(ApplicationMenu drawerObject) {

		icon.setImageResource(drawerObject.getIconResourceId());
		title.setText(drawerObject.getTitleResourceId());
		setStyle();

		setBadgeText(drawerObject.getBadgeText());

	}

	public void setBadgeText(String text) {
		// Null or empty text hides the badge rather than showing an empty one.
		if(TextUtils.isEmpty(text)){
			badgeView.hide();
		}else {
			badgeView.setText(text);
			badgeView.show();
		}
	}

	/**
	 * Header rows skip setStyle. They get no state-list background, and the title gets a fixed
	 * color at 16sp bold instead of the pressed/activated/gray ColorStateList.
	 */
	public void setHeaderContent(ApplicationMenu drawerObject) {

		this.icon.setImageResource(drawerObject.getIconResourceId());
		this.icon.setColorFilter(ColorManager.getSecondaryFontColor(),
		        PorterDuff.Mode.SRC_ATOP);
		this.title.setText(drawerObject.getTitleResourceId());
		this.title.setTextColor(ColorManager.getSecondaryFontColor());
		this.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		this.title.setTypeface(title.getTypeface(), Typeface.BOLD);
		this.arrow.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void setStyle() {

		Log.d(TAG, "update style");
		changeBackground(createBackgroundStateList());
		title.setTextColor(createForegroundStateList());
	}
}
