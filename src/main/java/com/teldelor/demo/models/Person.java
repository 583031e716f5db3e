/*
 * Models a person record that can be built from separate fields, from a JSON array or from a
 * Parcel. At construction it derives a display title ("first last") and a location ("country,
 * city"). Favouriting goes through two FavouritableModel hooks: updateDBFavouriteState writes the
 * flag locally and updateParamsForChangeFavouriteState fills request parameters, and both pick id
 * for visitors and accountId for other states. updateFrom is the merge step that both
 * updateInfoFromDB (an async lookup by id) and storeWithListener apply to their results.
 * writeToParcel and the Parcel constructor must keep the same field order, and subclasses append
 * their own fields after these.
 */
package com.teldelor.demo.models;

import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.teldelor.demo.interfaces.db.OnFinishQueryListener;
import com.teldelor.demo.tools.AppDelegate;

import java.util.Map;

import org.json.JSONArray;

public class Person extends FavouritableModel {

    private static final String TAG = "Person";

    public String firstName = "";
	public String lastName = "";
	public String gender = "";

    public String companyname = "";

    //location
	public String location = "";
    public String city = "";
    public String countryname = "";
    public String address = "";

    //Contacts
    public String email;
    public String phone;

	public String title = "";

    /**
     * The Unknown default lasts only while a Parcel holds an out-of-range state ordinal, because
     * every other constructor here sets Visitor.
     */
    public PersonState personState = PersonState.Unknown;

    public String barCode = "";
    public String extBarCode = "";

	public String position = "";

    public boolean standpilot = false;

	public String web = "";

    /**
     * Used in place of id to identify the connection whenever personState is not Visitor; the
     * id-based constructors copy id into it after super has run.
     */
    public long accountId;
    public long exhibitorId;
    public long badgeId;

	/**
	 * Builds an empty visitor: text fields are reset to "", and accountId mirrors whatever id the
	 * base constructor stored.
	 */
	public Person() {
		super(0);

		firstName = "";
		lastName = "";
		gender = "";

		companyname = "";
		web = "";

		location = "";
        city = "";
        countryname = "";
        address = "";

        title = "";
		personState = PersonState.Visitor;

		barCode = "";
        extBarCode = "";

		position = "";

        standpilot = false;

		accountId = id;
	}

	public Person(long userId) {
		super(userId);
		accountId = id;
		personState = PersonState.Visitor;
	}


