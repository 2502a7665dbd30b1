/*
 * Custom Smack IQ that sends its extensions inside a namespaced data element. Its nested provider
 * turns an incoming element's text, read with nextText, into a "jsonStr" property on a new
 * CallCenterIQ for later handlers.
 */
package com.synoria.chat.synoriaIQ;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class CallCenterIQ extends IQ {
	@Override
	public String getChildElementXML() {
		StringBuffer buff = new StringBuffer();
		buff.append("<data xmlns=\"org.jingcailvtu.callcenter.iq\">").append(
				getExtensionsXML()).append("</data >");
		return buff.toString();
	}

	public static class CallCenterIQProvider implements IQProvider {
		@Override
		public IQ parseIQ(XmlPullParser parser) throws Exception {
			CallCenterIQ result = new CallCenterIQ();
			parser.getAttributeValue("", "action");
			String jsonStr = parser.nextText();

			result.setProperty("jsonStr", jsonStr);
			return result;
		}
	}

}
