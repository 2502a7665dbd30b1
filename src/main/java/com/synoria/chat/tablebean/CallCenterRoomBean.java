package com.synoria.chat.tablebean;

import android.text.TextUtils;

import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.VersionDef;

import java.io.Serializable;

/**
 * Serializable record for a call-center room: a userId string, a numeric toUserId, and the call
 * center's country code, type, JID, name, id, role and image URL. The constructor seeds toUserId
 * from the user id stored in SettingUtil, and setToUserId can replace it later.
 */
public class CallCenterRoomBean implements Serializable{
	private int id;
	private String userId;
	private long toUserId;
	private String callcenterCountryCode;
	private int callcenterType;
	private String callcenterJID;
	private String callcenterName;
	private long callcenterID;
	private int callcenterRole;
	private String callcenterImgurl;


	public String getCallcenterImgurl() {
		return callcenterImgurl;
	}

	public void setCallcenterImgurl(String callcenterImgurl) {
		this.callcenterImgurl = callcenterImgurl;
	}

	public CallCenterRoomBean() {
		toUserId = SettingUtil.getInstance().getUserId();
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public long getToUserId() {
		return toUserId;
	}

	public void setToUserId(long toUserId) {
		this.toUserId = toUserId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * The country-code accessors read and write callcenterCountryCode under a shorter name.
	 */
	public String getCountryCode() {
		return callcenterCountryCode;
	}

	public void setCountryCode(String countryCode) {
		this.callcenterCountryCode = countryCode;
	}

	public int getCallcenterType() {
		return callcenterType;
	}

	public void setCallcenterType(int callcenterType) {
		this.callcenterType = callcenterType;
	}

	public String getCallcenterJID() {
		return callcenterJID;
	}

	public void setCallcenterJID(String callcenterJID) {
		this.callcenterJID = callcenterJID;
	}

	public String getCallcenterName() {
		// In non-release builds the name sCallCenterGroup2 is returned as sCallCenterGroup2_debug;
		// every other name, and every name in release builds, is returned unchanged.
		if(VersionDef.RELEASE_VERSION == false) {
			if(TextUtils.equals(callcenterName, "sCallCenterGroup2"))
				return "sCallCenterGroup2_debug";
		}
		
		return callcenterName;
	}
	
	

	public void setCallcenterName(String callcenterName) {
		this.callcenterName = callcenterName;
	}

	public long getCallcenterID() {
		return callcenterID;
	}

	public void setCallcenterID(long callcenterID) {
		this.callcenterID = callcenterID;
	}

	public int getCallcenterRole() {
		return callcenterRole;
	}

	public void setCallcenterRole(int callcenterRole) {
		this.callcenterRole = callcenterRole;
	}

	/**
	 * Treats the raw callcenterName as the name of a string resource and returns that resource's
	 * text. It does not use the debug-adjusted value from getCallcenterName.
	 */
	public String getShowRoomName() {
		String showRoomName = "";
		// A name with no matching resource gives identifier 0, so getString throws and the catch
		// falls back to an empty string.
		try {
				showRoomName = SynoriaApplication.getInstance().getString(SynoriaApplication.getInstance().getResources().getIdentifier(callcenterName, "string", SynoriaApplication.getInstance().getPackageName()));
			} catch (Exception e) {
				showRoomName = "";
			}
			return showRoomName;
		}
	}
