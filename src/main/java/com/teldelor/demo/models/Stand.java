/*
 * Describes a stand on a hall map with its coordinates, exhibitor and hall ids, and a list of
 * exhibitor names filled after construction through addExhibitorName. It is parcelable, and the
 * list is written and read last.
 */
package com.teldelor.demo.models;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Stand extends BaseObject implements Parcelable {

	public String title;
	public String coords;
	public long exhibitorId;
	public long hallId;
	public String hallTitle;
	/**
	 * Final and created in every constructor, so it is never null; only its contents change.
	 */
	public final List<String> exhibitorNames;

	public Stand() {
		super(0);
		this.exhibitorNames = new ArrayList<String>();
	}

	public Stand(long id, String stand_title, long hall_id, String coords, long exhibitor_id) {
		super(id);

		this.title = stand_title;
		this.coords = coords;
		this.exhibitorId = exhibitor_id;
		this.hallId = hall_id;

		this.exhibitorNames = new ArrayList<String>();
	}

	/**
	 * Unlike the other models, these columns are looked up by unqualified names, so the query must
	 * expose stand_id, title, coords, exhibitor_id and hall_id as written.
	 */
	public Stand(Cursor standCursor) {
		super(standCursor.getLong(standCursor.getColumnIndex("stand_id")));
		this.title  = standCursor.getString(standCursor.getColumnIndex("title"));
		this.coords = standCursor.getString(standCursor.getColumnIndex("coords"));
		this.exhibitorId = standCursor.getLong(standCursor.getColumnIndex("exhibitor_id"));
		this.hallId = standCursor.getLong(standCursor.getColumnIndex("hall_id"));
		this.exhibitorNames = new ArrayList<String>();
	}

	public Stand(Parcel in) {
		super(in);
		this.title = in.readString();
		this.coords = in.readString();
		this.exhibitorId = in.readLong();
		this.hallId = in.readLong();

		exhibitorNames = new ArrayList<String>();
		// Fills a new list, in the order writeToParcel writes, so the names come back in their
		// original order.
		in.readStringList(exhibitorNames);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(this.title);
		dest.writeString(this.coords);
		dest.writeLong(this.exhibitorId);
		dest.writeLong(this.hallId);
		dest.writeStringList(exhibitorNames);
	}

	public static final Parcelable.Creator<Stand> CREATOR = new Parcelable.Creator<Stand>() {
		@Override
		public Stand createFromParcel(Parcel in) {
			return new Stand(in);
		}

		@Override
		public Stand[] newArray(int size) {
			return new Stand[size];
		}
	};

	/**
	 * Appends without checking, so duplicates and null names are kept.
	 */
	public void addExhibitorName(String exhibitorName) {
		exhibitorNames.add(exhibitorName);
	}
}
