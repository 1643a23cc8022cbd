/*
 * Lets the user pick contacts from the phone's contacts and returns their numbers to the caller.
 * Contacts load on a background thread while a progress dialog shows, and the adapter is installed
 * on the UI thread afterwards. Row listeners record picks in selectedItems, keyed by list
 * position. The start button copies the selected numbers into a "msisdns" extra and finishes with
 * RESULT_OK; cancel finishes without setting a result.
 */
package com.sydalia.readcontacts;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Button;

import com.sydalia.liveboard.R;

import java.util.ArrayList;

public class ContactReadActivity extends ListActivity {
	
	 	  private ArrayList<Contact> contacts = null;
	 	  private ProgressDialog progressDialog = null;
	 	  private ContactAdapter adapter = null;
	 	  private Runnable loadRunnable = null;
	      private Intent intent;
	      /**
	       * Public so ContactAdapter can read it; positions line up with contacts only because the
	       * adapter is built from that same list.
	       */
	      public SparseBooleanArray selectedItems = new SparseBooleanArray();
	      Context context;

		
		@Override
		public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.main);

	        this.contacts  = new ArrayList<Contact>();
	        
	        context = this;
	        this.loadRunnable = new Runnable() {
	                @Override
	                public void run() {
	                	loadContacts();
	                }
	    	};
	        


	        // Code to start new thread
	        Thread thread =  new Thread(null, loadRunnable, "ContactReadBackground");
	        // The thread starts before progressDialog is assigned below. This still works because
	        // loadContacts posts its dismiss to the UI thread, which runs only after this onCreate
	        // returns.
	        thread.start();
	        progressDialog = ProgressDialog.show(this,    "Please wait...", "Retrieving contacts ...", true);
	        
	        // The launching intent is reused as the result, so any extras it already carried are
	        // returned too.
	        intent = getIntent();
	        Button cancelbutton = (Button)findViewById(R.id.cancel);
	        cancelbutton.setOnClickListener( new View.OnClickListener(){
				@Override
				public void onClick(View v) {
						finish();
				}
	        });
	        
	        Button startbutton = (Button)findViewById(R.id.startVoiceCall);
	        startbutton.setOnClickListener( new View.OnClickListener(){
				@Override
				public void onClick(View v) {

					// Filled in list order from slot 0; slots past counter stay null, e.g. two
					// picks give two numbers followed by six nulls.
					String[] msisdnTable = new String[8];
					int counter = 0;
					for(int i = 0; i < contacts.size(); i++) {
		    			if (selectedItems.get(i) ) {
		    			    Log.d("INDUS","selected contacts:"+contacts.get(i).getPhoneNumber());
		    			    msisdnTable[counter] = contacts.get(i).getPhoneNumber();
		    			    counter ++;
		    			}
	    			}
					// With no selection a warning is shown and the activity stays open.
					if( counter == 0) {
                        CharSequence[] textValue = {"Please select atleast one contact to make call"};
                        showDialog("Warning", textValue);

					} else {

						if(msisdnTable != null){
		    				intent.putExtra("msisdns", msisdnTable);
		    				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		    				setResult(RESULT_OK,intent);
		    			}

                        finish();
					}
				}
	        });
	        

	        
		}

	    public void showDialog(String Title, CharSequence[] text){

	        final AlertDialog dialog;
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        dialog = builder.create();

	        builder.setTitle(Title);
	        // Only the first entry of text is shown, so the array must not be empty.
	        builder.setMessage(text[0]);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialog.dismiss();
                }
            });
            builder.show();
	    }
	    
	    private void loadContacts() {
	        try {


                 // Replaces the list made in onCreate; the adapter is later built from this new
                 // one.
                 this.contacts = new ArrayList<Contact>();
                  // Queries phone-number rows, so a contact with several numbers yields several
                  // entries with the same name.
                  Cursor cur = this.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null, null, null, null);
   			 while (cur.moveToNext()) {
   			           Contact contact = new Contact();
   			     	   String name = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
   			           String msisdn =cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                       // Rows with no number are skipped.
                       if(msisdn != null) {

                           // Every '+' is removed, e.g. "+15550100" becomes "15550100".
                           msisdn = msisdn.replace("+", "");
                           Log.d("INDUS", "msisdn:" + msisdn);
                           contact.setContactName(name);
                           contact.setPhoneNumber(msisdn);
                           contacts.add(contact);
                       }
			}
	    	 cur.close();
	    	} catch( Exception e){
	    		e.printStackTrace();
	    	}
	    	 
	    	// Pass this back to UI parent thread
	         runOnUiThread(new Runnable() {
	                 @Override
	                 public void run() {
	                         // call UI thread to remove progress dialog
	                         progressDialog.dismiss();
	                         // initialize adapter 
	                         adapter = new ContactAdapter(context, R.layout.listview, contacts);
	                         // set list activity with items from adapter with list set
	                         setListAdapter(adapter);
	                 }
	         });
	    }



}
