/*
 * A Button whose background is a StateListDrawable of solid colors, mostly supplied by
 * ColorManager, with white text. Construction reads a custom color selector from the TintMode
 * styleable, then setStyle sets the height, text and background. setCustomBackgroundColor rebuilds
 * the background for a new selector. While the button is attached, a colors_updated broadcast
 * reruns setStyle so the button follows color changes.
 */
package com.teldelor.demo.ui.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import com.teldelor.demo.R;
import com.teldelor.demo.tools.ColorManager;
import com.teldelor.demo.tools.NotificationCenter;

public class EPButton extends Button {

	private static final String TAG = "EPButton";
	protected int pressedColor, focusedColor, disableColor;
	private static final float TEXT_SIZE = 16;
	private static final int BUTTON_HEIGHT = 16;
	private int customBackgroundColor = 0;
	
	public EPButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setStyleable(context, attrs, defStyle);
	}

	public EPButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStyleable(context, attrs, 0);
	}

	public EPButton(Context context) {
		super(context);
		setStyleable(context, null, 0);
	}

	private void setStyleable(Context context, AttributeSet attrs, int defStyle) {
		// Attribute index 1 of the TintMode styleable overrides customBackgroundColor, and the
		// field's 0 is the default when the attribute is absent. The TypedArray must be recycled
		// once it has been read.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TintMode, defStyle, 0);
		customBackgroundColor = a.getInt(1, customBackgroundColor);
		a.recycle();
		setStyle();
	}
	
	@SuppressWarnings("deprecation")
	private void setBackground() {
		if (Build.VERSION.SDK_INT < 16) {
			setBackgroundDrawable(createStateList());
		} else {
			setBackground(createStateList());
		}
	}

	
	private void setStyle() {
		setHeight(BUTTON_HEIGHT);
		setTextColor(0xFFFFFFFF);
		// getDimension already returns pixels, so the size is applied as PX to avoid scaling it
		// twice.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_micro));
		setBackground();
		// Clearing the transformation method makes the text show exactly as it was set.
		setTransformationMethod(null);
	}

	private StateListDrawable createStateList() {

		StateListDrawable states = new StateListDrawable();
		// prepareColors must run first because the entries below read the color fields it fills.
		// The first matching entry wins, so a disabled button that is also focused shows the
		// focused color, and the empty default has to go last.
		prepareColors();
		states.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(pressedColor));
		states.addState(new int[] { android.R.attr.state_focused }, new ColorDrawable(focusedColor));
		states.addState(new int[] { -android.R.attr.state_enabled }, new ColorDrawable(disableColor));
		if (isInEditMode())
			states.addState(new int[] {}, new ColorDrawable(getResources().getColor(R.color.primary_tint_color)));
		else
			states.addState(new int[] {}, new ColorDrawable(ColorManager.getColorFromCustomSelect(customBackgroundColor)));
		return states;
	}

	protected void prepareColors() {
		// In the layout editor preview the colors come from resources. At runtime, pressed comes
		// from ColorManager's primary_pressed entry, and focused equals the custom-selected
		// default color, so focus looks the same as the resting state.
		if (isInEditMode()) {
			pressedColor = getResources().getColor(R.color.primary_tint_color_pressed);
			focusedColor = getResources().getColor(R.color.primary_tint_color);
		} else {
			pressedColor = ColorManager.get().getColor("primary_pressed");
			focusedColor = ColorManager.getColorFromCustomSelect(customBackgroundColor);
		}
		disableColor = getResources().getColor(R.color.gray);
	}

	public void setCustomBackgroundColor(int select) {
		this.customBackgroundColor = select;
		// rebuild the background so the new color takes effect
		setBackground();
		invalidate();
	}
	
	/**
	 * Rebuilds the whole style, including a fresh state list, when the colors change.
	 */
	private BroadcastReceiver mColorUpdatedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			setStyle();
			invalidate();
		}
	};
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registers through NotificationCenter under colors_updated when attached and unregisters
		// from the context on detach, so these two callbacks must stay paired.
		NotificationCenter.registerReceiver(getContext(), mColorUpdatedReceiver, "colors_updated");
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		getContext().unregisterReceiver(mColorUpdatedReceiver);
	};
	
}
