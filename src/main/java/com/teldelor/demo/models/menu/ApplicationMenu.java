/*
 * Defines the fixed set of navigation menu entries, each with a title string resource and an icon
 * drawable. Header rows are made with the boolean constructor. Item rows either name a fragment
 * class to open, by Class object or by class name resolved when the enum loads, or carry no
 * fragment at all. The hidden flag and badge text are mutable, and because each constant exists
 * once per process, any change is seen by every reader of that constant.
 */
package com.teldelor.demo.models.menu;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.teldelor.demo.R;
import com.teldelor.demo.fragments.AboutAppFragment;
import com.teldelor.demo.fragments.MyFavoriteProductsFragment;
import com.teldelor.demo.fragments.MyProfileFragment;
import com.teldelor.demo.fragments.ProductsTeammemberFragment;
import com.teldelor.demo.fragments.VisitorsFragment;
import com.teldelor.demo.fragments.aboutexpo.AboutExpoPagerFragment;
import com.teldelor.demo.fragments.aboutexpo.AtAGlanceFragment;
import com.teldelor.demo.fragments.bages.ScannedBadgesFragment;
import com.teldelor.demo.fragments.bages.UserBadgeFragment;
import com.teldelor.demo.fragments.catalogues.ExhibitorCataloguePagerFragment;
import com.teldelor.demo.fragments.catalogues.ProductsCataloguePagerFragment;
import com.teldelor.demo.fragments.contacts.ContactFragment;
import com.teldelor.demo.fragments.contacts.ContactsPagerFragment;
import com.teldelor.demo.fragments.event.EventPagerFragment;
import com.teldelor.demo.fragments.floorplan.FloorPlanStartFragment;
import com.teldelor.demo.fragments.floorplan.FloorplanMashFragment;
import com.teldelor.demo.fragments.messages.CorrespondentFragment;
import com.teldelor.demo.fragments.myconnections.MyConnectionPagerFragment;
import com.teldelor.demo.fragments.schedule.ScheduleFragment;
import com.teldelor.demo.fragments.social.SocialFragment;
import com.teldelor.demo.fragments.sponsor_partners.SponsorsFragment;
import com.teldelor.demo.fragments.travelinfo.TravelInfoPagerFragment;

public enum ApplicationMenu {
	/**
	 * Passing true makes a section header with no fragment class.
	 */
	EventInfoHeader(R.string.event_info, R.drawable.menu_about_expo_icon, true),
	AboutExpo(R.string.about_expo, R.drawable.menu_about_expo_icon, AtAGlanceFragment.class),
	AboutExpoSlide(R.string.about_expo, R.drawable.menu_about_expo_icon, AboutExpoPagerFragment.class),
	/**
	 * Passing false makes an item row whose fragment class is null.
	 */
	Login(R.string.menu_login, R.drawable.menu_login_icon, false),
	Logout(R.string.log_out, R.drawable.menu_logout_icon, false),
	ChooseEvent(R.string.menu_choose_event, R.drawable.menu_choose_event_icon, false),

	Exhibitors(R.string.exhibitor_catalogue, R.drawable.menu_exhibitor_catalogue_icon, ExhibitorCataloguePagerFragment.class),
	Products(R.string.product_catalogue, R.drawable.menu_products_catalogue_icon, ProductsCataloguePagerFragment.class),
	Events(R.string.events_menu_title, R.drawable.menu_event_icon, EventPagerFragment.class),
	Floorplan(R.string.floor_plan, R.drawable.menu_floor_plan_icon, FloorPlanStartFragment.class),
	/**
	 * Shares its title and icon with Floorplan but opens a different fragment.
	 */
	FloorplanMash(R.string.floor_plan, R.drawable.menu_floor_plan_icon, FloorplanMashFragment.class),
	Visitors(R.string.visitors, R.drawable.menu_visitors_icon, VisitorsFragment.class),
	TravelInfo(R.string.travel_info, R.drawable.menu_travel_info_icon, TravelInfoPagerFragment.class),
	Contacts(R.string.contacts, R.drawable.menu_contacts_icon, ContactsPagerFragment.class),
	ContactOne(R.string.contacts, R.drawable.menu_contacts_icon, ContactFragment.class),
	AboutApp(R.string.about_app, R.drawable.menu_about_app_icon, AboutAppFragment.class),
	Socials(R.string.socials, R.drawable.menu_exhibitor_catalogue_icon, SocialFragment.class),

