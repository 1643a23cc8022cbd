/*
 * Carries the URL, title, description and optional bitmap of an item to be shared, plus a flag
 * recording whether a bitmap is present. The flag changes only inside setImage, so every
 * constructor routes the image through it.
 */
package com.garrovio.models;

import android.graphics.Bitmap;

public class ATShareItem {

	private String url;
	private String title;
	private String description;
	
	private Bitmap image;
	private Boolean containsBitmapImage = false;
	
	public ATShareItem(){
		
	}
	
	public ATShareItem(String url, String title, String description, Bitmap image){
		setUrl(url);
		setTitle(title);
		setDescription(description);
		setImage(image);
	}
	
	public ATShareItem(String url, String title, String description){
		this(url, title, description, null);
	}
	
	public ATShareItem(String title, String description, Bitmap image){
		this(null, title, description, image);
	}
	
	public Boolean doesContainBitmapImage(){
		return containsBitmapImage;
	}
	
	public void setUrl(String url){
		this.url = url;
	}
	
	public String getUrl(){
		return url;
	}
	
	public void setTitle(String title){
		this.title = title;
	}
	
	public String getTitle(){
		return this.title;
	}
	
	public void setDescription(String description){
		this.description = description;
	}
	
	public String getDescription(){
		return this.description;
	}
	
	/**
	 * Sets the flag to image != null before storing the image, so doesContainBitmapImage stays in
	 * step; for example, setImage(null) after a bitmap turns it back to false.
	 */
	public void setImage(Bitmap image){
		if(image != null)
			containsBitmapImage = true;
		else
			containsBitmapImage = false;
		this.image = image;
	}
	
	public Bitmap getImage(){
		return this.image;
	}
}
