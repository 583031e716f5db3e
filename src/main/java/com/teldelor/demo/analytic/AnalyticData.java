/*
 * One analytics event: a page label, an optional element id and the account that was signed in
 * when it was created. It can be passed between Android components as a Parcelable and is saved by
 * AnalyticDBHelper.saveInfo.
 */
package com.teldelor.demo.analytic;

import android.os.Parcel;
import android.os.Parcelable;

import com.teldelor.demo.tools.AppDelegate;

public class AnalyticData implements Parcelable {
    private String page;
    private long elementId;
    private long accountId;

    public AnalyticData(AnalyticPage page) {
        // Element id 0 means "no element"; saveInfo stores only ids above 0.
        this(page, 0);
    }

    public AnalyticData(AnalyticPage page, long id) {
        this.page = page.toString();
        this.elementId = id;
        // The account is fixed when the event is created, not when it is saved.
        this.accountId = AppDelegate.getInstance().getUserId();
    }

    protected AnalyticData(Parcel in) {
        page = in.readString();
        elementId = in.readLong();
        accountId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (page, element id, account id) must match the read order in the Parcel
        // constructor, or the fields are swapped when the event is read back.
        dest.writeString(this.page);
        dest.writeLong(this.elementId);
        dest.writeLong(this.accountId);
    }

    public static final Parcelable.Creator<AnalyticData> CREATOR = new Parcelable.Creator<AnalyticData>() {
        @Override
        public AnalyticData createFromParcel(Parcel source) {
            return new AnalyticData(source);
        }

        @Override
        public AnalyticData[] newArray(int size) {
            return new AnalyticData[size];
        }
    };

    public long getAccountId() {
        return accountId;
    }

    public String getPage() {
        return page;
    }

    public long getElementId() {
        return elementId;
    }

    @Override
    public String toString() {
        return "page: '" + page + "', elementId: " + Long.toString(elementId) + ", accountId: " + Long.toString(accountId);
    }
}
