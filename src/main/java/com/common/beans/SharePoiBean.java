/*
 * Holds the data needed to share a map point, trip, user contact or travel book, and turns it into
 * a JSON message string or back into a bean. getShareJson branches on m_poiType and writes only
 * the fields that suit that kind, tagged with a "type" value; getShareBean parses such a string
 * with Gson, which matches JSON keys to field names. Because some keys are written from one field
 * and read back into another, a round trip does not restore every value. Several getters replace a
 * missing string with "" and store it, so they change state as they read.
 */
package com.common.beans;

import android.text.TextUtils;

import com.common.utils.CommonConstant;
import com.google.gson.Gson;

import org.json.JSONObject;

public class SharePoiBean
{

	public String nickName;
	public long userId;
	public String userAvatar;
	private long snapshotId;
	public long onlinePhotoId;
	public long offlinePhotoId;
	private String photoString;
	private int m_poiType;
	private double m_fx;
	private double m_fy;
	private long tripId;
	private long poiId;
	private String tripName;
	private String tripContent;
	private String m_sOnlineRelativePath;
	/**
	 * getShareJson never reads this field, but it writes isOnlinePoi under the key
	 * "m_OnlineRequest", so a bean parsed by getShareBean gets that flag here rather than in
	 * isOnlinePoi.
	 */
	private boolean m_OnlineRequest;
	public String address;
	private String type;
	private long travelBookId;
	private String travelBookName;
	private String travelBookContent;
	private String travelBookPoiIds;
	private String travelBookSubIds;
	public long m_nStaticLat;
	public long m_nStaticLng;
	public String m_sStaticName;
	private String m_strSimpleName;
	/**
	 * Starts as "" rather than null, so the generic point branch of getShareJson writes
	 * "m_strResultText" unless a caller sets null.
	 */
	public String m_strResultText = "";
	/**
	 * Chooses, in getShareJson, between the online path with onlinePhotoId and the zip path with
	 * offlinePhotoId; both go out under the same keys "m_sOnlineRelativePath" and "photoId".
	 */
	public boolean isOnlinePoi = false;
	public String m_sZipFullPath;
	public String hotelId;
	public int m_poiSponsorType = 0;
	public int m_poiRecomType = 0;
	public int getM_poiRecomType(){
		return m_poiRecomType;
	}
	public void setM_poiRecomType(int m_poiRecomType){
		this.m_poiRecomType = m_poiRecomType;
	}
	public long getSnapshotId(){
		return snapshotId;
	}
	public void setSnapshotId(long snapshotId){
		this.snapshotId = snapshotId;
	}
	
	
	/**
	 * Builds the share message for the current m_poiType; a key whose getter returns null is
	 * dropped by JSONObject.put, so missing strings mean missing keys rather than JSON nulls.
	 */
	public String getShareJson()
	{
		JSONObject json = new JSONObject();
		// The classification check runs before the numeric type tests, so any type that
		// CommonConstant.IsOnlinePhotoTextPOI accepts takes the snapshot branch even if it is also
		// tested for below.
		boolean isOnlineSnapOrSight = CommonConstant.IsOnlinePhotoTextPOI(getM_poiType());
		try
		{
			if (isOnlineSnapOrSight)
			{	
				json.put("type", "msg_type_snap");
				
				json.put("photoString", getPhotoString());
				json.put("snapshotId", getSnapshotId());
				json.put("m_poiType", getM_poiType());
				json.put("m_strSimpleName", getM_strSimpleName());
				json.put("m_fx", getM_fx());
				json.put("m_fy", getM_fy());
				json.put("address", getAddress());
			}else if(getM_poiType() == 901){
				// trip
				json.put("type", "msg_type_trip");
				json.put("m_fx", getM_fx());
				json.put("m_fy", getM_fy());
				json.put("m_poiType", getM_poiType());
				json.put("tripId", getTripId());
				json.put("tripName", getTripName());
				json.put("tripContent", getTripContent());
				// For example, with isOnlinePoi false, m_sZipFullPath "a.zip" and offlinePhotoId
				// 5, the output holds m_sOnlineRelativePath "a.zip" and photoId 5.
				if(isOnlinePoi){
					json.put("m_sOnlineRelativePath", getM_sOnlineRelativePath());
					json.put("photoId", getOnlinePhotoId());
				}else{
					json.put("m_sOnlineRelativePath", getM_sZipFullPath());
					json.put("photoId", getOfflinePhotoId());
				}
				// The online flag is written under this key, so readers of the message see
				// isOnlinePoi, not the m_OnlineRequest field.
				json.put("m_OnlineRequest", isOnlinePoi());
				// If poiSequence was never set it is null and this key is left out.
				json.put("poiSequence", getPoiSequence());
			}else if(getM_poiType() == 171){
				// user contact
				json.put("type", "msg_type_boobuz");
				json.put("userId", getUserId());
				json.put("nickName", getNickName());
				json.put("userAvatar", getUserAvatar());
				json.put("address", getAddress());
			}else if(getM_poiType() == 175){
				// Only the address is written for this type, with no "type" key, so the message
				// has no kind tag.
				json.put("address", getAddress());
			}else if(getM_poiType() == 902){
				// travel book
				json.put("type", "msg_type_travelbook");
				json.put("m_fx", getM_fx());
				json.put("m_fy", getM_fy());
				json.put("m_poiType", getM_poiType());
				json.put("travelBookId", getTravelBookId());
				// The travel book name in the message comes from m_strSimpleName; the
				// travelBookName field is not written, though Gson fills it from this key when
				// parsing.
				json.put("travelBookName", getM_strSimpleName());
				json.put("travelBookContent", getTravelBookContent());
				if(isOnlinePoi){
					json.put("m_sOnlineRelativePath", getM_sOnlineRelativePath());
					json.put("photoId", getOnlinePhotoId());
				}else{
					json.put("m_sOnlineRelativePath", getM_sZipFullPath());
					json.put("photoId", getOfflinePhotoId());
				}
				json.put("m_OnlineRequest", isOnlinePoi());
				// getTravelBookPoiIds turns null into "", so this key is always present;
				// getTravelBookSubIds has no such default.
				json.put("travelBookPoiIds", getTravelBookPoiIds());
				json.put("travelBookSubIds", getTravelBookSubIds());
				
				
			}else{
				// Every type not matched above lands here and gets the generic point layout,
				// including the static coordinates and sponsor and recommendation types.
				json.put("type", "msg_type_poi");
				json.put("m_nStaticLat", getM_nStaticLat());
				json.put("m_nStaticLng", getM_nStaticLng());
				json.put("m_sStaticName", getM_sStaticName());
				json.put("m_poiType", getM_poiType());
				json.put("m_poiRecomType", getM_poiRecomType());
				json.put("m_poiSponsorType", getM_poiSponsorType());
				json.put("m_strSimpleName", getM_strSimpleName());
				json.put("m_strResultText", getM_strResultText());
				json.put("m_fx", getM_fx());
				json.put("m_fy", getM_fy());
				if(isOnlinePoi){
					json.put("m_sOnlineRelativePath", getM_sOnlineRelativePath());
					json.put("photoId", getOnlinePhotoId());
				}else{
					json.put("m_sOnlineRelativePath", getM_sZipFullPath());
					json.put("photoId", getOfflinePhotoId());
				}
				json.put("m_OnlineRequest", isOnlinePoi());

				json.put("address", getAddress());
			}

		}
		catch (Exception e)
		{

		}
		// A JSONException, such as from a NaN or infinite m_fx or m_fy, is swallowed, and the keys
		// put before it are still returned.
		return json.toString();
	}

