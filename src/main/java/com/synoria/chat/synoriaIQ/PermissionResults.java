/*
 * Smack IQ for permission packets that wraps outgoing extensions in a permission element. For a
 * "permissionChanged" action, the provider reads fromUserId and the propValue object from the JSON
 * text. It stores that object's JSON text as the contact's permission in the local database and
 * returns null instead of an IQ. Any other action yields an IQ carrying the text as its "jsonStr"
 * property.
 */
package com.synoria.chat.synoriaIQ;

import android.text.TextUtils;

import com.synoria.chat.tablebean.ContactBean;
import com.synoria.db.ContactOperDb;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class PermissionResults extends IQ {
	
	
	@Override
	public String getChildElementXML() {
		StringBuffer buff = new StringBuffer();
		buff.append("<permission xmlns=\"jabber:iq:permission\">").append(
				getExtensionsXML()).append("</permission >");
		return buff.toString();
	}

	public static class PermissionResultsProvider implements IQProvider {
		@Override
		public IQ parseIQ(XmlPullParser parser) throws Exception {
			PermissionResults result = new PermissionResults();
			String type = parser.getAttributeValue("", "action");
			String jsonStr = parser.nextText();

			if (!TextUtils.isEmpty(type)&&type.equals("permissionChanged")) {
				
				JSONObject object=new JSONObject(jsonStr);
				// optLong yields 0 when fromUserId is absent, so the update then targets user id
				// 0.
				long userId=object.optLong("fromUserId");
				JSONObject permissObject=object.optJSONObject("propValue");
				String permission=permissObject.toString();
				ContactBean contactBean=new ContactBean();
				contactBean.setUserId(userId);
				contactBean.setPermission(permission);
				ContactOperDb.getInstance().updateContactPermissionInfo(contactBean);
				
				
				return null;
				
			}
			result.setProperty("jsonStr", jsonStr);
			return result;
		}
	}

}
