/*
 * Smack IQ for media signalling that wraps outgoing extensions in a media element. Its provider
 * keeps an incoming element's text as both the result string and the "jsonStr" property.
 */
package com.synoria.chat.synoriaIQ;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class MediaJingleIQ extends IQ {
	
	private String resultStr;
	
	public String getResult()
	{
		return resultStr;
	}
	
	public void setResultStr(String resultStr)
	{
		this.resultStr = resultStr;
	}
	
	
	@Override
	public String getChildElementXML() {
		StringBuffer buff = new StringBuffer();
		buff.append("<media xmlns=\"com.synoria.media\">").append(
				getExtensionsXML()).append("</media >");
		return buff.toString();
	}
	
	public static class MediaJingleProvider implements IQProvider {
		@Override
		public IQ parseIQ(XmlPullParser parser){
			
			try {
				MediaJingleIQ result = new MediaJingleIQ();
				String jsonStr = parser.nextText();
				result.setResultStr(jsonStr);
				result.setProperty("jsonStr", jsonStr);
				
				return result;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
	}

}
