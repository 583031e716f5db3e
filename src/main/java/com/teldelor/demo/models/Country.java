/*
 * Builds the list of country names offered in the registration form from the platform's locale
 * data.
 */
package com.teldelor.demo.models;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Country names for the registration form.
 */
public class Country {

    /**
     * English names of the ISO 3166 countries in alphabetical order. Each call builds a new list,
     * which the caller may change.
     */
    public static List<String> getCountryNames() {
        List<String> names = new ArrayList<String>();
        for (String code : Locale.getISOCountries()) {
            names.add(new Locale("", code).getDisplayCountry(Locale.ENGLISH));
        }
        // The Collator sorts by letter rather than by char code, so a name with an accented first
        // letter sorts with its base letter instead of after Z.
        Collections.sort(names, Collator.getInstance(Locale.ENGLISH));
        return names;
    }
}
