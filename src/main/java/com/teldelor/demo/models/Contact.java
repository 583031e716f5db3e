/*
 * Holds one contact's details and builds a display title from the first and last names.
 */
package com.teldelor.demo.models;

import android.text.TextUtils;

public class Contact {

    public long id;
    public String name;
    public String lastName;
    public String title;
    public String company_position;
    public String address;
    public String phone;
    public String fax;
    public String email;


    public Contact(long id, String name, String lastName, String company_position, String address, String phone, String fax, String email) {
        this.id = id;
        this.name = name;
        this.lastName = lastName;
        this.company_position = company_position;
        this.address = address;
        this.phone = phone;
        this.fax = fax;
        this.email = email;
        // The title joins the non-empty names with one space. Name "A" with lastName "B" gives "A
        // B", a single non-empty name gives just that name, and with both empty the title stays
        // null.
        if (!TextUtils.isEmpty(name)) {
            title = name;
        }
        if (!TextUtils.isEmpty(lastName)) {
            if (!TextUtils.isEmpty(title))
                title += " " + lastName;
            else {
                title = lastName;
            }
        }
    }
}
