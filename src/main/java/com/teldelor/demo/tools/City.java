/*
 * Plain data holder for a city's id, name and region, with a static helper that uses Gson to turn
 * a JSON array string into a list of these objects.
 */
package com.teldelor.demo.tools;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class City {

    public int id;
    public String name, region;


    /**
     * Null, empty or malformed input yields an empty list, since modelList keeps its initial
     * ArrayList when parsing is skipped or throws.
     */
    public static List<City> listFromJson(String jsonList) {
        List<City> modelList = new ArrayList<City>();

        if (!TextUtils.isEmpty(jsonList)) {
            Type listType = new TypeToken<ArrayList<City>>() {}.getType();

            try {
                modelList = new Gson().fromJson(jsonList, listType);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }

        return modelList;
    }

}
