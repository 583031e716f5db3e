/*
 * Collects a visitor's registration answers and turns them into form parameters.
 * checkContactsFilled tests the contact and login strings. serialize emits those strings, the
 * birth date, and visitor_info entries built from the selectedSet of each RegisterSection in
 * sections. serialize does no emptiness check of its own, so null contact strings go straight into
 * the pairs.
 */
package com.teldelor.demo.models.register;

import android.text.TextUtils;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RegisterVisitor {

	// Contacts & Information
	public String firstName, lastName;			// name, surname
	public String company;						// company
	public String website;						// website
	/**
	 * Birth date parts are plain numbers, 0 while unset, and serialize sends them as they are.
	 */
	public int birth_year, birth_month, birth_day;
	public String sex;							// gender
	public String country;						// country
	public String city;							// city
	public String postcode;						// postcode
	public String tel;							// tel
	public String jobTitle;						// jobTitle
	public String address;						// address

	// Authorization
	public String email;						// email
	public String password;						// pass

	// Register Sections
	public List<RegisterSection> sections = new ArrayList<RegisterSection>();
	/**
	 * Each single-choice section stores its chosen option number here, where 0 means no choice,
	 * and the getters below turn a positive n into a prefixed key.
	 */
	public int orgType = 0;						// Organisation Type section

	/**
	 * Ordered option numbers for the multi-choice area of specialism. The list is final, so
	 * callers add to and remove from it rather than replace it.
	 */
	public final List<Integer> areaSpecs = new LinkedList<Integer>();
	public int jobFunc = 0;						// Job Function section
	public int purchRole = 0;					// Purchasing Role section
	public int eventFindOut = 0;				// How did you hear about this event?

	// Area of specialism other
	public String areaSpecOther;
	// Job function other
	public String jobFuncOther;
	// Purchasing role other
	public String purchRoleOther;
	// How did you hear about this event? Other
	public String eventFindOutOther;
	// Organisation Type other
	public String orgTypeOther;

	@SuppressWarnings("unused")
	private String getOrgTypeInfo(){
		// A value of 0 or below gives null, and 3 gives "org_type_3".
		return orgType > 0 ? ("org_type_" + orgType) : null;
	}

	@SuppressWarnings("unused")
	private String getAreaSpecInfo(){
		// Builds a bracketed list, so specs 2 and 5 give "[area_spec_2,area_spec_5]", while an
		// empty list gives null.
		String info = null;
		if (areaSpecs.size() > 0) {
			List<String> a = new ArrayList<String>();
			for (Integer v : areaSpecs)
				a.add("area_spec_" + v);
			info = "[" + TextUtils.join(",", a) + "]";
		}
		return info;
	}
	@SuppressWarnings("unused")
	private String getJobFuncInfo(){
		return jobFunc > 0 ? ("prim_job_func_" + jobFunc) : null;
	}
	@SuppressWarnings("unused")
	private String getPurchRoleInfo(){
		return purchRole > 0 ? ("purch_role_" + purchRole) : null;
	}
	@SuppressWarnings("unused")
	private String getFindOutInfo(){
		return eventFindOut > 0 ? ("event_find_out_" + eventFindOut) : null;
	}

	public boolean checkContactsFilled() {
		// Every contact and login string must be non-null and non-empty. Birth date and section
		// choices are not checked.
		return !TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName) && !TextUtils.isEmpty(company) && !TextUtils.isEmpty(sex)
				&& !TextUtils.isEmpty(website) && !TextUtils.isEmpty(country) && !TextUtils.isEmpty(city)
	            && !TextUtils.isEmpty(postcode) && !TextUtils.isEmpty(tel) && !TextUtils.isEmpty(jobTitle) && !TextUtils.isEmpty(address)
				&& !TextUtils.isEmpty(email) && !TextUtils.isEmpty(password);
	}

	/**
	 * Builds the pairs in a fixed order: contact fields, login, birth date, then the visitor_info
	 * entries for each section in the order of sections.
	 */
	public List<NameValuePair> serialize() {
		List<NameValuePair> params = new LinkedList<NameValuePair>();

		// The parameter names are the form keys and differ from the field names: firstName goes
		// out as "name", lastName as "surname", password as "pass".
		params.add(new BasicNameValuePair("name", firstName));
		params.add(new BasicNameValuePair("surname", lastName));
		params.add(new BasicNameValuePair("company", company));
		params.add(new BasicNameValuePair("gender", sex));
		params.add(new BasicNameValuePair("website", website));
		params.add(new BasicNameValuePair("country", country));
		params.add(new BasicNameValuePair("city", city));
		params.add(new BasicNameValuePair("postcode", postcode));
		params.add(new BasicNameValuePair("tel", tel));
		params.add(new BasicNameValuePair("jobTitle", jobTitle));
		params.add(new BasicNameValuePair("address", address));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("pass", password));

		// Day, month and year are sent as decimal strings, with "0" for a part that was never set.
		params.add(new BasicNameValuePair("bith_day", Integer.toString(birth_day)));
		params.add(new BasicNameValuePair("bith_month", Integer.toString(birth_month)));
		params.add(new BasicNameValuePair("bith_year", Integer.toString(birth_year)));

		for(RegisterSection section: sections) {
			// Sections of type Unknown add no parameters.
			switch (section.type) {
				case Radio:
					if (!section.selectedSet.isEmpty()) {
						// A radio section sends one id, the first in the set's iteration order, so
						// section 7 holding {12} gives visitor_info[7]=12.
						Long selected[]= section.selectedSet.toArray(new Long[section.selectedSet.size()]);
						params.add(new BasicNameValuePair("visitor_info[" + section.id + "]", selected[0].toString()));
					}
					break;
				case CheckBox:
					if (!section.selectedSet.isEmpty()) {
						// A checkbox section repeats the key with [] once per selected id, so
						// section 4 holding {1,3} gives visitor_info[4][]=1 and
						// visitor_info[4][]=3, in set iteration order.
						for(Long selId: section.selectedSet)
							params.add(new BasicNameValuePair("visitor_info[" + section.id + "][]", selId.toString()));
					}
					break;
				default:
					break;
			}
		}
		return params;
	}

}
