/*
 * A header for a contact screen with a title, a description and an externally loaded image,
 * inflated from ep_contacts_header_layout. Callers set the texts directly, load the image through
 * getImageView, and can size it with the static 100 by 100 dimensions. setStyleContactHeader
 * applies the black title color.
 */
package com.teldelor.demo.ui.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.teldelor.demo.R;

public class EPContactHeaderLayout extends ColorizedLinearLayout {

	private Context context;
	private static final String TAG = "EPContactsHeaderLayout";
	private LayoutInflater inflater;
	private TextView titleView;
	private TextView descriptionView;
	private CacheableExternalImage imageView;
	private View view;

	private static final int IMAGE_HEIGHT = 100;
	private static final int IMAGE_WIDTH = 100;

	
	public EPContactHeaderLayout(Context context) {
		super(context);
		init(context);
	}

	public EPContactHeaderLayout(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		init(context);
	}

	public EPContactHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// With attachToRoot true, inflate returns the root, so view holds this same layout.
		this.view = inflater.inflate(R.layout.ep_contacts_header_layout, this, true);
		this.titleView = (TextView) findViewById(R.id.title);
		this.descriptionView = (TextView) findViewById(R.id.description);
		this.imageView = (CacheableExternalImage) findViewById(R.id.image);
	}

	/*************************************************************
	 * Setting view for header
	 */
	
	public void setTitle(String text) {
		this.titleView.setText(text);
	}

	public void setDescription(String text) {
		this.descriptionView.setText(text);
	}

	@Override
	protected void setStyle() {
		titleView.setTextColor(getResources().getColor(R.color.text_black));
	}

	/**
	 * Public entry point to the protected setStyle, so code outside the class hierarchy can apply
	 * the header style.
	 */
	public void setStyleContactHeader() {
		setStyle();
	}

	public CacheableExternalImage getImageView() {
		return imageView;
	}

	// Image
	public static int getImageWidth() {
		return IMAGE_WIDTH;
	}

	public static int getImageHeight() {
		return IMAGE_HEIGHT;
	}

	@SuppressWarnings("deprecation")
	private void mSetBackground(Drawable drawable) {
		if (Build.VERSION.SDK_INT < 16) {
			// noinspection deprecation
			setBackgroundDrawable(drawable);
		} else {
			setBackground(drawable);
		}
	}

}