	/**
	 * Returns a new bean built from the string and leaves this instance unchanged; Gson sets
	 * fields directly, so setter defaults such as setTravelBookSubIds do not apply, and malformed
	 * JSON throws JsonSyntaxException.
	 */
	public SharePoiBean getShareBean(String shareBeanStr)
	{
		Gson gson = new Gson();
		SharePoiBean sharePoiBean = gson.fromJson(shareBeanStr,
				SharePoiBean.class);
		return sharePoiBean;
	}
	
	public int getM_poiSponsorType(){
		return m_poiSponsorType;
	}
	
	public void setM_poiSponsorType(int sponsorType){
		m_poiSponsorType = sponsorType;
	}
	
	public String getTravelBookName() {
		return travelBookName;
	}

	public void setTravelBookName(String travelBookName) {
		this.travelBookName = travelBookName;
	}

	public long getOnlinePhotoId()
	{
		return onlinePhotoId;
	}

	public void setOnlinePhotoId(long onlinePhotoId)
	{
		this.onlinePhotoId = onlinePhotoId;
	}

	public long getOfflinePhotoId()
	{
		return offlinePhotoId;
	}

	public void setOfflinePhotoId(long offlinePhotoId)
	{
		this.offlinePhotoId = offlinePhotoId;
	}