    /**
     * The title joins the non-empty names with one space, so ("Ann", "Lee") gives "Ann Lee" and
     * (null, "Lee") gives "Lee". Location stays "", and gender is taken as given, including null.
     */
    public Person(long userId, String first_Name, String last_Name,
				  String company_name, String sexText) {
		super(userId);
        
		this.firstName = first_Name;
		this.lastName = last_Name;
		this.companyname = company_name;

        if(first_Name != null && !first_Name.isEmpty()) {
            title = first_Name;
        }
		if(last_Name != null && !last_Name.isEmpty()) {
            // title already starts as "" from its initializer, so isEmpty here tells whether a
            // first name was added.
            title = title.isEmpty() ? last_Name : title + " " + last_Name;
        }
		
		personState = PersonState.Visitor;
		this.gender = sexText;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
	 * every later value.
	 */
	protected Person(Parcel in) {
		super(in);
		firstName = in.readString();
		lastName = in.readString();
		gender = in.readString();
		companyname = in.readString();
        title = in.readString();
        countryname = in.readString();
        city = in.readString();
        address = in.readString();
		web = in.readString();

		barCode = in.readString();
		position = in.readString();

		accountId = in.readLong();
		int state = in.readInt();
        // The state is stored as an ordinal, so an unknown value keeps Unknown, and reordering
        // PersonState constants changes how stored values are read.
        if(state >= 0 && state < PersonState.values().length) {
            personState = PersonState.values()[state];
        }

        standpilot = in.readByte() > 0;

        exhibitorId = in.readLong();
        badgeId = in.readLong();

        email = in.readString();
        phone = in.readString();

        extBarCode = in.readString();
	}

	
	/**
	 * Same title rule as the shorter constructor, plus location built from country then city:
	 * ("Spain", "Madrid") gives "Spain, Madrid", and a city alone gives "Madrid".
	 */
	public Person(long userId, String first_Name, String last_Name, String company_name, String web, String countryname,
                  String city, String address, String sexText) {
		super(userId);

		this.firstName = first_Name;
		this.lastName = last_Name;
		this.companyname = company_name;
        
		if(!TextUtils.isEmpty(first_Name)) {
            title = first_Name;
        }
		if(!TextUtils.isEmpty(last_Name)) {
            title = title.isEmpty() ? last_Name : title + " " + last_Name;
        }
        
		this.web = web;
        this.countryname = countryname;
        this.city = city;
        this.address = address;

        if(!TextUtils.isEmpty(countryname)) {
            location += countryname;
        }
        if(!TextUtils.isEmpty(city)) {
            location = location.isEmpty() ? city : location + ", " + city;
        }
        
		personState = PersonState.Visitor;
		
		this.gender = sexText;
	}

    /**
     * Fills fields from fixed array positions: 1 barCode, 2 gender, 3 firstName, 4 lastName, 5
     * position, 6 companyname, 7 countryname, 8 city, 9 exhibitorId, 10 email, 11 phone, 12 web.
     * Index 0 is never read because ++i increments before the first check. Each read is guarded by
     * the length, so a short array leaves the remaining fields at their defaults.
     */
    public Person(long userId, JSONArray jParams) {
        super(userId);
        
        int i = 0;
        if(jParams.length() > ++i) barCode = jParams.optString(i);
        if(jParams.length() > ++i) gender = jParams.optString(i);
        if(jParams.length() > ++i) firstName = jParams.optString(i);
        if(jParams.length() > ++i) lastName = jParams.optString(i);

        // The title is derived once both name positions have been read, using the same joining
        // rule as the other constructors.
        if(!TextUtils.isEmpty(firstName)) {
            title = firstName;
        }
        if(!TextUtils.isEmpty(lastName)) {
            title = title.isEmpty() ? lastName : title + " " + lastName;
        }

        if(jParams.length() > ++i) position = jParams.optString(i);
        if(jParams.length() > ++i) companyname = jParams.optString(i);
        if(jParams.length() > ++i) countryname = jParams.optString(i);
        if(jParams.length() > ++i) city = jParams.optString(i);

        // The location is derived after country and city are read, e.g. "Spain" and "Madrid" give
        // "Spain, Madrid".
        if(!TextUtils.isEmpty(countryname)) {
            location += countryname;
        }
        if(!TextUtils.isEmpty(city)) {
            location = location.isEmpty() ? city : location + ", " + city;
        }

        if(jParams.length() > ++i) exhibitorId = jParams.optLong(i);
        if(jParams.length() > ++i) email = jParams.optString(i);
        if(jParams.length() > ++i) phone = jParams.optString(i);

        if(jParams.length() > ++i) web = jParams.optString(i);

        personState = PersonState.Visitor;
    }

	/**
	 * Delegates to the state's image key; Sponsor overrides this with a fixed value.
	 */
	public String getImageSourceType() {
		return personState.getImageSource();
	}

    @Override
    protected void updateDBFavouriteState() {
        // Visitors are keyed by their own id, and every other state by accountId.
        long connectionId = (personState == PersonState.Visitor) ? this.id : this.accountId;
        AppDelegate.getInstance().dbHelper.updateConnectionFavoriteState(connectionId, isFavorite());
    }

    @Override
    protected void updateParamsForChangeFavouriteState(Map<String, String> addParams, boolean isFavourite) {
        long connectionId = (personState == PersonState.Visitor) ? this.id : this.accountId;
        if (isFavourite) {
            addParams.put("delete_connection", "true");
            addParams.put("to_account_id", Long.toString(connectionId));
        } else {
            addParams.put("add_connection", "true");
            addParams.put("connection_user_id", Long.toString(connectionId));
        }
    }

	@Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
		dest.writeString(firstName);
		dest.writeString(lastName);
        dest.writeString(gender);
        dest.writeString(companyname);
        dest.writeString(title);
        dest.writeString(countryname);
        dest.writeString(city);
        dest.writeString(address);
        dest.writeString(web);

		dest.writeString(barCode);
		dest.writeString(position);
		
        dest.writeLong(accountId);

		dest.writeInt(personState.ordinal());

        dest.writeByte((byte) (standpilot ? 1 : 0));
        
        dest.writeLong(exhibitorId);
        dest.writeLong(badgeId);

        dest.writeString(email);
        dest.writeString(phone);

        dest.writeString(extBarCode);
	}
	@SuppressWarnings("unused")
	public static final Parcelable.Creator<Person> CREATOR = new Parcelable.Creator<Person>() {
		@Override
		public Person createFromParcel(Parcel in) {
			return new Person(in);
		}

        @Override
        public Person[] newArray(int size) {
            return new Person[size];
        }
    };
	
	
	public String getLastName() {
		return lastName;
	}


