/*
 * An image button that opens the share menu for the ATShareItem it holds. Every constructor ends
 * in the three-argument one, whose init sets the button image and click listener. The url and
 * bitmap variants then store a newly built item, and a click with no item only logs a warning.
 */
package com.garrovio.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.garrovio.core.AddThis;
import com.garrovio.models.ATShareItem;
import com.garrovio.utils.ATUtil;

public class ATButton extends ImageButton {

	private ATShareItem item;
	
	
	public ATButton(Context context) 
	{
		this(context,null);
	}

	public ATButton(Context context, String url, String title, String description)
	{
		this(context);
		this.setItem(new ATShareItem(url, title, description));
	}
	
	public ATButton(Context context, String title, String description, Bitmap bitmap)
	{
		this(context);
		this.setItem(new ATShareItem(title, description, bitmap));
	}
	public ATButton(Context context, AttributeSet attrs) 
	{
		this(context, attrs, 0);
	}

	public ATButton(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		// clickListener is a field initializer, which Java runs right after super returns, so it
		// is already set when init registers it.
		init();
	}
	
	private void init()
	{
		this.setImageResource(ATUtil.getResourseIdByName(getContext() , "drawable", "addthisbutton"));
		this.setOnClickListener(clickListener);
	}
	
	public void setItem(ATShareItem item)
	{
		this.item = item;
	}
	
	public ATShareItem getItem()
	{
		return item;
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() 
	{ 	
		@Override
		public void onClick(View v) 
		{
			if (item != null)
			{
				AddThis.presentAddThisMenu(getContext(),item);
			}
			else 
			{
				Log.w("ATButton", "No share item present");
			}
		}
	};
}
