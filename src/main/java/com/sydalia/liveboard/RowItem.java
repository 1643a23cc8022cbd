/*
 * Holds a menu row's title and its image, stored as either a resource id or a Drawable depending
 * on the constructor used. toString returns the title, for adapters that show items as text.
 */
package com.sydalia.liveboard;

import android.graphics.drawable.Drawable;

public class RowItem {

	private String title;
	private int imageId;
	public boolean gradient_flag;
	private Drawable imageDrawable;

	public RowItem(String title, int imageId) {
		this.imageId = imageId;
		this.title = title;
	}
	public RowItem(String title, Drawable imageDrawable) {
		this.imageDrawable = imageDrawable;
		this.title = title;
	}
	/**
	 * A title-only row has no image: the id stays 0, the drawable stays null, and gradient_flag is
	 * set to true.
	 */
	public RowItem(String title) {
		this.title = title;
		gradient_flag = true;
	}
	public int getImageId() {
		return imageId;
	}
	public void setImageId(int imageId) {
		this.imageId = imageId;
	}
	public void setImageDrawable(Drawable imageDrawable) {
		this.imageDrawable = imageDrawable;
	}
	public Drawable getImageDrawable() {
		return imageDrawable;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	@Override
	public String toString() {
		return title;
	}
}