	public String getFirstName() {
		return firstName;
	}

	public String getCompanyname() {
		return companyname;
	}

	public String getPosition() {
		return position;
	}

    /**
     * Because personState is public it can be assigned null directly or copied as null by
     * updateFrom, so the getter repairs it to Unknown on read.
     */
    public PersonState getPersonState() {
        if(personState == null) personState = PersonState.Unknown;
        return personState;
    }

    public void setPersonState(PersonState state) {
        if(state == null) personState = PersonState.Unknown;
        else personState = state;
    }

    public interface OnUpdateInfoListener {
        void didUpdatedInfo(Person info);
    }

    /**
     * Overwrites every listed field from info, including the derived title and location as stored
     * and the favourite flag through setFavorite. id is not copied. A null info leaves this object
     * unchanged.
     */
    public <T extends Person> void updateFrom(T info) {
	    if (info != null) {
		    this.firstName = info.firstName;
		    this.lastName = info.lastName;
		    this.companyname = info.companyname;
		    this.title = info.title;
		    this.countryname = info.countryname;
		    this.city = info.city;
		    this.address = info.address;
		    this.web = info.web;
		    this.barCode = info.barCode;
            this.extBarCode = info.extBarCode;
		    this.position = info.position;

		    this.setFavorite(info.isFavorite());
		    this.personState = info.personState;

		    this.exhibitorId = info.exhibitorId;

		    this.gender = info.gender;
            this.standpilot = info.standpilot;

            this.badgeId = info.badgeId;
		    this.location = info.location;
            this.accountId = info.accountId;

            this.phone = info.phone;
            this.email = info.email;
	    }
    }
    
    /**
     * Loads the stored person with this.id in the background and merges it in onPostExecute. If
     * dbHelper is null or no row is found, nothing changes and the listener is not called. The
     * listener receives this object, not the loaded copy.
     */
    public void updateInfoFromDB(final OnUpdateInfoListener listener) {
	    new AsyncTask<Long, Object, Person>() {
		    @Override
		    protected Person doInBackground(Long... params) {
			    Person res = null;
			    if (AppDelegate.getInstance().dbHelper != null) {
				    long idPerson = params[0];
				    res = AppDelegate.getInstance().dbHelper.getPersonById(idPerson);
			    }
			    return res;
		    }

		    @Override
		    protected void onPostExecute(Person p) {
			    if (p != null) {
				    updateFrom(p);
				    if (listener != null)
					    listener.didUpdatedInfo(Person.this);
			    }
		    }
	    }.execute(this.id);
	    
    }
	public void updateInfoFromDB() {
		updateInfoFromDB(null);
    }

	/**
	 * store data into db with listener
	 */
	public void storeWithListener(@NonNull final OnUpdateInfoListener listener) {
		// The listener is called even when the query returns null; the merge happens only for a
		// non-null result.
		AppDelegate.getInstance().dbHelper.updatePersonFromCode(this, new OnFinishQueryListener<Person>() {
			@Override
			public void onSuccessQuery(Person result) {
				if (result != null)
					updateFrom(result);
				listener.didUpdatedInfo(Person.this);

			}
		});


	}
}
