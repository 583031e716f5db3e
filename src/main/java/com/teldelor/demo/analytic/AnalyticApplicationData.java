/*
 * Packs the grouped account data of one send batch into HTTP form fields. The send timestamp is
 * kept on the object but marked transient, and only the account list is turned into JSON.
 */
package com.teldelor.demo.analytic;

import android.util.Log;

import com.teldelor.demo.tools.AppDelegate;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Содержит обьекты AnalyticAccountData для одного приложения, упакованный для отправки.
 */

public class AnalyticApplicationData {
    private static final String TAG = "AnalyticApplicationData";

    private static final String DATA_NAME = "data";
    private static final String DB_NAME = "db";
    private static final String OS_TITLE = "os";
    private static final String OS_NAME = "android";

    public List<AnalyticAccountData> list;
    public final transient long timestamp;
    public final String appId;

    public AnalyticApplicationData(long prepared) {
        // Uses the current exhibition's analytic database name, or a fixed fallback id when no
        // exhibition is loaded.
        appId = null != AppDelegate.getInstance().getExhibition() ? AppDelegate.getInstance().getExhibition().analyticDB : "bto_office";
        timestamp = prepared;
        this.list = new ArrayList<>();
    }

    public List<NameValuePair> toNameValues() {
        Gson gson = new Gson();
        String json = gson.toJson(list);

        Log.d(TAG, "database app id: " + appId);
        Log.d(TAG, json);

        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair(DB_NAME, appId));
        nameValuePairs.add(new BasicNameValuePair(DATA_NAME, json));
        nameValuePairs.add(new BasicNameValuePair(OS_TITLE, OS_NAME));
        return nameValuePairs;
    }
}
