/*
 * Holds an immutable navigation entry: a title, the fragment class to open, an optional object to
 * hand over and analytics data. The shorter constructors chain to the full one, with null for
 * passedObject and 0 for elementId by default.
 */
package com.teldelor.demo.models;

import com.teldelor.demo.analytic.AnalyticData;
import com.teldelor.demo.analytic.AnalyticPage;

public class SlidingItem {
	private final String title;
	private final Class fragmentClass;
	private final Object passedObject;
	private final AnalyticData analyticData;

	public SlidingItem (String title, Class fragmentClass, AnalyticPage analyticPage) {
		this(title, fragmentClass, analyticPage, 0);
	}

	public SlidingItem (String title, Class fragmentClass, AnalyticPage analyticPage, long elementId) {
		this(title, fragmentClass, null, analyticPage, elementId);
	}

	public SlidingItem (String title, Class fragmentClass, Object passedObject, AnalyticPage analyticPage) {
		this(title, fragmentClass, passedObject, analyticPage, 0);
	}

	public SlidingItem (String title, Class fragmentClass, Object passedObject, AnalyticPage analyticPage, long elementId) {
		this.title = title;
		this.fragmentClass = fragmentClass;
		this.passedObject = passedObject;
		// A new AnalyticData is built once per item from the page and element id and then only
		// exposed through the getter.
		this.analyticData = new AnalyticData(analyticPage, elementId);
	}

	public String getTitle() {
		return title;
	}

	public Class getFragmentClass() {
		return fragmentClass;
	}

	public Object getPassedObject() {
		return passedObject;
	}

	public AnalyticData getAnalyticData() {
		return analyticData;
	}
}
