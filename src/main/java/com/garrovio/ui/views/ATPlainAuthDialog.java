/*
 * Asks for a username and password in a white dialog titled with the service's name and passes
 * them to an ATOAuthDialogListener. onCreate makes the root vertical layout, has buildLayout fill
 * it, then adds it sized to the display's width and height. buildLayout places the title above a
 * scroll view holding the two labeled fields and a row with login and cancel buttons, and keeps
 * the two EditText fields that the login listener later reads. Login sends both values only when
 * both are non-empty; cancel and back report a cancel.
 */
package com.garrovio.ui.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garrovio.models.ATService;
import com.garrovio.utils.ATUtil;

public class ATPlainAuthDialog extends Dialog {

	static final float[] portraitSize = { 20f, 60f };
	static final float[] landscapeSize = { 40f, 60f };
	
	/**
	 * Login skips the callback when this is null, while cancel and back call it directly, so those
	 * paths need a non-null listener.
	 */
	private ATOAuthDialogListener listener;
	
	private LinearLayout layout;
	/**
	 * Created in buildLayout and kept so loginClickListener can read what was typed.
	 */
	private EditText usernameField = null;
	private EditText passwordField = null;
	private ATService service = null;
	
	public ATPlainAuthDialog(Context context, ATService service, ATOAuthDialogListener listener)
	{
		super(context);
		this.service = service;
		this.listener = listener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("Plain dialog","On create method of plain auth");
		layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		layout.setPadding(15,0,40,0);
		buildLayout();
		// getWidth and getHeight give the whole display size in pixels, so the content view asks
		// for the full screen, with the scroll view taking what is left below the title.
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		
		this.addContentView(layout, new LinearLayout.LayoutParams(
				display.getWidth(), display.getHeight()));
	}

	
	private void buildLayout()
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// First add the title of the dialog
		Context context = getContext();
		
		TextView titleView = new TextView(context);
		titleView.setBackgroundColor(Color.BLACK);
		titleView.setText(service.getName());
		titleView.setTextColor(Color.WHITE);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleView.setPadding(5,2,0,2);
		
		layout.addView(titleView);
		
		LinearLayout contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setBackgroundColor(Color.WHITE);
		
		// Create the different layout items in the plain dialog
		// And then add them into the layout
		
		// 1. User name
		TextView usernameText = new TextView(context);
		usernameText.setText(ATUtil.getResourseIdByName(context, "string", "username"));
		usernameText.setLayoutParams(new LinearLayout.LayoutParams(
			    ViewGroup.LayoutParams.FILL_PARENT, 
			    ViewGroup.LayoutParams.WRAP_CONTENT));
		usernameText.setPadding(3,10,0,3);
		contentLayout.addView(usernameText);
		
		// 2. User name field
		usernameField = new EditText(context);
		usernameField.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,  
				ViewGroup.LayoutParams.WRAP_CONTENT));
		contentLayout.addView(usernameField);
		
		// 3. Password label
		TextView passwordText = new TextView(context);
		passwordText.setText(ATUtil.getResourseIdByName(context, "string", "password"));
		passwordText.setLayoutParams(new LinearLayout.LayoutParams(
			    ViewGroup.LayoutParams.FILL_PARENT, 
			    ViewGroup.LayoutParams.WRAP_CONTENT));
		passwordText.setPadding(3,10,0,3);
		contentLayout.addView(passwordText);
		
		// 4. Password field
		passwordField = new EditText(context);
		passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_FILTER);
		
		passwordField.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		// The transformation method draws each typed character as a dot, masking what is shown in
		// the field.
		passwordField.setTransformationMethod(new PasswordTransformationMethod());
		passwordField.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,  
				ViewGroup.LayoutParams.WRAP_CONTENT));
		
		contentLayout.addView(passwordField);
		
		// 5. Left a spacing between the login/cancel buttons
		LinearLayout btnLayout = new LinearLayout(context);
		btnLayout.setOrientation(LinearLayout.HORIZONTAL);
		btnLayout.setBackgroundColor(Color.WHITE);
		btnLayout.setPadding(0,20,0,5);
		// With a weight sum of 2 and each button given weight 1 below, the login and cancel
		// buttons each take half of the row's width.
		btnLayout.setWeightSum(2);
		contentLayout.addView(btnLayout, new LinearLayout.LayoutParams(
			    ViewGroup.LayoutParams.FILL_PARENT, 
			    ViewGroup.LayoutParams.WRAP_CONTENT));
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			    LinearLayout.LayoutParams.WRAP_CONTENT, 
			    LinearLayout.LayoutParams.WRAP_CONTENT);
			
		
		// 6. Add the login button
		Button button = new Button(context);
		// The same params object is shared by both buttons, so this weight of 1 applies to the
		// cancel button too.
		params.weight = 1.0f;
		button.setLayoutParams(params);
		button.setText(ATUtil.getResourseIdByName(context, "string", "login"));
		
		button.setOnClickListener(loginClickListener);
		
		btnLayout.addView(button);
		
		// 7. Add the cancel button 
		button = new Button(context);
		button.setLayoutParams(params);
		button.setText(ATUtil.getResourseIdByName(context, "string", "cancel"));
		button.setOnClickListener(cancelClickListener);
		btnLayout.addView(button);
		
		// Now just add the action layout into
		// a scroll view so it can be scrollable
		// and support any different orientations
		ScrollView scrollView = new ScrollView(context);
		scrollView.addView(contentLayout);
		// FILL_PARENT lets the scroll view take the height left under the title in the vertical
		// root layout.
		layout.addView(scrollView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
	}
	
	/**
	 * Login button listener to get the clicks on the button
	 */
	private View.OnClickListener loginClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Both fields must hold at least one character; if either is empty the click does
			// nothing, with no message and no callback.
			if (usernameField.getText() != null && usernameField.getText().length() != 0)
			{
				if (passwordField.getText() != null && passwordField.getText().length() != 0)
				{
					// Send it to the listener
					Bundle values = new Bundle();
					// The values go out under the keys plainUserName and plainPassword; the dialog
					// does not dismiss itself here, so it stays showing after the listener is
					// told.
					values.putString("plainUserName", usernameField.getText().toString());
					values.putString("plainPassword", passwordField.getText().toString());
					
					if (listener != null)
					{
						listener.onAuthViewComplete(values);
					}
				}
			}
		}
	};
	
	/**
	 * Cancel button listener to notify the client that an action was cancelled
	 */
	private View.OnClickListener cancelClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Only notifies the listener; unlike onBackPressed this does not call through to close
			// the dialog.
			listener.onAuthViewCancel();
		}
	};


	/*
	 * (non-Javadoc)
	 * @see android.app.Dialog#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// The listener hears of the cancel before super closes the dialog.
		listener.onAuthViewCancel();
		super.onBackPressed();
	}
	
	
	
}