	public String getAddress()
	{
		return address;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getPhotoString()
	{
		return photoString;
	}

	public void setPhotoString(String photoString)
	{
		this.photoString = photoString;
	}

	public int getM_poiType()
	{
		return m_poiType;
	}

	public void setM_poiType(int m_poiType)
	{
		this.m_poiType = m_poiType;
	}

	public String getM_strSimpleName()
	{
		return m_strSimpleName;
	}

	public void setM_strSimpleName(String m_strSimpleName)
	{
		this.m_strSimpleName = m_strSimpleName;
	}

	public double getM_fx()
	{
		return m_fx;
	}

	public void setM_fx(double m_fx)
	{
		this.m_fx = m_fx;
	}

	public double getM_fy()
	{
		return m_fy;
	}

	public void setM_fy(double m_fy)
	{
		this.m_fy = m_fy;
	}

	public long getUserId()
	{
		return userId;
	}

	public void setUserId(long userId)
	{
		this.userId = userId;
	}

	public String getNickName()
	{
		return nickName;
	}

	public void setNickName(String nickName)
	{
		this.nickName = nickName;
	}

	public String getUserAvatar()
	{
		return userAvatar;
	}

	public void setUserAvatar(String userAvatar)
	{
		this.userAvatar = userAvatar;
	}

	public long getTripId()
	{
		return tripId;
	}

	public void setTripId(long tripId)
	{
		this.tripId = tripId;
	}

	public String getTripName()
	{
		return tripName;
	}

	public void setTripName(String tripName)
	{
		this.tripName = tripName;
	}

	/**
	 * Null or empty content is replaced by "" and stored, so the trip message always carries
	 * "tripContent".
	 */
	public String getTripContent() {
		if(TextUtils.isEmpty(tripContent)){
			tripContent = "";
		}
		return tripContent;
	}

	public void setTripContent(String tripContent) {
		this.tripContent = tripContent;
	}

	public String getM_sOnlineRelativePath()
	{
		return m_sOnlineRelativePath;
	}


	public void setM_sOnlineRelativePath(String m_sOnlineRelativePath)
	{
		this.m_sOnlineRelativePath = m_sOnlineRelativePath;
	}


	public boolean isM_OnlineRequest()
	{
		return m_OnlineRequest;
	}


	public void setM_OnlineRequest(boolean m_OnlineRequest)
	{
		this.m_OnlineRequest = m_OnlineRequest;
	}


	public long getM_nStaticLat() {
		return m_nStaticLat;
	}


	public void setM_nStaticLat(long m_nStaticLat) {
		this.m_nStaticLat = m_nStaticLat;
	}


	public long getM_nStaticLng() {
		return m_nStaticLng;
	}


	public void setM_nStaticLng(long m_nStaticLng) {
		this.m_nStaticLng = m_nStaticLng;
	}


	public String getM_sStaticName() {
		return m_sStaticName;
	}


	public void setM_sStaticName(String m_sStaticName) {
		this.m_sStaticName = m_sStaticName;
	}


	public String getM_strResultText() {
		return m_strResultText;
	}


	public void setM_strResultText(String m_strResultText) {
		this.m_strResultText = m_strResultText;
	}


	public boolean isOnlinePoi() {
		return isOnlinePoi;
	}


	public void setOnlinePoi(boolean isOnlinePoi) {
		this.isOnlinePoi = isOnlinePoi;
	}


	public String getHotelId() {
		return hotelId;
	}


	public void setHotelId(String hotelId) {
		this.hotelId = hotelId;
	}
	
	public String getM_sZipFullPath() {
		return m_sZipFullPath;
	}

	public void setM_sZipFullPath(String m_sZipFullPath) {
		this.m_sZipFullPath = m_sZipFullPath;
	}

	/**
	 * A null value is replaced by "" and kept, so later reads see "" too.
	 */
	public String getTravelBookPoiIds() {
		if(travelBookPoiIds == null){
			travelBookPoiIds = "";
		}
		return travelBookPoiIds;
	}

	public void setTravelBookPoiIds(String travelBookPoiIds) {
		this.travelBookPoiIds = travelBookPoiIds;
	}

	/**
	 * Returns the field as is; only setTravelBookSubIds turns null into "", so a value Gson left
	 * null stays null.
	 */
	public String getTravelBookSubIds() {
		return travelBookSubIds;
	}

	public void setTravelBookSubIds(String travelBookSubIds) {
		if(travelBookSubIds == null){
			travelBookSubIds = "";
		}
		this.travelBookSubIds = travelBookSubIds;
	}

	public long getTravelBookId() {
		return travelBookId;
	}
	
	public void setTravelBookId(long travelBookId) {
		this.travelBookId = travelBookId;
	}
	
	public long getPoiId() {
		return poiId;
	}

	public void setPoiId(long poiId) {
		this.poiId = poiId;
	}
	/**
	 * Like getTripContent, stores "" for null or empty content, so the travel book message always
	 * has this key.
	 */
	public String getTravelBookContent() {
		if(TextUtils.isEmpty(travelBookContent)){
			travelBookContent = "";
		}
		return travelBookContent;
	}

	public void setTravelBookContent(String travelBookContent) {
		this.travelBookContent = travelBookContent;
	}
	
	/**
	 * Serialized only by the trip branch of getShareJson.
	 */
	private String poiSequence;

	public String getPoiSequence() {
		return poiSequence;
	}
	public void setPoiSequence(String poiSequence) {
		this.poiSequence = poiSequence;
	}
	
	
}
