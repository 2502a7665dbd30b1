/*
 * Carries a share's type code, content and tag in public fields, all set by the constructor.
 */
package com.synoria.chat.bean;

public class SharePoiEvent {

	public int type; // 0: Exprient ,3:Destination,5:Union

	public String content;

	public String tag; // 0: My appMessage,1: Friend

	public SharePoiEvent(int type, String content, String tag) {
		this.type = type;
		this.content = content;
		this.tag = tag;
	}

}
