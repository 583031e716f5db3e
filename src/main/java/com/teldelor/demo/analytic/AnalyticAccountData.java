/*
 * Groups one account's analytics events under that account's id for JSON upload. Equality and
 * hashing use only the account id, so two instances for the same account compare equal whatever
 * their event lists hold.
 */
package com.teldelor.demo.analytic;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Содержит обьекты AnalyticSendInfo для одного юзера.
 */

public class AnalyticAccountData {
    @SerializedName("account_id")
    @Expose
    private final long accountId;

    @SerializedName("data")
    @Expose
    public List<AnalyticSendInfo> list;

    public AnalyticAccountData(long accountId) {
        this.accountId = accountId;
        this.list = new ArrayList<>();
    }

    @Override
    public boolean equals(Object obj) {
        // isAssignableFrom also accepts subclasses, so a subclass instance with the same id counts
        // as equal.
        if (obj == null || !AnalyticAccountData.class.isAssignableFrom(obj.getClass())) {
            return false;
        }

        return this.accountId == ((AnalyticAccountData) obj).accountId;
    }

    @Override
    public int hashCode() {
        // Truncating the long to int keeps equal ids at equal hashes, as equals requires; id 42
        // hashes to 42.
        return (int) accountId;
    }
}
