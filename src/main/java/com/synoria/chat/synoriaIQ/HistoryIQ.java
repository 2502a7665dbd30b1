/*
 * Smack IQ for chat history: outgoing packets wrap their extensions in a history element, and the
 * provider stores incoming text both as the "jsonStr" property and as the result string. Parsing
 * also has side effects. A "destoryMessage" action passes non-empty text to
 * ChatLogic.delRecallMsg. A body of exactly "true" or "false" sets the shared Const.recallSuccess
 * flag.
 */
package com.synoria.chat.synoriaIQ;

import android.text.TextUtils;
import android.util.Log;

import com.synoria.chat.logic.ChatLogic;
import com.synoria.chat.utils.Const;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class HistoryIQ extends IQ {
	
	private String resultStr;
	
	//chat请求历史
	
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
		buff.append("<history xmlns=\"com.synoria.history\">").append(
				getExtensionsXML()).append("</history>");
		return buff.toString();
	}

	public static class HistoryResultsProvider implements IQProvider {
		@Override
		public IQ parseIQ(XmlPullParser parser) throws Exception {
			HistoryIQ result = new HistoryIQ();
			String type = parser.getAttributeValue("", "action");
			String jsonStr = parser.nextText();
			Log.i("hhhha", "receive"+jsonStr+"action"+type);

			result.setProperty("jsonStr", jsonStr);
			
			result.setResultStr(jsonStr);
			
			
			if (!TextUtils.isEmpty(type)&&type.equals("destoryMessage")) {
				if (!TextUtils.isEmpty(jsonStr)) {
					ChatLogic.delRecallMsg(jsonStr);
				}
			}
			// Any other non-empty text leaves Const.recallSuccess at its previous value.
			if (!TextUtils.isEmpty(jsonStr)) {
				if (jsonStr.equals("true")) {
					Const.recallSuccess=true;
				}
				else if (jsonStr.equals("false")) {
					Const.recallSuccess=false;
				}
			}
			return result;
		}
	}

}
