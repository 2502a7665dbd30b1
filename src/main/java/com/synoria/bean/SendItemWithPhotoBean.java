/*
 * Plain data holder with public mutable fields for an item's type, float and string coordinates,
 * heading, text, time, id, status, and photo path, thumbnail and id arrays.
 */
package com.synoria.bean;

public class SendItemWithPhotoBean 
{
	public int nType = 0;
	public float fx = 0;
	public float fy = 0;
	public float fHeading = 0;
	public String strSummary = "";
	public String strHeading;
	public String strContent = "";
	public String strTime;
	public String strX;
	public String strY;	
	public int id = 0;
	public String[] sPhotos = null;
	public String[] sPhotoThumbUrls = null;
	public long[] nPhotoLiveIds = null;
	public String sPhotosString = "";
	public int status = 0;

}
