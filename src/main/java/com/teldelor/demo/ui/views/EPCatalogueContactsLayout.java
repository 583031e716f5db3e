/*
 * Shows a catalogue entry's contact block (address, country, city, district and phone), inflated
 * from ep_catalogue_contacts_layout, with the icon tinted by the primary tint color. Callers push
 * each value through its setter. For phone and address, a null value hides both the field and its
 * title.
 */
package com.teldelor.demo.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldelor.demo.R;
import com.teldelor.demo.tools.ColorManager;

/**
 * class EPCatalogueContactsLayout
 */
public class EPCatalogueContactsLayout extends ColorizedLinearLayout {

	TextView address;
	TextView addressTitle;
	TextView country;
	TextView city;
	TextView district;
	TextView tell;
	TextView tellTitle;
	private ImageView icon;

	public EPCatalogueContactsLayout(Context context) {
		super(context);
		init(context);
	}

	public EPCatalogueContactsLayout(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		init(context);
	}

	public EPCatalogueContactsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * Initialize: find UI components;
	 * 
	 * @param context
	 */
	public void init(Context context) {
		// In the layout editor nothing is inflated, so every view field stays null and setStyle
		// does not run.
		if (!isInEditMode()) {
			// set layout
			LayoutInflater.from(context).inflate(R.layout.ep_catalogue_contacts_layout, this, true);

			// initialize UI components
			address = (TextView) findViewById(R.id.address);
			addressTitle = (TextView) findViewById(R.id.address_title);
			country = (TextView) findViewById(R.id.country);
			city = (TextView) findViewById(R.id.city);
			district = (TextView) findViewById(R.id.district);
			tell = (TextView) findViewById(R.id.tell);
			tellTitle = (TextView) findViewById(R.id.tell_title);
			icon = (ImageView) findViewById(R.id.icon);
			setStyle();
			setOrientation(LinearLayout.VERTICAL);
		}
	}

	@Override
	protected void setStyle() {
		// change colors;
		tell.setLinkTextColor(Color.BLACK);
		// MULTIPLY blends the tint with the icon's pixels rather than replacing them.
		icon.setColorFilter(ColorManager.getPrimaryTintColor(), PorterDuff.Mode.MULTIPLY);
	}

	public void setTell(String text) {

		// These setters never set hidden views back to VISIBLE, so a reused layout stays hidden
		// after a single null.
		if (text == null) {
			tellTitle.setVisibility(View.GONE);
			tell.setVisibility(View.GONE);
		}
		tell.setText(text);

	}

	public void setAddress(String text) {
		if (text == null) {
			addressTitle.setVisibility(View.GONE);
			address.setVisibility(View.GONE);
		} else
			address.setText(text);

	}

	public void setCountry(String text) {
		country.setText(text);
	}

	public void setCity(String text) {
		city.setText(text);
	}

	public void setDistrict(String text) {
		district.setText(text);
	}

}
