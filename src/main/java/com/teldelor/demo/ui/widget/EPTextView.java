/*
 * A text view whose background and text colours come from attributes that act as indices into
 * ColorManager's custom colour choices. The colours are re-applied whenever a "colors_updated"
 * notification arrives while the view is attached. The receiver is registered on attach and
 * unregistered on detach, so it only listens while the view is in a window.
 */
package com.teldelor.demo.ui.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.teldelor.demo.R;
import com.teldelor.demo.tools.ColorManager;
import com.teldelor.demo.tools.NotificationCenter;

	public class EPTextView extends TextView {

		private static final String TAG = "EPButton";

		/**
		 * -1 means no custom colour; setStyle only applies values of 0 or more.
		 */
		private int customBackgroundColor = -1;
		private int customTextColor = -1;

		public EPTextView(Context context) {
			super(context);
			setStyleable(context, null, 0);
		}
		
		public EPTextView(Context context, AttributeSet attrs) {
			super(context, attrs);
			setStyleable(context, attrs, 0);
		}
		
		public EPTextView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			setStyleable(context, attrs, defStyle);
		}

		private void setStyleable(Context context, AttributeSet attrs, int defStyle) {
	    	TypedArray mTypeArray = context.obtainStyledAttributes(attrs, R.styleable.TintMode, defStyle, 0);
	    	
	    	// Index 1 of the TintMode styleable selects the background choice and index 0 the text
	    	// choice, and a missing attribute keeps -1. The TypedArray must be recycled after
	    	// reading.
	    	customBackgroundColor = mTypeArray.getInt(1, customBackgroundColor);
	    	customTextColor = mTypeArray.getInt(0, customTextColor);
	    	
	    	mTypeArray.recycle();

			setStyle();
	    }

		private void setStyle(){
			if (customBackgroundColor > -1)
				setBackgroundColor(ColorManager.getColorFromCustomSelect(customBackgroundColor));
			if (customTextColor > -1)
				setTextColor(ColorManager.getColorFromCustomSelect(customTextColor));
			// Clearing the transformation method shows the text exactly as set, without a
			// transformation such as all-caps.
			setTransformationMethod(null);
		}

		public void setCustomBackgroundColor(int customBackgroundColor) {
			this.customBackgroundColor = customBackgroundColor;
			invalidate();
		}

		public void setCustomTextColor(int customTextColor) {
			this.customTextColor = customTextColor;
			invalidate();
		}

		@Override
		protected void onAttachedToWindow() {
			super.onAttachedToWindow();
			NotificationCenter.registerReceiver(getContext(), mColorUpdatedReceiver, "colors_updated");
		}

		@Override
		protected void onDetachedFromWindow() {
			super.onDetachedFromWindow();
			// Pairs with the registration in onAttachedToWindow, so each attach is matched by one
			// unregister on detach.
			getContext().unregisterReceiver(mColorUpdatedReceiver);
		}

		private BroadcastReceiver mColorUpdatedReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Reads the colours from ColorManager again so the view picks up the updated
				// palette.
				setStyle();
				invalidate();
			}
		};
	}
