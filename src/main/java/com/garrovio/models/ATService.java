/*
 * Holds one service's name, code, icon URL and an optional bitmap; all four are set through the
 * constructor, and afterwards only the bitmap can be replaced.
 */
package com.garrovio.models;

import android.graphics.Bitmap;

public class ATService {

	private String name = null;
	private String code = null;
	private Bitmap image = null;
	private String imageUrl = null;
	
	public ATService(String name, String code, String url, Bitmap image){
		setCode(code);
		setName(name);
		setImageUrl(url);
		setImage(image);
	}
	
	private void setName(String name){
		this.name = null;
		this.name = name;
	}
	
	private void setCode(String code){
		this.code = null;
		this.code = code;
	}
	
	/**
	 * This is the only public setter, so the bitmap can be filled in after construction, and
	 * passing null clears it.
	 */
	public void setImage(Bitmap image){
		this.image = null;
		this.image = image;
	}
	
	private void setImageUrl(String url){
		imageUrl = url;
	}
	
	public String getName(){
		return name;
	}
	
	public String getCode(){
		return code;
	}
	
	public Bitmap getImage(){
		return image;
	}
	
	public String getImageUrl(){
		return imageUrl;
	}
}