	UserHeader(R.string.my_info, R.drawable.menu_profile_icon, true),
	UserProfile(R.string.my_profile, R.drawable.my_profile, MyProfileFragment.class),
	UserBadge(R.string.my_badge, R.drawable.my_badge, UserBadgeFragment.class),
	Connections(R.string.my_connections, R.drawable.menu_connections_icon, MyConnectionPagerFragment.class),
	/**
	 * UserScannedBadges, ScannedBadges and ExhibitorScannedBadges all open the same fragment class
	 * and differ only in which constant was chosen.
	 */
	UserScannedBadges(R.string.my_bages, R.drawable.scanned_badge, ScannedBadgesFragment.class),
	ScannedBadges(R.string.my_bages, R.drawable.scanned_badge, ScannedBadgesFragment.class),
	FavoriteProducts(R.string.my_favorite_products, R.drawable.menu_products_icon, MyFavoriteProductsFragment.class),
	Messages(R.string.messages, R.drawable.messages, CorrespondentFragment.class),
	Schedule(R.string.schedule, R.drawable.schedule, ScheduleFragment.class),

	HeaderExhibitor(R.string.menu_exhibitor, R.drawable.exhibitors_catalogue, true),
	ExhibitorProducts(R.string.menu_exhibitor_product, R.drawable.products_catalogue, ProductsTeammemberFragment.class),
	ExhibitorScannedBadges(R.string.menu_exhibitor_scan, R.drawable.scanned_badge, ScannedBadgesFragment.class),

	/**
	 * Fragments named by string are looked up when the enum is first initialised.
	 */
	IMTEXSeminar(R.string.imtex_seminar, R.drawable.ic_seminar, "com.teldelor.demo.fragments.SeminarFragment"),
	IMTEXBIECVenue(R.string.BIEC_venue, R.drawable.ic_venue, "com.teldelor.demo.fragments.BIECVenueFragment"),
	MashShowFeatures(R.string.show_features, R.drawable.ic_menu_show_features, "com.teldelor.demo.fragments.MashShowFeatures"),
	SponsorsPartners(R.string.sponsors_partners, R.drawable.ic_menu_sponsors, SponsorsFragment.class);

	private MenuType type;
	@StringRes
	private int titleResourceId;
	@DrawableRes
	private int iconResourceId;
	/**
	 * Null for headers, for items made with the boolean constructor, and for class names that
	 * could not be resolved.
	 */
	private Class fragmentClass;
	/**
	 * Every constructor starts it at false; only setHidden changes it.
	 */
	private boolean hidden;
	/**
	 * No constructor sets it, so it is null until setBadgeText is called.
	 */
	private String badgeText;

	ApplicationMenu(@StringRes int titleResourceId, @DrawableRes int iconResourceId, Class fragmentClass) {
		type = MenuType.Item;
		this.titleResourceId = titleResourceId;
		this.iconResourceId = iconResourceId;
		this.fragmentClass = fragmentClass;
		this.hidden = false;
	}

	/**
	 * If the class name is not found, the stack trace is logged, fragmentClass stays null, and the
	 * enum still loads.
	 */
	ApplicationMenu(@StringRes int titleResourceId, @DrawableRes int iconResourceId, @NonNull String className) {
		type = MenuType.Item;
		this.titleResourceId = titleResourceId;
		this.iconResourceId = iconResourceId;
		try {
			fragmentClass = Class.forName(className);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		this.hidden = false;
	}

	ApplicationMenu(@StringRes int titleResourceId, @DrawableRes int iconResourceId, boolean isHeader) {
		type = (isHeader) ? MenuType.Header : MenuType.Item;
		this.titleResourceId = titleResourceId;
		this.iconResourceId = iconResourceId;
		this.hidden = false;
	}

	public boolean isHidden() {
		return hidden;
	}

	/**
	 * Changes state on the shared constant, so the new value lasts for the life of the process.
	 */
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public String getBadgeText() {
		return badgeText;
	}

	/**
	 * Like setHidden, this changes process-wide state on the constant.
	 */
	public void setBadgeText(String badgeText) {
		this.badgeText = badgeText;
	}

	public MenuType getType() {
		return type;
	}

	@StringRes
	public int getTitleResourceId() {
		return titleResourceId;
	}

	@DrawableRes
	public int getIconResourceId() {
		return iconResourceId;
	}

	public Class getFragmentClass() {
		return fragmentClass;
	}

}
