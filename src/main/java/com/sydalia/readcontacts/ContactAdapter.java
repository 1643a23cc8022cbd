/*
 * Shows each Contact as a checkbox row. Its checked state is read from the hosting
 * ContactReadActivity's selectedItems by list position, so the context must be that activity.
 * Every bind attaches a fresh ContactCheckListener holding the row's position.
 */
package com.sydalia.readcontacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.sydalia.liveboard.R;

import java.util.ArrayList;

import unnamed.ContactCheckListener;

public class ContactAdapter extends ArrayAdapter<Contact> {
	
    /**
     * The same list is passed to super, so get(position) matches the adapter's own items.
     */
    private ArrayList<Contact> contacts;
	private Context context;
	
    public ContactAdapter(Context context, int textViewResourceId, ArrayList<Contact> names) {
            super(context, textViewResourceId, names);
            this.contacts = names;
            this.context = context;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // A recycled row is reused; a new one is inflated only when none is supplied.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);                v = vi.inflate(R.layout.listview, null);
            }
            Contact contact = contacts.get(position);
            
            if (contact != null) {
            	 
                CheckBox nameCheckBox = (CheckBox) v.findViewById(R.id.checkBox);
                // Throws ClassCastException unless the adapter was built with a
                // ContactReadActivity.
                ContactReadActivity cActivity = (ContactReadActivity)context;
                // SparseBooleanArray.get returns false for positions never set, so rows start
                // unchecked.
                nameCheckBox.setChecked(cActivity.selectedItems.get(position));
                if (nameCheckBox != null) {
                    nameCheckBox.setText(contact.getContactName());
                }
                // The listener is replaced on every bind so that a recycled row reports its
                // current position, not an old one.
                nameCheckBox.setOnClickListener(new ContactCheckListener(cActivity,position,nameCheckBox.getText(),nameCheckBox));
            }
            return v;
    }

}
