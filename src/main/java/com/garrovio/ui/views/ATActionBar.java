package com.garrovio.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrovio.core.Config;
import com.garrovio.utils.ATUtil;

/**
 * The Class ATActionBar.
 */
public class ATActionBar extends RelativeLayout implements View.OnClickListener{

	/** The left items. */
	private LinearLayout leftItems;
	
	/** The right items. */
	private LinearLayout rightItems;
	
	/** The context. */
	private Context context = null;

	/** The listener. */
	private ATActionBarListener listener = null;

	/**
	 * Instantiates a new ATActionBar.
	 *
	 * @param context the context
	 * @param attrs the attribute set
	 */
	public ATActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Layouts, colors, ids and strings are all looked up by name at run time, so a renamed
		// resource is not caught when compiling.
		inflater.inflate(
				ATUtil.getResourseIdByName(getContext(), "layout", "atactionbar"),
				this);
		this.setBackgroundResource(ATUtil.getResourseIdByName(getContext(), "color", "actionbar_background_color"));
	}

	/**
	 * Setup the different action buttons that will be used in the action bar
	 * 
	 * @param viewIndex
	 */
	public void setupActionItems(final int viewIndex) {
		// Must run before any other method that touches leftItems or rightItems. Both fields stay
		// null until this method sets them.
		leftItems = (LinearLayout) (this
				.findViewById(ATUtil.getResourseIdByName(context, "id", "leftItem")));

		
		// Left-side buttons get id 0 and right-side buttons id 1. onClick forwards that id, so
		// listeners tell the two sides apart by it, whatever icon is shown.
		ImageButton dismissButton = createButton(context, ATUtil
				.getResourseIdByName(context, "drawable", "atdismissbtnstate"), 0);
		leftItems.addView(dismissButton);
		
		rightItems = (LinearLayout) (this
				.findViewById(ATUtil.getResourseIdByName(context, "id", "rightItem")));

		TextView textView =  (TextView) (this
				.findViewById(ATUtil.getResourseIdByName(context, "id", "textLabel")));
		
		// Set up the different items in the action bar
		switch (viewIndex) {
			// 0 selects the favorites layout and 1 only sets the title. Any other value leaves the
			// label and the right side as the inflated layout defines them.
			case 0:
				setupFavoriteActions();
				break;
			case 1:
				textView.setText(ATUtil.getResourseIdByName(context,
						"string", "allservice_activity_title"));
			default:
				break;
		}
		
		// The label reports clicks as well, with the id it has from the layout rather than 0 or 1.
		textView.setOnClickListener(this);
		textView.setTypeface(Typeface.create(Config
				.configObject().getActionBarFont(), Typeface.BOLD));
		textView.setTextColor(getResources().getColor(
				ATUtil.getResourseIdByName(context, "color", "actionbar_title_color")));

		// The context field is cleared here, so setupFavoriteActions, which reads it, only works
		// above this line. The later public methods take a Context argument instead.
		this.context = null;
	}

	/**
	 * Setup the favorite view. 
	 * This a little special cause
	 * we are showing two different component in the favorite page
	 */
	private void setupFavoriteActions()
	{
		setActionBarTitle(ATUtil.getResourseIdByName(context,
				"string", "fav_activity_title"));
		
		// Create add favorites button
		rightItems.removeAllViews();
		
		// The edit button is added only when the config allows adding and removing favorite
		// services. Otherwise the right side stays empty.
		if (Config.configObject().getAddRemoveFavServices()) {
			ImageButton addButton = createButton(context, ATUtil
					.getResourseIdByName(context, "drawable", "ateditbtnstate"), 1);
			rightItems.addView(addButton);
		}	
	}
	
	public void showEditView(Context context)
	{
		rightItems.removeAllViews();
		
		ImageButton moreButton = createButton(context, ATUtil
				.getResourseIdByName(context, "drawable","atmorebtnstate"), 1);
		rightItems.addView(moreButton);

		leftItems.removeAllViews();
		ImageButton dismissButton = createButton(context, ATUtil
				.getResourseIdByName(context, "drawable","atbackbtnstate"), 0);
		leftItems.addView(dismissButton);
	}
	
	public void setWebShareBtn(Context context)
	{
		rightItems.removeAllViews();
		
		ImageButton browserButton = createButton(context, ATUtil
				.getResourseIdByName(context, "drawable","atbrowserbtnstate"), 1);
		rightItems.addView(browserButton);
	}
	
	/**
	 * Adds without clearing, so the bar goes after any buttons already on the right. The margin of
	 * 5 is in raw pixels.
	 */
	public void setProgressBar(Context context, ProgressBar pbar)
	{
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = 5;
		rightItems.addView(pbar, params);
	}
	
	public void setLogoutBtn(Context context)
	{
		rightItems.removeAllViews();
		
		ImageButton logoutButton = createButton(context, ATUtil
				.getResourseIdByName(context, "drawable","atlogoutbtnstate"), 1);
		rightItems.addView(logoutButton);
	}
	/**
	 * Shows the share view
	 * 
	 * @param context
	 */
	public void showShareView(Context context)
	{
		rightItems.removeAllViews();
		ImageButton shareButton = createButton(context, ATUtil
				.getResourseIdByName(context, "drawable","ateditbtnstate"), 1);
		rightItems.addView(shareButton);

		leftItems.removeAllViews();
		ImageButton dismissButton = createButton(context, ATUtil
				.getResourseIdByName(context, "drawable","atdismissbtnstate"), 0);
		leftItems.addView(dismissButton);
	}
	
	
	/**
	 * Creates the button.
	 *
	 * @param context the context
	 * @param resId the resource id
	 * @param id the id
	 * @return the image button
	 */
	private ImageButton createButton(Context context, int resId, int id) {
		ImageButton button = new ImageButton(context);
		button.setOnClickListener(this);
		button.setPadding(0, 0, 0, 0);
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setImageResource(resId);
		button.setId(id);
		return button;
	}

	/**
	 * Sets the action bar on click listener.
	 *
	 * @param actionBarListener the new action bar on click listener
	 */
	public void setActionBarOnClickListener(
			ATActionBarListener actionBarListener) {
		this.listener = actionBarListener;
	}

	
	/**
	 * Sets the action bar title.
	 *
	 * @param actionTitle the new action bar title
	 */
	public void setActionBarTitle(String actionTitle)
	{
		TextView textView =  (TextView) (this
				.findViewById(ATUtil.getResourseIdByName(getContext(), "id", "textLabel")));
		textView.setText(actionTitle);
	}
	
	public void setActionBarTitle(int resId)
	{
		TextView textView =  (TextView) (this
				.findViewById(ATUtil.getResourseIdByName(getContext(), "id", "textLabel")));
		textView.setText(resId);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		Log.i("ActionBar","Clicked action button");
		// Clicks made before a listener is set are logged and dropped.
		if (listener != null) {
			listener.actionItemClicked(this, v.getId());
		}			
	}

}
