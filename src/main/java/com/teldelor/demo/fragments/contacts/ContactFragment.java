/*
 * Builds a vertical list of contact views for the contact category whose title arrives in the
 * "tab_title" argument. onCreateView inflates the layout, binds linearLayout, reads the matching
 * contacts from the database and passes them to setContacts, which appends one EPContactLayout per
 * contact. setContacts needs linearLayout to be bound first.
 */
package com.teldelor.demo.fragments.contacts;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.teldelor.demo.R;
import com.teldelor.demo.models.Contact;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.ui.views.contacts.EPContactLayout;

import java.util.ArrayList;

public class ContactFragment extends Fragment {

    private static final String TAG = "ContactFragment";

    LinearLayout linearLayout;
    public ContactFragment() {
        super();
    }


    public View onCreateView(LayoutInflater inflater , ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact,  container , false);

        linearLayout = (LinearLayout) view.findViewById(R.id.root_layout);

        // The arguments must hold "tab_title", because getArguments() is used here without a null
        // check.
        Log.d(TAG , getArguments().getString("tab_title"));

        ArrayList< Contact> nameListValues;

        // working with db
        nameListValues =  AppDelegate.getInstance().dbHelper.obtainContactsByCategoryTitle(getArguments().getString("tab_title"));

        setContacts(nameListValues);

        return view;
    }


    /**
     * Rows are appended without clearing existing children, so calling this twice shows each
     * contact twice.
     */
    public void setContacts(ArrayList<Contact> value) {

        EPContactLayout contactLayout;
        for (Contact contact : value){

            Log.d(TAG, contact.name);
            contactLayout = new EPContactLayout(getActivity());
            contactLayout.setContact(contact);
            linearLayout.addView(contactLayout);
        }

    }

}
