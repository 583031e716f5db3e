/*
 * A horizontal bar of two EPButtons from ep_double_button_layout, with the primary tint color as
 * its background. Callers set each button's text, left icon, enabled state and click listener
 * through paired methods, and only the left button exposes setSelected. While the bar is attached,
 * a colors_updated broadcast reapplies the background so it tracks color changes.
 */
package com.teldelor.demo.ui.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.teldelor.demo.R;
import com.teldelor.demo.tools.ColorManager;
import com.teldelor.demo.tools.NotificationCenter;

/**
 * class EPDoubleButtonLayout
 */
public class EPDoubleButtonLayout extends LinearLayout {

	private static final String TAG = "EPDoubleButtonLayout";
	private Context context;
	private LayoutInflater inflater;
	private EPButton lButton;
	private EPButton rButton;
	private View separator;

	public EPDoubleButtonLayout(Context context) {
		super(context);

		init(context);
	}

	public EPDoubleButtonLayout(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);

		init(context);
	}

	public EPDoubleButtonLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		init(context);
	}

	private void init(Context context) {
		Log.d(TAG, "init");
		this.context = context;
		this.inflater = LayoutInflater.from(context);

		inflater.inflate(R.layout.ep_double_button_layout, this, true);

		this.lButton = (EPButton) findViewById(R.id.left_button);
		this.rButton = (EPButton) findViewById(R.id.right_button);
		this.separator = findViewById(R.id.separator);
		setOrientation(LinearLayout.HORIZONTAL);
		setStyle();
	}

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
		// Registered on attach and unregistered on detach; the two callbacks must stay paired.
		NotificationCenter.registerReceiver(getContext(), mColorUpdatedReceiver, "colors_updated");
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		getContext().unregisterReceiver(mColorUpdatedReceiver);
	}

	private void setStyle() {
		// In the layout editor preview, ColorManager is bypassed in favor of the resource color.
		if (isInEditMode()) setBackgroundColor(getResources().getColor(R.color.primary_tint_color));
		else setBackgroundColor(ColorManager.getPrimaryTintColor());
	}

	public void setRButtonText(String text) {
		rButton.setText(text);
	}

	public void setLButtonText(String text) {
		lButton.setText(text);
	}
	
	/**
	 * Places the icon left of the text at its intrinsic size. The null arguments clear the top,
	 * right and bottom drawables.
	 */
	public void addIconRButton(Drawable drawable){
		rButton.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
	}
	
	public void addIconLButton(Drawable drawable){
		lButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
	}

	public void setLButtonSelected(boolean bool) {
		lButton.setSelected(bool);
	}
	
	/**
	 * The Boolean parameter is unboxed, so passing null throws.
	 */
	public void setEnableLButton(Boolean bool){
		lButton.setEnabled(bool);
	}
	
	public void setEnableRButton(Boolean bool){
		rButton.setEnabled(bool);
	}
	
	public void setOnClickListenerLButton(OnClickListener listener){
		lButton.setOnClickListener(listener);
	}
	
	public void setOnClickListenerRButton(OnClickListener listener){
		rButton.setOnClickListener(listener);
	}

}
