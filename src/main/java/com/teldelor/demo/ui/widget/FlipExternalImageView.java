/*
 * Shows a remotely loaded image on the front face and a fixed drawable on the back, and can flip
 * between them. The constructors read the back drawable and a placeholder from attributes, then
 * init inflates the layout and binds both faces. setShowFront swaps the faces instantly by
 * visibility, while flip runs a FlipAnimation over both faces on a wrapper view. setImageSource
 * passes straight through to the front image, which loads by entity name and id.
 */
package com.teldelor.demo.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.teldelor.demo.R;
import com.teldelor.demo.animations.FlipAnimation;
import com.teldelor.demo.ui.views.CacheableExternalImage;

public class FlipExternalImageView extends RelativeLayout {

    private CacheableExternalImage frontImageView;
	private ImageView backImageView;
	private LayoutInflater mInflater;
	private View wrapperView;
	private boolean showFront = true;
    private Drawable backDrawable;
	/**
	 * Resource id of the placeholder shown on the front before a photo loads, or when there is
	 * none.
	 */
	private int stubDrawable;

	public FlipExternalImageView(Context context) {
		super(context);
	}

	public FlipExternalImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlipExternalImageView);
		// Attribute 0 is the back-face drawable, falling back to a tick icon. Attribute 1 is the
		// placeholder id, falling back to no_photo.
		backDrawable = a.getDrawable(0);
		if (backDrawable == null)
			backDrawable = context.getResources().getDrawable(R.drawable.ic_select_tick_transp);
		stubDrawable = a.getResourceId(1, R.drawable.no_photo);
		a.recycle();
		init(context);
	}

	public FlipExternalImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlipExternalImageView, defStyle, 0);
		backDrawable = a.getDrawable(0);
		if (backDrawable == null)
            backDrawable = context.getResources().getDrawable(R.drawable.ic_select_tick_transp);
		stubDrawable = a.getResourceId(1, R.drawable.no_photo);
		a.recycle();
		init(context);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public FlipExternalImageView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlipExternalImageView, defStyleRes, 0);
		backDrawable = a.getDrawable(0);
		if (backDrawable == null)
			backDrawable = context.getResources().getDrawable(R.drawable.ic_select_tick_transp);
		stubDrawable = a.getResourceId(1, R.drawable.no_photo);
		a.recycle();
		init(context);
	}

	private void init(Context context) {
		mInflater = LayoutInflater.from(context);
		mInflater.inflate(R.layout.flip_image_layout, this, true);

		backImageView = (ImageView) findViewById(R.id.back);
        backImageView.setImageDrawable(backDrawable);
		backImageView.setDrawingCacheEnabled(true);

		frontImageView = (CacheableExternalImage) findViewById(R.id.cachable_image);
		// The placeholder is both shown immediately and registered as the image to use when no
		// photo exists.
		frontImageView.setNoPhotoResourceId(stubDrawable);
		frontImageView.setImageResource(stubDrawable);

		wrapperView = findViewById(R.id.wrapper);

		// Starts on the front face with the back face hidden.
		setShowFront(true);
	}

	public void setImageSource(String entity, long id, int widthDp, int heightDp, boolean isCircle){
		frontImageView.setImageSource(entity, id, widthDp, heightDp, isCircle);
	}
	public void setImageSource(String entity, long id, boolean isCircle){
		frontImageView.setImageSource(entity, id, isCircle);
	}

	/**
	 * SRC_ATOP tints only the back drawable's opaque pixels with the colour, so the icon keeps its
	 * shape.
	 */
	public void setColor(int color){
		backImageView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
	}

	public void setShowFront(boolean showFront){
		this.showFront = showFront;
		// GONE rather than INVISIBLE, so the hidden face takes up no space.
		frontImageView.setVisibility(showFront ? View.VISIBLE : View.GONE);
		backImageView.setVisibility(!showFront ? View.VISIBLE : View.GONE);
	}

	public synchronized void flip(boolean showBack) {

		// Any running animation is stopped first, so a quick second call does not stack animations
		// on the wrapper.
		wrapperView.clearAnimation();

		FlipAnimation flipAnimation = new FlipAnimation(frontImageView, backImageView);

		// showFront records the target face. flip(false) targets the front and reverses the
		// animation, while flip(true) plays it forward towards the back.
		showFront = !showBack;

		if (showFront) {
			flipAnimation.reverse();
		} 
		wrapperView.startAnimation(flipAnimation);
	}

}
