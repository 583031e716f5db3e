/*
 * Shows one contact as a header plus four optional detail rows (address, phone, fax and email)
 * inflated from a layout resource into this vertical layout. init inflates the layout, looks up
 * the header and rows by id, then applies colours through setStyle. setContact can then be called
 * any number of times to refill the same views. It hides rows that have no value and makes the
 * phone, fax and email rows into links.
 */
package com.teldelor.demo.ui.views.contacts;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.teldelor.demo.R;
import com.teldelor.demo.models.Contact;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.ColorManager;
import com.teldelor.demo.ui.views.ColorizedLinearLayout;
import com.teldelor.demo.ui.views.EPContactHeaderLayout;

import java.util.List;

public class EPContactLayout extends ColorizedLinearLayout {
	
	private Context context;
	private LayoutInflater inflater;
	private AppDelegate appDelegate;
	private EPContactHeaderLayout headerLayout;
	private EPContactsContentItemLayout emailLayout;
	private EPContactsContentItemLayout addressLayout;
	private EPContactsContentItemLayout phoneLayout;
	private EPContactsContentItemLayout faxLayout;

	public EPContactLayout(Context context) {
		super(context);
		init(context);
	}

	public EPContactLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public EPContactLayout(Context context, AttributeSet attrs, int defStyle) {
		super (context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * Runs from every constructor. setStyle has to come after the findViewById calls, because it
	 * dereferences all four row fields and they are null until then.
	 */
	private void init(Context context) {
		this.context = context;
		appDelegate = AppDelegate.getInstance();
		
		inflater = LayoutInflater.from(context);
		// Passing attachToRoot as true adds the inflated children directly to this layout, which
		// is why the ids below are found with this view's findViewById.
		inflater.inflate(R.layout.ep_contact_layout, this, true);
		
		headerLayout = (EPContactHeaderLayout) findViewById(R.id.header);
		addressLayout = (EPContactsContentItemLayout) findViewById(R.id.address);
		phoneLayout = (EPContactsContentItemLayout) findViewById(R.id.phone);
		faxLayout = (EPContactsContentItemLayout) findViewById(R.id.fax);
		emailLayout = (EPContactsContentItemLayout) findViewById(R.id.email);

		headerLayout.setStyleContactHeader();

		setStyle();
		setOrientation(LinearLayout.VERTICAL);
	}

	public void setContact(Contact contact) {
		headerLayout.setTitle(contact.title);
		headerLayout.setDescription(contact.company_position);

		// Each row is set to GONE or VISIBLE for every contact, so a reused view shows exactly
		// the rows that the current contact has values for.
		if (TextUtils.isEmpty(contact.address))
			addressLayout.setVisibility(GONE);
		else {
			addressLayout.setVisibility(VISIBLE);
			addressLayout.setTitle(context.getString(R.string.address));
			addressLayout.setContent(contact.address);
		}

		if (TextUtils.isEmpty(contact.phone))
			phoneLayout.setVisibility(GONE);
		else {
			phoneLayout.setVisibility(VISIBLE);
			phoneLayout.setTitle(context.getString(R.string.phone));
			phoneLayout.setContent(contact.phone);
			// Linkify.PHONE_NUMBERS makes the number text a tappable link, and the fax row below
			// gets the same treatment.
			phoneLayout.setAutoLink(Linkify.PHONE_NUMBERS);
		}

		if (TextUtils.isEmpty(contact.fax))
			faxLayout.setVisibility(GONE);
		else {
			faxLayout.setVisibility(VISIBLE);
			faxLayout.setTitle(context.getString(R.string.fax));
			faxLayout.setContent(contact.fax);
			faxLayout.setAutoLink(Linkify.PHONE_NUMBERS);
		}

		if (TextUtils.isEmpty(contact.email))
			emailLayout.setVisibility(GONE);
		else {
			emailLayout.setVisibility(VISIBLE);
			emailLayout.setTitle(context.getString(R.string.email));
			emailLayout.setContent(contact.email);
			Intent intent = new Intent(Intent.ACTION_VIEW).setData( Uri.parse("mailto:"+ contact.email) );
			List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, 0);
			if (infos.size() > 0)
				emailLayout.setAutoLink(Linkify.EMAIL_ADDRESSES);
		}

		// The header image is requested by the entity name "contact" together with this contact's
		// id.
		headerLayout.getImageView().setImageSource("contact", contact.id);
	}

	@Override
	protected void setStyle() {
		// Every row title uses the primary tint. Phone and fax content is black, email content
		// uses the secondary tint, and address content keeps whatever colour the row already has.
		int primaryColor = ColorManager.getPrimaryTintColor();
		addressLayout.setTitleColor(primaryColor);
		phoneLayout.setTitleColor(primaryColor);
		phoneLayout.setContentColor(Color.BLACK);
		faxLayout.setTitleColor(primaryColor);
		faxLayout.setContentColor(Color.BLACK);
		emailLayout.setTitleColor(primaryColor);
		emailLayout.setContentColor(ColorManager.getSecondaryTintColor());
	}
	
}
